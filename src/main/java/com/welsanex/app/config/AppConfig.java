/*
 * Static wrappers that read and write typed values in one private preferences file, looked up by
 * name on each call. Readers return def when the key is absent. Each setter writes one key through
 * its own editor and commit(), which stores it synchronously on the calling thread.
 */
package com.welsanex.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（与用户无关），保存在 SharedPreferences 文件 "app_config" 中
 */
public class AppConfig {

	private static final String CONFIG_NAME = "app_config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public static String getConfigString(Context context, String key, String def) {
		return getPreferences(context).getString(key, def);
	}

	public static int getConfigInt(Context context, String key, int def) {
		// Reading a key that was stored with another type throws ClassCastException.
		return getPreferences(context).getInt(key, def);
	}

	public static boolean getConfigBoolean(Context context, String key, boolean def) {
		return getPreferences(context).getBoolean(key, def);
	}

	public static void setConfig(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setConfig(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setConfig(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
