/*
 * Shows a top bar above the failure-tip layout and closes on back or on the top-bar button. While
 * it is alive, the screen is also reachable through the static getInstance.
 */
package com.welsanex.app.fun.gls;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

/**
 * 血糖测试失败提示界面
 * 
 */
public class GlsActivityFailTip extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	private static final int MSG_TEST_SUCCESS = 10;
	private static final int MSG_TEST_FAIL = 11;

	/**
	 * Only onCreate sets this and only onDestroy clears it.
	 */
	private static GlsActivityFailTip mInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gls_activity_fail_tip);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer screen may already have taken the reference.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	/**
	 * Returns null before the first onCreate, and again after the screen it points to is
	 * destroyed.
	 */
	public static GlsActivityFailTip getInstance() {
		return mInstance;
	}

	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.topbar);
		topBar.setTopbarTitle(R.string.gls_title);
		topBar.setonTopbarNewLeftLayoutListener(this);
	}

	/** 处理类 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// Both message codes are accepted, and neither one triggers any action.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TEST_SUCCESS:

				break;
			case MSG_TEST_FAIL:

				break;
			}
		}
	};

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

}
