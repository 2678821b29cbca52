/*
 * Turns the JSON reply of a version check into three public fields.
 */
package com.welsanex.app.main.bean;

import org.json.JSONObject;

/**
 * 检测更新结果
 */
public class BeanCheckVersion {

	public boolean ClientUpdate; // 是否有新版本
	public String ClientUpdateMemo; // 更新说明
	public String ClientDownloadUrl; // 下载地址

	/**
	 * 解析 Result.DetailInfo（没有时直接读 Result），解析失败返回 null
	 */
	public static BeanCheckVersion parseCheckVersion(String json) {
		try {
			// Text that is not JSON, or an absent Result, throws here and the method returns null.
			// Absent inner keys do not throw: optBoolean gives false and optString gives the empty
			// string.
			JSONObject result = new JSONObject(json).getJSONObject("Result");
			JSONObject detail = result.optJSONObject("DetailInfo");
			if (detail == null) {
				detail = result;
			}
			BeanCheckVersion bean = new BeanCheckVersion();
			bean.ClientUpdate = detail.optBoolean("ClientUpdate");
			bean.ClientUpdateMemo = detail.optString("ClientUpdateMemo");
			bean.ClientDownloadUrl = detail.optString("ClientDownloadUrl");
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
