/*
 * Lists the glucose readings of one month, with arrow buttons to move between months and a
 * title-bar button that opens GlsDataLineActivity. The month is kept as "yyyy-MM" text in
 * mTextViewMonth. lastMonth and nextMonth rewrite that text, and refreshDayListView parses it back
 * to query BloodDb and rebuild the list adapter. Moving forward stops at the current month. A
 * static mInstance exposes the running activity between onCreate and onDestroy.
 */
package com.welsanex.app.fun.glsdata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.utils.main.DateUtilBase;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.glsdata.adapter.GlsDataMainAdapter;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.Date;

public class GlsDataMainActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener,
		CustomTopBarNew.OnTopbarNewRightButtonListener {
	private TextView mTextViewMonth;
	private ListView mListView;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span;
	 * onTopbarRightButtonSelected uses it as the Intent's Context.
	 */
	private static GlsDataMainActivity mInstance = null;

	public static GlsDataMainActivity getInstance() { 
        return mInstance; 
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_gls_main_activity);
		mInstance = this;
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}
	
	@Override
	public void onBackPressed() {
		this.finish(true);
	}

	private void init() {
		CustomTopBarNew topbarDataGls = (CustomTopBarNew) findViewById(R.id.topbarDataGls);
		topbarDataGls.setTopbarTitle(R.string.gls_data_title);
		topbarDataGls.setRightButton(R.drawable.blood_data_title_right_selector);
		topbarDataGls.setonTopbarNewLeftLayoutListener(this);
		topbarDataGls.setOnTopbarNewRightButtonListener(this);
		
		mTextViewMonth = (TextView) findViewById(R.id.blood_data_month);
		ImageView imageViewMonthLeft = (ImageView) findViewById(R.id.blood_data_month_left);
		ImageView imageViewMonthRight = (ImageView) findViewById(R.id.blood_data_month_right);

		// Starts on the current month, the same text nextMonth compares against to stop.
		String currentMonthStr = DateUtilBase.stringFromDate(
				new Date(),"yyyy-MM");
		mTextViewMonth.setText(currentMonthStr);
		
		imageViewMonthLeft.setOnClickListener(new MyViewOnclicklistener());
		imageViewMonthRight.setOnClickListener(new MyViewOnclicklistener());
		
		mListView = (ListView) findViewById(R.id.blood_data_listview);
		refreshDayListView();
	}
	
	private void lastMonth() {
		String yearMonthStr = mTextViewMonth.getText().toString().trim();
		String[] yearMonthArray = yearMonthStr.split("-");
		int year = Integer.parseInt(yearMonthArray[0]);
		int month = Integer.parseInt(yearMonthArray[1]);
		// Month 1 wraps to month 12 of the previous year; single-digit months are zero-padded so
		// the text matches the "yyyy-MM" form that nextMonth compares.
		if(month==1){
			year = year - 1;
			month = 12;
		}else{
			month = month - 1;
		}
		String afterCompute = "";
		if(month < 10){
			afterCompute = year + "-" + "0" + month;
		}else{
			afterCompute = year + "-" + month;
		}
		mTextViewMonth.setText(afterCompute);
		refreshDayListView();
	}

	private void nextMonth() {
		String nextMonth = mTextViewMonth.getText().toString().trim();
		String currentMonth = DateUtilBase.stringFromDate(
				new Date(),"yyyy-MM");
		// The only forward bound is string equality with today's "yyyy-MM", so a move is refused
		// with a toast once the shown month equals it.
		if(nextMonth.equals(currentMonth)){
			UIHelper.showToast(this, "不能选择大于当前日期");
			return;
		}
		String[] yearMonthArray = nextMonth.split("-");
		int year = Integer.parseInt(yearMonthArray[0]);
		int month = Integer.parseInt(yearMonthArray[1]);
		// Month 12 wraps to month 1 of the next year.
		if(month==12){
			year = year + 1;
			month = 1;
		}else{
			month = month + 1;
		}
		String afterCompute = "";
		if(month < 10){
			afterCompute = year + "-" + "0" + month;
		}else{
			afterCompute = year + "-" + month;
		}
		mTextViewMonth.setText(afterCompute);
		refreshDayListView();
	}

	class MyViewOnclicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.blood_data_month_left:
				lastMonth();
				break;
			case R.id.blood_data_month_right:
				nextMonth();
				break;
			default:
				break;
			}
		}
	}

	private void refreshDayListView(){
		String yearMonth = mTextViewMonth.getText().toString().trim();
		String[] yearMonthArray = yearMonth.split("-");
		// The month's day count is parsed from the shown text and passed to GlsDataMainAdapter
		// along with the queried rows.
		int daysOfMonth = DateUtilBase.getDaysOfMonth(
				Integer.parseInt(yearMonthArray[0]),
				Integer.parseInt(yearMonthArray[1]));
		String uid = "";
		// Without a login the query runs with the empty uid.
		if(MyApplication.getInstance().isLogin()){
			uid = MyApplication.getInstance().getCurrentUser().getUserId();
		}
		ArrayList<BloodBean> bloods = BloodDb.getBloodsByYearMonth(uid, yearMonth);
		// A new adapter is built on each call, replacing the list contents for the shown month.
		GlsDataMainAdapter myAdapter = new GlsDataMainAdapter(this, bloods, daysOfMonth); 
		mListView.setAdapter(myAdapter);
		mListView.setFooterDividersEnabled(false);
	}

	@Override
	public void onTopbarLeftLayoutSelected() {
		this.finish(true);
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// getInstance() serves as the Context here; it is non-null while this activity is alive to
		// receive the click.
		Intent intent = new Intent(getInstance(), GlsDataLineActivity.class);
		startActivity(intent, true);
	}
}
