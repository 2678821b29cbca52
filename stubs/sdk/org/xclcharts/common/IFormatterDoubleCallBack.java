// Stands in for XCL-Charts (org.xclcharts), which no registry serves. Written from the callers in this tree.
package org.xclcharts.common;

/** 数据点标签格式化 */
public interface IFormatterDoubleCallBack {
	public String doubleFormatter(Double value);
}
