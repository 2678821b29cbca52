/*
 * The same wrapper pattern as the app config, kept in a separate file so clearing it leaves
 * app-level settings untouched. Setters commit one key synchronously. clearShareConfig removes
 * every key in a single commit, after which the readers return their defaults.
 */
package com.welsanex.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户配置（登录信息等），保存在 SharedPreferences 文件 "user_config" 中，退出登录时清空
 */
public class UserConfig {

	private static final String CONFIG_NAME = "user_config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public static String getConfigString(Context context, String key, String def) {
		return getPreferences(context).getString(key, def);
	}

	public static int getConfigInt(Context context, String key, int def) {
		return getPreferences(context).getInt(key, def);
	}

	public static void setConfig(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setConfig(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * 清空用户配置
	 */
	public static void clearShareConfig(Context context) {
		getPreferences(context).edit().clear().commit();
	}
}
