package com.norrovel.photoup1.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;

/**
 * A popover: the given layout, inflated with the activity as its context (so its android:onClick
 * buttons reach the activity), shown at a set size next to a rectangle inside a root view group. It
 * covers the root, a touch outside the content dismisses it, and it removes itself on dismiss.
 */
public class PopoverView extends RelativeLayout implements View.OnTouchListener {
	private static final int ANIMATION_DURATION = 300;

	public interface PopoverViewDelegate {
		void popoverViewWillShow(PopoverView view);

		void popoverViewDidShow(PopoverView view);

		void popoverViewWillDismiss(PopoverView view);

		void popoverViewDidDismiss(PopoverView view);
	}

	private View popoverView;
	private Point contentSizeForViewInPopover = new Point(0, 0);
	private PopoverViewDelegate delegate;
	private boolean isDismissing;

	public PopoverView(Context context, int layoutId) {
		super(context);
		// Inflated against this so its params are read as RelativeLayout ones, but not attached.
		// It is added below with the computed size and margins.
		popoverView = LayoutInflater.from(context).inflate(layoutId, this, false);
		// The cover gets only the touches the content did not take.
		setOnTouchListener(this);
	}

	public void setContentSizeForViewInPopover(Point size) {
		contentSizeForViewInPopover = size;
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * The view's rectangle in screen coordinates.
	 */
	public static Rect getFrameForView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + v.getWidth(),
				location[1] + v.getHeight());
	}

	/**
	 * @param originRect
	 *            the rectangle in screen coordinates, as getFrameForView gives it
	 * @param arrowDirection
	 *            1, the only direction the app asks for: the arrow points up
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect originRect,
			int arrowDirection, boolean animated) {
		// Sent before any view is added.
		if (delegate != null)
			delegate.popoverViewWillShow(this);

		// Screen coordinates to the group's own coordinates
		int[] groupLocation = new int[2];
		group.getLocationOnScreen(groupLocation);
		Rect from = new Rect(originRect);
		from.offset(-groupLocation[0], -groupLocation[1]);

		// The arrow points up at the rectangle: the content hangs below it, centred
		int width = contentSizeForViewInPopover.x;
		int height = contentSizeForViewInPopover.y;
		int left = from.centerX() - width / 2;
		int top = from.bottom;
		// Kept inside the group
		left = Math.max(0, Math.min(left, group.getWidth() - width));
		top = Math.max(0, Math.min(top, group.getHeight() - height));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		addView(popoverView, params);
		// Covers the whole group, so every touch outside the content reaches onTouch.
		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		if (animated) {
			Animation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(ANIMATION_DURATION);
			fadeIn.setAnimationListener(new AnimationEnd() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (delegate != null)
						delegate.popoverViewDidShow(PopoverView.this);
				}
			});
			popoverView.startAnimation(fadeIn);
		} else if (delegate != null) {
			delegate.popoverViewDidShow(this);
		}
	}

	public void dissmissPopover(boolean animated) {
		// Never cleared. Repeated taps during the fade start no second removal and no second
		// delegate calls, so a popover dismisses only once.
		if (isDismissing)
			return;
		isDismissing = true;

		if (delegate != null)
			delegate.popoverViewWillDismiss(this);

		if (animated) {
			Animation fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setDuration(ANIMATION_DURATION);
			// Keeps the content invisible between the fade's end and the posted removal, instead
			// of showing it again at full alpha.
			fadeOut.setFillAfter(true);
			fadeOut.setAnimationListener(new AnimationEnd() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Removed on the next turn, not while the animation is being drawn
					post(new Runnable() {
						public void run() {
							removeFromGroup();
						}
					});
				}
			});
			popoverView.startAnimation(fadeOut);
		} else {
			removeFromGroup();
		}
	}

	private void removeFromGroup() {
		// Drops the kept fade so the content is not left transparent.
		popoverView.clearAnimation();
		// A popover that is in no group still reports DidDismiss.
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		if (delegate != null)
			delegate.popoverViewDidDismiss(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches that reach the cover itself are outside the content's buttons
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			dissmissPopover(true);
		// Every touch on the cover is consumed, so views beneath get none while the popover shows.
		return true;
	}

	/**
	 * Lets the listeners above implement only onAnimationEnd.
	 */
	private abstract static class AnimationEnd implements AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
}
