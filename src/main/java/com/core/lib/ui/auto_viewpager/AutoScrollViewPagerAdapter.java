/*
 * Pager adapter that gets its page views from buildViews, which is called once on first use; the
 * list is kept, so the pager always shows the same View instances. The count is the list size, and
 * each position adds its cached view to the container and removes it again on destroy.
 */
package com.core.lib.ui.auto_viewpager;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * AutoScrollViewPager 的适配器：子类在 buildViews() 里给出全部页面，第一次用到时建一次。
 */
public abstract class AutoScrollViewPagerAdapter extends PagerAdapter {
	protected Context mContext;
	private List<View> mViews;

	public AutoScrollViewPagerAdapter(Context context) {
		mContext = context;
	}

	public abstract List<View> buildViews();

	private List<View> getViews() {
		if (mViews == null) {
			mViews = buildViews();
		}
		return mViews;
	}

	/** 实际页数 */
	public int getRealPageCount() {
		return getViews().size();
	}

	@Override
	public int getCount() {
		return getRealPageCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getViews().get(position % getRealPageCount());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the view itself as the key.
		return view == object;
	}
}
