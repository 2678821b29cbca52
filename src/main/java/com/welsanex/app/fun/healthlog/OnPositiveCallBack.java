/*
 * Callback for a confirm-button click that hands a String back to the caller.
 */
package com.welsanex.app.fun.healthlog;

public interface OnPositiveCallBack {

	/**
	 * 确定按钮回调事件
	 */
	public String OnPositiveClick();
}
