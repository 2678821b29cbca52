// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

/** 分类轴(X轴), 分类标签由 LineChart.setCategories 给出 */
public class CategoryAxis extends Axis {
	CategoryAxis() {
	}
}
