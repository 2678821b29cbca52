/*
 * Shows a home-screen panel that is either a blood-glucose line chart or, with no logged-in user,
 * a placeholder image. init picks the branch from the current user. initLine turns the readings
 * from BloodDb into date labels (xList), values (yList) and averages (kList) for a LineChartView.
 * initImage routes a tap to the measuring screen matching the saved device type. Both branches
 * clear the container first, and the host context must be a BaseFragmentActivity because every tap
 * casts it to start the next activity.
 */
package com.welsanex.app.main.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.DateUtilBase;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.gls.GlsActivityMain;
import com.welsanex.app.fun.gls.bluetooth.BluetoothConnectActivity;
import com.welsanex.app.fun.gls.bluetooth.GlsBltSelectDeviceActivity;
import com.welsanex.app.fun.mainglsdata.MainData;
import com.welsanex.app.fun.mainglsdata.MainViewPagerDataActivity;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;
import com.welsanex.app.widget.LineChartView;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;

public class MainLineView extends LinearLayout {
	private Context context;
	/**
	 * dataNum is how many readings are requested; dayNum is how many points the chart shows.
	 */
	private static final int dataNum = 19;
	private static final int dayNum = 10;
	private User user = null;
	private ImageView mDefaultImageView;
	private LineChartView mChartView;
	private LinearLayout main_fragment_base = null;
	private String MONTH_DAY = "MM/dd";
	
	public MainLineView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.main_fragment_base, this, true);
		init();
	}

	public void init() {
		main_fragment_base = (LinearLayout) findViewById(R.id.main_fragment_base);
		
		// The branch is chosen when init runs; calling init again rereads the user and rebuilds
		// the panel, which is why both branches clear the container before adding a view.
		user = MyApplication.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(user.getUserId())) {	//未登录,显示
			initImage();
		}
		else{
			initLine();
		}
	}
	
	private void initLine(){
		//login
		ArrayList<BloodBean> bloods = BloodDb.getLatestBreakfastBloods(user.getUserId(), dataNum);
		// bloods is newest first (index 0 is the latest day); the reversed copy is what the first
		// two average branches read.
		ArrayList<BloodBean> bloodsOldestFirst = MainData.getReversed(bloods);
		ArrayList<String> xList = new ArrayList<String>();
		ArrayList<Double> yList = new ArrayList<Double>();
		ArrayList<Double> kList = new ArrayList<Double>();
		int size = bloods.size();

		if (size == 0) {
			for (int i = 0; i < dayNum; i++) {	//没有血糖数据，横坐标显示从今天起的10天
				xList.add(DateUtilBase.stringFromDate(DateUtilBase.addDateOfDay(new Date(), i), MONTH_DAY));
			}
		} else if (size > 0 && size <= dayNum) {	//0< 数据 <=10,横坐标就是数据的时间
			int count = dayNum - size;
			// Walking from size-1 down to 0 plots oldest to newest, and j counts the points so
			// far; for example, size 3 gives j = 1, 2, 3, passed to getAverage.
			for (int i = size - 1; i >= 0; i--) {
				int j = size - i;
				Date date = DateUtilBase.dateFromString(bloods.get(i).getYearMonth() + "-" + bloods.get(i).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				// The value is parsed from its string form, so a non-numeric value throws
				// NumberFormatException.
				yList.add(Double.valueOf(bloods.get(i).getBloodValue().toString()));
				kList.add(Double.valueOf(MainData.getAverage(bloodsOldestFirst, j)));
			}
			// 最新数据是今天时，补充的日期从明天开始
			String newestDay = bloods.get(0).getYearMonth() + "-"+ bloods.get(0).getDay();
			int j = 0;
			// Example: 3 readings with the newest dated today leave count 7, and the padding then
			// labels tomorrow through six days ahead.
			if (newestDay.equals(DateUtilBase.stringFromDate(new Date(), "yyyy-MM-dd"))) {
				j = 1;
			}
			for (; j < count; j++) {
				xList.add(DateUtilBase.stringFromDate(DateUtilBase.addDateOfDay(new Date(), j), MONTH_DAY));
			}
		} else if (size > dayNum && size < dataNum) {
			for (int i = 0; i < dayNum; i++) {
				int j = dayNum - 1 - i;
				Date date = DateUtilBase.dateFromString(bloods.get(j).getYearMonth() + "-" + bloods.get(j).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				yList.add(Double.valueOf(bloods.get(j).getBloodValue().toString()));
				// The chart shows the ten newest readings, oldest first; the third argument is
				// each reading's oldest-first index, so size 15 gives 5 to 14.
				kList.add(Double.valueOf(MainData.getTrailingAverage(bloodsOldestFirst, dayNum, size-dayNum+i)));
			}
		} else if (size >= dataNum) {
			for (int i = 0; i < dayNum; i++) {
				int j = dayNum - 1 - i;
				Date date = DateUtilBase.dateFromString(bloods.get(j).getYearMonth()
								+ "-" + bloods.get(j).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				yList.add(Double.valueOf(bloods.get(j).getBloodValue().toString()));
				// Unlike the branch above, this one passes the newest-first list and the loop
				// index i.
				kList.add(Double.valueOf(MainData.getAverage(bloods, dayNum, i)));
			}
		}
		
		mChartView = new LineChartView(context);
		mChartView.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mChartView.initView(xList, yList, kList);
		main_fragment_base.removeAllViews();
		main_fragment_base.addView(mChartView);
		main_fragment_base.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.getInstance(), MainViewPagerDataActivity.class);
				((BaseFragmentActivity) context).startActivity(intent, true);
			}
		});
	}
	
	private void initImage(){
		mDefaultImageView = new ImageView(context);
		mDefaultImageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDefaultImageView.setBackgroundResource(R.drawable.carousel_blood_nologin_bg);
		main_fragment_base.removeAllViews();
		main_fragment_base.addView(mDefaultImageView);
		main_fragment_base.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any device_type other than the two constants falls through to the device
				// selector, which receives this view's class name as flag.
				if(AppConfig.getConfigInt(context, "device_type", 0) ==Const.DEVICE_AUDIO ){
					Intent intent = new Intent(context, GlsActivityMain.class);
					((BaseFragmentActivity) context).startActivity(intent, true);
				}
				else if(AppConfig.getConfigInt(context, "device_type", 0) ==Const.DEVICE_BLUETOOTH){
					Intent intent = new Intent(context, BluetoothConnectActivity.class);
					((BaseFragmentActivity) context).startActivity(intent, true);
				}
				else {
					Intent intent = new Intent(context, GlsBltSelectDeviceActivity.class);
					intent.putExtra("flag", MainLineView.this.getClass().getName());
					((BaseFragmentActivity) context).startActivity(intent, true);
				}
			}
		});
	}
}
