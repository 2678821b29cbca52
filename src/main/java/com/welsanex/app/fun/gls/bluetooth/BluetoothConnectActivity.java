/*
 * Drives one blood-glucose reading from a Bluetooth meter over SPP: it finds and bonds a device
 * whose name starts with "LP-Glucose", connects, and then exchanges framed "LP:" text commands
 * with it through mHandler. Each outgoing command is built by sendOrder and retried by a timer.
 * Each reply goes to handleOrder, which stops the retries and picks the next command from the
 * reply and from mSendMsg, the last command sent. The calibration curve comes from a QR scan and
 * is stored in AppConfig; getResult uses it to turn the meter's raw reading into a glucose value.
 * A progress timer then hands that value to GlsActivityAdd. Offline readings held in the meter are
 * uploaded in a batch and saved to BloodDb.
 */
package com.welsanex.app.fun.gls.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.StringUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.main.UtilityBase;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityAdd;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.main.adapter.SimpleListAdapter;
import com.welsanex.app.utils.Setting;
import com.welsanex.app.utils.Utils;
import com.welsanex.app.utils.barcode.CaptureActivity;
import com.welsanex.app.utils.bluetooth.BleManager;
import com.welsanex.app.utils.bluetooth.SppManager;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothConnectActivity extends BaseFragmentActivity implements AsyncRequest,
        CustomTopBarNew.OnTopbarNewLeftLayoutListener, CustomTopBarNew.OnTopbarNewRightButtonListener
{
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span; the
	 * dialog helpers check it before building a dialog.
	 */
	private static BluetoothConnectActivity mInstance = null; // 当前实例
	private CustomTopBarNew mBlueTopBar; // 顶部标题栏

	private static final int REQUEST_CODE_SCAN_CODE = 100; // 扫描标曲请求
	/**
	 * onActivityResult accepts the scanned numeric array only at this length and reads elements 25
	 * and 26 from it. getResult sizes its coefficient array to the same length and requires the
	 * curve string to fill exactly this many slots.
	 */
	private static final int SCAN_RESULT_COUNT = 27; // 扫描二维码数据数组长度

	private RelativeLayout mBlueScanLayout; // 扫码容器
	private Button mBlueScanButton; // 扫码按钮
	private TextView mBlueLasts; // 扫码日期
	private ImageButton mBlueHelpButton; // 操作提示
	private LinearLayout mBlueHelpLayout; // 操作提示帮助
	private ImageView mBlueHelpKnowImage; // 操作提示帮助知道了按钮
	private LinearLayout mBlueSelectTimeLayout; // 选择测量时间容器
	private TextView mBlueSelectTimeText; // 选择测量时间文本
	private PopupWindow mPopWindow = null; // 弹出窗口
	private LinearLayout mBlueStepGifLayout; // 连接步骤动画容器
	private TextView mBlueStepText; // 连接步骤文本
	private ImageView mBlueStepImage; // 连接步骤图像
	private LinearLayout mBlueProgressLayout; // 进度条容器
	private TextView mBlueProgressText; // 进度条文本

	/**
	 * Filled from outside through setScanResultDouble; onActivityResult uses it only when it is
	 * non-null and has SCAN_RESULT_COUNT elements.
	 */
	private double mScanResultDouble[] = null; // 扫描二维码数据数组

	/**
	 * Counts MSG_BONDED_FAIL messages; the handler shows the failure dialog on the second one and
	 * resets the count to 0.
	 */
	public int mSppBondCount = 0; // spp配对次数
	private boolean mBle = false; // 是否是ble
	private String mScanDate = null; // 扫码赋值日期
	private String mScanCount = null; // 扫码赋值条数
	private String mScanResult = null; // 扫码标曲信息
	/**
	 * True when init finds no stored curve. onResume then asks for a scan, and onActivityResult
	 * starts discovery and clears the flag once a valid curve arrives.
	 */
	private boolean mBlueNeedStart = false; // 蓝牙扫码

	/**
	 * Stays -1 until an "ad_temp" message is parsed; getResult also returns -1 when any check
	 * fails, and the value is passed on to GlsActivityAdd unchanged.
	 */
	private double mBlueResult = -1; // 蓝牙检测结果
	private int mBloodEnterInt = 0; // 输入页面
	private String mReceiveTime = ""; // 输入时间

	private Timer mUpdateTimer = null; // 进度条更新时间
	/**
	 * Runs from 0 to 100; updateBloodTime shows it as a percentage and leaves the screen when it
	 * reaches 100.
	 */
	private int mTestTimeCount = 0; // 当前进度

	/**
	 * Non-null only while a non-"OK" command is being retried; stopSendTimer and the task itself
	 * set it back to null.
	 */
	private Timer mSendTimer = null; // 发送定时器
	private int mSendCount = 0; // 发送次数
	/**
	 * The name of the last command passed to sendOrder, including "OK"; handleOrder uses it to
	 * decide which request a device "OK" answers.
	 */
	private String mSendMsg = null; // 发送内容
	/**
	 * The full framed line built by sendOrder; the retry task reads this field on every tick, not
	 * a copy taken when the timer was started.
	 */
	public String order; // 需要发送的指令
	public int versionCode;

	private ArrayList<String> mSelectTimeArray = null; // 选择时间类型列表
	private int mMeal = 0; // 当前餐期

	/**
	 * Rebuilt for each complete "sendData" batch and read by the two request callbacks to write
	 * the same readings to BloodDb.
	 */
	private ArrayList<BloodBean> mOfflineBloods = new ArrayList<BloodBean>(); // 补传脱机测量数值
	private static final String REQUEST_BLOOD_UPLOAD = "blood_upload"; // 补传标识

	public static final int SEND_COUNT = 3; // 发送最大次数

	public static final int MSG_CONNECT_SUCCESS = 10; // 连接成功
	public static final int MSG_CONNECT_FAIL = 11; // 连接失败
	public static final int MSG_BONDED_FAIL = 12; // 配对失败
	public static final int MSG_TIMEOUT_SEARCH_DEVICE = 13; // 搜索超时

	public static final int MSG_COMMUNICATE_DATA = 21; // 获取数据
	public static final int MSG_COMMUNICATE_FAIL = 20; // 通信失败

	private String[] mStepsTextArray;
	private int[] mStepsGifArray;
	private int[] mStepsImageArray;
	/**
	 * These state values index the three step arrays in updateConnectState; the handler uses
	 * state_connect_success + 1, which is 2, for the blood-drop step.
	 */
	public static final int state_connecting = 0;
	public static final int state_connect_success = 1;

	public static final int MSG_UPDATE_TEST_TIME = 50; // 测量时间更新
	public static final int UPDATE_TIME_VALUE = 8;
	public static final int BLOOD_TIME_PERIOD = 1300;

	public double[] getScanResultDouble()
	{
		return mScanResultDouble;
	}

	public void setScanResultDouble(double[] scanResultDouble)
	{
		mScanResultDouble = scanResultDouble;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_connect_activity);
		// Assigned before init because init passes mInstance as the Context for AppConfig reads.
		mInstance = this;
		init();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is set only when no curve is stored, so every resume without one re-prompts the
		// user to scan.
		if (mBlueNeedStart)
		{
			showScanNotDialog();
		}
	}

	@Override
	public void onDestroy()
	{
		// The countdown ends with the screen. Unregisters the receiver under the same mBle
		// condition that init used to register it.
		stopTimer();
		if (mBle)
		{
			BleManager.getInstance().stopBluetooth();
		}
		else
		{
			unRegisterSppReceiver();
			SppManager.getInstance().stopBluetooth();
		}
		super.onDestroy();
		mInstance = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed()
	{
		finish(true);
	}

	public static BluetoothConnectActivity getInstance()
	{
		return mInstance;
	}

	/**
	 * Binds the views, reads the entry page and time from the intent extras, restores the stored
	 * scan date, curve and count, and starts device discovery only if a curve is already stored.
	 */
	private void init()
	{
		mBlueTopBar = (CustomTopBarNew) findViewById(R.id.topbar);
		mBlueTopBar.setTopbarTitle(R.string.gls_title);
		mBlueTopBar.setRightButton(R.drawable.gls_test_topbar_right_selector);
		mBlueTopBar.setonTopbarNewLeftLayoutListener(this);
		mBlueTopBar.setOnTopbarNewRightButtonListener(this);

		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			mBloodEnterInt = data.getInt("from_page", 0);
			mReceiveTime = data.getString("time");
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Forced to false, so every later mBle check in this class takes the SPP branch.
		mBle = false;

		mStepsTextArray = getResources().getStringArray(R.array.blutooth_test_step_array);
		mStepsGifArray = new int[] { R.drawable.blue_test_gif1, R.drawable.blue_test_gif2, R.drawable.blue_test_gif3 };
		mStepsImageArray = new int[] { R.drawable.blue_step_image1, R.drawable.blue_step_image2,
				R.drawable.blue_step_image3 };

		mBlueScanLayout = (RelativeLayout) findViewById(R.id.blue_scan_layout);
		mBlueScanButton = (Button) findViewById(R.id.blue_scan);
		mBlueLasts = (TextView) findViewById(R.id.blue_lasts);
		mBlueHelpButton = (ImageButton) findViewById(R.id.blue_help);
		mBlueHelpLayout = (LinearLayout) findViewById(R.id.blue_help_hint_layout);
		mBlueHelpKnowImage = (ImageView) findViewById(R.id.blue_help_know);

		mBlueSelectTimeLayout = (LinearLayout) findViewById(R.id.blue_select_time_layout);
		mBlueSelectTimeText = (TextView) findViewById(R.id.blue_select_time);

		mBlueStepGifLayout = (LinearLayout) findViewById(R.id.blue_step_gif_layout);
		mBlueStepText = (TextView) findViewById(R.id.blue_step_text);
		mBlueStepImage = (ImageView) findViewById(R.id.blue_step_image);

		mBlueProgressLayout = (LinearLayout) findViewById(R.id.blue_progress_layout);
		mBlueProgressText = (TextView) findViewById(R.id.blue_progress_text);

		mBlueScanButton.setOnClickListener(mViewOnClickListener);
		mBlueHelpButton.setOnClickListener(mViewOnClickListener);
		mBlueHelpKnowImage.setOnClickListener(mViewOnClickListener);
		mBlueSelectTimeLayout.setOnClickListener(mViewOnClickListener);

		mScanDate = AppConfig.getConfigString(mInstance, "scan_data", "");
		mBlueLasts.setText(mScanDate);

		String[] selectTimeArray = getResources().getStringArray(R.array.gls_select_test_time_array);
		if (selectTimeArray.length > 0)
		{
			mSelectTimeArray = new ArrayList<String>();
			for (int i = 0; i < selectTimeArray.length; i++)
			{
				mSelectTimeArray.add(selectTimeArray[i]);
			}
		}
		// The meal index from Utils selects the initial entry of the time list and must be a valid
		// position in mSelectTimeArray.
		mMeal = Utils.getCurrentBloodMeal();
		updateSelectTimeLayout(mMeal);

		updateConnectState(state_connecting);

		mScanResult = AppConfig.getConfigString(mInstance, "scan_result", null);
		mScanCount = String.valueOf(AppConfig.getConfigInt(mInstance, "scan_count", 0));
		if (mBle)
		{
			BleManager.getInstance().startDiscoveryBluetooth();
		}
		else
		{
			// The receiver is registered on the SPP path whether or not discovery starts now,
			// which matches the unconditional unregister on that path in onDestroy.
			registerSppReceiver();
			if (mScanResult != null)
			{
				SppManager.getInstance().startDiscoveryBluetooth();
			}
			else
			{
				mBlueNeedStart = true;
			}
		}
	}

	private View.OnClickListener mViewOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int rid = v.getId();
			switch (rid)
			{
			case R.id.blue_scan:
				Intent intent = new Intent(mInstance, CaptureActivity.class);
				intent.putExtra("flag", BluetoothConnectActivity.this.getClass().getName());
				// The scan result comes back through onActivityResult with REQUEST_CODE_SCAN_CODE;
				// the extra carries this class name as "flag".
				startActivityForResult(intent, REQUEST_CODE_SCAN_CODE, true);
				break;
			case R.id.blue_help:
				mBlueHelpLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.blue_select_time_layout:
				showPopWindow(v);
				break;
			case R.id.blue_help_know:
				mBlueHelpLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void showPopWindow(View topView)
	{
		View view = this.getLayoutInflater().inflate(R.layout.gls_select_time_popwindow, null, false);
		// A touch anywhere on the popup root closes it; returning false lets the touch still reach
		// the list, so item clicks keep working.
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				dismissPopWindow();
				return false;
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.dataListView);
		SimpleListAdapter simpleListAdapter = new SimpleListAdapter(this, mSelectTimeArray,
				R.drawable.list_item_corner_selector);
		listView.setAdapter(simpleListAdapter);
		listView.setOnItemClickListener(mSelectTimeItemClickListener);
		// A full-screen, focusable popup, so it takes input until dismissed; dismissPopWindow also
		// clears the selected look of the time layout.
		mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopWindow.showAsDropDown(topView);
		mBlueSelectTimeLayout.setSelected(true);
	}

	private void dismissPopWindow()
	{
		if (mPopWindow != null && mPopWindow.isShowing())
		{
			mPopWindow.dismiss();
			mPopWindow = null;
			mBlueSelectTimeLayout.setSelected(false);
		}
	}

	/**
	 * The id is a list position; the same mSelectTimeArray feeds the popup adapter, so positions
	 * match entries, and mMeal later goes to GlsActivityAdd as "blood_meal".
	 */
	private void updateSelectTimeLayout(int id)
	{
		mMeal = id;
		mBlueSelectTimeText.setText(mSelectTimeArray.get(id));
	}

	private AdapterView.OnItemClickListener mSelectTimeItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			dismissPopWindow();
			updateSelectTimeLayout(position);
		}
	};

	@Override
	@SuppressLint("DefaultLocale")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtilBase.LogD(null, "onActivityResult enter");
		if (requestCode == REQUEST_CODE_SCAN_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// Re-reads the curve string from AppConfig; the scan screen is expected to have
				// stored it there, because only the numeric array arrives through
				// setScanResultDouble.
				mScanResult = AppConfig.getConfigString(mInstance, "scan_result", null);
				mScanCount = String.valueOf(AppConfig.getConfigInt(mInstance, "scan_count", 0));
				if (mScanResultDouble != null && mScanResultDouble.length == SCAN_RESULT_COUNT
						&& mScanResult != null)
				{
					// The curve is handled only when it splits on '>' into exactly two parts;
					// otherwise nothing is saved or sent and discovery is not started.
					String split[] = mScanResult.split(">");
					if (split.length == 2)
					{
						// 保存扫码日期和条数
						AppConfig.setConfig(mInstance, "scan_data", String.valueOf((int) mScanResultDouble[26]));
						AppConfig.setConfig(mInstance, "scan_count", (int) mScanResultDouble[25]);

						mScanResult = AppConfig.getConfigString(mInstance, "scan_result", null);
						mScanCount = String.valueOf((int) mScanResultDouble[25]);
						mScanDate = String.valueOf((int) mScanResultDouble[26]);
						mBlueLasts.setText(mScanDate);

						// The checksum is the XOR of every character, including the trailing ':'.
						// For example, "A>B:" gives 0x41^0x3E^0x42^0x3A = 0x07; toHexString yields
						// "7", which is padded to "07", and "A>B:07" is sent.
						String code = split[0].trim() + ">" + split[1].trim() + ":";
						int checknum = 0;
						for (int i = 0; i < code.length(); i++)
						{
							checknum = checknum ^ (code.charAt(i));
						}
						String checkString = Integer.toHexString(checknum);
						// Only a one-digit result is zero-padded and upper-cased; a two-digit
						// result is sent as toHexString returns it.
						if (checkString.length() == 1)
						{
							checkString = "0" + checkString.toUpperCase();
						}
						sendOrder("code", code + checkString);
						LogUtilBase.LogD(null, "发送标曲" + code + checkString);
						if (mBlueNeedStart)
						{
							// Discovery waits for a curve when none was stored at init; after this
							// the device flow can continue without another prompt.
							SppManager.getInstance().startDiscoveryBluetooth();
							mBlueNeedStart = false;
						}
					}
				}
			}
		}
	}

	public void registerSppReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Listens for discovery end, each found device and bond state changes; onDestroy
		// unregisters it on the same SPP path.
		registerReceiver(mSppSearchReceiver, filter);
	}

	public void unRegisterSppReceiver()
	{
		unregisterReceiver(mSppSearchReceiver);
	}

	private BroadcastReceiver mSppSearchReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			LogUtilBase.LogD(null, "onReceive spp action======" + action);
			// 搜索结束
			if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
			{
				LogUtilBase.LogD(null, "ACTION_DISCOVERY_FINISHED");
			}
			// 发现设备
			else if (action.equals(BluetoothDevice.ACTION_FOUND))
			{
				if (intent != null)
				{
					BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (foundDevice != null)
					{
						String nameString = foundDevice.getName();
						// The first device whose name starts with the prefix is taken; devices
						// with no name are skipped.
						if (!StringUtilBase.stringIsEmpty(nameString) && nameString.startsWith("LP-Glucose"))
						{
							LogUtilBase.LogD(null, "ACTION_FOUND");
							// Search is cancelled before bonding, so no further ACTION_FOUND
							// broadcasts start a second bond.
							SppManager.getInstance().cancelSearchDevice();
							SppManager.getInstance().bondBluetoothDevice(foundDevice);
						}
					}
				}
			}
			// 配对状态改变
			else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
			{
				LogUtilBase.LogD(null, "ACTION_BOND_STATE_CHANGED");
				// Checks the device SppManager holds, not the one in the broadcast. Any state
				// other than BOND_BONDED, including a bond still in progress, posts
				// MSG_BONDED_FAIL.
				BluetoothDevice bluetoothDevice = SppManager.getInstance().getBluetoothDevice();
				if (bluetoothDevice != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
				{
					SppManager.getInstance().startConnectThread(bluetoothDevice);
				}
				else
				{
					mHandler.sendEmptyMessage(MSG_BONDED_FAIL);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			case BluetoothConnectActivity.MSG_CONNECT_SUCCESS:
			{
				// 连接成功
				if (!mBle)
				{
					// The receive thread is started before the handshake so the device's reply to
					// "hand" can arrive as MSG_COMMUNICATE_DATA.
					SppManager.getInstance().startReceiveDataThread();
					sendOrder("hand", null);
				}
				break;
			}

			case BluetoothConnectActivity.MSG_CONNECT_FAIL:
			{
				// 连接失败
				showConnectFailDialog(R.string.blutooth_state_2);
				break;
			}

			case BluetoothConnectActivity.MSG_BONDED_FAIL:
			{
				// 配对失败
				// 连续两次配对失败广播才提示失败
				if (mSppBondCount == 1)
				{
					mSppBondCount = 0;
					showConnectFailDialog(R.string.blutooth_state_3);
				}
				else
				{
					mSppBondCount++;
				}
				break;
			}

			case BluetoothConnectActivity.MSG_TIMEOUT_SEARCH_DEVICE:
			{
				// 搜索超时
				showConnectFailDialog(R.string.blutooth_state_4);

				if (mBle)
				{
					BleManager.getInstance().cancelSearchDevice();
				}
				else
				{
					SppManager.getInstance().cancelSearchDevice();
				}

				break;
			}

			case MSG_COMMUNICATE_DATA:
			{
				// 解析data
				byte buffer[] = (byte[]) msg.obj;
				if (buffer != null && buffer.length > 0)
				{
					// Bytes are decoded with the platform default charset; one buffer may hold
					// several "\r\n" lines, which the "sendData" branch splits.
					String strData = new String(buffer);
					LogUtilBase.LogD(null, strData);
					handleOrder(strData);
				}
				break;
			}

			case MSG_COMMUNICATE_FAIL:
			{
				// 通信失败，重新搜索
				UIHelper.showToast(mInstance, "通信失败");
				// Resets the step display to connecting before searching again, so the step image
				// and text match the new discovery.
				updateConnectState(state_connecting);
				SppManager.getInstance().startDiscoveryBluetooth();
				break;
			}

			case MSG_UPDATE_TEST_TIME:
			{
				// 测量时间更新
				updateBloodTime();
				break;
			}

			default:
				break;
			}
		}
	};

	@SuppressLint("DefaultLocale")
	public void handleOrder(String order)
	{
		// Any incoming message counts as the answer to the pending command, so its retries stop
		// before the next command is chosen.
		stopSendTimer();
		if (order.contains("OK"))
		{
			// mSendMsg must be non-null here; it is set by every sendOrder call, including the
			// "OK" acknowledgements below.
			if (mSendMsg.contains("hand"))
			{
				sendOrder("isResult", null);
				LogUtilBase.LogD(null, "握手成功");
			}
			else if (mSendMsg.contains("notSend"))
			{
				// The timestamp has its separators removed and the century dropped, giving 12
				// digits in the order yyMMddHHmmss.
				String time = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss").replace("-", "")
						.replace(":", "").replace(" ", "").substring(2);
				sendOrder("time", time);
			}
			else if (mSendMsg.contains("package"))
			{
				String time = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss").replace("-", "")
						.replace(":", "").replace(" ", "").substring(2);
				sendOrder("time", time);
			}
			else if (mSendMsg.contains("time"))
			{
				LogUtilBase.LogD(null, "time回复ok");
			}
			else if (mSendMsg.contains("code"))
			{
				LogUtilBase.LogD(null, "标曲回复ok");
				// The count is zero-padded to two characters, so "5" is sent as "05".
				String count = mScanCount;
				if (count.length() == 1)
				{
					count = "0" + count;
				}
				sendOrder("count", count);
				LogUtilBase.LogD(null, "发送count" + count);

				// The stored count is reduced by one after each curve acknowledgement.
				AppConfig.setConfig(mInstance, "scan_count", Double.valueOf(mScanCount).intValue() - 1);
			}
			else if (mSendMsg.contains("count"))
			{
				LogUtilBase.LogD(null, "count回复ok");
			}
		}
		else if (order.contains("noCode"))
		{
			// When the device asks for a curve, the stored one is re-sent with the same XOR
			// checksum used after a scan; if none is stored, the user is asked to scan.
			if (mScanResult != null)
			{
				String split[] = mScanResult.split(">");
				if (split != null && split.length > 1)
				{
					String code = split[0].trim() + ">" + split[1].trim() + ":";
					int checknum = 0;
					for (int i = 0; i < code.length(); i++)
					{
						checknum = checknum ^ (code.charAt(i));
					}
					String checkString = Integer.toHexString(checknum);
					if (checkString.length() == 1)
					{
						checkString = "0" + checkString.toUpperCase();
					}
					sendOrder("code", code + checkString);
					LogUtilBase.LogD(null, "发送标曲" + code + checkString);
				}
			}
			else
			{
				showScanNotDialog();
			}
		}
		else if (order.contains("sendRsltCount"))
		{
			// getOfflineCount parses the message again on each of its three calls; a non-zero
			// count asks the user whether these readings are theirs before anything is fetched.
			if (getOfflineCount(order) != 0)
			{
				showOfflineDialog(getOfflineCount(order));
				LogUtilBase.LogD(null, "收到脱机次数" + getOfflineCount(order));
			}
			else
			{
				String time = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss").replace("-", "")
						.replace(":", "").replace(" ", "").substring(2);
				sendOrder("time", time);
				LogUtilBase.LogD(null, "发送time");
			}
		}
		else if (order.contains("sendData"))
		{
			// A batch arrives as several "\r\n"-separated lines; each line containing "sendData"
			// must have a third ';' field of exactly 22 characters. Otherwise the whole batch is
			// requested again with "getData".
			String[] dataResult = order.split("\r\n");
			boolean isFullData = true;
			for (int i = 0; i < dataResult.length; i++)
			{
				if (dataResult[i].contains("sendData"))
				{
					String[] dataResultItem = dataResult[i].split(";");
					if (dataResultItem != null && dataResultItem.length >= 3)
					{
						if (dataResult[i].split(";")[2].length() != 22)
						{
							isFullData = false;
						}
					}
				}
			}
			if (!isFullData)
			{
				sendOrder("getData", null);
			}
			else
			{
				// "package" acknowledges a complete batch; the device's OK to it makes handleOrder
				// send the time.
				sendOrder("package", null);

				try
				{
					mOfflineBloods.clear();
					Map<String, Object> rt = new HashMap<String, Object>();
					JSONObject jb = new JSONObject();
					jb.put("DeviceID", 2);// 固定值
					jb.put("ApplicationID", 11);// 固定值
					jb.put("UserID", MyApplication.getInstance().getCurrentUser().getUserId());
					jb.put("LoginToken", MyApplication.getInstance().getCurrentUser().getToken());

					JSONArray ja = new JSONArray();
					for (int i = 0; i < dataResult.length; i++)
					{
						if (dataResult[i].contains("sendData"))
						{
							// Inside the third field, '-' is turned into ':' before splitting.
							// Elements 1 to 5 are read as year (two digits), month, day, hour and
							// minute, and the last element is the glucose value.
							String[] dataResultItem = dataResult[i].split(";")[2].replace("-", ":").split(":");
							JSONObject jo = new JSONObject();
							double d = Double.valueOf(dataResultItem[dataResultItem.length - 1]);
							jo.put("BloodGlucose", d);// 血糖值
							// The year is prefixed with "20" and seconds are fixed at "00", giving
							// "yyyy-MM-dd HH:mm:00"; the substrings below take the date, the
							// year-month, the day and HH:mm from fixed offsets in this string.
							String date = "20" + dataResultItem[1] + "-" + dataResultItem[2] + "-"
									+ dataResultItem[3] + " " + dataResultItem[4] + ":" + dataResultItem[5] + ":00";
							jo.put("MeasureTime", date);
							jo.put("IsDetected", 1);// 固定值
							jo.put("TakeMedicine", 2);// 固定值
							ja.put(jo);

							BloodBean item = new BloodBean();
							item.setUid(MyApplication.getInstance().getCurrentUser().getUserId());
							item.setSync(0);
							item.setDate(date.substring(0, 10));
							item.setYearMonth(date.substring(0, 7));
							item.setDay(Integer.valueOf(date.substring(8, 10)));
							item.setTime(date.substring(11, 16));
							// getMealWhich turns HH:mm into an index into the meal index array,
							// and the value found there is stored both on the bean and as
							// BloodGlucoseType.
							item.setMeal(getResources().getIntArray(R.array.gls_select_test_time_index_array)[DateUtilBase
									.getMealWhich(date.substring(11, 16))]);
							jo.put("BloodGlucoseType", item.getMeal());
							item.setBloodValue(String.valueOf(d));
							mOfflineBloods.add(item);
						}
					}
					// DataList is sent as the array's JSON text, not as a nested array.
					jb.put("DataList", ja.toString());
					rt.put("ht", jb);

					// The result comes back through RequestComplete or RequestError with the
					// REQUEST_BLOOD_UPLOAD tag; the progress dialog shown here is hidden in both.
					ApiClient.http_post(Setting.getBloodUpdateBatch(), rt, null, this, REQUEST_BLOOD_UPLOAD, true);

					showProgressDialog();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (order.contains("sendBat"))
		{
			// Battery and temperature reports only need an acknowledgement; "OK" is sent once,
			// without the retry timer.
			sendOrder("OK", null);
			LogUtilBase.LogD(null, "收到电压");
		}
		else if (order.contains("sendTemp"))
		{
			sendOrder("OK", null);
			LogUtilBase.LogD(null, "收到温度");
		}
		else if (order.contains("enter"))
		{
			LogUtilBase.LogD(null, "插试纸条");
			// A strip insertion stops any running progress countdown and hides its bar, so a new
			// measurement starts from the success step.
			stopTimer();
			mBlueProgressLayout.setVisibility(View.GONE);
			updateConnectState(state_connect_success);
			sendOrder("OK", null);
		}
		else if (order.contains("used"))
		{
			showNoteUsedDialog();
			sendOrder("OK", null);
		}
		else if (order.contains("drop"))
		{
			LogUtilBase.LogD(null, "请滴血");
			// Step 2 also hides the scan, help and manual-entry buttons while blood is awaited.
			updateConnectState(state_connect_success + 1);
			sendOrder("OK", null);
		}
		else if (order.contains("turned"))
		{
			LogUtilBase.LogD(null, "倒计时");
			sendOrder("OK", null);
			// startTimer does nothing if a countdown is already running, so repeated "turned"
			// messages do not reset the progress.
			startTimer();
		}
		else if (order.contains("ad_temp"))
		{
			LogUtilBase.LogD(null, "结果");
			sendOrder("OK", null);
			// The result is stored only; it leaves the screen when the progress reaches 100.
			mBlueResult = getResult(order);
		}
	}

	/**
	 * Takes the third ';' field after removing "LP:". For example, "LP:0002;sendRsltCount;05;\r\n"
	 * splits into four parts, so it returns 5. Fewer than four parts give 0, and a non-numeric
	 * field makes Integer.valueOf throw NumberFormatException.
	 */
	public int getOfflineCount(String order)
	{
		order = order.replace("LP:", "");
		String[] dataList = order.split(";");
		int offlineCount = 0;
		if (dataList != null && dataList.length > 3)
		{
			offlineCount = Integer.valueOf(dataList[2]);
		}
		return offlineCount;
	}

	@SuppressLint("DefaultLocale")
	public double getResult(String order)
	{
		double result[] = new double[SCAN_RESULT_COUNT];
		order = order.replace("LP:", "");
		String[] dataList = order.split(";");
		double glucose = -1;
		if (dataList != null && dataList.length > 3)
		{
			String field = dataList[2];
			int checknum = 0;
			// The last two characters of the field are an upper-case hex XOR of all characters
			// before them; %02X pads single digits, so 0x07 compares as "07".
			for (int i = 0; i < field.length() - 2; i++)
			{
				checknum ^= (field.charAt(i));
			}
			String checkString = String.format("%02X", checknum);
			if (checkString.equals(field.substring(field.length() - 2)))
			{
				// The first four characters are an integer reading v, and the characters from
				// index 4 up to the checksum are a float t.
				int v = Integer.valueOf(field.substring(0, 4));
				float t = Float.valueOf(field.substring(4, field.length() - 2));
				// Overwrites the field with only the part before '>', then splits it on ':'. After
				// this call the stored field no longer contains a '>' part.
				mScanResult = mScanResult.split(">")[0];
				String split[] = mScanResult.split(":");
				if (split != null && split.length > 0)
				{
					// The first element k is the number of leading coefficients that are zero.
					// Elements 1 through length-2 fill the slots from k onward, and the last
					// element is not used. For example, k=2 with 27 elements fills slots 2 to 26.
					int k = UtilityBase.parseInt(split[0]);
					if (k + split.length - 2 == SCAN_RESULT_COUNT)
					{
						for (int i = 0; i < k; i++)
						{
							result[i] = 0;
						}
						for (int i = 1; i < split.length - 1; i++)
						{
							result[k - 1 + i] = Double.parseDouble(split[i]);
						}
						// Coefficients 0–4, 5–9, 10–14, 15–19 and 20–24 each form a fourth-degree
						// polynomial in t; slots 25 and 26 are not used here.
						double a = result[0] * t * t * t * t + result[1] * t * t * t + result[2] * t * t + result[3] * t
								+ result[4];
						double b = result[5] * t * t * t * t + result[6] * t * t * t + result[7] * t * t + result[8] * t
								+ result[9];
						double c = result[10] * t * t * t * t + result[11] * t * t * t + result[12] * t * t
								+ result[13] * t + result[14];
						double d = result[15] * t * t * t * t + result[16] * t * t * t + result[17] * t * t
								+ result[18] * t + result[19];
						double e = result[20] * t * t * t * t + result[21] * t * t * t + result[22] * t * t
								+ result[23] * t + result[24];
						// v is mapped linearly to dbtemp; the result is a fourth-degree polynomial
						// in dbtemp, with a to e as coefficients, divided by 18.
						double dbtemp = (0.0006103515625 * v - 0.4) * 20.04;
						glucose = (a * dbtemp * dbtemp * dbtemp * dbtemp + b * dbtemp * dbtemp * dbtemp + c * dbtemp
								* dbtemp + d * dbtemp + e) / 18;
						BigDecimal bg = new BigDecimal(glucose);
						// HALF_UP to one decimal, so 5.25 becomes 5.3 and 5.24 becomes 5.2.
						glucose = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					}
				}
			}
		}
		return glucose;
	}

	/**
	 * Frames a command as "LP:<4 hex digits of data length>;<command>;<data>;\r\n". For example, a
	 * 12-digit time gives "LP:000C;time;<digits>;\r\n", and a null payload gives
	 * "LP:0000;hand;;\r\n".
	 */
	@SuppressLint("DefaultLocale")
	public void sendOrder(String orderCommand, String orderData)
	{
		order = null;
		String orderLength = "0000";
		if (orderData != null)
		{
			String result = "";
			orderLength = Integer.toHexString(orderData.length());
			// Left-pads the hex length to four digits; a payload of 65536 characters or more would
			// produce more than four.
			for (int i = 0; i < 4 - orderLength.length(); i++)
			{
				result = result + "0";
			}
			orderLength = result + orderLength;
			orderLength = orderLength.toUpperCase();
			String orderDataLength = "";
			if (orderData.length() == 1)
			{
				orderDataLength = "0" + orderData;
			}
			else
			{
				orderDataLength = orderData;
			}
			order = "LP:" + orderLength + ";" + orderCommand + ";" + orderDataLength + ";" + "\r\n";
		}
		else
		{
			order = "LP:" + orderLength + ";" + orderCommand + ";;" + "\r\n";
		}
		mSendMsg = orderCommand;
		// Acknowledgements are written once and directly; every other command goes through the
		// retry timer.
		if (orderCommand.equals("OK"))
		{
			SppManager.getInstance().sendData(order.getBytes());
		}
		else if (mSendTimer == null)
		{
			mSendCount = 0;
			mSendTimer = new Timer();
			// The first send is immediate, then one per second. After three sends the fourth tick
			// cancels the timer, so an unanswered command is dropped silently.
			mSendTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					if (mSendCount >= SEND_COUNT)
					{
						if (mSendTimer != null)
						{
							mSendTimer.cancel();
							mSendTimer.purge();
							mSendTimer = null;
						}
					}
					else
					{
						SppManager.getInstance().sendData(order.getBytes());
						mSendCount++;
						LogUtilBase.LogD(null, "发送消息_____" + mSendMsg + "___第" + mSendCount + "次");
					}
				}
			}, 0, 1 * 1000);
		}
	}

	public void stopSendTimer()
	{
		if (mSendTimer != null)
		{
			mSendTimer.cancel();
			mSendTimer.purge();
			mSendTimer = null;
			// Setting the count to the cap also makes a tick already in progress stop instead of
			// sending again.
			mSendCount = SEND_COUNT;
		}
	}

	/**
	 * state must be 0, 1 or 2, because each of the three arrays used here has exactly three
	 * entries; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void updateConnectState(int state)
	{
		ImageView animaImage = (ImageView) findViewById(R.id.blue_step_anima);

		int bgResources[] = new int[] { R.drawable.blood_bluetooth_step1_image3,
				R.drawable.blood_bluetooth_step2_image2, R.drawable.blood_bluetooth_step3_image3, };
		animaImage.setBackgroundResource(bgResources[state]);

		mBlueStepText.setText(mStepsTextArray[state]);
		mBlueStepImage.setBackgroundResource(mStepsImageArray[state]);
		// Only the blood-drop step hides the scan, help and manual-entry buttons; steps 0 and 1
		// show them again.
		if (state == state_connect_success + 1)
		{
			mBlueScanButton.setVisibility(View.GONE);
			mBlueHelpButton.setVisibility(View.GONE);
			mBlueTopBar.setRightButtonVisible(false);
		}
		else
		{
			mBlueScanButton.setVisibility(View.VISIBLE);
			mBlueHelpButton.setVisibility(View.VISIBLE);
			mBlueTopBar.setRightButtonVisible(true);
		}
	}

	@SuppressLint("DefaultLocale")
	private void updateBloodTime()
	{
		String timeString = String.format("%d%%", mTestTimeCount);
		mBlueProgressText.setText(timeString);

		if (mTestTimeCount == 100)
		{
			mBlueProgressLayout.setVisibility(View.GONE);
			stopTimer();

			Intent intent = new Intent(mInstance, GlsActivityAdd.class);
			intent.putExtra("blood_type", mBloodEnterInt);
			intent.putExtra("blood_value", mBlueResult);
			intent.putExtra("blood_meal", mMeal);
			intent.putExtra("date", mReceiveTime);
			startActivity(intent, true);
			finish(true);
		}
		else
		{
			mBlueProgressLayout.setVisibility(View.VISIBLE);
			mTestTimeCount++;
		}
	}

	public void showConnectFailDialog(int id)
	{
		if (mInstance != null)
		{
			// 连接失败提示
			MyDialog dialog = new MyDialog(mInstance);
			dialog.setTitle(R.string.app_tip).setMessage(id)
					.setNegativeButton(R.string.blutooth_cancel, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							finish(true);
						}
					}).setPositiveButton(R.string.blutooth_connect_again, new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Retrying restarts discovery only; the receiver then bonds and
							// connects again through the same path.
							if (mBle)
							{
								BleManager.getInstance().startDiscoveryBluetooth();
							}
							else
							{
								SppManager.getInstance().startDiscoveryBluetooth();
							}
						}
					}).create(null).show();
		}
	}

	public void showOfflineDialog(final int count)
	{
		if (mInstance != null)
		{
			MyDialog dialog = new MyDialog(mInstance);
			// "notSend" declines the upload and its OK leads to the time command; "getData" asks
			// the device for the batch.
			dialog.setTitle(R.string.app_tip).setMessage("当前检测有" + count + "次脱机测量,请确认是否是本人操作")
					.setNegativeButton(R.string.blutooth_i_not, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							sendOrder("notSend", null);
						}
					}).setPositiveButton(R.string.blutooth_i, new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (MyApplication.getInstance().getCurrentUser() != null)
							{
								sendOrder("getData", null);
							}
							else
							{
								// Without a logged-in user, the login screen opens and this dialog
								// is shown again, so the choice is asked again after login.
								Intent intent = new Intent(mInstance, LoginActivity.class);
								startActivity(intent, true);
								showOfflineDialog(count);
							}
						}
					}).create(null).show();
		}
	}

	public void showScanNotDialog()
	{
		if (mInstance != null)
		{
			MyDialog dialog = new MyDialog(mInstance);
			dialog.setTitle(R.string.app_tip).setMessage(R.string.blutooth_hint_scan)
					.setNegativeButton(R.string.cancelok, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							finish(true);
						}
					}).setPositiveButton(R.string.ok, new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Same scan launch as the scan button, so the result also goes through
							// onActivityResult.
							Intent intent = new Intent(mInstance, CaptureActivity.class);
							intent.putExtra("flag", BluetoothConnectActivity.this.getClass().getName());
							startActivityForResult(intent, REQUEST_CODE_SCAN_CODE, true);
						}
					}).create(null).show();
		}
	}

	public void showNoteUsedDialog()
	{
		if (mInstance != null)
		{
			// 试纸已使用提示
			MyDialog dialog = new MyDialog(mInstance);
			dialog.setTitle(R.string.app_tip).setMessage(R.string.gls_test_tip_1)
					.setPositiveButton(R.string.app_ok, new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
						}
					}).create(null).show();
		}
	}

	DialogInterface.OnKeyListener dialogOnKeyListener = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			// 屏蔽搜索键
			return keyCode == KeyEvent.KEYCODE_SEARCH;
		}
	};

	/**
	 * The period is 1000*13/125 ms, which integer division makes 104 ms. The 101 ticks to reach
	 * 100% therefore take about 10.5 seconds.
	 */
	public void startTimer()
	{
		if (mUpdateTimer == null)
		{
			mTestTimeCount = 0;
			mUpdateTimer = new Timer();
			mUpdateTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					mHandler.sendEmptyMessage(MSG_UPDATE_TEST_TIME);
				}
			}, 0, 1000 * 13 / 125);
		}
	}

	/**
	 * Safe to call repeatedly: it does nothing when no countdown is running, and onDestroy calls
	 * it unconditionally.
	 */
	public void stopTimer()
	{
		if (mUpdateTimer != null)
		{
			mUpdateTimer.cancel();
			mUpdateTimer.purge();
			mUpdateTimer = null;
		}
	}

	@Override
	public void RequestComplete(Object moduleType, Object httpResponse)
	{
		// Marks each uploaded reading as synced and upserts it. A stored row with the same user,
		// date and meal is updated; otherwise a new row is inserted.
		hideProgressDialog();
		// 补传成功
		if (mOfflineBloods.size() > 0)
		{
			for (int i = 0; i < mOfflineBloods.size(); i++)
			{
				BloodBean bd = mOfflineBloods.get(i);
				bd.setSync(1);

				ArrayList<BloodBean> list = BloodDb.getBloodsByDateMeal(bd.getUid(), bd.getDate(), bd.getMeal());
				if (list.size() == 0)
				{
					BloodDb.insertBlood(bd, this);
				}
				else
				{
					BloodDb.updateBlood(this, bd);
				}
			}
		}
	}

	@Override
	public void RequestError(Object moduleType, int errorNo, String responseString)
	{
		// Same upsert as on success, but with sync set to 0, so the readings are kept locally even
		// when the upload fails.
		hideProgressDialog();
		// 补传失败
		if (mOfflineBloods.size() > 0)
		{
			for (int i = 0; i < mOfflineBloods.size(); i++)
			{
				BloodBean bd = mOfflineBloods.get(i);
				bd.setSync(0);
				// 更新数据库
				ArrayList<BloodBean> list = BloodDb.getBloodsByDateMeal(bd.getUid(), bd.getDate(), bd.getMeal());
				if (list.size() == 0)
				{
					BloodDb.insertBlood(bd, this);
				}
				else
				{
					BloodDb.updateBlood(this, bd);
				}
			}
		}
	}

	@Override
	public void onTopbarLeftLayoutSelected()
	{
		finish(true);
	}

	@Override
	public void onTopbarRightButtonSelected()
	{
		// 手动输入血糖值
		Intent intent = new Intent(this, GlsActivityAdd.class);
		int type = 1;
		if (mBloodEnterInt >= 2)
		{
			type = mBloodEnterInt;
		}
		intent.putExtra("blood_type", type);
		intent.putExtra("date", mReceiveTime);
		startActivity(intent, true);
	}
}
