/* Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES,
 * which Robolectric lacks: the filters are worked out on the CPU instead. */
package jp.co.cyberagent.android.gpuimage;

/** Exclusion: base plus overlay minus twice their product. */
public class GPUImageExclusionBlendFilter extends GPUImageTwoInputFilter {
	@Override
	float blend(float a, float b) {
		return a + b - 2 * a * b;
	}
}
