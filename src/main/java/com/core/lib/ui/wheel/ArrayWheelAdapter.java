/*
 * Wraps an array for WheelView; getItem returns null for an index out of range and an empty string
 * for a null element.
 */
package com.core.lib.ui.wheel;

/**
 * WheelView 的数据源：一个数组，每项以 toString() 显示。
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	int getItemsCount() {
		return items.length;
	}

	String getItem(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
