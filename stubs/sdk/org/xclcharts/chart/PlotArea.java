// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.chart;

import android.graphics.Color;

import org.xclcharts.renderer.XEnum;

/** 绘图区背景: 纯色, 或从 beginColor 渐变到背景色 */
public class PlotArea {
	boolean backgroundVisible = false;
	int backgroundColor = Color.WHITE;
	boolean applyGradient = false;
	XEnum.Direction gradientDirection = XEnum.Direction.VERTICAL;
	int beginColor = Color.WHITE;

	PlotArea() {
	}

	public void setBackgroundColor(boolean visible, int color) {
		backgroundVisible = visible;
		backgroundColor = color;
	}

	public void setApplayGradient(boolean gradient) {
		applyGradient = gradient;
	}

	public void setGradientDirection(XEnum.Direction direction) {
		gradientDirection = direction;
	}

	public void setBeginColor(int color) {
		beginColor = color;
	}
}
