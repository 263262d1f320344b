/*
 * Builds storage locations for camera output: a timestamped JPEG path in a folder under the public
 * DCIM directory, and one fixed temporary file in a hidden folder on external storage. Each method
 * creates its folder when it is missing and returns null if that fails.
 */
package com.norrovel.photoup1.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SavingMedia {
    public static String getOutputMediaPath() {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                ApplicationConfigs.FOLDER_DEFAULT_CAMERA);
        String mediaPath = null;
        // mkdirs is only tried when the folder is missing, and null is returned only when that
        // creation fails.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("CamCheese", "failed to create directory");
            mediaPath = null;
        } else {
            // The stamp has one-second resolution, so two calls within the same second give the
            // same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaPath = mediaStorageDir.getPath() + File.separator +
                    "Photoup_" + timeStamp + ".jpg";
        }

        return mediaPath;
    }

    public static File getOutputTempFile(){
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory()
                        + "/.data/photoup/"
        );

        File mediaFile = null;
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.e("CamCheese", "failed to create directory");
                return null;
            }
            // Both branches build the same name, so every call returns the same path and the file
            // is reused; only the File object is made here, not the file on disk.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "tmp" + ".dat");
        } else {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "tmp" + ".dat");
        }

        return mediaFile;
    }
}
