package com.norrovel.photoup1.datamodels;

/**
 * filterMode stays 0 until setFilterMode is called; setName is stored but has no getter here.
 */
public class Filter
{
	String imagePath;
	String setName;
	int filterMode;
	public Filter(String imagePath,String setName)
	{
		this.imagePath = imagePath;
		this.setName = setName;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setFilterMode(int filterMode) {
		this.filterMode = filterMode;
	}
	public int getFilterMode() {
		return filterMode;
	}
}
