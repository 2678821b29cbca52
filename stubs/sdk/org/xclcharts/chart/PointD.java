// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

/** 一个数据点 */
public class PointD {
	public double x;
	public double y;

	public PointD() {
	}
}
