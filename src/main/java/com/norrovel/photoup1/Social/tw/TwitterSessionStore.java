package com.norrovel.photoup1.Social.tw;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter access token and secret in the app's preferences between screens and runs.
 */
public class TwitterSessionStore {

	private static final String PREFS = "twitter-session";
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";

	public static boolean save(TwitterAuth twitter, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		// putString with null removes the key, so saving an empty session makes a later restore
		// return false.
		editor.putString(TOKEN, twitter.getToken());
		editor.putString(TOKEN_SECRET, twitter.getTokenSecret());
		// commit writes before returning and reports whether the write succeeded.
		return editor.commit();
	}

	/** Sets the saved token and secret on twitter; false when none were saved. */
	public static boolean restore(TwitterAuth twitter, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A missing key gives null, which keeps isSessionValid false.
		twitter.setToken(prefs.getString(TOKEN, null));
		twitter.setTokenSecret(prefs.getString(TOKEN_SECRET, null));
		return twitter.isSessionValid();
	}
}
