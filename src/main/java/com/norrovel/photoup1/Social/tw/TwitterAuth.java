package com.norrovel.photoup1.Social.tw;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter OAuth sign-in through twitter4j: a request token, the authorization page in a WebView
 * dialog until it is sent to the callback URL with a verifier, then the access token. The network
 * steps run off the UI thread and report to a TwitterLoginListener from that thread.
 */
public class TwitterAuth {

	private static final String TAG = TwitterAuth.class.getSimpleName();

	public interface TWAuthListener {
		public void onTWAuthSucceed();

		public void onTWLogoutSucceed();

		public void onTWError(String error);
	}

	public interface TwitterLoginListener {
		public void onAuthorizeUrlRetrieved(String url);

		public void onDialogComplete(String verifier);

		public void onAccessTokenRetrieved();

		public void onError(String message);
	}

	private final String callbackUrl;
	private final Twitter twitter;
	/**
	 * Set by getAuthorizeUrl and used by retrieveAccessToken, so both calls must go to the same
	 * instance, in that order.
	 */
	private RequestToken requestToken;
	private String token;
	private String tokenSecret;

	public TwitterAuth(String consumerKey, String consumerSecret, String callbackUrl) {
		this.callbackUrl = callbackUrl;
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
	}

	public boolean isSessionValid() {
		// Both parts are needed. restore leaves either one null when it was never saved.
		return token != null && tokenSecret != null;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public void getAuthorizeUrl(final TwitterLoginListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Giving the callback URL here is what makes the authorization page redirect
					// to it with oauth_verifier, which autorize watches for.
					requestToken = twitter.getOAuthRequestToken(callbackUrl);
					// Runs on the background thread. Listeners must move to the UI thread before
					// touching views.
					listener.onAuthorizeUrlRetrieved(requestToken.getAuthorizationURL());
				} catch (TwitterException e) {
					Log.e(TAG, "request token", e);
					// Failures are reported through onError with the exception's message, also on
					// the background thread.
					listener.onError(e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Shows url in a WebView dialog; the page's redirect to the callback URL closes it and hands
	 * on its oauth_verifier (a refusal comes back without one).
	 */
	public void autorize(Activity activity, String url, final TwitterLoginListener listener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every page except the callback loads in the WebView as usual.
				if (!url.startsWith(callbackUrl)) {
					return false;
				}
				dialog.dismiss();
				// For "...?oauth_token=a&oauth_verifier=b" this gives "b". It is null when the
				// parameter is absent.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier != null) {
					listener.onDialogComplete(verifier);
				} else {
					listener.onError("authorization denied");
				}
				// Returning true keeps the WebView from loading the callback URL itself.
				return true;
			}
		});
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}

	public void retrieveAccessToken(final String verifier, final TwitterLoginListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The verifier must come from authorizing the requestToken fetched by
					// getAuthorizeUrl.
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					token = accessToken.getToken();
					tokenSecret = accessToken.getTokenSecret();
					// Called only after both the token and the secret are set, so isSessionValid
					// is then true.
					listener.onAccessTokenRetrieved();
				} catch (TwitterException e) {
					Log.e(TAG, "access token", e);
					listener.onError(e.getMessage());
				}
			}
		}).start();
	}
}
