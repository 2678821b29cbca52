/*
 * Draws one month of glucose readings for a single meal slot as a spline chart inside a
 * non-swiping pager. The month shown is kept as "yyyy-MM" text in mTextViewMonth; the arrow
 * buttons rewrite it and refreshViewPager reads it back. A MONTH refresh queries BloodDb for that
 * month and caches the rows in mBloodList. Choosing a meal from the title dialog sets mMeal and
 * runs a MEAL refresh that only refilters the cached rows, so a MONTH refresh must come first, as
 * init ensures. Each refresh builds a new chart view and installs it as the pager's only page.
 */
package com.welsanex.app.fun.glsdata;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.lib.adapter.ViewPageAdapter;
import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.widget.MenuBarView;
import com.core.lib.widget.MyDialog;
import com.core.lib.widget.NoScrollViewPager;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.app.widget.SplineChartView;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.xclcharts.chart.PointD;

public class GlsDataLineActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener,
		CustomTopBarNew.OnTopbarNewCenterListener,
		MenuBarView.OnMenuBarListener {
	private CustomTopBarNew mCustomTopBarNew;
	private MenuBarView mMenuBarView;
	private NoScrollViewPager mViewPager;
	private TextView mTextViewMonth;
	/**
	 * Rows of the month last loaded by a MONTH refresh; MEAL refreshes filter this list without
	 * touching the database.
	 */
	private ArrayList<BloodBean> mBloodList;

	/**
	 * Meal titles and their meal codes, matched by position; the dialog's chosen index reads both
	 * arrays.
	 */
	private String[] mMealArray;
	private int[] mMealIndexArray;
	/**
	 * Meal code the chart filters on, compared against BloodBean.getMeal().
	 */
	private int mMeal = 2;
	/**
	 * Refresh types for refreshViewPager: MONTH reloads from the database, while MEAL reuses
	 * mBloodList.
	 */
	private final int MONTH = 1;
	private final int MEAL = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turned off ahead of super.onCreate, so it already holds false during the base class's
		// creation step.
		mNeedSwipeBack = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_gls_line_activity);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		mMealArray = getResources().getStringArray(R.array.gls_select_test_time_array);
		mMealIndexArray = getResources().getIntArray(R.array.gls_select_test_time_index_array);
		mCustomTopBarNew = (CustomTopBarNew) findViewById(R.id.topbarDataGlsLine);
		mCustomTopBarNew.setTopbarTitle(mMealArray[0]);
		mCustomTopBarNew.setTopbarTitleRightDrawable(R.drawable.arrow_bottom_gls_line);
		mCustomTopBarNew.setonTopbarNewLeftLayoutListener(this);
		mCustomTopBarNew.setonTopbarNewCenterListener(this);

		mMenuBarView = (MenuBarView) findViewById(R.id.blood_line_menubar);
		mMenuBarView.setOnMenuBarListener(this);
		
		mViewPager = (NoScrollViewPager) findViewById(R.id.blood_line_viewpager);
		mViewPager.setNoScroll(true);
		
		mTextViewMonth = (TextView) findViewById(R.id.blood_line_month);
		ImageView imageViewMonthLeft = (ImageView) findViewById(R.id.blood_line_month_left);
		ImageView imageViewMonthRight = (ImageView) findViewById(R.id.blood_line_month_right);

		// Starts on the current month, the same text nextMonth compares against to stop.
		String yearMonth = DateUtilBase.stringFromDate(
				new Date(), "yyyy-MM");
		mTextViewMonth.setText(yearMonth);
		
		imageViewMonthLeft.setOnClickListener(new MyViewOnclicklistener());
		imageViewMonthRight.setOnClickListener(new MyViewOnclicklistener());

		// The first refresh must be MONTH so that mBloodList is loaded before any MEAL refresh
		// reads it.
		refreshViewPager(MONTH);
	}

	private void refreshViewPager(int type) {
		// Axis labels every three days; the last label is replaced below with the month's real
		// length.
		String[] dayLabels = new String[] { "0", "3", "6", "9", "12", "15",
				"18", "21", "24", "27", "30" };
		ArrayList<Integer> valueList = new ArrayList<Integer>();
		ArrayList<PointD> pointList = new ArrayList<PointD>();
		String yearMonth = mTextViewMonth.getText().toString().trim();

		double valueMin = 0f;
		double valueMax = 10f;

		if (type == MONTH) {
			String uid = "";
			// When nobody is logged in, the query still runs, using the empty uid.
			if (MyApplication.getInstance().isLogin()) {
				uid = MyApplication.getInstance().getCurrentUser().getUserId();
			}
			mBloodList = BloodDb.getBloodsByYearMonth(uid, yearMonth);
		}
		
		//筛选出某一餐的数据
		for (int i=0; i<mBloodList.size(); i++) {
			BloodBean blood = mBloodList.get(i);
			// Only rows of the selected meal become points: x is the day of the month and y the
			// reading as a double, while valueList keeps an int-truncated copy for the axis range.
			if(blood.getMeal() == mMeal){
				PointD point = new PointD();
				point.x = blood.getDay();
				point.y = Double.valueOf(blood.getBloodValue());
				pointList.add(point);
				valueList.add(Double.valueOf(blood.getBloodValue()).intValue());
			}
		}


		// valueMin and valueMax bound the glucose values. The range is padded
		// by 2 on each side and floored at 0. Values are truncated first: readings 5.8 and 9.1
		// become 5 and 9, giving 3..11. With no readings for the meal, the range stays 0..10.
		if (valueList.size() != 0) {
			valueMin = Collections.min(valueList) - 2;
			valueMax = Collections.max(valueList) + 2;
			if(valueMin <0 ){
				valueMin=0;
			}
		}

		// The "yyyy-MM" text is split to ask DateUtilBase for the month length, which sets both
		// the final label and the x extent; for a 28-day month the last label reads "28" instead
		// of "30".
		String[] yearMonthArray = yearMonth.split("-");
		int daysOfMonth = DateUtilBase.getDaysOfMonth(
				Integer.parseInt(yearMonthArray[0]),
				Integer.parseInt(yearMonthArray[1]));
		dayLabels[10] = String.valueOf(daysOfMonth);

		// A fresh chart is built on every refresh; removeAllViews clears the old page before the
		// new single-view adapter is set.
		SplineChartView chartView = new SplineChartView(this);
		chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		chartView.initView(valueMin, valueMax, 1f, 0f, daysOfMonth, dayLabels, pointList);
		ArrayList<View> views = new ArrayList<View>();
		views.add(chartView);
		mViewPager.removeAllViews();
		mViewPager.setAdapter(new ViewPageAdapter(views, null, null));
	}

	private void lastMonth() {
		String yearMonthStr = mTextViewMonth.getText().toString().trim();
		String[] yearMonthArray = yearMonthStr.split("-");
		int year = Integer.parseInt(yearMonthArray[0]);
		int month = Integer.parseInt(yearMonthArray[1]);
		// Month 1 wraps to month 12 of the previous year; otherwise only the month drops by one.
		if (month == 1) {
			year = year - 1;
			month = 12;
		} else {
			month = month - 1;
		}
		String afterCompute = "";
		// Months below 10 get a leading zero, so the text keeps the "yyyy-MM" form that nextMonth
		// compares with the current month.
		if (month < 10) {
			afterCompute = year + "-" + "0" + month;
		} else {
			afterCompute = year + "-" + month;
		}
		mTextViewMonth.setText(afterCompute);
		refreshViewPager(MONTH);
	}

	private void nextMonth() {
		String nextMonth = mTextViewMonth.getText().toString().trim();
		String currentMonth = DateUtilBase.stringFromDate(
				new Date(), "yyyy-MM");
		// Forward moves stop at the current month: the move is refused with a toast when the shown
		// text equals today's "yyyy-MM".
		if (nextMonth.equals(currentMonth)) {
			UIHelper.showToast(this, "不能选择大于当前日期");
			return;
		}
		String[] yearMonthArray = nextMonth.split("-");
		int year = Integer.parseInt(yearMonthArray[0]);
		int month = Integer.parseInt(yearMonthArray[1]);
		// Month 12 wraps to month 1 of the next year.
		if (month == 12) {
			year = year + 1;
			month = 1;
		} else {
			month = month + 1;
		}
		String afterCompute = "";
		if (month < 10) {
			afterCompute = year + "-" + "0" + month;
		} else {
			afterCompute = year + "-" + month;
		}
		mTextViewMonth.setText(afterCompute);
		refreshViewPager(MONTH);
	}

	class MyViewOnclicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.blood_line_month_left:
				lastMonth();
				break;
			case R.id.blood_line_month_right:
				nextMonth();
				break;
			default:
				break;
			}
		}
	}
	
	private void showMealDialog(){
		MyDialog dialog = new MyDialog(this);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index which selects from both arrays, so the two must have the same length
				// and order; the MEAL refresh reuses mBloodList without a new query.
				mCustomTopBarNew.setTopbarTitle(mMealArray[which]);
				mMeal = mMealIndexArray[which];
				refreshViewPager(MEAL);
			}
		};
		dialog.setSimpleItems(mMealArray, listener).create(null).show();
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		this.finish(true);
	}

	@Override
	public void onTopbarCenterSelected() {
		showMealDialog();
	}

	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		// Passes the menu bar's index to the pager, whose pages come from the adapter set in
		// refreshViewPager.
		mViewPager.setCurrentItem(menuIndex);
	}

	@Override
	public void onBackPressed() {
		this.finish(true);
	}

}
