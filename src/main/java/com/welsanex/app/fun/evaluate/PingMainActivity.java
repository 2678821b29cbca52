/*
 * Shows the assessment entry screen for the current user. onCreate asks the server for the user's
 * measurement count and, after a successful reply, stores it with today's date in UserConfig. It
 * also reads today's blood glucose from BloodDb and, when today has a health log, averages this
 * month's logs. onResume turns the stored count into a day number shown in pingBloodNum, reusing a
 * cached number while both the date and the count match. The two buttons open PingBloodActivity or
 * PingStageActivity when the data exists, otherwise a dialog leads to where it can be recorded.
 * Without a logged-in user they open LoginActivity.
 */
package com.welsanex.app.fun.evaluate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.config.UserConfig;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.fun.healthlog.HealthLogDetailActivity;
import com.welsanex.app.fun.healthlog.HealthLogManager;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.model.HealthLog;
import com.welsanex.app.model.SimpleHealthLog;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.DateUtil;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PingMainActivity extends BaseFragmentActivity implements AsyncRequest, CustomTopBarNew.OnTopbarNewLeftLayoutListener, View.OnClickListener, CustomTopBarNew.OnTopbarNewRightButtonListener {

	/**
	 * Set in onCreate and cleared in onDestroy. getInstance() supplies the Context for intents,
	 * dialogs and config calls throughout, so those calls expect this activity to be alive.
	 */
	private static PingMainActivity mInstance = null;
	private User user = null;
	private String yearMonthDay = "";
	/**
	 * Read from the "bgMeasureNum" config in onResume; 0 selects the no-measurement text and any
	 * other value goes through getShownDayNum.
	 */
	private int measureNum = -1; // 是否检测了血糖  0 没检测
	private int resID = 0;
	/**
	 * -1 means no reading was found for today; other values come from BloodDb or from a result
	 * with code 3.
	 */
	private double blood = -1; // 血糖值
	private boolean hasTodayLog = false; // 健康数据日志
	/**
	 * Holds this month's averaged log from averageMonthHealthLog or one returned with result code
	 * 4; stays null while no month logs were found.
	 */
	private SimpleHealthLog simpleHealthLog = null; //健康数据日志
	private TextView pingBloodNum = null; //血糖显示信息
	
	/**
	 * Tag given to ApiClient and compared in RequestComplete and RequestError to recognise this
	 * request's reply.
	 */
	private static final String request_get_pingDay = "request_get_pingDay";
	
	private static final int msg_get_ping_success = 16;
	private static final int msg_get_ping_fail = 17;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// Only the success message is handled. When Result.Status is 200 it stores the count and
		// today's date. That stored date is what makes getPingDay skip later requests on the same
		// day. The failure message reaches default and stores nothing, so the next onCreate asks
		// again.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_get_ping_success:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					if(json.getJSONObject("Result").optInt("Status") == 200) {
						int bgMeasureNum = json.getJSONObject("Result").getJSONObject("DetailInfo").optInt("bgMeasureNum");
						String yearMonthDay = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
						UserConfig.setConfig(PingMainActivity.this, "bgMeasureNum", bgMeasureNum);
						UserConfig.setConfig(PingMainActivity.this, "pingYearMonthDay", yearMonthDay);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ping_main_activity);
		mInstance = this;
		
		// The handler only writes config and never refreshes the text, so a count fetched here
		// appears on a later onResume.
		getPingDay(); //获取检测天数
		
		init();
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

	public static PingMainActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onResume() {
		super.onResume();
		user = MyApplication.getInstance().getCurrentUser();
		if(user != null && !TextUtils.isEmpty(user.getUserId())) {
			// init must have run first because pingBloodNum is assigned there. For a logged-in
			// user this replaces the text set in init. Example: a stored count of 3 gives a day
			// number from 42 to 49 for the ping_main_blood_num format.
			measureNum = getMeasureNum();
			if(measureNum == 0) {
				resID = R.string.ping_main_blood_no_num;
				pingBloodNum.setText(resID);
			} else {
				int HaveDayNum = getShownDayNum(measureNum);
				resID = R.string.ping_main_blood_num;
				pingBloodNum.setText(String.format(getInstance().getResources().getString(resID), HaveDayNum));
			}
		}
	}
	
	private void init() {
		CustomTopBarNew topbarPing = (CustomTopBarNew) findViewById(R.id.topbarPing);
		topbarPing.setTopbarTitle(R.string.ping_main_title);
		topbarPing.setonTopbarNewLeftLayoutListener(this);
		topbarPing.setRightText("历史记录");
		topbarPing.setOnTopbarNewRightButtonListener(this);
		
		pingBloodNum = (TextView) findViewById(R.id.ping_main_blood_num);
		
		TextView pingBlood = (TextView) findViewById(R.id.ping_main_blood_activity);
		TextView pingStage = (TextView) findViewById(R.id.ping_main_stage_activity);
		
		pingBlood.setOnClickListener(this);
		pingStage.setOnClickListener(this);
		
		// Captured once at creation and reused by the click handlers, so they keep querying this
		// date for as long as the activity lives.
		yearMonthDay = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
		user = MyApplication.getInstance().getCurrentUser();
		resID = R.string.ping_main_blood_no_login;
		if(user != null && !TextUtils.isEmpty(user.getUserId())) {
			// Meal code 2 is the same code onClick uses for its lookup.
			blood = getBloodValue(user.getUserId(), yearMonthDay, 2);
			hasTodayLog = getDayHealthValue(user.getUserId(), yearMonthDay);
			// Averages are rebuilt only when today has a log; otherwise simpleHealthLog keeps its
			// previous value.
			if(hasTodayLog) {
				averageMonthHealthLog(user.getUserId());
			}
		} else {
			resID = R.string.ping_main_blood_no_login;
		}
		// The no-login text is shown in both branches until onResume replaces it for a logged-in
		// user.
		pingBloodNum.setText(resID);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.ping_main_blood_activity:
			user = MyApplication.getInstance().getCurrentUser();
			if(user != null && !TextUtils.isEmpty(user.getUserId())) {
				// Re-read on every click so a reading saved after creation is picked up; -1 opens
				// the dialog instead.
				blood = getBloodValue(user.getUserId(), yearMonthDay, 2);
				if(blood != -1) {
					intent = new Intent(getInstance(), PingBloodActivity.class);
					intent.putExtra("from_to", PingMain.Ping_from_Main_to_Blood);
					intent.putExtra("blood", blood);
					startActivity(intent, true);
				} else {
					MyDialog dialog = new MyDialog(getInstance());
					dialog.setTitle(R.string.ping_stage_blood);
					dialog.setMessage(R.string.ping_blood_title_do);
					dialog.setPositiveButton(R.string.go_set_value, new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// The stored "device_type" picks the screen: 1 opens GlsActivityMain
							// and 2 opens BluetoothConnectActivity. Any other value, including the
							// default 0, opens device selection with this class's name as "flag".
							if(AppConfig.getConfigInt(PingMainActivity.this, "device_type", 0) == 1) {
								Intent intent = new Intent(getInstance(), GlsActivityMain.class);
								intent.putExtra("from_page", 3);
								intent.putExtra("time", DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd"));
								startActivity(intent, true);
							} else if(AppConfig.getConfigInt(PingMainActivity.this, "device_type", 0) == 2) {
								Intent intent = new Intent(getInstance(), BluetoothConnectActivity.class);
								intent.putExtra("from_page", 3);
								intent.putExtra("time", DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd"));
								startActivity(intent, true);
							} else {
								Intent intent = new Intent(getInstance(), GlsBltSelectDeviceActivity.class);
								intent.putExtra("flag", PingMainActivity.this.getClass().getName());
								startActivity(intent, true);
							}
						}
					});
					dialog.setNegativeButton(R.string.app_cancel, null);
					dialog.create(null).show();
				}
			} else {
				intent = new Intent(getInstance(), LoginActivity.class);
				startActivity(intent, true);
			}
			break;
		case R.id.ping_main_stage_activity:
			user = MyApplication.getInstance().getCurrentUser();
			if(user == null || TextUtils.isEmpty(user.getUserId())) {
				intent = new Intent(getInstance(), LoginActivity.class);
				startActivity(intent, true);
				return ;
			}
			// Rechecked on each click so a log added since creation counts.
			hasTodayLog = getDayHealthValue(user.getUserId(), yearMonthDay);
			if(hasTodayLog) {
				averageMonthHealthLog(user.getUserId());
			}
			// Needs a log today and a positive average ADI; otherwise the dialog sends the user to
			// HealthLogDetailActivity for the stored date.
			if(hasTodayLog && simpleHealthLog != null && simpleHealthLog.ADI>0) {
				intent = new Intent(getInstance(), PingStageActivity.class);
				intent.putExtra("from_to", PingMain.Ping_from_Main_to_Stage);
				intent.putExtra("simpleHealthLog", simpleHealthLog);
				intent.putExtra("user", user);
				intent.putExtra("yearMonthDay", yearMonthDay);
				startActivity(intent, true);
			} else {
				MyDialog dialog = new MyDialog(getInstance());
				dialog.setTitle(R.string.ping_stage_blood);
				dialog.setMessage(R.string.ping_stage_title_do);
				dialog.setPositiveButton(R.string.go_set_value, new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getInstance(), HealthLogDetailActivity.class);
						intent.putExtra("from_page", 4);
						intent.putExtra("isAssess", true);
						intent.putExtra("todayData", yearMonthDay);
						startActivity(intent, true);
					}
				});
				dialog.setNegativeButton(R.string.app_cancel, null);
				dialog.create(null).show();
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode. Code 3 carries a reading as a string parsed
		// with Double.valueOf, so a non-numeric string throws NumberFormatException. Code 4
		// carries a SimpleHealthLog.
		switch (resultCode) { // resultCode为回传的标记
		case 3:
			blood = Double.valueOf(data.getStringExtra("BloodBack"));
			break;
		case 4:
			simpleHealthLog = (SimpleHealthLog) data.getSerializableExtra("returnLogData");
			break;
		}
	}
	
	/***
	 * 获取检测天数
	 */
	private void getPingDay() {
		String yearMonthDay = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
		// "pingYearMonthDay" is written only by the success branch of mHandler, so requests repeat
		// on each creation until one succeeds that day.
		String oldDay = UserConfig.getConfigString(getInstance(), "pingYearMonthDay", "");
		if(yearMonthDay.equals(oldDay)) {
			return ;
		}
		User user = MyApplication.getInstance().getCurrentUser();
		// No request is made without a user id and a token.
		if(user == null || TextUtils.isEmpty(user.getUserId()) || TextUtils.isEmpty(user.getToken())) {
			return ;
		}
		try {
			String url = "https://api.glucose.example/bloodGlucose/bgMeasureNum";
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject param = new JSONObject();
			param.put("DeviceID", 2);
			param.put("ApplicationID", 11);
			param.put("UserID", user.getUserId());
			param.put("LoginToken", user.getToken());
			// All parameters travel as one JSON object under the key "ht". The reply returns
			// through RequestComplete or RequestError tagged with request_get_pingDay.
			map.put("ht", param);
			ApiClient.http_post(url, map, null, this, request_get_pingDay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the raw reply to mHandler so that parsing and config writes run on the handler's
	 * thread rather than the callback's.
	 */
	public void RequestComplete(Object request_url, Object response_data) {
		if(request_url.equals(request_get_pingDay)) {
			Message msg = mHandler.obtainMessage();
			msg.what = msg_get_ping_success;
			msg.obj = response_data;
			mHandler.sendMessage(msg);
		}
	}

	public void RequestError(Object request_url, int errorId,
			String errorMessage) {
		if(request_url.equals(request_get_pingDay)) {
			mHandler.sendEmptyMessage(msg_get_ping_fail);
		}
	}

	private int getMeasureNum() {
		// Defaults to 0 when no count was ever stored, which selects the no-measurement text.
		return UserConfig.getConfigInt(getInstance(), "bgMeasureNum", 0);
	}
	
	/**
	 * 获取用户当天血糖
	 * @param uid
	 * @param date
	 * @param meal
	 * @return
	 */
	private double getBloodValue(String uid, String date, int meal) {
		// Takes the first bean's value for the user, date and meal; -1 when the list is null or
		// empty.
		double bloodValue = -1;
		ArrayList<BloodBean> bloodBeans = BloodDb.getBloodsByDateMeal(uid, date, meal);
		if(bloodBeans != null && bloodBeans.size() > 0) {
			bloodValue = Double.valueOf(bloodBeans.get(0).getBloodValue());
		}
		return bloodValue;
	}
	
	private boolean getDayHealthValue(String uid, String yearMonthDay) {
		return HealthLogManager.hasHealthLog(uid, yearMonthDay);
	}
	
	private void averageMonthHealthLog(String uid) {
		// Sums each field over this month's logs and then divides by the log count. Example: ADI
		// values 2, 3 and 4 sum to 9, and dividing by 3 gives 3. An empty or null list leaves
		// simpleHealthLog untouched.
		ArrayList<HealthLog> arrayListHealth = HealthLogManager.getCurrentMonthHealthLog(uid, DateUtil.getThisMonthFirstDay(), DateUtil.getThisMonthLastDay());
		if(arrayListHealth != null && arrayListHealth.size() > 0) {
			simpleHealthLog = new SimpleHealthLog();
			for (HealthLog health : arrayListHealth) {
				simpleHealthLog.stapleFood += health.stapleFood;
				simpleHealthLog.greenStuff += health.greenStuff;
				simpleHealthLog.fruit += health.fruit;
				simpleHealthLog.meat += health.meat;
				simpleHealthLog.milk += health.milk;
				simpleHealthLog.ADI += health.ADI;
			}
			int count = arrayListHealth.size();
			simpleHealthLog.count = count;
			simpleHealthLog.stapleFood = simpleHealthLog.stapleFood / count;
			simpleHealthLog.greenStuff = simpleHealthLog.greenStuff / count;
			simpleHealthLog.fruit = simpleHealthLog.fruit / count;
			simpleHealthLog.meat = simpleHealthLog.meat / count;
			simpleHealthLog.milk = simpleHealthLog.milk / count;
			simpleHealthLog.ADI = simpleHealthLog.ADI / count;
		}
	}
	
	/**
	 * 给主页面显示随机处理好的天数
	 * @return
	 */
	private int getShownDayNum(int measureNum) {
		// 50 is the cache default and also the result for counts outside 1 to 10.
		int HaveDayNum = 50;
		boolean isSameDay = false; //是否为同一天
		boolean isSameNum = false; //检测的不同天数字
		String yearMonthDay = DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd");
		// The cache date is the one mHandler writes after a successful fetch, so until today's
		// fetch succeeds every call draws a new number.
		String oldDay = UserConfig.getConfigString(getInstance(), "pingYearMonthDay", "");
		isSameDay = yearMonthDay.equals(oldDay);
		int oldIsHaveDay = UserConfig.getConfigInt(getInstance(), "bgMeasureNum_old", 0);
		isSameNum = (measureNum == oldIsHaveDay);
		// The same date and the same count return the stored "HaveDayNum", keeping the shown
		// number stable across resumes within a day.
		if(isSameDay && isSameNum) {
			return UserConfig.getConfigInt(getInstance(), "HaveDayNum", HaveDayNum);
		} else {
			Random rand = new Random();
			// Count n from 1 to 10 maps to a random number from 21+7n to 28+7n, since nextInt(8)
			// yields 0 to 7. Example: n = 3 gives 42 to 49, and n = 10 gives 91 to 98.
			switch (measureNum) {
			case 1:
				HaveDayNum = rand.nextInt(8) + 28;
				break;
			case 2:
				HaveDayNum = rand.nextInt(8) + 35;
				break;
			case 3:
				HaveDayNum = rand.nextInt(8) + 42;
				break;
			case 4:
				HaveDayNum = rand.nextInt(8) + 49;
				break;
			case 5:
				HaveDayNum = rand.nextInt(8) + 56;
				break;
			case 6:
				HaveDayNum = rand.nextInt(8) + 63;
				break;
			case 7:
				HaveDayNum = rand.nextInt(8) + 70;
				break;
			case 8:
				HaveDayNum = rand.nextInt(8) + 77;
				break;
			case 9:
				HaveDayNum = rand.nextInt(8) + 84;
				break;
			case 10:
				HaveDayNum = rand.nextInt(8) + 91;
			default:
				break;
			}
			// Saves the count and the drawn number so the next call on a matching date returns
			// them unchanged.
			UserConfig.setConfig(getInstance(), "bgMeasureNum_old", measureNum);
			UserConfig.setConfig(getInstance(), "HaveDayNum", HaveDayNum);
		}
		return HaveDayNum;
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	@Override
	public void onTopbarRightButtonSelected() {
		Intent intent = null;
		// Uses the user field as last set by init, onResume or onClick rather than re-reading the
		// current user.
		if(user != null && !TextUtils.isEmpty(user.getUserId())) {
			intent = new Intent(getInstance(), PingHistoryActivity.class);
			startActivity(intent,true);
		} else {
			intent = new Intent(getInstance(), LoginActivity.class);
			startActivity(intent, true);
		}
	}
	
}
