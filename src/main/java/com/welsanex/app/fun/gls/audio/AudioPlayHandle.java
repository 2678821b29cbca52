/*
 * Generates a sine tone on a background thread and streams it to an AudioTrack until stop() is
 * called. start() does nothing while mPlayThread is set. The volatile mPlaying flag is the only
 * stop signal the loop checks. stop() clears the flag, waits briefly and nulls the thread, so a
 * later start() can begin again.
 */
package com.welsanex.app.fun.gls.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 从耳机口持续播放唤醒血糖仪的音调, 直到 stop().
 * 代码里没有给出音调的频率, 这里用 15 kHz 正弦波: 它在 16 kHz 录音的 0~8 kHz 频带之外,
 * 所以漏进麦克风也不会落到 BloodDecode 识别的 500/750/1250/2750 Hz 频点上.
 */
public class AudioPlayHandle
{
	private static final int SAMPLE_RATE = 44100;
	private static final int FREQUENCY_HZ = 15000;
	private static final int BUFFER_SAMPLES = 1024;

	private volatile boolean mPlaying = false;
	private Thread mPlayThread = null;

	public void start()
	{
		if (mPlayThread != null)
		{
			return;
		}
		mPlaying = true;
		mPlayThread = new Thread("AudioPlayHandle")
		{
			@Override
			public void run()
			{
				play();
			}
		};
		mPlayThread.start();
	}

	public void stop()
	{
		mPlaying = false;
		if (mPlayThread != null)
		{
			try
			{
				// Waits at most 500 ms and clears the field either way; the loop exits after its
				// current write returns, because it rechecks mPlaying only between buffers.
				mPlayThread.join(500);
			}
			catch (InterruptedException e)
			{
				// 播放线程自己会结束
			}
			mPlayThread = null;
		}
	}

	private void play()
	{
		int minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// For example, 1024 samples at 2 bytes each give 2048 bytes, which is used unless the
		// platform minimum is larger.
		int bufferBytes = Math.max(minBufferSize, BUFFER_SAMPLES * 2);
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferBytes, AudioTrack.MODE_STREAM);

		short[] buffer = new short[BUFFER_SAMPLES];
		double phase = 0;
		// Radians advanced per sample: 2π·15000/44100 ≈ 2.137, so one cycle spans about 2.94
		// samples.
		double step = 2 * Math.PI * FREQUENCY_HZ / SAMPLE_RATE;
		audioTrack.play();
		while (mPlaying)
		{
			// 相位连续, 缓冲之间没有断点
			for (int i = 0; i < buffer.length; i++)
			{
				buffer[i] = (short) (Math.sin(phase) * Short.MAX_VALUE);
				phase += step;
				if (phase > 2 * Math.PI)
				{
					phase -= 2 * Math.PI;
				}
			}
			audioTrack.write(buffer, 0, buffer.length);
		}
		audioTrack.stop();
		audioTrack.release();
	}
}
