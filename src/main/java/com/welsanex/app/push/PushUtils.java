/*
 * Reads a string meta-data value from the application element of the app's manifest through the
 * package manager.
 */
package com.welsanex.app.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushUtils {

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data 值，没有时返回 null
	 */
	public static String getMetaValue(Context context, String name) {
		String value = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Bundle.getString returns null when the key is absent or holds a non-string
				// value, and the exception path also leaves null.
				value = info.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
}
