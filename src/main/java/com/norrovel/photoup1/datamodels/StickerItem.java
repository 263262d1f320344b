/*
 * Jackson root whose stickers list is filled through setStickers; unknown keys are discarded and
 * toString labels the list as content.
 */
package com.norrovel.photoup1.datamodels;

import java.util.List;

public class StickerItem extends CoreJackson
{
	private List<StickerEntry> stickers;

	@Override
	public void handleUnknown(String key, Object value)
	{

		
	}
	
	@Override
	public String toString()
	{
		return "content : " + stickers;
	}

	public List<StickerEntry> getStickers() {
		return stickers;
	}

	public void setStickers(List<StickerEntry> stickers) {
		this.stickers = stickers;
	}


	
}
