/*
 * Holds the service and characteristic UUID strings that are matched during service discovery. It
 * also declares the four callback interfaces that BleService invokes and BleManager implements.
 */
package com.welsanex.app.utils.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BleConst {
	/**
	 * These strings are compared with UUID.toString(), which gives lowercase text, so they must
	 * stay lowercase to match.
	 */
	public static final String SERVICES_BLOOD_TEST = "e7810a71-73ae-499d-8c15-faa9aef0c3f2";
	public static final String UUID_BLOOD_TEST = "bef8d6c9-9c21-4c9e-b632-bd58c1009f9f";
	/**
	 * Connect listener interface.
	 */
	public interface OnConnectListener {
		public void onConnect(BluetoothGatt gatt);
	}

	/**
	 * Disconnect listener interface.
	 */
	public interface OnDisconnectListener {
		public void onDisconnect(BluetoothGatt gatt);
	}

	/**
	 * ServiceDiscover listener interface.
	 */
	public interface OnServiceDiscoverListener {
		public void onServiceDiscover(BluetoothGatt gatt);
	}

	/**
	 * Data available listener interface.
	 */
	public interface OnDataAvailableListener {
		/**
		 * Only the read callback carries a status, and BleService forwards reads and writes only
		 * when the status is GATT_SUCCESS.
		 */
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}
	
	
	
}
