/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Blends a second picture (the texture, stretched over the photo) with the photo. Subclasses give
 * the blend of one channel, base and overlay in 0..1; the texture's alpha mixes the result in.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
	private Bitmap texture;

	public void setBitmap(Bitmap bitmap) {
		texture = bitmap;
	}

	@Override
	Bitmap apply(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] base = new int[w * h], over = new int[w * h];
		bitmap.getPixels(base, 0, w, 0, 0, w, h);
		Bitmap.createScaledBitmap(texture, w, h, true).getPixels(over, 0, w, 0, 0, w, h);
		float[] a = new float[3], b = new float[3], out = new float[3];
		for (int i = 0; i < base.length; i++) {
			for (int c = 0; c < 3; c++) {
				a[c] = ((base[i] >> (16 - 8 * c)) & 0xff) / 255f;
				b[c] = ((over[i] >> (16 - 8 * c)) & 0xff) / 255f;
			}
			blend(a, b, out);
			float alpha = (over[i] >>> 24) / 255f;
			int p = base[i] & 0xff000000;
			for (int c = 0; c < 3; c++) {
				float v = Math.max(0f, Math.min(1f, a[c] + (out[c] - a[c]) * alpha));
				p |= Math.round(v * 255) << (16 - 8 * c);
			}
			base[i] = p;
		}
		return Bitmap.createBitmap(base, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Blends whole pixels (r, g, b); by default channel by channel. */
	void blend(float[] base, float[] overlay, float[] out) {
		for (int c = 0; c < 3; c++) {
			out[c] = blend(base[c], overlay[c]);
		}
	}

	/** One channel's blend; the plain two-input filter shows the base. */
	float blend(float base, float overlay) {
		return base;
	}
}
