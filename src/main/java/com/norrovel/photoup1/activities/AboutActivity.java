/*
 * Shows an about screen whose buttons open web pages, a rating page or an email chooser, each
 * target taken from string resources. onCreate registers only the close button; the public onClick
 * methods take a single View, which is the signature android:onClick handlers need. Every web link
 * goes through openBrowser.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norrovel.photoup13.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Set font for the title.
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		txtTitle.setTypeface(type);
	}

	/**
	 * Any failure to start a viewer, such as no app handling the URL, is logged and swallowed so
	 * the screen stays open.
	 */
	private void openBrowser(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(i);
		} catch (Exception e) {
			Log.e("", "", e);
		}
	}

	/*
	 * Opens the url from the about_moresticker string resource
	 */
	public void onClickMoreSticker(View view) {
		openBrowser(getString(R.string.about_moresticker));
	}

	/*
	 * Opens the url from the about_tutorial string resource
	 */
	public void onClickTutorial(View view) {
		openBrowser(getString(R.string.about_tutorial));
	}

	/**
	 * Fills in the recipient, subject and body of a plain-text message and lets the user pick the
	 * sending app through a chooser.
	 */
	public void onClickTellFriend(View view) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		// Set receiver
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.about_tellfriend_email) });

		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.about_tellfriend_subject));
		
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.about_tellfriend_description));

		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/*
	 * Opens the url from the about_becomefan string resource
	 */
	public void onClickBecomeFan(View view) {
		openBrowser(getString(R.string.about_becomefan));
	}

	/*
	 * Opens the url from the about_followus string resource
	 */
	public void onClickFollow(View view) {
		openBrowser(getString(R.string.about_followus));
	}

	/**
	 * Starts the view intent directly rather than through openBrowser.
	 */
	public void onClickRating(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_giverating)));
		startActivity(intent);
	}
	public void onClickContact(View view) {
		// Only the recipient and subject are filled in, so the user writes the body.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		// Set Receiver
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.about_contactus_email) });
		
		// Set Subject
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.about_contactus_email_subject));
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/*
	 * Opens the url from the about_visitphotoup string resource
	 */
	public void onClickVisitPage(View view) {
		openBrowser(getString(R.string.about_visitphotoup));
	}
}
