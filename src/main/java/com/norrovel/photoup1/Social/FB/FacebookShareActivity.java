/*
 * Share screen for one image file: onCreate decodes the file named by the "imgPath" extra into a
 * preview and wires the post button, or closes at once when the extra is absent. Posting first
 * checks through the package manager that the Facebook app is installed. If it is, it sends an
 * ACTION_SEND intent with the file and message aimed only at that app and closes; if not, it shows
 * a dialog offering the store search.
 */
package com.norrovel.photoup1.Social.FB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrovel.photoup13.R;

import java.io.File;

/**
 * Shows an image passed as an "imgPath" extra with a message box, and posts both through the
 * Facebook app. When that app is missing it offers the store search for it.
 */
public class FacebookShareActivity extends Activity {

	/**
	 * Package name of the Facebook app, used both to check that it is installed and to address the
	 * share intent.
	 */
	static final String PK_FACEBOOK = "com.facebook.katana";

	private String imgPath = null;

	private EditText fbMessage;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook_share);

		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("imgPath")) {
			imgPath = b.getString("imgPath");
			Bitmap image = BitmapFactory.decodeFile(imgPath);
			((ImageView) findViewById(R.id.imgPhoto)).setImageBitmap(image);

			fbMessage = (EditText) findViewById(R.id.fbMessage);
			findViewById(R.id.postPhotoButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					postPhoto(fbMessage.getText().toString());
				}
			});
		} else {
			// Without an image there is nothing to share.
			finish();
		}
	}

	/**
	 * Takes a View so its signature fits a click handler; closes the screen without posting.
	 */
	public void onCancel(View v) {
		finish();
	}

	private void postPhoto(String msg) {
		try {
			// Throws NameNotFoundException when the app is not installed; the returned info itself
			// is not needed.
			getPackageManager().getApplicationInfo(PK_FACEBOOK, 0);
		} catch (PackageManager.NameNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("App Not Found");
			builder.setMessage("Download 'Facebook' latest version on the Google Play Store?");
			builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + PK_FACEBOOK)));
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.show();
			// The screen stays open and nothing is shared.
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		share.putExtra(Intent.EXTRA_TEXT, msg);
		// Restricts the intent to the Facebook app instead of letting the system offer a chooser.
		share.setPackage(PK_FACEBOOK);
		startActivity(share);
		finish();
	}
}
