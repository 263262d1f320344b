/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/** Renders a bitmap through the current filter. */
public class GPUImage {
	private GPUImageFilter filter = new GPUImageFilter();

	public GPUImage(Context context) {
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	/** A new bitmap: the given one with the filter applied; the given one is left as it is. */
	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		return filter.apply(bitmap);
	}
}
