// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.common;

/** 轴标签格式化: value 是刻度值的文字 (如 "3.0") */
public interface IFormatterTextCallBack {
	public String textFormatter(String value);
}
