// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

/** 绘图区网格: 水平线在数据轴刻度处, 垂直线在各分类处 */
public class PlotGrid {
	boolean horizontalLinesVisible = false;
	boolean verticalLinesVisible = false;

	PlotGrid() {
	}

	public void showHorizontalLines() {
		horizontalLinesVisible = true;
	}

	public void showVerticalLines() {
		verticalLinesVisible = true;
	}
}
