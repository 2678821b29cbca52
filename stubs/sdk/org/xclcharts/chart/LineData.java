// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

import java.util.LinkedList;

import org.xclcharts.renderer.XEnum;

/** 一条折线: 名称, 各分类上的值, 颜色, 点样式 */
public class LineData {
	String key;
	LinkedList<Double> values;
	int color;
	XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;

	public LineData(String key, LinkedList<Double> values, int color) {
		this.key = key;
		this.values = values;
		this.color = color;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}
}
