/*
 * Finishes the activity after five minutes with no call to onActivity. Each call removes the
 * pending finish from the main-thread handler and posts it again, while onPause and shutdown only
 * remove it.
 */
package com.barcode.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面闲置 5 分钟后自动关闭.
 */
public class InactivityTimer {

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			mActivity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 有操作时重新计时.
	 */
	public void onActivity() {
		cancel();
		mHandler.postDelayed(mFinishRunnable, INACTIVITY_DELAY_MS);
	}

	public void onResume() {
		onActivity();
	}

	public void onPause() {
		cancel();
	}

	public void shutdown() {
		cancel();
	}

	private void cancel() {
		mHandler.removeCallbacks(mFinishRunnable);
	}
}
