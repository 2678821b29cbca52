/*
 * Shows the three glucose charts, of 10, 20 and 30 points, in a ViewPager and keeps a menu bar in
 * step with it. Choosing a menu item moves the pager, and swiping sets the menu selection.
 * onCreate must build the fragment list before init, because the pager adapter is given that list.
 * The back key and the top bar's left item both finish the activity.
 */
package com.welsanex.app.fun.mainglsdata;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.core.lib.adapter.FragmentPageAdapter;
import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.widget.MenuBarView;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

/**
 * 折线图控制界面
 * 
 */
public class MainViewPagerDataActivity extends BaseFragmentActivity implements
		CustomTopBarNew.OnTopbarNewLeftLayoutListener, MenuBarView.OnMenuBarListener {

	/**
	 * Static handle set in onCreate and cleared in onDestroy, so getInstance returns null outside
	 * that span.
	 */
	private static MainViewPagerDataActivity mInstance = null;
	private MenuBarView mCurveMenuBarView = null;
	private ViewPager dataCurvePager = null;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private MainData10Fragment mainLineFragment1 = null;
	private MainData20Fragment mainLineFragment2 = null;
	private MainData30Fragment mainLineFragment3 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_viewpager_data_activity);
		mInstance = this;
		initFragments();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public static MainViewPagerDataActivity getInstance() {
		return mInstance;
	}

	private void init() {

		CustomTopBarNew topbarDataGls = (CustomTopBarNew) this
				.findViewById(R.id.topbarMainData);
		topbarDataGls.setTopbarTitle(R.string.main_gls_data_title);
		topbarDataGls.setonTopbarNewLeftLayoutListener(this);

		// 曲线页面
		dataCurvePager = (ViewPager) this
				.findViewById(R.id.dataCurveFragment);
		// Keeps two pages on each side of the current one alive, which with three pages means all
		// of them. Each fragment still builds its chart only when it first becomes visible.
		dataCurvePager.setOffscreenPageLimit(2);
		dataCurvePager.setAdapter(new FragmentPageAdapter(
				getSupportFragmentManager(), fragmentList, null, null));
		dataCurvePager.setOnPageChangeListener(new MyViewChangeListener());

		// 曲线menu按钮项
		mCurveMenuBarView = (MenuBarView) this
				.findViewById(R.id.dataCurveMenuBar);
		mCurveMenuBarView.setOnMenuBarListener(this);
		// Starts with the first page, the 10-point chart, selected.
		mCurveMenuBarView.setSelectedIndex(0);

	}

	/** 初始化曲线页面对应的fragment */
	private void initFragments() {
		mainLineFragment1 = new MainData10Fragment();
		mainLineFragment2 = new MainData20Fragment();
		mainLineFragment3 = new MainData30Fragment();
		fragmentList.add(mainLineFragment1);
		fragmentList.add(mainLineFragment2);
		fragmentList.add(mainLineFragment3);
	}

	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		// The menu index is used directly as the page index, so menu items follow the order of
		// fragmentList.
		dataCurvePager.setCurrentItem(menuIndex);
	}

	/** 界面滑动页面变化监听器 */
	private class MyViewChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int index) {
			// Mirrors a swipe back to the menu bar so both controls show the same page.
			mCurveMenuBarView.setSelectedIndex(index);
		}
	}

	/**
	 * 界面关闭事件
	 */
	@Override
	public void onTopbarLeftLayoutSelected() {
		finish();
	}
}
