// Stands in for the camera device's picture. Robolectric's camera hands takePicture's JPEG callback
// an empty array; this shadow hands it the JPEG frame that the run or test set with setPicture, and
// is otherwise Robolectric's own camera.
package stubs;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	private static byte[] picture = new byte[0];

	@RealObject
	private Camera camera;

	/** The JPEG bytes that the next pictures hand to the JPEG callback. */
	public static void setPicture(byte[] jpeg) {
		picture = jpeg;
	}

	@Override
	@Implementation
	protected void takePicture(ShutterCallback shutter, PictureCallback raw,
			PictureCallback jpeg) {
		if (shutter != null)
			shutter.onShutter();
		if (raw != null)
			raw.onPictureTaken(new byte[0], camera);
		if (jpeg != null)
			jpeg.onPictureTaken(picture.clone(), camera);
	}

	@Resetter
	public static void reset() {
		picture = new byte[0];
		ShadowCamera.clearCameraInfo();
	}
}
