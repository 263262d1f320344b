package com.norrovel.photoup1.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This class is the view that we use to cover the image that came from the CameraPreview
 * to show it will be cropped.
 */
public class CameraPreviewOverlay extends ImageView {

	public CameraPreviewOverlay(Context context) {
		super(context);
	}
	
	public CameraPreviewOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public CameraPreviewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);

	  int width = canvas.getWidth();
	  int height = canvas.getHeight();

	  // Centered square, full width tall. On a 1080x1920 canvas it spans y 420..1500; if the
	  // canvas is wider than tall, top goes negative.
	  Rect rec = new Rect(0,(int) (height*0.5 - width*0.5),width,(int) (height*0.5 + width*0.5));

	  Paint paint = new Paint();
	  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

	  // Paint black first, then CLEAR punches the square back to transparent, so only the area
	  // outside it stays covered.
	  canvas.drawColor(Color.BLACK);
	  canvas.drawRect(rec, paint);
	}
}
