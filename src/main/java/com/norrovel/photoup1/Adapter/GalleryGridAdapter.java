/*
 * Feeds a list of bitmaps to a grid, one ImageView per cell, each cell as wide as its column and
 * cropped to fill; positions double as item ids.
 */
package com.norrovel.photoup1.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrovel.photoup13.R;

import java.util.List;

/**
 * One gallery image a grid cell, cropped to a square cell.
 */
public class GalleryGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Bitmap> bitmaps;

	public GalleryGridAdapter(Context c, List<Bitmap> bitmaps) {
		mContext = c;
		this.bitmaps = bitmaps;
	}

	public int getCount() {
		return bitmaps.size();
	}

	public Bitmap getItem(int position) {
		return bitmaps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Cell height is one and a half picker items, in whole pixels: 100 px gives 150, 101
			// gives 151. A recycled cell keeps the height and crop set here.
			int size = mContext.getResources().getDimensionPixelSize(R.dimen.picker_item_size) * 3 / 2;
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Only the bitmap changes when a cell is reused.
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}
}
