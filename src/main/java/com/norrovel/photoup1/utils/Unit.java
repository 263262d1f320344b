package com.norrovel.photoup1.utils;

import android.content.Context;

public class Unit {
	/** Density-independent pixels to pixels for this device's screen density. */
	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
