/*
 * Product codes sent under the "details" intent extra; ShopDetailsActivity maps each one to an
 * asset image.
 */
package com.welsanex.app.fun.shop;

public class ShopDetails {

	public static final int BLOOD_PHONE = 11;// 血糖-手机
	public static final int BLOOD_DEVICE = 12;// 血糖-设备
	public static final int HEART_PHONE = 21;// 心率-手机
	public static final int HEART_DEVICE = 22;// 心率-设备

}
