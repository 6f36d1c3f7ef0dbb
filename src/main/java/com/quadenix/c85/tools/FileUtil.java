/*
 * Holds the download target for an update package in the static updateFile, which createFile sets.
 * It also offers static helpers that pull a file name or extension out of a path and sort
 * extensions into photo or file.
 */
package com.quadenix.c85.tools;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具：更新包的保存位置，以及路径/扩展名的处理
 */
public class FileUtil {
	private static FileUtil fileUtil;

	/** 下载的更新包 */
	public static File updateFile;

	public static FileUtil getFileUtil() {
		if (fileUtil == null) {
			fileUtil = new FileUtil();
		}
		return fileUtil;
	}

	/**
	 * 建好下载目录，updateFile 指向其中的 appName.apk
	 */
	public void createFile(String appName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "slw/"
				+ CommonConfig.APPNAME + "c/Download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// updateFile is static, so the latest createFile call decides the target for every reader.
		updateFile = new File(dir, appName + ".apk");
	}

	/** 扩展名（不含点），没有则 "" */
	public static String getFileFormat(String path) {
		if (path == null) {
			return "";
		}
		int point = path.lastIndexOf('.');
		// "a.b/c" gives "" because the last dot comes before the last slash, and "x.tar.gz" gives
		// "gz". A trailing dot gives "".
		if (point < 0 || point < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(point + 1);
	}

	/** 图片扩展名为 "photo"，其它为 "file" */
	public static String getContentType(String ext) {
		String e = ext == null ? "" : ext.toLowerCase();
		if (e.equals("jpg") || e.equals("jpeg") || e.equals("png")
				|| e.equals("gif") || e.equals("bmp")) {
			return "photo";
		}
		return "file";
	}

	/** 路径中最后一个 / 之后的文件名 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// With no slash, lastIndexOf returns -1, so the whole path comes back; a path ending in a
		// slash gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
