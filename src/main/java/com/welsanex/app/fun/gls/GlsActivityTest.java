/*
 * Shows three values stored in AppConfig: the success count, the fail count and the last result.
 * The top bar is set up once in onCreate, while the values are read again in each onResume, so the
 * screen is current whenever it returns to the front. Both back paths close it with finish(true).
 */
package com.welsanex.app.fun.gls;

import android.os.Bundle;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.utils.Const;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

/**
 * 隐藏的测试界面: 显示音频血糖仪测量的成功/失败次数和最后一次结果(GlsActivityMain 保存).
 */
public class GlsActivityTest extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gls_activity_test);

		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.topbar);
		topBar.setTopbarTitle(R.string.gls_test_title);
		topBar.setonTopbarNewLeftLayoutListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The defaults of 0 and the empty string mean that, before anything is stored, the screen
		// shows zero counts and a blank last result instead of failing.
		int successCount = AppConfig.getConfigInt(this, Const.CONFIG_GLS_TEST_FM_COUNT_SUCCESS, 0);
		int failCount = AppConfig.getConfigInt(this, Const.CONFIG_GLS_TEST_FM_COUNT_FAIL, 0);
		String lastValue = AppConfig.getConfigString(this, Const.CONFIG_GLS_TEST_FM_LAST_VALUE, "");

		((TextView) findViewById(R.id.testSuccessCountValueTextView)).setText("成功次数: " + successCount);
		((TextView) findViewById(R.id.testFailCountValueTextView)).setText("失败次数: " + failCount);
		((TextView) findViewById(R.id.testLastValueTextView)).setText("最后结果: " + lastValue);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}
}
