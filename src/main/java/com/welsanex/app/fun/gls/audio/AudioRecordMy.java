/*
 * Records mono 16-bit PCM from the microphone and runs BloodDecode on a worker thread. State is
 * shared through public static volatile fields rather than through the instance. The constructor
 * sets MIN_BUFFER_SIZE, and start() creates the recorder and sets the flags before the thread
 * runs. stop() clears the flags, stops recording, waits for the thread and then releases.
 */
package com.welsanex.app.fun.gls.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.core.lib.utils.main.LogUtilBase;

/**
 * 从耳机口麦克风录单声道 16 位 PCM, 并在自己的线程里用 BloodDecode 解码.
 * BloodDecode 通过下面的静态字段读取录音.
 */
public class AudioRecordMy
{
	/** 录音缓冲的最小字节数, BloodDecode 按它决定每次读多少 */
	public static volatile int MIN_BUFFER_SIZE = 0;
	/** 录音进行中; 置 false 后 BloodDecode 的读循环结束 */
	public static volatile boolean mAudioRecordFlag = false;
	/** 已经开始录音, BloodDecode 可以读了 */
	public static volatile boolean mAudioReachedFlag = false;
	public static volatile AudioRecord mAudioRecord = null;

	private Thread mDecodeThread = null;

	public AudioRecordMy()
	{
		int sampleRate = DeviceAudioUtil.getSampleRate();
		// start() sizes the recorder buffer at twice this value, so a minimum of 1280 bytes, for
		// example, gives 2560 bytes.
		MIN_BUFFER_SIZE = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		LogUtilBase.LogD(null, "AudioRecordMy MIN_BUFFER_SIZE=" + MIN_BUFFER_SIZE);
	}

	/**
	 * 开始录音并在新线程里运行 BloodDecode.decoderAudioRxbuf(). 没有录音权限时 read 返回错误,
	 * BloodDecode 会发出 60 消息(录音出错).
	 */
	public void start()
	{
		int sampleRate = DeviceAudioUtil.getSampleRate();
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, MIN_BUFFER_SIZE * 2);
		mAudioReachedFlag = false;
		mAudioRecordFlag = true;

		mDecodeThread = new Thread("AudioRecordMy")
		{
			@Override
			public void run()
			{
				try
				{
					mAudioRecord.startRecording();
				}
				catch (IllegalStateException e)
				{
					// 录音未初始化(多半是没有权限), 交给 BloodDecode 读出错误
					LogUtilBase.LogD(null, "startRecording failed: " + e.getMessage());
				}
				// The flag is set after startRecording() has been tried, even when that call
				// threw, so the decoder always starts and meets any recorder error itself.
				mAudioReachedFlag = true;
				new BloodDecode().decoderAudioRxbuf();
			}
		};
		mDecodeThread.start();
	}

	/**
	 * 停止录音并释放; 等解码线程退出后再释放, 以免它读到已释放的 AudioRecord.
	 */
	public void stop()
	{
		mAudioRecordFlag = false;
		mAudioReachedFlag = false;
		// A local copy keeps release() on this recorder. The final check clears the static field
		// only if it still points to the same object, so a recorder created by a later start() is
		// left alone.
		AudioRecord audioRecord = mAudioRecord;
		if (audioRecord == null)
		{
			return;
		}
		try
		{
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			{
				audioRecord.stop();
			}
		}
		catch (IllegalStateException e)
		{
			LogUtilBase.LogD(null, "AudioRecordMy stop failed: " + e.getMessage());
		}
		if (mDecodeThread != null)
		{
			try
			{
				mDecodeThread.join(1000);
			}
			catch (InterruptedException e)
			{
				// 继续释放
			}
			mDecodeThread = null;
		}
		audioRecord.release();
		if (mAudioRecord == audioRecord)
		{
			mAudioRecord = null;
		}
	}
}
