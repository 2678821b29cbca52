/*
 * Shows the personal-center menu. On each resume it switches between a signed-out block with login
 * and register links and a signed-in block with the user's real name. Every menu row shares one
 * listener that dispatches on the clicked view's id; most rows open their screen only for a
 * signed-in user and send everyone else to LoginActivity. A static reference to the live instance
 * is set in onCreate, cleared in onDestroy, and serves as the Context the listeners build their
 * Intents with. The selected meter type is read from stored config on each resume.
 */
package com.welsanex.app.fun.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.StringUtilBase;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.baodian.BaodianHouseActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.fun.glsdata.GlsDataMainActivity;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.fun.login.SignInActivity;
import com.welsanex.app.fun.shop.ShopMainActivity;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class UserCenterActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener {

	/**
	 * Holds the current activity between onCreate and onDestroy; getInstance returns null outside
	 * that window, so callers must check for null.
	 */
	private static UserCenterActivity mInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_person_center);

		mInstance = this;

		init();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning from login, register or settings, where logout
		// happens, refreshes the visible block and the device label.
		updateIfLoginLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mInstance = null;
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	public static UserCenterActivity getInstance() {
		return mInstance;
	}

	/**
	 * All rows share one listener instance, so adding a row means adding a binding here and a
	 * matching case in that listener's switch.
	 */
	private void init() {
		CustomTopBarNew topbar = (CustomTopBarNew) findViewById(R.id.topbar);
		topbar.setTopbarTitle("个人中心");
		topbar.setonTopbarNewLeftLayoutListener(this);

		LinearLayout layoutMedicine = (LinearLayout) findViewById(R.id.layoutMedicine);
		LinearLayout layoutCollect = (LinearLayout) findViewById(R.id.layoutCollect);
		LinearLayout layoutDataRecord = (LinearLayout) findViewById(R.id.layoutDataRecord);
		LinearLayout layoutShop = (LinearLayout) findViewById(R.id.layoutShop);
		LinearLayout layoutPersonalData = (LinearLayout) findViewById(R.id.layoutPersonalData);
		LinearLayout layoutSetting = (LinearLayout) findViewById(R.id.layoutSetting);
		LinearLayout layoutSelectDevice = (LinearLayout) findViewById(R.id.layoutSelectDevice);
		
		layoutMedicine.setOnClickListener(mLayoutViewOnClickListener);
		layoutCollect.setOnClickListener(mLayoutViewOnClickListener);
		layoutDataRecord.setOnClickListener(mLayoutViewOnClickListener);
		layoutShop.setOnClickListener(mLayoutViewOnClickListener);
		layoutPersonalData.setOnClickListener(mLayoutViewOnClickListener);
		layoutSetting.setOnClickListener(mLayoutViewOnClickListener);
		layoutSelectDevice.setOnClickListener(mLayoutViewOnClickListener);
	}

	private void updateIfLoginLayout() {
		LinearLayout noLoginLayout = (LinearLayout) findViewById(R.id.noLoginLayout);
		LinearLayout yesLoginLayout = (LinearLayout) findViewById(R.id.yesLoginLayout);

		TextView textDevice = (TextView) findViewById(R.id.selectDeviceValueTextView);
		
		User user = MyApplication.getInstance().getCurrentUser();

		if (user != null) {
			noLoginLayout.setVisibility(View.GONE);
			yesLoginLayout.setVisibility(View.VISIBLE);

			TextView loginUsernameTextview = (TextView) findViewById(R.id.loginUsernameTextview);
			// When StringUtilBase.stringIsEmpty reports the true name empty, a blank string is
			// shown instead of the raw value.
			loginUsernameTextview
					.setText(StringUtilBase.stringIsEmpty(user.getTrueName()) ? ""
							: user.getTrueName());

		} else {
			noLoginLayout.setVisibility(View.VISIBLE);
			yesLoginLayout.setVisibility(View.GONE);

			TextView loginTextView = (TextView) findViewById(R.id.loginTextView);
			TextView registerTextView = (TextView) findViewById(R.id.registerTextView);

			// These listeners are attached again on each resume while signed out;
			// setOnClickListener replaces the previous listener, so they do not stack.
			loginTextView.setOnClickListener(mLoginRegisterOnClickListener);
			registerTextView.setOnClickListener(mLoginRegisterOnClickListener);
		}
		
		// device_type defaults to 0 when unset; a value equal to neither Const.DEVICE_AUDIO nor
		// Const.DEVICE_BLUETOOTH leaves the label with its current text.
		int deviceType = AppConfig.getConfigInt(this, "device_type", 0);
		if(deviceType == Const.DEVICE_AUDIO){
			textDevice.setText("手机血糖仪");
		}else if(deviceType == Const.DEVICE_BLUETOOTH){
			textDevice.setText("蓝牙血糖仪");
		}

	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	private View.OnClickListener mLoginRegisterOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the tapped view's id: the login link opens LoginActivity, the register
			// link opens SignInActivity, and any other id does nothing.
			switch (v.getId()) {
			case R.id.loginTextView:
				Intent loginIntent = new Intent(mInstance, LoginActivity.class);
				startActivity(loginIntent, true);
				break;
			case R.id.registerTextView:
				Intent signInIntent = new Intent(mInstance,
						SignInActivity.class);
				startActivity(signInIntent, true);
				break;
			}
		}
	};

	// 商城、设置和选择设备无需登录，其余入口未登录时跳转登录页
	private View.OnClickListener mLayoutViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutMedicine:
				// Login is checked at tap time, so this row leads to LoginActivity or to its own
				// screen depending on the state at that moment; layoutCollect, layoutDataRecord
				// and layoutPersonalData follow the same pattern.
				if (MyApplication.getInstance().getCurrentUser() == null) {
					Intent intent = new Intent(mInstance, LoginActivity.class);
					startActivity(intent, true);
				} else {
					Intent intent = new Intent(mInstance, MedicationManageActivity.class);
					startActivity(intent, true);
				}
				break;
			case R.id.layoutCollect:
				if (MyApplication.getInstance().getCurrentUser() == null) {
					Intent intent = new Intent(mInstance, LoginActivity.class);
					startActivity(intent, true);
				} else {
					Intent intent = new Intent(mInstance, BaodianHouseActivity.class);
					startActivity(intent, true);
				}
				break;
			case R.id.layoutDataRecord:
				if (MyApplication.getInstance().getCurrentUser() == null) {
					Intent intent = new Intent(mInstance, LoginActivity.class);
					startActivity(intent, true);
				} else {
					Intent intent = new Intent(mInstance, GlsDataMainActivity.class);
					startActivity(intent, true);
				}
				break;
			case R.id.layoutShop: {
				Intent intent = new Intent(mInstance, ShopMainActivity.class);
				startActivity(intent, true);
				break;
			}
			case R.id.layoutPersonalData:
				if (MyApplication.getInstance().getCurrentUser() == null) {
					Intent intent = new Intent(mInstance, LoginActivity.class);
					startActivity(intent, true);
				} else {
					Intent intent = new Intent(mInstance, PersoninfoActivity.class);
					startActivity(intent, true);
				}
				break;
			case R.id.layoutSetting: {
				Intent intent = new Intent(mInstance, SettingsActivity.class);
				startActivity(intent, true);
				break;
			}
			case R.id.layoutSelectDevice: {
				Intent intent = new Intent(mInstance, GlsBltSelectDeviceActivity.class);
				// Passes this class's fully qualified name,
				// "com.welsanex.app.fun.usercenter.UserCenterActivity", as the "flag" extra.
				intent.putExtra("flag", UserCenterActivity.this.getClass().getName());
				startActivity(intent, true);
				break;
			}
			default:
				break;
			}
		}
	};

}
