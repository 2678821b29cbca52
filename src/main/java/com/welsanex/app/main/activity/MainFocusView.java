/*
 * Shows a swiping, self-scrolling header: the first page is a line-chart view and each following
 * page is an image for one list item, capped at nine. The constructor trims the list and inflates
 * the layout, then init builds one indicator dot per page, creates the pages through buildPages,
 * and starts auto-scrolling. On each page change the listener reduces the position to a real page
 * index, lights only that page's dot and shows its caption: a fixed text for the chart page,
 * otherwise the item's title.
 */
package com.welsanex.app.main.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.lib.ui.auto_viewpager.AutoScrollViewPager;
import com.core.lib.ui.auto_viewpager.AutoScrollViewPagerAdapter;
import com.welsanex.app.fun.baodian.BaoDianBean;
import com.welsanex.app.main.view.MainImageView;
import com.welsanex.app.main.view.MainLineView;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.List;

public class MainFocusView extends LinearLayout{
	
	/**
	 * Set before init runs, since the dots and pages are built with it.
	 */
	private Context		mContext = null;
	private TextView	mFocusNameTextView = null;
	private LinearLayout mFocusIndicator = null;
	public 	AutoScrollViewPager mAutoScrollViewPager = null;
	private int				mRealPageCount = 0;
	private AutoScrollViewPagerAdapter mPagerAdapter = null;
	private ArrayList<BaoDianBean> 	mDataList = null;
    public	MainLineView		mMainLineView = null;
	
	/**
	 * arrList must not be null because size() is called on it; with twelve items, the first nine
	 * are copied, giving ten pages and ten dots.
	 */
	public MainFocusView(Context context, ArrayList<BaoDianBean> arrList) {
		super(context);
		mContext = context;
		if (arrList.size() > 9){
			mDataList = new ArrayList<BaoDianBean>();
			for (int i=0; i<9; i++){
				mDataList.add(arrList.get(i));
			}
		}else{
			// Nine or fewer items keep the caller's list itself, so later changes to it show up
			// here.
			mDataList = arrList;
		}
		
    	// Attaching to this view must come before init, whose findViewById calls look up the
    	// inflated children.
    	LayoutInflater.from(context).inflate(R.layout.main_focus_header_view, this, true);
        
        init();
    }
	
	private void init(){
		mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
        mFocusIndicator = (LinearLayout) findViewById(R.id.focusIndicator);
        mFocusNameTextView = (TextView) findViewById(R.id.focusNameTextView);
        
        // Raw pixel values passed straight to LayoutParams, so dots are 12 by 12 pixels with 4
        // pixels on every side.
        int margin = 4;
        int size = 12;
        
        // one indicator for the line view page plus one per data item
        int dotCount = 0;
        if (mDataList != null && mDataList.size() > 0){
        	dotCount = 1 + mDataList.size();
        }else{
        	dotCount = 1;
        }
        for (int i=0; i<dotCount; i++){
        	View view = new View(mContext);
        	view.setBackgroundResource(R.drawable.point_bg);
			LayoutParams params=new LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			mFocusIndicator.addView(view, params);
        }
        
        mPagerAdapter = new AutoScrollViewPagerAdapter(mContext) {
			
			@Override
			public List<View> buildViews() {
				return buildPages();
			}
		};
		mAutoScrollViewPager.setAdapter(mPagerAdapter);
		// Read after setAdapter, because onPageSelected reduces positions modulo this count.
		// buildPages always yields the line view, so it builds at least one page.
		mRealPageCount = mPagerAdapter.getRealPageCount();
		mAutoScrollViewPager.setInterval(2000);
		mAutoScrollViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mAutoScrollViewPager.setAutoScrollDurationFactor(10);
		mAutoScrollViewPager.start();
	}
	
	private List<View> buildPages(){
		List<View> pages = new ArrayList<View>();
		// Reassigned on each build, so the public field refers to the most recently built chart
		// page.
		mMainLineView = new MainLineView(mContext);
		pages.add(mMainLineView);
		if (mDataList != null && mDataList.size() > 0){
			for (int i=0; i<mDataList.size(); i++){
				BaoDianBean item = mDataList.get(i);
				MainImageView imagePage = new MainImageView(mContext, item);
				pages.add(imagePage);
			}
		}
        return pages;
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		 
        @Override
        public void onPageScrollStateChanged(int position) {
        }
 
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
 
        @Override
        public void onPageSelected(int position) {
        	// With ten real pages, position 23 gives pos 3, which lights dot 3 and shows the title
        	// of item 2.
        	int pos = position % mRealPageCount;
        	for (int i=0; i<mFocusIndicator.getChildCount(); i++){
        		mFocusIndicator.getChildAt(i).setEnabled(false);
        	}
        	
        	// One dot is made per page buildPages builds (1 + items), so pos indexes a dot.
        	mFocusIndicator.getChildAt(pos).setEnabled(true);
        	if (pos == 0){
        		mFocusNameTextView.setText("今日血糖状况");
        	}else{
        		// Subtracting one skips the chart page at index 0.
        		BaoDianBean item = mDataList.get(pos - 1);
        		mFocusNameTextView.setText(item.title);
        	}
        }
    }
}
