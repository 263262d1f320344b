/*
 * Holds static constants: default image width 720, storage threshold 5, a camera folder name, and
 * two arrays paired entry by entry.
 */
package com.norrovel.photoup1.utils;

public class ApplicationConfigs {
	public final static int DEFAULT_IMAGE_WIDTH = 720;
	public static final int STORAGE_SIZE_THRESHOLD = 5;
	public static final String FOLDER_DEFAULT_CAMERA = "Camera";
	public static final String[] galleryPackage = { "com.cooliris.media",
			"com.sec.android.gallery3d" };
	public static final String[] galleryClassName = {
			"com.cooliris.media.Gallery", "com.sec.android.gallery3d.app.Gallery" };

	public ApplicationConfigs() {
	}
}
