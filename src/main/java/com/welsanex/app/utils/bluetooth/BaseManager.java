/*
 * Base class for the Bluetooth managers. It gets the default adapter, saves whether Bluetooth was
 * already on, and turns it on if needed. It also posts or removes the scan-timeout message on the
 * handler of BluetoothConnectActivity. Every step goes through
 * BluetoothConnectActivity.getInstance(), which checkBluetoothDevice uses without a null check.
 */
package com.welsanex.app.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.view.Gravity;

import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;

public class BaseManager {
	
	/**
	 * Set by checkBluetoothDevice and null until it runs, or when the platform has no adapter; the
	 * subclass scan methods return early while it is null.
	 */
	public BluetoothAdapter mBluetoothAdapter;
	public static final int MSG_TIMEOUT_SEARCH_DEVICE = 100;	//timeout.
	public static final int TIMEOUT_SEARCH_DEVICE = 5000; //扫描超时时间
	public static final String SEND_DATA_SAY_FIRST = "SetCMD:'GetStatus'\r\n"; //主动询问
	public static final String DEVICE_NAME = "LP-Glucose"; //设备名称
	public static final String CONFIG_BLUETOOTH_STATE = "config_bluetooth_state"; //保存本地蓝牙打开状态
	
	/**
	 * check bluetooth device
	 */
	public void checkBluetoothDevice() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			LogUtilBase.LogD(null, "mBluetoothAdapter == null");
			UIHelper.showToast(BluetoothConnectActivity.getInstance(), "不支持蓝牙", Gravity.BOTTOM);
			BluetoothConnectActivity.getInstance().finish(true);
			return;
		}
		
		// 记录原先的蓝牙设备状态。
		boolean isBluetoothOpen = mBluetoothAdapter.isEnabled();
		// The state is saved before enable() is called, so the stored value is the user's own
		// setting rather than the one this method sets.
		AppConfig.setConfig(BluetoothConnectActivity.getInstance(), CONFIG_BLUETOOTH_STATE, isBluetoothOpen);
		// Turn bluetooth on if it is off.
		if (!isBluetoothOpen) {
			// enable() only starts switching the radio on, so the adapter may still be turning on
			// when a scan begins.
			mBluetoothAdapter.enable();
		}
		
	}
	
	/**
	 * 添加超时消息.
	 * 
	 * @param msg_id
	 */
	public void addTimeout(int msg_id) {
		// Does nothing while no activity instance exists, because the timeout message goes to that
		// activity's handler.
		if (null == BluetoothConnectActivity.getInstance()) {
			return;
		}
		// Send a delay timeout message.
		switch (msg_id) {
		// Only id 0 is mapped: it posts the scan-timeout message after TIMEOUT_SEARCH_DEVICE,
		// which is 5000 ms; any other id is ignored.
		case 0:
			BluetoothConnectActivity.getInstance().mHandler.sendEmptyMessageDelayed(BluetoothConnectActivity.MSG_TIMEOUT_SEARCH_DEVICE, TIMEOUT_SEARCH_DEVICE);
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors addTimeout: id 0 removes a pending scan-timeout message, so a scan stopped early
	 * does not later have that message delivered.
	 */
	public void removeTimeout(int msg_id) {
		if (null == BluetoothConnectActivity.getInstance()) {
			return;
		}
		// Remove delay timeout message.
		switch (msg_id) {
		case 0:
			BluetoothConnectActivity.getInstance().mHandler.removeMessages(BluetoothConnectActivity.MSG_TIMEOUT_SEARCH_DEVICE);
			break;
		default:
			break;
		}
	}

}
