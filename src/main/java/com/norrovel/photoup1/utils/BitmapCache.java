/*
 * A HashMap of soft-referenced bitmaps that fills itself on lookup: a missing or reclaimed entry
 * is rebuilt by scaling the file named by the key to the current width.
 */
package com.norrovel.photoup1.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache extends HashMap<String, SoftReference<Bitmap>> {
	private int newWidth = SharedInfo.SCREEN_WIDTH;
	private static final long serialVersionUID = 1L;

	public SoftReference<Bitmap> get(String key) {
		if (super.get(key) == null || super.get(key).get() == null) {
			Bitmap mBm = null;
			try {
				BitmapScaler bs = new BitmapScaler(key, newWidth);
				mBm = bs.getScaled();
			} catch (IOException e) {
				Log.e("", "", e);
			}
			if (mBm != null) {
				put(key, new SoftReference<Bitmap>(mBm));
			}
		}
		// When scaling throws or returns null nothing is stored, so this returns null or the old
		// cleared reference.
		return super.get(key);
	}

	public void setScaleSize(int size) {
		newWidth = size;
	}

	public int getScaleSize() {
		return newWidth;
	}
}
