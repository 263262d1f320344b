package com.norrovel.photoup1;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.norrovel.photoup1.activities.CheckSystemActivity;
import com.norrovel.photoup1.utils.SharedInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.ShadowCameraDevice;

/**
 * Does Android's part for the tests and the start example: the device as a phone has it, and the
 * activity manager that starts what the app asks for.
 */
public final class AppRun {

	/**
	 * Static helpers only.
	 */
	private AppRun() {
	}

	/**
	 * External storage mounted with 500 MB free, a back camera with flash, focus areas (but no
	 * metering areas) and zoom, a front camera, a picture for the camera to take, and sounds that
	 * play.
	 *
	 * @return the back camera's parameters
	 */
	public static Camera.Parameters setUpDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setFreeSpaceMb(500);
		// no camera is held from an earlier test
		ShadowCameraDevice.reset();
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Camera id 0 faces back and id 1 front, as facing 0 and 1 mean in Camera.CameraInfo.
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		ShadowCameraDevice.setPicture(jpeg(640, 480));
		// Opened only to get a parameters object, then released so the app can open camera 0
		// itself.
		Camera camera = Camera.open(0);
		Camera.Parameters back = camera.getParameters();
		camera.release();
		shadowOf(back).setSupportedFlashModes("auto", "on", "off");
		shadowOf(back).setSupportedFocusModes("auto");
		shadowOf(back).setMaxNumFocusAreas(1);
		shadowOf(back).setMaxNumMeteringAreas(0);
		back.set("zoom-supported", "true");
		back.set("max-zoom", 30);
		// Any data source plays as a 1000 ms clip with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return back;
	}

	public static void setFreeSpaceMb(int mb) {
		File storage = Environment.getExternalStorageDirectory();
		// Cleared first, so a later call replaces the earlier figures.
		ShadowStatFs.unregisterStats(storage);
		// Int arithmetic: 500 MB is 524,288,000 bytes, and mb above 2047 overflows.
		int blocks = mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		// Total, free and available blocks are equal, so the whole volume is free.
		ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
	}

	/**
	 * Runs CheckSystemActivity as the splash starts it and waits for its unpack; its next started
	 * activity is then the camera screen.
	 */
	public static Activity launch() {
		// The device and statics are in place before the activity is built.
		setUpDevice();
		newProcess();
		final Activity check = Robolectric.buildActivity(CheckSystemActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Peeked, not taken, so the caller can still take the intent.
				return shadowOf(check).peekNextStartedActivity() != null;
			}
		});
		return check;
	}

	/** A new process: no paths set and no lists read from an earlier test's unpacked folders. */
	public static void newProcess() {
		SharedInfo.PATH_STICKERS = SharedInfo.PATH_FRAMES = SharedInfo.PATH_FILTER = null;
		SharedInfo.stickerSets = null;
		SharedInfo.frameItems = SharedInfo.frameItems11 = null;
		SharedInfo.filterItems = null;
		SharedInfo.filterName = null;
		SharedInfo.currentStickerSet = 0;
	}

	/** Starts the activity that from asked for last, as Android's activity manager would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) {
		// Taking the intent removes it, so the same request is never started twice.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was asked for", intent);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
					intent.getComponent().getClassName());
			// setup() runs the activity through create, start and resume, and makes it visible.
			return (T) Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, in real time, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Counts real time, not looper time, and fails after 20 s. The 10 ms sleeps give other
		// threads time while posted main-thread work runs.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			SystemClock.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A JPEG with red, green, blue and yellow quadrants, clockwise from the top left. */
	public static File photo(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(jpeg(width, height));
		out.close();
		return file;
	}

	private static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// Odd sizes leave the last column or row unpainted.
		int w = width / 2, h = height / 2;
		int[][] quadrants = { { 0, 0, Color.RED }, { w, 0, Color.GREEN }, { w, h, Color.BLUE },
				{ 0, h, Color.YELLOW } };
		for (int[] q : quadrants) {
			paint.setColor(q[2]);
			canvas.drawRect(q[0], q[1], q[0] + w, q[1] + h, paint);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 95 is lossy, so colours come back close but not exact, and the tests compare
		// with a tolerance.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
		return bytes.toByteArray();
	}
}
