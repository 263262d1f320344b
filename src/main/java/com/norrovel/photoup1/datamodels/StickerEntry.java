/*
 * Plain data for one sticker set: id, title, image and link fields and the store identifiers, each
 * with a getter and setter and no checks. Under bean naming, setMarket_type and the like match the
 * JSON keys market_type, market_id and banner_url as written.
 */
package com.norrovel.photoup1.datamodels;

/**
 * One sticker set of the store, as listed in assets/sticker_set.json and in designer.json's
 * banners; Jackson fills it through the setters.
 */
public class StickerEntry extends CoreJackson
{
	private int id;
	private String title;
	private String thumbnail;
	private String uri;
	private String desc;
	private String preview;
	private String market_type;
	private String market_id;
	private String banner_url;

	/**
	 * Any key and value handed here are ignored.
	 */
	@Override
	public void handleUnknown(String key, Object value)
	{
	}

	@Override
	public String toString()
	{
		// Short form for logs: id 3 titled "Cats" prints as 3-Cats.
		return id + "-" + title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getMarket_type() {
		return market_type;
	}

	public void setMarket_type(String market_type) {
		this.market_type = market_type;
	}

	public String getMarket_id() {
		return market_id;
	}

	public void setMarket_id(String market_id) {
		this.market_id = market_id;
	}

	public String getBanner_url() {
		return banner_url;
	}

	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}
}
