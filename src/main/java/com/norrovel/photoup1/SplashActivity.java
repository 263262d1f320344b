/*
 * Full-screen splash that runs a timed chain on one Handler: after 1.5 s the image fades in, then
 * fades out, then after another 1.5 s CheckSystemActivity starts, about 4.5 s in all. Tapping the
 * image jumps straight to the next activity. The forcedStop flag makes sure the next activity
 * starts only once. Back ends the process.
 */
package com.norrovel.photoup1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norrovel.photoup1.activities.CheckSystemActivity;
import com.norrovel.photoup13.R;

import java.util.HashMap;

public class SplashActivity extends Activity {
	private ImageView splash;
	private HashMap<String, Object> data;

	private String versionName = "";

	private Handler mHandler = new Handler();

	/**
	 * Set on the first call to goToNextActivity so later calls do nothing.
	 */
	boolean forcedStop = false;

	public void onDestroy() {
		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initeFade();
	}

	public void initeFade() {
		// Called again here before setContentView, after onCreate's own call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashscreen);
		splash = (ImageView) findViewById(R.id.splashimage);
		splash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only runApp is removed, so pending fade steps may still run and post runApp
				// again. forcedStop then blocks a second start.
				mHandler.removeCallbacks(runApp);
				goToNextActivity();
			}
		});
		// Each step posts the next one after 1.5 s: runFadeIn, then runFadeOut, then runApp.
		mHandler.postDelayed(runFadeIn, 1500);
	}

	// Show Splash
	Runnable runFadeIn = new Runnable() {
		@Override
		public void run() {
			splash.setImageResource(R.drawable.splash);
			Animation anim = AnimationUtils.loadAnimation(SplashActivity.this,
					android.R.anim.fade_in);
			anim.setDuration(1500);
			// Keeps the final alpha after the animation ends, so the image stays fully shown or
			// fully hidden.
			anim.setFillAfter(true);
			splash.startAnimation(anim);
			mHandler.postDelayed(runFadeOut, 1500);
		}
	};

	// Fade out the splash screen, then move on to the next activity
	Runnable runFadeOut = new Runnable() {
		@Override
		public void run() {
			splash.setImageResource(R.drawable.splash);
			Animation anim = AnimationUtils.loadAnimation(SplashActivity.this,
					android.R.anim.fade_out);
			anim.setDuration(1500);
			anim.setFillAfter(true);
			splash.startAnimation(anim);
			mHandler.postDelayed(runApp, 1500);
		}
	};

	// Move on to the next activity
	Runnable runApp = new Runnable() {
		@Override
		public void run() {
			goToNextActivity();
		}
	};

	private void goToNextActivity() {
		// Guards against both the tap and runApp launching the next activity.
		if (!forcedStop) {
			forcedStop = true;
			Intent intent = new Intent(SplashActivity.this,
					CheckSystemActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back exits the whole process rather than finishing this activity. Other keys return
            // false and get no default handling from here.
            System.exit(0);
            r = true;
            break;
        }
        return r;
    }
}
