package com.norrovel.photoup1.datamodels;

/**
 * One sticker image of a set. A copy placed on the editing surface also keeps where it stands
 * (its top-left corner) and its size there, in photo pixels; width 0 means not placed yet.
 */
public class Sticker {
	int setId;
	String imagePath;
	String setName;
	/**
	 * All four stay 0 until setPosition and setSize, so width 0 marks an unplaced sticker.
	 */
	float x, y, width, height;

	public Sticker(int setId, String imagePath, String setName) {
		this.setId = setId;
		this.imagePath = imagePath;
		this.setName = setName;
	}

	public Sticker(Sticker sticker) {
		// Copies the placement too, so the copy moves and resizes without touching the source.
		this(sticker.setId, sticker.imagePath, sticker.setName);
		x = sticker.x;
		y = sticker.y;
		width = sticker.width;
		height = sticker.height;
	}

	public String getImagePath() {
		return imagePath;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** True when the point lies on the sticker's rectangle. */
	public boolean contains(float px, float py) {
		// Edges count as inside. With x 10 and width 20, px 10 through 30 hits.
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
}
