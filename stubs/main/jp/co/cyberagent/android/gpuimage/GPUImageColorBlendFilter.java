/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

/** Colour: the overlay's hue and saturation with the base's luminosity (W3C SetLum). */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {
	@Override
	void blend(float[] base, float[] overlay, float[] out) {
		float d = lum(base) - lum(overlay);
		for (int c = 0; c < 3; c++) {
			out[c] = overlay[c] + d;
		}
		// clip into range, keeping the luminosity
		float l = lum(out), n = Math.min(out[0], Math.min(out[1], out[2])), x = Math.max(out[0], Math.max(out[1], out[2]));
		for (int c = 0; c < 3; c++) {
			if (n < 0)
				out[c] = l + (out[c] - l) * l / (l - n);
			if (x > 1)
				out[c] = l + (out[c] - l) * (1 - l) / (x - l);
		}
	}

	private static float lum(float[] c) {
		return 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2];
	}
}
