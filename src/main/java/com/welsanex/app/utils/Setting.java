/*
 * Builds the server endpoint and page URLs by appending a relative path to one base host. HOST
 * ends with a slash, so each path is written without a leading one, and changing the host in one
 * place moves every endpoint.
 */
package com.welsanex.app.utils;

/**
 * 服务器地址
 */
public class Setting {

	private static final String HOST = "http://api.service.example/";

	/** 上传一条血糖 */
	public static String getBloodUpdate() {
		return HOST + "bloodGlucose/submitBloodGlucose";
	}

	/** 批量上传血糖 */
	public static String getBloodUpdateBatch() {
		return HOST + "bloodGlucose/submitBloodGlucoseBatch";
	}

	/** 同步服务器血糖数据 */
	public static String getBloodSyncData() {
		return HOST + "bloodGlucose/bloodGlucoseSyncList";
	}

	/** 检测更新 */
	public static String getCheckUpdate() {
		return HOST + "other/checkUpdate";
	}

	/** 修改密码 */
	public static String getModifyPassword() {
		return HOST + "user/updatePassword";
	}

	/** 获取用户的密保问题 */
	public static String getUserSecurityUrl() {
		return HOST + "user/getUserSecurityQuestionList";
	}

	/** 保密协议页面 */
	public static String getRegisterProtolUrl() {
		return HOST + "bloodglucose/protocol/protocol.html";
	}

	/** 测量失败解决方案页面 */
	public static String getBloodErrorUrl() {
		return HOST + "bloodglucose/bloodError/bloodError.html";
	}
}
