/*
 * Shows a health log screen: a calendar with month paging, plus a summary of one date's health log
 * and fasting glucose trend. showData loads the current user's HealthLog for a date from
 * HealthLogManager and fasting readings from BloodDb, fills the text views, and records the date
 * in shownDates. onResume always calls showData, for currentCacheDate or for today when none is
 * set. Tapping a date that is not after now loads it, and tapping the already-loaded date opens
 * HealthLogDetailActivity read-only. The check button and glucose text also open it read-only,
 * while the top-bar right button opens it without that flag; each of these paths first sends a
 * user who is not logged in to login.
 */
package com.welsanex.app.fun.healthlog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.login.LoginActivity;
import com.welsanex.app.model.HealthLog;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.utils.DateUtil;
import com.welsanex.app.widget.CalendarView;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 健康日志
 */
public class HealthLogActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener, CustomTopBarNew.OnTopbarNewRightButtonListener {

	/**
	 * Set in init and cleared in onDestroy; getInstance returns it, so it is null before onCreate
	 * and after destroy.
	 */
	private static HealthLogActivity mInstance = null;

	private CalendarView calendar;
	private ImageButton calendarLeft, calendarRight;
	private TextView calendarCenter;
	private TextView txtview_ADI ;
	private TextView txtview_consumption;
	private TextView txtview_consume;
	private TextView txtview_insulin;
	private TextView txtview_blood_pressure;
	private TextView txtview_FBG;
	private TextView txtview_blood_glucose_conclusion;
	private TextView txtview_blood_glucose;
	
	/**
	 * Index 0 is used when ADI minus consumption exceeds 1000, index 1 otherwise.
	 */
	private String[] categoryType = { "您没有迈开您的腿，管住您的嘴", "您管住了您的嘴，迈开您的腿请您保持" };
	/**
	 * Index 0 means steady (this fasting value is at most the previous one), 1 means rising, and 2
	 * means there is no data; index 2 is also the initial text.
	 */
	private String[] conclusion = {"此次空腹血糖较上次空腹血糖平稳，请您坚持测量空腹血糖",
			"此次空腹血糖较上次空腹血糖有升高趋势，请您注意血糖变化情况","你没有添加详细健康日志无法给出综合分析请您完善健康日志"};
	
	private SimpleDateFormat format;
    /**
     * A yyyy-MM-dd date from the last accepted calendar tap, or today once a detail button is
     * used. It stays null until then, and onResume falls back to today's date.
     */
    private String currentCacheDate ;
    /**
     * Written by the tap listener and read when the posted Runnable runs, so a later tap before it
     * runs changes which date is loaded.
     */
    private String calendarDate;
	/**
	 * 缓存有数据的datas
	 */
	private HashMap<String, Object> shownDates = new HashMap<String, Object>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_log_activity);
		init();
	}

	@SuppressLint("SimpleDateFormat")
	private void init() {
		CustomTopBarNew topbar = (CustomTopBarNew) findViewById(R.id.topbar);
		topbar.setTopbarTitle("健康日志");
		topbar.setRightButton(R.drawable.health_log_record_selector);
		topbar.setonTopbarNewLeftLayoutListener(this);
		topbar.setOnTopbarNewRightButtonListener(this);

		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendar = (CalendarView) findViewById(R.id.calendar);
		Button btn_check = (Button) findViewById(R.id.btn_check);
		btn_check.setOnClickListener(checkClick);
		
		txtview_blood_glucose_conclusion = (TextView) findViewById(R.id.txtview_conclusion);
		txtview_blood_glucose = (TextView) findViewById(R.id.textview_go);
		txtview_blood_glucose_conclusion.setText(conclusion[2]);
		txtview_ADI = (TextView) findViewById(R.id.txtview_adi);
		txtview_consumption = (TextView) findViewById(R.id.txtview_consumption);
		txtview_consume = (TextView) findViewById(R.id.txtview_consume);
		txtview_FBG = (TextView) findViewById(R.id.txtview_fbg);
		txtview_insulin = (TextView) findViewById(R.id.txtview_insulin);
		txtview_blood_pressure = (TextView) findViewById(R.id.txtview_bloodpressure);
		txtview_blood_glucose.setOnClickListener(checkClick);
		
		mInstance = this;
		calendar.setSelectMore(false); // 单选
		calendar.setWithRightIcon(true); // 自备左右滚动图片
		
		// Produces the same yyyy-MM-dd form as getTodayDate, so tapped dates match shownDates keys
		// and the date argument passed to the data lookups.
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		// set Current dates
		calendarCenter.setText(getMonthTitle());
		calendarLeft.setOnClickListener(new MyViewOnclicklistener());
		calendarRight.setOnClickListener(new MyViewOnclicklistener());
		calendar.setOnItemClickListener(itemListener);

	}

	/**
	 * 点击监听
	 */
	private CalendarView.OnItemClickListener itemListener = new CalendarView.OnItemClickListener() {

		@Override
		public void OnItemClick(Date selectedStartDate, Date selectedEndDate,
				Date downDate) {
			if (!MyApplication.getInstance().isLogin()) {
				gotoLogin();
			} else {
				calendarDate = format.format(downDate) ;
				
				// A day that DateUtil places after the current time gets a toast and leaves
				// currentCacheDate unchanged.
				long calendarTime = DateUtil.getLongOfDayTime(calendarDate);
				
				if(calendarTime > DateUtil.getNowTimeInMillis()){
					UIHelper.showToast(HealthLogActivity.this, R.string.time_early);
				}else{
					currentCacheDate = calendarDate ;
					// shownDates holds at most the last date whose log was found. The first tap on a
					// date loads its data, and a second tap on the same date opens the detail
					// screen read-only.
					if (shownDates.containsKey(currentCacheDate)) {
						Intent intent = new Intent(HealthLogActivity.this,
							HealthLogDetailActivity.class);
					    intent.putExtra("todayData", currentCacheDate);
					    intent.putExtra("isReader", true);
					    startActivityForResult(intent, 0, true);
					}else{
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								showData(calendarDate);
							}
						});
					}
				}
				
			}
		}
	};

	class MyViewOnclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			String[] previousMonth;
			switch (rid) {
			case R.id.calendarLeft: // 左边
				
				// The returned string is split on "-" and its first two fields are used as year
				// and month, so it must contain at least two fields.
				previousMonth = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(previousMonth[0] + "年" + previousMonth[1] + "月");
			
				break;
			case R.id.calendarRight: // 右边
				String[] nextMonth = calendar.clickRightMonth().split("-");
				calendarCenter.setText(nextMonth[0] + "年" + nextMonth[1] + "月");
				break;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getMonthTitle() {
		Date todayDate = new Date();
		 SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月");
		return  sf.format(todayDate);
	}
	@SuppressLint("SimpleDateFormat")
	private String getTodayDate() {
		Date todayDate = new Date();
		 SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return  sf.format(todayDate);
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);
	}

	private View.OnClickListener checkClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!MyApplication.getInstance().isLogin()) {
				gotoLogin();
			} else {
				// The fallback is stored, so the next onResume also loads today.
				currentCacheDate = currentCacheDate == null?getTodayDate():currentCacheDate ;
				Intent intent = new Intent(HealthLogActivity.this,
						HealthLogDetailActivity.class);
				intent.putExtra("todayData", currentCacheDate);
				intent.putExtra("isReader", true);
				startActivityForResult(intent, 0, true);
			}
		}
	};
	

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the summary is reloaded after returning from the detail screen.
		if(currentCacheDate != null){
			showData(currentCacheDate);
		}else{
			showData(getTodayDate());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}
	
	
	private void showData(String calendarDate) {
		// An empty date or a missing user returns early and leaves the previously shown values on
		// screen.
		if (TextUtils.isEmpty(calendarDate)) {
			return;
		}
		User user = MyApplication.getInstance().getCurrentUser();
		if (user == null) {
			return;
		}
		
		// A null result means there is no log for this date and the else branch blanks the views.
		HealthLog healthLogs = HealthLogManager.getHealthLogByDate(user.getUserId(),calendarDate);

		if (healthLogs != null) {
			// Clearing before the put keeps at most one key in shownDates.
			shownDates.clear();
			shownDates.put(calendarDate, "");
			
			// Meal code 2 is used for both this date's reading and the earlier reading, and only
			// the first element of each list is read.
			ArrayList<BloodBean> fbm = BloodDb.getBloodsByDateMeal(user.getUserId(), calendarDate, 2);
			if(fbm !=null && fbm.size()>0){
				txtview_FBG.setText(fbm.get(0).getBloodValue() + Const.UNIT[5]);
			}else{
				txtview_FBG.setText("");
			}
			
			ArrayList<BloodBean> fbm2  = BloodDb.getPreviousBloodsByDateMeal(user.getUserId(), calendarDate, 2);
			if(fbm2 !=null && fbm2.size()>0 ){
				float fbg_value = 0f;
				if(fbm !=null && fbm.size()>0){
					// Float.valueOf throws NumberFormatException if the stored value is not
					// numeric.
					fbg_value = Float.valueOf(fbm.get(0).getBloodValue());
				}
				float fbg_value2 = Float.valueOf(fbm2.get(0).getBloodValue());
				// With no fasting reading on this date, fbg_value stays 0 and the "no detailed
				// log" text is shown. Equal values count as steady.
				if((fbg_value ==0 || fbg_value2 ==0)){
					txtview_blood_glucose_conclusion.setText(conclusion[2]);
				}else if(fbg_value <= fbg_value2){
					txtview_blood_glucose_conclusion.setText(conclusion[0]);
				}else if(fbg_value > fbg_value2){
					txtview_blood_glucose_conclusion.setText(conclusion[1]);
				}
			}else{
				// No earlier fasting reading to compare with.
				txtview_blood_glucose_conclusion.setText(conclusion[2]);
			}
			txtview_consume.setVisibility(View.VISIBLE);
			
			// Zero is shown as blank; any other value is shown with Const.UNIT[0] appended.
			txtview_ADI.setText(healthLogs.ADI == 0 ? "" : healthLogs.ADI + Const.UNIT[0]);
			txtview_consumption.setText(healthLogs.consumption == 0 ? "" : healthLogs.consumption + Const.UNIT[0]);
			// Code 0 shows "是" (yes), 2 shows "不需要" (not needed), and any other value shows "否"
			// (no).
			if(healthLogs.insulin == 0){
				
				txtview_insulin.setText("是");
				
			}else if(healthLogs.insulin == 2){
				
				txtview_insulin.setText("不需要");
				
			}else{
				
				txtview_insulin.setText("否");
				
			}
			
			// A zero bloodPressure blanks the whole field, including systolicPressure. Otherwise
			// both values are shown with Const.UNIT[6], separated by a space.
			txtview_blood_pressure.setText((healthLogs.bloodPressure == 0 ? "" : healthLogs.bloodPressure + Const.UNIT[6] + " " +
					healthLogs.systolicPressure + Const.UNIT[6]));
			// For example, ADI 2500 and consumption 1200 give 1300 > 1000 and categoryType[0]; a
			// difference of exactly 1000 gives categoryType[1].
			if(healthLogs.ADI - healthLogs.consumption > 1000){
				txtview_consume.setText(categoryType[0]);
			}else {
				txtview_consume.setText(categoryType[1]);
			}
			
		}else{

				// shownDates is not cleared here, so a date loaded earlier still opens the detail
				// screen on a second tap.
				txtview_blood_glucose_conclusion.setText(conclusion[2]);
				txtview_consume.setVisibility(View.GONE);
				txtview_consume.setText("");
				
			txtview_ADI.setText(null);
			txtview_consumption.setText(null);
			txtview_FBG.setText(null);
			txtview_insulin.setText(null);
			txtview_blood_pressure.setText(null);
			
		}
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	/**
	 * May return null when no instance has been initialised or after it is destroyed.
	 */
	public static HealthLogActivity getInstance() {
		return mInstance;
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent, true);
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// Uses the same today fallback as checkClick but sends no isReader extra.
		if (!MyApplication.getInstance().isLogin()) {
			gotoLogin();
		} else {
			currentCacheDate = currentCacheDate == null?getTodayDate():currentCacheDate ;
			Intent intent = new Intent(this,
					HealthLogDetailActivity.class);
			intent.putExtra("todayData", currentCacheDate);
			startActivityForResult(intent, 0, true);
		}
	}

}
