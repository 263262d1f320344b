/*
 * One share target filled by Jackson, holding a title, a thumbnail path and a package name, which
 * toString prints as three labeled lines.
 */
package com.norrovel.photoup1.datamodels;

public class ShareEntry extends CoreJackson {
	public String title;
	public String thumb_path;
	public String packageName;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}

	/**
	 * The setter name differs in case from the field, so Jackson binds this setter to the key
	 * packagename while the public field takes packageName.
	 */
	public void setPackagename(String packageApp) {
		this.packageName = packageApp;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb_path() {
		return thumb_path;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Left empty, so JSON keys with no matching field or setter are dropped instead of failing
	 * deserialization.
	 */
	@Override
	public void handleUnknown(String key, Object value) 
	{
		
		
	}
	
	
	@Override
	public String toString() 
	{
		return "title : " + title + "\nthumb_path : " + thumb_path + "\npackageName : " + packageName ;
	}
}
