/*
 * Draws one month as a grid and turns taps into a date selection. month holds the first day of the
 * shown month at midnight. Drawing and hit-testing both derive a cell from firstColumn plus the
 * day number, so the two must stay in step. Every Date here is midnight-based, which lets equals
 * and before/after compare whole days directly. Each tap updates the start and end dates, triggers
 * a redraw and notifies the listener.
 */
package com.welsanex.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 月历: 一行星期, 下面最多 6 行日期。点某天时回调 OnItemClick,
 * 单选时开始和结束日期都是这一天, 多选时第一下定开始, 第二下定结束。
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private final Calendar month = Calendar.getInstance(); // 所显示月份的 1 号
	private boolean selectMore = false;
	private boolean withRightIcon = false; // true 时月份标题和左右翻页由外面提供, 不画标题行
	private Date selectedStartDate;
	private Date selectedEndDate;
	private Date downDate;
	private OnItemClickListener onItemClickListener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(15 * density);
		// firstColumn is read from day 1, and keeping day 1 also stops MONTH additions from
		// clamping, as would happen if the 31st were moved into a 30-day month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		clearTime(month);
	}

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public void setWithRightIcon(boolean withRightIcon) {
		this.withRightIcon = withRightIcon;
		requestLayout();
		invalidate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 上一月, 返回该月 1 号 "yyyy-MM-dd" */
	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return monthText();
	}

	/** 下一月, 返回该月 1 号 "yyyy-MM-dd" */
	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return monthText();
	}

	@SuppressLint("SimpleDateFormat")
	private String monthText() {
		return new SimpleDateFormat("yyyy-MM-dd").format(month.getTime());
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private int headerRows() {
		return withRightIcon ? 1 : 2; // 标题行 + 星期行
	}

	private float cellHeight() {
		return getHeight() / (float) (headerRows() + 6);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Default height is 40 dp per row, so 2 header rows plus 6 date rows give 320 dp. Only an
		// EXACTLY spec overrides it; AT_MOST is ignored.
		int height = (int) ((headerRows() + 6) * 40 * density);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float cellH = cellHeight();
		float textOffset = textPaint.getTextSize() / 3;
		float row = 0;

		if (!withRightIcon) {
			textPaint.setColor(Color.rgb(51, 51, 51));
			canvas.drawText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()),
					getWidth() / 2f, cellH / 2 + textOffset, textPaint);
			// row is the weekday row's index, 0 or 1, which matches headerRows() - 1 used for the
			// dates below.
			row = 1;
		}

		textPaint.setColor(Color.rgb(136, 136, 136));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH * (row + 0.5f) + textOffset, textPaint);
		}

		Calendar today = Calendar.getInstance();
		clearTime(today);
		Calendar day = (Calendar) month.clone();
		// Sunday maps to column 0 and Saturday to 6. Example: a 31-day month starting on a
		// Saturday puts day 31 at index 36, which is row 5, column 1, so all six rows are filled.
		int firstColumn = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		float radius = Math.min(cellW, cellH) * 0.42f;
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			int index = firstColumn + d - 1;
			float cx = cellW * (index % 7 + 0.5f);
			float cy = cellH * (headerRows() + index / 7 + 0.5f);
			Date date = day.getTime();
			boolean selected = isSelected(date);
			// A selected day gets a filled circle and white text, and today gets only an outline;
			// selection wins when both apply.
			if (selected) {
				circlePaint.setStyle(Paint.Style.FILL);
				circlePaint.setColor(Color.rgb(83, 182, 203));
				canvas.drawCircle(cx, cy, radius, circlePaint);
			} else if (date.equals(today.getTime())) {
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setStrokeWidth(1.5f * density);
				circlePaint.setColor(Color.rgb(83, 182, 203));
				canvas.drawCircle(cx, cy, radius, circlePaint);
			}
			textPaint.setColor(selected ? Color.WHITE : Color.rgb(51, 51, 51));
			canvas.drawText(String.valueOf(d), cx, cy + textOffset, textPaint);
		}
	}

	private boolean isSelected(Date date) {
		// No start means nothing is selected, and a start without an end marks one day. Otherwise
		// the range is inclusive at both ends.
		if (selectedStartDate == null) {
			return false;
		}
		if (selectedEndDate == null) {
			return date.equals(selectedStartDate);
		}
		return !date.before(selectedStartDate) && !date.after(selectedEndDate);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP selects, but returning true for every event is what keeps the move and up
		// events coming after the down.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Date date = dateAt(event.getX(), event.getY());
			if (date != null) {
				downDate = date;
				// Single mode sets start and end to the same day. In multi mode a tap starts a new
				// range when none is open, and otherwise closes the open one, swapping the dates
				// so start is never after end. Tapping the start day again gives a one-day range.
				// Until the second tap the listener receives a null end.
				if (!selectMore) {
					selectedStartDate = date;
					selectedEndDate = date;
				} else if (selectedStartDate == null || selectedEndDate != null) {
					selectedStartDate = date;
					selectedEndDate = null;
				} else if (date.before(selectedStartDate)) {
					selectedEndDate = selectedStartDate;
					selectedStartDate = date;
				} else {
					selectedEndDate = date;
				}
				invalidate();
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
				}
			}
		}
		return true;
	}

	/** 触点所在的日期, 不在本月日期格上时为 null */
	private Date dateAt(float x, float y) {
		// Inverse of the drawing layout. A touch at the right edge gives column 7 and header rows
		// give a negative row, and both are rejected. Cells before day 1 or after the last day
		// fall outside 1..max. Example: firstColumn 6, row 0, column 6 gives day 1.
		int column = (int) (x / (getWidth() / 7f));
		int row = (int) (y / cellHeight()) - headerRows();
		if (row < 0 || column < 0 || column > 6) {
			return null;
		}
		Calendar day = (Calendar) month.clone();
		int firstColumn = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int d = row * 7 + column - firstColumn + 1;
		if (d < 1 || d > day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		day.set(Calendar.DAY_OF_MONTH, d);
		return day.getTime();
	}
}
