/*
 * Builds JSON request bodies for a health-record web service and posts them through ApiClient,
 * with replies handled by the caller's AsyncRequest. Both requests put their body under the "ht"
 * key and carry device id 2, application id 11 and a login token. One uploads a single HealthLog;
 * the other asks for one page of records created since a given month. A single instance is created
 * lazily and shared.
 */
package com.welsanex.app.fun.healthlog;

import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.HealthLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HealthLogNetManager {

	private static HealthLogNetManager instance;

	private HealthLogNetManager() {

	}

	public static HealthLogNetManager getInstance() {
		if (instance == null) {
			instance = new HealthLogNetManager();
		}
		return instance;
	}

	public void updateHealthLog2Service(AsyncRequest request, HealthLog healthlog) {
		try {
			// The token comes from the current user. userId must parse as an integer, or
			// Integer.valueOf throws and no request is sent.
			String token = MyApplication.getInstance().getCurrentUser().getToken();
			Map<String, Object> params = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			json.put("DeviceID", 2);// 设备ID
			json.put("ApplicationID", 11);// 应用标识
			json.put("LoginToken", token);// 令牌
			json.put("UserID", Integer.valueOf(healthlog.userId));
			json.put("TakeMedicine", healthlog.insulin);// 服药情况
			json.put("StapleFood", healthlog.stapleFood);// 主食摄入
			json.put("Vegetable", healthlog.greenStuff);// 蔬菜摄入
			json.put("Fruit", healthlog.fruit);// 水果摄入
			json.put("Meat", healthlog.meat);// 肉类摄入
			json.put("Milchigs", healthlog.milk);// 奶制品摄入
			json.put("LightPhysical", healthlog.lightPhysical);// 轻体力活动
			json.put("MiddlePhysical", healthlog.middlePhysical);// 中体力活动
			json.put("HeavyPhysical", healthlog.heavyPhysical);// 重体力活动
			// An empty weight or heart-rate string is sent as the number 0; otherwise the text is
			// sent unchanged.
			json.put("Weight", healthlog.bodyWeight.isEmpty() ? 0 : healthlog.bodyWeight);// 体重
			// systolicPressure is sent as SBP and bloodPressure as DBP.
			json.put("SBP", healthlog.systolicPressure);// 收缩压
			json.put("DBP", healthlog.bloodPressure);// 舒张压
			json.put("HeartRate", healthlog.heartRate.isEmpty() ? 0 : healthlog.heartRate);// 心率
			json.put("RecordDate", healthlog.recordDate);
			params.put("ht", json);
			ApiClient.post("https://api.vendor.example/healthrecord/submitHealthRecord", params, null, request, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Unlike the upload, the token here is passed in by the caller. pageindex and pageSize select
	 * one page, and lastSyncMonth is sent as RecordCreateTime.
	 */
	public void getSynchronizationData(AsyncRequest request, int userId ,String lastSyncMonth ,String token,int pageSize,int pageindex) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			json.put("DeviceID", 2);// 设备ID
			json.put("ApplicationID", 11);// 应用标识
			json.put("LoginToken", token);// 令牌
			json.put("UserID", userId);
			json.put("PageIndex", pageindex);
			json.put("PageSize", pageSize);
			json.put("RecordCreateTime", lastSyncMonth);
			params.put("ht", json);
			ApiClient.post("https://api.vendor.example/healthrecord/healthRecordSyncByMonthList", params, null, request, "", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
