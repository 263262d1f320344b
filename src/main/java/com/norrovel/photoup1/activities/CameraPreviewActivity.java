/*
 * Runs the camera capture screen on the legacy android.hardware.Camera API. onResume opens the
 * camera chosen by cameraFacing through initCameraPreview, which sets JPEG output, flash and
 * autofocus and then attaches a BasicCameraPreview into the frame supplied by CameraPreviewView.
 * onPause releases the camera and stops the orientation listener. A touch on the preview feeds a
 * pinch-zoom detector, a focus-icon animation and a countdown that turns a held press into a long
 * click with a beep. The zoom seek bar and pinch zoom both write the camera zoom, and popovers let
 * the user pick the flash mode and the timer. Device orientation is written into SharedInfo so the
 * view can rotate its buttons.
 */
package com.norrovel.photoup1.activities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.ads.AdView;
import com.norrovel.photoup1.AppPreferences;
import com.norrovel.photoup1.CoreFragmentActivity;
import com.norrovel.photoup1.helper.Config;
import com.norrovel.photoup1.subviews.BasicCameraPreview;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup1.utils.SharedPrefs;
import com.norrovel.photoup1.views.CameraPreviewView;
import com.norrovel.photoup1.views.PopoverView;
import com.norrovel.photoup1.views.PopoverView.PopoverViewDelegate;
import com.norrovel.photoup13.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CameraPreviewActivity _ Class Operate Camera
 */
public class CameraPreviewActivity extends CoreFragmentActivity implements
		OnTouchListener, OnSeekBarChangeListener, PopoverViewDelegate {
	private static String TAG = "CameraPreviewActivity";

	/**
	 * Created anew by every attachCamera call; releaseCamera detaches the camera from it when the
	 * camera is closed.
	 */
	private BasicCameraPreview mPreview;

	private CameraPreviewView cameraPreviewView;

	private int numOfCameras;
	/**
	 * Passed as the camera id to Camera.open; switchCamera steps it through 0 to numOfCameras - 1,
	 * and it is kept in the saved instance state under "camera".
	 */
	private int cameraFacing;
	private Camera mCamera;
	/**
	 * Starts from the package-manager feature and is replaced in initCameraPreview, for the back
	 * camera, by whether the camera reports any flash modes.
	 */
	private boolean hasFlash;
	private boolean hasAutoFocus;
	/**
	 * Indexed by the stored "flash" preference and by onChangedFlash: 0 is auto, 1 is on, 2 is
	 * off.
	 */
	private final String[] flashModes = { Camera.Parameters.FLASH_MODE_AUTO,
			Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF };

	private OrientationEventListener mOrientationEventListener;

	private boolean isSw720dp, isPhone;

	private SeekBar sb_zoom;
	Camera camera;

	ImageView focusArea;

	private ScaleGestureDetector mScaleDetector;
	/**
	 * Accumulated pinch scale, kept between 1 and the camera's max zoom; its integer part becomes
	 * the zoom index.
	 */
	private float mScaleFactor = 1.f;

	private PopoverView popoverView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this feature request before any content view is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		isSw720dp = getString(R.string.device_screen_type).equals("sw720");
		// One specific device model string is also treated as an sw720 screen.
		if (!isSw720dp)
			isSw720dp = android.os.Build.MODEL.toLowerCase().equals("gt-p3100");

		isPhone = getString(R.string.device_screen_type).equals("phone");

		initActivity();

		String filePath = Config.getDirectory(this);
		// mkdir changes nothing when the directory already exists.
		new File(filePath).mkdir();

		try {
			// Maps the sensor angle to one of four orientations only inside ±10° bands around 0,
			// 90, 180 and 270. An angle between bands, such as 45, leaves SCREEN_ORIENTATION as it
			// was, so the buttons do not flicker near a boundary.
			mOrientationEventListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_NORMAL) {
				// With -1 as the start value, the first reading triggers a button update unless an
				// orientation constant equals -1.
				private int oldOrientation = -1;

				public void onOrientationChanged(int orientation) {
					if (orientation != ORIENTATION_UNKNOWN) {
						if (orientation >= 350 || orientation <= 10) {
							SharedInfo.SCREEN_ORIENTATION = SharedInfo.ORIENT_PORT_UP;
						} else if (orientation >= 80 && orientation <= 100) {
							SharedInfo.SCREEN_ORIENTATION = SharedInfo.ORIENT_LAND_UPSIDE_DOWN;
						} else if (orientation >= 170 && orientation <= 190) {
							SharedInfo.SCREEN_ORIENTATION = SharedInfo.ORIENT_PORT_UPSIDE_DOWN;
						} else if (orientation >= 260 && orientation <= 280) {
							SharedInfo.SCREEN_ORIENTATION = SharedInfo.ORIENT_LAND_UP;
						}

						// Buttons are rotated only when the band changes, not on every sensor
						// event.
						if ((SharedInfo.SCREEN_ORIENTATION != oldOrientation)) {
							cameraPreviewView.updateRotateButtons(
									oldOrientation,
									SharedInfo.SCREEN_ORIENTATION);
							oldOrientation = SharedInfo.SCREEN_ORIENTATION;
						}
					}
				}
			};
		} catch (Exception e) {
			Log.e("", "", e);
		}

		// Controls Volume keys
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void initController() {

		cameraPreviewView = new CameraPreviewView(this);
		cameraPreviewView.isSw720dp(isSw720dp);

		sb_zoom = (SeekBar) cameraPreviewView.getSeekBarZoom();
		sb_zoom.setOnSeekBarChangeListener(this);
		// Hidden until showZoombar finds a camera that supports zoom.
		sb_zoom.setVisibility(View.GONE);

	}

	@Override
	protected void initValue() {
		// Find the back-facing camera
		CameraInfo cameraInfo = new CameraInfo();
		numOfCameras = Camera.getNumberOfCameras();
		// If any camera faces back, cameraFacing becomes the back-facing constant; otherwise it
		// keeps its earlier value. onRestoreInstanceState, which Android calls after onCreate, can
		// replace it.
		for (int i = 0; i < numOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)
				cameraFacing = CameraInfo.CAMERA_FACING_BACK;
		}

		cameraPreviewView.initSwitchCameraButton(numOfCameras);

		hasFlash = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		hasAutoFocus = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS);

		// Receives every preview touch event from onTouch before the long-press logic sees it.
		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleListener());

		// Prepare the beep sound played during a long press
		player = new MediaPlayer();

		try {
			// The beep is prepared once here, started from SoundTimer ticks, and released in
			// cleanUp.
			AssetFileDescriptor descriptor = getAssets().openFd(
					"beep-beep.wav");
			player.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			player.prepare();
			descriptor.close();

		} catch (IllegalArgumentException e) {
			Log.e("", "", e);
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e("", "", e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("", "", e);
			e.printStackTrace();
		}

	}

	@Override
	protected void cleanUp() {
		// After this call the player must not be started again.
		player.release();
		cameraPreviewView.cleanUp();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Closes the camera so other apps can open it while this screen is hidden. Disabling
			// the listener stops sensor callbacks that would touch the view.
			releaseCamera();
			if (mOrientationEventListener != null)
				mOrientationEventListener.disable();
		} catch (Exception e) {
			Log.e("", "", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		cameraPreviewView.onResume();

		if (mOrientationEventListener != null
				&& mOrientationEventListener.canDetectOrientation() == true) {
			mOrientationEventListener.enable();
		}

		// The camera is reopened on every resume with the current cameraFacing, which may have
		// been restored or switched.
		initCameraPreview();

		AppPreferences appPreferences = new AppPreferences(this);
		// The ad zone is shown or hidden on each resume, so a change to the preference applies the
		// next time the screen comes back.
		if (!appPreferences.isShowAds()) {
			findViewById(R.id.adsZone).setVisibility(View.GONE);

			AdView adView = (AdView) findViewById(R.id.adView);
			adView.stopLoading();
		} else
			findViewById(R.id.adsZone).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraFacing = savedInstanceState.getInt("camera",
				CameraInfo.CAMERA_FACING_BACK);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("camera", cameraFacing);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// A picked gallery image is resolved to a file path through the media DATA column and
		// handed to PhotoProcess together with the current preview ratio.
		if (requestCode == SharedInfo.REQUEST_CODE_PICK_IMAGE && data != null) {
			Uri _uri = data.getData();

			if (_uri != null) {
				// User had pick an image.
				Cursor cursor = getContentResolver().query(_uri,
						new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);

				// A provider that gives no cursor or no row gives no picture to edit.
				if (cursor == null)
					return;
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}

				// Link to the image
				final String imageFilePath = cursor.getString(0);
				cursor.close();

				Intent intent = new Intent(this, PhotoProcess.class);
				intent.putExtra("image_path", imageFilePath);

				intent.putExtra("ratio", cameraPreviewView.getRatio());
				startActivity(intent);
			}

		} else if (requestCode == SharedInfo.REQUEST_CODE_GALLERY_CROP_IMAGE && data != null) {
			Bundle extras = data.getExtras();

			if (extras != null) {
				cameraPreviewView.goToEditViewFromGallery();
			}
		} else if (requestCode == SharedInfo.REQUEST_ACTION_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				Intent resultData = new Intent();
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						resultData.putExtras(extras);
					}
				}
				setResult(RESULT_OK, resultData);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onConfirmDialogResult(int whichAction, int result) {
		// The low-storage dialog is shown after onTakePicture disabled the buttons
		if (whichAction == SharedInfo.REQUEST_LOW_STORAGE)
			cameraPreviewView.enableTakePictureButton();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		android.os.Process.killProcess(android.os.Process.myPid());
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.killBackgroundProcesses(this.getPackageName());
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
		System.exit(0);

	}

	// initialize camera preview
	public void initCameraPreview() {
		// Open the selected camera and retrieve its parameters. A camera that is busy or fails to
		// open closes this screen, since every control on it needs the camera.
		if (!safeCameraOpen(cameraFacing)) {
			finish();
			return;
		}
		// getParameters returns a copy, so nothing set on params reaches the camera until
		// setParameters is called.
		Camera.Parameters params = mCamera.getParameters();
		params.setPictureFormat(ImageFormat.JPEG);
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {

			hasFlash = null != params.getSupportedFlashModes();
			if (hasFlash) {
				// The stored index defaults to 0, which is auto in flashModes.
				int mode = SharedPrefs.getPreferenceInt(
						getApplicationContext(), "flash", 0);

				params.setFlashMode(flashModes[mode]);

				cameraPreviewView.initFlashButton(true);
				cameraPreviewView.setFlashButton(mode);

				cameraPreviewView
						.updateRotateButtons(SharedInfo.SCREEN_ORIENTATION,
								SharedInfo.SCREEN_ORIENTATION);
			} else
				cameraPreviewView.initFlashButton(false);

			// Autofocus mode is requested only for the back camera and only when the device
			// declares the feature.
			if (hasAutoFocus)
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		} else
			cameraPreviewView.initFlashButton(false);

		// Apply the changes
		mCamera.setParameters(params);

		// The preview is built only after the parameters are applied, so it starts with the final
		// settings.
		attachCamera();
	}

	/**
	 * Places a new preview for mCamera into the layout. Phones fill the parent, and other screens
	 * get a centred frame whose height is the screen width times the width/height ratio of the
	 * first supported preview size. For example, a 1280x720 size gives a ratio of about 1.78, so a
	 * screen width of 800 gives a height of 1422.
	 */
	private void attachCamera() {
		// Create the preview and attach it to the preview layout
		mPreview = new BasicCameraPreview(this, mCamera);

		// The order of this list is defined by the device, so index 0 is whatever size the camera
		// reports first.
		Size size = mCamera.getParameters().getSupportedPreviewSizes().get(0);

		double screenRatio = (double) SharedInfo.SCREEN_WIDTH / SharedInfo.SCREEN_HEIGHT;
		Log.d("CamCheese:CameraPreview", "-- > Screen Size : "
				+ SharedInfo.SCREEN_WIDTH + " " + SharedInfo.SCREEN_HEIGHT
				+ ", Ratio : " + screenRatio);

		double ratioPreview = (double) size.width / size.height;

		mPreview.isSw720dp(isSw720dp);
		mPreview.setIsPhone(isPhone);

		FrameLayout preview = cameraPreviewView.getFrameCameraPreview();
		// Removing old children keeps a camera switch from stacking a second preview on top of the
		// first.
		preview.removeAllViews();
		preview.addView(mPreview);
		if (isPhone) // if phone
			preview.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					SharedInfo.SCREEN_WIDTH, (int) (SharedInfo.SCREEN_WIDTH * ratioPreview));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			preview.setLayoutParams(params);
		}

		preview.invalidate();

		preview.setOnTouchListener(this);

	}

	/**
	 * Recommended "safe" way to open the camera.
	 */
	private boolean safeCameraOpen(int cameraId) {
		boolean qOpened = false;

		try {
			releaseCamera();
			mCamera = Camera.open(cameraId);
			qOpened = (mCamera != null);
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), "failed to open Camera");
			Log.e("", "", e);
			e.printStackTrace();
		}

		return qOpened;
	}

	/**
	 * Clear any existing preview / camera.
	 */
	private void releaseCamera() {
		// Setting mCamera to null makes a second call do nothing.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;

			mPreview.setCamera(null);
		}
	}

	public Camera getCamera() {
		return mCamera;
	}

	public int getNumOfCameras() {
		return numOfCameras;
	}

	public int getCurrentCamera() {
		return cameraFacing;
	}

	public void setCurrentCamera(int cameraFacing) {
		this.cameraFacing = cameraFacing;
	}

	/**
	 * With two cameras the id alternates 0, 1, 0; with one camera nothing changes.
	 */
	public void switchCamera() {
		if (numOfCameras > 1) {

			cameraFacing = (cameraFacing + 1) % numOfCameras;
			initCameraPreview();
		}
	}

	/**
	 * Tap Focus
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void focusAreas(float focus_PositionX, float focus_PositionY) {
		// Maps the touch point to the camera area space of -1000 to 1000 one quadrant at a time;
		// both halves of each axis form one linear scale. With a width of 1080, x = 270 gives 500
		// * 270 / 270 - 1000 = -500, and x = 810 gives (810 - 540) * 1000 / 540 = 500. A point
		// exactly on a half line matches no branch and stays at the centre (0, 0).
		final Camera camera = getCamera();
		try {
			//Tap Focus
			int x = 0;
			int y = 0;
			if (focus_PositionX < (SharedInfo.SCREEN_WIDTH / 2)
					&& focus_PositionY < (SharedInfo.SCREEN_HEIGHT / 2)) {
				x = Math.round(500.0f * focus_PositionX
						/ ((SharedInfo.SCREEN_WIDTH) / 4)) - 1000;
				y = Math.round(500.0f * focus_PositionY
						/ ((SharedInfo.SCREEN_HEIGHT) / 4)) - 1000;
			}

			else if (focus_PositionX > (SharedInfo.SCREEN_WIDTH / 2)
					&& focus_PositionY < (SharedInfo.SCREEN_HEIGHT / 2)) {
				x = Math.round((focus_PositionX
						- ((SharedInfo.SCREEN_WIDTH) / 2)) * 1000.0f
						/ ((SharedInfo.SCREEN_WIDTH) / 2));
				y = Math.round(500.0f * focus_PositionY
						/ ((SharedInfo.SCREEN_HEIGHT) / 4)) - 1000;
			}

			else if (focus_PositionX < (SharedInfo.SCREEN_WIDTH / 2)
					&& focus_PositionY > (SharedInfo.SCREEN_HEIGHT / 2)) {
				x = Math.round(500.0f * focus_PositionX
						/ ((SharedInfo.SCREEN_WIDTH) / 4)) - 1000;
				y = Math.round((focus_PositionY
						- ((SharedInfo.SCREEN_HEIGHT) / 2)) * 1000.0f
						/ ((SharedInfo.SCREEN_HEIGHT / 2)));
			}

			else if (focus_PositionX > (SharedInfo.SCREEN_WIDTH / 2)
					&& focus_PositionY > (SharedInfo.SCREEN_HEIGHT / 2)) {

				x = Math.round((focus_PositionX
						- ((SharedInfo.SCREEN_WIDTH) / 2)) * 1000.0f
						/ ((SharedInfo.SCREEN_WIDTH) / 2));
				y = Math.round((focus_PositionY
						- ((SharedInfo.SCREEN_HEIGHT) / 2)) * 1000.0f
						/ ((SharedInfo.SCREEN_HEIGHT / 2)));
			}

			// Builds an 80-unit square around the mapped point.
			int left = x - 40;
			int right = x + 40;
			int top = y - 40;
			int bottom = y + 40;

			// Limit scope for set focus area
			try {
				Parameters params = camera.getParameters();
				// Focus areas are set only on cameras that report at least one; 600 is the area
				// weight within the API's 1 to 1000 range.
				if (params.getMaxNumFocusAreas() > 0) {
					if (params.getSupportedFocusModes().contains(
							Parameters.FOCUS_MODE_AUTO))
						params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
					Rect areaRect = new Rect(left, top, right, bottom);
					List<Area> focusAreas = new ArrayList<Camera.Area>();
					focusAreas.add(new Area(areaRect, 600));
					params.setFocusAreas(focusAreas);
					camera.setParameters(params);
				}
			} catch (Exception e) {
				Log.e("", "", e);
			}

			try {
				camera.autoFocus(new AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						try {
							camera.reconnect();
						} catch (IOException e) {
							Log.e("", "", e);
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				Log.e("", "", e);
			}
		} catch (NoSuchMethodError e) {
			Log.e("", "", e);
		}
	}

	/**
	 * @param pos
	 *            Mode for setting Flash
	 */
	public void setFlashMode(int pos) {
		SharedPrefs.setPreference(getApplicationContext(), "flash", pos);

		Parameters params = mCamera.getParameters();
		if (hasFlash)
			params.setFlashMode(flashModes[pos]);
		mCamera.setParameters(params);

		cameraPreviewView.setFlashButton(pos);
	}

	float xDown;
	float yDown;
	boolean longpressActivated;
	/**
	 * Long-press countdown in milliseconds; SoundTimer ticks every 700 ms. Ticks arrive at roughly
	 * 2200, 1500, 800 and 100 ms remaining, so the press counts as long and beeps from about 700
	 * ms in, and the long click fires at 2200 ms.
	 */
	int longpressTimeDownBegin = 2200;

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			xDown = ev.getX();
			yDown = ev.getY();
			android.util.Log.d("onTouch", "ACTION_DOWN : " + xDown + ", "
					+ yDown);
			// The focus icon is animated only on devices declaring both autofocus and flash.
			if (hasAutoFocus) {
				if (hasFlash) {
					animate(xDown, yDown);
				}
			}

			longpressActivated = false;
			// Each touch-down gets a fresh timer, so a countdown from an earlier press never
			// carries over.
			longpressTimer = new SoundTimer(longpressTimeDownBegin, 700, v);
			longpressTimer.start();

			break;
		}
		case MotionEvent.ACTION_UP: {

			// The lift position is kept in shared static fields.
			SharedInfo.focusPositionX = ev.getX();
			SharedInfo.focusPositionY = ev.getY();

			android.util.Log.d("onTouch",
					"ACTION_UP : " + ev.getX() + ", " + ev.getY());

			// A press that never reached a sub-2000 ms tick is delivered as an ordinary click.
			if (!longpressActivated) {
				v.performClick();
			}

			longpressTimer.cancel();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Moving 10 px or more on either axis cancels the long press.
			if (Math.abs(xDown - ev.getX()) >= 10f
					|| Math.abs(yDown - ev.getY()) >= 10f)
				longpressTimer.cancel();
			break;
		}
		default: {
			// Other actions, such as a second finger going down for a pinch, also cancel the
			// countdown, so a pinch never turns into a long press.
			longpressTimer.cancel();
			break;
		}
		}
		return true;
	}

	/**
	 * PhotoShot_Icon Focus Animation
	 * 
	 * @param x
	 * @param y
	 */
	private void animate(float x, float y) {
		android.util.Log.d("onTouch", "animate : " + x + ", " + y + " :: "
				+ SharedInfo.SCREEN_DENSITY);
		android.util.Log
				.d("onTouch",
						"animate : 44 * SharedInfo.SCREEN_DENSITY "
								+ (44 * SharedInfo.SCREEN_DENSITY));
		android.util.Log
				.d("onTouch",
						"animate :(int) (x - 44 * SharedInfo.SCREEN_DENSITY),"
								+ (int) (x - 44 * SharedInfo.SCREEN_DENSITY));
		focusArea = cameraPreviewView.getImageFocusArea();

		if (isPhone) {
			cameraPreviewView.focusMarginTop
					.setLayoutParams(new RelativeLayout.LayoutParams(
							1,
							(int) (y - 44 * SharedInfo.SCREEN_DENSITY * 2)));

			cameraPreviewView.focusMarginLeft
					.setLayoutParams(new RelativeLayout.LayoutParams(
							(int) (x - 44 * SharedInfo.SCREEN_DENSITY * 2), 1));
		} else {
			cameraPreviewView.focusMarginTop
					.setLayoutParams(new RelativeLayout.LayoutParams(
							1,
							(int) (y - 22 * SharedInfo.SCREEN_DENSITY)));

			cameraPreviewView.focusMarginLeft
					.setLayoutParams(new RelativeLayout.LayoutParams(
							(int) (x - 44 * SharedInfo.SCREEN_DENSITY * 2), 1));
		}

		// Code For Auto Focusing feature on Tap

		focusArea.setVisibility(View.VISIBLE);
		// Without pivot arguments the scale pivots at the view's top-left corner.
		ScaleAnimation scaleTofocus = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);

		scaleTofocus.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) { // Nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) { // Nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hide focus icon
				focusArea.setVisibility(View.GONE);
				focusArea.clearAnimation();
			}
		});

		scaleTofocus.setDuration(500);
		focusArea.startAnimation(scaleTofocus);

		showZoombar();
	}

	/**
	 * Shown only for cameras with zoom. Removing the pending hide before posting it again restarts
	 * the 3-second hide delay on each call.
	 */
	private void showZoombar() {
		try {
			Parameters parameters = getCamera().getParameters();

			if (parameters.getMaxZoom() > 0) {
				sb_zoom.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(hideZoomBar);
				mHandler.postDelayed(hideZoomBar, 3000);
			}

		} catch (Exception e) {
			Log.e("", "", e);
			e.printStackTrace();
		}
	}

	/**
	 * Turns a pinch into a zoom index. With a max zoom of 30, an accumulated factor of 2.7 sets
	 * zoom 2 and moves the seek bar to 2 * 100 / 30 = 6.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			camera = getCamera();
			Parameters parameters = camera.getParameters();

			if (parameters.getMaxZoom() > 0) {
				mScaleFactor *= detector.getScaleFactor();
				showZoombar();

				// Don't let the object get too small or too large.
				if (mScaleFactor < 1) {
					mScaleFactor = 1;
				}

				// A factor at or above max zoom is capped, and the factor itself is held at max so
				// a later pinch-in starts from there.
				if (mScaleFactor < parameters.getMaxZoom()) {
					parameters.setZoom((int) mScaleFactor);
				} else {
					parameters.setZoom(parameters.getMaxZoom());
					mScaleFactor = parameters.getMaxZoom();
				}

				camera.setParameters(parameters);

				sb_zoom.setProgress(parameters.getZoom()
						* 100
						/ ((parameters.getMaxZoom() > 0) ? parameters
								.getMaxZoom() : 1));
			}

			return true;
		}
	}

	/**
	 * Created while the activity is being constructed, so it posts to the main thread that may
	 * touch the seek bar.
	 */
	Handler mHandler = new Handler();

	/**
	 * The popover delegate callbacks are required by the interface and need no action here.
	 */
	public void popoverViewWillShow(PopoverView view) {

	}

	public void popoverViewDidShow(PopoverView view) {

	}

	public void popoverViewWillDismiss(PopoverView view) {

	}

	public void popoverViewDidDismiss(PopoverView view) {

	}

	Runnable hideZoomBar = new Runnable() {
		@Override
		public void run() {
			sb_zoom.setVisibility(View.GONE);
		}
	};

	/**
	 * Maps the 0 to 100 seek-bar progress onto the camera's zoom index in integer steps. With a
	 * max zoom of 30, progress 50 gives 30 * 50 / 100 = 15.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		showZoombar();

		camera = getCamera();
		Parameters parameters = camera.getParameters();

		if ((parameters.getMaxZoom() * progress / 100) <= parameters
				.getMaxZoom()) {
			parameters.setZoom(parameters.getMaxZoom() * progress / 100);
		} else
			parameters.setZoom(parameters.getMaxZoom());

		camera.setParameters(parameters);

		mHandler.postDelayed(hideZoomBar, 3000);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Sets mScaleFactor to the camera's current zoom so the next pinch continues from the level
	 * the seek bar left.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		camera = getCamera();
		Parameters parameters = camera.getParameters();

		if (parameters.getMaxZoom() > 0) {
			mScaleFactor = (seekBar.getProgress() * 100 / parameters
					.getMaxZoom());
			mScaleFactor = parameters.getZoom();
		}
	}

	/**
	 * Countdown that marks a held press as long, beeps on each tick from then on, and delivers a
	 * long click to the touched view when it finishes.
	 */
	class SoundTimer extends CountDownTimer {
		View v;

		public SoundTimer(long millisInFuture, long countDownInterval, View v) {
			super(millisInFuture, countDownInterval);
			this.v = v;
		}

		@Override
		public void onFinish() {
			// When the countdown completes the view receives a long click; the flag stays set, so
			// lifting the finger is no tap, and ACTION_DOWN resets it for the next press.
			v.performLongClick();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (millisUntilFinished < 2000) {
				longpressActivated = true;
				player.start();
			}
		}

	}

	SoundTimer longpressTimer;

	private MediaPlayer player;

	/**
	 * The tag must be a numeric string, or Integer.valueOf throws. popoverView must already be set
	 * by showPopOverTimmer.
	 */
	public void onChangedTimer(View view) {
		int time = Integer.valueOf((String) view.getTag());
		cameraPreviewView.setTimmerButton(time);
		popoverView.dissmissPopover(true);
	}

	/**
	 * The tags "auto", "on" and "off" map to flashModes indices; any other tag leaves the flash
	 * unchanged but still dismisses the popover.
	 */
	public void onChangedFlash(View v) {
		String mode = (String) v.getTag();

		if (mode.equals("auto")) {
			setFlashMode(0);
		} else if (mode.equals("on")) {
			setFlashMode(1);
		} else if (mode.equals("off")) {
			setFlashMode(2);
		}
		popoverView.dissmissPopover(true);
	}

	/**
	 * The popover is sized from the timer icon bitmap: a 60x60 icon gives a content size of 64 by
	 * 300.
	 */
	public void showPopOverTimmer(View v) {
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootLayout);

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.camera_timer_off);
		int height = bd.getBitmap().getHeight();
		int width = bd.getBitmap().getWidth();

		popoverView = new PopoverView(this, R.layout.popover_timer);
		popoverView.setContentSizeForViewInPopover(new Point(width + 4, height
				* 5));
		popoverView.setDelegate(this);
		popoverView.showPopoverFromRectInViewGroup(rootView,
				PopoverView.getFrameForView(v),
				1, true);
	}

	/**
	 * Same layout as the timer popover but three icon heights tall: a 60x60 icon gives 64 by 180.
	 */
	public void showPopOverFlashSclection(View v) {
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootLayout);

		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.camera_flash_auto);
		int height = bd.getBitmap().getHeight();
		int width = bd.getBitmap().getWidth();

		popoverView = new PopoverView(this, R.layout.popover_flash);
		popoverView.setContentSizeForViewInPopover(new Point(width + 4, height
				* 3));
		popoverView.setDelegate(this);
		popoverView.showPopoverFromRectInViewGroup(rootView,
				PopoverView.getFrameForView(v),
				1, true);
	}
}
