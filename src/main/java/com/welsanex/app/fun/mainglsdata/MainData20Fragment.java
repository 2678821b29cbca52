/*
 * Draws the 20-point breakfast glucose line chart with MM-dd labels. On first visibility it loads
 * up to 39 of the current user's breakfast readings and builds date labels, reading values and a
 * running average for a LineChartView. The layout view is inflated once in onCreate and reused by
 * onCreateView. Data loads only from setUserVisibleHint, at most once per instance, and only for a
 * user with a non-empty id. Index 0 of the loaded list is treated as the newest reading.
 */
package com.welsanex.app.fun.mainglsdata;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.core.lib.application.BaseFragment;
import com.core.lib.utils.main.DateUtilBase;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.LineChartView;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * 折线图
 * 
 */
public class MainData20Fragment extends BaseFragment {
	private static final int dayNum = 20;
	/**
	 * Loads at most 39 readings. 21 to 38 readings take the getTrailingAverage branch; 39 takes the last
	 * one, whose windows, getAverage(blood, 20, j) for j up to 19, reach index 38.
	 */
	private static final int dataNum = (dayNum*2-1);

	private User user = null;
	private View mMainView = null;
	private LinearLayout main_fragment_base = null;
	private boolean mInitDataSuccess = false;
	private String MONTH_DAY = "MM-dd";

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.main_fragment_base, null, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Detaches the reused view from any earlier parent, since a view can belong to only one
		// parent.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return mMainView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Setting the flag first means a missing user still blocks any later attempt to build the
		// chart.
		if (isVisibleToUser && (mInitDataSuccess == false)) {
			mInitDataSuccess = true;
			init();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		main_fragment_base = (LinearLayout) mMainView
				.findViewById(R.id.main_fragment_base);
		user = MyApplication.getInstance().getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getUserId()))
			initLine();
	}

	/**
	 * 初始化数据，用于在曲线图上展示
	 */
	private void initLine() {
		ArrayList<BloodBean> blood = BloodDb.getLatestBreakfastBloods(user.getUserId(),
				dataNum); 
		ArrayList<BloodBean> bloodT = MainData.getReversed(blood);
		ArrayList<String> xList = new ArrayList<String>();
		ArrayList<Double> yList = new ArrayList<Double>();
		ArrayList<Double> kList = new ArrayList<Double>();
		Date date;
		int bloodsize = blood.size();
		// Without readings the chart gets twenty future-dated labels and empty value and average
		// lists.
		if (bloodsize == 0) {
			for (int i = 0; i < dayNum; i++) {
				date = DateUtilBase.addDateOfDay(new Date(), i);
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
			}
		} else if (bloodsize <= dayNum && bloodsize > 0) {
			int padDays = dayNum - bloodsize;
			// Goes from the oldest reading to the newest. j counts 1..bloodsize, so each average
			// is the mean of the j oldest entries of bloodT: with 4 readings, bloodT 0, 0..1, 0..2
			// and 0..3.
			for (int i = bloodsize - 1; i >= 0; i--) {
				int j = bloodsize - i;
				date = DateUtilBase.dateFromString(blood.get(i).getYearMonth()
						+ "-" + blood.get(i).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				yList.add(Double.valueOf(blood.get(i).getBloodValue()
						.toString()));
				kList.add(MainData.getAverage(bloodT, j));

			}
			int i = 0;

			String newestDay = blood.get(0).getYearMonth() + "-"
					+ blood.get(0).getDay();
			// Pads to twenty labels. When the newest reading is today, the padded dates start
			// tomorrow and padDays rises by one to keep the count. With 5 readings that gives 15
			// labels either way.
			if (newestDay.equals(DateUtilBase.stringFromDate(new Date(),
					"yyyy-MM-dd"))) {
				i = 1;
				padDays++;
			}
			for (; i < padDays; i++) {
				date = DateUtilBase.addDateOfDay(new Date(), i);
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
			}
		} else if (bloodsize > dayNum && bloodsize < dataNum) {
			int j;
			// Plots the 20 newest readings, oldest first. The index given to getTrailingAverage is
			// where blood[j] sits in bloodT. With 25 readings the first point averages bloodT 0..5
			// and the last bloodT 5..24.
			for (int i = 0; i < dayNum; i++) {
				j = dayNum - 1 - i;
				date = DateUtilBase.dateFromString(blood.get(j).getYearMonth()
						+ "-" + blood.get(j).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				yList.add(Double.valueOf(blood.get(j).getBloodValue()
						.toString()));
				kList.add(MainData
						.getTrailingAverage(bloodT, dayNum, bloodsize - dayNum + i));
			}
		} else if (bloodsize >= dataNum) {
			// Reached only with exactly 39 readings. getAverage(blood, 20, j) averages reading j
			// and the 19 older ones, so j = 19 covers blood 19..38 and j = 0 covers blood 0..19.
			int j;
			for (int i = 0; i < dayNum; i++) {
				j = dayNum - 1 - i;
				date = DateUtilBase.dateFromString(blood.get(j).getYearMonth()
						+ "-" + blood.get(j).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				yList.add(Double.valueOf(blood.get(j).getBloodValue()
						.toString()));
				kList.add(MainData.getAverage(blood, dayNum, j));
			}
		}
		// The container is cleared before the chart is added, so only this chart is shown.
		LineChartView view = new LineChartView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		view.initView(xList, yList, kList);
		main_fragment_base.removeAllViews();
		main_fragment_base.addView(view);

	}
}
