/*
 * Pager that moves forward one page every mInterval milliseconds and wraps from the last page to
 * the first. A single delayed MSG_SCROLL on mHandler drives it: each message scrolls once and
 * schedules the next. Touch-down and onPause remove the pending message, and release, onResume and
 * start schedule it again. Automatic moves can be slowed because a FactorScroller is swapped into
 * ViewPager through reflection, with its factor raised only inside scrollOnce.
 */
package com.core.lib.ui.auto_viewpager;

import java.lang.reflect.Field;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 自动轮播的 ViewPager：start() 后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页。
 * 手指按住时暂停，onPause()/onResume() 跟随界面停止和恢复。
 */
public class AutoScrollViewPager extends ViewPager {
	private static final int MSG_SCROLL = 0;

	private int mInterval = 3000;
	private int mDurationFactor = 1;
	private boolean mStarted = false;
	private FactorScroller mScroller;

	/**
	 * Created without a looper argument, so it uses the looper of the thread that builds the view;
	 * the loop runs until a removal call stops it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL) {
				scrollOnce();
				sendScrollMessage();
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller();
	}

	/** 换上可放慢动画的 Scroller（ViewPager 的 mScroller 是私有字段） */
	private void setScroller() {
		try {
			// If either reflective lookup fails, the error is printed and mScroller stays null, so
			// paging still works but setAutoScrollDurationFactor has no effect.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			mScroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdapter(AutoScrollViewPagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setInterval(int interval) {
		mInterval = interval;
	}

	/** 自动翻页时动画时长放大的倍数 */
	public void setAutoScrollDurationFactor(int factor) {
		mDurationFactor = factor;
	}

	public void start() {
		mStarted = true;
		sendScrollMessage();
	}

	public void onResume() {
		if (mStarted) {
			sendScrollMessage();
		}
	}

	public void onPause() {
		mHandler.removeMessages(MSG_SCROLL);
	}

	private void sendScrollMessage() {
		// Removing first keeps at most one scroll message pending, so repeated start or touch-up
		// calls restart the full interval instead of stacking.
		mHandler.removeMessages(MSG_SCROLL);
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mInterval);
	}

	private void scrollOnce() {
		if (getAdapter() == null || getAdapter().getCount() <= 1) {
			return;
		}
		// With 3 pages, item 2 goes to (2 + 1) % 3 = 0.
		int next = (getCurrentItem() + 1) % getAdapter().getCount();
		if (mScroller != null) {
			mScroller.factor = mDurationFactor;
		}
		// The factor is raised only around this call, so swipes by the user keep the normal
		// animation length.
		setCurrentItem(next, true);
		if (mScroller != null) {
			mScroller.factor = 1;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mStarted) {
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				mHandler.removeMessages(MSG_SCROLL);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				sendScrollMessage();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private static class FactorScroller extends Scroller {
		int factor = 1;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, duration * factor);
		}
	}
}
