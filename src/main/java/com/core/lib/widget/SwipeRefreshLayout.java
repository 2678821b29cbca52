/*
 * Lays out its first child at full size inside the padding and watches touches to drive two
 * separate callbacks. For pull-down, onInterceptTouchEvent takes over a downward drag only when
 * the list is at its top and idle. onTouchEvent then shifts the list by half the drag, and a
 * release past 64 dp sets refreshing and calls onRefresh. For load-more, dispatchTouchEvent
 * records the raw down and move Y of every gesture. Finger-up and list scroll callbacks then call
 * onLoad once the last item is visible after an upward swipe. The refreshing and loading flags
 * block each other's triggers, and the caller clears them with setRefreshing(false) and
 * setLoading(false).
 */
package com.core.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lib.custom.R;

/**
 * 下拉刷新 + 上拉加载更多，包着一个 ListView（或其它 AbsListView）。
 * 列表在顶部时下拉超过一段距离松手回调 onRefresh()，刷新中顶部显示四色进度条；
 * 上拉并滚到最后一项时回调 onLoad()，加载中列表底部显示 google_listview_footer。
 */
public class SwipeRefreshLayout extends ViewGroup implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * The pull distance is half of the finger's travel.
	 */
	private static final float DRAG_RATE = 0.5f;
	/**
	 * Each color's expansion lasts 1200 ms, so a full four-color cycle takes 4800 ms.
	 */
	private static final long CYCLE_TIME = 1200;

	private View mTarget;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private View mFooterView;

	private int mTouchSlop;
	/**
	 * A pull must reach this after DRAG_RATE, so the finger travels about 128 dp plus the touch
	 * slop.
	 */
	private float mTriggerDistance;
	private float mBarHeight;
	/** 下拉手势 */
	private float mInitialY;
	private boolean mBeingDragged = false;
	private float mPullDistance = 0;
	/** 上拉判断：按下与最后的 Y */
	private float mYDown;
	private float mLastY;

	private int[] mColors = {0xFF3498DB, 0xFF2ECC71, 0xFFF1C40F, 0xFFE74C3C};
	private Paint mPaint = new Paint();
	private long mStartTime;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		mTriggerDistance = 64 * density;
		mBarHeight = 4 * density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	/** 进度条的四种颜色（颜色资源 id） */
	public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		mColors = new int[] {getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4)};
		invalidate();
	}

	public void setRefreshing(boolean refreshing) {
		if (mRefreshing != refreshing) {
			mRefreshing = refreshing;
			// Resetting the start time makes the color cycle begin at the first color each time
			// refreshing turns on.
			mStartTime = SystemClock.uptimeMillis();
			invalidate();
		}
	}

	public void setLoading(boolean loading) {
		ensureTarget();
		mLoading = loading;
		// Only a ListView gets the footer; other list types just get the flag.
		if (mTarget instanceof ListView) {
			ListView listView = (ListView) mTarget;
			if (loading) {
				if (mFooterView == null) {
					mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.google_listview_footer, listView, false);
				}
				// Checks for any footer, which keeps this one from being added twice.
				if (listView.getFooterViewsCount() == 0) {
					// The footer is added as a row that cannot be selected.
					listView.addFooterView(mFooterView, null, false);
				}
			} else if (mFooterView != null) {
				listView.removeFooterView(mFooterView);
			}
		}
		if (!loading) {
			// Clearing the positions sets mLastY to 0, which canLoad rejects. A finished load
			// therefore does not retrigger from the last gesture's leftover positions.
			mYDown = 0;
			mLastY = 0;
		}
	}

	private void ensureTarget() {
		if (mTarget == null && getChildCount() > 0) {
			mTarget = getChildAt(0);
			// Registering here replaces any scroll listener the list already had, and lets
			// onScroll check for loading.
			if (mTarget instanceof AbsListView) {
				((AbsListView) mTarget).setOnScrollListener(this);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureTarget();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ensureTarget();
		if (mTarget == null) {
			return;
		}
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// The child gets exactly the padded area.
		mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ensureTarget();
		if (mTarget == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		mTarget.layout(left, top, left + mTarget.getMeasuredWidth(), top + mTarget.getMeasuredHeight());
	}

	/** 列表是否还能向上滚（不在顶部） */
	private boolean canChildScrollUp() {
		if (mTarget instanceof AbsListView) {
			AbsListView list = (AbsListView) mTarget;
			return list.getChildCount() > 0
					&& (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop());
		}
		// Other targets use the platform check; -1 asks about scrolling upward.
		return mTarget.canScrollVertically(-1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Raw Y is screen-based, so moving the list during a pull does not skew it.
			mYDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Checked on every finger-up before the children handle it, whether or not the
			// pull-down intercepted.
			if (canLoad()) {
				loadData();
			}
			break;
		}
		// Always forwarded, so recording positions never consumes an event.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ensureTarget();
		// Pull-down is considered only while the list is at its top and no refresh or load is
		// running.
		if (!isEnabled() || mTarget == null || mRefreshing || mLoading || canChildScrollUp()) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward movement past the touch slop counts; upward drags stay with the list.
			if (ev.getY() - mInitialY > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mBeingDragged = true;
			// Subtracts the slop, halves the rest and clamps it to 0..1.5 × trigger. With density
			// 2, slop 16 px and a 300 px drag, this gives 142 px: at least the 128 px trigger and
			// below the 192 px cap.
			mPullDistance = Math.max(0, Math.min(mTriggerDistance * 1.5f, (ev.getY() - mInitialY - mTouchSlop) * DRAG_RATE));
			mTarget.setTranslationY(mPullDistance);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Read before the reset just below clears the distance.
			boolean trigger = mBeingDragged && mPullDistance >= mTriggerDistance;
			mBeingDragged = false;
			mPullDistance = 0;
			// The list slides back over 200 ms whether or not a refresh fires.
			mTarget.animate().translationY(0).setDuration(200).start();
			invalidate();
			if (trigger) {
				// Set before the callback, so the listener sees refreshing already on and ends it
				// with setRefreshing(false).
				setRefreshing(true);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// 列表滚动时仍要判断下拉，所以自己不记这个请求，只转给上层
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	/** 上拉到底：有监听、不在刷新/加载中、手指向上滑过一段、列表最后一项可见 */
	private boolean canLoad() {
		// mYDown - mLastY is positive when the finger moved up. Down at 800 and a last move at 760
		// give 40 px, which is enough with a 16 px slop.
		return mLoadListener != null && !mLoading && !mRefreshing && isBottom() && (mYDown - mLastY) >= mTouchSlop
				&& mLastY != 0;
	}

	private boolean isBottom() {
		if (mTarget instanceof AbsListView) {
			AbsListView list = (AbsListView) mTarget;
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			return adapter != null && adapter.getCount() > 0 && list.getLastVisiblePosition() == adapter.getCount() - 1;
		}
		return false;
	}

	private void loadData() {
		setLoading(true);
		// Loading is set first, so the footer appears and canLoad turns false before the listener
		// runs. onScroll then cannot call it a second time.
		mLoadListener.onLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 快速滑动到底时也加载
		if (canLoad()) {
			loadData();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		if (mRefreshing) {
			// 四色依次从中间向两边展开
			long elapsed = (SystemClock.uptimeMillis() - mStartTime) % (CYCLE_TIME * 4);
			int index = (int) (elapsed / CYCLE_TIME);
			float fraction = (elapsed % CYCLE_TIME) / (float) CYCLE_TIME;
			// The background is the previous color (index 0 uses color 3), so each new color grows
			// over the last one.
			mPaint.setColor(mColors[(index + 3) % 4]);
			canvas.drawRect(0, 0, width, mBarHeight, mPaint);
			mPaint.setColor(mColors[index]);
			float half = width / 2f * fraction;
			canvas.drawRect(width / 2f - half, 0, width / 2f + half, mBarHeight, mPaint);
			// Asks for a redraw every frame while refreshing.
			postInvalidateOnAnimation();
		} else if (mBeingDragged && mPullDistance > 0) {
			// 下拉时进度条随距离从中间变长
			float half = width / 2f * Math.min(1f, mPullDistance / mTriggerDistance);
			mPaint.setColor(mColors[0]);
			canvas.drawRect(width / 2f - half, 0, width / 2f + half, mBarHeight, mPaint);
		}
	}
}
