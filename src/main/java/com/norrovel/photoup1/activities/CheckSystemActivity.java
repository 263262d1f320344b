/*
 * Runs at launch to decide where the app's assets live and whether to unpack them before moving
 * on. onCreate sets the shared SharedInfo paths under a subfolder of the app's external Downloads
 * files directory. It then compares the installed versionName with the stored "version"
 * preference: a first launch or a newer version runs SetupFilesTask, which unpacks asset zips off
 * the main thread and then calls startCameraActivity; any other launch calls startCameraActivity
 * directly. startCameraActivity records the version and the first-launch flag, then routes by the
 * launching intent's action. For an image-capture request the activity stays open and relays the
 * camera screen's result to its own caller in onActivityResult.
 */
package com.norrovel.photoup1.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norrovel.photoup1.CoreActivity;
import com.norrovel.photoup1.utils.ApplicationConfigs;
import com.norrovel.photoup1.utils.FileSystemManager;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup1.utils.SharedPrefs;
import com.norrovel.photoup13.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Launch gate: sets the asset paths, unpacks the bundled zips when needed, then hands off to the
 * camera screen, or to the editor for an image shared in. Without external storage it shows a
 * dialog and finishes.
 */
public class CheckSystemActivity extends CoreActivity {

  /**
   * The launching intent, kept so startCameraActivity can forward its action and extras after the
   * asynchronous setup has finished.
   */
  Intent intent;
  /**
   * Installed versionName parsed as a float; it stays 0 when the package lookup fails, and then a
   * stored version of 0 or more never triggers the re-unpack, so only a first launch does.
   */
  float version = 0;
  String action;

  /**
   * Dialog id for the missing-storage prompt, matched in onConfirmDialogResult.
   */
  private final static int NO_SDCARD = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    intent = getIntent();
    action = intent.getAction();

    // Every path below depends on external storage, so without it the only outcome is the prompt
    // and then finish.
    if (FileSystemManager.isPlugSDCard()) {
      File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "CamCheese");
      String mediaPath = mediaStorageDir.getPath();;
      if (!mediaStorageDir.exists()) {
        if (!mediaStorageDir.mkdirs()) {
          Log.d("CamCheesePlus", "failed to create directory");
        }
      }

      // These static paths are read later by SetupFilesTask to decide which zips still need
      // unpacking, so they must be set before the task runs.
      SharedInfo.PATH_STICKERS = mediaPath + "/stickers";
      SharedInfo.PATH_FILTER = mediaPath + "/filter";

      SharedInfo.PATH_FRAMES = mediaPath + "/frames";


      // The frame folders for each aspect ratio nest inside PATH_FRAMES, e.g.
      // .../frames/Frame_4x3.
      SharedInfo.PATH_FRAMES_43 = SharedInfo.PATH_FRAMES + "/Frame_4x3";
      SharedInfo.PATH_FRAMES_11 = SharedInfo.PATH_FRAMES + "/Frame_1x1";

      try {
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        this.version = Float.parseFloat(pInfo.versionName);
      } catch (PackageManager.NameNotFoundException e) {
        Log.e("", "", e);
        e.printStackTrace();
      }

      // Unpack the bundled assets on first launch or after an app update
      float version_number = Float.parseFloat(SharedPrefs.getPreferenceString(this, "version", "1.0"));
      // Example: a stored "1.1" and an installed versionName "1.2" give 1.2 > 1.1, so the task
      // runs again; equal versions go straight to the camera.
      if (SharedPrefs.getPreferenceBoolean(this, "isFirstLaunch", true) || this.version > version_number) {
        new SetupFilesTask().execute(mediaPath);
      } else {
        startCameraActivity();
      }
    } else {
      // Storage is missing, so nothing is set up; the prompt's id routes its result to
      // onConfirmDialogResult.
      showConfirmDialog(getString(R.string.insert_sdcard), getString(R.string.ok), null, null, NO_SDCARD);
    }
  }

  @Override
  protected void onConfirmDialogResult(int id, int result) {
    super.onConfirmDialogResult(id, result);
    // Whatever button was pressed, the missing-storage prompt ends the activity.
    if (id == NO_SDCARD) {
      finish();
    }
  }

  @Override
  protected void initController() {

  }

  @Override
  protected void initValue() {

  }

  @Override
  protected void cleanUp() {

  }

  @Override
  protected void onStart() {
    super.onStart();

    String previousMSISDN = SharedPrefs.getPreferenceString(this, "msisdn", "");
    if (!previousMSISDN.equals("")) {
      HashMap<String, String> paramsLoginSuccess = new HashMap<String, String>();
      paramsLoginSuccess.put("msisdn", previousMSISDN);
    }

    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    HashMap<String, String> paramsCarrier = new HashMap<String, String>();
    paramsCarrier.put("carrier", manager.getNetworkOperatorName());
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  private void startCameraActivity() {
    long cur_timestamp = System.currentTimeMillis();

    long last_started = SharedPrefs.getPreferenceLong(this, "launch_timestamp", 0);
    // 86,400,000 ms is 24 hours; with no stored timestamp the default 0 lets the first call
    // through, and afterwards launch_timestamp moves forward at most once a day.
    if (cur_timestamp - last_started >= 24 * 60 * 60 * 1000L) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("lang", SharedInfo.CURRENT_LOCALE);
      SharedPrefs.setPreference(this, "launch_timestamp", cur_timestamp);
    }
    // Recording the version and clearing the first-launch flag here means the next onCreate skips
    // SetupFilesTask unless versionName grows.
    SharedPrefs.setPreference(this, "version", version + "");
    SharedPrefs.setPreference(this, "isFirstLaunch", false);
    // An image shared in opens the editor on it, now that the paths are set and the assets unpacked.
    if (Intent.ACTION_SEND.equals(action)) {
      // Copying the incoming intent keeps its action, type and extras for PhotoProcess; only the
      // target class changes.
      startActivity(new Intent(intent).setClass(this, PhotoProcess.class));
      finish();
      return;
    }
    Intent intentCamera = new Intent(this, CameraPreviewActivity.class);
    // A capture request from another app keeps this activity alive while it waits for the camera
    // screen, so onActivityResult can pass the photo back; the original extras and the action
    // travel along.
    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
      if (intent.getExtras() != null)
        intentCamera.putExtras(intent.getExtras());
      intentCamera.putExtra("action", action);
      startActivityForResult(intentCamera, SharedInfo.REQUEST_ACTION_TAKE_PHOTO);
    } else {
      // A normal launch replaces this activity with the camera screen.
      startActivity(intentCamera);
      finish();
    }
  }

  /**
   * Unpacks the asset zips behind a horizontal progress dialog, then continues to
   * startCameraActivity on the main thread.
   */
  class SetupFilesTask extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      Resources res = getResources();
      progressDialog = new ProgressDialog(CheckSystemActivity.this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setMessage(res.getString(R.string.setting_up_files));
      // Not cancelable, so the user cannot leave before the assets are in place.
      progressDialog.setCancelable(false);
      progressDialog.setMax(100);
      progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
      // The single parameter is the media folder path passed from onCreate.
      String mediaPath = params[0];

      File camcheeseFolder = new File(mediaPath);
      if (camcheeseFolder.exists()) {
        // Clears the previous unpack first, so assets from an older version are replaced rather
        // than merged; the folder checks below then decide which zips to copy and extract.
        FileSystemManager.deleteDirectory(camcheeseFolder);
      }

      // Eight steps map to percentages as step / 8 * 100, truncated: step 3 gives 37 and step 8
      // gives 100.
      int totle = 8;
      progressDialog.setProgress((int) ((float) 1 / totle * 100));
      File stickersFolder = new File(SharedInfo.PATH_STICKERS);
      if (!stickersFolder.exists()) {

        // Each zip is first copied from the APK assets into the media folder, then extracted from
        // that copy.
        FileSystemManager.moveFileFromAssets(CheckSystemActivity.this, "stickers.zip", mediaPath);
        progressDialog.setProgress((int) ((float) 2 / totle * 100));
        FileSystemManager.extractZipFile(mediaPath + "/" + "stickers.zip", true);
        progressDialog.setProgress((int) ((float) 3 / totle * 100));
      }

      File framesFolder = new File(SharedInfo.PATH_FRAMES);
      if (!framesFolder.exists()) {
        FileSystemManager.moveFileFromAssets(CheckSystemActivity.this, "frames.zip", mediaPath);
        progressDialog.setProgress((int) ((float) 4 / totle * 100));
        FileSystemManager.extractZipFile(mediaPath + "/" + "frames.zip", true);
        progressDialog.setProgress((int) ((float) 5 / totle * 100));
      }

      File filterFolder = new File(SharedInfo.PATH_FILTER);
      if (!filterFolder.exists()) {
        FileSystemManager.moveFileFromAssets(CheckSystemActivity.this, "filter.zip", mediaPath);
        progressDialog.setProgress((int) ((float) 6 / totle * 100));
        FileSystemManager.extractZipFile(mediaPath + "/" + "filter.zip", true);

        progressDialog.setProgress((int) ((float) 7 / totle * 100));
      }

      // The installed-gallery lookup runs on this background thread, and only while no
      // gallery_package has been stored.
      if ("".equals(SharedPrefs.getPreferenceString(CheckSystemActivity.this, "gallery_package", ""))) {
        checkForGalleryApp();
      }

      progressDialog.setProgress((int) ((float) 8 / totle * 100));
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      progressDialog.dismiss();
      // Runs on the main thread once doInBackground returns, so routing happens only after the
      // unpacking steps.
      startCameraActivity();
    }
  }

  /**
   * Stores the first installed package from ApplicationConfigs.galleryPackage, matched
   * case-insensitively; a later listed package that is also installed does not replace it.
   * galleryClassName is read at the same index, so both arrays must line up.
   */
  private void checkForGalleryApp() {
    PackageManager pm = getPackageManager();
    List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
    if (ApplicationConfigs.galleryPackage != null) {
      for (int i = 0; i < ApplicationConfigs.galleryPackage.length; i++) {
        String targetedPackage = ApplicationConfigs.galleryPackage[i];
        for (ApplicationInfo info : apps) {
          // Null entries in the installed list are skipped.
          if (info == null)
            continue;
          if (targetedPackage.equalsIgnoreCase(info.packageName)) {
            // Stores the name as written in galleryPackage, not the installed package's casing.
            SharedPrefs.setPreference(this, "gallery_package", ApplicationConfigs.galleryPackage[i]);
            SharedPrefs.setPreference(this, "gallery_classname", ApplicationConfigs.galleryClassName[i]);
            return;
          }
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Relays the camera screen's outcome to whoever sent the image-capture request; on success the
    // returned extras are copied into a fresh intent.
    if (resultCode == RESULT_OK) {
      Intent intent = new Intent();
      if (data != null) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          intent.putExtras(bundle);
        }
      }
      setResult(RESULT_OK, intent);
    } else {
      setResult(RESULT_CANCELED);
    }
    // Finishes in both cases, since this activity only stayed open to forward the result.
    finish();
  }
}
