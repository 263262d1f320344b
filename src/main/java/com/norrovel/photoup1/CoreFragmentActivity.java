/*
 * Base for fragment screens: initActivity fills the shared screen metrics and then runs the
 * subclass's setup hooks, and onDestroy runs cleanUp first. The progress dialog helpers post their
 * work to the UI thread, so they can be called from background threads, and both read and write
 * the one progressDialog field. Confirm dialog buttons report back through onConfirmDialogResult
 * with the caller's request code.
 */
package com.norrovel.photoup1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.norrovel.photoup1.utils.SharedInfo;

/**
 * FragmentActivity counterpart of CoreActivity; subclasses call initActivity() themselves, which
 * records screen metrics into SharedInfo before initController() and initValue(), in that order.
 */
public abstract class CoreFragmentActivity extends FragmentActivity {
	/**
	 * The progress dialog currently held, or null once it has been dismissed and cleared.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Called from onDestroy.
	 */
	abstract protected void cleanUp();

	abstract protected void initController();

	abstract protected void initValue();

	protected void initActivity() {
		// get information about the screen
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Static fields, set here before initController so both hooks can already read them.
		SharedInfo.SCREEN_WIDTH = dm.widthPixels;
		SharedInfo.SCREEN_HEIGHT = dm.heightPixels;
		SharedInfo.SCREEN_DENSITY = getResources().getDisplayMetrics().density;

		initController();

		initValue();
	}

	@Override
	protected void onDestroy() {
		cleanUp();

		super.onDestroy();
	}

	/**
	 * Does nothing here; subclasses override it to act on a confirm dialog button, with
	 * whichAction being the request code given to showConfirmDialog.
	 */
	protected void onConfirmDialogResult(int whichAction, int result) {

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
					// Indeterminate; cancelable decides whether the back key can close it.
					progressDialog = ProgressDialog.show(CoreFragmentActivity.this,
							title, message, true, cancelable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean isProgressDialogShowing() {
		// Read on the calling thread, unlike show and dismiss, which run on the UI thread.
		return (progressDialog != null && progressDialog.isShowing());
	}

	public void dismissProgressDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Only a showing dialog is dismissed and cleared; one that is no longer
					// showing stays held until the next show replaces it.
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

	/**
	 * Not cancelable, so the back key does not close it and the result comes only from a button.
	 */
	public void showConfirmDialog(final String msg, final String positive,
			final String negative, final String neutral,
			final int requestCode) {
		// A null label leaves that button out.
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
						public void onClick(DialogInterface dialog, int which) {
							onConfirmDialogResult(requestCode, SharedInfo.DIALOG_NEGATIVE_CODE);
							dialog.cancel();
						}
					});
		if (neutral != null)
			builder.setNeutralButton(neutral,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onConfirmDialogResult(requestCode, SharedInfo.DIALOG_NEUTRAL_CODE);
							dialog.cancel();
						}
					});
		AlertDialog ad = builder.create();
		ad.show();
	}
}
