/*
 * Vertical picker that draws three rows, with the current item centred between two lines.
 * scrollPos is the pixel offset of the centre from item 0, and while the wheel moves currentItem
 * is re-derived from it by rounding, so the selection changes once a row passes the half-way
 * point. A drag moves scrollPos directly. On release, a fast swipe runs a Scroller fling followed
 * by a snap, and a slow one snaps at once; animator steps both once per frame. isScrolling spans
 * from touch-down to the end of the snap and frames the listener calls, and isSnapping tells step
 * whether the running animation is the last one.
 */
package com.core.lib.ui.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 滚轮选择器：竖直排列的条目，当前项居中显示，可拖动和快速滑动，停下后对齐到最近的条目。
 */
public class WheelView extends View {
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 3;
	/**
	 * Snap animation length in milliseconds.
	 */
	private static final int SNAP_DURATION = 250;

	/** 文字大小（px），可直接改写 */
	public int TEXT_SIZE;

	private ArrayWheelAdapter<String> adapter;
	private int currentItem = 0;
	private int itemWidth = 0;
	private int itemHeight = 0;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** 滚动位置（px），currentItem * 行高附近 */
	private float scrollPos = 0;
	private float lastY;
	private boolean isScrolling = false;
	private boolean isSnapping = false;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private Paint textPaint;
	private Paint linePaint;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFF3498DB);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setAdapter(ArrayWheelAdapter<String> adapter) {
		this.adapter = adapter;
		// 换数据后保留原位置，越界则回到第一项
		if (currentItem >= getCount()) {
			currentItem = 0;
		}
		scroller.forceFinished(true);
		isSnapping = false;
		scrollPos = currentItem * getItemHeight();
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (index < 0 || index >= getCount()) {
			return;
		}
		scroller.forceFinished(true);
		isSnapping = false;
		currentItem = index;
		scrollPos = index * getItemHeight();
		invalidate();
	}

	public String getTextItem(int index) {
		return adapter == null ? null : adapter.getItem(index);
	}

	public void setDefaultItemWidth(int width) {
		itemWidth = width;
		requestLayout();
	}

	public void setDefaultItemHeight(int height) {
		itemHeight = height;
		scrollPos = currentItem * height;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		// Without an explicit height, a row is 2.5 text sizes tall, e.g. TEXT_SIZE 54 px gives 135
		// px.
		return TEXT_SIZE * 5 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = itemWidth;
		// Without a fixed width, the width is the widest label plus one TEXT_SIZE of margin on
		// each side, e.g. 120 px of text and TEXT_SIZE 54 give 228 px before padding.
		if (width <= 0) {
			textPaint.setTextSize(TEXT_SIZE);
			for (int i = 0; i < getCount(); i++) {
				width = Math.max(width, (int) textPaint.measureText(getTextItem(i)));
			}
			width += TEXT_SIZE * 2;
		}
		width += getPaddingLeft() + getPaddingRight();
		// The height fits exactly three rows plus padding; resolveSize then applies the parent's
		// limits.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		if (!isScrolling) {
			// 行高可能在设置数据后才改（TEXT_SIZE、setDefaultItemHeight），静止时按当前项重新定位
			scrollPos = currentItem * h;
		}
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

		// 中间选中区域的上下两条线
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);

		textPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Shifts the baseline so the vertical middle of the text sits on the row centre.
		float baseOffset = -(fm.ascent + fm.descent) / 2f;
		// Draws from one row beyond the top edge to one beyond the bottom, clipped to valid
		// indices.
		int first = (int) Math.floor((scrollPos - centerY) / h) - 1;
		int last = (int) Math.ceil((scrollPos + centerY) / h) + 1;
		for (int i = Math.max(0, first); i <= Math.min(getCount() - 1, last); i++) {
			float y = centerY + i * h - scrollPos;
			float distance = Math.abs(y - centerY) / h;
			if (i == currentItem) {
				textPaint.setColor(Color.BLACK);
				textPaint.setFakeBoldText(true);
			} else {
				// Fades with distance from the centre in rows: one row away gives alpha 155, and
				// two rows give 55, which is raised to 60.
				int alpha = (int) Math.max(60, 255 - distance * 100);
				textPaint.setColor(Color.argb(alpha, 0x66, 0x66, 0x66));
				textPaint.setFakeBoldText(false);
			}
			canvas.drawText(getTextItem(i), centerX, y + baseOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture once the wheel is touched.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Touching stops any fling or snap, so the finger takes over from the current
			// position.
			scroller.forceFinished(true);
			isSnapping = false;
			lastY = event.getY();
			startScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down makes dy positive, which lowers scrollPos and moves toward earlier
			// items.
			float dy = event.getY() - lastY;
			lastY = event.getY();
			setScrollPos(scrollPos - dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			float vy = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(vy) > minFlingVelocity) {
				// Velocity is negated for the same reason as dy, and the fling is bounded to
				// 0..getMaxPos; with isSnapping false, step snaps once the fling ends.
				scroller.fling(0, (int) scrollPos, 0, (int) -vy, 0, 0, 0, getMaxPos());
				isSnapping = false;
				postOnAnimation(animator);
			} else {
				snap();
			}
			break;
		}
		return true;
	}

	/** 快速滑动和对齐的动画，每帧走一步 */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	private void step() {
		// A pending frame that runs after finishScrolling does nothing.
		if (!isScrolling) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			setScrollPos(scroller.getCurrY());
			postOnAnimation(animator);
		} else if (!isSnapping) {
			snap();
		} else {
			finishScrolling();
		}
	}

	private int getMaxPos() {
		return Math.max(0, (getCount() - 1) * getItemHeight());
	}

	private void setScrollPos(float pos) {
		scrollPos = Math.max(0, Math.min(getMaxPos(), pos));
		// With rows of 135 px, scrollPos 200 gives 1.48 and item 1, while 203 gives 1.50 and item
		// 2.
		currentItem = Math.round(scrollPos / getItemHeight());
		invalidate();
	}

	/** 对齐到最近的条目 */
	private void snap() {
		int target = currentItem * getItemHeight();
		isSnapping = true;
		// Truncated positions are compared, so a remaining gap under one pixel counts as aligned
		// and is closed directly.
		if ((int) scrollPos == target) {
			scrollPos = target;
			finishScrolling();
			return;
		}
		scroller.startScroll(0, (int) scrollPos, 0, target - (int) scrollPos, SNAP_DURATION);
		postOnAnimation(animator);
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isSnapping = false;
		// Sets the exact row position and clears any fraction left by the float drag.
		scrollPos = currentItem * getItemHeight();
		invalidate();
		// The flag guard pairs each finished call with one earlier started call.
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}
}
