// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.renderer;

/**
 * 图表基类。LineChartView.bindChart() 把 LineChart 当作 XChart 放进列表。
 */
public class XChart {
}
