package com.norrovel.photoup1.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Crops pictures to the editor's ratios and turns them.
 */
public class BitmapHelper {

	/** The centre square of the picture, upright, scaled to size x size. */
	public static Bitmap cropScaleBitmapTo1x1(String path, int size) {
		return cropScale(path, size, size);
	}

	/** The centre 3:4 portrait part of the picture, upright, scaled to width x 4*width/3. */
	public static Bitmap cropScaleBitmapTo4x3(String path, int width) {
		// Integer division: width 90 gives a height of 120, and width 100 gives 133.
		return cropScale(path, width, 4 * width / 3);
	}

	/** A quarter turn clockwise. */
	public static Bitmap rotateBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The largest power of two that keeps a side of length side at least target long. */
	static int sampleSize(int side, int target) {
		int sample = 1;
		// Decoded sides stay at least target long, so later scaling only shrinks. Side 640 with
		// target 100 stops at 4 (160 long), since 8 would give 80. target must be above zero.
		while (side / (sample * 2) >= target) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap cropScale(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the size, so no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		int degrees = exifDegrees(path);
		// the upright picture's sides
		int w = degrees % 180 == 0 ? options.outWidth : options.outHeight;
		int h = degrees % 180 == 0 ? options.outHeight : options.outWidth;
		// the side that limits the crop decides the sample size
		boolean widthLimits = (long) w * height <= (long) h * width;
		options.inSampleSize = widthLimits ? sampleSize(w, width) : sampleSize(h, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		w = degrees % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
		h = degrees % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
		// 640 x 480 decoded at sample 4 is 160 x 120. For a 100 square the crop is 120 x 120,
		// scaled by 100/120.
		int cropW = widthLimits ? w : h * width / height;
		int cropH = widthLimits ? w * height / width : h;
		matrix.postScale((float) width / cropW, (float) height / cropH);

		// crop rectangle in the decoded (not yet turned) picture
		int dx = (w - cropW) / 2, dy = (h - cropH) / 2;
		// The crop is centred, so a turn only swaps the axes of size and offset, and no offset
		// needs mirroring.
		int srcW = degrees % 180 == 0 ? cropW : cropH;
		int srcH = degrees % 180 == 0 ? cropH : cropW;
		int srcX = degrees % 180 == 0 ? dx : dy;
		int srcY = degrees % 180 == 0 ? dy : dx;
		Bitmap result = Bitmap.createBitmap(bitmap, srcX, srcY, srcW, srcH, matrix, true);
		// The float scale can round a side a pixel off, so this forces the exact asked size.
		if (result.getWidth() != width || result.getHeight() != height) {
			Bitmap exact = Bitmap.createScaledBitmap(result, width, height, true);
			result.recycle();
			result = exact;
		}
		// Bitmap.createBitmap may hand back its source when nothing needs cropping, turning or
		// scaling.
		if (bitmap != result) {
			bitmap.recycle();
		} else {
			// never hand back the decoded picture itself: callers recycle what they scale from it
			result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * Only the three pure turns count. Mirrored orientations, a missing tag and an unreadable file
	 * all give 0.
	 */
	private static int exifDegrees(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			Log.e("BitmapHelper", "exif " + path, e);
		}
		return 0;
	}
}
