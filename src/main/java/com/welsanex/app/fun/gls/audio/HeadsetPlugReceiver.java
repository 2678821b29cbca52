/*
 * Forwards headset plug broadcasts to the current glucose screen, if one exists, as plug-on or
 * plug-off calls.
 */
package com.welsanex.app.fun.gls.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.core.lib.utils.main.LogUtilBase;
import com.welsanex.app.fun.gls.GlsActivityMain;

public class HeadsetPlugReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LogUtilBase.LogD(null, "HeadsetPlugReceiver onReceive");
		GlsActivityMain main = GlsActivityMain.getInstance();
		if (main != null)
		{
			// A "state" of 1 calls headsetPlugOn and 0 calls headsetPlugOff; other values or a
			// missing extra are ignored.
			if (intent.hasExtra("state"))
			{
				int value = intent.getIntExtra("state", 0);
				LogUtilBase.LogD(null, "HeadsetPlugReceiver onReceive value===" + value);
				if (value == 1)
				{
					main.headsetPlugOn();
				}
				else if (value == 0)
				{
					main.headsetPlugOff();
				}
			}
		}
	}
}
