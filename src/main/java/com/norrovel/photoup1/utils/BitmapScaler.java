package com.norrovel.photoup1.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Decodes an image file scaled to a given width, keeping its aspect; it decodes with a power of
 * two sample size first, so a large file is never loaded whole.
 */
public class BitmapScaler {
	private Bitmap scaled;

	public BitmapScaler(String path, int width) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// An unreadable file leaves outWidth not positive. width must be above zero for
		// sampleSize.
		if (options.outWidth <= 0 || width <= 0) {
			throw new IOException("Cannot decode " + path);
		}
		// Sampled on width alone, so the decoded width stays at least width and scaling only
		// shrinks.
		options.inSampleSize = BitmapHelper.sampleSize(options.outWidth, width);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("Cannot decode " + path);
		}
		// Keeps the decoded aspect, never below 1: 320 x 240 at width 100 gives 75.
		int height = Math.max(1, Math.round((float) width * bitmap.getHeight() / bitmap.getWidth()));
		scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// Scaling to the same size may return the decoded bitmap itself, which must then stay
		// alive.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
	}

	public Bitmap getScaled() throws IOException {
		return scaled;
	}
}
