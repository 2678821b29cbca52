/*
 * Turns each child present after inflation into a menu item. A click selects that child through
 * the View selected state and reports its index to the listener.
 */
package com.core.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 横向菜单条：布局里的每个子 View 是一项。点第 i 项即选中它并回调 onMenuBarItemSelected(i)。
 */
public class MenuBarView extends LinearLayout {

	public interface OnMenuBarListener {
		void onMenuBarItemSelected(int menuIndex);
	}

	private OnMenuBarListener mListener;

	public MenuBarView(Context context) {
		super(context);
	}

	public MenuBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// Copies the loop index so each click listener keeps its own position.
			final int index = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedIndex(index);
				}
			});
		}
		// 初始显示第一项为选中
		markSelected(0);
	}

	public void setOnMenuBarListener(OnMenuBarListener listener) {
		mListener = listener;
	}

	/** 选中第 index 项，并通知监听者（调用方靠它同步页面和各项背景） */
	public void setSelectedIndex(int index) {
		// markSelected runs for any index; one outside 0..count-1 clears every item but is still
		// passed to the listener.
		markSelected(index);
		if (mListener != null) {
			mListener.onMenuBarItemSelected(index);
		}
	}

	private void markSelected(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}
}
