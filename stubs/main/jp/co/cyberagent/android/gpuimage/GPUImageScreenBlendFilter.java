/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

/** Screen: the inverse of multiplying the inverses. */
public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {
	@Override
	float blend(float a, float b) {
		return 1 - (1 - a) * (1 - b);
	}
}
