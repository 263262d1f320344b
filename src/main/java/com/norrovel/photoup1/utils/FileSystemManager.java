/*
 * Static file helpers: copying an asset once, unpacking zip archives, recursive delete, copy, move
 * and rename, and creating a temp file on external storage. The two extractZipFile overloads share
 * one loop: each entry is checked by isInsideDirectory against the output folder, its directories
 * are made as needed, and only names with a dot are written as files. Failures are printed and
 * turned into a null return or ignored, not thrown.
 */
package com.norrovel.photoup1.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileSystemManager {
	public static boolean isPlugSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Copies an asset into destPath only when the target file does not exist yet; an existing file
	 * is left untouched and its path is still returned. Returns null if any step throws, after
	 * removing the partial file so a later call copies again.
	 */
	public static String moveFileFromAssets(Context context, String targetFile,
			String destPath) {
		String fileName = targetFile;
		if (targetFile.indexOf("/") > -1) {
			// The slash is kept: 'fonts/a.ttf' gives '/a.ttf', so with destPath '/sd/x/' the
			// result path is '/sd/x//a.ttf'.
			fileName = targetFile.substring(targetFile.lastIndexOf("/"));
		}
		if (!destPath.endsWith("/")) {
			destPath += "/";
		}
		File sdPath = new File(destPath);
		boolean isExits = sdPath.exists();// create that folder
		if (!isExits) {
			sdPath.mkdirs();
		}
		String resultPath = destPath + fileName;
		File originalF = new File(resultPath);
		try {
			boolean isCreateOK = originalF.createNewFile();
			if (isCreateOK == true) {
				BufferedOutputStream bufEcrivain = new BufferedOutputStream(
						new FileOutputStream(originalF));
				BufferedInputStream sourceReader = new BufferedInputStream(
						context.getResources().getAssets().open(targetFile));

				byte[] buff = new byte[65536];
				int len = buff.length;

				// read returns -1 at the end of the asset, and the len > 0 test ends the loop on
				// it.
				while (true) {
					len = sourceReader.read(buff);
					if (len > 0) {
						bufEcrivain.write(buff, 0, len);
					} else {
						break;
					}
				}
				bufEcrivain.flush();
				bufEcrivain.close();
				sourceReader.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			originalF.delete();
			resultPath = null;
		}
		return resultPath;
	}

	/**
	 * Unpacks next to the zip, into the folder part of its path, and returns the shortest entry
	 * directory seen. Example: '/sd/x/a.zip' holding 'pack/' and 'pack/img/1.png' yields
	 * '/sd/x/pack/' then '/sd/x/pack/img/', and returns '/sd/x/pack/'.
	 */
	public static String extractZipFile(String targetZipFile,
			boolean bDeleteOriginal) {
		String resPath = "";
		try {
			// A path without '/' makes lastIndexOf return -1, substring throws, and the catch
			// returns null.
			String masterPath = targetZipFile.substring(0,
					targetZipFile.lastIndexOf("/"));
			File f = new File(masterPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			ZipEntry entry;
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(targetZipFile)));
			while ((entry = zis.getNextEntry()) != null) {
				int size;
				byte[] buffer = new byte[65536];

				String zipName = entry.getName();
				// Entries whose canonical path falls outside masterPath, such as '../b.png', are
				// skipped, not written.
				if (!isInsideDirectory(f, new File(f, zipName))) {
					continue;
				}
				String zipPath = "";
				if (zipName.indexOf("/") > -1) {
					zipPath = zipName.substring(0, zipName.lastIndexOf("/"));// directory part of the entry
				}
				zipPath = masterPath + "/" + zipPath;
				if (!zipPath.endsWith("/")) {
					zipPath += "/";
				}
				File zipFile = new File(zipPath);
				if (!zipFile.exists()) {
					zipFile.mkdirs();
				}
				if (resPath.length() == 0) {
					resPath = zipPath;
				}
//Repair bug base Mac
				if ((zipPath.length() < resPath.length()) && (zipPath.indexOf("_MAC")== -1)) {
					resPath = zipPath;
				}

				zipName = zipName.substring(zipName.lastIndexOf("/") + 1);
				// Directory entries end in '/', so the name is empty here and only their folder is
				// created; dot-less file names are not written either.
				if (zipName.indexOf(".") > -1) {
					FileOutputStream fos = new FileOutputStream(
							new StringBuilder().append(zipPath).append("/")
									.append(zipName).toString());
					BufferedOutputStream bos = new BufferedOutputStream(fos,
							buffer.length);

					// The zip stream reports -1 at the end of the current entry, not of the whole
					// archive.
					while ((size = zis.read(buffer, 0, buffer.length)) != -1) {

						bos.write(buffer, 0, size);
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
				}
			}
			zis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		// Reached only on success; deleteDirectory also removes a plain file, so this deletes the
		// zip itself.
		if (bDeleteOriginal) {
			deleteDirectory(new File(targetZipFile));
		}

		return resPath;
	}
	
	/**
	 * Same steps as the other overload, but writes into the given masterPath and drops any entry
	 * whose name contains '_MAC' before the path check.
	 */
	public static String extractZipFile(String targetZipFile, String masterPath,
			boolean bDeleteOriginal) {
		System.out.println("extractZipFile ::: to " + masterPath);
		String resPath = "";
		try {
			File f = new File(masterPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			ZipEntry entry;
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(targetZipFile)));
			while ((entry = zis.getNextEntry()) != null) {
				int size;
				byte[] buffer = new byte[65536];

				String zipName = entry.getName();
				
				if(zipName.contains("_MAC")){
					continue;
				}
				if (!isInsideDirectory(f, new File(f, zipName))) {
					continue;
				}
				
				String zipPath = "";
				if (zipName.indexOf("/") > -1) {
					zipPath = zipName.substring(0, zipName.lastIndexOf("/"));// directory part of the entry
				}
				zipPath = masterPath + "/" + zipPath;
				if (!zipPath.endsWith("/")) {
					zipPath += "/";
				}
				File zipFile = new File(zipPath);
				if (!zipFile.exists()) {
					zipFile.mkdirs();
				}
				if (resPath.length() == 0) {
					resPath = zipPath;
				}
//Repair bug base Mac
				if ((zipPath.length() < resPath.length()) && (zipPath.indexOf("_MAC")== -1)) {
					resPath = zipPath;
				}

				zipName = zipName.substring(zipName.lastIndexOf("/") + 1);
				if (zipName.indexOf(".") > -1) {
					FileOutputStream fos = new FileOutputStream(
							new StringBuilder().append(zipPath).append("/")
									.append(zipName).toString());
					BufferedOutputStream bos = new BufferedOutputStream(fos,
							buffer.length);

					while ((size = zis.read(buffer, 0, buffer.length)) != -1) {

						bos.write(buffer, 0, size);
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
				}
			}
			zis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		if (bDeleteOriginal) {
			deleteDirectory(new File(targetZipFile));
		}

		return resPath;
	}
	

	private static boolean isInsideDirectory(File base, File target)
			throws IOException {
		// Canonical paths resolve '..' and links, and the added separator keeps '/a/bc' from
		// passing as inside '/a/b'. An IOException here reaches the caller's catch and ends the
		// whole extraction with null.
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	public static void deleteDirectory(File f) {
		if (f != null) {
			// Children go first because File.delete fails on a non-empty directory; when listFiles
			// returns null only the folder's own delete is tried. No delete result is checked.
			if (f.isDirectory()) {
				File[] fList = f.listFiles();
				if (fList != null) {
					for (int i = 0; i < fList.length; i++) {
						deleteDirectory(fList[i]);
					}
				}
				f.delete();
			} else {
				f.delete();
			}
		}
	}
	
	/**
	 * Copies in 1024-byte chunks, replacing any existing dtFile; errors are printed and not passed
	 * on.
	 */
	public static void copyfile(String srFile, String dtFile) {
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);

			OutputStream out = new FileOutputStream(f2);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void moveFile(String srFile, String dtFile) {
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			
			// The boolean from renameTo is dropped, so the caller cannot tell a failed move;
			// renameFile behaves the same without the catch.
			f1.renameTo(f2);
		}
		catch (Exception ex) {
			
		}
	}
	
	public static void renameFile(String srcFile, String destFile) {
		File f1 = new File(srcFile);
		File f2 = new File(destFile);
		f1.renameTo(f2);
		
	}
	
	public static Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}
	
	public static File getTempFile() {
		File ret = null;
		// Returns null when external storage is not mounted; a failed createNewFile is ignored and
		// the File is still returned.
		if (isSDCARDMounted()) {
			ret = SavingMedia.getOutputTempFile();
			try {
				ret.createNewFile();
			} catch (IOException e) {
			}
		}
		return ret;
	}
	
	
	/**
	 * Same check as isPlugSDCard.
	 */
	public static boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
