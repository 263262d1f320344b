/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

/** Multiply: base times overlay. */
public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {
	@Override
	float blend(float a, float b) {
		return a * b;
	}
}
