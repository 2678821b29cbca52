/*
 * Manages a serial-profile Bluetooth link for a connect screen. It reconnects to the bonded device
 * whose name was saved after the last success, or else starts discovery, then opens an RFCOMM
 * socket on a background thread and reports each outcome to the screen's handler. Once connected,
 * a polling thread reads incoming bytes and posts them as messages, while sendData writes to the
 * same socket. The socket, streams, chosen device and retry counter are shared across these
 * threads. stopBluetooth closes them and drops the singleton, so the next getInstance builds a
 * fresh one.
 */
package com.welsanex.app.utils.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.StringUtilBase;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class SppManager extends BaseManager{
	/**
	 * Created lazily by getInstance and set back to null by stopBluetooth.
	 */
	private static SppManager mInstance;
	/**
	 * Preference key: connectSuccess stores the connected device's name under it, and
	 * startDiscoveryBluetooth reads it back.
	 */
	private static final String CONFIG_SPP_LAST_DEVICE_NAME = "config_spp_last_device_name";
	
	private BluetoothDevice mBluetoothDevice;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private BluetoothSocket mBluetoothSocket;
	
	/**
	 * Loop condition of ReceiveDataThread. Only stopReceiveDataThread writes it, setting it false,
	 * and the loop ends at its next check.
	 */
	private boolean mReceiveDataFlag = true;
	private ReceiveDataThread mReceiveDataThread;
	/**
	 * Counts connection rounds. It starts at 1; a failed round at 1 moves it to 2 and restarts
	 * discovery. A failed round at 2 reports failure and resets it to 1, as does any success.
	 */
	private int mRetryCount = 1;
	
	/**
	 * Service UUID passed to both socket-creation calls in ConnectThread.
	 */
	private final static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	
    private SppManager() {
    	
    }
    
    public BluetoothDevice getBluetoothDevice() {
    	return mBluetoothDevice;
    }
    
	public static SppManager getInstance() {
		if(mInstance == null){ 
			mInstance = new SppManager();  
		}
		return mInstance;
	}
		
	/**
	 * Tries the saved device first. If a name was stored and a bonded device has exactly that
	 * name, control goes straight to bondBluetoothDevice. Otherwise discovery starts, including
	 * when the saved name is empty or no bonded device matches.
	 */
	public void startDiscoveryBluetooth() {
		checkBluetoothDevice();
		boolean isPaired = false;
		String lastDeviceName = AppConfig.getConfigString(BluetoothConnectActivity.getInstance(), CONFIG_SPP_LAST_DEVICE_NAME, "");
		if(lastDeviceName.length() > 0) {
			Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
			if (devices != null && devices.size() > 0) {
				for(BluetoothDevice device : devices) {
					String name = device.getName();
					// Devices with a null or empty name are skipped, and the first match wins.
					if(!StringUtilBase.stringIsEmpty(name) && name.equals(lastDeviceName)) {
						bondBluetoothDevice(device);
						isPaired = true;
						break;
					}
				}
			}
		}
        
        if(!isPaired) {
        	startSearchDevice();
        }
	}
	
	/**
	 * Order of teardown: discovery and the read loop are stopped first, then the socket and input
	 * stream are closed, then the singleton is dropped.
	 */
	public void stopBluetooth(){
		cancelSearchDevice();
		stopReceiveDataThread();
		
		if(mBluetoothSocket != null){
			try {
				mBluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBluetoothSocket = null;
		}
		if(mInputStream != null){
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		mInstance = null;
	}
	
	/**
	 * Both this method and cancelSearchDevice do nothing when the base class holds no adapter. The
	 * timeout id 0 matches the one ConnectThread uses when it restarts discovery.
	 */
	public void startSearchDevice() {
    	if (mBluetoothAdapter != null) {
	        addTimeout(0);
	        mBluetoothAdapter.startDiscovery(); 
    	}
	}
	
	public void cancelSearchDevice() {
    	if (mBluetoothAdapter != null) {
	        removeTimeout(0);
	        mBluetoothAdapter.cancelDiscovery(); 
    	}
	}
	
    public void startConnectThread(BluetoothDevice device) {
    	new ConnectThread(device).start();
    }
    
    /**
     * Records the device, then connects at once if it is already bonded. Otherwise it hides the
     * progress dialog and asks the system to bond through the reflected createBond. A reflection
     * failure increments the screen's bond-fail counter and posts MSG_BONDED_FAIL.
     */
    public void bondBluetoothDevice(BluetoothDevice device) {
    	this.mBluetoothDevice = device;
        int state = mBluetoothDevice.getBondState();
        if(state == BluetoothDevice.BOND_BONDED) {
        	startConnectThread(device);
        }else {
        	BluetoothConnectActivity.getInstance().hideProgressDialog();
        	
        	try {
	            createBond(BluetoothDevice.class, mBluetoothDevice);
			} catch (Exception e) {
				BluetoothConnectActivity.getInstance().mSppBondCount ++;
				if(BluetoothConnectActivity.getInstance() != null) {
					BluetoothConnectActivity.getInstance().mHandler.sendEmptyMessage(BluetoothConnectActivity.MSG_BONDED_FAIL);
				}
			}
    	}
    }
    
    /**
     * Invokes BluetoothDevice's setPin by reflection, passing the PIN's bytes in the platform
     * default charset, and returns its result. It throws if the method cannot be found or invoked.
     */
    public boolean autoBond(Class btClass, BluetoothDevice device, String strPin) throws Exception{
        Method autoBondMethod = btClass.getMethod("setPin", byte[].class);
        Boolean result = (Boolean) autoBondMethod.invoke(device, new Object[] {strPin.getBytes()});
        return result;
    }
    
    /**
     * A true result only means bonding was started. The bonded state arrives later through the
     * system's bond-state broadcasts.
     */
    public boolean createBond(Class btClass, BluetoothDevice device) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue;
    }
    
    /**
     * 发送消息
     */
    public boolean sendData(byte[]datas){
    	// Gets the socket's output stream on every call, flushes it, then writes datas in a single
    	// write. Returns false when there is no socket, no stream, or the write throws, and true
    	// once the write returns.
    	boolean result = false;
        try {
            if (mBluetoothSocket != null) {
                 // 获取到Socket连接的输出流
            	mOutputStream = mBluetoothSocket.getOutputStream();
                // 判断是否拿到输出流
                if (mOutputStream != null) {
                	mOutputStream.flush();
                	mOutputStream.write(datas);
                	result = true;
                }
            }
        } catch (Exception e) {
        	return result;
        }
        return result;
    }
    
	/**
	 * Polls instead of blocking. Every 500 ms it checks available(), reads at most 100 bytes, and
	 * posts them as MSG_COMMUNICATE_DATA, so a longer burst arrives over several posts. An
	 * IOException, or a null socket at start, posts MSG_COMMUNICATE_FAIL and ends the thread.
	 */
	private class ReceiveDataThread extends Thread{
		public void run() {
			if(mBluetoothSocket != null){
				try {
					mInputStream = mBluetoothSocket.getInputStream();
					ArrayList<Byte> datas = new ArrayList<Byte>();	
		    		
					while (mReceiveDataFlag) {
		    			datas.clear();
		    			
	        			byte[]buffer = new byte[100];
	        			int dataLength = 0;
	        			
	    				if(mInputStream != null && mInputStream.available() > 0) {
	    					dataLength = mInputStream.read(buffer);				        				
	    				} else {
	    					dataLength = 0;
	    				}
	
	    				for (int i = 0; i < dataLength; i++) {
			                datas.add(Byte.valueOf(buffer[i]));
			            }
	        				        			
						// Only the bytes actually read are copied. For example, a 7-byte read
						// yields a 7-byte array, never the unused tail of the 100-byte buffer.
						if(dataLength > 0) {
							byte[] data = new byte[dataLength];
							for(int i = 0; i < dataLength; i++) {
								data[i] = buffer[i];
							}
							if(BluetoothConnectActivity.getInstance() != null) {
								Handler handler=BluetoothConnectActivity.getInstance().mHandler;
								Message msg = handler.obtainMessage();
								msg.what = BluetoothConnectActivity.MSG_COMMUNICATE_DATA;
								msg.obj = data;
								handler.sendMessage(msg);	
							}
						} 
						
		    			try {
		    				Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		    		}						
				} catch (IOException e) {
					LogUtilBase.LogD(null, "----------ReceiveMessageThread  exception");
    				if(BluetoothConnectActivity.getInstance() != null) {
    					BluetoothConnectActivity.getInstance().mHandler.sendEmptyMessage(BluetoothConnectActivity.MSG_COMMUNICATE_FAIL);
    				}
				}
			} else {
				LogUtilBase.LogD(null, "===========ReceiveMessageThread  mBluetoothSocket null");
				if(BluetoothConnectActivity.getInstance() != null) {
					BluetoothConnectActivity.getInstance().mHandler.sendEmptyMessage(BluetoothConnectActivity.MSG_COMMUNICATE_FAIL);
				}
			}
		}
	}

	public void startReceiveDataThread() {
		// At most one reader is started while mReceiveDataThread is non-null.
		if(mReceiveDataThread == null) {
			mReceiveDataThread = new ReceiveDataThread();
			mReceiveDataThread.start();
		}
	}
	
	public void stopReceiveDataThread() {
		// Only clears the flag and the reference. The thread is neither interrupted nor waited
		// for, so it may still finish its current sleep.
		if(mReceiveDataThread != null) {
			mReceiveDataFlag = false;
			mReceiveDataThread = null;
		}
	}
	
    /**
     * Runs one connection round for a device and reports the outcome through the screen's handler.
     * On success it saves the name and posts MSG_CONNECT_SUCCESS. After a double failure,
     * mRetryCount decides between restarting discovery and posting MSG_CONNECT_FAIL.
     */
    public class ConnectThread extends Thread {
        private BluetoothDevice mDevice;
 
        public ConnectThread(BluetoothDevice device) {
            this.mDevice = device;
        }
        
        private void connectSuccess() {
        	// Resetting the counter gives the next connection a fresh pair of rounds. The name is
        	// saved only when the screen exists, because AppConfig takes it as the context.
        	mRetryCount = 1;
            if(BluetoothConnectActivity.getInstance() != null) {
				AppConfig.setConfig(BluetoothConnectActivity.getInstance(), CONFIG_SPP_LAST_DEVICE_NAME, mDevice.getName());
            	BluetoothConnectActivity.getInstance().mHandler.sendEmptyMessage(BluetoothConnectActivity.MSG_CONNECT_SUCCESS);
            }
        }
        
        public void run() {
            UUID uuid = UUID.fromString(SPP_UUID); //获取UUID
            
            boolean isConnect = false;
            
            try {
                mBluetoothSocket = mDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                mBluetoothSocket.connect();
                isConnect = true;
			} catch (IOException e) {
				// Closes the socket that failed to connect before the next socket is created;
				// close errors are ignored.
				try {
					if (mBluetoothSocket != null) {
						mBluetoothSocket.close();
					}
				} catch (IOException e2) {
				}
			}
            
            if(isConnect) {
            	connectSuccess();
            }else {
                // 非安全连接失败后改用安全连接重试
                try {
                    mBluetoothSocket = mDevice.createRfcommSocketToServiceRecord(uuid);
                    mBluetoothSocket.connect();
                    isConnect = true;
				} catch (IOException e) {
				}
                
                if(isConnect) {
                	connectSuccess();
                }else {
                	// For example, a first failing round leaves the counter at 2 and rescans. If
                	// that rescan leads to another failing round, MSG_CONNECT_FAIL is posted and
                	// the counter returns to 1.
                	if(mRetryCount == 2) {
                		mRetryCount = 1;
                		if(BluetoothConnectActivity.getInstance() != null) {
                			BluetoothConnectActivity.getInstance().mHandler.sendEmptyMessage(BluetoothConnectActivity.MSG_CONNECT_FAIL);
                		}
                	}else {
                		mRetryCount++;
                		addTimeout(0);
                		mBluetoothAdapter.startDiscovery();
                	}
                }
            }
        }
    }
}
