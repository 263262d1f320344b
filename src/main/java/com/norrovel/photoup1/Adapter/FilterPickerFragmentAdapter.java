/*
 * Splits the shared filter list into pages of four and builds one ItemPickerFragment per page for
 * a view pager. Each fragment gets the image paths of its filters, its page index and the filter
 * type code, and its taps go to the listener given at construction.
 */
package com.norrovel.photoup1.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.norrovel.photoup1.Listener.OnPagerItemClickedListener;
import com.norrovel.photoup1.subviews.ItemPickerFragment;
import com.norrovel.photoup1.utils.SharedInfo;

import java.util.ArrayList;

public class FilterPickerFragmentAdapter extends FragmentStatePagerAdapter {
	
	private OnPagerItemClickedListener pagerItemClickedListener;
	
	public FilterPickerFragmentAdapter(FragmentManager fm, OnPagerItemClickedListener pagerItemClickedListener) {
		super(fm);
		this.pagerItemClickedListener = pagerItemClickedListener;
		
		Log.e("CAM", "FilterPickerFragmentAdapter filterItems : "+ SharedInfo.filterItems.size());
	}

	@Override
	public Fragment getItem(int position) {
		
		int listSize = SharedInfo.filterItems.size();
		
		int offset = position * 4;
		// Clamps the last page: with 10 filters, page 2 has offset 8 and limit 10, so it gets two
		// paths.
		int limit = offset + 4 < listSize ? offset + 4 : listSize;
		
		ArrayList<String> mPaths = new ArrayList<String>();
		Log.e("CAM", "FilterPickerFragmentAdapter filterItems : "+ SharedInfo.filterItems.size());
		
		for(int i = offset; i < limit; i ++){
			Log.e("CAM", "--- --FilterPickerFragmentAdapter i : "+ i +", = "+ SharedInfo.filterItems.get(i).getImagePath());
			mPaths.add(SharedInfo.filterItems.get(i).getImagePath());
		}
		
		Log.e("CAM", "FilterPickerFragmentAdapter Count : "+ SharedInfo.filterItems.size());
		
		ItemPickerFragment f = ItemPickerFragment.newInstance(mPaths, position, SharedInfo.TYPE_FILTER);
		f.setListener(pagerItemClickedListener);
		
		return f;
	}

	@Override
	public int getCount() {
		// Dividing by 4.0 keeps the fraction so ceil rounds up: 10 filters give 3 pages, and an
		// empty list gives 0.
		return (int)Math.ceil(SharedInfo.filterItems.size() / 4.0);
	}
}
