/*
 * When the app process starts, installs a default handler, built from the application context, for
 * uncaught exceptions on threads with no handler of their own.
 */
package com.norrovel.photoup1;

import android.app.Application;

import com.norrovel.photoup1.Exception.UncaughtExceptionHandler;

public class UIApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				getApplicationContext()));
	}

}
