/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

/** Colour burn: the inverted base divided by the overlay, inverted. */
public class GPUImageColorBurnBlendFilter extends GPUImageTwoInputFilter {
	@Override
	float blend(float a, float b) {
		return b <= 0 ? 0 : 1 - Math.min(1, (1 - a) / b);
	}
}
