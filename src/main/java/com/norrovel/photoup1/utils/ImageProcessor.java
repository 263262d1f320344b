/*
 * Applies photo filters to bitmaps by mixing jhlabs filters, Canvas drawing and native methods
 * from the 'imageprocessing' library, which is loaded when the class initialises. The constructor
 * or setBitmapSrc stores a pixel array plus the width and height of a source bitmap.
 * applyChannelMix and applyPosterize filter a copy of that array, while applyVivid, applyBold and
 * applyCool take a bitmap but size their mask and output from the stored dimensions. The three
 * vignette methods share one pipeline: draw a radial mask, darken src in place natively, then
 * adjust its channels with RGBAdjustFilter into a new bitmap.
 */
package com.norrovel.photoup1.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.jabistudio.androidjhlabs.filter.ChannelMixFilter;
import com.jabistudio.androidjhlabs.filter.PosterizeFilter;
import com.jabistudio.androidjhlabs.filter.RGBAdjustFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class ImageProcessor {
	/**
	 * Index equals the constant of the same filter: filterNames[11] is 'Early Bird' (EARlY_BIRD)
	 * and filterNames[6] is 'Poster' (POSTER). BLUR = 101 has no entry among these 16 names.
	 */
	public static final String[] filterNames = { "NO_FILTER", "Bright",
			"Vivid", "Bold", "Cool", "Calm", "Poster", "B&W", "Sepia", "X-Pro",
			"HDR", "Early Bird", "Hudson", "Lo-fi", "Retro", "Cyano" };
	public static final int NO_FILTER = 0;
	public static final int EARlY_BIRD = 11;
	public static final int HUDSON = 12;
	public static final int RETRO = 14;
	public static final int POSTER = 6;
	public static final int BLUR = 101;
	public static final int BRIGHTNESS = 1;
	public static final int VIVID = 2;
	public static final int BOLD = 3;
	public static final int COOL = 4;
	public static final int CALM = 5;
	public static final int SEPIA = 8;
	public static final int HDR = 10;

	/**
	 * Snapshot of the source pixels; it is not refreshed when that bitmap changes, only by
	 * setBitmapSrc.
	 */
	int[] srcBitmapArray;
	int width, height;

	static {
		// Must succeed before any native method runs; if the library is missing, class
		// initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("imageprocessing");
	}

	public ImageProcessor(Bitmap src) {
		srcBitmapArray = AndroidUtils.bitmapToIntArray(src);
		width = src.getWidth();
		height = src.getHeight();
	}

	public void setBitmapSrc(Bitmap src) {
		srcBitmapArray = AndroidUtils.bitmapToIntArray(src);
		width = src.getWidth();
		height = src.getHeight();
	}

	public native void applyBrightness(Bitmap src, float dp);

	public native void applySepia(Bitmap src, int depth, float red, float green,
			float blue);

	public native void applyGrayscale(Bitmap src);

	public native void applyDarken(Bitmap src, Bitmap mask);

	/**
	 * Darkens the edges with a radial mask centred at (centX, centY) with radius r, then tints. The mask
	 * uses the width and height of the constructor bitmap, so src must match that size. src is
	 * modified in place by applyDarken.
	 */
	public Bitmap applyVivid(Bitmap src, int centX, int centY, float r) {
		int DARKEN_COLORFILTER = 0xff666666;
		Bitmap maskBmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(maskBmp);
		int innerColor = Color.BLACK;
		int outterColor = DARKEN_COLORFILTER;
		RadialGradient gradient = new RadialGradient(centX, centY, r,
				innerColor, outterColor, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(gradient);
		// The mask is grey 0xff696969 outside the circle, and inside runs from black at the centre
		// to 0xff666666 at radius r.
		tempCanvas.drawColor(0xff696969);
		tempCanvas.drawCircle(centX, centY, r, paint);
		applyDarken(src, maskBmp);
		maskBmp.recycle();

		// Re-read after applyDarken because src now holds the darkened pixels.
		int[] tempArray = AndroidUtils.bitmapToIntArray(src);
		RGBAdjustFilter filter = new RGBAdjustFilter();
		filter.setRFactor(0.8f);
		filter.setGFactor(0.2f);
		filter.setBFactor(0f);
		tempArray = filter.filter(tempArray, width, height);
		return Bitmap.createBitmap(tempArray, width, height,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * Same mask and darkening as applyVivid; only the red factor differs, 0.4 instead of 0.8.
	 */
	public Bitmap applyBold(Bitmap src, int centX, int centY, float r) {
		int DARKEN_COLORFILTER = 0xff666666;
		Bitmap maskBmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(maskBmp);
		int innerColor = Color.BLACK;
		int outterColor = DARKEN_COLORFILTER;
		RadialGradient gradient = new RadialGradient(centX, centY, r,
				innerColor, outterColor, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(gradient);
		tempCanvas.drawColor(0xff696969);
		tempCanvas.drawCircle(centX, centY, r, paint);
		applyDarken(src, maskBmp);
		maskBmp.recycle();

		int[] tempArray = AndroidUtils.bitmapToIntArray(src);
		RGBAdjustFilter filter = new RGBAdjustFilter();
		filter.setRFactor(0.4f);
		filter.setGFactor(0.2f);
		filter.setBFactor(0f);
		tempArray = filter.filter(tempArray, width, height);
		return Bitmap.createBitmap(tempArray, width, height,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * Same pipeline again with the weight moved to blue: red 0, green 0.2, blue 0.6.
	 */
	public Bitmap applyCool(Bitmap src, int centX, int centY, float r) {
		int DARKEN_COLORFILTER = 0xff666666;
		Bitmap maskBmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(maskBmp);
		int innerColor = Color.BLACK;
		int outterColor = DARKEN_COLORFILTER;
		RadialGradient gradient = new RadialGradient(centX, centY, r,
				innerColor, outterColor, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(gradient);
		tempCanvas.drawColor(0xff696969);
		tempCanvas.drawCircle(centX, centY, r, paint);
		applyDarken(src, maskBmp);
		maskBmp.recycle();

		int[] tempArray = AndroidUtils.bitmapToIntArray(src);
		RGBAdjustFilter filter = new RGBAdjustFilter();
		filter.setRFactor(0.0f);
		filter.setGFactor(0.2f);
		filter.setBFactor(0.6f);
		tempArray = filter.filter(tempArray, width, height);
		return Bitmap.createBitmap(tempArray, width, height,
				Bitmap.Config.ARGB_8888);
	}

	public Bitmap applyChannelMix() {
		// Cloning leaves srcBitmapArray untouched, so each call starts from the stored pixels
		// rather than an earlier result.
		int[] tempArray = srcBitmapArray.clone();
		ChannelMixFilter filter = new ChannelMixFilter();
		filter.setIntoR(50);
		filter.setIntoG(0);
		filter.setIntoB(180);

		tempArray = filter.filter(tempArray, width, height);
		return Bitmap.createBitmap(tempArray, width, height,
				Bitmap.Config.ARGB_8888);
	}

	public Bitmap applyPosterize() {
		// Works on a copy for the same reason; 15 is the level count passed to PosterizeFilter.
		int[] tempArray = srcBitmapArray.clone();
		PosterizeFilter filter = new PosterizeFilter();
		filter.setNumLevels(15);
		tempArray = filter.filter(tempArray, width, height);
		return Bitmap.createBitmap(tempArray, width, height,
				Bitmap.Config.ARGB_8888);
	}

	public Bitmap applySpotBlur(Bitmap src, int centX, int centY, float r) {
		// Unlike the vignette methods, the mask here takes its size from src, so any bitmap size
		// works.
		Bitmap maskBmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(maskBmp);
		int[] colors = { Color.BLACK, Color.WHITE };
		float[] positions = { 0.6f, 0.99f };
		// The gradient radius is r + 10 but the circle only reaches r. For r = 100, black fills
		// out to 66 pixels and the gradient is about four fifths of the way to white at the circle
		// edge; outside the circle the mask is white.
		RadialGradient gradient = new RadialGradient(centX, centY, 10 + r,
				colors, positions, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(gradient);
		tempCanvas.drawColor(Color.WHITE);
		tempCanvas.drawCircle(centX, centY, r, paint);
		VariableBlurFilter filter = new VariableBlurFilter();
		filter.setBlurMask(maskBmp);
		Bitmap result = filter.filter(src, null);
		maskBmp.recycle();
		return result;
	}

	/**
	 * Returns a new bitmap with rounded 25-pixel corners and a border of the given colour; the
	 * input bitmap is only read.
	 */
	public Bitmap addFrame(Bitmap bitmap, int color) {

		final int stroke = 35;
		final float roundPx = 25;

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();

		final Paint paintStroke = new Paint();
		paintStroke.setStrokeWidth(stroke);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(color);
		paintStroke.setAntiAlias(true);

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears to transparent and draws an opaque rounded shape; SRC_IN then keeps bitmap pixels
		// only where that shape is, so the corners stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// The 35-pixel stroke is centred on the bitmap edge, so about 17.5 pixels of it lie inside
		// the image and the rest is clipped.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paintStroke);
		return output;

	}

}
