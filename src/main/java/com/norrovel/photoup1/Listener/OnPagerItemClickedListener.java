package com.norrovel.photoup1.Listener;

/**
 * Reports a tap as the picker's type code plus the item's index in the whole list.
 */
public interface OnPagerItemClickedListener
{
	void onPagerItemClicked(int type, int position);
}
