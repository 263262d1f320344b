// Stands in for the camera device's picture. Robolectric's camera hands takePicture's JPEG callback
// an empty array; this shadow hands it the JPEG frame that the run or test set with setPicture. Like
// a device, it refuses to open a camera that is held and not yet released. It is otherwise
// Robolectric's own camera.
package stubs;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashSet;
import java.util.Set;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	private static byte[] picture = new byte[0];
	private static final Set<Integer> held = new HashSet<Integer>();
	private int heldId;

	@RealObject
	private Camera camera;

	/** The JPEG bytes that the next pictures hand to the JPEG callback. */
	public static void setPicture(byte[] jpeg) {
		picture = jpeg;
	}

	@Implementation
	protected static Camera open(int id) {
		if (!held.add(id))
			throw new RuntimeException("Fail to connect to camera service");
		Camera opened = ShadowCamera.open(id);
		((ShadowCameraDevice) Shadow.extract(opened)).heldId = id;
		return opened;
	}

	@Override
	@Implementation
	protected void release() {
		held.remove(heldId);
		super.release();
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
		held.clear();
		ShadowCamera.clearCameraInfo();
	}
}
