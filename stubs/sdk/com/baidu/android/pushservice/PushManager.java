// Stand-in for the Baidu Cloud Push SDK's com.baidu.android.pushservice.PushManager.
// It only records that push was started and with which API key; it opens no connection.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static boolean sStarted;
	private static String sApiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		sStarted = true;
		sApiKey = apiKey;
	}

	public static boolean isStarted() {
		return sStarted;
	}

	public static String getApiKey() {
		return sApiKey;
	}
}
