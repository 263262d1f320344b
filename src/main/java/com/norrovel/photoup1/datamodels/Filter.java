package com.norrovel.photoup1.datamodels;

/**
 * fileterIndex stays 0 until setFilterMode is called; setName is stored but has no getter here.
 */
public class Filter
{
	String imagePath;
	String setName;
	int fileterIndex;
	public Filter(String imagePath,String setName)
	{
		this.imagePath = imagePath;
		this.setName = setName;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setFilterMode(int fileterMode) {
		this.fileterIndex = fileterMode;
	}
	public int getFilterMode() {
		return fileterIndex;
	}
}
