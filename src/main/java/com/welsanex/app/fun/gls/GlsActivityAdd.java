/*
 * Lets the user review or adjust one blood-glucose reading, set its date, time, meal period and
 * medication choice, then sends it to the server and stores it in the local BloodDb. The reading,
 * its source type and an optional fixed date arrive as intent extras, and init clamps and shows
 * them. After that, the ruler wheel, the dialogs and the checkboxes update bloodValue, mMeal,
 * mDrug and the date and time text views, which doUpload and doSave read. A save runs doUpload,
 * then RequestComplete or RequestError, which post to mHandler, which calls doSave with 1 when the
 * server status is 200 and 0 otherwise. doSave then uses mFromBloodType to choose which screen to
 * go to next.
 */
package com.welsanex.app.fun.gls;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.DateType;
import com.core.lib.utils.main.AppManager;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.utils.main.ImageUtilBase;
import com.core.lib.utils.main.StringUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.MyDialog;
import com.core.lib.widget.RulerWheel;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.glsdata.GlsDataMainActivity;
import com.welsanex.app.fun.healthlog.HealthLogDetailActivity;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.fun.usercenter.MedicationManageActivity;
import com.welsanex.app.utils.Const;
import com.welsanex.app.utils.DateUtil;
import com.welsanex.app.utils.SdLocal;
import com.welsanex.app.utils.Setting;
import com.welsanex.app.utils.Utils;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib.share.utils.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖数据添加界面
 * 
 */
public class GlsActivityAdd extends BaseFragmentActivity implements AsyncRequest, CustomTopBarNew.OnTopbarNewLeftLayoutListener,
		CustomTopBarNew.OnTopbarNewRightButtonListener {

	/**
	 * These are the what codes that the request callbacks pass to mHandler, and they only need to
	 * differ from each other.
	 */
	private static final int MSG_SUCCESS = 10;
	private static final int MSG_FAIL = 11;
	/**
	 * This tag is passed to ApiClient.http_post and compared in both callbacks, so replies to any
	 * other request are ignored here.
	 */
	private static final String REQUEST_CODE = "request_blood_upload";

	/**
	 * This name goes to SdLocal.getIconPath, and the same path is used both to write the
	 * screenshot and to hand it to the share call.
	 */
	private static final String SHARE_IMAGE_PATH = "ShareImagePath";

	private LinearLayout mBloodLayout;// 血糖数据布局 用于截图分享

	private RelativeLayout mNoteLayout;// 说明布局
	private TextView mTextViewDate;// 日期
	private TextView mTextViewTime;// 时间
	private String[] mMealArray;// 餐次
	private int[] mMealIndexArray;// 餐次类型
	private TextView mTextViewMeal;// 餐次

	private EditText mEditTextRemark;// 备注

	private Button mTextViewDrug;// 用药

	/**
	 * Stays 0 until a checkbox is chosen, then becomes 1, 2 or 3. It is sent as TakeMedicine and
	 * stored in the bean.
	 */
	private int mDrug;// 用药选择

	private TextView mTextViewBloodValue;// 血糖数据
	private TextView mTextViewNote;// 说明
	private RulerWheel rulerView;

	/**
	 * init clamps this to 1.1 through 33.3, and after that only the ruler listener overwrites it.
	 * Both the upload and the local save read it.
	 */
	private double bloodValue;// 测量到的血糖值

	private CheckBox mCheckBox1;
	private CheckBox mCheckBox2;
	private CheckBox mCheckBox3;

	/**
	 * Holds a code taken from mMealIndexArray, not a position in mMealArray. It stays 2 unless
	 * init or the meal dialog sets it, and doSave also compares it with 2.
	 */
	private int mMeal = 2;// 默认测量时段
	/**
	 * Read from the blood_type extra. The code comments call 0 Bluetooth and 1 manual, and doSave
	 * also reacts to 2, 3 and 4 when choosing where to go after saving.
	 */
	private int mFromBloodType = 0;// 标识是从哪里跳转过来的

	/**
	 * Both stay empty until onResume finds a logged-in user. Both are sent with the upload, and
	 * uid also keys the local rows.
	 */
	private String uid = "";
	private String token = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate runs, and onPause sets it back to true once the screen leaves
		// the foreground.
		mNeedSwipeBack = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gls_activity_add);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so a login made from this screen is picked up on return,
		// because the save and drug buttons open LoginActivity when there is no user.
		if (MyApplication.getInstance().getCurrentUser() != null) {
			uid = MyApplication.getInstance().getCurrentUser().getUserId();
			token = MyApplication.getInstance().getCurrentUser().getToken();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mNeedSwipeBack = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	private void init() {
		CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.blood_add_topbar);
		topBar.setTopbarTitle(R.string.blood_title);
		topBar.setonTopbarNewLeftLayoutListener(this);
		topBar.setRightButton(R.drawable.blood_share_icon);
		topBar.setOnTopbarNewRightButtonListener(this);

		mBloodLayout = (LinearLayout) findViewById(R.id.blood_add_layout);

		// 血糖值
		mNoteLayout = (RelativeLayout) findViewById(R.id.blood_add_note_layout);
		mTextViewNote = (TextView) findViewById(R.id.blood_add_value_note);
		mTextViewBloodValue = (TextView) findViewById(R.id.blood_add_value);
		mTextViewDate = (TextView) findViewById(R.id.blood_add_date);
		mTextViewTime = (TextView) findViewById(R.id.blood_add_time);
		mTextViewMeal = (TextView) findViewById(R.id.blood_add_meal);

		mTextViewDrug = (Button) findViewById(R.id.blood_add_drug_add);
		mEditTextRemark = (EditText) findViewById(R.id.blood_add_remark);
		TextView textViewValueUnit = (TextView) findViewById(R.id.blood_add_value_unit);

		Button buttonSave = (Button) findViewById(R.id.blood_add_save);

		// One listener type serves every clickable view by switching on the view's id.
		mTextViewDate.setOnClickListener(new MyViewOnclicklistener());
		mTextViewTime.setOnClickListener(new MyViewOnclicklistener());
		mTextViewMeal.setOnClickListener(new MyViewOnclicklistener());
		mTextViewDrug.setOnClickListener(new MyViewOnclicklistener());
		buttonSave.setOnClickListener(new MyViewOnclicklistener());

		// 用药
		mCheckBox1 = (CheckBox) findViewById(R.id.blood_add_checkbox1);
		mCheckBox2 = (CheckBox) findViewById(R.id.blood_add_checkbox2);
		mCheckBox3 = (CheckBox) findViewById(R.id.blood_add_checkbox3);

		mCheckBox1.setOnCheckedChangeListener(new MyCheckBoxListener());
		mCheckBox2.setOnCheckedChangeListener(new MyCheckBoxListener());
		mCheckBox3.setOnCheckedChangeListener(new MyCheckBoxListener());

		// blood_type测量方式，0为蓝牙，1为手动；meal餐次
		Intent intent = getIntent();
		// Missing extras fall back to type 0, meal position 0 and a value of 4.4.
		mFromBloodType = intent.getIntExtra("blood_type", 0);
		int bloodMeal = intent.getIntExtra("blood_meal", 0);
		bloodValue = intent.getDoubleExtra("blood_value", 4.4);
		String date = intent.getStringExtra("date");

		// Out-of-range readings are clamped to the ends and shown as Low or High with the unit
		// hidden. For example, 0.8 shows Low, but 1.1 is the value that gets uploaded and saved.
		if (bloodValue < 1.1) {
			bloodValue = 1.1;
			mTextViewBloodValue.setText("Low");
			textViewValueUnit.setVisibility(View.GONE);
		} else if (bloodValue > 33.3) {
			bloodValue = 33.3;
			mTextViewBloodValue.setText("High");
			textViewValueUnit.setVisibility(View.GONE);
		} else {
			mTextViewBloodValue.setText(String.valueOf(bloodValue));
		}
		// The color uses the clamped value, so Low lands in the low band and High in the high
		// band.
		refreshValueTextColor((float) bloodValue);

		boolean isMove = true;

		// The ruler is fixed only for type 0, because type 1 and every other type leave isMove
		// true.
		switch (mFromBloodType) {
		case 0:// 蓝牙测量
			isMove = false;
			break;
		case 1:// 手动输入
			isMove = true;
			break;
		}

		LinearLayout rulerLayout = (LinearLayout) findViewById(R.id.blood_add_ruler_layout);
		rulerView = new RulerWheel(this, null);
		// The ruler works in tenths, and the int cast truncates any further digits. For example,
		// the default 4.4 starts the ruler at 44.
		rulerView.initViewNarrow((int) (bloodValue * 10), 340, 10, isMove);
		rulerView.setValueChangeListener(rulerListener);
		rulerLayout.addView(rulerView);

		String nowDate = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
		String nowTime = DateUtilBase.stringFromDate(new Date(), "HH:mm");

		// The two arrays are parallel: one position picks the label from mMealArray and the code
		// from mMealIndexArray.
		mMealArray = getResources().getStringArray(R.array.gls_select_test_time_array);
		mMealIndexArray = getResources().getIntArray(R.array.gls_select_test_time_index_array);

		// When a date extra is given, the date is fixed, the time is hidden and the first meal
		// label is shown, and both fields become unclickable. mMeal keeps its current value in
		// that case.
		if (!StringUtilBase.stringIsEmpty(date)) {
			mTextViewDate.setText(date);
			mTextViewDate.setClickable(false);
			mTextViewTime.setVisibility(View.INVISIBLE);
			mTextViewMeal.setText(mMealArray[0]);
			mTextViewMeal.setClickable(false);
		} else {
			int meal = DateUtilBase.getMealWhich(nowTime);
			mTextViewDate.setText(nowDate);
			mTextViewTime.setText(nowTime);

			// Type 0 takes the meal position from the blood_meal extra, while the other types
			// derive it from the current time through getMealWhich.
			if (mFromBloodType == 0) {
				mTextViewMeal.setText(mMealArray[bloodMeal]);
				mMeal = mMealIndexArray[bloodMeal];
			} else {
				mTextViewMeal.setText(mMealArray[meal]);
				mMeal = mMealIndexArray[meal];
			}
		}

		// This passes the current time even when a date extra has hidden the time field.
		refreshNoteText(nowTime);
	}

	/**
	 * Below 4.4 is low, 4.4 through 7.0 inclusive is normal, and above 7.0 is high. For example,
	 * 7.0 shows in the normal color and 7.1 in the high color.
	 */
	private void refreshValueTextColor(float value) {
		if (value < 4.4) {
			mTextViewBloodValue.setTextColor(getResources().getColor(R.color.blood_low));
		} else if (value >= 4.4 && value <= 7.0) {
			mTextViewBloodValue.setTextColor(getResources().getColor(R.color.blood_normal));
		} else if (value > 7.0) {
			mTextViewBloodValue.setTextColor(getResources().getColor(R.color.blood_high));
		}
	}

	/** 选择日期弹窗 */
	private void showDateDialog() {
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so the picker opens on
		// today's date.
		Date date = DateUtilBase.dateFromString(DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
		new MyDialog(this)
				.setTitle(R.string.blood_choose_date)
				.setDateTimePicker(date, DateType.YEAR_MONTH_DAY)
				.setNegativeButton(R.string.cancelok, new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).setPositiveButton(R.string.ok, new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView wv_year = (WheelView) v.findViewById(R.id.year);
						WheelView wv_month = (WheelView) v.findViewById(R.id.month);
						WheelView wv_day = (WheelView) v.findViewById(R.id.day);

						DecimalFormat decimal = new DecimalFormat("00");
						// The wheels return offsets: the year item gets 1900 added, and the month
						// and day items each get 1 added and are zero-padded. For example, month
						// item 2 and day item 4 become 03 and 05.
						String text = wv_year.getCurrentItem() + 1900 + "-" + decimal.format(wv_month.getCurrentItem() + 1) + "-"
								+ decimal.format(wv_day.getCurrentItem() + 1);

						// A day later than now is refused with a toast, and the date text stays
						// unchanged.
						long chooseTime = DateUtil.getLongOfDayTime(text);
						if (chooseTime > DateUtil.getNowTimeInMillis()) {
							UIHelper.showToast(GlsActivityAdd.this, R.string.time_early);
						} else {
							mTextViewDate.setText(text);
						}
					}
				}).create(null).show();
	}

	/** 选择时间弹窗 */
	private void showTimeDialog() {
		// Formatting to HH:mm and parsing back keeps only the hour and minute for the picker's
		// starting point.
		Date date = DateUtilBase.dateFromString(DateUtilBase.stringFromDate(new Date(), "HH:mm"), "HH:mm");
		new MyDialog(this)
				.setTitle(R.string.blood_choose_date)
				.setTimePicker(date)
				.setNegativeButton(R.string.cancelok, new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				}).setPositiveButton(R.string.ok, new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WheelView wv_hour = (WheelView) v.findViewById(R.id.hour);
						WheelView wv_minute = (WheelView) v.findViewById(R.id.minute);

						DecimalFormat decimal = new DecimalFormat("00");
						// Hour and minute items are used as they are and zero-padded, so 7 and 5
						// give 07:05. The note is then refreshed for the new time.
						String text = decimal.format(wv_hour.getCurrentItem()) + ":" + decimal.format(wv_minute.getCurrentItem());

						mTextViewTime.setText(text);
						refreshNoteText(text);
					}
				}).create(null).show();
	}

	/** 选择测量时段弹窗 */
	private void showMealDialog() {
		// which is the position that was clicked, and it picks both the label and the meal code.
		new MyDialog(this).setSimpleItems(mMealArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTextViewMeal.setText(mMealArray[which]);
				mMeal = mMealIndexArray[which];
			}
		}).create(null).show();
	}

	/** 上传血糖数据 */
	private void doUpload() {
		try {
			// The JSON payload goes into the form map under the single key ht, and that map is
			// what http_post sends.
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject params = new JSONObject();
			params.put("DeviceID", 2);
			params.put("ApplicationID", 11);
			params.put("UserID", uid);
			params.put("LoginToken", token);
			params.put("BloodGlucose", bloodValue);
			params.put("BloodGlucoseType", mMeal);
			// The date and time text are joined with one space, so the dialog choices are exactly
			// what the server receives.
			params.put("MeasureTime", mTextViewDate.getText().toString() + " " + mTextViewTime.getText().toString());
			params.put("IsDetected", 1);
			params.put("TakeMedicine", mDrug);
			params.put("Comment", mEditTextRemark.getText().toString().trim());
			map.put("ht", params);

			// The request runs asynchronously: its result comes back through RequestComplete or
			// RequestError, and the local save waits for that.
			ApiClient.http_post(Setting.getBloodUpdate(), map, null, this, REQUEST_CODE);

			// The upload time is recorded as soon as the request is sent, whatever its result.
			AppConfig.setConfig(this, Const.BLOOD_UPDATA_TIME, DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

			showProgressDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 快速测量，不自动返回首页
		boolean isTestBlood = MyApplication.getInstance().isFastBlood();
		if (isTestBlood) {
			do {
				AppManager.getAppManager().finishActivity(AppManager.getAppManager().currentActivity());
			} while (!AppManager.getAppManager().currentActivity().getClass().getSimpleName()
					.equals(HealthLogDetailActivity.class.getSimpleName()));

			MyApplication.getInstance().setFastBloodValue(String.valueOf(bloodValue));
		}
	}

	/** 写入SQL数据库 */
	private void doSave(int sync) {
		// For a date shaped yyyy-MM-dd, characters 0 to 7 give yyyy-MM and characters 8 to 10 give
		// the day, which is parsed as an int, so 05 becomes 5.
		String date = mTextViewDate.getText().toString().trim();
		String time = mTextViewTime.getText().toString().trim();

		BloodBean bloodBean = new BloodBean();
		bloodBean.setUid(uid);
		bloodBean.setSync(sync);
		bloodBean.setDate(date);
		bloodBean.setYearMonth(date.substring(0, 7));
		bloodBean.setDay(Integer.valueOf(date.substring(8, 10)));
		bloodBean.setTime(time);
		bloodBean.setMeal(mMeal);
		bloodBean.setDrug(mDrug);
		bloodBean.setRemark(mEditTextRemark.getText().toString().trim());
		bloodBean.setBloodValue(String.valueOf(bloodValue));

		// If a row already exists for this user, date and meal code, it is updated instead of
		// inserting a second row.
		if (BloodDb.getBloodsByDateMeal(uid, date, mMeal).size() == 0) {
			BloodDb.insertBlood(bloodBean, this);
		} else {
			BloodDb.updateBlood(this, bloodBean);
		}

		// For types 3 and 4, and for type 2 when the meal code is 2, the value is returned as the
		// BloodBack extra with the type as the result code, and the main glucose screen is closed
		// too. Types 0 and 1 close the main screen and open the data list. Any other combination
		// saves the reading but stays on this screen.
		if ((mMeal == 2 && mFromBloodType == 2) || mFromBloodType == 3 || mFromBloodType == 4) {
			Intent intent = new Intent();
			intent.putExtra("BloodBack", String.valueOf(bloodValue));
			setResult(mFromBloodType, intent);

			// getInstance returns null when no main glucose screen is alive, so this check skips
			// finishing it.
			if (GlsActivityMain.getInstance() != null) {
				GlsActivityMain.getInstance().finish(true);
			}

			finish(true);
		} else if (mFromBloodType == 0 || mFromBloodType == 1) {
			AppManager.getAppManager().finishActivity(GlsActivityMain.class);
			finish(true);
			Intent intent = new Intent(GlsActivityAdd.this, GlsDataMainActivity.class);
			startActivity(intent, true);
		}
	}

	/** 用药复选框监听 */
	class MyCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int rid = buttonView.getId();
			switch (rid) {
			case R.id.blood_add_checkbox1:
				// The three boxes act as a single choice. The checked box becomes unclickable so
				// it cannot be unchecked directly. The setChecked(false) calls re-enter this
				// listener with isChecked false, and that case does nothing. mDrug stays 0 until
				// a box is checked.
				if (isChecked) {
					mCheckBox1.setClickable(false);
					mCheckBox2.setChecked(false);
					mCheckBox2.setClickable(true);
					mCheckBox3.setChecked(false);
					mCheckBox3.setClickable(true);

					mDrug = 1;
				}
				break;
			case R.id.blood_add_checkbox2:
				if (isChecked) {
					mCheckBox2.setClickable(false);
					mCheckBox1.setChecked(false);
					mCheckBox1.setClickable(true);
					mCheckBox3.setChecked(false);
					mCheckBox3.setClickable(true);

					mDrug = 2;
				}
				break;
			case R.id.blood_add_checkbox3:
				if (isChecked) {
					mCheckBox3.setClickable(false);
					mCheckBox1.setChecked(false);
					mCheckBox1.setClickable(true);
					mCheckBox2.setChecked(false);
					mCheckBox2.setClickable(true);

					mDrug = 3;
				}
				break;
			}
		}
	}

	/** 点击监听 */
	class MyViewOnclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.blood_add_date:
				showDateDialog();
				break;
			case R.id.blood_add_time:
				showTimeDialog();
				break;
			case R.id.blood_add_meal:
				showMealDialog();
				break;
			case R.id.blood_add_drug_add:
				// Both the drug button and the save button send a logged-out user to LoginActivity
				// instead, and onResume then loads uid and token on return.
				if (MyApplication.getInstance().getCurrentUser() != null) {
					Intent intent = new Intent(GlsActivityAdd.this, MedicationManageActivity.class);
					startActivity(intent, true);
				} else {
					Intent intentLogin = new Intent(GlsActivityAdd.this, LoginActivity.class);
					startActivity(intentLogin, true);
				}
				break;
			case R.id.blood_add_save:
				if (MyApplication.getInstance().getCurrentUser() != null) {
					doUpload();// 上传数据至服务器
				} else {
					Intent intentLogin = new Intent(GlsActivityAdd.this, LoginActivity.class);
					startActivity(intentLogin, true);
				}
				break;
			}
		}
	}

	/** 标尺滑动监听 */
	RulerWheel.OnValueChangeListener rulerListener = new RulerWheel.OnValueChangeListener() {
		@Override
		public void onValueChange(float value) {
			mTextViewBloodValue.setText(String.valueOf(value));
			bloodValue = Double.valueOf(mTextViewBloodValue.getText().toString());

			refreshValueTextColor(value);
		}
	};

	/** 处理类 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:

				try {
					hideProgressDialog();
					// The reply is expected to look like {"Result":{"Status":...}}, and optInt
					// reads a missing Status as 0, which counts as unsynced.
					JSONObject json = new JSONObject((String) msg.obj);
					JSONObject jsonResult = json.getJSONObject("Result");

					// Status 200 saves the record as synced (1). Any other status, like a network
					// error, still saves it locally, but as unsynced (0), and so does a reply whose
					// JSON cannot be parsed.
					int status = jsonResult.optInt("Status");

					if (status == 200) {
						doSave(1);
					} else {
						doSave(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					doSave(0);
				}
				break;

			// A failed request still saves the reading locally as unsynced, then asks the user to
			// check the network.
			case MSG_FAIL:
				hideProgressDialog();
				doSave(0);
				UIHelper.showToast(GlsActivityAdd.this, R.string.check_network);
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		// Only replies tagged with REQUEST_CODE are handled.
		if (object.equals(REQUEST_CODE)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SUCCESS;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object object, int errorId, String errorMessage) {
		if (object.equals(REQUEST_CODE)) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_FAIL;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// The reading layout is drawn to a bitmap and written to storage first, because the share
		// call takes the file path rather than the bitmap.
		ImageUtilBase.saveImageToSd(ImageUtilBase.getViewBitmap(mBloodLayout), SdLocal.getIconPath(this, SHARE_IMAGE_PATH));
		ShareUtil shareUtil = new ShareUtil(this);

		shareUtil.shareWechat("分享", "血糖管理", SdLocal.getIconPath(this, SHARE_IMAGE_PATH),
				"http://download.example/bloodglucose/d.html", false, true);
	}

	/**
	 * Utils.getMealAfterHour sorts the time into case 1, 2 or 3, which show the one-hour, two-hour
	 * and fasting ranges. Any other result hides the note, though INVISIBLE keeps its space in the
	 * layout.
	 */
	private void refreshNoteText(String nowTime) {
		if (Utils.getMealAfterHour(nowTime) == 1) {
			mNoteLayout.setVisibility(View.VISIBLE);
			mTextViewNote.setText("餐后一小时合理范围:6.9-11.1 mmol/L");
		} else if (Utils.getMealAfterHour(nowTime) == 2) {
			mNoteLayout.setVisibility(View.VISIBLE);
			mTextViewNote.setText("餐后两小时正常范围不多于7.8 mmol/L");
		} else if (Utils.getMealAfterHour(nowTime) == 3) {
			mNoteLayout.setVisibility(View.VISIBLE);
			mTextViewNote.setText("空腹正常范围为3.9～6.1 mmol/L");
		} else {
			mNoteLayout.setVisibility(View.INVISIBLE);
		}
	}

}
