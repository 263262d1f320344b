package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.norrovel.photoup13.R;

/**
 * A spinner shown while the editor applies a frame or filter. The editor queues that work on the
 * main thread before starting this screen, so a close queued here runs after it.
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		// The Handler is bound to the main thread. The finish runs after work already queued
		// there, so the spinner stays until that work ends.
		new Handler().post(new Runnable() {
			public void run() {
				finish();
			}
		});
	}
}
