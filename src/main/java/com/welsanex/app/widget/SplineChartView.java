/*
 * Draws a month of glucose readings itself: horizontal grid lines with values, vertical lines at
 * labelled days, then a smooth curve through the points and a dot on each. initView stores the
 * axis ranges and a sorted copy of the points, then requests a redraw. onDraw maps days and values
 * into the padded plot area through dayX and valueY.
 */
package com.welsanex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xclcharts.chart.PointD;

/**
 * 一个月血糖的曲线图: X 轴是日 (dayMin..daysOfMonth, 标签画在其数值所在的日),
 * Y 轴是血糖值 (valueMin..valueMax, 每 valueStep 一格), 点按日排序后用平滑曲线连起来。
 */
public class SplineChartView extends View {

	private double valueMin = 0;
	private double valueMax = 10;
	private float valueStep = 1;
	private float dayMin = 0;
	private int daysOfMonth = 30;
	private String[] labels = new String[0];
	private ArrayList<PointD> points = new ArrayList<PointD>();

	private final float density;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SplineChartView(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		linePaint.setColor(Color.rgb(83, 182, 203));
		gridPaint.setStrokeWidth(1);
		gridPaint.setColor(Color.rgb(220, 220, 220));
		dotPaint.setColor(Color.rgb(234, 83, 71));
		textPaint.setTextSize(11 * density);
		textPaint.setColor(Color.rgb(102, 102, 102));
	}

	/**
	 * @param valueMin Y 轴最小值
	 * @param valueMax Y 轴最大值
	 * @param valueStep Y 轴每格的值
	 * @param dayMin X 轴起点(日)
	 * @param daysOfMonth X 轴终点, 本月天数
	 * @param labels X 轴标签, 各为一个日数
	 * @param points x 是日, y 是血糖值
	 */
	public void initView(double valueMin, double valueMax, float valueStep, float dayMin,
			int daysOfMonth, String[] labels, ArrayList<PointD> points) {
		this.valueMin = valueMin;
		this.valueMax = valueMax;
		this.valueStep = valueStep;
		this.dayMin = dayMin;
		this.daysOfMonth = daysOfMonth;
		this.labels = labels;
		// Copying keeps the caller's list from being reordered by the sort, and sorting by day
		// makes the curve run left to right.
		this.points = new ArrayList<PointD>(points);
		Collections.sort(this.points, new Comparator<PointD>() {
			@Override
			public int compare(PointD a, PointD b) {
				return Double.compare(a.x, b.x);
			}
		});
		invalidate();
	}

	/**
	 * The margins leave room for the value labels on the left and the day labels below.
	 */
	private float left() {
		return 36 * density;
	}

	private float right() {
		return getWidth() - 16 * density;
	}

	private float top() {
		return 16 * density;
	}

	private float bottom() {
		return getHeight() - 28 * density;
	}

	private float dayX(double day) {
		// Linear map, and the day range must be non-zero. Example: dayMin 1 and daysOfMonth 31 put
		// day 16 halfway between left and right.
		return (float) (left() + (day - dayMin) / (daysOfMonth - dayMin) * (right() - left()));
	}

	private float valueY(double value) {
		// Screen y grows downward, so valueMin lands on bottom() and valueMax on top(). With a
		// range of 0..10, a value of 5 sits midway.
		return (float) (bottom() - (value - valueMin) / (valueMax - valueMin) * (bottom() - top()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textOffset = textPaint.getTextSize() / 3;

		// Y 轴: 水平网格线和值
		textPaint.setTextAlign(Paint.Align.RIGHT);
		// Rounding tolerates fractional steps: 0..10 by 2 gives 5 steps and 6 lines. Labels are
		// rounded to whole numbers, so with a step of 0.5 the line at 2.5 reads 3.
		int steps = (int) Math.round((valueMax - valueMin) / valueStep);
		for (int i = 0; i <= steps; i++) {
			double value = valueMin + i * valueStep;
			float y = valueY(value);
			canvas.drawLine(left(), y, right(), y, gridPaint);
			canvas.drawText(String.valueOf((int) Math.round(value)), left() - 6 * density,
					y + textOffset, textPaint);
		}

		// X 轴: 各标签所在的日画竖线和标签
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (String label : labels) {
			// Each label must parse as a number, otherwise parseDouble throws while drawing.
			float x = dayX(Double.parseDouble(label));
			canvas.drawLine(x, top(), x, bottom(), gridPaint);
			canvas.drawText(label, x, bottom() + 6 * density + textPaint.getTextSize(), textPaint);
		}

		// 平滑曲线 (Catmull-Rom 转三次贝塞尔)
		if (points.size() > 1) {
			Path path = new Path();
			path.moveTo(dayX(points.get(0).x), valueY(points.get(0).y));
			for (int i = 0; i < points.size() - 1; i++) {
				// Neighbour indices are clamped at the ends, so the first and last segments reuse
				// their own endpoint as the missing neighbour.
				PointD p0 = points.get(Math.max(i - 1, 0));
				PointD p1 = points.get(i);
				PointD p2 = points.get(i + 1);
				PointD p3 = points.get(Math.min(i + 2, points.size() - 1));
				float x1 = dayX(p1.x), y1 = valueY(p1.y);
				float x2 = dayX(p2.x), y2 = valueY(p2.y);
				// Catmull-Rom tangents scaled by 1/6 give the Bezier control points: the first
				// leans from p1 along the p0-to-p2 direction, and the second leans back from p2
				// along the p1-to-p3 direction.
				float c1x = x1 + (x2 - dayX(p0.x)) / 6;
				float c1y = y1 + (y2 - valueY(p0.y)) / 6;
				float c2x = x2 - (dayX(p3.x) - x1) / 6;
				float c2y = y2 - (valueY(p3.y) - y1) / 6;
				path.cubicTo(c1x, c1y, c2x, c2y, x2, y2);
			}
			canvas.drawPath(path, linePaint);
		}

		for (PointD point : points) {
			canvas.drawCircle(dayX(point.x), valueY(point.y), 3.5f * density, dotPaint);
		}
	}
}
