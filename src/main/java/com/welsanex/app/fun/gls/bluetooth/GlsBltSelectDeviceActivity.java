/*
 * Lets the user pick the audio or Bluetooth entry, saves the choice as the "device_type" config
 * value (1 or 2), and then routes on by the "flag" extra, which names the caller. When the caller
 * is MainActivity, the screen stays open and starts CaptureActivity for a result. On return it
 * reads mScanResultDouble, saves two of its entries, and opens GlsActivityMain or
 * BluetoothConnectActivity according to the stored type. Other listed callers get the matching
 * screen at once, and any other flag just closes the screen. A static mInstance exposes the live
 * activity between onCreate and onDestroy.
 */
package com.welsanex.app.fun.gls.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.evaluate.PingMainActivity;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.healthlog.HealthLogDetailActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.main.view.MainLineView;
import com.welsanex.app.utils.barcode.CaptureActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

public class GlsBltSelectDeviceActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener {
	/**
	 * Ties the CaptureActivity launch to its result in onActivityResult.
	 */
	private static final int REQUEST_CODE_SCAN_CODE = 100;
	/**
	 * onActivityResult accepts only an array of exactly this length before it reads indices 25 and
	 * 26.
	 */
	private static final int SCAN_RESULT_COUNT = 27;
	/**
	 * Holds the running activity from onCreate to onDestroy and is null at other times; the click
	 * listener uses it as the Context.
	 */
	private static	GlsBltSelectDeviceActivity mInstance = null;

	public double[] getScanResultDouble() {
		return mScanResultDouble;
	}

	public void setScanResultDouble(double[] scanResultDouble) {
		this.mScanResultDouble = scanResultDouble;
	}

	/**
	 * Stays null until setScanResultDouble is called; a null or wrongly sized value makes
	 * onActivityResult show the tip dialog instead of moving on.
	 */
	private double[] mScanResultDouble = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gls_blutooth_select_device_activity);
		mInstance = this;
		init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}
	
	@Override
	public void onBackPressed() {
		this.finish(true);
	}

	/**
	 * Returns null before onCreate and after onDestroy, so callers must check the result.
	 */
	public static GlsBltSelectDeviceActivity getInstance() {
		return mInstance;
	}

	private String mFlag = "";
	
	private void init() {
		CustomTopBarNew topbar = (CustomTopBarNew) this.findViewById(R.id.topbar);
		topbar.setTopbarTitle("选择设备");
		topbar.setonTopbarNewLeftLayoutListener(this);
		ImageView imageAudio = (ImageView) this.findViewById(R.id.select_device_audio);
		ImageView imageBlutooth = (ImageView) this.findViewById(R.id.select_device_blutooth);
		imageAudio.setOnClickListener(mViewListener);
		imageBlutooth.setOnClickListener(mViewListener);
		Bundle bundle = this.getIntent().getExtras();
		// With no extras, mFlag stays "" and matches no caller name, so either button only saves
		// the type and closes the screen.
		if(bundle != null && bundle.size() > 0) {
			mFlag = bundle.getString("flag", "");
		}
	}
	
	View.OnClickListener mViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.select_device_audio: {
				AppConfig.setConfig(mInstance, "device_type", 1);
				// From MainActivity, the scan screen is launched and the inner break leaves the
				// switch early, skipping finish so this activity survives to receive the result.
				if(mFlag.equals(MainActivity.class.getName())) {
					Intent intent = new Intent(mInstance, CaptureActivity.class);
					intent.putExtra("flag", GlsBltSelectDeviceActivity.this.getClass().getName());
					startActivityForResult(intent, REQUEST_CODE_SCAN_CODE,true);
					break;
				}
				// For these three callers the audio choice opens GlsActivityMain directly; every
				// path other than MainActivity then closes this screen.
				if(mFlag.equals(PingMainActivity.class.getName())
						|| mFlag.equals(HealthLogDetailActivity.class.getName()) ||
						mFlag.equals(MainLineView.class.getName())) {
					Intent intent = new Intent(mInstance, GlsActivityMain.class);
					startActivity(intent,true);
				}
				GlsBltSelectDeviceActivity.this.finish(true);
			}
				break;
			case R.id.select_device_blutooth: {
				AppConfig.setConfig(mInstance, "device_type", 2);
				// Same routing as the audio case, with type 2 and BluetoothConnectActivity as the
				// direct target.
				if(mFlag.equals(MainActivity.class.getName())) {
					Intent intent = new Intent(mInstance, CaptureActivity.class);
					intent.putExtra("flag", GlsBltSelectDeviceActivity.this.getClass().getName());
					startActivityForResult(intent, REQUEST_CODE_SCAN_CODE, true);
					break;
				}
				if(mFlag.equals(PingMainActivity.class.getName())
						|| mFlag.equals(HealthLogDetailActivity.class.getName()) ||
						mFlag.equals(MainLineView.class.getName())) {
					Intent intent = new Intent(mInstance, BluetoothConnectActivity.class);
					startActivity(intent,true);
				}
				GlsBltSelectDeviceActivity.this.finish(true);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK for REQUEST_CODE_SCAN_CODE is ignored, leaving the
		// screen open.
		super.onActivityResult(requestCode, resultCode, data);
		LogUtilBase.LogD(null, "onActivityResult enter");
		// 处理扫描结果
		if (requestCode == REQUEST_CODE_SCAN_CODE && resultCode == Activity.RESULT_OK) {
			boolean flag = false;
			// Element 26 is truncated to int and saved as the string "scan_data", and element 25
			// is saved as the int "scan_count".
			if(mScanResultDouble != null && mScanResultDouble.length == SCAN_RESULT_COUNT) {
				flag = true;
				AppConfig.setConfig(mInstance, "scan_data",String.valueOf((int)mScanResultDouble[26]));
				AppConfig.setConfig(mInstance, "scan_count",(int)mScanResultDouble[25]);
				// The type saved by the button click picks the next screen; a stored value other
				// than 1 or 2 opens nothing and leaves this screen open, and no dialog appears
				// because flag is already true.
				if(AppConfig.getConfigInt(mInstance,"device_type",0) == 1) {
					Intent intent = new Intent(this, GlsActivityMain.class);
					startActivity(intent, true);
					this.finish(true);
				}else if(AppConfig.getConfigInt(mInstance,"device_type",0) == 2) {
					Intent intent = new Intent(mInstance, BluetoothConnectActivity.class);
					startActivity(intent, true);
					this.finish(true);
				}
			}

			// Reached when the array was never set or has another length; the dialog's OK listener
			// does nothing of its own.
			if(!flag) {
				MyDialog customDialog = new MyDialog(this).setTitle(
						R.string.app_tip).setMessage(R.string.gls_test_dialog_msg_tip4).setPositiveButton(R.string.app_ok,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {//这里是确定按钮的事件   
							}
						});
				customDialog.create(null).show();
			}
		}
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		this.finish(true);
	}
}
