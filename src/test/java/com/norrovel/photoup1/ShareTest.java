/*
 * Drives the share screen under Robolectric against a local Twitter API server started once for
 * the class. Each test gets a fresh device and a 320x240 photo at the path the editor writes to.
 * share() opens the screen on that path, and copy() finds the screen's copy in DCIM/Camera.
 * click() taps a row by its visible title, and install() registers a package so a row that needs
 * an app sends directly instead of offering the store. The Twitter tests count the server's
 * recorded posts from a size read before they post.
 */
package com.norrovel.photoup1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.photoup1.Social.FB.FacebookShareActivity;
import com.norrovel.photoup1.Social.tw.TwitterActivity;
import com.norrovel.photoup1.activities.ShareActivity;
import com.norrovel.photoup13.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static TwitterApiServer twitterServer;
	/**
	 * The photo handed to the share screen as its imgPath extra; the gallery copy must match it
	 * byte for byte.
	 */
	private File saved;

	@BeforeClass
	public static void startTwitter() throws Exception {
		twitterServer = TwitterApiServer.start();
	}

	@Before
	public void setUp() throws Exception {
		AppRun.setUpDevice();
		// where PhotoProcess writes the edited photo before it opens the share screen
		saved = AppRun.photo(new File(Environment.getExternalStorageDirectory(), ".data/photoup/tmp.dat"), 320, 240);
	}

	/**
	 * The throwaway started Activity only serves as the intent's context; setup() runs the share
	 * screen through create, start and resume, so its gallery copy already exists when this
	 * returns.
	 */
	private ActivityController<ShareActivity> share() {
		Intent intent = new Intent(Robolectric.setupActivity(Activity.class), ShareActivity.class);
		intent.putExtra("imgPath", saved.getPath());
		return Robolectric.buildActivity(ShareActivity.class, intent).setup();
	}

	private static File copy() {
		// listFiles() order is unspecified, so taking element 0 relies on the folder holding the
		// single copy made in this test; null means the folder is absent or empty.
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
		return files == null || files.length == 0 ? null : files[0];
	}

	/**
	 * Each row is inflated fresh through getView with no recycled view and matched on the exact
	 * text of R.id.text. The first match is clicked with its position as both position and id. An
	 * unknown title fails the test instead of doing nothing.
	 */
	private static void click(ShareActivity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.listShare);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(title)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Gives the shadow package manager a bare package with no activities, so lookups for pk
	 * succeed; tests then only check the intent aimed at pk.
	 */
	private static void install(String pk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pk;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pk;
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * Samples each quadrant's centre clockwise from the top left, for 320x240 that is (80,60),
	 * (240,60), (240,180), (80,180). Each channel may differ from the pure colour by at most 39,
	 * which leaves room for scaling or lossy encoding. The failure message is the pixel in hex.
	 */
	private static void assertQuadrants(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] expected = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		int[][] at = { { w / 4, h / 4 }, { 3 * w / 4, h / 4 }, { 3 * w / 4, 3 * h / 4 }, { w / 4, 3 * h / 4 } };
		for (int i = 0; i < 4; i++) {
			int p = bitmap.getPixel(at[i][0], at[i][1]);
			assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(expected[i])) < 40
					&& Math.abs(Color.green(p) - Color.green(expected[i])) < 40
					&& Math.abs(Color.blue(p) - Color.blue(expected[i])) < 40);
		}
	}

	/** The rows, Gallery keeps the copy after the screen closes. */
	@Test
	public void shareScreenSavesToGallery() throws Exception {
		ActivityController<ShareActivity> controller = share();
		ShareActivity activity = controller.get();
		File copy = copy();
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(copy.toPath()));

		ListView list = (ListView) activity.findViewById(R.id.listShare);
		String[] titles = { "Gallery", "Mail", "Instagram", "Facebook", "Twitter", "Send to PhotoUp", "PhotoUp Frames" };
		// Checks both the row count and the order of the seven titles.
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		// Row 6 is PhotoUp Frames; its icon is checked by one pixel at (10,10) against a fixed
		// colour.
		ImageView icon = (ImageView) list.getAdapter().getView(6, null, list).findViewById(R.id.image);
		assertEquals(0xFF27AE60, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(10, 10));

		click(activity, "Gallery");
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		// Gallery was tapped, so destroying the screen must leave the copy on disk; in
		// shareRowsAndPackages, without that tap, the copy is deleted.
		controller.pause().stop().destroy();
		assertTrue(copy.exists());
	}

	/** Rows are routed by title; a missing package is offered in the store; closing drops the copy. */
	@Test
	public void shareRowsAndPackages() throws Exception {
		ActivityController<ShareActivity> controller = share();
		ShareActivity activity = controller.get();
		File copy = copy();
		Uri copyUri = Uri.fromFile(copy);

		click(activity, "Mail");
		// Mail is wrapped in a chooser; the inner intent in EXTRA_INTENT carries a file URI of the
		// gallery copy, not of the original photo.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(copyUri, mail.getParcelableExtra(Intent.EXTRA_STREAM));

		click(activity, "Twitter");
		Intent tw = shadowOf(activity).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), tw.getComponent().getClassName());
		assertEquals(copy.getPath(), tw.getStringExtra("imgPath"));

		click(activity, "Send to PhotoUp");
		// getNextStartedActivity removes what it returns, so null here also shows that the earlier
		// checks used up every queued intent.
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(activity, "Instagram");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Instagram is not installed, so a dialog offers the store. The positive button's result
		// goes through the main looper, which is why idle() runs before the market search intent
		// is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pname:com.instagram.android",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Once the package is known, the Frames row skips the dialog and sends ACTION_SEND
		// straight to that package with the copy's URI.
		install("com.norrovel.photoupframes");
		click(activity, "PhotoUp Frames");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.norrovel.photoupframes", send.getPackage());
		assertEquals(copyUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

		// No Gallery tap this time, so destroying the screen deletes the copy.
		controller.pause().stop().destroy();
		assertFalse(copy.exists());
	}

	/** The Facebook screen shows the photo and sends it with the message to the Facebook app. */
	@Test
	public void facebookShare() throws Exception {
		ShareActivity activity = share().get();
		click(activity, "Facebook");
		FacebookShareActivity fb = AppRun.startNext(activity);
		assertQuadrants(((BitmapDrawable) ((ImageView) fb.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap());
		((EditText) fb.findViewById(R.id.fbMessage)).setText("At the lake");

		// Without the Facebook app, posting raises the store dialog, and accepting it searches the
		// market for the app's package.
		fb.findViewById(R.id.postPhotoButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pname:com.facebook.katana", shadowOf(fb).getNextStartedActivity().getDataString());

		// With the app installed, the same button sends the typed message and the gallery copy to
		// it and finishes the screen.
		install("com.facebook.katana");
		fb.findViewById(R.id.postPhotoButton).performClick();
		Intent send = shadowOf(fb).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals("At the lake", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(copy()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(fb.isFinishing());
	}

	/**
	 * Depth-first over the view tree, returning the first WebView in child order or null; this
	 * reaches the sign-in dialog's web view without relying on its layout.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** Sign in through the dialog, post; a later screen posts at once with the saved session. */
	@Test
	public void twitterSignInAndPost() throws Exception {
		ShareActivity activity = share().get();
		click(activity, "Twitter");
		final TwitterActivity tw = AppRun.startNext(activity);
		assertQuadrants(((BitmapDrawable) ((ImageView) tw.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap());
		final View login = tw.findViewById(R.id.newsdetail_btn_tw);
		// A visible sign-in button means no saved session yet.
		assertEquals(View.VISIBLE, login.getVisibility());

		int before = twitterServer.getPosts().size();
		tw.findViewById(R.id.postPhotoButton).performClick();
		// The dialog appears asynchronously, so waitFor polls for it instead of asserting at once.
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = findWebView(dialog.getWindow().getDecorView());
		String next = TwitterApiServer.browse(shadowOf(web).getLastLoadedUrl());
		assertTrue(next, next.startsWith("photoup://twitter?"));
		// Passing the callback to the web view client as if the page went there must be
		// intercepted. That closes the dialog, and once the session is set the sign-in button is
		// hidden.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertFalse(dialog.isShowing());
		AppRun.waitFor(() -> login.getVisibility() == View.GONE);

		((EditText) tw.findViewById(R.id.fbMessage)).setText("Hello from PhotoUp");
		tw.findViewById(R.id.postPhotoButton).performClick();
		AppRun.waitFor(() -> tw.isFinishing());
		List<TwitterApiServer.Post> posts = twitterServer.getPosts();
		assertEquals(before + 1, posts.size());
		// The new post sits at index before, so posts from other tests don't disturb the check on
		// its text and image.
		TwitterApiServer.Post post = posts.get(before);
		assertEquals("Hello from PhotoUp", post.status);
		assertQuadrants(BitmapFactory.decodeByteArray(post.media, 0, post.media.length));

		// a new screen restores the saved session: no sign-in, the post goes out at once
		click(activity, "Twitter");
		final TwitterActivity again = AppRun.startNext(activity);
		assertEquals(View.GONE, again.findViewById(R.id.newsdetail_btn_tw).getVisibility());
		again.findViewById(R.id.postPhotoButton).performClick();
		AppRun.waitFor(() -> again.isFinishing());
		assertEquals(before + 2, twitterServer.getPosts().size());
		// The third post carries the same token as the second, which shows the session came from
		// storage and no new sign-in took place.
		assertEquals(post.token, twitterServer.getPosts().get(before + 1).token);
	}

	/**
	 * A refused sign-in saves no session; a saved token the server never issued posts nothing, and
	 * the screen stays with its message.
	 */
	@Test
	public void twitterRefusedAndStaleSession() throws Exception {
		ShareActivity activity = share().get();
		click(activity, "Twitter");
		final TwitterActivity tw = AppRun.startNext(activity);
		tw.findViewById(R.id.postPhotoButton).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// A URL outside the callback scheme is left to the web view (false), and the dialog stays
		// open.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/other"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A denied callback closes the dialog, but the sign-in button stays visible and no token
		// is written to twitter-session.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "photoup://twitter?denied=x");
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, tw.findViewById(R.id.newsdetail_btn_tw).getVisibility());
		assertFalse(tw.getSharedPreferences("twitter-session", 0).contains("token"));

		// Plants a token the server never issued where the session is read from; commit() writes
		// it before the next screen starts, so that screen skips sign-in and posts with it.
		tw.getSharedPreferences("twitter-session", 0).edit().putString("token", "1-stale")
				.putString("token_secret", "s").commit();
		int before = twitterServer.getPosts().size();
		click(activity, "Twitter");
		final TwitterActivity stale = AppRun.startNext(activity);
		((EditText) stale.findViewById(R.id.fbMessage)).setText("Kept");
		stale.findViewById(R.id.postPhotoButton).performClick();
		// The rejected post shows a toast, closes the progress dialog, keeps the screen and the
		// typed message, and the server records nothing.
		AppRun.waitFor(() -> "sending failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(stale.isFinishing());
		assertEquals("Kept", ((EditText) stale.findViewById(R.id.fbMessage)).getText().toString());
		assertEquals(before, twitterServer.getPosts().size());
	}
}
