/*
 * Supplies per-model audio settings: a sample rate of 16000, and the four FFT bin indices that
 * BloodDecode matches tones against. Both model branches in each method return the same values.
 */
package com.welsanex.app.fun.gls.audio;

import android.os.Build;

import com.core.lib.utils.main.LogUtilBase;

public class DeviceAudioUtil
{
	public static int getSampleRate()
	{
		// 所有手机(包括"vivo Xplay3S")都使用16000
		int result = 16000;
		
		String model = Build.MODEL;
		if (model.startsWith("vivo Xplay3S"))
		{
			result = 16000;
		}
		
		LogUtilBase.LogD(null, "选择的采样率是" + result);
		return result;
	}
	
	// 获取最大指数的数组
	public static int[] getAudioMaxIndex()
	{
		// 在"vivo Xplay3S"手机上, 要改成下面的
		int[] hzArray = new int[4];
		String model = Build.MODEL;
		// Array order is fixed: BloodDecode reads entries 0 to 3 as the strip, start, blood and
		// result bins.
		if (model.startsWith("vivo Xplay3S"))
		{
			hzArray[0] = 3; 	// 插入试纸信号
			hzArray[1] = 11; 	// 开机信号
			hzArray[2] = 5; 	// 滴血信号
			hzArray[3] = 2; 	// 结果信号
		}
		else
		{
			hzArray[0] = 3; 	// 插入试纸信号
			hzArray[1] = 11; 	// 开机信号
			hzArray[2] = 5; 	// 滴血信号
			hzArray[3] = 2; 	// 结果信号
		}
		
		return hzArray;
	}
}
