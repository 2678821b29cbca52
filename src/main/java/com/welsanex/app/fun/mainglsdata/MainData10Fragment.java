/*
 * Draws the 10-point breakfast glucose line chart. On first visibility it loads up to 19 of the
 * current user's breakfast readings and builds three lists: date labels, reading values and a
 * running average. It hands those lists to a LineChartView. The layout view is inflated once in
 * onCreate and reused by onCreateView. Data loads only from setUserVisibleHint, at most once per
 * fragment instance, and only for a user with a non-empty id. Index 0 of the loaded list is
 * treated as the newest reading, so points are plotted by walking it backwards.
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
public class MainData10Fragment extends BaseFragment {
	private static final int dayNum = 10;
	/**
	 * 19 = 10 * 2 - 1 readings at most. The last branch's windows, getAverage(blood, 10, j) for j
	 * up to 9, reach index 18.
	 */
	private static final int dataNum = (dayNum*2-1);
	private User user = null;
	private View mMainView = null;
	private LinearLayout main_fragment_base = null;
	private boolean mInitDataSuccess = false;
	private String YEAR_MONTH_DAY = "yy-MM-dd";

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
		// The cached view may still be attached to the parent from an earlier onCreateView. A view
		// can have only one parent, so that parent's children are cleared before the view is
		// returned again.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return mMainView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The flag is set before init runs, so the chart is built at most once, even when no user
		// is found.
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
				dataNum); // 获得最多dataNum个血糖的值

		ArrayList<BloodBean> bloodT = MainData.getReversed(blood); // 将数据倒置
		ArrayList<String> xList = new ArrayList<String>();
		ArrayList<Double> yList = new ArrayList<Double>();
		ArrayList<Double> kList = new ArrayList<Double>();
		Date date;
		int bloodsize = blood.size();
		// With no readings only the labels are filled: ten dates from today onward, with empty
		// value and average lists.
		if (bloodsize == 0) {
			for (int i = 0; i < dayNum; i++) {
				date = DateUtilBase.addDateOfDay(new Date(), i);
				xList.add(DateUtilBase.stringFromDate(date, YEAR_MONTH_DAY));
			}
		} else if (bloodsize <= dayNum && bloodsize > 0) {
			int padDays = dayNum - bloodsize;
			// Walks from the oldest reading to the newest while j runs 1..bloodsize, so each
			// average point is the mean of the j oldest readings in bloodT. With 3 readings the
			// averages cover bloodT 0, 0..1 and 0..2.
			for (int i = bloodsize - 1; i >= 0; i--) {
				int j = bloodsize - i;
				date = DateUtilBase.dateFromString(blood.get(i).getYearMonth()
						+ "-" + blood.get(i).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, YEAR_MONTH_DAY));
				yList.add(Double.valueOf(blood.get(i).getBloodValue()
						.toString()));
				kList.add(MainData.getAverage(bloodT, j));
			}
			int i = 0;
			String newestDay = blood.get(0).getYearMonth() + "-"
					+ blood.get(0).getDay();
			// Pads the axis to ten labels with future dates. If the newest reading is dated today,
			// padding starts tomorrow and padDays grows by one, so the count is unchanged. With 3
			// readings the labels run today..today+6 or tomorrow..today+7, seven either way. The
			// test is a string match, so it holds only when year-month and day join into the same
			// yyyy-MM-dd text.
			if (newestDay.equals(DateUtilBase.stringFromDate(new Date(),
					"yyyy-MM-dd"))) {
				i = 1;
				padDays++;
			}
			for (; i < padDays; i++) {
				date = DateUtilBase.addDateOfDay(new Date(), i);
				xList.add(DateUtilBase.stringFromDate(date, YEAR_MONTH_DAY));
			}
		} else if (bloodsize > dayNum && bloodsize < dataNum) {
			int j;
			// Plots the 10 newest readings, oldest first. blood[j] sits at bloodT index bloodsize
			// - 1 - j, the index given to getTrailingAverage. With 15 readings the first point averages
			// bloodT 0..5 and the last 5..14.
			for (int i = 0; i < dayNum; i++) {
				j = dayNum - 1 - i;
				date = DateUtilBase.dateFromString(blood.get(j).getYearMonth()
						+ "-" + blood.get(j).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, YEAR_MONTH_DAY));
				yList.add(Double.valueOf(blood.get(j).getBloodValue()
						.toString()));
				kList.add(MainData
						.getTrailingAverage(bloodT, dayNum, bloodsize - dayNum + i));
			}
		} else if (bloodsize >= dataNum) {
			// Only a full load of 19 readings reaches here. Because blood is newest first,
			// getAverage(blood, 10, j) covers reading j and the nine older ones. The first point,
			// j = 9, averages blood 9..18; the last, j = 0, averages blood 0..9.
			int j;
			for (int i = 0; i < dayNum; i++) {
				j = dayNum - 1 - i;
				date = DateUtilBase.dateFromString(blood.get(j).getYearMonth()
						+ "-" + blood.get(j).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, YEAR_MONTH_DAY));
				yList.add(Double.valueOf(blood.get(j).getBloodValue()
						.toString()));
				kList.add(MainData.getAverage(blood, dayNum, j));
			}
		}

		// The new chart replaces whatever the container holds. The label list can be longer than
		// the value and average lists when padding dates were added.
		LineChartView view = new LineChartView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		view.initView(xList, yList, kList);
		main_fragment_base.removeAllViews();
		main_fragment_base.addView(view);
	}

}
