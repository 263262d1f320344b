package com.norrovel.photoup1.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrovel.photoup1.datamodels.StickerEntry;
import com.norrovel.photoup1.datamodels.StickerItem;
import com.norrovel.photoup1.datamodels.StickerSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.codehaus.jackson.map.ObjectMapper;

public class ListViewHelper {

	/**
	 * Sets the height to fit all rows so the list does not scroll by itself. For 3 rows of 40 px
	 * with a 2 px divider: 120 + 2*2 = 124.
	 */
	public static void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {
			return;
		}
		// measure every item to get the total height
		int totalHeight = 0;
		for (int size = 0; size < myListAdapter.getCount(); size++) {
			View listItem = myListAdapter.getView(size, null, myListView);
			// measure(0, 0) means UNSPECIFIED in both directions, so each row reports its natural
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// set the list view height to fit all items
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight
				+ (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
		// print height of adapter on logcat
		Log.i("height of listItem:", String.valueOf(totalHeight));
	}

	/**
	 * Assumes 5 columns and a fixed row height h; a partial last row counts as a row. For 12 items
	 * and h=100: 3 rows give 300, plus 2*12, so 324.
	 */
	public static void getListViewSize(GridView myListView, int h) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int size = 0; size < (myListAdapter.getCount() + 4) / 5; size++) {
			View listItem = myListAdapter.getView(size, null, myListView);
			listItem.measure(0, 0);
			totalHeight += h;
		}

		// set the grid view height to fit all rows
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight + 2 * (myListAdapter.getCount());
		myListView.setLayoutParams(params);
		// print height of adapter on logcat
		Log.i("height of listItem:", String.valueOf(totalHeight));
	}
	
	public static ArrayList<StickerSet> getJsonSticker(Context context,ArrayList<StickerSet> arrTmpData) {

		// Computed but not used by the code below.
		boolean isSamsung = Build.MANUFACTURER.toLowerCase().contains("samsung");
		try {
			ObjectMapper om = new ObjectMapper();
			StickerItem r = null;
			try {
				// get the JSON listing the sticker sets
				InputStream is = context.getAssets().open("sticker_set.json");

				// map to our wrapper object
				r = om.readValue(is, StickerItem.class);
			} catch (IOException e) {

				Log.e("", "", e);
			} catch (Exception e) {
				
				Log.e("", "", e);
			}
			// If reading or parsing failed, r is null here; the outer catch then logs it and the
			// list is returned without new entries.
			List<StickerEntry> item = r.getStickers();
			if (item.size() > 0) {
				for (int i = 0; i < item.size(); i++) {
					StickerSet tmp = new StickerSet();
					tmp.setTitle(item.get(i).getTitle());
					tmp.setId(item.get(i).getId());
					tmp.setThumbPath(item.get(i).getThumbnail());
					tmp.setUrlDownload(item.get(i).getUri());
					tmp.setDesc(item.get(i).getDesc());
					tmp.setPreview(item.get(i).getPreview());
					tmp.setMarket_type(item.get(i).getMarket_type());
					tmp.setMarket_id(item.get(i).getMarket_id());
					arrTmpData.add(tmp);
				}
				// Sets with the same title are equal, so only the first of each title stays; the
				// others keep the order in which their titles first appear.
				final List<String> titles = new ArrayList<String>();
				for (StickerSet set : arrTmpData) titles.add(set.getTitle());
				Set<StickerSet> s = new TreeSet<StickerSet>(
						new Comparator<StickerSet>() {

							@Override
							public int compare(StickerSet o1,
									StickerSet o2) {
								return titles.indexOf(o1.getTitle())
										- titles.indexOf(o2.getTitle());
							}
						});
				s.addAll(arrTmpData);
				// Clearing and refilling keeps the caller's list instance, which is also the
				// return value.
				arrTmpData.clear();
				arrTmpData.addAll(s);
				return arrTmpData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "", e);
		}
		return arrTmpData;
	}
}
