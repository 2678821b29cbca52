/*
 * Resolves the app's local file paths under one root: the external files directory, or internal
 * storage when getExternalFilesDir returns null. Download and icon paths create their folder on
 * demand, while the debug log path only reports a file that already exists.
 */
package com.welsanex.app.utils;

import android.content.Context;

import java.io.File;

/**
 * 本地文件路径，根目录为应用的外部文件目录（不可用时为内部文件目录）
 */
public class SdLocal {

	private static final String DIR_LOG = "log";
	private static final String DIR_DOWNLOAD = "download";
	private static final String DIR_ICON = "icon";
	private static final String DEBUG_LOG_NAME = "debug.log";

	/** 应用的本地根目录 */
	static File getRootDir(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		return root;
	}

	private static File getDir(Context context, String name) {
		File dir = new File(getRootDir(context), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 调试日志路径：只有日志文件 log/debug.log 已存在时才返回，否则返回 ""
	 */
	public static String getDebugLogPath(Context context) {
		// Unlike getDir, this does not create the log folder, so a missing folder or file gives an
		// empty string rather than null.
		File file = new File(new File(getRootDir(context), DIR_LOG), DEBUG_LOG_NAME);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return "";
	}

	/** 下载的安装包路径 download/appName.apk */
	public static String getDownloadApkPath(Context context, String appName) {
		return new File(getDir(context, DIR_DOWNLOAD), appName + ".apk").getAbsolutePath();
	}

	/** 图片缓存路径 icon/fileName */
	public static String getIconPath(Context context, String fileName) {
		return new File(getDir(context, DIR_ICON), fileName).getAbsolutePath();
	}
}
