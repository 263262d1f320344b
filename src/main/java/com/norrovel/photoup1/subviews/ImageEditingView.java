/*
 * A FrameLayout that holds a single ImageEditingSurface child and passes every editing call on to
 * it. The calls cover stickers, frame, filter, background image, mode, rotation count, ratio,
 * saving and control of the drawing thread. The surface is created in both constructors, so every
 * method can use it without a null check. pauseSurface stops the surface's drawing thread and
 * restartSurface creates it again.
 */
package com.norrovel.photoup1.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.norrovel.photoup1.datamodels.Filter;
import com.norrovel.photoup1.datamodels.Frame;
import com.norrovel.photoup1.datamodels.Sticker;

public class ImageEditingView extends FrameLayout {

    private String TAG = "photoup";
    private Context context;
    private ImageEditingSurface mSurface;
    int screenWidth;
    int screenHeight;
    float density;

    public ImageEditingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSurface(attrs);
    }


    public ImageEditingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initSurface(attrs);
    }

    //Initialize the drawing area
    private void initSurface(AttributeSet attrs) {

        // While the constructor runs, the view has not been laid out yet, so both values are 0 and
        // the surface is given a 0x0 screen size here.
        screenWidth  = getWidth();
        screenHeight = getHeight();



        density = context.getResources().getDisplayMetrics().density;

        // The XML attributes of this view are passed to the surface as well, so it is built with
        // the same attribute set.
        mSurface     = new ImageEditingSurface(getContext(), attrs);
        mSurface.setScareenSize(screenWidth, screenHeight);
        addView(mSurface);

        Log.d(TAG+".SIZE", "--- \n\n++ ImageEditingView.initSurface Screen Size : "+screenWidth+"x"+screenHeight+
                "--- \n\n++ ImageEditingView.initSurface mSurface Size : "+mSurface.getWidth()+"x"+mSurface.getHeight()+"--- \n\n");
    }

    //add stickers to the drawing area
    public void addSticker(Sticker stickerObj){
        mSurface.addSticker(stickerObj);
    }

    public void clearStickers(){
        mSurface.clearAllStickers();
    }

    public void removeSticker(){
        mSurface.removeItem();
    }

    public void setFrame(Frame frame){
        mSurface.setFrame(frame);
    }

    public void removeFrame(){
        mSurface.removeFrame();
    }

    public void setFilter(Filter filter){
        mSurface.setFilter(filter);
    }

    public void removeFilter(){
        mSurface.removeFilter();
    }

    public void setBackgroundBitmap(Bitmap image){
        mSurface.setBackgroundImage(image);

        Log.d(TAG+".SIZE", "--- \n\n++ ImageEditingView.setBackgroundBitmap mSurface Size : "+mSurface.getWidth()+"x"+mSurface.getHeight()+
                "--- \n\n++ ImageEditingView.setBackgroundBitmap image Size : "+image.getWidth()+"x"+image.getHeight());
    }

    public void setMode(int mode){
        mSurface.setMode(mode);
    }

    //the final created image
    public Bitmap saveImage(){
        return mSurface.saveImage();
    }

    /**
     * Stops the surface's drawing thread; restartSurface creates a new one.
     */
    public void pauseSurface(){

        //pause the drawing thread
        mSurface.destroyDrawingThread();
    }

    public void restartSurface(){

        //restart the drawing thread
        mSurface.createDrawingThread();
    }

    public void cleanSurface(){

        mSurface.cleanSurface();
    }

    public void rotateCountIncrement() {

        mSurface.rotateCountIncrement();
    }

    public int getRotateCount() {
        // The count is kept by the surface and raised by rotateCountIncrement.
        return mSurface.getRotateCount();
    }


    public void setRatio(int ratio) {


            mSurface.setRatio(ratio);

    }

    public void setSpaceHRatio43(int spaceRatio43) {
        mSurface.setSpaceHRatio43(spaceRatio43);
    }


}
