package com.norrovel.photoup1.Listener;

/**
 * Reports a tap as a page index of the pager plus the item's index within that page.
 */
public abstract interface OnPagerItemClickedListener
{
	public abstract void onPagerItemClicked(int pagerPosition, int itemPosition);
}
