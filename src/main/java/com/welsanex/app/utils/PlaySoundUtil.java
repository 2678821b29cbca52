/*
 * Reads text aloud through the platform TextToSpeech engine, with one call to playSound both
 * starting and stopping speech. Long text is cut into engine-sized pieces that are queued in
 * order. Only the last piece finishing, any error, a failed enqueue or an explicit stop clears the
 * playing flag. Each change of that flag is copied onto the selected state of the most recently
 * passed button, on the main thread.
 */
package com.welsanex.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Button;

import java.util.Locale;

/**
 * 朗读文字（系统 TextToSpeech）。playSound 切换播放/停止，按钮 selected 表示正在朗读
 */
public class PlaySoundUtil {

	/**
	 * Utterance id given only to the final chunk, so earlier chunks finishing in onDone do not end
	 * the playing state.
	 */
	private static final String UTTERANCE_LAST = "last";

	private TextToSpeech mTts;
	private boolean mIsPlaying = false;
	private Button mButton;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public PlaySoundUtil(Context context) {
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					mTts.setLanguage(Locale.CHINA);
				}
			}
		});
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				if (UTTERANCE_LAST.equals(utteranceId)) {
					setPlaying(false);
				}
			}

			@Override
			public void onError(String utteranceId) {
				setPlaying(false);
			}
		});
	}

	/**
	 * 正在朗读时停止，否则开始朗读 text
	 */
	public void playSound(String text, Button button) {
		mButton = button;
		if (mIsPlaying) {
			mTts.stop();
			setPlaying(false);
			return;
		}
		if (text.length() == 0) {
			return;
		}
		// 先置为朗读中，结束回调再复位；超过引擎单次长度的文字分段排队朗读，最后一段结束时复位
		setPlaying(true);
		// Example: with a limit of 4000 and 9000 characters, chunks start at 0, 4000 and 8000 with
		// ids "0", "4000" and "last". The first uses QUEUE_FLUSH to drop anything still queued and
		// the rest use QUEUE_ADD.
		int max = TextToSpeech.getMaxSpeechInputLength();
		for (int start = 0; start < text.length(); start += max) {
			int end = Math.min(start + max, text.length());
			String id = end == text.length() ? UTTERANCE_LAST : String.valueOf(start);
			int result = mTts.speak(text.substring(start, end), start == 0 ? TextToSpeech.QUEUE_FLUSH
					: TextToSpeech.QUEUE_ADD, null, id);
			if (result != TextToSpeech.SUCCESS) {
				mTts.stop();
				setPlaying(false);
				return;
			}
		}
	}

	/**
	 * 停止朗读并释放引擎
	 */
	public void stopSound() {
		mTts.stop();
		mTts.shutdown();
		setPlaying(false);
	}

	/**
	 * The button captured here is the one updated, even if a later playSound call replaces mButton
	 * before the posted runnable runs.
	 */
	private void setPlaying(final boolean playing) {
		mIsPlaying = playing;
		final Button button = mButton;
		if (button != null) {
			// 朗读回调在其他线程，按钮状态回主线程设置
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					button.setSelected(playing);
				}
			});
		}
	}
}
