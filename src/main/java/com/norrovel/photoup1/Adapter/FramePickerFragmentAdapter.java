/*
 * Pages the shared frame list into groups of four for a view pager, giving each ItemPickerFragment
 * the thumbnail paths of its frames, its page index and the frame type code, with taps sent to the
 * listener passed in.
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

public class FramePickerFragmentAdapter extends FragmentStatePagerAdapter {
	
	private OnPagerItemClickedListener pagerItemClickedListener;
	
	public FramePickerFragmentAdapter(FragmentManager fm, OnPagerItemClickedListener pagerItemClickedListener) {
		super(fm);
		this.pagerItemClickedListener = pagerItemClickedListener;
	}
	
	@Override
	public Fragment getItem(int position) {
		
		int listSize = SharedInfo.frameItems11.size();
		
		int offset = position * 4;
		// The end index is exclusive and capped at the list size, so the final page may hold fewer
		// than four thumbnails.
		int limit = offset + 4 < listSize ? offset + 4 : listSize;
		
		ArrayList<String> mPaths = new ArrayList<String>();
		
		for(int i = offset; i < limit; i ++)
			mPaths.add(SharedInfo.frameItems11.get(i).getThumbPath());
		
		Log.e("CAM", "FramePickerFragmentAdapter Count : "+ mPaths.size());
		
		ItemPickerFragment f = ItemPickerFragment.newInstance(mPaths, position, SharedInfo.TYPE_FRAME);
		f.setListener(pagerItemClickedListener);
		return f;
	}
	
	@Override
	public int getCount() {
		// The page count rounds up, matching the four-per-page slicing in getItem.
		return (int)Math.ceil(SharedInfo.frameItems11.size() / 4.0);
	}

}
