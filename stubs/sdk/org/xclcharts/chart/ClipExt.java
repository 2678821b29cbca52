// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

/** 绘图区右侧预留的宽度(px), 定制线的标签写在这里 */
public class ClipExt {
	float extRight = 0;

	ClipExt() {
	}

	public void setExtRight(float right) {
		extRight = right;
	}
}
