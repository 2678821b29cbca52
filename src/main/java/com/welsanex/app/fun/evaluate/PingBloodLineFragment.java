/*
 * Draws a chart of breakfast glucose readings up to a given day, at most ten points, with a trend
 * line for each point. The date comes from the "yearMonthDay" argument, and up to 19 readings up
 * to that day are read from BloodDb. Depending on how many came back, the x labels, values and
 * trend values are built in one of four ways, and a LineChartView inside the fragment's container
 * shows them.
 */
package com.welsanex.app.fun.evaluate;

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
import com.welsanex.app.fun.mainglsdata.MainData;
import com.welsanex.app.model.User;
import com.welsanex.app.widget.LineChartView;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;

public class PingBloodLineFragment extends BaseFragment{

	/**
	 * Up to 19 readings are fetched, so that the ten plotted points can each have ten readings
	 * behind their trend value.
	 */
	private static final int dataNum = 19;	//显示19个点
	private static final int dayNum = 10;	//日数据
	
	private User user = null;
	private View mMainView = null;
	private LinearLayout main_fragment_base = null;
	private String MONTH_DAY = "MM/dd";
	
	private String yearMonthDay = "";
	private Date dateA = null;
	
	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.main_fragment_base, null, false);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if(p != null) {
			p.removeAllViewsInLayout();
		}
		return mMainView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void init() {
		yearMonthDay = getArguments().getString("yearMonthDay");
		// The argument must be in yyyy-MM-dd form. Empty padding labels start from dateA.
		dateA = DateUtilBase.dateFromString(yearMonthDay, "yyyy-MM-dd");
		
		main_fragment_base = (LinearLayout) mMainView.findViewById(R.id.main_fragment_base);
		user = MyApplication.getInstance().getCurrentUser();
		
		// With no signed-in user, the container is left empty.
		if(user != null && !TextUtils.isEmpty(user.getUserId())) { 
			initLine();
		}
	}
	
	private void initLine() {
		//数据
		final ArrayList<BloodBean> bloods = BloodDb.getBreakfastBloodsUpTo(yearMonthDay, user.getUserId(),dataNum);
		final ArrayList<BloodBean> bloodT = MainData.getReversed(bloods);
		//数据转换
		final ArrayList<String> xList = new ArrayList<String>();//X轴
		final ArrayList<Double> yList = new ArrayList<Double>();//y轴
		final ArrayList<Double> kList = new ArrayList<Double>();//K值(虚线)
		
		Date date;
		int size = bloods.size();
		// With no readings there are only ten day labels, dateA through dateA plus nine, and no
		// values.
		if(size == 0) {
			for(int i= 0; i<dayNum; i++) {
				date = DateUtilBase.addDateOfDay(dateA, i);
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
			}
		} else if(size > 0 && size <= dayNum) {	//不到10个点
			// With 1 to 10 readings, the readings are plotted from the last index down to index 0.
			// Then count labels (10 minus size) are padded on from dateA.
			int count = dayNum - size;
			int j = 0;
			// j runs from 1 up to size, so the trend value for each point is MainData.getAverage
			// over the first j entries of bloodT.
			for(int i= size-1; i>=0; i--) {
				j = size - i;
				date = DateUtilBase.dateFromString(bloods.get(i).getYearMonth()+"-"+bloods.get(i).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				
				yList.add(Double.valueOf(bloods.get(i).getBloodValue()));
				
				kList.add(MainData.getAverage(bloodT, j));
			}
			int index = 0;
			String firstDay = bloods.get(0).getYearMonth() +"-" + bloods.get(0).getDay();
			// If reading 0 is on dateA, padding starts one day later and gives one label fewer.
			// For example, with 3 readings and count 7, that is dateA plus 1 through dateA plus 6.
			if(firstDay.equals(DateUtilBase.stringFromDate(dateA, "yyyy-MM-dd")))
				index = 1;
			for(int i=index; i<count; i++) {
				date = DateUtilBase.addDateOfDay(dateA, i);
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
			}
		} else if(size > dayNum && size < dataNum) {//超过10个,不到19个
			for(int i=0; i<dayNum; i++) {
				// Entries 9 down to 0 are plotted, and only the first ten readings appear on the
				// chart.
				int j = (dayNum-1) - i;
				date = DateUtilBase.dateFromString(bloods.get(j).getYearMonth()+"-"+bloods.get(j).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				
				yList.add(Double.valueOf(bloods.get(j).getBloodValue()));
				
				// The offset runs from size minus 10 up to size minus 1. With 15 readings that is
				// 5 to 14, so each point's trailing ten-value average ends further along bloodT.
				kList.add(MainData.getTrailingAverage(bloodT, dayNum, i+size-dayNum));
			}
		} else if(size >= dataNum) {
			for(int i=0; i<dayNum; i++) {
				int j = (dayNum-1) - i;
				date = DateUtilBase.dateFromString(bloods.get(j).getYearMonth()+"-"+bloods.get(j).getDay(), "yyyy-MM-dd");
				xList.add(DateUtilBase.stringFromDate(date, MONTH_DAY));
				
				yList.add(Double.valueOf(bloods.get(j).getBloodValue()));
				
				// From 19 readings on, K is computed from the raw list, not from the list returned
				// by MainData.getReversed.
				kList.add(MainData.getAverage(bloods, dayNum, i));
			}
		}
		
		final LineChartView chartView = new LineChartView(PingBloodActivity.getInstance());
		chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		chartView.initView(xList, yList, kList);
		// Any older chart is removed, so the container only ever holds one chart.
		main_fragment_base.removeAllViews();
		main_fragment_base.addView(chartView);
	}
}
