/*
 * Describes a sticker set: title, description, download URL, thumbnail, preview, market type and
 * id, price, and its Sticker items. The price starts as FREE until setPrice replaces it.
 * getStickerItems hands out the live list, so callers that change it change the set.
 */
package com.norrovel.photoup1.datamodels;

import java.util.ArrayList;

public class StickerSet 
{
	int id;
	String desc;
	String urlDownload;
	String title;
	String thumbPath;
	private String preview;
	private String price = "FREE";
	ArrayList<Sticker> stickerItems = new ArrayList<Sticker>();
	
	public StickerSet()
	{
		stickerItems.clear();
	
	}
	
	public StickerSet(String strname,ArrayList<Sticker> stickerItem)
	{
		this.title =strname;
		// Copies the given stickers into this set's own list, so later changes to the caller's
		// list do not reach it; a null argument makes addAll throw.
		stickerItems.clear();
		stickerItems.addAll(stickerItem);
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String toString() 
	{
		// Returns the title alone, which is null when neither the named constructor nor setTitle
		// set one.
		return title ; 
	}
	
	public Sticker getStickerCurrentSet(int pos)
	{
		// Throws IndexOutOfBoundsException when pos is below zero or not less than the number of
		// stickers.
		return getStickerItems().get(pos);	
	}

	public ArrayList<Sticker> getStickerItems() {
		return stickerItems;
	}

	public String getUrlDownload() {
		return urlDownload;
	}

	public void setUrlDownload(String urlDownload) {
		this.urlDownload = urlDownload;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	private String market_type;
	private String market_id;
	
	
	
	public void setMarket_type(String market_type) {
		this.market_type = market_type;
	}

	public void setMarket_id(String market_id) {
		this.market_id = market_id;
	}

	
	
	public String getMarket_type() {
		return market_type;
	}

	public String getMarket_id() {
		return market_id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
