package com.teldefen.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

	/** 内部与外部缓存的总大小(格式化) */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		// The external cache is counted only when storage is mounted. A null external dir still
		// counts as 0 in getFolderSize.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/** 清除内部与外部缓存 */
	public static void clearAllCache(Context context) {
		// This also deletes the cache directory itself, not only what it contains.
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	private static boolean deleteDir(File dir) {
		if (dir == null) {
			return false;
		}
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// Deletion stops at the first failure, leaves the remaining entries in place and
				// returns false.
				if (!deleteDir(new File(dir, children[i]))) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/** 文件夹大小(字节),不存在时为 0 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		// A null file, a plain file or a missing directory gives null here, so the size is 0.
		File[] fileList = file == null ? null : file.listFiles();
		if (fileList == null) {
			return 0;
		}
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size += getFolderSize(fileList[i]);
			} else {
				size += fileList[i].length();
			}
		}
		return size;
	}

	/** 格式化大小: 0K, 12.5KB, 1.2MB ... */
	public static String getFormatSize(double size) {
		// Example: 1,536 bytes gives "1.5KB", while anything under 1,024 bytes gives "0K".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return format(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return format(megaByte) + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return format(gigaByte) + "GB";
		}
		return format(teraBytes) + "TB";
	}

	private static String format(double value) {
		// Going through Double.toString rounds the printed decimal half up, so 1.25 becomes "1.3".
		return new BigDecimal(Double.toString(value)).setScale(1, RoundingMode.HALF_UP).toPlainString();
	}
}
