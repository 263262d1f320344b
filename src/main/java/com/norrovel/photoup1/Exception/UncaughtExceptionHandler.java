package com.norrovel.photoup1.Exception;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the exception, then hands it on to the handler that
 * was the default before it, so the process still ends as usual.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncaughtExceptionHandler";

	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public UncaughtExceptionHandler(Context context) {
		this.context = context;
		// The default in force when this is built. When it is null, logging is all that happens.
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Runs on the failing thread; context is only asked for its package name.
		Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " of "
				+ context.getPackageName(), ex);
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
	}
}
