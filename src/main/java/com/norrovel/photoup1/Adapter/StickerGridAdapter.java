/*
 * Fills a grid with one square ImageView per sticker, loading each sticker's image file through
 * AQuery at the adapter's size.
 */
package com.norrovel.photoup1.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.norrovel.photoup1.datamodels.Sticker;
import com.norrovel.photoup1.utils.BitmapCache;
import com.norrovel.photoup1.utils.Unit;
import com.norrovel.photoup13.R;

import java.io.File;
import java.util.ArrayList;

public class StickerGridAdapter extends BaseAdapter {
	/**
	 * Starts as 150 dp and is converted to pixels once in the constructor; later setSize values
	 * are used as pixels directly.
	 */
	int size = 150;
	private Context mContext;
	private final ArrayList<Sticker> stickers;
	private final AQuery aq;
	private BitmapCache cache;

	public void setSize(int size) {
		this.size = size;
	}

	public StickerGridAdapter(Context c, ArrayList<Sticker> stickers) {
		mContext = c;
		this.stickers = stickers;
		cache = new BitmapCache();
		cache.setScaleSize(mContext.getResources().getDimensionPixelSize(R.dimen.picker_item_size));
		// Runs after the field initializer, so the default becomes the pixel size for this screen
		// density.
		size = Unit.dpToPx(mContext, size);
		aq = new AQuery(mContext);
	}

	public int getCount() {
		return stickers.size();
	}

	public Sticker getItem(int position) {
		return stickers.get(position);
	}

	public long getItemId(int position) {
		// Every item reports the same id, so ids cannot tell stickers apart.
		return 0;
	}

	// returns an ImageView for the sticker at position, reusing convertView when possible
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only new views get the square layout and padding; a recycled view keeps the size it was
		// built with.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(16, 8, 16, 8);
		} else {
			imageView = (ImageView) convertView;
		}
		// Reloads the image on every bind, with size as AQuery's target width.
		aq.id(imageView).image(new File(stickers.get(position).getImagePath()),
				size);
		return imageView;
	}
}
