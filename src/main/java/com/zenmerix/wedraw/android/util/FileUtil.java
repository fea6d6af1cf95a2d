package com.zenmerix.wedraw.android.util;

import android.os.Environment;

import java.io.File;

/**
 * External storage helpers for the image cache.
 */
public final class FileUtil {

	private FileUtil() {
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's cache folder on external storage, Android/data/PACKAGE/cache, created when
	 * missing.
	 */
	public static File getExternalCacheDirAllApiLevels(String packageName) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"Android" + File.separator + "data" + File.separator + packageName + File.separator + "cache");
		dir.mkdirs();
		return dir;
	}
}
