/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

/** Overlay: multiply or screen, chosen by the base. */
public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
	@Override
	float blend(float a, float b) {
		return a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
	}
}
