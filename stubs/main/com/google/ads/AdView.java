// Stands in for the ad service's banner view (com.google.ads.AdView): a plain, empty view that
// layouts can hold; it loads nothing, so stopLoading has nothing to stop.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stopLoading() {
	}
}
