// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.renderer;

public class XEnum {

	/** 线上点的样式: DOT 实心圆点, PRISMATIC 菱形 */
	public enum DotStyle {
		DOT, PRISMATIC
	}

	/** 渐变方向 */
	public enum Direction {
		VERTICAL
	}
}
