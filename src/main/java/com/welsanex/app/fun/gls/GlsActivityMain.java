/*
 * Guides a blood glucose test that starts when headsetPlugOn runs and a stored QR scan exists.
 * startTest raises the music volume and starts an AudioRecordMy. Step messages posted to the
 * public mHandler then move the screen from strip insertion to blood drop, swapping one timeout
 * per step. startTimer counts a 0 to 100 percent progress through the same handler, and at 100
 * mTestResult either goes to GlsActivityAdd or is reported as an error. stopTest clears timers,
 * messages and audio objects, destroy also restores the saved volume, and the static mInstance
 * exposes the live screen through getInstance.
 */
package com.welsanex.app.fun.gls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.core.lib.utils.main.LogUtilBase;
import com.core.lib.utils.main.UtilityBase;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.audio.AudioPlayHandle;
import com.welsanex.app.fun.gls.audio.AudioRecordMy;
import com.welsanex.app.fun.gls.audio.HeadsetPlugReceiver;
import com.welsanex.app.main.activity.MainActivityBroswer;
import com.welsanex.app.main.adapter.SimpleListAdapter;
import com.welsanex.app.utils.Setting;
import com.welsanex.app.utils.Utils;
import com.welsanex.app.utils.barcode.CaptureActivity;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak") public class GlsActivityMain extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener, CustomTopBarNew.OnTopbarNewRightButtonListener
{
	/**
	 * Step messages are public so code outside this class can post them to mHandler;
	 * MSG_UPDATE_TEST_TIME comes from the timer in startTimer.
	 */
	public static final int MSG_AUDIO_INSERT_STRIP = 10;
	public static final int MSG_AUDIO_DROP_BLOOD = 11;
	public static final int MSG_AUDIO_STRIP_USED = 20;
	public static final int MSG_UPDATE_TEST_TIME = 50;
	public static final int MSG_ERROR_AUDIO_RECORD = 60;

	/**
	 * Each timeout message pairs with a delay below and is armed or cancelled by addTimeOutMessage
	 * and removeTimeOutMessage at positions 0, 1 and 2.
	 */
	public static final int MSG_TIMEOUT_CONNECT = 100;// 第一步通讯超时
	public static final int MSG_TIMEOUT_STRIP = 101;// 放入试纸需要提示
	public static final int MSG_TIMEOUT_BLOOD = 102;// 滴血

	/**
	 * Only compared with requestCode in onActivityResult, so it doesn't clash with the handler
	 * message of the same value.
	 */
	private static final int REQUEST_CODE_SCAN_CODE = 100;

	/**
	 * Length a scanned parameter array must have; index 26, the last, is stored and displayed as
	 * the scan value.
	 */
	public static final int SCAN_RESULT_COUNT = 27;// 扫码二维码返回参数个数

	public static final int TIMEOUT_CONNECT_TIME = 10 * 1000;// 第一步通讯超时时间
	private static final int TIMEOUT_STRIP_TIME = 3 * 60 * 1000;// 放入试纸超时时间
	private static final int TIMEOUT_BLOOD_TIME = 3 * 60 * 1000;// 滴血超时时间
	public static final int BLOOD_TIME_PERIOD = 1300;// 检测时间
	public static final int UPDATE_TIME_VALUE = 8;
	/**
	 * Taps on the bottom step image counted before the hidden test screen opens.
	 */
	private static final int TEST_COUNT_VALUE = 10;

	/**
	 * Set in onCreate before init runs, because init and loadScanResult pass it as the Context.
	 * Cleared in onDestroy so handler cases that check it skip dialogs on a finished screen.
	 */
	private static GlsActivityMain mInstance = null;// 单例句柄

	private AudioManager mAudioManager = null;
	private HeadsetPlugReceiver mHeadsetPlugReceiver;

	private ArrayList<String> mSelectTimeArray = null;// 选择数据array
	private int mMeal = 0;// 与传值过来的数值有区别

	/**
	 * Guards startTest so a second plug-in event doesn't create a second recorder; stopTest clears
	 * it.
	 */
	private boolean mStartTest = false;

	private AudioPlayHandle mAudioPlayHandle = null;
	private AudioRecordMy mAudioRecordMy = null;

	private PopupWindow mPopWindow = null;
	private TextView mGlsTestTimeUpdateTextView = null;// 显示时长
	private LinearLayout mGlsTestUpdateLayout = null;// 显示更新时间

	/**
	 * Stays -1.0 until setTestResult is called; updateBloodTime treats -100.0 as a failed
	 * measurement.
	 */
	private double mTestResult = -1.0;// 检测结果

	private Timer mUpdateTimer = null;// 更新定时器
	/**
	 * Progress percent, 0 to 100, shown by updateBloodTime; any non-zero value also blocks the
	 * back key.
	 */
	private int mTestTimeCount = 0;// 测试计数

	/**
	 * Tap counter for the bottom image, running from 0 up to TEST_COUNT_VALUE.
	 */
	private int mTestCount = 0;
	/**
	 * Music volume captured in init and written back by destroy.
	 */
	private int mCurrentStreamVolume = 0;

	private ImageButton mGlsHelpButton;
	private RelativeLayout mGlsScanLayout;
	private Button mGlsScanButton;
	private TextView mGlsLasts;
	/**
	 * Null means no valid scan, which makes headsetPlugOn refuse to start a test.
	 */
	private double[] mScanResultDouble = null;

	private ImageView mGlsHelpKnowImage;
	private LinearLayout mGlsHelpLayout;

	private CustomTopBarNew mTopbar = null;

	private LinearLayout mGlsSelectTimeLayout = null;

	private int mBloodEnterInt = 0;// 血糖类型
	private String mReceiveTime = "";

	/**
	 * Non-null while the used-strip dialog is open, so repeated messages don't stack dialogs.
	 */
	private MyDialog mCurrentDialog = null;

	/**
	 * stopTest sets this false and nothing in this class sets it true again, so only record errors
	 * before the first stop show the permission dialog.
	 */
	private boolean mNeedPermissionDialog = true;// 是否提示录音权限

	public double getTestResult()
	{
		return mTestResult;
	}

	public void setTestResult(double testResult)
	{
		this.mTestResult = testResult;
	}

	public double[] getScanResultDouble()
	{
		return mScanResultDouble;
	}

	/**
	 * @param scanResultDouble the mScanResultDouble to set
	 */
	public void setScanResultDouble(double[] scanResultDouble)
	{
		this.mScanResultDouble = scanResultDouble;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gls_activity_main);
		LogUtilBase.LogD(null, "========GlsActivityMain onCreate============");
		mInstance = this;
		init();
		registerHeadsetReceiver();
	}

	@Override public void onDestroy()
	{
		// However the screen goes, the test stops and the media volume is put back.
		destroy();
		super.onDestroy();
		mInstance = null;

		// Matches the single registration in onCreate; unregistering a receiver that isn't
		// registered throws, so this must run once per onCreate.
		unRegisterHeadsetReceiver();
	}

	@Override public void onBackPressed()
	{
		// Back is ignored while the progress count is non-zero; startTimer and stopTest reset it to 0.
		if (mTestTimeCount == 0)
		{
			destroy();
			finish(true);
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtilBase.LogD(null, "onActivityResult enter");
		if (requestCode == REQUEST_CODE_SCAN_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				LogUtilBase.LogD(null, "onActivityResult enter RESULT_OK");
				boolean isValid = false;
				// The stored scan isn't reparsed here; the array last passed to
				// setScanResultDouble is checked, and only a 27-value array counts as valid. For
				// example, an element 26 of 20.7 is saved and shown as "20".
				if (mScanResultDouble != null
						&& mScanResultDouble.length == SCAN_RESULT_COUNT)
				{
					AppConfig.setConfig(mInstance, "scan_data",
							String.valueOf((int) mScanResultDouble[26]));
					String scanDate = String.valueOf((int) mScanResultDouble[26]);
					mGlsLasts.setText(scanDate);
					// Argument 1 maps to tip index 0, the same first step shown at startup.
					updateGlsTestContent(1);
					isValid = true;
				}

				// Any other array, null included, leaves isValid false and only a tip dialog
				// appears.
				if (!isValid)
				{
					MyDialog dialog = new MyDialog(mInstance).setTitle(R.string.app_tip)
							.setMessage(R.string.gls_test_dialog_msg_tip4)
							.setPositiveButton(R.string.app_ok, new View.OnClickListener()
							{
								@Override public void onClick(View v)
								{
								}
							});
					dialog.create(null).show();
				}
			}
		}
	}

	public static GlsActivityMain getInstance()
	{
		return mInstance;
	}

	@Override public void destroy()
	{
		// Restores the level captured in init; stopTest alone leaves the volume at the maximum
		// startTest set. destroy can run several times (back key, top bar, success path,
		// onDestroy) because stopTest null-checks each object.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentStreamVolume, 0);
		LogUtilBase.LogD(null, "setCurrentVolume==" + mCurrentStreamVolume);

		stopTest();
	}

	private void init()
	{
		// Extras are optional: without them the entry type stays 0 and the time stays the empty
		// string.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mBloodEnterInt = bundle.getInt("from_page", 0);
			mReceiveTime = bundle.getString("time");
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Saved before startTest raises the stream to its maximum.
		mCurrentStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		LogUtilBase.LogD(null, "mCurrentStreamVolume==" + mCurrentStreamVolume);

		mTopbar = (CustomTopBarNew) findViewById(R.id.topbar);
		mTopbar.setTopbarTitle(R.string.gls_title);
		mTopbar.setRightButton(R.drawable.gls_test_topbar_right_selector);

		mTopbar.setonTopbarNewLeftLayoutListener(this);
		mTopbar.setOnTopbarNewRightButtonListener(this);

		mGlsScanLayout = (RelativeLayout) findViewById(R.id.glsScanLayout);
		mGlsScanButton = (Button) findViewById(R.id.glsScan);
		mGlsLasts = (TextView) findViewById(R.id.glsScanLasts);
		mGlsHelpButton = (ImageButton) findViewById(R.id.glsHelp);
		mGlsHelpLayout = (LinearLayout) findViewById(R.id.glsHelpHintLayout);
		mGlsHelpKnowImage = (ImageView) findViewById(R.id.glsHelpKnow);
		mGlsSelectTimeLayout = (LinearLayout) findViewById(R.id.glsSelectTimeLayout);

		mGlsScanButton.setOnClickListener(mMyViewOnClickListener);
		mGlsHelpButton.setOnClickListener(mMyViewOnClickListener);
		mGlsHelpKnowImage.setOnClickListener(mMyViewOnClickListener);
		mGlsSelectTimeLayout.setOnClickListener(mMyViewOnClickListener);
		// A value kept from an earlier scan is shown at once; if there is none, the layout's own
		// text stays.
		String scanDate = AppConfig.getConfigString(mInstance, "scan_data", null);
		if (scanDate != null)
		{
			mGlsLasts.setText(scanDate);
		}

		loadScanResult();

		// The list stays null if the resource array is empty, and updateSelectTimeLayout would
		// then fail, so the array must hold at least one entry.
		String[] selectTimeStrings = getResources().getStringArray(R.array.gls_select_test_time_array);
		if (selectTimeStrings.length > 0)
		{
			mSelectTimeArray = new ArrayList<String>();
			for (int i = 0; i < selectTimeStrings.length; ++i)
			{
				mSelectTimeArray.add(selectTimeStrings[i]);
			}
		}

		// The current meal slot is used directly as an index into mSelectTimeArray, so it must be
		// below the array's length.
		mMeal = Utils.getCurrentBloodMeal();
		updateSelectTimeLayout(mMeal);

		updateGlsTestContent(0);

		mGlsTestTimeUpdateTextView = (TextView) findViewById(R.id.glsTestTimeUpdateTextView);
		mGlsTestUpdateLayout = (LinearLayout) findViewById(R.id.glsTestUpdateLayout);

		Button glsTestScanButton = (Button) findViewById(R.id.glsTestScanButton);
		glsTestScanButton.setOnClickListener(mMyViewOnClickListener);

		ImageView glsTestBottomImageView = (ImageView) findViewById(R.id.glsTestBottomImageView);
		glsTestBottomImageView.setOnClickListener(mMyViewOnClickListener);
	}

	private void updateSelectTimeLayout(int position)
	{
		// The chosen index becomes mMeal, which is later sent as blood_meal to GlsActivityAdd.
		mMeal = position;
		TextView selectTimeTextView = (TextView) findViewById(R.id.selectTimeTextView);
		selectTimeTextView.setText(mSelectTimeArray.get(position));
	}

	private void updateGlsTestContent(int id)
	{
		// Callers pass 0 to 3 while the arrays hold three entries. 0 and 1 both select index 0, 2
		// selects 1 and 3 selects 2; anything above 3 is out of range.
		if (id > 0)
		{
			id = id - 1;// 处理为对应数字
		}

		String[] centerTestTipArray = getResources().getStringArray(R.array.gls_select_test_tip_array);
		TextView glsTestContentTextView = (TextView) findViewById(R.id.glsTestContentTextView);
		ImageView glsTestBottomImageView = (ImageView) findViewById(R.id.glsTestBottomImageView);
		glsTestContentTextView.setText(centerTestTipArray[id]);

		int[] bottomTestId = new int[]{R.drawable.gls_step_image1, R.drawable.gls_step_image2, R.drawable.gls_step_image3};
		glsTestBottomImageView.setBackgroundResource(bottomTestId[id]);

		int[] testContentId = new int[]{R.drawable.blood_audio_step1_image2, R.drawable.blood_audio_step2_image2, R.drawable.blood_audio_step3_image2};
		ImageView animaImage = (ImageView) findViewById(R.id.glsTestContentImage);
		animaImage.setBackgroundResource(testContentId[id]);

		// Index 2 is the blood drop step reached by MSG_AUDIO_DROP_BLOOD. Scanning, help and
		// manual entry are hidden then and shown again on every other step.
		if (id == 2)
		{
			// 检测血糖中
			mGlsScanButton.setVisibility(View.GONE);
			mGlsHelpButton.setVisibility(View.GONE);

			mTopbar.setRightButtonVisible(false);

		}
		else
		{
			mGlsScanButton.setVisibility(View.VISIBLE);
			mGlsHelpButton.setVisibility(View.VISIBLE);

			mTopbar.setRightButtonVisible(true);
		}
	}

	private void registerHeadsetReceiver()
	{
		mHeadsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(mHeadsetPlugReceiver, intentFilter);
	}

	private void unRegisterHeadsetReceiver()
	{
		unregisterReceiver(mHeadsetPlugReceiver);
	}

	private void startTest()
	{
		if (!mStartTest)
		{
			mStartTest = true;
			LogUtilBase.LogD(null, "startTest()");

			// Raises the music stream to its maximum for the test; only destroy lowers it again.
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
			LogUtilBase.LogD(null, "setMaxVolume==" + maxVolume);

			mAudioRecordMy = new AudioRecordMy();
			mAudioRecordMy.start();
		}
	}

	public void startPlayHandle()
	{
		// Only one player exists at a time; stopTest or a MSG_AUDIO_INSERT_STRIP message releases
		// it, after which a new call creates another.
		if (mAudioPlayHandle == null)
		{
			mAudioPlayHandle = new AudioPlayHandle();
			mAudioPlayHandle.start();
		}

	}

	public void stopTest()
	{
		LogUtilBase.LogD(null, "stopTest()");
		// The tick source stops before the queue is cleared, so no new MSG_UPDATE_TEST_TIME
		// arrives after removeCallbacksAndMessages.
		stopTimer();
		mTestTimeCount = 0;

		mNeedPermissionDialog = false;

		mStartTest = false;

		// Drops every pending timeout and any tick already queued, so a stale timeout can't fire
		// against the next test.
		mHandler.removeCallbacksAndMessages(null);

		if (mAudioRecordMy != null)
		{
			mAudioRecordMy.stop();
			mAudioRecordMy = null;
		}

		if (mAudioPlayHandle != null)
		{
			mAudioPlayHandle.stop();
			mAudioPlayHandle = null;
		}
	}

	public void addTimeOutMessage(int position)
	{
		// Position 0 is the first communication step (10 s), 1 is waiting for a strip (3 min) and
		// 2 is waiting for blood (3 min); other values do nothing. Arming the same position twice
		// queues two messages, and removeMessages clears both.
		switch (position)
		{
			case 0:
				mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT_CONNECT, TIMEOUT_CONNECT_TIME);
				break;
			case 1:
				mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT_STRIP, TIMEOUT_STRIP_TIME);
				break;
			case 2:
				mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT_BLOOD, TIMEOUT_BLOOD_TIME);
				break;

			default:
				break;
		}
	}

	public void removeTimeOutMessage(int position)
	{
		switch (position)
		{
			case 0:
				mHandler.removeMessages(MSG_TIMEOUT_CONNECT);
				break;
			case 1:
				mHandler.removeMessages(MSG_TIMEOUT_STRIP);
				break;
			case 2:
				mHandler.removeMessages(MSG_TIMEOUT_BLOOD);
				break;

			default:
				break;
		}
	}

	public void headsetPlugOn()
	{
		LogUtilBase.LogD(null, "MSG_HEADSETPLUG_ON received");
		// Null and a zero-length array both mean no scan. Any other array starts the test, since
		// its length isn't checked here.
		if (mScanResultDouble == null || mScanResultDouble.length == 0)// 表示没有扫描二维码
		{
			MyDialog dialog = new MyDialog(mInstance).setTitle(R.string.app_tip)
					.setMessage(R.string.gls_test_dialog_msg_tip3)
					.setPositiveButton(R.string.app_ok, new View.OnClickListener()
					{
						@Override public void onClick(View v)
						{

						}
					});
			dialog.create(null).show();
		}
		else
		{
			startTest();
		}
	}

	public void headsetPlugOff()
	{
		LogUtilBase.LogD(null, "MSG_HEADSETPLUG_OFF received");
		// Unplugging always ends the test, then returns the screen to its first tip and hides the
		// progress row.
		stopTest();
		if (mScanResultDouble != null)
		{
			updateGlsTestContent(1);
		}
		else
		{
			updateGlsTestContent(0);
		}

		mGlsTestUpdateLayout.setVisibility(View.GONE);
	}

	@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
	private void showPopWindow(View parent)
	{
		final View view = getLayoutInflater().inflate(R.layout.gls_select_time_popwindow, null, false);
		// Touching anywhere in the full-screen popup closes it; returning false leaves the event
		// unconsumed by this listener.
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override public boolean onTouch(View v, MotionEvent event)
			{
				dismissPopWindow();
				return false;
			}
		});

		ListView listview = (ListView) view.findViewById(R.id.dataListView);
		SimpleListAdapter simpleListAdapter = new SimpleListAdapter(this, mSelectTimeArray, R.drawable.list_item_corner_selector);
		listview.setAdapter(simpleListAdapter);
		listview.setOnItemClickListener(mSelectTimeItemClickListener);

		// Focusable, full size and anchored below the selector, whose selected state marks the
		// open list until dismissPopWindow clears it.
		mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopWindow.showAsDropDown(parent);

		mGlsSelectTimeLayout.setSelected(true);
	}

	private void dismissPopWindow()
	{
		// Does nothing when no popup is showing, so both the touch listener and the item click can
		// call it.
		if (mPopWindow != null && mPopWindow.isShowing())
		{
			mPopWindow.dismiss();
			mPopWindow = null;
			mGlsSelectTimeLayout.setSelected(false);
		}
	}

	private void updateBloodTime()
	{
		// The count is shown before it is raised, e.g. 42 becomes "42%", so the text trails the
		// counter by one tick.
		String formatString = String.format("%d%%", mTestTimeCount);
		mGlsTestTimeUpdateTextView.setText(formatString);

		// With a 104 ms period and the first tick at once, 100 is reached on the 101st tick, about
		// 10.4 s after startTimer.
		if (mTestTimeCount == 100)
		{
			mGlsTestUpdateLayout.setVisibility(View.GONE);

			// Any value other than -100.0, the -1.0 default included, counts as a result and is
			// passed on.
			if (mTestResult != -100.0)// 表示正常血糖结果
			{
				AppConfig.setConfig(mInstance, "configGlsTestFmLastValue", String.valueOf(mTestResult));

				Intent intent = new Intent(mInstance, GlsActivityAdd.class);
				intent.putExtra("blood_type", mBloodEnterInt);
				intent.putExtra("blood_value", mTestResult);
				intent.putExtra("blood_meal", mMeal);
				intent.putExtra("date", mReceiveTime);
				// The result, the entry type from the intent, the meal index and the received time
				// go to GlsActivityAdd. This screen then closes, and destroy restores the volume
				// and stops the test.
				startActivity(intent, true);

				updateTestCount(true);
				finish(true);
				destroy();
			}
			else
			{
				// The failed reading is stored as text with its value, so this key holds either a
				// number or an error string.
				AppConfig.setConfig(mInstance, "configGlsTestFmLastValue", "数据出错" + mTestResult);

				LogUtilBase.LogD(null, "数据出错！！！！");

				// Back to the first tip, so the user can retry with the same scan.
				updateGlsTestContent(1);
				MyDialog dialog = new MyDialog(mInstance).setTitle(R.string.app_tip)
						.setMessage(R.string.gls_test_tip_4)
						.setPositiveButton(R.string.app_ok, new View.OnClickListener()
						{
							@Override public void onClick(View v)
							{
							}
						});
				dialog.create(null).show();

				updateTestCount(false);
				stopTest();
			}

		}
		else
		{
			mGlsTestUpdateLayout.setVisibility(View.VISIBLE);
			// The progress row stays visible and counts up by one per tick until 100.
			mTestTimeCount++;
		}
	}

	public void startTimer()
	{
		// A running timer is kept; a second call neither restarts it nor resets the count.
		if (mUpdateTimer == null)
		{
			LogUtilBase.LogD(null, "GlsActivityMain startTimer");
			mTestTimeCount = 0;
			mUpdateTimer = new Timer();
			mUpdateTimer.schedule(new TimerTask()
			{
				@Override public void run()
				{
					// TimerTask runs on the Timer's own thread, so the UI work is posted to
					// mHandler, which runs on the thread that created the activity.
					mHandler.sendEmptyMessage(MSG_UPDATE_TEST_TIME);
				}
			}, 0, 104);
		}
	}

	public void stopTimer()
	{
		if (mUpdateTimer != null)
		{
			LogUtilBase.LogD(null, "GlsActivityMain stopTimer");
			// cancel stops future ticks, purge drops the cancelled task, and the null lets
			// startTimer build a fresh Timer.
			mUpdateTimer.cancel();
			mUpdateTimer.purge();
			mUpdateTimer = null;
		}
	}

	private void updateTestCount(boolean isSucceed)
	{
		if (isSucceed)
		{
			// Read, increment and write back; each outcome has its own persisted counter starting
			// at 0.
			int configGlsTestFmCountSuccess = AppConfig.getConfigInt(GlsActivityMain.this,
					"configGlsTestFmCountSuccess", 0);
			AppConfig.setConfig(GlsActivityMain.this, "configGlsTestFmCountSuccess", configGlsTestFmCountSuccess + 1);
		}
		else
		{
			int configGlsTestFmCountFail = AppConfig.getConfigInt(GlsActivityMain.this, "configGlsTestFmCountFail", 0);
			AppConfig.setConfig(GlsActivityMain.this, "configGlsTestFmCountFail", configGlsTestFmCountFail + 1);
		}
	}

	/**
	 * Created without a Looper during field initialization, so it handles messages on the main
	 * thread, where every step change and dialog runs.
	 */
	public Handler mHandler = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_UPDATE_TEST_TIME:
					updateBloodTime();
					break;
				// Ends the test; the dialog's OK button opens the error help page in the in-app
				// browser.
				case MSG_TIMEOUT_CONNECT:
					LogUtilBase.LogD(null, "MSG_TEST_TIMEOUT 第一步通讯超时");
					stopTest();

					if (mInstance != null)
					{
						MyDialog dialog = new MyDialog(mInstance).setTitle(R.string.gls_test_dialog_error_tip)
								.setMessage(R.string.gls_test_dialog_error_message)
								.setNegativeButton(R.string.app_cancel, new View.OnClickListener()
								{
									@Override public void onClick(View v)
									{
									}
								})
								.setPositiveButton(R.string.app_ok, new View.OnClickListener()
								{
									@Override public void onClick(View v)
									{
										Intent intent = new Intent(mInstance, MainActivityBroswer.class);
										intent.putExtra("url", Setting.getBloodErrorUrl());
										intent.putExtra("title", "解决方案");
										startActivity(intent, true);
									}
								});
						dialog.create(null).show();
					}
					break;
				// Both waiting timeouts stop the test and return to the first tip before showing
				// their own message.
				case MSG_TIMEOUT_STRIP:
					LogUtilBase.LogD(null, "MSG_TEST_TIMEOUT 未插入试纸超时");
					stopTest();
					updateGlsTestContent(0);
					if (mInstance != null)
					{
						MyDialog dialog = new MyDialog(mInstance).setTitle(R.string.app_tip)
								.setMessage(R.string.gls_test_tip_2)
								.setPositiveButton(R.string.app_ok, new View.OnClickListener()
								{
									@Override public void onClick(View v)
									{
									}
								});
						dialog.create(null).show();
					}
					break;
				case MSG_TIMEOUT_BLOOD:
					LogUtilBase.LogD(null, "MSG_TEST_TIMEOUT 未滴入血液超时");
					stopTest();
					updateGlsTestContent(0);
					if (mInstance != null)
					{
						MyDialog dialog = new MyDialog(mInstance).setTitle(R.string.app_tip)
								.setMessage(R.string.gls_test_tip_3)
								.setPositiveButton(R.string.app_ok, new View.OnClickListener()
								{
									@Override public void onClick(View v)
									{
									}
								});
						dialog.create(null).show();

					}
					break;
				case MSG_ERROR_AUDIO_RECORD:
					// Ignored once stopTest has run; see mNeedPermissionDialog.
					if (mNeedPermissionDialog)
					{
						LogUtilBase.LogD(null, "录音权限被禁止");
						if (mInstance != null)
						{
							MyDialog errorDialog = new MyDialog(mInstance).setTitle(R.string.app_tip)
									.setMessage(R.string.gls_test_dialog_msg_tip2)
									.setPositiveButton(R.string.app_ok, new View.OnClickListener()
									{
										@Override public void onClick(View v)
										{
										}
									});
							errorDialog.create(null).show();
						}

						stopTest();
					}

					break;

				case MSG_AUDIO_INSERT_STRIP:
					LogUtilBase.LogD(null, "请插入试纸");

					// The player is released once a strip is requested; startPlayHandle can create
					// a new one.
					if (mAudioPlayHandle != null)
					{
						mAudioPlayHandle.stop();
						mAudioPlayHandle = null;
					}

					mGlsTestUpdateLayout.setVisibility(View.GONE);
					// The connect and blood timeouts are cancelled and the strip timeout is armed,
					// so the strip wait is the one being timed.
					removeTimeOutMessage(0);
					removeTimeOutMessage(2);
					addTimeOutMessage(1);
					// Argument 2 shows tip index 1.
					updateGlsTestContent(2);
					break;
				case MSG_AUDIO_DROP_BLOOD:
					LogUtilBase.LogD(null, "请滴血");
					// Swaps the strip timeout for the blood timeout; argument 3 is tip index 2,
					// which hides scan, help and the right button.
					removeTimeOutMessage(1);
					addTimeOutMessage(2);
					updateGlsTestContent(3);
					break;

				case MSG_AUDIO_STRIP_USED:
					LogUtilBase.LogD(null, "试纸已使用");

					// Only the first message opens a dialog. Queued duplicates are removed, and OK
					// clears the field so a later message can open another.
					if (mCurrentDialog == null)
					{
						mCurrentDialog = new MyDialog(mInstance).setTitle(R.string.app_tip)
								.setMessage(R.string.gls_test_tip_1)
								.setPositiveButton(R.string.app_ok, new View.OnClickListener()
								{
									@Override public void onClick(View v)
									{
										mCurrentDialog = null;
									}
								});
						mCurrentDialog.create(null).show();

						mHandler.removeMessages(MSG_AUDIO_STRIP_USED);
					}
					break;

				default:
					break;
			}
		}

	};

	View.OnClickListener mMyViewOnClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			switch (v.getId())
			{
				// charuButton and bachuButton run the same paths as plugging and unplugging.
				case R.id.charuButton:
					headsetPlugOn();
					break;
				case R.id.bachuButton:
					headsetPlugOff();
					break;
				case R.id.glsScan:
					// The result comes back to onActivityResult under REQUEST_CODE_SCAN_CODE; the
					// flag carries this class's name.
					Intent intent = new Intent(mInstance, CaptureActivity.class);
					intent.putExtra("flag", GlsActivityMain.this.getClass().getName());
					startActivityForResult(intent, REQUEST_CODE_SCAN_CODE, true);
					break;
				case R.id.glsHelp:
					mGlsHelpLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.glsSelectTimeLayout:
					showPopWindow(v);
					break;
				case R.id.glsTestBottomImageView:
					// 连续点击后进入测试界面
					if (mTestCount == TEST_COUNT_VALUE)
					{
						// Taps 1 to 10 raise the count to 10; the 11th opens GlsActivityTest and
						// resets the count to 0.
						Intent intent2 = new Intent(mInstance, GlsActivityTest.class);
						startActivity(intent2, true);
						mTestCount = 0;
					}
					else
					{
						mTestCount++;
					}

					break;

				case R.id.glsHelpKnow:// 说明界面消失
					mGlsHelpLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener mSelectTimeItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			// Closes the list first, then stores the tapped position as the meal index and shows
			// its text.
			dismissPopWindow();
			updateSelectTimeLayout(position);
		}
	};

	private void loadScanResult()
	{
		// Empty or wrongly sized input leaves mScanResultDouble null, so plugging the meter in asks
		// for a scan first.
		double[] tempArray = null;

		// 格式：首个值为偏移量，其后为以":"分隔的参数
		String scanResult = AppConfig.getConfigString(mInstance, "scan_result", "");
		if (!TextUtils.isEmpty(scanResult))
		{
			// Only the text before the first ">" is parsed, split on ":".
			String[] strings = scanResult.split(">");
			String[] result = strings[0].split(":");
			if (result != null && result.length > 0)
			{
				int firstValue = UtilityBase.parseInt(result[0]);
				// The first and last fields aren't values, so n fields supply n - 2 values after
				// firstValue leading zeros. Example: firstValue 3 with 26 fields gives 24 + 3 =
				// 27; indices 0 to 2 get 0.0, fields 1 to 24 fill indices 3 to 26, and field 25 is
				// not read.
				int count = (result.length - 2) + firstValue;
				if (count == SCAN_RESULT_COUNT)
				{
					tempArray = new double[SCAN_RESULT_COUNT];
					for (int i = 0; i < firstValue; i++)
					{
						tempArray[i] = 0.0;
					}

					for (int i = 1; i < result.length - 1; i++)
					{
						// Field i lands at firstValue - 1 + i, so field 1 sits right after the
						// zero prefix.
						tempArray[firstValue - 1 + i] = Double.parseDouble(result[i]);
					}
				}
			}
		}

		setScanResultDouble(tempArray);
	}

	@Override public void onTopbarRightButtonSelected()
	{
		Intent intent = new Intent(this, GlsActivityAdd.class);
		int type = mBloodEnterInt;
		// Entry types below 2 are sent as 1, e.g. 0 becomes 1 and 3 stays 3.
		if (mBloodEnterInt < 2)
		{
			type = 1;
		}
		intent.putExtra("blood_type", type);
		intent.putExtra("date", mReceiveTime);
		startActivity(intent, true);
	}

	@Override public void onTopbarLeftLayoutSelected()
	{
		// Same exit as the back key, but without checking the progress count.
		destroy();
		finish(true);
	}
}
