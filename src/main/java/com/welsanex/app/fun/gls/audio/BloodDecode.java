/*
 * Decodes tone signals arriving on the audio input. decoderAudioRxbuf reads fixed-size buffers in
 * a loop, and calculateData splits each buffer into 128-byte windows. The strongest FFT bin of
 * each window, found by getFftPeak, drives a state machine with strip, start, blood-drop and
 * result steps, and each step notifies the screen through its handler. After the result tone,
 * windows are turned into a bit string by getStringResult instead. A static countdown timer,
 * started at the blood step, later splits that string into 40-bit frames, checks one and converts
 * it into a value with getResult. The read loop and the timer thread share the instance fields.
 */
package com.welsanex.app.fun.gls.audio;

import android.media.AudioRecord;
import android.os.Build;

import com.core.lib.utils.main.LogUtilBase;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BloodDecode
{
	// 血糖解码的时候用到的变量
	// 结果错误值
	public static final double GLS_RESULT_ERROR = -100.0;
	
	/**
	 * Bytes per analysis window, which is 64 16-bit samples; read buffers are sized to a multiple
	 * of it so every window is complete.
	 */
	private static final int GET_POINT_COUNT = 128;
	/**
	 * FFT bin indices for the four tones; decoderAudioRxbuf overwrites these static values from
	 * DeviceAudioUtil before decoding starts.
	 */
	private static int HZ_STRIP = 3;
	private static int HZ_START = 11;
	private static int HZ_BLOOD = 5;
	private static int HZ_RESULT = 2;
	private static final String HZ_5_STRING = "2";
	
	/**
	 * Matched windows needed before a step fires; calculateData reads element 1 of mDataList, so
	 * the second match decides.
	 */
	private static final int GET_HZ_COUNT = 2;
	private static final int BLOCK_SIZE = 2048;
	/**
	 * Countdown tick in milliseconds for startAudioTimer.
	 */
	private static final int BLOOD_DECODE_TIME_PERIOD = 1200;
	
	// 血糖解码用的限波
	private float PEAK_THRESHOLD_10 = (float) 1e10;
	private float PEAK_THRESHOLD_9 = (float) 1e9;
	/**
	 * Minimum FFT peak for a window to count; decoderAudioRxbuf lowers it for models whose name
	 * starts with one prefix.
	 */
	private float mPeakThreshold = PEAK_THRESHOLD_10;
	
	/**
	 * Bits collected by getStringResult after the result tone, later read and split by the
	 * countdown task.
	 */
	private StringBuffer mStringResult = new StringBuffer();
	/**
	 * Bin indices of strong windows that match a tone the current state waits for; cleared
	 * whenever a step fires.
	 */
	private ArrayList<Integer> mDataList = new ArrayList<Integer>();
	private boolean mStartToneSeen = false; // 进入解析的标志
	private boolean mFirstStrip = true; // 初次使用, 确保只执行一次 true: 继续执行
	private boolean mStripInserted = false; // 插纸的标志 true:插纸
	private boolean mBlood = false; // 滴血的标志 true:滴血
	private boolean mResult = false; // 结果的标志 true: 滴血后才能进入获得结果的标志
	private boolean mResultFlag = false; // 结果的标志 true: 获得结果的通知
	private boolean mOutDateFlag = false; // 判断试纸是已经过期的标志 true:试纸已经过期
	
	private boolean mWaitStrip = true; // 初次插入试纸的标志, 防止反复插纸, 有重复的垃圾数据进来
	private boolean mWaitStart = false; // 等待开机信号的标志
	private boolean mWaitBlood = false; // 等待滴血的标志
	private boolean mWaitResult = false; // 等待结果的标志
	
	/**
	 * Remaining ticks before the countdown decodes; startAudioTimer resets it to 8.
	 */
	private int mTimeValue = 8;
	/**
	 * Static, so one countdown is shared by all instances; null means none is running.
	 */
	private static Timer mTimerAudio;
	
	// 循环读取录音数据并解码
	public void decoderAudioRxbuf()
	{
		// 获取对应型号手机需要的最大指数
		int[] maxIndexArray = DeviceAudioUtil.getAudioMaxIndex();
		HZ_STRIP = maxIndexArray[0];
		HZ_START = maxIndexArray[1];
		HZ_BLOOD = maxIndexArray[2];
		HZ_RESULT = maxIndexArray[3];
		
		// 血糖解码用的限波
		String model = Build.MODEL;
		LogUtilBase.LogD(null, "手机型号model:" + model);
		
		if (model.startsWith("SM-G"))
		{
			mPeakThreshold = PEAK_THRESHOLD_9;
		}
		else
		{
			mPeakThreshold = PEAK_THRESHOLD_10;
		}
		
		int audioRxBufLength = AudioRecordMy.MIN_BUFFER_SIZE;
		LogUtilBase.LogD(null, "AudioRecordMy.MIN_BUFFER_SIZE=" + audioRxBufLength);
		
		// Example: 1280 bytes gives 10 windows and a 1280-byte request; 4096 exceeds BLOCK_SIZE,
		// so it is halved to 16 windows and 2048 bytes.
		int count = audioRxBufLength / GET_POINT_COUNT;
		int requestDataCount = count * GET_POINT_COUNT;
		
		if (audioRxBufLength > BLOCK_SIZE)
		{
			count = audioRxBufLength / GET_POINT_COUNT / 2;
			requestDataCount = count * GET_POINT_COUNT;
		}
		LogUtilBase.LogD(null, "count=" + count);
		LogUtilBase.LogD(null, "requestDataCount=" + requestDataCount);
		
		byte[] audioRxBuf = new byte[requestDataCount];
		boolean isFirst = true;
		
		// Runs on the caller's thread until the recorder clears its flag or a read fails.
		while (AudioRecordMy.mAudioRecordFlag)
		{
			// Loops without reading until the recorder reports it is ready.
			if (!AudioRecordMy.mAudioReachedFlag)
			{
				LogUtilBase.LogD(null, "AudioRecord.mAudioReachedFlag===>" + audioRxBufLength);
				continue;
			}
			
			// 开始从录音缓存里读取录到的数据
			audioRxBufLength = AudioRecordMy.mAudioRecord.read(audioRxBuf, 0, requestDataCount);
			
			// Any non-positive read count tells the screen and ends the loop, so decoding stops
			// for good on this call.
			if (audioRxBufLength == AudioRecord.ERROR_BAD_VALUE || audioRxBufLength <= 0)
			{
				GlsActivityMain main = GlsActivityMain.getInstance();
				if (main != null)
				{
					// 读取录音数据出错
					main.mHandler.sendEmptyMessage(GlsActivityMain.MSG_ERROR_AUDIO_RECORD);
				}
				break;
			}
			
			// isFirst stays true until a screen exists, so the signal check and timeout are armed
			// once, on the first read that finds one.
			if (isFirst)
			{
				GlsActivityMain main = GlsActivityMain.getInstance();
				if (main != null)
				{
					main.startPlayHandle(); // 开始检测测域是否有信号
					main.addTimeOutMessage(0); // 刚开始读取数据的时候就发出超时消息
					isFirst = false;
				}
			}
			// 按照数据流进行解码
			calculateData(audioRxBuf);
		}
	}
	
	/**
	 * Handles one buffer per call: before the result tone the buffer feeds the tone state machine,
	 * and after it every buffer is collected as bits.
	 */
	private void calculateData(byte[] audioRxBuf)
	{
		if (mResultFlag)
		{
			// 结果来了
			getStringResult(audioRxBuf);
		}
		else
		{
			// 解码
			getAudioHz(audioRxBuf);
			int maxIndex = -1;
			// Element 1 is the second match; with fewer than two matches maxIndex stays -1 and no
			// branch fires.
			if (mDataList.size() > 1)
			{
				maxIndex = mDataList.get(1);
			}

			// Steps run strip, start, blood, result; the flags each step sets decide which tones
			// getAudioHz collects next and which branch below may act.
			if ((maxIndex == HZ_STRIP) && (mDataList.size() >= GET_HZ_COUNT))
			{
				// 初次使用插入试纸
				if (mFirstStrip)
				{
					// 确保只有初次使用的时候, 才提示插入试纸
					LogUtilBase.LogD(null, "decode first step 请插入试纸");
					// 提示请插入试纸
					mStripInserted = true;
					// 因为已经插入过试纸, 不需要重复进入了
					mWaitStrip = false;
					// 清空数组里面的内容
					mDataList.clear();
					
					// From here HZ_BLOOD means an expired strip, because the expiry branch is tested
					// before the drop branch while mOutDateFlag is set. HZ_START clears that flag.
					mWaitStart = true;
					mWaitBlood = true;
					mOutDateFlag = true;
					
					// Stops any countdown left running and the screen's timer before the new test.
					stopAudioTimer();
					{
						GlsActivityMain main = GlsActivityMain.getInstance();
						if (main != null)
						{
							main.stopTimer();
						}
					}
					
					// 通知界面: 请插入试纸
					sendEmptyMessage(GlsActivityMain.MSG_AUDIO_INSERT_STRIP);
				}
			}
			else if (mOutDateFlag && (maxIndex == HZ_BLOOD) && (mDataList.size() >= GET_HZ_COUNT))
			{
				LogUtilBase.LogD(null, "decode 试纸已过期");
				mDataList.clear();
				// Strip tones are collected again, so the insert step can repeat with a new strip.
				mWaitStrip = true; // 过期试纸
				// 通知界面: 试纸已过期
				sendEmptyMessage(GlsActivityMain.MSG_AUDIO_STRIP_USED);
			}
			else if ((maxIndex == HZ_START) && (mDataList.size() >= GET_HZ_COUNT))
			{
				// 有开机信号, 马上就有关机信号, 再接下来是滴血信号
				if (mStripInserted)
				{
					// 已经插入试纸进行滴血
					LogUtilBase.LogD(null, "decode second step 请滴血");
					// 不再等待开机信号
					mWaitStart = false;
					// 清空数组里面的内容
					mDataList.clear();
					mWaitBlood = true;
					
					// 正确试纸
					mWaitStrip = true; // 可以再进入的标志
					mOutDateFlag = false; // 不过期试纸
					mStripInserted = false; // 不让进入此插试纸标记
					mBlood = true; // 等待滴血
					
					// 通知界面: 请滴血
					sendEmptyMessage(GlsActivityMain.MSG_AUDIO_DROP_BLOOD);
				}
			}
			else if ((maxIndex == HZ_BLOOD) && (mDataList.size() >= GET_HZ_COUNT))
			{
				// Acts only after the start step set mBlood; otherwise the list is left as it is.
				if (mBlood)
				{
					// 已经滴血开始进入倒计时
					LogUtilBase.LogD(null, "decode third step 进入倒计时");
					mWaitBlood = false;
					// 清空内容
					mDataList.clear();
					mWaitResult = true;
					mBlood = false;
					mResult = true;
					
					// 滴血后, 开始不停的获取结果
					startAudioTimer();
					
					GlsActivityMain main = GlsActivityMain.getInstance();
					if (main != null)
					{
						main.removeTimeOutMessage(2);
						main.startTimer();
					}
				}
			}
			else if ((maxIndex == HZ_RESULT) && (mDataList.size() >= GET_HZ_COUNT))
			{
				// 结果来了
				LogUtilBase.LogD(null, "result 要来了");
				if (mResult)
				{
					// 清空内容
					mWaitResult = false;
					mDataList.clear();
					// mFirstStrip stays false from here, so the insert step never fires again on this
					// instance.
					mFirstStrip = false;
					mResult = false;
					// From here calculateData routes every buffer to getStringResult.
					mResultFlag = true;
				}
			}
		}
	}
	
	/**
	 * A strong HZ_START window sets mStartToneSeen. The next strong HZ_STRIP, HZ_BLOOD or HZ_RESULT
	 * window then appends "0", "1" or "2" and clears mStartToneSeen, so each symbol needs its own
	 * start tone. "2" separates frames.
	 */
	private void getStringResult(byte[] audioRxBuf)
	{
		// mStartToneSeen is a field, so a start tone at the end of one buffer pairs with a symbol
		// at the start of the next.
		int count = audioRxBuf.length / GET_POINT_COUNT;
		
		String[] resultArray;
		int tempIndex = 0;
		
		float max = 0f;
		int maxIndex = 0;
		boolean isStrong = false;
		for (int i = 0; i < count; i++)
		{
			isStrong = false;
			resultArray = getFftPeak(audioRxBuf, tempIndex);
			// 获取最大值
			max = Float.parseFloat(resultArray[0]);
			// 获取最大序号值
			maxIndex = Integer.parseInt(resultArray[1]);
			
			if (max > mPeakThreshold)
			{
				isStrong = true;
				if (maxIndex == HZ_START)
				{
					mStartToneSeen = true;
				}
			}
			
			// A strong HZ_START window never appends a symbol itself, because this test needs one
			// of the other three bins.
			if (isStrong && mStartToneSeen && ((maxIndex == HZ_STRIP) || (maxIndex == HZ_BLOOD) || (maxIndex == HZ_RESULT)))
			{
				if (maxIndex == HZ_STRIP)
				{
					mStringResult.append("0");
				}
				else if (maxIndex == HZ_BLOOD)
				{
					mStringResult.append("1");
				}
				else if (maxIndex == HZ_RESULT)
				{
					mStringResult.append("2");
				}
				mStartToneSeen = false;
			}
			tempIndex = tempIndex + GET_POINT_COUNT;
		}
	}
	
	// 音频的频率
	private void getAudioHz(byte[] audioRxBuf)
	{
		// A window's bin is added only when it is strong and matches a tone whose wait flag is
		// set; weak or unexpected windows are ignored.
		int count = audioRxBuf.length / GET_POINT_COUNT;
		
		float max = 0f;
		int maxIndex = 0;
		String[] resultArray;
		int tempIndex = 0;
		
		for (int i = 0; i < count; i++)
		{
			resultArray = getFftPeak(audioRxBuf, tempIndex);
			// 获取最大值
			max = Float.parseFloat(resultArray[0]);
			// 获取最大序号值
			maxIndex = Integer.parseInt(resultArray[1]);
			
			// 最大值不超过限波值, 则不认为是有效数据
			if (max > mPeakThreshold)
			{
				LogUtilBase.LogD(null, "max===" + max);
				LogUtilBase.LogD(null, "maxIndex===" + maxIndex);
				// 插入试纸
				if (mWaitStrip && (maxIndex == HZ_STRIP))
				{
					mDataList.add(maxIndex);
				}
				else if (mWaitStart && (maxIndex == HZ_START)) // 开机信号
				{
					
					mDataList.add(maxIndex);
				}
				else if (mWaitBlood && (maxIndex == HZ_BLOOD)) // 水滴 插血
				{
					mDataList.add(maxIndex);
				}
				else if (mWaitResult && (maxIndex == HZ_RESULT)) // 要出结果喽
				{
					mDataList.add(maxIndex);
				}
			}
			// 偏移指针, 准备读取下一段数据
			tempIndex = tempIndex + GET_POINT_COUNT;
		}
	}
	
	/**
	 * Returns the peak of the window starting at tempIndex as the strings {magnitude, bin}, which
	 * callers parse back.
	 */
	private String[] getFftPeak(byte[] audioRxBuf, int tempIndex)
	{
		int i;
		String peak[] = new String[2];
		byte[] data = new byte[GET_POINT_COUNT];
		
		for (i = 0; i < data.length; i++)
		{
			data[i] = audioRxBuf[tempIndex + i];
		}
		
		// 将字节数据转换成浮点型数组
		int byteIndex = 0;
		int sample;
		float dataArray[] = new float[data.length / 2];
		for (sample = 0; sample != dataArray.length; sample++)
		{
			try
			{
				// Little-endian 16-bit PCM: the low byte is masked to unsigned and the high byte
				// keeps its sign, so bytes 0x34,0x12 give 4660 and 0x00,0xFF give -256.
				dataArray[sample] = (data[byteIndex] & 0xFF) | (data[byteIndex + 1] << 8);
				byteIndex = byteIndex + 2;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
		}
		
		FFT fft = new FFT();
		fft.calculate(dataArray);
		int bin;
		float max = 0;
		int maxIndex = 0;
		// Searches bins 0 to 32 of the 64 values after fft.calculate; the first of equal peaks
		// wins, and with no positive value the result is 0 at bin 0.
		for (bin = 0; bin <= 32; bin++)
		{
			if (dataArray[bin] > max)
			{
				max = dataArray[bin];
				maxIndex = bin;
			}
		}
		
		peak[0] = String.valueOf(max);
		peak[1] = String.valueOf(maxIndex);
		return peak;
	}
	
	/**
	 * Does nothing while a countdown runs. The daemon timer fires at once and then every 1200 ms:
	 * the first eight runs count mTimeValue from 8 to 0, and the ninth, about 9.6 s after start,
	 * decodes.
	 */
	public void startAudioTimer()
	{
		if (mTimerAudio == null)
		{
			LogUtilBase.LogD(null, "decode startAudioTimer");
			mTimeValue = 8;
			TimerTask taskAudio = new TimerTask()
			{
				@Override
				public void run()
				{
					// 倒计时结束后解析收到的结果数据
					if (mTimeValue != 0)
					{
						mTimeValue--;
					}
					else
					{
						
						int dataLength;
						// Stopped before the result is read, so the decode runs only once.
						stopAudioTimer();
						// The screen may have been left during the countdown; then no one takes the result.
						GlsActivityMain main = GlsActivityMain.getInstance();
						if (main == null)
						{
							return;
						}
						dataLength = mStringResult.length();
						String str = String.format("mStringResult.length()=%d", dataLength);
						LogUtilBase.LogD(null, str);
						if (dataLength > 0)
						{
							ArrayList<Byte> dataList = null;
							// Frames are separated by "2", and a leading separator gives an empty
							// first part that the length test skips; for example, "2" + 40 bits +
							// "2" splits into "" and the 40-bit frame.
							String[] resultArray = mStringResult.toString().split("2");
							
							LogUtilBase.LogD(null, "resultArray.length===" + resultArray.length);
							if (resultArray != null && resultArray.length > 0)
							{
								String result = null;
								for (int i = 0; i < resultArray.length; i++)
								{
									result = resultArray[i];
									LogUtilBase.LogD(null,
											String.format("result.length=%d,and result=%s", result.length(), result));
									// 确保数据正确
									if (result != null && result.length() == 40)
									{
										dataList = getResultList(result);
										LogUtilBase.LogD(null, "dataList.size()==" + dataList.size());
										break;
									}
								}
							}
							
							if (dataList != null)
							{
								// 计算结果值
								double result = getResult(dataList);
								LogUtilBase.LogD(null, "收到结果值===>>" + result);
								main.setTestResult(result);
							}
							else
							{
								LogUtilBase.LogD(null, "收到结果值===>>错误");
								main.setTestResult(GLS_RESULT_ERROR);
							}
						}
						else
						{
							String str2 = String.format("mStringResult.length()=%d,收到结果值===>>错误", dataLength);
							LogUtilBase.LogD(null, str2);
							main.setTestResult(GLS_RESULT_ERROR);
						}
					}
				}
			};
			
			mTimerAudio = new Timer(true);
			mTimerAudio.schedule(taskAudio, 0, BLOOD_DECODE_TIME_PERIOD);
		}
	}
	
	public void stopAudioTimer()
	{
		if (mTimerAudio != null)
		{
			LogUtilBase.LogD(null, "decode stopAudioTimer");
			mTimerAudio.cancel();
			mTimerAudio.purge();
			mTimerAudio = null;
		}
	}
	
	/**
	 * Cuts the string into groups of 8 characters, reverses each group and converts it with
	 * Utils.bit2byte, so the first character received in a group ends up last in the converted
	 * string. Characters past the last full group are dropped.
	 */
	private ArrayList<Byte> getResultList(String result)
	{
		ArrayList<Byte> dataList = new ArrayList<Byte>();
		StringBuilder sb;
		byte data;
		int count = result.length() / 8;
		int j;
		
		for (j = 0; j < count; j++)
		{
			sb = new StringBuilder();
			sb.append(result.charAt(j * 8 + 0));
			sb.append(result.charAt(j * 8 + 1));
			sb.append(result.charAt(j * 8 + 2));
			sb.append(result.charAt(j * 8 + 3));
			sb.append(result.charAt(j * 8 + 4));
			sb.append(result.charAt(j * 8 + 5));
			sb.append(result.charAt(j * 8 + 6));
			sb.append(result.charAt(j * 8 + 7));
			data = Utils.bit2byte(sb.reverse().toString());
			LogUtilBase.LogD(null, "data==" + data);
			dataList.add(data);
		}
		
		return dataList;
	}
	
	// 校验前两个字节并计算数值, 校验失败返回-1
	public synchronized double getCheckedValue(ArrayList<Byte> list)
	{
		// Needs at least three bytes. Example: bytes 5, 6 and 3 (5 XOR 6) give 5 + 6/10 = 5.6, and
		// any other third byte gives -1. Bytes are signed, so values above 127 enter as negatives.
		int temp = 0;
		int j;
		for (j = 0; j <= 1; j++)
		{
			temp = temp ^ list.get(j);
		}
		
		if (temp == list.get(2))
		{
			return ((list.get(0) * 10.0) + list.get(1)) / 10.0;
		}
		return -1;
	}
	
	// 校验数据并计算血糖值
	private synchronized double getResult(ArrayList<Byte> dataList)
	{
		// Returns GLS_RESULT_ERROR when no screen is alive or the XOR of all bytes except the last
		// differs from the last byte. Expects four data bytes, and getScanResultDouble must return
		// at least 25 coefficients.
		double result = GLS_RESULT_ERROR;
		// With five bytes, bytes 0 to 3 are data and byte 4 must equal their XOR.
		int temp = 0;
		int j;
		for (j = 0; j < dataList.size() - 1; j++)
		{
			temp = temp ^ dataList.get(j);
		}
		
		GlsActivityMain main = GlsActivityMain.getInstance();
		if (main != null && temp == dataList.get(dataList.size() - 1))
		{
			double[] tempDouble = main.getScanResultDouble();
			
			int a1 = dataList.get(0);
			int a2 = dataList.get(1);
			int t1 = dataList.get(2);
			int t2 = dataList.get(3);
			
			// Example: a1=12 and a2=34 give a=1234; t1=2 and t2=5 give t=2.5.
			int a = a1 * 100 + a2;
			float t = (t1 * 10 + t2) / 10f;
			
			double k = tempDouble[0];
			double l = tempDouble[1];
			double m = tempDouble[2];
			double n = tempDouble[3];
			double o = tempDouble[4];
			// Each group of five coefficients gives a quartic in t, highest power first; the five
			// results then serve as the coefficients of a quartic in dbtemp.
			double result1 = k * t * t * t * t + l * t * t * t + m * t * t + n * t + o;
			
			double k2 = tempDouble[5];
			double l2 = tempDouble[6];
			double m2 = tempDouble[7];
			double n2 = tempDouble[8];
			double o2 = tempDouble[9];
			double result2 = k2 * t * t * t * t + l2 * t * t * t + m2 * t * t + n2 * t + o2;
			
			double k3 = tempDouble[10];
			double l3 = tempDouble[11];
			double m3 = tempDouble[12];
			double n3 = tempDouble[13];
			double o3 = tempDouble[14];
			double result3 = k3 * t * t * t * t + l3 * t * t * t + m3 * t * t + n3 * t + o3;
			
			double k4 = tempDouble[15];
			double l4 = tempDouble[16];
			double m4 = tempDouble[17];
			double n4 = tempDouble[18];
			double o4 = tempDouble[19];
			double result4 = k4 * t * t * t * t + l4 * t * t * t + m4 * t * t + n4 * t + o4;
			
			double k5 = tempDouble[20];
			double l5 = tempDouble[21];
			double m5 = tempDouble[22];
			double n5 = tempDouble[23];
			double o5 = tempDouble[24];
			double result5 = k5 * t * t * t * t + l5 * t * t * t + m5 * t * t + n5 * t + o5;
			// For a=1234, dbtemp = (0.617 - 0.40) * 20.04 = 4.34868.
			double dbtemp = (0.0005 * a - 0.40) * 20.04;
			
			result = ((result1 * dbtemp * dbtemp * dbtemp * dbtemp) +
					(result2 * dbtemp * dbtemp * dbtemp) +
					(result3 * dbtemp * dbtemp) +
					(result4 * dbtemp) +
					result5) / 18;
			BigDecimal bg = new BigDecimal(result);
			// Rounds half up to one decimal, so 5.25 becomes 5.3.
			result = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		
		return result;
	}
	
	/**
	 * Drops the message when no screen instance exists.
	 */
	public void sendEmptyMessage(int what)
	{
		GlsActivityMain main = GlsActivityMain.getInstance();
		if (main != null)
		{
			main.mHandler.sendEmptyMessage(what);
		}
	}
}
