// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

import android.graphics.Color;
import android.graphics.Paint;

/** 轴的公共部分: 轴线和刻度线是否显示, 轴线画笔 */
class Axis {
	boolean axisLineVisible = true;
	boolean tickMarksVisible = true;
	final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Axis() {
		axisPaint.setColor(Color.rgb(120, 120, 120));
		axisPaint.setStrokeWidth(1);
	}

	public void hideAxisLine() {
		axisLineVisible = false;
	}

	public void hideTickMarks() {
		tickMarksVisible = false;
	}

	public Paint getAxisPaint() {
		return axisPaint;
	}
}
