/*
 * Hosts two history pages, the blood and stage fragments, in a ViewPager with a bottom
 * MenuBarView. Picking a menu item swaps the two tab backgrounds and moves the pager, and swiping
 * the pager sets the menu index to match. The activity also publishes itself through a static
 * instance that is set in onCreate and cleared in onDestroy; PingHisStageFragment checks it before
 * setting its adapter.
 */
package com.welsanex.app.fun.evaluate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.core.lib.adapter.FragmentPageAdapter;
import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.widget.MenuBarView;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

public class PingHistoryActivity extends BaseFragmentActivity implements CustomTopBarNew.OnTopbarNewLeftLayoutListener, MenuBarView.OnMenuBarListener
{
	/**
	 * Non-null only between onCreate and onDestroy of the latest instance.
	 */
	private static PingHistoryActivity mInstance = null;
	private ViewPager mViewPager = null;
	private MenuBarView mMenuBarView = null;
	private LinearLayout ping_history_blood = null;
	private LinearLayout ping_history_stage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ping_history_activity);
		mInstance = this;
		
		init();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mInstance = null;
	}

	@Override
	public void onBackPressed()
	{
		// The system back key and the top bar's left button close the screen the same way.
		finish(true);
	}
	
	public static PingHistoryActivity getInstance()
	{
		return mInstance;
	}

	private void init()
	{
		CustomTopBarNew topBar = (CustomTopBarNew)findViewById(R.id.topbarPingHistory);
		topBar.setTopbarTitle(R.string.ping_history_title);
		topBar.setonTopbarNewLeftLayoutListener(this);
		
        ping_history_blood = (LinearLayout)findViewById(R.id.ping_history_blood);
        ping_history_stage = (LinearLayout)findViewById(R.id.ping_history_stage);
		
		// List order gives the page indices, 0 for blood and 1 for stage, and the menu indices and
		// the switch in onMenuBarItemSelected rely on the same order.
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		PingHisBloodFragment tabItemBlood = new PingHisBloodFragment();
		PingHisStageFragment tabItemStage = new PingHisStageFragment();
		fragmentList.add(tabItemBlood);
		fragmentList.add(tabItemStage);
		
		mViewPager = (ViewPager)findViewById(R.id.viewPagerPingHistory);
		mViewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragmentList, null, null));
		mViewPager.setOnPageChangeListener(new MyViewChangeListener());
		
		mMenuBarView = (MenuBarView)findViewById(R.id.bottom_PingHistory);
		mMenuBarView.setOnMenuBarListener(this);
		// The screen opens with the blood page selected.
		mMenuBarView.setSelectedIndex(0);
	}

	@Override
	public void onMenuBarItemSelected(int menuIndex)
	{
        switch(menuIndex)
        {
            case 0:
            	ping_history_blood.setBackgroundResource(R.drawable.ping_history_blood_yes);
            	ping_history_stage.setBackgroundResource(R.drawable.ping_history_stage_no);
                break;
            case 1:
            	ping_history_blood.setBackgroundResource(R.drawable.ping_history_blood_no);
            	ping_history_stage.setBackgroundResource(R.drawable.ping_history_stage_yes);
                break;
        }
        
		// The pager moves for any index, but only 0 and 1 change the tab backgrounds.
		mViewPager.setCurrentItem(menuIndex);
	}

	@Override
	public void onTopbarLeftLayoutSelected()
	{
		finish(true);
	}
	
	class MyViewChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int index)
		{
			// Keeps the bottom menu in step with pages changed by swiping.
			mMenuBarView.setSelectedIndex(index);
		}
	}
}
