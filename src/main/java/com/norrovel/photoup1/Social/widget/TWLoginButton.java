/*
 * Image button that posts a picture with a message to Twitter when a valid session exists, and
 * otherwise runs the OAuth login flow first. init must be called before any click, because it
 * stores the auth helper, the listener and the image path, builds the progress dialog and its
 * dismiss runnable, and restores a saved session. A click either shows the spinner and starts
 * sendTweet on a worker thread, or asks TwitterAuth for an authorize URL. The nested
 * SessionListener then carries login through the authorize screen, the verifier exchange and the
 * token save, posting UI work through the shared Handler.
 */
package com.norrovel.photoup1.Social.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norrovel.photoup1.Social.tw.TwitterActivity;
import com.norrovel.photoup1.Social.tw.TwitterAuth;
import com.norrovel.photoup1.Social.tw.TwitterSessionStore;
import com.norrovel.photoup13.R;

import java.io.File;
import java.util.HashMap;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TWLoginButton extends ImageButton {

	private static final String TAG = TWLoginButton.class.getSimpleName();
	private Activity activity;
	private SessionListener sessionListener;
	private TwitterAuth twitter;
	private TwitterAuth.TWAuthListener listener;
	private HashMap<String, Object> content = null;
	private Status status;
	/**
	 * Bound to the thread that constructs the view; the worker thread and the auth callbacks post
	 * to it so that dialog, toast and icon changes run there.
	 */
	private Handler hander = new Handler();
	private String imgPath = null;
	/**
	 * Default tweet text. setMsg replaces it, and sendTweet reads it only when the post is built,
	 * so a change must come before the click.
	 */
	private String msg = "Post by Photoup.";
	private ProgressDialog mSpinner;
	private Runnable mUpdateTwitterNotification;
	
	public TWLoginButton(Context context) {
		super(context);
	}

	public TWLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TWLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Activity activiy, TwitterAuth twitter, TwitterActivity listener, HashMap<String, Object> content, String imgPath) {

		this.twitter = twitter;
		this.content = content;
		this.activity = activiy;
		this.listener = listener;
		this.sessionListener = new SessionListener();
		this.imgPath = imgPath;
		
		// The dialog is shown by the click listener and dismissed by mUpdateTwitterNotification,
		// which runs after each send attempt.
		mSpinner = new ProgressDialog(this.getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("sending");
		 mUpdateTwitterNotification = new Runnable() {
		        public void run() {
		            mSpinner.dismiss();
		        }
		    };

		this.setBackgroundColor(Color.TRANSPARENT);
        this.setAdjustViewBounds(true);
		
		// Loads any stored token into the auth object so that isSessionValid reflects an earlier
		// login; the click handler checks it on each press.
		TwitterSessionStore.restore(twitter, this.getContext());
        if (twitter.isSessionValid()) {
        }
        this.setImageResource(R.drawable.ic_twitter_active);
        
        this.drawableStateChanged();
        
		// 버튼 클릭, 허용
		this.setOnClickListener(new ButtonOnClickListener());
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	/**
	 * Uploads on a new thread so the network call does not block the UI thread; each call builds a
	 * fresh client from the stored token and the consumer key pair in string resources.
	 */
	public void sendTweet() {
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
		            AccessToken a = new AccessToken(twitter.getToken(), twitter.getTokenSecret());
		            Twitter send_twitter = new TwitterFactory().getInstance();
		            send_twitter.setOAuthConsumer(getContext().getString(R.string.twitter_consumer_key), getContext().getString(R.string.twitter_consumer_secret));
		            send_twitter.setOAuthAccessToken(a);
		            
		            StatusUpdate status_update= new StatusUpdate(msg);
		            // A null imgPath makes the File constructor throw, which lands in the catch
		            // below and shows the failure toast.
		            status_update.setMedia(new File(imgPath));
		            
		            status = send_twitter.updateStatus(status_update);
		            
		            
		            // On success the spinner is dismissed through the Handler and the hosting
		            // activity is closed.
		            hander.post(mUpdateTwitterNotification);
		            activity.finish();
		        } catch (Exception e) {
		            Log.e(TAG, "sendTweet error : ", e);
		            e.printStackTrace();
		            // The screen stays open with its message, so the post can be sent again.
		            hander.post(mUpdateTwitterNotification);
		            hander.post(new Runnable() {
		                public void run() {
		                    Toast.makeText(activity, "sending failed", Toast.LENGTH_SHORT).show();
		                }
		            });
		        }
			}
		});
		t.start();
		
		
	}

	final class ButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Without a valid session a press only starts login; once onAccessTokenRetrieved has
			// run, the user must press again to send.
			if (twitter.isSessionValid()) {
				mSpinner.show();
				sendTweet();
			} else {
				twitter.getAuthorizeUrl(sessionListener);
			}
		}
	}

	/**
	 * onAuthorizeUrlRetrieved opens the authorize screen, onDialogComplete exchanges the verifier
	 * for a token, and onAccessTokenRetrieved saves it; errors go to the TwitterActivity listener.
	 */
	public final class SessionListener implements TwitterAuth.TwitterLoginListener {

		@Override
		public void onDialogComplete(String oauthVerifier) {
			twitter.retrieveAccessToken(oauthVerifier, sessionListener);
		}

		@Override
		public void onError(String message) {
			listener.onTWError(message);
		}

		@Override
		public void onAccessTokenRetrieved() {
			// UI 스레드의 hander 이용
			hander.post(new Runnable() {
				@Override
				public void run() {
					// Saving the token lets init restore the session later, so the login flow is
					// skipped on the next visit.
					TwitterSessionStore.save(twitter, getContext());
					setImageResource(R.drawable.ic_twitter_active);
					listener.onTWAuthSucceed();
				}
			});
		}

		@Override
		public void onAuthorizeUrlRetrieved(String url) {
			final String _url = url;
			// Posted so that the authorize screen opens on the Handler's thread rather than the
			// thread that delivered the URL.
			hander.post(new Runnable() {
				@Override
				public void run() {
					twitter
							.autorize(activity, _url, sessionListener);
				}
			});

		}

	}
}
