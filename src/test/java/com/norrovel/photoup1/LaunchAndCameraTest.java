/*
 * Robolectric tests cover the launch path from splash through the system check (unpacking bundled
 * media) to the camera screen. They also cover the camera controls (shutter, timer, flash, flip,
 * ratio, tap focus, long press, zoom), low storage, gallery crop, image capture for another app,
 * the ads zone and the crash handler. Each test starts from the device state AppRun.setUpDevice
 * builds. Time moves only when a test idles the main looper, so every timed behaviour is checked
 * by advancing the clock in measured steps. Helpers at the end build camera screens, complete
 * shots, pick popover choices and synthesise touch and pinch events.
 */
package com.norrovel.photoup1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrovel.photoup1.Exception.UncaughtExceptionHandler;
import com.norrovel.photoup1.activities.CameraPreviewActivity;
import com.norrovel.photoup1.activities.CheckSystemActivity;
import com.norrovel.photoup1.activities.PhotoProcess;
import com.norrovel.photoup1.subviews.BasicCameraPreview;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup1.utils.SharedPrefs;
import com.norrovel.photoup13.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Launch, camera screen, gallery pick, capture for other apps, ads, crash handler. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndCameraTest {

	/**
	 * Back camera parameters returned by AppRun.setUpDevice, kept so a test can change the
	 * camera's own flash mode between two camera screens.
	 */
	private Camera.Parameters back;

	@Before
	public void setUp() {
		// Runs before every test, so each test gets a fresh device and a fresh copy of the back
		// camera parameters.
		back = AppRun.setUpDevice();
	}

	@Test
	public void splashThenUnpackThenCamera() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A tap on the splash image skips the wait, starts the checker and finishes the splash.
		splash.findViewById(R.id.splashimage).performClick();
		assertStarted(CheckSystemActivity.class, shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());

		// An untouched splash has started nothing at 1.4 s and has started the checker by 4.6 s,
		// so the timed start falls between the two.
		Activity timed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1400);
		assertNull(shadowOf(timed).peekNextStartedActivity());
		idle(3200);
		assertStarted(CheckSystemActivity.class, shadowOf(timed).getNextStartedActivity());

		// AppRun.launch gives back the checker after a full launch. The progress dialog it used
		// must exist but be closed by then.
		Activity check = AppRun.launch();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The media root is CamCheese under the app's downloads folder, and SharedInfo paths are
		// built on it, e.g. the root plus "/stickers".
		File media = new File(check.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				"CamCheese");
		assertEquals(media + "/stickers", SharedInfo.PATH_STICKERS);
		assertEquals(media + "/frames/Frame_1x1", SharedInfo.PATH_FRAMES_11);
		// Each bundled archive must be unpacked into a non-empty folder and its zip removed
		// afterwards.
		for (String folder : new String[] { "stickers", "frames", "filter" }) {
			assertTrue(folder, new File(media, folder).list().length > 0);
			assertFalse(new File(media, folder + ".zip").exists());
		}
		assertStarted(CameraPreviewActivity.class, shadowOf(check).getNextStartedActivity());
		assertTrue(check.isFinishing());
	}

	// Rule: unpack on the first launch or a version rise, otherwise straight to the camera
	@Test
	public void unpackOnlyOnFirstLaunchOrVersionRise() throws Exception {
		AppRun.launch();
		// The marker shows whether the sticker folder was unpacked again.
		File marker = new File(SharedInfo.PATH_STICKERS, "kept.png");
		assertTrue(marker.createNewFile());

		Activity again = Robolectric.buildActivity(CheckSystemActivity.class).setup().get();
		assertStarted(CameraPreviewActivity.class, shadowOf(again).getNextStartedActivity());
		assertTrue(marker.exists());

		// Storing "0.5" as the version makes the next launch count as a version rise, so the
		// folder is unpacked afresh and the marker disappears.
		SharedPrefs.setPreference(again, "version", "0.5");
		AppRun.launch();
		assertFalse(marker.exists());
		assertTrue(new File(SharedInfo.PATH_STICKERS).list().length > 0);
	}

	// No storage
	@Test
	public void noStorageShowsDialogAndCloses() {
		// Unmounted storage makes the checker show the insert-card dialog instead of unpacking.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity check = Robolectric.buildActivity(CheckSystemActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(check.getString(R.string.insert_sdcard), shadowOf(dialog).getMessage());
		// The positive button closes the app. idle(0) runs the posted work, after which the
		// checker is finishing and has started nothing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(check.isFinishing());
		assertNull(shadowOf(check).getNextStartedActivity());
	}

	// Preview, shutter, picture written with EXIF, editor opened
	@Test
	public void shutterShotOpensEditorWithPicture() throws Exception {
		// A full launch is needed here so the shot is saved into the unpacked media paths.
		CameraPreviewActivity cam = AppRun.startNext(AppRun.launch());
		Camera camera = cam.getCamera();
		// The window system hands the preview its surface
		BasicCameraPreview preview = (BasicCameraPreview) ((FrameLayout) cam
				.findViewById(R.id.fl_camera_surfaceview)).getChildAt(0);
		// Robolectric's fake surface holder does not fire its callbacks itself, so surfaceCreated
		// is called by hand to let the preview start.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder()
				.getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		assertTrue(shadowOf(camera).isPreviewing());

		cam.findViewById(R.id.bt_take_photo).performClick();
		// finishShot reports a successful autofocus, which lets the picture be taken and the
		// editor started. ratio 11 is the default 1:1 mode.
		Intent edit = finishShot(cam);
		assertEquals(11, edit.getIntExtra("ratio", 0));
		String path = edit.getStringExtra("image_path");
		Bitmap shot = BitmapFactory.decodeFile(path);
		// The test picture is 640 wide. Red is sampled at its top-left quarter point (160,120) and
		// blue at the bottom-right one (480,360), and the EXIF tag records a 90-degree rotation.
		assertEquals(640, shot.getWidth());
		assertColor(Color.RED, shot.getPixel(160, 120));
		assertColor(Color.BLUE, shot.getPixel(480, 360));
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(path)
				.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertTrue(cam.isFinishing());
	}

	// Timer popover codes and the countdown
	@Test
	public void timerPopoverAndCountdown() {
		// Built directly from an explicit intent, without the launch path.
		CameraPreviewActivity cam = camera(null).get();
		Camera camera = cam.getCamera();
		ImageButton timer = (ImageButton) cam.findViewById(R.id.bt_timer);
		TextView counter = (TextView) cam.findViewById(R.id.txtCounter);
		// Each popover choice is identified by its tag, and the timer button's icon must follow
		// the chosen seconds, with "0" showing the off icon.
		choose(cam, timer, "5");
		assertEquals(R.drawable.camera_timer_5, resId(timer));
		choose(cam, timer, "0");
		assertEquals(R.drawable.camera_timer_off, resId(timer));
		choose(cam, timer, "30");
		assertEquals(R.drawable.camera_timer_30, resId(timer));
		choose(cam, timer, "10");
		assertEquals(R.drawable.camera_timer_10, resId(timer));

		// With a 10 s timer the counter starts at "10". At 1.5 s it shows "9", at 8.5 s "2" with
		// no focus yet, and at 9.5 s "1" with autofocus requested, so focusing begins with one
		// second left.
		cam.findViewById(R.id.bt_take_photo).performClick();
		assertEquals("10", counter.getText().toString());
		assertEquals(View.VISIBLE, counter.getVisibility());
		idle(1500);
		assertEquals("9", counter.getText().toString());
		idle(7000);
		assertEquals("2", counter.getText().toString());
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
		idle(1000);
		assertEquals("1", counter.getText().toString());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertStarted(PhotoProcess.class, finishShot(cam));
	}

	// Flash popover codes, shown on the button and remembered
	@Test
	public void flashPopoverIsRemembered() {
		// The controller is kept so this screen can be paused before the second one opens.
		ActivityController<CameraPreviewActivity> first = camera(null);
		CameraPreviewActivity cam = first.get();
		ImageButton flash = (ImageButton) cam.findViewById(R.id.bt_flash);
		assertEquals(View.VISIBLE, flash.getVisibility());
		choose(cam, flash, "off");
		assertEquals("off", cam.getCamera().getParameters().getFlashMode());
		// Flash codes are stored under "flash": off is 2 and on is 1.
		assertEquals(2, SharedPrefs.getPreferenceInt(cam, "flash", -1));
		choose(cam, flash, "on");
		assertEquals("on", cam.getCamera().getParameters().getFlashMode());
		assertEquals(1, SharedPrefs.getPreferenceInt(cam, "flash", -1));
		assertEquals(R.drawable.camera_flash_on, resId(flash));

		// Setting the camera's own mode to auto shows that the next screen applies the remembered
		// "on" rather than the camera's mode. Pausing the first screen lets the second one open
		// the camera.
		back.setFlashMode("auto");
		first.pause();
		CameraPreviewActivity next = camera(null).get();
		assertEquals("on", next.getCamera().getParameters().getFlashMode());
		assertEquals(R.drawable.camera_flash_on, resId((ImageButton) next.findViewById(R.id.bt_flash)));
	}

	// Switch camera, ratio and its overlay
	@Test
	public void flipAndRatioButtons() {
		CameraPreviewActivity cam = camera(null).get();
		View flip = cam.findViewById(R.id.bt_camera_flip);
		assertEquals(View.VISIBLE, flip.getVisibility());
		// Flipping opens camera 1 and hides the flash as INVISIBLE, which keeps its space. A
		// second flip reopens camera 0 and shows the flash again.
		flip.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, cam.getCurrentCamera());
		assertEquals(View.INVISIBLE, cam.findViewById(R.id.bt_flash).getVisibility());
		flip.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.bt_flash).getVisibility());

		// 1:1 shows the overlay: black outside the centre square, clear inside
		View overlay = cam.findViewById(R.id.iv_camera_frame);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay is drawn into a bitmap. With a centred square of side w, the top band is
		// (h-w)/2 high, so (w/2, (h-w)/4) is the middle of that black band and the centre is
		// transparent.
		Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
				Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(drawn));
		int w = overlay.getWidth(), h = overlay.getHeight();
		assertEquals(Color.BLACK, drawn.getPixel(w / 2, (h - w) / 4));
		assertEquals(Color.TRANSPARENT, drawn.getPixel(w / 2, h / 2));

		View ratio = cam.findViewById(R.id.bt_ratio);
		// One click switches to 3:4: the overlay is GONE and a gallery pick asks for a 3x4 crop.
		// The second click returns to 1:1 and the overlay.
		ratio.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(R.drawable.camera_ratio_34, resId((ImageButton) ratio));
		cam.findViewById(R.id.bt_camera_roll).performClick();
		Intent crop = shadowOf(cam).getNextStartedActivity();
		assertEquals(3, crop.getIntExtra("aspectX", 0));
		assertEquals(4, crop.getIntExtra("aspectY", 0));
		ratio.performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	// Rule: a tap focuses on the tapped quadrant's area of the -1000..1000 grid
	@Test
	public void tapFocusesOnMappedArea() {
		CameraPreviewActivity cam = camera(null).get();
		View frame = cam.findViewById(R.id.fl_camera_surfaceview);
		int w = SharedInfo.SCREEN_WIDTH, h = SharedInfo.SCREEN_HEIGHT;
		// Each row holds a tap position and the expected centre on the -1000..1000 grid. A quarter
		// of the screen maps to ±500, e.g. x = w/4 gives -500. The area must be 80 wide and
		// centred within 5.
		float[][] taps = { { w / 4, h / 4, -500, -500 }, { 3 * w / 4f, h / 4, 500, -500 },
				{ w / 4, 3 * h / 4f, -500, 500 }, { 3 * w / 4f, 3 * h / 4f, 500, 500 } };
		for (float[] tap : taps) {
			touch(frame, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
			touch(frame, MotionEvent.ACTION_UP, tap[0], tap[1]);
			List<Camera.Area> areas = cam.getCamera().getParameters().getFocusAreas();
			assertEquals(1, areas.size());
			assertEquals(80, areas.get(0).rect.width());
			assertEquals(tap[2], areas.get(0).rect.centerX(), 5);
			assertEquals(tap[3], areas.get(0).rect.centerY(), 5);
			assertTrue(shadowOf(cam.getCamera()).hasRequestedAutoFocus());
		}
	}

	// A long press shoots
	@Test
	public void longPressShoots() {
		CameraPreviewActivity cam = camera(null).get();
		// A held finger has not focused at 1.5 s but has by 2.5 s, so the long-press threshold
		// lies between the two.
		touch(cam.findViewById(R.id.fl_camera_surfaceview), MotionEvent.ACTION_DOWN, 100, 100);
		idle(1500);
		assertFalse(shadowOf(cam.getCamera()).hasRequestedAutoFocus());
		idle(1000);
		assertTrue(shadowOf(cam.getCamera()).hasRequestedAutoFocus());
		// lifting the finger before focus ends is no tap: the shot still comes
		touch(cam.findViewById(R.id.fl_camera_surfaceview), MotionEvent.ACTION_UP, 100, 100);
		Vibrator vibrator = (Vibrator) cam.getSystemService(Context.VIBRATOR_SERVICE);
		// The long-press shot gives 300 ms of vibration feedback.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertStarted(PhotoProcess.class, finishShot(cam));
	}

	// Rule: zoom bar 0..100 onto 0..max zoom, pinch zooms in
	@Test
	public void zoomBarAndPinch() {
		CameraPreviewActivity cam = camera(null).get();
		android.widget.SeekBar bar = (android.widget.SeekBar) cam.findViewById(R.id.sb_zoom);
		assertEquals(View.GONE, bar.getVisibility());
		// The bar's 0..100 maps linearly onto zoom 0..30: 40 gives 40*30/100 = 12. Moving the bar
		// shows it, and about 3 s without changes hides it again.
		bar.setProgress(40);
		assertEquals(12, cam.getCamera().getParameters().getZoom());
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.setProgress(100);
		assertEquals(30, cam.getCamera().getParameters().getZoom());
		idle(3100);
		assertEquals(View.GONE, bar.getVisibility());
		bar.setProgress(0);
		assertEquals(0, cam.getCamera().getParameters().getZoom());

		View frame = cam.findViewById(R.id.fl_camera_surfaceview);
		long down = SystemClock.uptimeMillis();
		// First finger down, then a second pointer down with its index 1 packed into the action's
		// high bits, then ten moves that spread the fingers. Any zoom above 0 counts as zooming
		// in.
		frame.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_DOWN, 1, 0));
		frame.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0));
		for (int step = 1; step <= 10; step++)
			frame.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 2, step));
		assertTrue(cam.getCamera().getParameters().getZoom() > 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	// A camera that another app holds closes the screen
	@Test
	public void busyCameraClosesScreen() {
		// The test holds camera 0 itself, so the screen's own open fails and the screen finishes.
		// The camera is released afterwards so later tests can open it.
		Camera other = Camera.open(0);
		assertTrue(camera(null).get().isFinishing());
		other.release();
	}

	// Under 5 MB free, no shot and no pick
	@Test
	public void lowStorageShowsDialog() {
		CameraPreviewActivity cam = camera(null).get();
		// Free space drops to 3 MB only after the screen is built, below the 5 MB limit. The
		// shutter then shows the dialog, skips focusing and stays disabled until the dialog's
		// positive button.
		AppRun.setFreeSpaceMb(3);
		View shutter = cam.findViewById(R.id.bt_take_photo);
		shutter.performClick();
		idle(0);
		assertEquals(cam.getString(R.string.low_storage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(shadowOf(cam.getCamera()).hasRequestedAutoFocus());
		assertFalse(shutter.isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle(0);
		assertTrue(shutter.isEnabled());
		// The gallery button is blocked the same way: the dialog shows and no activity starts.
		cam.findViewById(R.id.bt_camera_roll).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(cam).getNextStartedActivity());
	}

	@Test
	public void galleryCropOpensEditor() throws Exception {
		CameraPreviewActivity cam = AppRun.startNext(AppRun.launch());
		cam.findViewById(R.id.bt_camera_roll).performClick();
		// The pick is a GET_CONTENT request for any image with crop set, a 1:1 aspect matching the
		// default ratio, and an output URI.
		ShadowActivity.IntentForResult pick = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(SharedInfo.REQUEST_CODE_GALLERY_CROP_IMAGE, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals("true", pick.intent.getStringExtra("crop"));
		assertEquals(1, pick.intent.getIntExtra("aspectX", 0));
		assertEquals(1, pick.intent.getIntExtra("aspectY", 0));
		Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// The crop app writes its picture to the output and answers
		AppRun.photo(new File(output.getPath()), 300, 300);
		// receiveResult delivers the answer as onActivityResult would. The editor must get the
		// output path, isCropped true and ratio 11.
		shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		Intent edit = shadowOf(cam).getNextStartedActivity();
		assertStarted(PhotoProcess.class, edit);
		assertEquals(output.getPath(), edit.getStringExtra("image_path"));
		assertTrue(edit.getBooleanExtra("isCropped", false));
		assertEquals(11, edit.getIntExtra("ratio", 0));
	}

	@Test
	public void captureForOtherAppHidesGallery() {
		// An output file in the cache folder, passed as EXTRA_OUTPUT the way a calling app would.
		Uri output = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(),
				"out.jpg"));
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, output);
		AppRun.newProcess();
		final Activity check = Robolectric.buildActivity(CheckSystemActivity.class, capture)
				.setup().get();
		// The checker starts the camera on its own schedule, hence waitFor. The camera is started
		// for a result with REQUEST_ACTION_TAKE_PHOTO, and the checker stays open to pass that
		// result on.
		AppRun.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		ShadowActivity.IntentForResult toCamera = shadowOf(check).peekNextStartedActivityForResult();
		assertEquals(SharedInfo.REQUEST_ACTION_TAKE_PHOTO, toCamera.requestCode);
		assertFalse(check.isFinishing());

		CameraPreviewActivity cam = AppRun.startNext(check);
		// Capture mode hides the gallery button, leaving only the shutter.
		assertEquals(View.INVISIBLE, cam.findViewById(R.id.bt_camera_roll).getVisibility());
		cam.findViewById(R.id.bt_take_photo).performClick();
		Camera camera = cam.getCamera();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		AppRun.waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);
		ShadowActivity.IntentForResult edit = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(SharedInfo.REQUEST_ACTION_TAKE_PHOTO, edit.requestCode);
		// The editor receives the capture action and the caller's output URI, both passed through
		// the camera screen.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, edit.intent.getStringExtra("action"));
		assertEquals(output, edit.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertFalse(cam.isFinishing());

		// Save in the editor; each answer is handed back as Android would
		PhotoProcess editor = Robolectric.buildActivity(PhotoProcess.class, edit.intent).setup().get();
		AppRun.waitFor(() -> ((ViewPager) editor.findViewById(R.id.pager_filter)).getAdapter() != null);
		editor.findViewById(R.id.bt_save).performClick();
		AppRun.waitFor(editor::isFinishing);
		// Results are handed back by hand from editor to camera and from camera to checker. Each
		// screen finishes after passing its result on, and the output file ends up as wide as the
		// screen.
		shadowOf(cam).receiveResult(edit.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		assertTrue(cam.isFinishing());
		shadowOf(check).receiveResult(toCamera.intent, shadowOf(cam).getResultCode(),
				shadowOf(cam).getResultIntent());
		assertTrue(check.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		assertEquals(SharedInfo.SCREEN_WIDTH, BitmapFactory.decodeFile(output.getPath()).getWidth());

		// a caller that gives no extras gets the camera too
		final Activity bare = Robolectric.buildActivity(CheckSystemActivity.class,
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).setup().get();
		AppRun.waitFor(() -> shadowOf(bare).peekNextStartedActivity() != null);
		assertEquals(SharedInfo.REQUEST_ACTION_TAKE_PHOTO, shadowOf(bare).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void adsZoneHiddenOnceAdsAreOff() {
		ActivityController<CameraPreviewActivity> controller = camera(null);
		CameraPreviewActivity cam = controller.get();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.adsZone).getVisibility());

		// With ads turned off, pause and resume reapply the setting and hide the ads zone as GONE.
		// After layout the bottom bar reaches the root's bottom, so the freed space is used.
		new AppPreferences(cam).setShowAds(false);
		controller.pause().resume();
		assertEquals(View.GONE, cam.findViewById(R.id.adsZone).getVisibility());
		idle(0);
		assertEquals(cam.findViewById(R.id.rootLayout).getHeight(),
				cam.findViewById(R.id.rl_bottom_bar).getBottom());
	}

	@Test
	public void crashHandlerInstalledAndHandsOn() throws Exception {
		// Starting the application installs the app's handler as the default handler.
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(installed instanceof UncaughtExceptionHandler);

		final Throwable[] handedOn = new Throwable[1];
		// A recorder replaces the default, and Application.onCreate runs again so the app's
		// handler is installed over the recorder. A crash on a new thread must then be logged
		// under the handler's tag and reach the recorder; finally restores the original handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			RuntimeEnvironment.getApplication().onCreate();
			final RuntimeException crash = new RuntimeException("crash");
			Thread thread = new Thread(() -> {
				throw crash;
			});
			thread.start();
			thread.join();
			assertSame(crash, handedOn[0]);
			assertSame(crash, ShadowLog.getLogsForTag("UncaughtExceptionHandler").get(0).throwable);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}

	// --- helpers

	/** The camera screen built from the intent CheckSystemActivity starts (or the given one). */
	private static ActivityController<CameraPreviewActivity> camera(Intent intent) {
		// A null intent becomes an explicit intent for the camera screen. setup() runs the screen
		// through resume.
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class);
		return Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup();
	}

	private static Intent finishShot(final CameraPreviewActivity cam) {
		// A successful autofocus callback lets the picture be taken. The editor start is awaited
		// with waitFor rather than one idle, then checked and returned.
		Camera camera = cam.getCamera();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		AppRun.waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);
		Intent edit = shadowOf(cam).getNextStartedActivity();
		assertStarted(PhotoProcess.class, edit);
		return edit;
	}

	/** Opens the button's popover and taps the choice with the given tag. */
	private static void choose(Activity act, View button, String tag) {
		// The popover shows after idle(0), and its choice is found by tag in the root layout. The
		// row must be as tall as its icon and fit inside its parent, and 500 ms after the tap the
		// popover must be gone.
		button.performClick();
		idle(0);
		ViewGroup root = (ViewGroup) act.findViewById(R.id.rootLayout);
		View choice = root.findViewWithTag(tag);
		assertNotNull(choice);
		// the whole row shows in the popover, at its icon's height
		assertEquals(((ImageButton) choice).getDrawable().getIntrinsicHeight(), choice.getHeight());
		assertTrue(choice.getBottom() <= ((View) choice.getParent()).getHeight());
		choice.performClick();
		idle(500);
		assertNull(root.findViewWithTag(tag));
	}

	private static void touch(View v, int action, float x, float y) {
		// A single-pointer event whose down time and event time are both now.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Two fingers moving apart along the diagonal, step 0..10. */
	private static MotionEvent pinch(long down, int action, int pointers, int step) {
		// Pointer 0 moves up-left and pointer 1 down-right around (160,235), with y spread 1.5
		// times x. Step 10 gives spread 150, putting the pointers at (10,10) and (310,460). Each
		// step adds 20 ms to the event time.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			float spread = (i == 0 ? -1 : 1) * (50 + 10 * step);
			coords[i].x = 160 + spread;
			coords[i].y = 235 + 1.5f * spread;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, down + 20 * step, action, pointers, props, coords, 0,
				0, 1, 1, 0, 0, 0, 0);
	}

	private static int resId(ImageButton button) {
		// The Robolectric shadow records which resource the drawable was built from, so icons are
		// compared by resource id.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static void assertStarted(Class<?> cls, Intent intent) {
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static void assertColor(int expected, int actual) {
		// Each channel may differ by up to 40 from the expected colour, which allows for colour
		// drift in the saved picture.
		assertEquals(Color.red(expected), Color.red(actual), 40);
		assertEquals(Color.green(expected), Color.green(actual), 40);
		assertEquals(Color.blue(expected), Color.blue(actual), 40);
	}

	private static void idle(long millis) {
		// idleFor moves the main looper's clock forward and runs every task due within that span.
		// idle(0) runs only tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
