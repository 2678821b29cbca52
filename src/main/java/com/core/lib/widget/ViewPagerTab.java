/*
 * A LinearLayout with only the two standard constructors. It adds no behavior of its own, so
 * moving the indicator relies on inherited View methods.
 */
package com.core.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * ViewPager 下方的滑动指示条，调用方放入指示图片后用 scrollTo 移动它。
 */
public class ViewPagerTab extends LinearLayout {

	public ViewPagerTab(Context context) {
		super(context);
	}

	public ViewPagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
