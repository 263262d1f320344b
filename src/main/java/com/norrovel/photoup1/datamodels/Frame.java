package com.norrovel.photoup1.datamodels;

/**
 * A frame image drawn over the whole photo, with its picker thumbnail. The padding frames that
 * fill a picker page have empty paths and type 0.
 */
public class Frame {
	String imagePath;
	String thumbPath;
	/**
	 * setName and type have no getters; only code in this package reads them.
	 */
	String setName;
	int type;

	public Frame(String imagePath, String thumbPath, String setName, int type) {
		this.imagePath = imagePath;
		this.thumbPath = thumbPath;
		this.setName = setName;
		this.type = type;
	}

	public Frame(String imagePath, String thumbPath, String setName) {
		// Such frames get type 0, the same as padding frames.
		this(imagePath, thumbPath, setName, 0);
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getThumbPath() {
		return thumbPath;
	}
}
