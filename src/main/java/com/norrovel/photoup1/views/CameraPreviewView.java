/*
 * Runs a camera capture screen and hands each photo on to the PhotoProcess editor. initLayout
 * binds the layout's controls and prepares a beep player, then initValue chooses one of two
 * setups, depending on whether the launching intent's "action" extra is ACTION_IMAGE_CAPTURE. A
 * capture starts from the take-photo button, optionally after a countdown driven by
 * mUpdateTimeTask on mHandler, or from a long press on the viewfinder. Either way the code
 * autofocuses, then takes a picture with shutterCallback and photoCallback, and photoCallback
 * passes the JPEG bytes to SavePhotoTask. SavePhotoTask writes the file, sets its EXIF
 * orientation, re-enables the controls and opens the editor. The gallery button instead starts a
 * crop request whose output goes to a temp file, which goToEditViewFromGallery later opens.
 */
package com.norrovel.photoup1.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrovel.photoup1.CoreFragmentActivity;
import com.norrovel.photoup1.CoreFragmentView;
import com.norrovel.photoup1.activities.CameraPreviewActivity;
import com.norrovel.photoup1.activities.PhotoProcess;
import com.norrovel.photoup1.helper.Config;
import com.norrovel.photoup1.utils.ApplicationConfigs;
import com.norrovel.photoup1.utils.BitmapCache;
import com.norrovel.photoup1.utils.FileSystemManager;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class represents the CameraPreview view, showing buttons for taking pictures, selecting image, changing between front and back cameras
 * and adjust zoom.
 */
public class CameraPreviewView  extends CoreFragmentView implements OnClickListener, OnLongClickListener {

	/**
	 * Set by the two init paths; true only when the screen was launched with ACTION_IMAGE_CAPTURE.
	 */
	private boolean mIsFromOtherApps;
	
	private ImageButton btFlash;
	private ImageButton btFlipCamera;
	private ImageButton btRatio;
	private ImageButton btTimmer;

	private Button btTakePhoto;
	private Button btGallery;
	private SeekBar sbZoom;
	private ImageView ivFocusArea;
	private ImageView ivCameraFrame;
	Animation animFrameIn;
	Animation animFrameOut;
	FrameLayout flCameraPreview;
	/**
	 * Cycled 0, 1, 2, 0 by the flash button, using the same coding as setFlashButton (0 auto, 1
	 * on, 2 off).
	 */
	private int flashMode;
	/**
	 * 11 means square mode and 43 the other mode. It is toggled by the ratio button, picks a 1:1
	 * or 3:4 crop for gallery images, and is passed to PhotoProcess as the "ratio" extra.
	 */
	private int ratio = 11;
	
	public View focusMarginTop;
	public View focusMarginLeft;
	private boolean isSw720dp;
	boolean cameraIsClose = true;
	/**
	 * The countdown decrements this field in place, so after a countdown it no longer holds the
	 * chosen value until setTimmerButton runs again (onResume calls it with 0).
	 */
	private int timer=0; // 0: off, 2, 5, 10, 30
	private Handler handler = new Handler();
	private TextView txtCounter;
	/**
	 * Holds the beep asset prepared in initLayout; it plays on each countdown tick and is released
	 * in cleanUp.
	 */
	private MediaPlayer player;
	private BitmapCache cache = new BitmapCache();
	
	public void setTimmerButton(int val){

		// Only 2, 5, 10 and 30 are recognised; any other value, such as 7, falls to the else
		// branch and turns the timer off.
		if(val == 2){
			btTimmer.setImageResource(R.drawable.camera_timer_2);
			timer = 2;
		}else if(val == 5){
			btTimmer.setImageResource(R.drawable.camera_timer_5);
			timer = 5;
		}else if(val == 10){
			btTimmer.setImageResource(R.drawable.camera_timer_10);
			timer = 10;
		}else if(val == 30){
			btTimmer.setImageResource(R.drawable.camera_timer_30);
			timer = 30;
		}else{
			btTimmer.setImageResource(R.drawable.camera_timer_off);
			timer = 0;
		}
	}
	
	public void setFlashButton(int mode){

		// 0: auto, 1: on, 2: off
		switch (mode) {
		// A mode outside 0..2 leaves the icon unchanged; onClick keeps flashMode in range with %
		// 3.
		case 0:
			btFlash.setImageResource(R.drawable.camera_flash_auto);
			break;
		case 1:
			btFlash.setImageResource(R.drawable.camera_flash_on);
			break;
		case 2:
			btFlash.setImageResource(R.drawable.camera_flash_off);
			break;
		}
	}

	/**
	 * Constructor
	 * @param act
	 */
	public CameraPreviewView(CoreFragmentActivity act) {
		super(act);
		 
		cache.setScaleSize(SharedInfo.SCREEN_WIDTH);
		// Used only for the 300 ms buzz on a long-press capture.
		vibrator = (Vibrator) fragAct.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private Vibrator vibrator;
	/**
	 * Created on the first shutter with sound, reused for later shots, and released in cleanUp.
	 */
	private MediaPlayer _shootMP = null;
	private ShutterCallback shutterCallback = new ShutterCallback() {

		public void onShutter() {
			AudioManager mgr = (AudioManager) fragAct.getSystemService(Context.AUDIO_SERVICE);

			int volume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			// The click sound plays only when the notification stream volume is nonzero.
			if (volume != 0) {
				try {
					if (_shootMP == null) {
						_shootMP = MediaPlayer.create(fragAct,
								Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
					}
					// MediaPlayer.create returns null when the file cannot be loaded, so start is
					// guarded.
					if (_shootMP != null) {
						_shootMP.start();
					}
				} catch (Exception e) {
					Log.e("", "", e);
					e.printStackTrace();
				}
			}
			// Hides the preview frame while the photo is saved; onPostExecute shows it again.
			setCameraPreviewVisible(false);
		}
	};

	private PictureCallback photoCallback = new PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			// Freezes the preview while SavePhotoTask writes the bytes off the UI thread.
			camera.stopPreview();
			
			new SavePhotoTask().execute(data);
		}
	};
	
	public void onResume() {
		
		// Hides any countdown text left from before the pause and resets the timer to off.
		txtCounter.setVisibility(View.GONE);
		setTimmerButton(0);
	}
	
	@Override
	protected void initLayout() {
		player = new MediaPlayer();
		try {
			
			// If the asset cannot be opened or prepared, the error is only logged and the player
			// stays unprepared; the tick code catches any failure of start().
			AssetFileDescriptor afd = fragAct.getAssets().openFd("beep-beep.wav");
			player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			player.prepare();
			afd.close();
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
		// The layout must be set before the findViewById lookups below can find anything.
		fragAct.setContentView(R.layout.camera_preview);
		flCameraPreview = (FrameLayout) fragAct.findViewById(R.id.fl_camera_surfaceview);
		btFlash = (ImageButton) fragAct.findViewById(R.id.bt_flash);
		btFlipCamera = (ImageButton) fragAct.findViewById(R.id.bt_camera_flip);
		btRatio = (ImageButton) fragAct.findViewById(R.id.bt_ratio);
		btTimmer = (ImageButton) fragAct.findViewById(R.id.bt_timer);
		btTakePhoto = (Button) fragAct.findViewById(R.id.bt_take_photo);
		btGallery = (Button) fragAct.findViewById(R.id.bt_camera_roll);
		sbZoom = (SeekBar) fragAct.findViewById(R.id.sb_zoom);
		ivFocusArea = (ImageView) fragAct.findViewById(R.id.iv_focus_area);
		ivCameraFrame = (ImageView) fragAct.findViewById(R.id.iv_camera_frame);
		ivCameraFrame.setImageResource(R.drawable.camera_frame);
		
		View ll_top_bar = fragAct.findViewById(R.id.ll_top_bar);
		// The ids of the two bars match no case in onClick, so a tap on them is taken with no
		// action.
		ll_top_bar.setOnClickListener(this);
		
		View rl_bottom_bar = fragAct.findViewById(R.id.rl_bottom_bar);
		rl_bottom_bar.setOnClickListener(this);
		
		txtCounter = (TextView) fragAct.findViewById(R.id.txtCounter);
		txtCounter.setVisibility(View.GONE);
		
		focusMarginTop = (View) fragAct.findViewById(R.id.focusMarginTop);
		focusMarginLeft = (View) fragAct.findViewById(R.id.focusMarginLeft);
	}

	@Override
	protected void initValue() {
		String action = fragAct.getIntent().getStringExtra("action");
		// A capture request from another app gets the restricted setup; any other or missing
		// action gets the default one.
		if(action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)){ //This is from the other apps.
			initFromOtherAppsValues();
		}else{
			initDefaultValues();
		}
	}

	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Initiate the default variables for the implementation depending on the application flow.
	 */
	private void initDefaultValues() {
		mIsFromOtherApps = false;

		btTakePhoto.setOnClickListener(this);
		btGallery.setOnClickListener(this);
		btRatio.setOnClickListener(this);
		// The default path wires the gallery and ratio buttons, but not the touch or zoom
		// listeners that the other-app path adds.
		flCameraPreview.setOnLongClickListener(this);
		flCameraPreview.setOnClickListener(this);

		createAnim(R.anim.slide_down_in_quick, R.anim.slide_up_out_quick);

		// Sets the buttons' starting rotation. (0, 90) becomes an animation from 360 to 270, as
		// traced in updateRotateButtons.
		updateRotateButtons(0, 90);
	}

	/**
	 * Initiate the values that method is called when we run this application from the other applications. 
	 * The gallery button is hidden, so the image can only be taken with the camera.
	 */
	private void initFromOtherAppsValues() {
		mIsFromOtherApps = true;
		
		// Hidden, so a capture request can only be answered with a camera photo. The ratio button
		// gets no listener on this path.
		btGallery.setVisibility(View.INVISIBLE);
		btTakePhoto.setOnClickListener(this);
		flCameraPreview.setOnLongClickListener(this);
		flCameraPreview.setOnClickListener(this);
		// Both casts require the host activity to be a CameraPreviewActivity.
		flCameraPreview.setOnTouchListener((CameraPreviewActivity)fragAct);

		sbZoom.setOnSeekBarChangeListener((CameraPreviewActivity) fragAct);

		createAnim(R.anim.slide_down_in_quick, R.anim.slide_up_out_quick);

		updateRotateButtons(0, 90);
	}

	@Override
	public void cleanUp() {
		player.release();
		if (_shootMP != null)
			_shootMP.release();
	}
	
	public FrameLayout getFrameCameraPreview(){
		return flCameraPreview;
	}
	
	public ImageView getImageFocusArea(){
		return ivFocusArea;
	}

	public SeekBar getZoomBar() {
		return sbZoom;
	}
	
	public ImageView getivCameraFrame(){
		return ivCameraFrame;
	}

	/**
	 * return SeekBar Zoom in cameraPreview
	 * 
	 * @return
	 */
	public View getSeekBarZoom() {
		return sbZoom;
	}

	/**
	 * return BtRatio in cameraPreview
	 * @return
	 */
	public View getButtonRatio() {
		return btRatio;
	}

	/**
	 * show or hide switch camera
	 * 
	 **/
	public void initSwitchCameraButton(int numOfCameras){
		// With 0 or 1 cameras the flip button is hidden and gets no listener; it is only wired
		// when there are 2 or more.
		switch (numOfCameras) {
		case 0:
		case 1:
			btFlipCamera.setVisibility(View.GONE);
			break;
		default:
			btFlipCamera.setVisibility(View.VISIBLE);
			btFlipCamera.setOnClickListener(this);
			break;
		}
	}

	/**
	 * show or hide Flash Button in CameraPreview
	 * @param isFlash: true (flash is valid) or false
	 */
	public void initFlashButton(boolean isFlash){
		if(isFlash){
			btFlash.setVisibility(View.VISIBLE);
		}else{
			// A view holding a filled-after animation can keep drawing after its visibility
			// changes, so the rotation is cleared first.
			btFlash.clearAnimation();
			btFlash.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * show or hide frame camera preview
	 * 
	 * @param isVisible
	 *            true is show and false is hide
	 */
	public void setCameraPreviewVisible(boolean isVisible) {

		if (isVisible) {
			flCameraPreview.setVisibility(View.VISIBLE);
		} else {
			flCameraPreview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Show the animation that implements sliding up/down for the bottom or top divisions.
	 * 
	 * @param animIn R.anim.slide_down_in or R.anim.slide_up_in for the animation that appears on the screen.
	 * @param animOut R.anim.slide_down_out or R.anim.slide_up_out for the animation that it is removed from screen.
	 */	
	private void createAnim(int animIn, int animOut) {

		// Loads both slide animations into fields; their listeners do nothing.
		animFrameIn = AnimationUtils.loadAnimation(fragAct, animIn);
		animFrameIn.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {

			}
		});

		animFrameOut = AnimationUtils.loadAnimation(fragAct, animOut);
		animFrameOut.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {

			}
		});

	}
	
	public void onTakePicture(){
		
		// The disable call is posted, so it runs on a later pass of the handler's looper; with no
		// timer, takePicture starts before the buttons are disabled.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				disableTakePictureButton();
			}
		});
		
		if(timer == 0){
			takePicture();
		}else{
			// Shows the starting count and schedules the first tick one second later.
			txtCounter.setText(String.valueOf(timer));
			txtCounter.setVisibility(View.VISIBLE);
			mHandler.postDelayed(mUpdateTimeTask, 1000);
		}
	}

	/**
	 * Handles clicks on the viewfinder and on the camera control buttons.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Focuses at the coordinates currently stored in SharedInfo, not at the tap position
		// carried by this click.
		case R.id.fl_camera_surfaceview: 
			((CameraPreviewActivity)fragAct).focusAreas(SharedInfo.focusPositionX, SharedInfo.focusPositionY);
			break;
		case R.id.bt_flash:
			flashMode += 1;
			// Wraps the cycle, e.g. from 2 the next click gives 3 % 3 = 0 (auto).
			flashMode = flashMode % 3;

			((CameraPreviewActivity)fragAct).setFlashMode(this.flashMode);
			setFlashButton(flashMode);
			break;
		case R.id.bt_camera_flip:
			try {

				((CameraPreviewActivity)fragAct).switchCamera();
			} catch (Exception e) {
				Log .e("", "", e);
				e.printStackTrace();
			}
			break;

		case R.id.bt_ratio:
			// Toggles between the two modes; in mode 43 the square frame overlay is hidden.
			if(ratio == 11){
				ratio = 43;
				((ImageButton)getButtonRatio()).setImageResource(R.drawable.camera_ratio_34);
				getivCameraFrame().setImageResource(R.drawable.camera_frame_4x3);
				getivCameraFrame().setVisibility(View.GONE);
			}else{
				ratio = 11;
				((ImageButton)getButtonRatio()).setImageResource(R.drawable.camera_ratio_11);
				getivCameraFrame().setImageResource(R.drawable.camera_frame);
				getivCameraFrame().setVisibility(View.VISIBLE);
			}
			break;

		case R.id.bt_camera_roll:

			// Both picking and capturing need more free external storage than the configured
			// threshold; otherwise a low-storage dialog is shown.
			if(getFreeMemoryAsMegaBytes() > ApplicationConfigs.STORAGE_SIZE_THRESHOLD){

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

				intent.setType("image/*");
				intent.putExtra("crop", "true");
				if(ratio == 11){
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
				}else{
					// Any ratio other than 11 asks for a 3:4 crop.
					intent.putExtra("aspectX", 3);
					intent.putExtra("aspectY", 4);
				}

				intent.putExtra("scale", true);

				// With return-data false the cropped image is written to the temp URI, and
				// goToEditViewFromGallery reads it back from FileSystemManager's temp file.
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileSystemManager.getTempUri());
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

				fragAct.startActivityForResult(intent, SharedInfo.REQUEST_CODE_GALLERY_CROP_IMAGE);

				fragAct.overridePendingTransition(0, 0);
			}else{
				fragAct.showConfirmDialog(fragAct.getResources().getString(R.string.low_storage),
						fragAct.getResources().getString(R.string.ok), null, null, SharedInfo.REQUEST_LOW_STORAGE);
			}

			break;
		case R.id.bt_take_photo:
			onTakePicture();
			break;
		}
	}

	/**
	 * These methods are implemented to capture the image, when we press and hold of the viewfinder
	 * we call the autoFocus and we captured the image.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.fl_camera_surfaceview:

			if(getFreeMemoryAsMegaBytes() > ApplicationConfigs.STORAGE_SIZE_THRESHOLD){
				// Buzzes for 300 ms as feedback that the long press was taken.
				vibrator.vibrate(300L);
				
				disableTakePictureButton();

				cameraIsClose = true;
				Camera mCamera = ((CameraPreviewActivity)fragAct).getCamera();
				// A long press skips the timer and captures at once.
				mCamera.autoFocus(new AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						
						// The picture is taken whatever the success flag reports.
						camera.takePicture(shutterCallback, null,
								photoCallback);
					}
				});

			}else{
				fragAct.showConfirmDialog(fragAct.getResources().getString(R.string.low_storage), 
						fragAct.getResources().getString(R.string.ok), 
						null, null, SharedInfo.REQUEST_LOW_STORAGE);  
			}

			break;
		}
		return true;
	}
	
	private Handler mHandler = new Handler();
	/**
	 * Runs once per second. For timer 5, the ticks show 4, 3, 2 and 1 with a beep each, and the
	 * fourth tick calls takePicture about four seconds after the press.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			try {
				// A value of 1 or less stops the countdown without taking a picture.
				if(timer > 1){
					timer--;
					
					try {
						player.start();
					} catch (Exception e) {
						Log.e("", "", e);
						e.printStackTrace();
					}
					
					txtCounter.setText(String.valueOf(timer));
					
					if(timer == 1){
						mHandler.removeCallbacks(this);
						takePicture();
					}else{
						mHandler.postDelayed(this, 1000);	
					}
				}else{
					mHandler.removeCallbacks(this);
				}
			} catch (Exception e) {
				Log.e("", "", e);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Autofocuses first, then takes the picture whatever the focus result. The
	 * NullPointerException catch covers a null camera from the activity.
	 */
	public void takePicture(){
		Camera mCamera = ((CameraPreviewActivity)fragAct).getCamera();
		cameraIsClose = true;

		if(getFreeMemoryAsMegaBytes() > ApplicationConfigs.STORAGE_SIZE_THRESHOLD){
			try {
				mCamera.autoFocus(new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						
						camera.takePicture(shutterCallback, null, photoCallback);
					}
				});
			} catch (NullPointerException e) {
				Log.e("", "", e);
				e.printStackTrace();
			}
		}else{
			fragAct.showConfirmDialog(fragAct.getResources().getString(R.string.low_storage), 
					fragAct.getResources().getString(R.string.ok), 
					null, null, SharedInfo.REQUEST_LOW_STORAGE);  
		}
	}

	/**
	 * get free memory of Device
	 * 
	 * @return free memory (MB)
	 */
	public double getFreeMemoryAsMegaBytes() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size, divided by 1,048,576. For example, 10,000 blocks of
		// 4096 bytes gives 40,960,000 bytes, or 39.0625 MB. The double cast keeps the product from
		// overflowing int.
		double aMB = stat.getAvailableBlocks() * (double) stat.getBlockSize()
				/ (1024 * 1024);

		return aMB;
	}
	
	public int getRatio() {
		return ratio;
	}

	/**
	 * update the position when rotate buttons camera.
	 * @param degreeFrom
	 * @param degreeTo
	 */
	public void updateRotateButtons( float degreeFrom, float degreeTo ) {

		// Swaps 90 and 270 at both ends. When one end becomes 270, a 0 at the other end becomes
		// 360, so the turn is 90 degrees and not 270; for example (90, 0) gives 270 to 360.
		if( degreeFrom == 90 ) {
			degreeFrom = 270;

			if( degreeTo == 0 )
				degreeTo = 360;
		} else if( degreeFrom == 270 ) {
			degreeFrom = 90;
		}

		// This check sees degreeFrom after the block above has changed it, so (0, 90) gives 360 to
		// 270.
		if( degreeTo == 90 ) {
			degreeTo = 270;

			if( degreeFrom == 0 )
				degreeFrom = 360;
		} else if( degreeTo == 270 ) {
			degreeTo = 90;
		}

		// On sw720dp layouts both ends shift by 90, so 360 to 270 becomes 450 to 360. The flag
		// affects a call only if isSw720dp was set before it.
		if (isSw720dp) {
			degreeTo +=90; 
			degreeFrom +=90;
		}

		Animation anim = new RotateAnimation( degreeFrom, degreeTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
		anim.setDuration( 500 );
		// Keeps the buttons at the end angle after the animation. Only buttons that are visible at
		// call time are rotated.
		anim.setFillAfter( true );

		if(btRatio.getVisibility() == View.VISIBLE)
			btRatio.startAnimation(anim);

		if(btFlash.getVisibility() == View.VISIBLE)
			btFlash.startAnimation(anim);
		
		if(btFlipCamera.getVisibility() == View.VISIBLE)
			btFlipCamera.startAnimation(anim);
		
		if(btTimmer.getVisibility() == View.VISIBLE)
			btTimmer.startAnimation(anim);
	}

	public void isSw720dp(boolean isSw720dp) {
		this.isSw720dp = isSw720dp;

	}

	/**
	 * Update the image that you selected from the gallery.
	 */
	public void goToEditViewFromGallery() {
		// Reads the temp file that the crop request wrote to, and marks it as already cropped for
		// the editor.
		File file = FileSystemManager.getTempFile();
		Intent photoUpProcessIntent = new Intent(fragAct,
				PhotoProcess.class);
		photoUpProcessIntent.putExtra( "image_path", file.getPath() );
		photoUpProcessIntent.putExtra( "isCropped", true );
		photoUpProcessIntent.putExtra("ratio", ratio);
		fragAct.startActivity(photoUpProcessIntent);
	}
	
	/**
	 * Locks all six controls during a capture; onPostExecute calls enableTakePictureButton to undo
	 * this.
	 */
	public void disableTakePictureButton(){
		btTimmer.setEnabled(false);
		btFlash.setEnabled(false);
		btFlipCamera.setEnabled(false);
		btGallery.setEnabled(false);
		btRatio.setEnabled(false);
		btTakePhoto.setEnabled(false);
	}

	public void enableTakePictureButton(){
		btTimmer.setEnabled(true);
		btFlash.setEnabled(true);
		btFlipCamera.setEnabled(true);
		btGallery.setEnabled(true);
		btRatio.setEnabled(true);
		btTakePhoto.setEnabled(true);
	}

	class SavePhotoTask extends AsyncTask<byte[], String, String> {

		String action;
		Uri output;
		
		@Override
		protected void onPreExecute() {
            super.onPreExecute();
            fragAct.showProgressDialog("", fragAct.getString(R.string.loading), false);
            // Read on the UI thread before the background work, from the intent that launched this
            // screen.
            action = fragAct.getIntent().getStringExtra("action");
            output = fragAct.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		}

		@Override
		protected String doInBackground(byte[]... jpeg) {

	        // A write failure is only logged; the path is still returned and the EXIF update is
	        // still attempted.
	        String photoPath = Config.getImageFilePath(fragAct);
			try {
				FileOutputStream fos=new FileOutputStream(photoPath);
				fos.write(jpeg[0]);
				fos.flush();
				fos.close();
			}
			catch (IOException e) {
				Log.e("PictureDemo", "Exception in photoCallback", e);
			}
			
			addExifOrient(photoPath);

			return(photoPath);

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			fragAct.dismissProgressDialog();
			
			boolean isIntentAction;
			
			// The same check as initValue, repeated against the action saved in onPreExecute.
			if(action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)){
				isIntentAction = true;
			}else{
				isIntentAction = false;
			}
			
			enableTakePictureButton();

			setCameraPreviewVisible(true);
			

			Intent i = new Intent(fragAct, PhotoProcess.class);
			i.putExtra("image_path", result);
			i.putExtra("ratio", ratio);
			// A capture request forwards the caller's output URI and waits for the editor's
			// result; a normal capture simply starts the editor.
			if(isIntentAction){
				i.putExtra("action", MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, output);
				fragAct.startActivityForResult(i, SharedInfo.REQUEST_ACTION_TAKE_PHOTO);
			}else{
				fragAct.startActivity(i);
			}
			
			fragAct.overridePendingTransition(0, 0);

			// A normal capture closes the camera; a capture request keeps it, to relay the
			// editor's result on request code 12.
			if(!isIntentAction)
				fragAct.finish(); //Close the current view
		}
		
		

		/**
		 * Runs on the background thread from doInBackground and rewrites the saved file's EXIF
		 * orientation tag.
		 */
		private void addExifOrient(String filename){
			int orient = ExifInterface.ORIENTATION_NORMAL;
			
			//By default, tempOrientation = SCREEN_ORIENTATION
			int tempOrientation = SharedInfo.SCREEN_ORIENTATION;
			
			//if the camera that is active is not the back camera
			//we set tempOrientation to the back camera orient
			if(((CameraPreviewActivity) fragAct).getCurrentCamera() != Camera.CameraInfo.CAMERA_FACING_BACK){
				//we swith the SCREEN_ORIENTATION in reverse
				switch(tempOrientation){
				case SharedInfo.ORIENT_PORT_UP:
				case SharedInfo.ORIENT_PORT_UPSIDE_DOWN:
					// Shifts a portrait value by 180 modulo 360. When that lands on the other
					// portrait constant, the tag gets the opposite rotation (90 becomes 270).
					tempOrientation = (tempOrientation + 180) % 360;
					break;
				}
			}
			//this set the exif orient
			switch(tempOrientation){
			case SharedInfo.ORIENT_PORT_UP:
				orient =  ExifInterface.ORIENTATION_ROTATE_90;
				break;
			case SharedInfo.ORIENT_PORT_UPSIDE_DOWN:
				orient =  ExifInterface.ORIENTATION_ROTATE_270;
				break;
			case SharedInfo.ORIENT_LAND_UP:
				orient =  ExifInterface.ORIENTATION_NORMAL;
				break;
			case SharedInfo.ORIENT_LAND_UPSIDE_DOWN:
				orient =  ExifInterface.ORIENTATION_ROTATE_180;
				break;
			}
			
			
			try {
				ExifInterface exif = new ExifInterface(filename);
				// The tag is stored as a string, and saveAttributes writes it back into the file
				// on disk.
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orient+"");
				exif.saveAttributes();
			} catch (IOException e) {
				Log.e("", "", e);
				e.printStackTrace();
			}
		}
	}
}
