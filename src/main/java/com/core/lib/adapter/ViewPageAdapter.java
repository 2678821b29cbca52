/*
 * Serves a fixed list of View instances as pages. Each View is its own page key, so
 * isViewFromObject is an identity check and destroyItem just removes the view from the container.
 */
package com.core.lib.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的 View 适配器，每页一个 View。
 */
public class ViewPageAdapter extends PagerAdapter {
    private final ArrayList<View> mViews;

    /** 后两个参数在所有调用处都是 null，不使用 */
    public ViewPageAdapter(ArrayList<View> views, Object unused1, Object unused2) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A View can have only one parent. Detaching it first keeps addView from throwing when a
        // page is instantiated again while still attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
