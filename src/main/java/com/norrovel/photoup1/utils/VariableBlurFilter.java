package com.norrovel.photoup1.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A box blur whose radius at each pixel follows the blur mask's brightness there: black keeps the
 * pixel sharp, white blurs it with the full radius. Box sums come from a summed-area table.
 */
public class VariableBlurFilter {
	private Bitmap blurMask;
	private int radius = 10;

	public void setBlurMask(Bitmap blurMask) {
		this.blurMask = blurMask;
	}

	/** Blurs src into dst (a new bitmap when dst is null) and returns dst. */
	public Bitmap filter(Bitmap src, Bitmap dst) {
		int w = src.getWidth(), h = src.getHeight();
		if (dst == null) {
			dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		int[] mask = new int[w * h];
		// The mask is scaled to the picture's size, so a mask of any size works and every pixel
		// gets a value.
		Bitmap.createScaledBitmap(blurMask, w, h, true).getPixels(mask, 0, w, 0, 0, w, h);
		// sums[c][(y+1)*(w+1)+(x+1)]: the sum of channel c over the rectangle (0,0)-(x,y)
		long[][] sums = new long[4][(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = in[y * w + x], i = (y + 1) * (w + 1) + x + 1;
				for (int c = 0; c < 4; c++) {
					// c from 0 to 3 picks alpha, red, green, blue. Each entry is the pixel plus
					// the left and upper sums minus the upper-left one; the zero first row and
					// column spare edge checks.
					sums[c][i] = ((p >>> (24 - 8 * c)) & 0xff) + sums[c][i - 1] + sums[c][i - w - 1]
							- sums[c][i - w - 2];
				}
			}
		}
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int m = mask[y * w + x];
				// The channel total of 0 to 765 maps to 0 to radius: grey 128 gives round(10 * 384
				// / 765) = 5. A radius of 0 keeps the pixel as it is.
				int r = Math.round(radius * (Color.red(m) + Color.green(m) + Color.blue(m)) / 765f);
				int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
				int y0 = Math.max(0, y - r), y1 = Math.min(h, y + r + 1);
				// The box is clipped, so edge pixels average only the pixels inside the picture.
				long n = (long) (x1 - x0) * (y1 - y0);
				int p = 0;
				for (int c = 0; c < 4; c++) {
					long s = sums[c][y1 * (w + 1) + x1] - sums[c][y0 * (w + 1) + x1]
							- sums[c][y1 * (w + 1) + x0] + sums[c][y0 * (w + 1) + x0];
					p |= (int) (s / n) << (24 - 8 * c);
				}
				out[y * w + x] = p;
			}
		}
		dst.setPixels(out, 0, w, 0, 0, w, h);
		return dst;
	}
}
