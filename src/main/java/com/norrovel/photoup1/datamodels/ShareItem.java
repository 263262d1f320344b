/*
 * Jackson root holding the list of share entries; unknown keys are ignored and toString prints the
 * list's own text.
 */
package com.norrovel.photoup1.datamodels;

import java.util.List;

public class ShareItem extends CoreJackson{

	public List<ShareEntry> share;

	public List<ShareEntry> getShare() {
		return share;
	}

	public void setShare(List<ShareEntry> share) {
		this.share = share;
	}

	@Override
	public void handleUnknown(String key, Object value) {
		
	}
	
	@Override
	public String toString() 
	{
		return "share : " + share;
	}
}
