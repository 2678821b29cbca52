/*
 * Draws a horizontal ruler whose scroll offset in pixels maps to a tick index, dividing by a tick
 * spacing of 8 dp. Dragging moves the offset directly. On release, a Scroller either flings within
 * 0..max ticks or snaps to the nearest tick, driven by a Runnable posted every animation frame.
 * setScrollPos is the single place that clamps the offset, derives the tick value and notifies the
 * listener. onDraw renders only the ticks visible around the fixed center pointer.
 */
package com.core.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 横向刻度尺：中间的指针固定，拖动刻度选值。刻度从 0 到 max，每格为 1/divisor，
 * 每 10 格一条长刻度并标数字。值变化时回调 OnValueChangeListener。
 */
public class RulerWheel extends View {

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	private OnValueChangeListener mListener;
	/** 当前刻度（格数） */
	private int mValue = 0;
	private int mMax = 100;
	/**
	 * Divides both the labels and the reported values, so it must not be zero.
	 */
	private int mDivisor = 1;
	private boolean mMovable = true;

	/** 滚动位置（px），mValue * 格宽附近 */
	private float mScrollPos = 0;
	private float mLastX;
	/**
	 * True from finger down until up or cancel. The animator does nothing while it is set, so
	 * touching the ruler stops a fling.
	 */
	private boolean mTouching = false;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;

	private float mDensity;
	private float mSpacing;
	private Paint mLinePaint;
	private Paint mIndicatorPaint;
	private Paint mTextPaint;

	public RulerWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mSpacing = 8 * mDensity;
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(0xFF999999);
		mLinePaint.setStrokeWidth(Math.max(1, mDensity));
		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setColor(0xFF3498DB);
		mIndicatorPaint.setStrokeWidth(3 * mDensity);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(0xFF666666);
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 整数刻度：默认值 defaultValue，范围 0 ~ max */
	public void initView(int defaultValue, int max) {
		initViewNarrow(defaultValue, max, 1, true);
	}

	/**
	 * 细分刻度：value 与 max 以 1/divisor 为单位（如 divisor 10 时 56 表示 5.6），
	 * movable 为 false 时不能拖动。
	 */
	public void initViewNarrow(int value, int max, int divisor, boolean movable) {
		mMax = max;
		mDivisor = divisor;
		mMovable = movable;
		// Out-of-range values are clamped; 150 with max 100 becomes 100. The ruler jumps there
		// without notifying the listener.
		mValue = Math.max(0, Math.min(max, value));
		mScrollPos = mValue * mSpacing;
		invalidate();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full offered width unless the width is unspecified, then 300 dp. The height
		// prefers 64 dp.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (300 * mDensity)
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize((int) (64 * mDensity), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float centerX = w / 2f;
		// pos is the fractional tick index under the center pointer.
		float pos = mScrollPos / mSpacing;
		// Draws only ticks within half a width on each side, plus one extra tick past each end.
		// For example, width 400 px, spacing 16 px and pos 50 give ticks 36 to 64.
		int first = Math.max(0, (int) Math.floor(pos - centerX / mSpacing) - 1);
		int last = Math.min(mMax, (int) Math.ceil(pos + centerX / mSpacing) + 1);

		canvas.drawLine(0, 0, w, 0, mLinePaint);
		for (int i = first; i <= last; i++) {
			float x = centerX + (i - pos) * mSpacing;
			float len;
			// A long tick every 10, a medium tick every 5, a short one otherwise.
			if (i % 10 == 0) {
				len = h * 0.45f;
				// The label uses integer division: with divisor 10, tick 50 is labelled 5.
				canvas.drawText(String.valueOf(i / mDivisor), x, h * 0.45f + 16 * mDensity, mTextPaint);
			} else if (i % 5 == 0) {
				len = h * 0.3f;
			} else {
				len = h * 0.2f;
			}
			canvas.drawLine(x, 0, x, len, mLinePaint);
		}
		// 固定在中间的指针
		canvas.drawLine(centerX, 0, centerX, h * 0.55f, mIndicatorPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mMovable) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops parent views from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A new touch halts any fling or snap in progress.
			mScroller.forceFinished(true);
			mTouching = true;
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mLastX;
			mLastX = event.getX();
			// Subtracting dx makes the ruler follow the finger, so dragging right lowers the
			// value.
			setScrollPos(mScrollPos - dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			// Velocity is in pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			float vx = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(vx) > mMinFlingVelocity) {
				// Velocity is negated for the same reason as the drag. The fling is bounded to
				// 0..mMax * spacing pixels.
				mScroller.fling((int) mScrollPos, 0, (int) -vx, 0, 0, (int) (mMax * mSpacing), 0, 0);
			} else {
				snap();
			}
			// Posted for both the fling and the snap. If the snap started nothing, the first frame
			// finds no scroll and stops.
			postOnAnimation(mAnimator);
			break;
		}
		return true;
	}

	/** 快速滑动和对齐的动画，每帧走一步 */
	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			if (mTouching) {
				return;
			}
			if (mScroller.computeScrollOffset()) {
				setScrollPos(mScroller.getCurrX());
				// A finished fling usually rests between ticks, so snap starts a second scroll to
				// the current tick, and the frame posted next carries it on.
				if (mScroller.isFinished()) {
					snap();
				}
				postOnAnimation(this);
			}
		}
	};

	private void snap() {
		// The target is the tick that setScrollPos rounded to, so the ruler settles on the value
		// already reported.
		int target = (int) (mValue * mSpacing);
		if ((int) mScrollPos != target) {
			mScroller.startScroll((int) mScrollPos, 0, target - (int) mScrollPos, 0, 200);
		}
	}

	private void setScrollPos(float pos) {
		mScrollPos = Math.max(0, Math.min(mMax * mSpacing, pos));
		// Rounds to the nearest tick. With spacing 16 px, an offset of 40 px gives 2.5, which
		// rounds to 3.
		int value = Math.round(mScrollPos / mSpacing);
		// The listener fires only on a change, so several fling frames within one tick report
		// once.
		if (value != mValue) {
			mValue = value;
			if (mListener != null) {
				// With divisor 10, tick 56 reports 5.6. With divisor 1, the whole tick is
				// reported.
				mListener.onValueChange(mDivisor == 1 ? value : value / (float) mDivisor);
			}
		}
		invalidate();
	}
}
