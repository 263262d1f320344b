/* Stand-in for the Android port of JH Labs filters (com.jabistudio.androidjhlabs), which no
 * registry serves: it hands each pixel on to the served com.jhlabs:filters. */
package com.jabistudio.androidjhlabs.filter.util;

import android.graphics.Bitmap;

import com.jhlabs.image.PointFilter;

public class AndroidUtils {
	/** The bitmap's ARGB pixels, row by row. */
	public static int[] bitmapToIntArray(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	/** A new array: each pixel through the filter's filterRGB. */
	public static int[] filterPixels(PointFilter filter, int[] src, int width, int height) {
		filter.setDimensions(width, height);
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				out[y * width + x] = filter.filterRGB(x, y, src[y * width + x]);
			}
		}
		return out;
	}
}
