// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.SpeechUtility.
// createUtility creates and keeps the single instance; it loads no speech engine.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility sUtility;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility();
		return sUtility;
	}

	public static SpeechUtility getUtility() {
		return sUtility;
	}
}
