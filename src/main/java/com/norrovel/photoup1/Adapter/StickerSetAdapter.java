/*
 * Binds sticker sets to list rows showing a title and a thumbnail, taken from a URL through AQuery
 * or, for local sets, decoded from the first sticker's image file. A designer-page mode adds a
 * price, a more icon and a white background to each row.
 */
package com.norrovel.photoup1.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.norrovel.photoup1.datamodels.StickerSet;
import com.norrovel.photoup13.R;

import java.io.File;
import java.util.ArrayList;

public class StickerSetAdapter extends BaseAdapter {
	private final AQuery aq;
	private final Context context;
	private ArrayList<StickerSet> stickerSets;
	private LayoutInflater mInflater;

	/**
	 * Set through setDesignerPage and read on each getView, so rows bound afterwards pick up the
	 * change.
	 */
	boolean isDesignerPage = false;

	public void setDesignerPage(boolean designerPage) {
		isDesignerPage = designerPage;
	}

	public StickerSetAdapter(Context context, ArrayList<StickerSet> objects) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		stickerSets = objects;
		aq = new AQuery(context);
	}

	public int getCount() {
		return stickerSets.size();
	}

	public StickerSet getItem(int pos) {
		return stickerSets.get(pos);
	}

	public long getItemId(int pos) {
		return stickerSets.get(pos).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		StickerSet item = stickerSets.get(position);
		View v = convertView;
		// Inflates with attachToRoot false because the list adds the row itself.
		if (v == null) {
			v = mInflater.inflate(R.layout.row_item, parent, false);
		}
		ImageView image = (ImageView) v.findViewById(R.id.image);
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setText(item.getTitle());
		// The extra views are looked up only in this branch, so the row layout must contain
		// tmgMore and txtPrice for designer pages.
		if(isDesignerPage){
				ImageView tmgMore = (ImageView) v.findViewById(R.id.tmgMore);
				tmgMore.setVisibility(View.VISIBLE);
				v.setBackgroundColor(Color.WHITE);
		
				TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);
				txtPrice.setVisibility(View.VISIBLE);
				txtPrice.setText(item.getPrice());
			
		}

		// Any thumb path containing "http" is loaded as a URL; a null path falls through to the
		// local branch.
		if (item.getThumbPath() != null && item.getThumbPath().contains("http")) {
			aq.id(image).image(
					item.getThumbPath());
		
		} else {
			// local set: use the first sticker's image as the thumbnail
			try {
				// Fails into the catch when the set has no stickers or the path is unusable; the
				// row's image is then cleared, so a recycled row shows no other set's picture.
				Uri stickerImageUri = Uri
						.fromFile(new File(item.getStickerItems().get(0)
								.getImagePath()));
				// decodeFile returns null for an unreadable file, which simply clears the image.
				Bitmap bitmapImage = BitmapFactory.decodeFile(stickerImageUri
						.getPath());
				image.setImageBitmap(bitmapImage);
			} catch (Exception e) {
				image.setImageBitmap(null);
			}

		}

		return v;
	}

}
