/*
 * Builds the rows of a mixed Item list: section items become header rows with a title, entry items
 * become rows with a title and an icon. getViewTypeCount and getItemViewType tell the list which
 * of the two layouts a row uses, so getView only receives a recycled view of the matching kind and
 * fills it in place.
 */
package com.norrovel.photoup1.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.norrovel.photoup1.datamodels.EntryItem;
import com.norrovel.photoup1.datamodels.Item;
import com.norrovel.photoup1.datamodels.SectionItem;
import com.norrovel.photoup13.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Share list rows: a section shows its title, an entry its icon and title. Icons under
 * file:///android_asset/ are read from the app's assets, others are fetched by AQuery.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

	/**
	 * Icon paths starting with this are read from assets, and the rest of the path is the asset
	 * name.
	 */
	private static final String ASSET_PREFIX = "file:///android_asset/";

	private final AQuery aq;
	private LayoutInflater mInflater;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		mInflater = LayoutInflater.from(context);
		aq = new AQuery(context);
	}

	@Override
	public int getViewTypeCount() {
		// Two kinds of row: 0 for sections, 1 for entries, matching getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isSection() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		View v = convertView;
		if (item.isSection()) {
			if (v == null) {
				v = mInflater.inflate(R.layout.share_section, parent, false);
			}
			((TextView) v.findViewById(R.id.text)).setText(((SectionItem) item).getTitle());
			return v;
		}

		EntryItem entry = (EntryItem) item;
		if (v == null) {
			v = mInflater.inflate(R.layout.share_row, parent, false);
		}
		((TextView) v.findViewById(R.id.text)).setText(entry.title);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		if (entry.icon_path != null && entry.icon_path.startsWith(ASSET_PREFIX)) {
			try {
				InputStream is = getContext().getAssets().open(entry.icon_path.substring(ASSET_PREFIX.length()));
				image.setImageBitmap(BitmapFactory.decodeStream(is));
				is.close();
			} catch (Exception e) {
				Log.e("EntryAdapter", "icon " + entry.icon_path, e);
				// A missing or unreadable asset leaves the row with no icon, instead of a recycled
				// row's old one.
				image.setImageBitmap(null);
			}
		} else {
			aq.id(image).image(entry.icon_path);
		}
		return v;
	}

}
