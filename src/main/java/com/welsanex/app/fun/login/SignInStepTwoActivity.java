/*
 * Second sign-up step: lets the user pick height and weight on two RulerWheel controls, writes
 * both onto the shared login user, then opens SignInStepThreeActivity. Each ruler's change
 * listener keeps its label and the matching string field in step, and the header's right-hand text
 * view triggers handleData.
 */
package com.welsanex.app.fun.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.RulerWheel;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.User;
import com.welsanex.bloodGlucose.R;

public class SignInStepTwoActivity extends BaseFragmentActivity {
	/**
	 * Hold the picked values as whole-number strings; init sets them to the same defaults shown in
	 * the labels.
	 */
	private String height = "";
	private String weight = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mNeedSwipeBack is a static flag on BaseFragmentActivity, shared by every screen. It is
		// cleared before super.onCreate runs and set back to true in onPause, so later screens see
		// it true again.
		BaseFragmentActivity.mNeedSwipeBack = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_height_weight);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		BaseFragmentActivity.mNeedSwipeBack = true;
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	private void init() {
		View imgBack = findViewById(R.id.layout_left);
		imgBack.setOnClickListener(listener);
		TextView txtRight = (TextView) findViewById(R.id.txtview_right);
		txtRight.setOnClickListener(listener);
		final TextView txtHeight = (TextView) findViewById(R.id.txtHeight);
		final TextView txtWeight = (TextView) findViewById(R.id.txtWeight);
		txtHeight.setText("170");
		txtWeight.setText("50");
		// Seeding the fields means the defaults are submitted if the user never moves a ruler.
		height = "170";
		weight = "50";
		LinearLayout rulerLayoutHeight = (LinearLayout) findViewById(R.id.height_scrollview);
		RulerWheel rulerHeight = new RulerWheel(this, null);
		rulerHeight.initView(170, 230);
		rulerHeight.setValueChangeListener(new RulerWheel.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				// The float value is truncated, so 172.8 is shown and stored as 172.
				txtHeight.setText((int) value + "");
				height = ((int) value + "");
			}
		});
		rulerLayoutHeight.addView(rulerHeight);
		LinearLayout rulerLayoutWeight = (LinearLayout) findViewById(R.id.weight_scrollview);
		RulerWheel rulerWeight = new RulerWheel(this, null);
		rulerWeight.initView(50, 150);
		rulerWeight.setValueChangeListener(new RulerWheel.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				txtWeight.setText((int) value + "");
				weight = ((int) value + "");
			}
		});
		rulerLayoutWeight.addView(rulerWeight);
	}

	View.OnClickListener	listener	= new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.txtview_right: // 下一步
											handleData();
											break;
										case R.id.layout_left:
											finish(true);
											break;
										default:
											break;
										}
									}
								};

	private void handleData() {
		// Both values are stored as strings on the login user, which SignInFinishActivity later
		// sends with the registration.
		if (weight.equals("") || height.equals("")) {
			UIHelper.showToast(getApplicationContext(), R.string.weight_and_height_please);
		} else {
			User user = MyApplication.getInstance().getLoginUser();
			user.setWeight(weight);
			user.setHeight(height);
			startActivity(new Intent(getApplicationContext(), SignInStepThreeActivity.class),true);
		}
	}
}
