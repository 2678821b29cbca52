// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

/** 定制线: 在 value 处画一条水平线, 右端写 label */
public class CustomLineData {
	String label;
	double value;
	int color;
	int strokeWidth;

	public CustomLineData(String label, double value, int color, int strokeWidth) {
		this.label = label;
		this.value = value;
		this.color = color;
		this.strokeWidth = strokeWidth;
	}
}
