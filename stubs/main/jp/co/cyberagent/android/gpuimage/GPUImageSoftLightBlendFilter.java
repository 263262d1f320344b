/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

/** Soft light (W3C): darkens or lightens the base a little, by the overlay. */
public class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {
	@Override
	float blend(float a, float b) {
		return b <= 0.5f ? a - (1 - 2 * b) * a * (1 - a)
				: a + (2 * b - 1) * ((a <= 0.25f ? ((16 * a - 12) * a + 4) * a : (float) Math.sqrt(a)) - a);
	}
}
