/*
 * Shows a photo passed in by file path and lets the user post it to Twitter with a typed message.
 * onCreate reads the path, wires the views, fills the static Twitter keys from string resources,
 * creates the shared TwitterAuth and then calls init, which sets up the TWLoginButton that handles
 * login and posting. Once authentication succeeds, the message box and post button are enabled and
 * the login controls hidden. Without an image path the activity closes at once.
 */
package com.norrovel.photoup1.Social.tw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrovel.photoup1.Social.widget.TWLoginButton;
import com.norrovel.photoup13.R;

import java.util.HashMap;

public class TwitterActivity extends Activity implements
		TwitterAuth.TWAuthListener {

	public static String FB_APP_ID = "";

	/**
	 * Static and empty until an onCreate that has an image path assigns them from resources.
	 */
	public static String TW_CONSUMER_KEY = "";
	public static String TW_CONSUMER_SECRET = "";
	public static String TW_URL_CALLBACK = "";

	/**
	 * Replaced each time the activity is created with an image path.
	 */
	public static TwitterAuth twitter;

	private DisplayMetrics metrics = null;

	private String imgPath = null;

	private ImageView imgPhoto;
	private TWLoginButton newsdetail_btn_tw;
	private FrameLayout fb_zone;

	private EditText fbMessage;
	private Button postPhotoButton;

	private HashMap<String, Object> data = null;
	private HashMap<String, Object> resultObj = null;
	private Bitmap bg;
	private ViewGroup controlsContainer;

	public void onDestroy() {
		super.onDestroy();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_main);

		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("imgPath")) {
			imgPath = b.getString("imgPath");
			Bitmap image = BitmapFactory.decodeFile(imgPath);
			imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
			imgPhoto.setImageBitmap(image);

			fbMessage = (EditText) findViewById(R.id.fbMessage);
			fb_zone = (FrameLayout) findViewById(R.id.fb_zone);
			postPhotoButton = (Button) findViewById(R.id.postPhotoButton);
			// The post button only copies the message into the login button and clicks it;
			// newsdetail_btn_tw is set later in init, which runs before any click can arrive.
			postPhotoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					newsdetail_btn_tw.setMsg(fbMessage.getText().toString());
					newsdetail_btn_tw.performClick();
				}
			});

			controlsContainer = (ViewGroup) findViewById(R.id.main_ui_container);

			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			TW_CONSUMER_KEY = getString(R.string.twitter_consumer_key);
			TW_CONSUMER_SECRET = getString(R.string.twitter_consumer_secret);
			TW_URL_CALLBACK = getString(R.string.twitter_url_callback);
			// Must exist before init, which hands it to the button and checks its session.
			twitter = new TwitterAuth(TW_CONSUMER_KEY, TW_CONSUMER_SECRET,
					TW_URL_CALLBACK);

			init();
		} else {
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
	}

	/**
	 * Closes the screen without posting.
	 */
	public void onCancel(View v) {
		finish();
	}

	private void init() {
		newsdetail_btn_tw = ((TWLoginButton) findViewById(R.id.newsdetail_btn_tw));
		newsdetail_btn_tw.init(this, twitter, this, this.data, imgPath);
		// An already valid session skips the login step and enables posting immediately.
		if (twitter.isSessionValid())
			onTWAuthSucceed();
	}

	public void onTWAuthSucceed() {
		newsdetail_btn_tw.setImageResource(R.drawable.ic_twitter_active);
		postPhotoButton.setEnabled(true);
		fbMessage.setEnabled(true);

		newsdetail_btn_tw.setVisibility(View.GONE);

		fb_zone.setVisibility(View.GONE);
	}

	public void onTWLogoutSucceed() {
	}

	public void onTWError(String error) {
	}
}
