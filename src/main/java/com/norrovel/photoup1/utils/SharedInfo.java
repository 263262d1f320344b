/*
 * Holds process-wide static state shared between screens: content folder paths, request and result
 * codes, screen metrics, selection indices, and the sticker, filter and frame lists that the init
 * methods build by scanning folders. PATH_FILTER, PATH_STICKERS and PATH_FRAMES must be set before
 * initFilter, initStickers and initFrames run, since each lists the subfolders under its path.
 * Subfolders and PNG files are picked with DirFilter and PngFilter and ordered with
 * IgnoreCaseSetComparator, and Mac metadata folders are deleted from disk on the way.
 * getStickerSet and getSticker build the sticker sets lazily on first use.
 */
package com.norrovel.photoup1.utils;

import android.util.Log;

import com.norrovel.photoup1.datamodels.Filter;
import com.norrovel.photoup1.datamodels.Frame;
import com.norrovel.photoup1.datamodels.Sticker;
import com.norrovel.photoup1.datamodels.StickerSet;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Used to save any common information between activities
 */
public class SharedInfo {
	/**
	 * Root scanned by initFrames; each set folder under it holds Frame_1x1 and Frame_4x3
	 * subfolders, and the root holds the thumb_bd00.png placeholder.
	 */
	public static String PATH_FRAMES;
	public static String PATH_FRAMES_11;
	public static String PATH_FRAMES_43;
	public static String PATH_STICKERS;
	public static String PATH_FILTER;
	
	public static final int REQUEST_SHOP_INTENT = 7;
	
	public static final int REQUEST_LOW_STORAGE = 11;
	public static final int REQUEST_ACTION_TAKE_PHOTO = 12;
	
	public static final int NO_CHANGES = 1000, NEW_STICKERS = 1001, NEW_FRAMES = 1002,
			GO_TO_CAMERA = 1003, NEW_FILTER = 1004;
	
	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	public static final int REQUEST_CODE_GALLERY_CROP_IMAGE = 3;
	public static final int REQUEST_CODE_LEAVE_EDIT = 4;
	
	public static final int DIALOG_POSITIVE_CODE = 111;
	public static final int DIALOG_NEUTRAL_CODE = 0;
	public static final int DIALOG_NEGATIVE_CODE = -111;
	
	public static final int ORIENT_PORT_UP = 0, ORIENT_PORT_UPSIDE_DOWN = 180,
							ORIENT_LAND_UP = 270, ORIENT_LAND_UPSIDE_DOWN = 90;
	
	public static String CURRENT_LOCALE = "en-US";
	
	public static int SCREEN_ORIENTATION = 0;
	/**
	 * Null until initStickers runs; both sticker getters call it when the list is still null.
	 */
	public static ArrayList<StickerSet> stickerSets;
	public static ArrayList<Filter> filterItems;
	/**
	 * Display names filled by initFilter with a fixed list of 15, independent of which filter
	 * files are found.
	 */
	public static ArrayList<String> filterName;
	public static ArrayList<Frame> frameItems;
	public static ArrayList<Frame> frameItems11;
	public static ArrayList<Frame> frameItems43;
	
	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;
	public static float SCREEN_DENSITY;
	
	/**
	 * Index into stickerSets; a value of -1 is reset to 0 by both sticker getters before use.
	 */
	public static int currentStickerSet = 0;
	public static int currentFrameSelect = 0;
	public static int currentFilterSelect = 0;
	public static float focusPositionX = 0;
	public static float focusPositionY = 0;
	
	public static final int TYPE_STICKER = 1, TYPE_FRAME = 2, TYPE_FRAME11 = 3, TYPE_FRAME43 = 4, TYPE_FILTER = 5;
	
	public static final int MEDIA_TYPE_PHOTO = 1;
	public static final int MEDIA_TYPE_IMAGE = 3;
	
	static class PngFilter implements FileFilter {
		private String[] extension = { "png" };

		@Override
		public boolean accept(File pathname) {
			if (!pathname.isDirectory()) {

				// check all files with defined extension that doesn't contain "._" (Mac hidden file)
				String name = pathname.getName().toLowerCase(new Locale(SharedInfo.CURRENT_LOCALE));
				// A name passes when it ends with an entry of extension and contains no "._"; for
				// example "A.PNG" passes after lowercasing, while "._a.png" does not.
				for (String anExt : extension) {
					if (name.endsWith(anExt) && !name.contains("._")) {
						return true;
					}
				}
			}
			return false;
		}
	}

	static class DirFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {

			if (pathname.isDirectory()) {
				return true;
			} else {
				return false;
			}
		}
	}

	// natural-order comparison of file names; letters are compared ignoring case
	static class IgnoreCaseSetComparator implements Comparator<File> {
		/**
		 * Cursors, lengths and names of the current pair live in fields so compareNumbers and
		 * compareOther can move the cursors; each compare call overwrites them.
		 */
		private int pos1;
		private int len1;

		private int pos2;
		private int len2;

		private String str1;
		private String str2;

		@Override
		public int compare(File s1, File s2) {
			str1 = s1.getName();
			str2 = s2.getName();

			len1 = str1.length();
			len2 = str2.length();

			int result = 0;

			pos1 = 0;
			pos2 = 0;

			while (result == 0 && pos1 < len1 && pos2 < len2) {

				char ch1 = str1.charAt(pos1);
				char ch2 = str2.charAt(pos2);

				if (Character.isDigit(ch1)) {
					if (Character.isDigit(ch2)) {
						result = compareNumbers();
					} else {
						result = -1;
					}
				} else if (Character.isLetter(ch1)) {
					if (Character.isLetter(ch2)) {
						result = compareOther(true);
					} else {
						result = 1;
					}
				} else {
					if (Character.isDigit(ch2)) {
						result = 1;
					} else if (Character.isLetter(ch2)) {
						result = -1;
					} else {
						result = compareOther(false);
					}
				}

				// After compareNumbers the cursors sit on the last digit of each run, so this step
				// moves both past the run.
				pos1++;
				pos2++;
			}

			if (result == 0) {
				result = len1 - len2;
			}

			return result;
		}

		/**
		 * Compares whole digit runs by value: leading zeros are skipped, a run with more
		 * significant digits is larger, and equal lengths are compared digit by digit.
		 */
		private int compareNumbers() {

			int end1 = pos1 + 1;

			while (end1 < len1 && Character.isDigit(str1.charAt(end1))) {
				end1++;
			}
			// This local shadows the field and holds the full run length including leading zeros.
			int len1 = end1 - pos1;

			while (pos1 < end1 && str1.charAt(pos1) == '0') {
				pos1++;
			}

			int end2 = pos2 + 1;

			while (end2 < len2 && Character.isDigit(str2.charAt(end2))) {
				end2++;
			}
			int len2 = end2 - pos2;

			while (pos2 < end2 && str2.charAt(pos2) == '0') {
				pos2++;
			}

			int result = end1 - pos1 - (end2 - pos2);

			if (result == 0) {
				while (pos1 < end1 && pos2 < end2) {
					result = str1.charAt(pos1++) - str2.charAt(pos2++);

					if (result != 0) {
						return result;
					}
				}
				// Stepping back one lets the caller's increment land on the character right after
				// each run.
				pos1--;
				pos2--;
				// Equal values are ordered by run length, so the run with more leading zeros sorts
				// first: "007" against "7" gives 1 - 3 = -2.
				result = len2 - len1;
			}

			return result;
		}

		/**
		 * Letters are compared by upper case first, and only if those differ by lower case; for
		 * example 'a' against 'A' gives 0, and 'a' against 'B' gives 'a' - 'b' = -1.
		 */
		private int compareOther(boolean ignoreCase) {
			char ch1 = str1.charAt(pos1);
			char ch2 = str2.charAt(pos2);

			if (ch1 == ch2) {
				return 0;
			}

			if (ignoreCase) {
				ch1 = Character.toUpperCase(ch1);
				ch2 = Character.toUpperCase(ch2);

				if (ch1 != ch2) {
					ch1 = Character.toLowerCase(ch1);
					ch2 = Character.toLowerCase(ch2);
				}
			}

			return ch1 - ch2;
		}
	}

	// ===================================================================================

	public static ArrayList<Sticker> getStickerSet() {
		ArrayList<Sticker> result;

		if (stickerSets == null) {
			initStickers();
		}
		if (currentStickerSet == -1) {
			currentStickerSet = 0;
		}
		// Any failure, such as an index past the end when no sets were found, yields an empty list
		// instead of an exception.
		try {
			result = stickerSets.get(currentStickerSet).getStickerItems();
		} catch (Exception e) {
			result = (new ArrayList<Sticker>());
		}

		return result;
	}
	
	// ===================================================================================
	public static Sticker getSticker(int position){
		if (stickerSets == null) {
			initStickers();
		}
		if (currentStickerSet == -1) {
			currentStickerSet = 0;
		}
		
		// Unlike getStickerSet, an index outside stickerSets is not caught here.
		return stickerSets.get(currentStickerSet).getStickerCurrentSet(position);
	}
	
	// ===================================================================================
	public static void initFilter(){
		Log.e("CAM","initFilter ");
		// The list object is kept and cleared, so references held elsewhere see the rebuilt
		// content.
		if (filterItems != null) {
			filterItems.clear();
		} else {
			filterItems = new ArrayList<Filter>();
		}

		// at filter dir, get all filter directories
		Log.e("CAM","SharedInfo.PATH_FILTER : " + SharedInfo.PATH_FILTER);
		File[] subDir = (new File(PATH_FILTER)).listFiles(new DirFilter());
		Log.e("CAM","filterSets  size : " + subDir.length);
		Arrays.sort(subDir, new IgnoreCaseSetComparator());
		Log.e("CAM","sorted   ");
		// now we add filter items
		File[] filterSetItems;

		for (File filterSet : subDir) {

			// remove Mac metadata directories
			String fN = filterSet.getName();
			Log.e("CAM","initFilter folderName : " + fN);
			if (fN.equalsIgnoreCase(".DS_Store") || fN.equalsIgnoreCase("__MACOSX")) {
				FileSystemManager.deleteDirectory(filterSet);
				continue;
			}

			filterSetItems = (new File(filterSet.getPath())).listFiles(new PngFilter());

			Arrays.sort(filterSetItems, new IgnoreCaseSetComparator());

			// Files are added folder by folder in sorted order, so all filters of an earlier
			// folder come before any of a later one.
			for (File filterSetItem : filterSetItems) {

				Log.e("CAM","initFilter : " + filterSetItem.getPath());
				filterItems.add(new Filter(filterSetItem.getPath(), filterSet.getName()));
			}
		}
		
		filterName = new ArrayList<String>();
		filterName.add("No Filter");
		filterName.add("Coffee");
		filterName.add("Mineral");
		filterName.add("Blue Tonic");
		filterName.add("Lavender");
		filterName.add("Oreo");
		filterName.add("MilkTea");
		filterName.add("Soda");
		filterName.add("BerryFrappe");
		filterName.add("Latte");
		filterName.add("Sugar");
		filterName.add("WhipCream");
		filterName.add("Earl Grey");
		filterName.add("Vanilla");
		filterName.add("RoseTea");
	}
	
	// ===================================================================================
	public static void initStickers() {
		if (stickerSets != null) {
			stickerSets.clear();
		} else {
			stickerSets = new ArrayList<StickerSet>();
		}

		// at stickers dir, get all sticker directories

		File[] subDir = (new File(PATH_STICKERS)).listFiles(new DirFilter());
		Arrays.sort(subDir, new IgnoreCaseSetComparator());

		// add sticker items

		ArrayList<Sticker> tmpStickerList = new ArrayList<Sticker>();
		String folderName;
		int uniId;

		for (File stickerSet : subDir) {
			
			// directory names are "<id>-<set name>"
			String fName = stickerSet.getName();
			// For a name like "3-Cats" this gives "Cats"; with no "-", indexOf returns -1 and the
			// whole name is kept.
			folderName = fName.substring(fName.indexOf("-")+1);
			Log.d("CAM","initStickers folderName : " + fName);
			// remove Mac metadata directories
			tmpStickerList.clear();

			if (fName.equalsIgnoreCase(".DS_Store") || fName.equalsIgnoreCase("__MACOSX")) {
				FileSystemManager.deleteDirectory(stickerSet);
				continue;
			}
			// The part before the first "-" is the set's id; a folder whose name does not start
			// with a number is no sticker set and is skipped.
			try {
				uniId = Integer.valueOf(fName.split("-")[0]);
			} catch (NumberFormatException e) {
				continue;
			}

			// These files are not sorted, so stickers keep the order listFiles returns, which is
			// not specified.
			File[] stickerSetItems = (new File(stickerSet.getPath())).listFiles(new PngFilter());
			
			// The count is rounded up to a multiple of 4, but only indices below the file count
			// add a sticker, so with 5 files the loop runs 8 times and adds 5.
			int childrenCount = (int) (Math.ceil(stickerSetItems.length / 4.0)) * 4;
			
			for (int i = 0; i < childrenCount; i++) {
				if (i < stickerSetItems.length) {
					File item = stickerSetItems[i];
					tmpStickerList.add(new Sticker(uniId, item.getPath(), folderName));

				}
			}

			stickerSets.add(new StickerSet(folderName, tmpStickerList));
		}
	}

	// ===================================================================================
	public static void initFrames() {
		// Only frameItems is tested, so the three lists are assumed to be created and cleared
		// together.
		if (frameItems != null) {
			frameItems.clear();
			frameItems11.clear();
			frameItems43.clear();
		} else {
			frameItems = new ArrayList<Frame>();
			frameItems11 = new ArrayList<Frame>();
			frameItems43 = new ArrayList<Frame>();
		}
		
		// Each size list starts with the root placeholder, using "-" as its folder name.
		frameItems11.add(new Frame(PATH_FRAMES+"/thumb_bd00.png", PATH_FRAMES+"/thumb_bd00.png", "-", TYPE_FRAME11));
		frameItems43.add(new Frame(PATH_FRAMES+"/thumb_bd00.png", PATH_FRAMES+"/thumb_bd00.png", "-", TYPE_FRAME43));
		
		// at frames dir, get all frame directories
		File[] subDir = (new File(PATH_FRAMES)).listFiles(new DirFilter());
		Arrays.sort(subDir, new IgnoreCaseSetComparator());

		// add frames items
		File[] frameSetItems11, frameSetItems43;
		String folderName;

		for (File frameSet : subDir) {
			
			// remove Mac metadata directories
			if (frameSet.getName().equalsIgnoreCase(".DS_Store") || frameSet.getName().equalsIgnoreCase("__MACOSX")) {
				FileSystemManager.deleteDirectory(frameSet);
				continue;
			}

			// get folder name
			String fName = frameSet.getName();
			folderName = fName.substring(fName.indexOf("-")+1);
			
			frameSetItems11 = (new File(frameSet.getPath()+"/Frame_1x1")).listFiles(new PngFilter());
			Arrays.sort(frameSetItems11, new IgnoreCaseSetComparator());
			
			int childrenCount = (int) (Math.ceil(frameSetItems11.length / 4.0)) * 4;

			// For the first set the placeholder already fills one slot, so the files and the
			// placeholder round up together. With 5 files, 8 - 1 = 7 entries, and with the
			// placeholder the list reaches 8; with 4 files it is the same 7.
			if(frameItems11.size() <= 1){
				childrenCount = (int) (Math.ceil((frameSetItems11.length + 1) / 4.0)) * 4 - 1;
			}
			
			for (int i = 0; i < childrenCount; i++) {
				// if directories doesn't contain enough file to have number of exact multiply of 4. we create
				// empty ones for it
				if (i < frameSetItems11.length) {

					File item = frameSetItems11[i];
					// The thumbnail is expected beside the frame in a thumb subfolder, e.g.
					// ".../Frame_1x1/a.png" maps to ".../Frame_1x1/thumb/a.png".
					fName = item.getParent()+"/thumb/"+item.getName();
					
					frameItems11.add(new Frame(item.getPath(), fName, folderName, TYPE_FRAME11));
					
				} else {
					// Empty frames pad each 1x1 set to whole rows of four; with 6 files in a later
					// set, 2 blanks are added.
					frameItems11.add(new Frame("", "", folderName));
				}
			}
			
			frameSetItems43 = (new File(frameSet.getPath()+"/Frame_4x3")).listFiles(new PngFilter());
			Arrays.sort(frameSetItems43, new IgnoreCaseSetComparator());
			
			// The 4x3 loop has no padding branch, so this list gets exactly one frame per PNG and
			// no blanks.
			childrenCount = (int) (Math.ceil(frameSetItems43.length / 4.0)) * 4;
			
			for (int i = 0; i < childrenCount; i++) {
				if (i < frameSetItems43.length) {

					File item = frameSetItems43[i];
					fName = item.getParent()+"/thumb/"+item.getName();
					
					frameItems43.add(new Frame(item.getPath(), fName, folderName, TYPE_FRAME43));
					
				} 
			}
		}
		
	}
	
}
