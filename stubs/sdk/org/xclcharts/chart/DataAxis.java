// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;

/** 数据轴(Y轴): 范围 min..max, 每 steps 一个刻度 */
public class DataAxis extends Axis {
	double axisMax = 100;
	double axisMin = 0;
	double axisSteps = 10;
	boolean labelsVisible = false;
	IFormatterTextCallBack labelFormatter;
	final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	DataAxis() {
		tickMarksPaint.setColor(Color.rgb(120, 120, 120));
		tickMarksPaint.setStrokeWidth(1);
	}

	public void setAxisMax(double max) {
		axisMax = max;
	}

	public void setAxisMin(double min) {
		axisMin = min;
	}

	public void setAxisSteps(double steps) {
		axisSteps = steps;
	}

	public Paint getTickMarksPaint() {
		return tickMarksPaint;
	}

	public void showAxisLabels() {
		labelsVisible = true;
	}

	public void setLabelFormatter(IFormatterTextCallBack callBack) {
		labelFormatter = callBack;
	}
}
