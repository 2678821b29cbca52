/*
 * Shows four swipeable tabs, each a BaodianNewsFragment given its index as an argument, below a
 * top bar and a menu bar. The ViewPager and the MenuBarView are kept in step: picking a menu item
 * moves the pager, and a page selection updates the menu. During a swipe, the indicator image
 * inside ViewPagerTab scrolls in proportion to the page offset. The static instance is set in
 * onCreate and cleared in onDestroy, so getInstance returns null outside that span.
 */
package com.welsanex.app.fun.baodian;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.lib.adapter.FragmentPageAdapter;
import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.widget.MenuBarView;
import com.core.lib.widget.ViewPagerTab;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;

/*
 * 宝典首页
 */
public class BaodianActivity extends BaseFragmentActivity implements MenuBarView.OnMenuBarListener, CustomTopBarNew.OnTopbarNewLeftLayoutListener {
	
	/**
	 * Non-null only between onCreate and onDestroy.
	 */
	private static BaodianActivity mInstance = null;
	
	private ViewPager mViewPager = null;
	private MenuBarView mMenuBarView = null;
	private ViewPagerTab mViewPagerTab = null;
	private int mWidth = 0;
	/**
	 * Sets the fragment count, the offscreen page limit and the indicator width, so all three
	 * change together.
	 */
	private int viewTabNum = 4;//标签数量
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baodian_main_activity);
		mInstance = this;
		init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
	}
	
	//按返回键返回的的处理
	@Override
	public void onBackPressed() {		
		finish(true);
	}
	
	public static BaodianActivity getInstance() {
		return mInstance;
	}

	//初始化
	private void init(){
		//标题
		CustomTopBarNew topBar = (CustomTopBarNew)findViewById(R.id.topbarBaodian);
		topBar.setTopbarTitle(R.string.baodian_main_title);
		topBar.setonTopbarNewLeftLayoutListener(this);
		
		//页面
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		
		//4个页面
		for(int i=0;i<viewTabNum;i++){
			Bundle data = new Bundle();
			// Each fragment gets its index, 0 to 3, under the key "tab".
			data.putInt("tab", i);
			
			BaodianNewsFragment tabItem = new BaodianNewsFragment();
			tabItem.setArguments(data);
			
			fragmentList.add(tabItem);
		}
		
		mViewPager = (ViewPager) findViewById(R.id.viewPagerBaodian);         
        mViewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragmentList, null, null));  
        mViewPager.setOnPageChangeListener(new MyViewChangeListener());  
        // A limit of three keeps all four fragments alive, so pages are not rebuilt when swiping
        // between far tabs.
        mViewPager.setOffscreenPageLimit(viewTabNum-1);    
        
        //标签条
        mMenuBarView = (MenuBarView) findViewById(R.id.topMenuBarBaodian);
        mMenuBarView.setOnMenuBarListener(this);        
        // Starts on the first tab to match the pager's initial page.
        mMenuBarView.setSelectedIndex(0);
        
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        
        int Window_width = wm.getDefaultDisplay().getWidth();
        int Window_height = wm.getDefaultDisplay().getHeight();
        // Uses the shorter screen side, which gives the same value in both orientations. For
        // example, 1080 by 1920 gives 1080.
        mWidth = Math.min(Window_width, Window_height);
          
        //设置ViewPagerTab长度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth / viewTabNum, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView childView = new ImageView(this);
        childView.setBackgroundResource(R.drawable.baodain_viewpagertab);
        childView.setLayoutParams(params);
        
        mViewPagerTab = (ViewPagerTab) findViewById(R.id.viewpagerTabBaodian);
        mViewPagerTab.addView(childView);       
		
	}
	
	public int getMenuIndexSelected() {
		return mViewPager.getCurrentItem();
	}

	//选中标签时切换页面
	@Override
	public void onMenuBarItemSelected(int menuIndex) {
		// Skips the call when the pager already shows that page.
		if (menuIndex != getMenuIndexSelected()) {
			mViewPager.setCurrentItem(menuIndex);
		}	
	}
	//标题栏返回
	@Override
	public void onTopbarLeftLayoutSelected() {
		finish(true);		
	}
	
	//页面滑动事件
	class MyViewChangeListener implements ViewPager.OnPageChangeListener {  
        @Override  
        public void onPageScrollStateChanged(int state) {	
        	
        }  
  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
        	// A negative x moves the indicator right. For example, position 1, offset 0.5 and
        	// mWidth 1080 give -270 - 135 = -405, which places it 405 px from the left, halfway
        	// between tabs 1 and 2.
        	mViewPagerTab.scrollTo(-position*mWidth/viewTabNum-Math.round(mWidth*positionOffset/viewTabNum), 0);
        }  
  
        @Override  
        public void onPageSelected(int index) {  
        	// Keeps the menu bar in step when the page changes by swiping.
        	mMenuBarView.setSelectedIndex(index);
        }  
    } 
}
