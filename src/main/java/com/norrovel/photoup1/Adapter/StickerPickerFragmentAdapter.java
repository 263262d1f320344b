/*
 * Pages the shared sticker set into groups of four for a view pager, building an
 * ItemPickerFragment per page from the stickers' image paths, the page index and the sticker type
 * code.
 */
package com.norrovel.photoup1.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norrovel.photoup1.Listener.OnPagerItemClickedListener;
import com.norrovel.photoup1.subviews.ItemPickerFragment;
import com.norrovel.photoup1.utils.SharedInfo;

import java.util.ArrayList;

public class StickerPickerFragmentAdapter extends FragmentStatePagerAdapter {

	private OnPagerItemClickedListener pagerItemClickedListener;

	public StickerPickerFragmentAdapter(FragmentManager fm,
			OnPagerItemClickedListener pagerItemClickedListener) {
		super(fm);
		this.pagerItemClickedListener = pagerItemClickedListener;

	}

	@Override
	public Fragment getItem(int position) {
		int listSize = SharedInfo.getStickerSet().size();

		int offset = position * 4;
		// A sticker's index in the whole set is offset plus its slot: page 3 covers indices 12 to
		// 15 when at least 16 stickers exist.
		int limit = offset + 4 < listSize ? offset + 4 : listSize;

		ArrayList<String> mPaths = new ArrayList<String>();
		for (int i = offset; i < limit; i++) {
			mPaths.add(SharedInfo.getSticker(i).getImagePath());
		}
		ItemPickerFragment f = ItemPickerFragment
				.newInstance(mPaths, position, SharedInfo.TYPE_STICKER);
		f.setListener(pagerItemClickedListener);
		return f;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last page still counts.
		return (int) Math.ceil(SharedInfo.getStickerSet().size() / 4.0);
	}

}
