/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

/** Colour dodge: base divided by the inverted overlay. */
public class GPUImageColorDodgeBlendFilter extends GPUImageTwoInputFilter {
	@Override
	float blend(float a, float b) {
		return b >= 1 ? 1 : Math.min(1, a / (1 - b));
	}
}
