// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.LinkedList;
import java.util.List;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 折线图。setChartRange(w,h) 给出绘制范围, 减去 padding 和右侧预留(ClipExt)后是绘图区。
 * 分类 i 位于绘图区第 i 格的中间, 数据值按数据轴 min..max 映射到绘图区高度。
 */
public class LineChart extends XChart {

	private final float density = Resources.getSystem().getDisplayMetrics().density;

	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private int width, height;

	private LinkedList<String> categories = new LinkedList<String>();
	private LinkedList<LineData> dataSource = new LinkedList<LineData>();
	private List<CustomLineData> customLines;
	private IFormatterDoubleCallBack itemLabelFormatter;

	private boolean panMode = true;
	private boolean dyLineVisible = false;
	private boolean lineAxisIntersectVisible = true;
	private boolean axesClosed = true;

	private final DataAxis dataAxis = new DataAxis();
	private final CategoryAxis categoryAxis = new CategoryAxis();
	private final PlotGrid plotGrid = new PlotGrid();
	private final PlotArea plotArea = new PlotArea();
	private final ClipExt clipExt = new ClipExt();

	public LineChart() {
	}

	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	/** 本图不处理拖动 */
	public void disablePanMode() {
		// In this stub the call only sets a flag that render never reads, so it changes nothing on
		// screen; in XCL-Charts it stops the plot from being dragged by touch.
		panMode = false;
	}

	public void setCategories(LinkedList<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(LinkedList<LineData> dataSource) {
		this.dataSource = dataSource;
	}

	public void setCustomLines(List<CustomLineData> customLines) {
		this.customLines = customLines;
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack callBack) {
		itemLabelFormatter = callBack;
	}

	/** 是否在两轴相交处画一个点 */
	public void setLineAxisIntersectVisible(boolean visible) {
		lineAxisIntersectVisible = visible;
	}

	/** 十字虚线随触摸点移动; LineChartView 不把触摸交给图表, 所以只记下开关 */
	public void showDyLine() {
		dyLineVisible = true;
	}

	/** 封闭时绘图区上边和右边也画轴线 */
	public void setAxesClosed(boolean closed) {
		axesClosed = closed;
	}

	public void setChartRange(int w, int h) {
		width = w;
		height = h;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public ClipExt getClipExt() {
		return clipExt;
	}

	public void render(Canvas canvas) {
		float left = paddingLeft;
		float top = paddingTop;
		float right = width - paddingRight - clipExt.extRight;
		float bottom = height - paddingBottom;

		canvas.save();
		canvas.clipRect(0, 0, width, height);

		// 绘图区背景
		if (plotArea.backgroundVisible) {
			Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
			bg.setStyle(Paint.Style.FILL);
			if (plotArea.applyGradient) {
				if (plotArea.gradientDirection == XEnum.Direction.VERTICAL) {
					bg.setShader(new LinearGradient(0, top, 0, bottom, plotArea.beginColor,
							plotArea.backgroundColor, Shader.TileMode.CLAMP));
				}
			} else {
				bg.setColor(plotArea.backgroundColor);
			}
			canvas.drawRect(left, top, right, bottom, bg);
		}

		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTextSize(11 * density);
		text.setColor(Color.DKGRAY);
		float tick = 4 * density;

		// 数据轴: 刻度, 水平网格线, 标签
		Paint hGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
		hGrid.setColor(Color.argb(90, 120, 120, 120));
		hGrid.setStrokeWidth(dataAxis.axisPaint.getStrokeWidth());
		text.setTextAlign(Paint.Align.RIGHT);
		int steps = (int) Math.round((dataAxis.axisMax - dataAxis.axisMin) / dataAxis.axisSteps);
		for (int i = 0; i <= steps; i++) {
			double v = dataAxis.axisMin + i * dataAxis.axisSteps;
			float y = valueY(v, top, bottom);
			if (plotGrid.horizontalLinesVisible) {
				canvas.drawLine(left, y, right, y, hGrid);
			}
			if (dataAxis.tickMarksVisible) {
				canvas.drawLine(left - tick, y, left, y, dataAxis.tickMarksPaint);
			}
			if (dataAxis.labelsVisible) {
				String label = dataAxis.labelFormatter != null
						? dataAxis.labelFormatter.textFormatter(Double.toString(v))
						: Double.toString(v);
				canvas.drawText(label, left - tick - 2 * density, y + text.getTextSize() / 3, text);
			}
		}
		if (dataAxis.axisLineVisible) {
			canvas.drawLine(left, top, left, bottom, dataAxis.axisPaint);
		}

		// 分类轴: 标签, 刻度, 垂直网格线
		Paint vGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
		vGrid.setColor(Color.argb(90, 120, 120, 120));
		vGrid.setStrokeWidth(categoryAxis.axisPaint.getStrokeWidth());
		text.setTextAlign(Paint.Align.CENTER);
		float labelY = bottom + (categoryAxis.tickMarksVisible ? tick : 0) + 2 * density
				- text.getFontMetrics().ascent;
		for (int i = 0; i < categories.size(); i++) {
			float x = categoryX(i, left, right);
			if (plotGrid.verticalLinesVisible) {
				canvas.drawLine(x, top, x, bottom, vGrid);
			}
			if (categoryAxis.tickMarksVisible) {
				canvas.drawLine(x, bottom, x, bottom + tick, categoryAxis.axisPaint);
			}
			canvas.drawText(categories.get(i), x, labelY, text);
		}
		if (categoryAxis.axisLineVisible) {
			canvas.drawLine(left, bottom, right, bottom, categoryAxis.axisPaint);
		}

		if (axesClosed) {
			canvas.drawLine(left, top, right, top, categoryAxis.axisPaint);
			canvas.drawLine(right, top, right, bottom, dataAxis.axisPaint);
		}
		if (lineAxisIntersectVisible) {
			Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
			dot.setColor(categoryAxis.axisPaint.getColor());
			canvas.drawCircle(left, bottom, 3 * density, dot);
		}

		// 定制线: 水平线, 标签写在右侧预留处
		if (customLines != null) {
			text.setTextAlign(Paint.Align.LEFT);
			for (CustomLineData custom : customLines) {
				float y = valueY(custom.value, top, bottom);
				Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
				line.setColor(custom.color);
				line.setStrokeWidth(custom.strokeWidth);
				canvas.drawLine(left, y, right, y, line);
				text.setColor(custom.color);
				canvas.drawText(custom.label, right + 4 * density, y + text.getTextSize() / 3, text);
			}
		}

		// 折线, 点, 点上的值
		text.setTextAlign(Paint.Align.CENTER);
		for (LineData data : dataSource) {
			Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
			line.setColor(data.color);
			line.setStrokeWidth(2 * density);
			line.setStyle(Paint.Style.STROKE);
			Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
			dot.setColor(data.color);
			dot.setStyle(Paint.Style.FILL);
			text.setColor(data.color);

			Path path = new Path();
			for (int i = 0; i < data.values.size(); i++) {
				float x = categoryX(i, left, right);
				float y = valueY(data.values.get(i), top, bottom);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, line);

			for (int i = 0; i < data.values.size(); i++) {
				Double value = data.values.get(i);
				float x = categoryX(i, left, right);
				float y = valueY(value, top, bottom);
				if (data.dotStyle == XEnum.DotStyle.PRISMATIC) {
					float r = 5 * density;
					Path prism = new Path();
					prism.moveTo(x, y - r);
					prism.lineTo(x + r, y);
					prism.lineTo(x, y + r);
					prism.lineTo(x - r, y);
					prism.close();
					canvas.drawPath(prism, dot);
				} else {
					canvas.drawCircle(x, y, 4 * density, dot);
				}
				String label = itemLabelFormatter != null
						? itemLabelFormatter.doubleFormatter(value)
						: Double.toString(value);
				canvas.drawText(label, x, y - 8 * density, text);
			}
		}

		canvas.restore();
	}

	private float categoryX(int index, float left, float right) {
		int count = categories.size();
		return left + (index + 0.5f) * (right - left) / count;
	}

	private float valueY(double value, float top, float bottom) {
		double range = dataAxis.axisMax - dataAxis.axisMin;
		return (float) (bottom - (value - dataAxis.axisMin) / range * (bottom - top));
	}
}
