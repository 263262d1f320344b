package com.norrovel.photoup1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.StoreServer;
import stubs.TwitterApiServer;

/**
 * The app's start (not a test; run it with the README's start command): launches SplashActivity
 * on a phone set up as AppRun does, with the sticker store and Twitter stand-ins serving, lets the main looper run, starts each activity that the app
 * asks for, and saves a PNG of each screen under target/start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppRun.setUpDevice();
		StoreServer.start();
		TwitterApiServer.start();
		File dir = new File("target/start");
		dir.mkdirs();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The loop ends when a screen asks for no further activity within about 30 s, which is 300
		// waits of 100 ms.
		for (int screen = 1; activity != null; screen++) {
			idle(3000);
			save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
			Intent next = null;
			for (int i = 0; i < 300 && (next = shadowOf(activity).peekNextStartedActivity()) == null; i++)
				idle(100);
			System.out.println("screen " + screen + ": " + activity.getClass().getName()
					+ (next == null ? ", asks for nothing more" : ", asks for " + next));
			activity = next == null ? null : AppRun.startNext(activity);
		}
	}

	/**
	 * idleFor advances the clock so delayed posts run. The sleep gives background threads time to
	 * post their results, and idle then runs them.
	 */
	private static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality of 100
		// has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
