/*
 * Holds the photo, the placed stickers, the selected sticker and the frame, and draws them
 * repeatedly on a background thread that starts when the surface is created and is joined when it
 * is destroyed. One lock object guards that state, because the UI thread changes it through
 * setters and touches while the drawing thread reads it. Touches are turned from surface pixels
 * into photo pixels with the same scale and offsets the drawing applies, so hits and drags line up
 * with what is shown. saveImage reuses the same drawing at the photo's own size, without the
 * selection outline.
 */
package com.norrovel.photoup1.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norrovel.photoup1.datamodels.Filter;
import com.norrovel.photoup1.datamodels.Frame;
import com.norrovel.photoup1.datamodels.Sticker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The editor's drawing area: the photo, the stickers where they stand, then the frame over the
 * whole photo. Sticker places and sizes are kept in photo pixels; the surface shows the photo
 * whole and centred. In sticker mode a touch selects the sticker under it, dragging
 * moves it and two fingers resize it.
 */
public class ImageEditingSurface extends SurfaceView implements SurfaceHolder.Callback {

	public static final int MODE_STICKER = 1, MODE_FILTER = 3;

	private String TAG = "photoup";
	/**
	 * Guards background, frameBitmap, stickers and selected; hold it for any read or change of
	 * them.
	 */
	private final Object lock = new Object();
	/**
	 * Bitmap filtering smooths stickers and frames as they are scaled into their rectangles.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint selectPaint = new Paint();

	private int screenWidth, screenHeight;
	private int ratio, spaceHRatio43;
	private int mode = MODE_FILTER;
	private int rotateCount;

	private Bitmap background;
	private Bitmap frameBitmap;
	private Filter filter;
	private final ArrayList<Sticker> stickers = new ArrayList<Sticker>();
	/**
	 * Decoded sticker images by file path, so copies of one sticker share one bitmap; a file that
	 * fails to decode is not cached and is tried again next time.
	 */
	private final HashMap<String, Bitmap> stickerBitmaps = new HashMap<String, Bitmap>();
	/**
	 * Either null or one of stickers: the sticker that touches move and resize.
	 */
	private Sticker selected;

	// touch state, in photo pixels
	private float lastX, lastY, startDistance, startWidth, startHeight;

	private DrawingThread thread;

	public ImageEditingSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		selectPaint.setStyle(Paint.Style.STROKE);
		selectPaint.setColor(Color.WHITE);
		selectPaint.setStrokeWidth(2);
	}

	public void setScareenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
		Log.d(TAG + ".SIZE", "ImageEditingSurface ratio " + ratio + ", screen " + screenWidth + "x" + screenHeight);
	}

	public void setSpaceHRatio43(int spaceHRatio43) {
		this.spaceHRatio43 = spaceHRatio43;
		Log.d(TAG + ".SIZE", "ImageEditingSurface spaceHRatio43 " + spaceHRatio43);
	}

	public void setBackgroundImage(Bitmap image) {
		synchronized (lock) {
			background = image;
		}
	}

	/** 1: stickers can be moved and resized by touch; 3: filters, touches are ignored. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Places a sticker in the middle of the photo, a third of its width wide, and selects it. */
	public void addSticker(Sticker sticker) {
		synchronized (lock) {
			Bitmap bitmap = stickerBitmap(sticker);
			// Without a decodable image or a photo the sticker can't be sized, so it is not added.
			if (bitmap == null || background == null) {
				Log.e(TAG, "addSticker: cannot show " + sticker.getImagePath());
				return;
			}
			// A copy that already has a size keeps its place. For a new one on a 1200x900 photo
			// with a 200x100 image: w = 400, h = 200, top-left at (400, 350).
			if (sticker.getWidth() <= 0) {
				float w = background.getWidth() / 3f;
				float h = w * bitmap.getHeight() / bitmap.getWidth();
				sticker.setSize(w, h);
				sticker.setPosition((background.getWidth() - w) / 2, (background.getHeight() - h) / 2);
			}
			stickers.add(sticker);
			selected = sticker;
		}
	}

	/** Deletes the selected sticker. */
	public void removeItem() {
		synchronized (lock) {
			stickers.remove(selected);
			selected = null;
		}
	}

	public void clearAllStickers() {
		synchronized (lock) {
			stickers.clear();
			selected = null;
		}
	}

	public void setFrame(Frame frame) {
		// Decoded outside the lock so file reading does not hold up the drawing thread.
		Bitmap bitmap = BitmapFactory.decodeFile(frame.getImagePath());
		synchronized (lock) {
			frameBitmap = bitmap;
		}
	}

	public void removeFrame() {
		synchronized (lock) {
			frameBitmap = null;
		}
	}

	/** The current filter; the filtered picture itself comes as the new background. */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void removeFilter() {
		filter = null;
	}

	public void rotateCountIncrement() {
		rotateCount++;
	}

	public int getRotateCount() {
		return rotateCount;
	}

	/** A new bitmap the size of the photo: the photo, the stickers, then the frame. */
	public Bitmap saveImage() {
		// Needs a background; the picture comes out at the photo's own size with no selection
		// outline.
		synchronized (lock) {
			Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
					Bitmap.Config.ARGB_8888);
			drawPicture(new Canvas(result), false);
			return result;
		}
	}

	/**
	 * Draws in photo pixels; on screen the caller has already scaled and offset the canvas. The
	 * frame comes last so it lies over the stickers.
	 */
	private void drawPicture(Canvas canvas, boolean showSelection) {
		if (background == null) {
			return;
		}
		canvas.drawBitmap(background, 0, 0, paint);
		for (Sticker sticker : stickers) {
			RectF rect = new RectF(sticker.getX(), sticker.getY(), sticker.getX() + sticker.getWidth(),
					sticker.getY() + sticker.getHeight());
			// Every sticker in the list was added with a decoded bitmap, which the cache still
			// holds.
			canvas.drawBitmap(stickerBitmap(sticker), null, rect, paint);
			if (showSelection && sticker == selected && mode == MODE_STICKER) {
				canvas.drawRect(rect, selectPaint);
			}
		}
		if (frameBitmap != null) {
			canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, background.getWidth(), background.getHeight()), paint);
		}
	}

	private Bitmap stickerBitmap(Sticker sticker) {
		Bitmap bitmap = stickerBitmaps.get(sticker.getImagePath());
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(sticker.getImagePath());
			if (bitmap != null) {
				stickerBitmaps.put(sticker.getImagePath(), bitmap);
			}
		}
		return bitmap;
	}

	/** Surface pixels per photo pixel: the photo is shown whole, centred, its aspect kept. */
	private float scale() {
		if (background == null || getWidth() == 0 || getHeight() == 0) {
			return 1;
		}
		// For a 1080x1200 surface and a 2000x1500 photo: min(0.54, 0.8) = 0.54, so the photo shows
		// as 1080x810.
		return Math.min((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
	}

	private float offsetX() {
		return background == null || getWidth() == 0 ? 0 : (getWidth() - background.getWidth() * scale()) / 2;
	}

	private float offsetY() {
		// The spare height is split evenly: (1200 - 810) / 2 = 195 above and below in that
		// example.
		return background == null || getHeight() == 0 ? 0 : (getHeight() - background.getHeight() * scale()) / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode != MODE_STICKER) {
			return super.onTouchEvent(event);
		}
		// In the example above, a touch at (540, 600) becomes ((540 - 0) / 0.54, (600 - 195) /
		// 0.54) = (1000, 750), the centre of the photo.
		float x = (event.getX() - offsetX()) / scale(), y = (event.getY() - offsetY()) / scale();
		synchronized (lock) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch on bare photo clears the selection.
				selected = null;
				// the sticker drawn last lies on top
				for (int i = stickers.size() - 1; i >= 0; i--) {
					if (stickers.get(i).contains(x, y)) {
						selected = stickers.get(i);
						break;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger sets the baseline that pinching scales from.
				if (selected != null && event.getPointerCount() == 2) {
					startDistance = distance(event);
					startWidth = selected.getWidth();
					startHeight = selected.getHeight();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (selected == null) {
					break;
				}
				// Sizes come from the baseline rather than the last step, and the centre stays
				// put: fingers moving from 200 to 300 apart give factor 1.5, turning a 400x200
				// sticker into 600x300 around the same centre.
				if (event.getPointerCount() >= 2 && startDistance > 0) {
					float factor = distance(event) / startDistance;
					float cx = selected.getX() + selected.getWidth() / 2, cy = selected.getY() + selected.getHeight() / 2;
					selected.setSize(startWidth * factor, startHeight * factor);
					selected.setPosition(cx - selected.getWidth() / 2, cy - selected.getHeight() / 2);
				} else if (event.getPointerCount() == 1) {
					// Moves by how far the finger went since the previous event.
					selected.setPosition(selected.getX() + x - lastX, selected.getY() + y - lastY);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Pinching stops once a finger lifts; only a new second finger sets a new
				// baseline.
				startDistance = 0;
				// the finger that stays moves the sticker from where it is now
				int stay = event.getActionIndex() == 0 ? 1 : 0;
				x = (event.getX(stay) - offsetX()) / scale();
				y = (event.getY(stay) - offsetY()) / scale();
				break;
			}
		}
		// Stored after every event, so the first drag step is measured from the touch-down point.
		lastX = x;
		lastY = y;
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = (event.getX(0) - event.getX(1)) / scale(), dy = (event.getY(0) - event.getY(1)) / scale();
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Paints the surface black, when it has a canvas. */
	public void cleanSurface() {
		// lockCanvas gives null when the surface is not ready, and then nothing is drawn.
		Canvas canvas = getHolder().lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	public void createDrawingThread() {
		if (thread == null) {
			thread = new DrawingThread();
			thread.start();
		}
	}

	public void destroyDrawingThread() {
		if (thread != null) {
			// The loop sees the flag on its next pass; join waits until the frame in progress has
			// been posted.
			thread.running = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "destroyDrawingThread", e);
			}
			thread = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		createDrawingThread();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops drawing before the surface goes away, so the thread never locks a canvas on a
		// destroyed surface.
		destroyDrawingThread();
	}

	/** Draws the picture to the surface while it runs. */
	class DrawingThread extends Thread {
		/**
		 * Volatile so the loop sees the change made on the UI thread.
		 */
		volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				Canvas canvas = getHolder().lockCanvas();
				if (canvas != null) {
					try {
						canvas.drawColor(Color.BLACK);
						synchronized (lock) {
							// Offsets and scale are read under the lock, so they match the
							// background being drawn.
							canvas.translate(offsetX(), offsetY());
							canvas.scale(scale(), scale());
							drawPicture(canvas, true);
						}
					} finally {
						// In finally so that a failed draw still releases the canvas.
						getHolder().unlockCanvasAndPost(canvas);
					}
				}
				try {
					// About 30 ms between frames, so roughly 33 frames a second at most.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
