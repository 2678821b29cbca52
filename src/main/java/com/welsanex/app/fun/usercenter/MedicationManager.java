/*
 * Builds and posts medication requests for the signed-in user. A private constructor and a holder
 * class give one shared instance. getUserJson supplies the device, application, user and token
 * fields common to every request. Each public method adds its own keys, wraps the object under
 * "ht" and posts it with ApiClient, which replies to the given AsyncRequest.
 */
package com.welsanex.app.fun.usercenter;

import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.welsanex.app.model.Medication;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药管理的服务器请求
 */
public class MedicationManager {

	private static final String HOST = "http://api.service.example/";

	private MedicationManager() {

	}

	public static MedicationManager getInstance() {
		return MedicationManagerHolder.medicationManager;
	}

	/**
	 * The JVM initializes the holder's static field once, thread-safely, when getInstance() first
	 * touches the class.
	 */
	static class MedicationManagerHolder {
		static MedicationManager medicationManager = new MedicationManager();
	}

	/**
	 * put can throw JSONException, and each caller catches it together with its other exceptions.
	 */
	private JSONObject getUserJson(User user) throws JSONException {
		JSONObject mjson = new JSONObject();
		mjson.put("DeviceID", Const.DEVICEID);
		mjson.put("ApplicationID", Const.APPLICATIONID);
		mjson.put("UserID", user.getUserId());
		mjson.put("LoginToken", user.getToken());
		return mjson;
	}

	/**
	 * 获取用户的用药列表
	 */
	public void loadData(AsyncRequest mRequest, User user) {
		// If building the JSON throws, for example on a null user, the error is only printed and
		// nothing is posted, so mRequest gets no callback.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ht", getUserJson(user));
			ApiClient.post(HOST + "medicine/getUserMedicineList", map, null, mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交用药
	 * 
	 * @param flag
	 *            1 新增时段，2 编辑
	 */
	public void submit(Medication medication, User user, int flag, AsyncRequest mRequest) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = getUserJson(user);
			// Flag is sent as given, and the Medication fields are copied as they stand; nothing
			// here checks them against Flag.
			mjson.put("Flag", flag);
			mjson.put("UMID", medication.UMID);
			mjson.put("MedicineID", medication.MedicineID);
			mjson.put("BGTID", medication.BGTID);
			mjson.put("Dosage", medication.Dosage);
			mjson.put("UseType", medication.UseType);
			map.put("ht", mjson);
			ApiClient.post(HOST + "medicine/submitUserMedicine", map, null, mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除一条用药
	 */
	public void delete(Medication medication, User user, AsyncRequest mRequest) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = getUserJson(user);
			mjson.put("UMID", medication.UMID);
			map.put("ht", mjson);
			ApiClient.post(HOST + "medicine/deleteUserMedicine", map, null, mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除该药品的全部用药
	 */
	public void deleteUserMedicineGroup(Medication medication, User user, AsyncRequest mRequest) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = getUserJson(user);
			// Only MedicineID selects what is removed, whereas delete() sends a single UMID.
			mjson.put("MedicineID", medication.MedicineID);
			map.put("ht", mjson);
			ApiClient.post(HOST + "medicine/deleteUserMedicineGroup", map, null, mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
