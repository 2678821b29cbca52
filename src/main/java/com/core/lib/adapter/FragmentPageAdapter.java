/*
 * setPrimaryItem swaps menu visibility at once, but holds back the visible hint for the new
 * primary page until that page's view exists. deliverHint is called from both setPrimaryItem and
 * finishUpdate, and sends true at most once each time a page becomes primary.
 */
package com.core.lib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器。
 * support r7 的 FragmentPagerAdapter 在 Fragment 创建之前就调用 setUserVisibleHint(true)，
 * 而页面在 setUserVisibleHint 里读自己的 View。这里当前页的 hint true 只在其 View 已创建后给出；
 * 还没创建的，等 finishUpdate 提交事务后(或之后的 setPrimaryItem)再给。
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> mFragments;
    /**
     * The page last passed to setPrimaryItem.
     */
    private Fragment mPrimary;
    /** mPrimary 是否已收到 setUserVisibleHint(true) */
    private boolean mPrimaryHinted;

    /** 后两个参数在所有调用处都是 null，不使用 */
    public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Object unused1,
            Object unused2) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list means there are no pages.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mPrimary) {
            if (mPrimary != null) {
                mPrimary.setMenuVisibility(false);
                // A false hint goes only to a page that received true, so a page never sees false
                // without a true before it.
                if (mPrimaryHinted) {
                    mPrimary.setUserVisibleHint(false);
                }
            }
            mPrimary = fragment;
            mPrimaryHinted = false;
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
        }
        deliverHint();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // This runs after the superclass so that views created by the finished update are visible
        // to getView in deliverHint.
        super.finishUpdate(container);
        deliverHint();
    }

    private void deliverHint() {
        if (mPrimary != null && !mPrimaryHinted && mPrimary.getView() != null) {
            mPrimaryHinted = true;
            mPrimary.setUserVisibleHint(true);
        }
    }
}
