package com.welsanex.app.utils.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.core.lib.utils.main.LogUtilBase;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BleService extends Service {

    /**
     * The manager is fetched once and kept; the adapter is read again on every initialize().
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Remembered so that connect() with the same address reuses the existing GATT object instead
     * of opening a new one.
     */
    private String mBluetoothDeviceAddress;

    // Client characteristic configuration descriptor.
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    // Connect listener.
    public BleConst.OnConnectListener mOnConnectListener;

    // Disconnect listener.
    public BleConst.OnDisconnectListener mOnDisconnectListener;

    // ServiceDiscover listener.
    public BleConst.OnServiceDiscoverListener mOnServiceDiscoverListener;

    // Data available listener.
    public BleConst.OnDataAvailableListener mOnDataAvailableListener;

    // Implements callback methods for GATT events that the app cares about.
    // For example,connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtilBase.LogD(null, "onConnectionStateChange");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery is requested on every transition to connected. Its result arrives in
                // onServicesDiscovered, which leads to BleManager.displayGattServices.
                LogUtilBase.LogD(null, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                LogUtilBase.LogD(null, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                if (null != mOnConnectListener) {
                    mOnConnectListener.onConnect(gatt);
                }

            } else {
                // Every state other than STATE_CONNECTED is reported as a disconnect, including
                // intermediate ones.
                LogUtilBase.LogD(null, "Disconnected from GATT server.");
                if (null != mOnDisconnectListener) {
                    mOnDisconnectListener.onDisconnect(gatt);
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	LogUtilBase.LogD(null, "onServicesDiscovered");
            // Listeners hear only of successful discovery; on failure nothing more happens and
            // discovery is not retried.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtilBase.LogD(null, "onServicesDiscovered 发现服务列表成功");
                if (null != mOnServiceDiscoverListener) {
                    mOnServiceDiscoverListener.onServiceDiscover(gatt);
                }
            } else {
                LogUtilBase.LogD(null, "onServicesDiscovered 发现服务列表失败");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtilBase.LogD(null, "onCharacteristicRead");
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	LogUtilBase.LogD(null, "onCharacteristicRead 读数据成功");
                if (null != mOnDataAvailableListener) {
                    mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
                }
            } else {
                LogUtilBase.LogD(null, "onCharacteristicRead 读数据失败");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	LogUtilBase.LogD(null, "onCharacteristicWrite");
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	LogUtilBase.LogD(null, "onCharacteristicWrite 写入数据成功");
                if (null != mOnDataAvailableListener) {
                    mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
                }
            } else {
            	LogUtilBase.LogD(null, "onCharacteristicWrite 写入数据失败");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        	LogUtilBase.LogD(null, "onCharacteristicChanged");
            if (null != mOnDataAvailableListener) {
                mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
            }
        }

    };

    /**
     * Local binder giving access to this service.
     */
    public class LocalBinder extends Binder {
    	/**
    	 * Package-private, so only classes in this package can reach the service through the
    	 * binder.
    	 */
    	BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Release the GATT resources when the client unbinds.
        close();
        // After close() the GATT object is gone: getSupportedGattServices returns null and reads
        // and writes do nothing until connect() creates a new one.
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
            	LogUtilBase.LogD(null, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
        	LogUtilBase.LogD(null, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address
     *            The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     *         connection result is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtilBase.LogD(null, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device. Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
        	// Reuse applies only when the address matches and close() has not nulled the GATT
        	// object. After unbind a fresh connectGatt is always made.
        	LogUtilBase.LogD(null, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
        	LogUtilBase.LogD(null, "Device not found.  Unable to connect.");
            return false;
        }
        // Another device's connection is released before it is replaced.
        close();
        // We want to directly connect to the device, so we are setting the
        // autoConnect parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        LogUtilBase.LogD(null, "Trying to create a new connection.");
        // The address is recorded only after connectGatt was issued, so a failed lookup leaves the
        // previous address in place.
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtilBase.LogD(null, "BluetoothAdapter not initialized");
            return;
        }
        // The GATT object is kept, so the same device can reconnect. close() must still be called
        // to release it.
        mBluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
        // Nulling the field makes later calls see no connection and forces connect() to build a
        // new GATT object.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic
     *            The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	LogUtilBase.LogD(null, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic
     *            Characteristic to act on.
     * @param enabled
     *            If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	LogUtilBase.LogD(null, "BluetoothAdapter not initialized");
            return;
        }
        // This only routes notifications locally. The device starts sending them after the client
        // characteristic configuration descriptor (0x2902) is written below.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        // Characteristics without that descriptor get only the local setting and no write.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }

    }

    /**
     * Write information to the device on a given
     * {@code BluetoothGattCharacteristic}.
     *
     * @param characteristic
     *            The characteristic to write to.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	LogUtilBase.LogD(null, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before the first connect and after close(); callers must check for it.
        if (mBluetoothGatt == null) {
        	return null;
        }

        return mBluetoothGatt.getServices();
    }

    /**
     * Returns null when there is no connection or the device lacks the service or the
     * characteristic. UUID.fromString throws IllegalArgumentException on a malformed string.
     */
    private BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String charUuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        // get service
        UUID uuid = UUID.fromString(serviceUuid);
        UUID characterUUID = UUID.fromString(charUuid);
        BluetoothGattService gattService = mBluetoothGatt.getService(uuid);
        // The device may not offer this service.
        if (gattService == null) {
            return null;
        }
        // get characteristic
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(characterUUID);
        return characteristic;
    }
    
    /**
     * Send data to the device.
     * 
     * @param datas
     */
    public void sendData(byte[] datas, String serviceUuid, String charUuid) {
        BluetoothGattCharacteristic writeChar = getCharacteristic(serviceUuid, charUuid);
        if (writeChar != null) {
            // The value is stored on the characteristic object and then written. The outcome
            // arrives asynchronously in onCharacteristicWrite.
            writeChar.setValue(datas);
            writeCharacteristic(writeChar);
        }
    }

    /**
     * Read data from the device.
     */
    public void readData(String serviceUuid, String charUuid) {
        BluetoothGattCharacteristic readChar =getCharacteristic(serviceUuid, charUuid);
        if (readChar != null) {
            readCharacteristic(readChar);
        }
    }

}
