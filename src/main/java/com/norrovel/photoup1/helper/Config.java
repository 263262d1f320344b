/*
 * Builds the picture folder path under external storage from a string resource, creating the
 * folder when it is absent. The image path is that folder plus a file-name resource.
 */
package com.norrovel.photoup1.helper;

import android.content.Context;
import android.os.Environment;

import com.norrovel.photoup13.R;

import java.io.File;

public class Config
{

	/** @return link to picture folder */
	public static String getDirectory(Context c)
	{
		// No separator is inserted, so dir_path_main must begin with one to form a valid path.
		String path = Environment.getExternalStorageDirectory()
				+ ""
				+ c.getString(R.string.dir_path_main);
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdir();
		}
		return path;
	}

	/** @return link to picture file */
	public static String getImageFilePath(Context c)
	{
		return getDirectory(c) + c.getString(R.string.filename);
	}
}
