/*
 * Base activity: initActivity stores screen metrics in SharedInfo and then runs the subclass hooks
 * initController and initValue, while onDestroy runs cleanUp. It holds at most one ProgressDialog
 * in progressDialog. Every show, update and dismiss method reaches that dialog through
 * runOnUiThread, so any thread may call them. Error and confirm dialogs call back into the
 * overridable retry and onConfirmDialogResult hooks. It also has helpers for phone calls and for
 * keeping the screen on.
 */
package com.norrovel.photoup1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norrovel.photoup1.utils.SharedInfo;

public abstract class CoreActivity extends Activity {
	/**
	 * Separate from the SharedInfo values that initActivity writes. Only the setters below change
	 * these fields, so they stay 0 until a subclass sets them.
	 */
	protected int screenWidth;
	protected int screenHeight;
	protected int screenType;
	protected ProgressDialog progressDialog;

	abstract protected void cleanUp();

	abstract protected void initController();

	abstract protected void initValue();

	/**
	 * Called by the Retry button of showErrorDialog; it does nothing unless a subclass overrides
	 * it.
	 */
	protected void retry() {

	}

	protected void initActivity() {
		// get information about the screen
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Metrics go into shared static fields, not into this activity's screenWidth and
		// screenHeight.
		SharedInfo.SCREEN_WIDTH = dm.widthPixels;
		SharedInfo.SCREEN_HEIGHT = dm.heightPixels;
		SharedInfo.SCREEN_DENSITY = getResources().getDisplayMetrics().density;

		// initController runs before initValue, so controllers already exist when initValue runs.
		initController();

		initValue();
	}

	@Override
	protected void onDestroy() {
		// Subclass resources are released before the framework tears the activity down.
		cleanUp();

		super.onDestroy();
	}

	protected void onConfirmDialogResult(int whichAction, int result) {

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Uses a 32-bit window format and turns on dithering for the window and its decor
		// background.
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		View view = window.getDecorView();
		Drawable draw = view.getBackground();
		draw.setDither(true);
	}

	public CoreActivity() {
		super();
	}

	public void showProgressDialog(final String title, final String message,
			final boolean cancelable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// A dialog already held is dismissed before it is replaced.
					if (progressDialog != null)
						progressDialog.dismiss();
					// Shown as indeterminate; cancelable decides whether the user can dismiss it
					// with back.
					progressDialog = ProgressDialog.show(CoreActivity.this,
							title, message, true, cancelable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void showPercentageProgressDialog(final String message,
			final boolean cancelable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
					progressDialog = new ProgressDialog(CoreActivity.this);
					progressDialog.setMessage(message);
					// The horizontal style draws a bar that setPercentageProgressDialog moves
					// forward.
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setCancelable(cancelable);
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void setPercentageProgressDialog(final int percentage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Does nothing when no dialog is held.
					if (progressDialog != null)
						progressDialog.setProgress(percentage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void setProgressDialogText(final String title, final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// A null title or message leaves that part of the dialog unchanged.
					if (title != null)
						progressDialog.setTitle(title);

					if (message != null)
						progressDialog.setMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean isProgressDialogShowing() {
		// Reads the field directly rather than on the UI thread, so it can run before a queued
		// show or dismiss has taken effect.
		return (progressDialog != null && progressDialog.isShowing());
	}

	public void dismissProgressDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Only a dialog that is showing is dismissed and released; one that is held
					// but hidden stays referenced.
					if (isProgressDialogShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showErrorDialog(String msg) {
		AlertDialog ad = new AlertDialog.Builder(this).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						retry();
						dialog.cancel();
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish leads to onDestroy, which calls cleanUp again, so on this path
						// cleanUp runs twice.
						cleanUp();
						finish();
					}
				})
				.create();
		ad.show();
	}

	public void showConfirmDialog(final String msg, final String positive,
			final String negative, final String neutral,
			final int requestCode) {
		// The dialog is not cancelable, so only a button closes it. A null label leaves that
		// button out. Each button passes requestCode and its SharedInfo result code to
		// onConfirmDialogResult before closing the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
				msg).setCancelable(false);
		// result codes: 111 positive, -111 negative, 0 neutral
		if (positive != null)
			builder.setPositiveButton(positive,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							onConfirmDialogResult(requestCode, SharedInfo.DIALOG_POSITIVE_CODE);
							dialog.cancel();
						}
					});
		if (negative != null)
			builder.setNegativeButton(negative,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							onConfirmDialogResult(requestCode, SharedInfo.DIALOG_NEGATIVE_CODE);
							dialog.cancel();
						}
					});

		if (neutral != null)
			builder.setNeutralButton(neutral,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							onConfirmDialogResult(requestCode, SharedInfo.DIALOG_NEUTRAL_CODE);
							dialog.cancel();
						}
					});
		AlertDialog ad = builder.create();
		ad.show();
	}

	public void callIntent(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Prefixes the raw number, so "123" becomes tel:123. If no activity handles the call,
			// the exception is caught and printed.
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			activityException.printStackTrace();
		}
	}

	public void setKeepScreenOn(boolean keepScreenOn) {
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenType() {
		return screenType;
	}

	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}

}
