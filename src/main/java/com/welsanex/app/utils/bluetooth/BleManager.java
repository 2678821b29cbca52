/*
 * Lazily created singleton that drives one connection to the meter. startDiscoveryBluetooth checks
 * the adapter and starts an LE scan with a timeout. The scan callback takes the first matching
 * device, stops the scan and binds BleService. When the service connects, this class registers
 * itself as all four listeners and connects to the saved address. After discovery it enables
 * notifications on the blood-test characteristic and writes the status query. Every connect,
 * disconnect and data event is posted to BluetoothConnectActivity's handler.
 */
package com.welsanex.app.utils.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.StringUtilBase;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;

import java.util.List;

/**
 * 蓝牙连接管理类
 */
@SuppressLint({"InlinedApi", "NewApi"})
public class BleManager extends BaseManager implements BleConst.OnConnectListener, BleConst.OnDisconnectListener,
BleConst.OnServiceDiscoverListener, BleConst.OnDataAvailableListener {
	
	
	// The scan callback sets this before binding, and onServiceConnected reads it, so that order
	// tells the service which device to connect to.
	private String mDeviceAddress;	//bluetooth device address.

	private static BleManager mInstance = null;

	// Creates the instance on first use. stopBluetooth clears it once a bound service is released,
	// so the next call builds a fresh manager.
	public static BleManager getInstance() {
		if (null == mInstance) {
			mInstance = new BleManager();
		}
		return mInstance;
	}

	private BleManager() {
	}

	// Null until onServiceConnected runs, and null again after stopBluetooth or
	// onServiceDisconnected; sendData checks it before use.
	private BleService mBleService;

	@Override
	public void onConnect(BluetoothGatt gatt) {
		// The GATT callbacks only post messages to the activity; no state in this class changes
		// here.
		BluetoothConnectActivity.getInstance().mHandler.sendEmptyMessage(BluetoothConnectActivity.MSG_CONNECT_SUCCESS);
	}

	@Override
	public void onDisconnect(BluetoothGatt gatt) {
		BluetoothConnectActivity.getInstance().mHandler.sendEmptyMessage(BluetoothConnectActivity.MSG_CONNECT_FAIL);
	}

	@Override
	public void onServiceDiscover(BluetoothGatt gatt) {
		displayGattServices();
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (characteristic != null) {
			// Notification, write and read results all pass through displayData, so the activity
			// gets them as one message type.
			displayData(characteristic.getValue());
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (characteristic != null) {
			byte[] data = characteristic.getValue();
			displayData(data);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (characteristic != null) {
			byte[] data = characteristic.getValue();
			displayData(data);
		}
	}
	
	private BluetoothAdapter.LeScanCallback mBleScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (null == device) {
				return;
			}
			// device has a name?
			String deviceName = device.getName();
			if (StringUtilBase.stringIsEmpty(deviceName)) {
				return;
			}
			
			// A device qualifies when its name starts with DEVICE_NAME and the second
			// colon-separated octet of its address is "04". For example, "AA:04:11:22:33:44"
			// passes and "AA:05:11:22:33:44" is ignored.
			if (deviceName.startsWith(DEVICE_NAME)) {
				String[] array = device.getAddress().split(":");
				if(array[1].equals("04")) {
					LogUtilBase.LogD(null, "ACTION_FOUND");
					// Stopping the scan first also removes the pending timeout, and it keeps later
					// advertisements from starting a second bind.
					cancelSearchDevice();
					mDeviceAddress = device.getAddress();
					Intent gattServiceIntent = new Intent(BluetoothConnectActivity.getInstance(), BleService.class);
					// BIND_AUTO_CREATE creates BleService if needed; the connection then continues
					// in onServiceConnected.
					BluetoothConnectActivity.getInstance().bindService(gattServiceIntent, mServiceConnection,
							BluetoothConnectActivity.BIND_AUTO_CREATE);
				}
				
			}
		}
	};
	
	/**
	 * Code to manage Service lifecycle.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBleService = ((BleService.LocalBinder) service).getService();
			// If the service cannot get an adapter, the activity is closed and no connection is
			// attempted.
			if (!mBleService.initialize()) {
				LogUtilBase.LogD(null, "Unable to initialize Bluetooth");
				BluetoothConnectActivity.getInstance().finish(true);
				return;
			}
			// Connect BLE service.
			mBleService.mOnConnectListener = BleManager.this;
			mBleService.mOnDisconnectListener = BleManager.this;
			mBleService.mOnServiceDiscoverListener = BleManager.this;
			mBleService.mOnDataAvailableListener = BleManager.this;

			// Automatically connects to the device upon successful start-up
			// initialization.
			mBleService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only drops the reference; Android calls this when the service is lost unexpectedly,
			// not on unbindService.
			mBleService = null;
		}
	};
	
	// checkBluetoothDevice must run first, because startSearchDevice returns early while
	// mBluetoothAdapter is null.
	public void startDiscoveryBluetooth() {
		// Check bluetooth device usable.
		checkBluetoothDevice();
		LogUtilBase.LogD(null, "startDiscoveryBluetooth");
		// Start search bluetooth devices that discoverable.
		startSearchDevice();
	}

	/**
	 * Start search devices nearby.
	 */
	public void startSearchDevice() {
		if (mBluetoothAdapter == null) {
			return;
		}
		// Add timeout timing.
		addTimeout(0);
		mBluetoothAdapter.startLeScan(mBleScanCallback);
	}

	/**
	 * Cancel search to devices
	 */
	public void cancelSearchDevice() {
		if (mBluetoothAdapter == null) {
			return;
		}
		// Remove timeout message.
		removeTimeout(0);
		mBluetoothAdapter.stopLeScan(mBleScanCallback);
	}
	
	/**
	 * Stop bluetooth.
	 */
	public void stopBluetooth() {
		// Stop ble scan device callback.
		cancelSearchDevice();
		// Disconnect bluetooth, Unbind service and set it null;
		if (mBleService != null) {
			// The GATT is disconnected before unbinding, and BleService.onUnbind then closes it.
			// mInstance is cleared only in this branch, so when no service is bound the same
			// singleton is kept.
			mBleService.disconnect();
			mBleService = null;
			BluetoothConnectActivity.getInstance().unbindService(mServiceConnection);
			mInstance = null;
		}
	}
	
	/**
	 * Send data.
	 * 
	 * @param datas
	 */
	public void sendData(byte[] datas, String serviceUuid, String charUuid) {
		// The data is dropped when no service is bound; BleService also skips the write if the
		// connection, service or characteristic is missing.
		if (mBleService != null) {
			mBleService.sendData(datas, serviceUuid, charUuid);
			LogUtilBase.LogD(null, "sendData end");
		}
	}
	
	/**
	 * Display data.
	 * 
	 * @param datas
	 */
	public void displayData(byte[] datas) {
		// Null or empty arrays are dropped; the array itself, not a copy, becomes msg.obj.
		if ((datas != null) && (datas.length > 0)) {
			// Send the data to the activity handler.
			Handler handler = BluetoothConnectActivity.getInstance().mHandler;
			Message msg = handler.obtainMessage();
			msg.what = BluetoothConnectActivity.MSG_COMMUNICATE_DATA;
			msg.obj = datas;
			handler.sendMessage(msg);
		}
	}
	
	public void displayGattServices() {
		// Get supported services.
		List<BluetoothGattService> gattServices = mBleService.getSupportedGattServices();
		if (gattServices == null) {
			return;
		}
		LogUtilBase.LogD(null, "displayGattServices");
		// Stays null if the device lacks the blood-test service or the characteristic inside it.
		BluetoothGattCharacteristic bloodTestChar = null;
		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices) {
			// 因为有很多服务，所以只取出符合 SERVICES_BLOOD_TEST 的服务。
			if (gattService.getUuid().toString().equals(BleConst.SERVICES_BLOOD_TEST)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
				// Loops through available Characteristics.
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					if (gattCharacteristic.getUuid().toString().equals(BleConst.UUID_BLOOD_TEST)) {
						bloodTestChar = gattCharacteristic;
						break;
					}
				}
				// The loop stops after the first matching service, whether or not the
				// characteristic was found.
				break;
			}
		}

		/**
		 * 血糖只要一次notification就好
		 */
		if (bloodTestChar != null)
			mBleService.setCharacteristicNotification(bloodTestChar, true);
		LogUtilBase.LogD(null, "displayGattServices end");
		
		// The status query is written even when bloodTestChar is null; BleService.sendData looks
		// the characteristic up again and writes only if it exists.
		sendData(SEND_DATA_SAY_FIRST.getBytes(), BleConst.SERVICES_BLOOD_TEST, BleConst.UUID_BLOOD_TEST);
	}

}
