/*
 * Answers where external storage is and which directory holds cached files. When no card is
 * mounted, it falls back to the app's internal cache.
 */
package com.hp.pfm.sauce2ylds.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

	public static boolean isExitSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 存储卡根目录，没有存储卡时为 null */
	public static String getSDPath() {
		return isExitSdcard() ? Environment.getExternalStorageDirectory().toString() : null;
	}

	/** 图片缓存目录：有存储卡时在卡上，否则在应用的缓存目录 */
	public static File getCacheFile(Context context) {
		File dir = isExitSdcard() ? context.getExternalCacheDir() : null;
		// getExternalCacheDir can return null even with a mounted card, so the internal cache
		// directory also covers that case.
		return dir != null ? dir : context.getCacheDir();
	}
}
