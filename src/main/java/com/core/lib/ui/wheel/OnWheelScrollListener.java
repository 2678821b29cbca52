/*
 * Callbacks for when a WheelView starts and finishes moving.
 */
package com.core.lib.ui.wheel;

/**
 * WheelView 滚动开始与停止的回调。
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
