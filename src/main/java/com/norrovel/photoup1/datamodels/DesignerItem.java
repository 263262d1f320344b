/*
 * Holds a designer's details read from JSON: plain properties filled through the setters, plus a
 * list of StickerEntry banners. handleUnknown ignores whatever key and value it is given.
 */
package com.norrovel.photoup1.datamodels;

import java.util.List;

/**
 * assets/designer.json: the designer's details and the banners of their sticker sets.
 */
public class DesignerItem extends CoreJackson
{
	private String name;
	private String website;
	private String email;
	private String profile;
	private String quip;
	private List<StickerEntry> banner;

	@Override
	public void handleUnknown(String key, Object value)
	{
	}

	@Override
	public String toString()
	{
		// The banner list prints through its own toString, each entry as id-title; a null list
		// shows as "null".
		return "designer : " + name + " " + banner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getQuip() {
		return quip;
	}

	public void setQuip(String quip) {
		this.quip = quip;
	}

	public List<StickerEntry> getBanner() {
		return banner;
	}

	public void setBanner(List<StickerEntry> banner) {
		this.banner = banner;
	}
}
