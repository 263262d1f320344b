/*
 * Feeds a list of bitmaps to a ViewPager, building a new ImageView for each page when the pager
 * asks and removing it when the page is dropped.
 */
package com.norrovel.photoup1.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One gallery image a page, fitted to the pager.
 */
public class GalleryPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<Bitmap> bitmaps;

	public GalleryPagerAdapter(Context c, List<Bitmap> bitmaps) {
		mContext = c;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(bitmaps.get(position));
		container.addView(imageView);
		// The view itself is the page's key, which lets isViewFromObject compare by identity.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view returned by instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
