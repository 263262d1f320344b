/*
 * Shows a live camera feed on a SurfaceView. The constructor registers the view as its own surface
 * callback, and setCamera caches the camera's supported preview and picture sizes. The surface
 * callbacks attach the camera to the surface and start or restart the preview. On each
 * surfaceChanged the preview is stopped, a preview size is picked from the cached list by display
 * rotation, a picture size is derived from it, both are sent to the camera and the preview
 * restarts. isPhone and isSG10 steer size matching and display orientation, so they take effect
 * from the next surfaceChanged.
 */
package com.norrovel.photoup1.subviews;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * A basic Camera preview class
 */
public class BasicCameraPreview extends SurfaceView implements SurfaceHolder.Callback
{

    private static final String TAG = "CamCheese:CameraPreview";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private boolean isSG10;

    List<Camera.Size> mSupportedPreviewSizes;
    List<Camera.Size> mSupportedPictureSizes;
    private boolean isPhone = false;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private Context context;

    public BasicCameraPreview(Context context, Camera camera)
    {
        super(context);
        this.context = context;
        setCamera(camera);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // The legacy Camera API needs a push-buffer surface for its preview on older Android
        // releases; newer releases set this type automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * A null camera is stored but leaves the previous size lists in place; surfaceChanged then
     * returns early on its null check.
     */
    public void setCamera(Camera mCamera) {
        this.mCamera = mCamera;

        if(this.mCamera != null) {
            // Each getParameters call returns a fresh parameters snapshot; the two lists kept here
            // are the only inputs to the size pickers below.
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            mSupportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();

            for(Camera.Size size:mSupportedPictureSizes){
                Log.d(TAG, "Supported Picture Sizes : "+size.width+","+size.height);
            }

            Log.d(TAG, "##########################");

            for(Camera.Size size:mSupportedPreviewSizes){
                Log.d(TAG, "Supported Preview Sizes : "+size.width+","+size.height);
            }

            // Asks for a new layout pass now that a camera and its sizes are known.
            requestLayout();
        }
    }

    /**
     * Like setCamera, this refreshes the supported size lists, so the new camera's sizes are used.
     */
    public void switchCamera(Camera camera) {
        setCamera(camera);
        try {
            // This only attaches the new camera to the existing surface; startPreview is called
            // only in surfaceCreated and surfaceChanged.
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
        }
        requestLayout();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            // With no camera set, the NullPointerException below is caught and logged, and no
            // preview starts until a later surfaceChanged.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "", e);
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        } catch(NullPointerException e){
            Log.e(TAG, "", e);
            e.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(TAG, "Surface Sizes : " + w + "," + h);

        // Returns before any parameter work while the surface does not exist yet or no camera is
        // set.
        if (mHolder.getSurface() == null || mCamera == null) {
            return;
        }

        try {
            // The preview size can only change while the preview is stopped; a failure here, for
            // example when the preview never started, is only logged.
            mCamera.stopPreview();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        Camera.Parameters parameters = mCamera.getParameters();

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Camera.Size previewSize = null;

        // For ROTATION_0 and ROTATION_180, height and width are passed swapped: a 1080x1920
        // surface gives a target ratio of 1920/1080 ≈ 1.78 and a target height of 1080. The
        // display orientation is 90 here, or 180 when isSG10 is set.
        if (display.getRotation() == Surface.ROTATION_0) {
            previewSize = getOptimalPreviewSize(mSupportedPreviewSizes, h, w);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if(!isSG10){
                mCamera.setDisplayOrientation(90);
            }else{
                mCamera.setDisplayOrientation(180);
            }
        }

        if (display.getRotation() == Surface.ROTATION_90) {
            // ROTATION_90 and ROTATION_270 pass the surface size unswapped, so the target height
            // is the surface height.
            previewSize = getOptimalPreviewSize(mSupportedPreviewSizes, w, h);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if(!isSG10){
                mCamera.setDisplayOrientation(0);
            }else{
                mCamera.setDisplayOrientation(270);
            }
        }

        if (display.getRotation() == Surface.ROTATION_180) {
            previewSize = getOptimalPreviewSize(mSupportedPreviewSizes, h, w);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if(!isSG10){
                mCamera.setDisplayOrientation(270);
            }else{
                mCamera.setDisplayOrientation(0);
            }
        }

        if (display.getRotation() == Surface.ROTATION_270) {
            previewSize = getOptimalPreviewSize(mSupportedPreviewSizes, w, h);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            if(!isSG10){
                mCamera.setDisplayOrientation(180);
            }else{
                mCamera.setDisplayOrientation(90);
            }
        }

        // The picture size must exceed 768 in both dimensions and is matched to the preview size's
        // aspect ratio, not to the surface's.
        Camera.Size pictureSize = getOptimalPictureSize(mSupportedPictureSizes, previewSize.width, previewSize.height,768,768);
        Log.d(TAG, "optimal Picture Size : " + pictureSize.width +" "+ pictureSize.height);

        try{
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }catch(NullPointerException e){
            Log.e(TAG, "", e);
            parameters.setPictureSize(previewSize.width, previewSize.height);
        }

        Log.d(TAG, "optimal preview Size : " + previewSize.width +" "+ previewSize.height);

        try {
            mCamera.setParameters(parameters);
            // Saved for getPreviewSize and getPictureSize once the camera takes them; they return
            // null until the first surfaceChanged.
            this.previewSize = previewSize;
            this.pictureSize = pictureSize;
        }catch(Exception e){
            Log.e(TAG, "", e);
            e.printStackTrace();
        }

        try {
            // The preview restarts even if setParameters threw, using whatever parameters the
            // camera already held.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

        } catch (Exception e) {
            Log.e(TAG, "", e);
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }
    /**
     * Keeps sizes larger than minWidth x minHeight whose ratio is within 0.1 of w/h, and picks the
     * one whose height is nearest minHeight. For a 1920x1080 target, 1280x720 (height off by 48)
     * beats 4032x2268 (off by 1500). If no size matches the ratio, the ratio test is dropped. If
     * none exceeds the minimum, the first listed size is returned.
     */
    private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int w, int h, int minWidth, int minHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // The comparisons are strict, so a size exactly 768 wide or high never qualifies.
            if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE && size.width > minWidth && size.height > minHeight) {
                if (Math.abs(size.height - minHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - minHeight);
                }
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (size.width > minWidth && size.height > minHeight) {
                    if (Math.abs(size.height - minHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - minHeight);
                    }
                }
            }
        }

        if(optimalSize == null) optimalSize = sizes.get(0);

        return optimalSize;
    }

    /**
     * Returns null for a null list. In phone mode only sizes within 0.001 of the w/h ratio are
     * considered. The chosen size is the one whose height is nearest h, and on a tie the earlier
     * size wins because of the strict less-than. With a target height of 1080, 1920x1080 (off by
     * 0) beats 1280x720 (off by 360).
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.001;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        if (isPhone) {
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }


        // Cannot find the one match the aspect ratio, ignore the requirement. Outside phone mode
        // no ratio is matched, so this picks the supported size whose height is nearest.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff =Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public Camera.Size getPreviewSize(){
        return previewSize;
    }

    public Camera.Size getPictureSize(){

        return pictureSize;
    }

    /**
     * Sets the flag that selects the alternate display orientation for each rotation in
     * surfaceChanged.
     */
    public void isSw720dp(boolean isSG10) {

        this.isSG10 = isSG10;
    }

    /**
     * Turns on the exact-ratio pass in getOptimalPreviewSize.
     */
    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }
}
