/*
 * Builds and sends the app's account requests, and turns a User into a JSON string and back. Each
 * request method fills one JSONObject and stores it in a map under the key "ht". It then passes
 * that map and the caller's AsyncRequest to ApiClient, so the server's reply reaches the caller
 * through that callback, not as a return value. An exception while building a request is printed
 * and swallowed, so nothing is sent and the caller is not told. parseUser and getUserJsonString
 * use the same keys, and both use the "user_security" entry in AppConfig.
 */
package com.welsanex.app.fun.login;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.secure.EncodeMD5;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.config.AppConfig;
import com.welsanex.app.main.activity.MainActivity;
import com.welsanex.app.model.User;
import com.welsanex.app.utils.Const;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

	/**
	 * The constructor is private, so the only instance is the one held by LoginManagerHolder.
	 */
	private LoginManager() {

	}

	/**
	 * The holder class is loaded only when this method is first called, so the single instance is
	 * created lazily, and class initialization guarantees it is created once.
	 */
	public static LoginManager getInstance() {
		return LoginManagerHolder.loginManager;
	}

	static class LoginManagerHolder {
		static LoginManager loginManager = new LoginManager();
	}

	/**
	 * 注册
	 * 
	 * @param mRequest
	 * @param LoginID
	 *            用户登录ID（手机/邮箱）
	 * @param Password
	 *            登陆密码
	 * @param captcha
	 * @param user
	 * @param q1
	 *            问题1ID
	 * @param q1a
	 *            问题1答案
	 * @param q2
	 *            问题2ID
	 * @param q2a
	 *            问题2答案
	 */
	public void register(final AsyncRequest mRequest, final String LoginID,
			final String Password, String captcha, User user, String q1,
			String q1a, String q2, String q2a) {
		// Besides the entered credentials and profile, the request carries device details read at
		// call time: the Wi-Fi MAC address, the Build model and release, and the mBaiduUserId and
		// mBaiduChannelId values held in MyApplication.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID); // 设备id
			mjson.put("ApplicationID", Const.APPLICATIONID);
			mjson.put("LoginID", LoginID);
			mjson.put("Password", Password);
			mjson.put("CAPTCHA", captcha);
			mjson.put("SecurityQuestion1", q1);
			// Each answer is MD5-hashed only when its question id is non-null; with q1 null,
			// SecurityAnswer1 is sent as "" and q1a is ignored.
			mjson.put("SecurityAnswer1", q1 == null ? "" : EncodeMD5
					.getMd5(q1a));
			mjson.put("SecurityQuestion2", q2);
			mjson.put("SecurityAnswer2", q2 == null ? "" : EncodeMD5
					.getMd5(q2a));
			mjson.put("Gender", user.getGender());
			mjson.put("Height", user.getHeight());
			mjson.put("Weight", user.getWeight());
			mjson.put("TrueName", user.getTrueName());
			mjson.put("BirthYear", user.getBirthYear());
			mjson.put("BirthMonth", user.getBirthMonth());
			mjson.put("BirthDay", user.getBirthDay());
			// MainActivity.getInstance() must return a live activity here; if it throws, the
			// surrounding catch swallows the exception and no registration is sent.
			WifiManager wifi = (WifiManager) MainActivity.getInstance()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mjson.put("DeviceSN", info.getMacAddress());
			mjson.put("DeviceModel", android.os.Build.MODEL);
			mjson.put("OSVersion", android.os.Build.VERSION.RELEASE);
			mjson.put("BaiduUserID", MyApplication.getInstance().mBaiduUserId);
			mjson.put("BaiduChannelID",
					MyApplication.getInstance().mBaiduChannelId);
			// This field is always sent as an empty string from this client.
			mjson.put("IOSDeviceToken", "");
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/bgRegister", map, null, mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登陆
	 * 
	 * @param mRequest
	 * @param LoginID
	 *            手机号
	 * @param Password
	 *            密码
	 */
	public void login(final AsyncRequest mRequest, final String LoginID,
			final String Password) {
		// Unlike register, DeviceSN, DeviceModel and OSVersion are fixed to "android" rather than
		// read from the device, and Password is put exactly as passed in, with no hashing in this
		// method.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID); // 设备id
			mjson.put("ApplicationID", Const.APPLICATIONID);
			mjson.put("LoginID", LoginID);
			mjson.put("Password", Password);
			mjson.put("DeviceSN", "android");
			mjson.put("DeviceModel", "android");
			mjson.put("OSVersion", "android");
			mjson.put("BaiduUserID", MyApplication.getInstance().mBaiduUserId);
			mjson.put("BaiduChannelID",
					MyApplication.getInstance().mBaiduChannelId);
			mjson.put("IOSDeviceToken", "");
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/pasmLogin", map, null, mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取注册验证码
	 * 
	 * @param mRequest
	 * @param LoginID
	 *            手机号
	 */
	public void sendCheckCode(final AsyncRequest mRequest, final String LoginID) {
		// Only DeviceID and LoginID are sent; ApplicationID is not part of this request.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("LoginID", LoginID);
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/sendRegisterCAPTCHA", map, null, mRequest,
					"", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取忘记密码验证码
	 * 
	 * @param mRequest
	 * @param LoginID
	 *            手机号
	 */
	public void sendCheckCodeForFindPwd(final AsyncRequest mRequest,
			final String LoginID) {
		// Same body as sendCheckCode; only the endpoint differs.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("LoginID", LoginID);
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/sendResetPasswordCAPTCHA", map, null, mRequest,
					"", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机号验证修改密码
	 * 
	 * @param mRequest
	 * @param LoginID
	 *            手机号
	 * @param CAPTCHA
	 *            验证码
	 * @param Password
	 *            新密码
	 */
	public void resetPassword(final AsyncRequest mRequest,
			final String LoginID, final String CAPTCHA, final String Password) {
		// CAPTCHA and Password go out unchanged, whereas resetPasswordByProtection MD5-hashes its
		// new password before sending.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("LoginID", LoginID);
			mjson.put("CAPTCHA", CAPTCHA);
			mjson.put("Password", Password);
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/ResetPassword", map, null, mRequest, "",
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安全问题修改密码
	 * 
	 * @param mRequest
	 * @param loginId
	 *            手机号
	 * @param newPsd
	 *            新密码
	 * @param q1
	 *            问题1ID
	 * @param a1
	 *            问题1答案
	 * @param q2
	 *            问题2ID
	 * @param a2
	 *            问题2答案
	 */
	public void resetPasswordByProtection(final AsyncRequest mRequest,
			final String loginId, final String newPsd, final String q1,
			final String a1, final String q2, final String a2) {
		// Both answers and the new password are MD5-hashed with no null check. register and
		// modifyEncrypt, by contrast, send "" for an answer when the question or answer is null.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("ApplicationID", Const.APPLICATIONID);
			mjson.put("LoginID", loginId);
			mjson.put("SecurityQuestion1", q1);
			mjson.put("SecurityAnswer1", EncodeMD5.getMd5(a1));
			mjson.put("SecurityQuestion2", q2);
			mjson.put("SecurityAnswer2", EncodeMD5.getMd5(a2));
			mjson.put("Password", EncodeMD5.getMd5(newPsd));
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/resetPasswordBySecurityQuestion", map, null,
					mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新用户详细信息
	 * 
	 * @param mRequest
	 * @param user
	 */
	public void updateProfileInfo(final AsyncRequest mRequest, User user) {
		// Authenticates with the UserID and LoginToken stored on the given User, and is sent with
		// ApiClient.http_post rather than post.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("UserID", user.getUserId());
			mjson.put("LoginToken", user.getToken());
			mjson.put("TrueName", user.getTrueName());

			mjson.put("Gender", user.getGender());
			mjson.put("BirthYear", user.getBirthYear());
			mjson.put("BirthMonth", user.getBirthMonth());
			mjson.put("BirthDay", user.getBirthDay());
			mjson.put("Height", user.getHeight());
			mjson.put("Weight", user.getWeight());

			mjson.put("FBGRange", user.getBloodRange());
			// The five condition flags are public booleans on User, sent as 1 or 0. parseUser
			// reads them back by comparing with 1, so true round-trips, and any value other than 1
			// becomes false.
			mjson.put("CoronaryHeartDisease", user.isCoronaryHeartDisease ? 1 : 0);
			mjson.put("Hypertension", user.isHypertension ? 1 : 0);
			mjson.put("Nephroma", user.isNephroma ? 1 : 0);
			mjson.put("Oculopathy", user.isEyeproblem ? 1 : 0);
			mjson.put("FamilyGlycuresis", user.isSugarHistory ? 1 : 0);
			map.put("ht", mjson);
			ApiClient.http_post("http://api.service.example/user/pasmPostProfile",
					map, null, mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 意见反馈
	 * 
	 * @param mRequest
	 * @param mUser
	 * @param content
	 * @param contactInfo
	 *            联系方式（手机或邮箱）
	 */
	public void advice(final AsyncRequest mRequest, User mUser, String content,
			String contactInfo) {
		// Needs a User that already carries an id and login token; with a null mUser, the
		// exception is swallowed and nothing is sent.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("ApplicationID", Const.APPLICATIONID);
			mjson.put("UserID", mUser.getUserId());
			mjson.put("LoginToken", mUser.getToken());
			mjson.put("Content", content);
			mjson.put("ContactInfo", contactInfo);
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/other/advice", map, null, mRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Targets the same endpoint as getSecurityQuestion but uses the five-argument http_post
	 * instead of post with the trailing true. The two methods differ only in which ApiClient call
	 * carries the request.
	 */
	public void getSecurityQuestionList(AsyncRequest asyncRequest) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("ApplicationID", Const.APPLICATIONID);
			map.put("ht", mjson);
			ApiClient.http_post("http://api.service.example/user/getSecurityQuestionList",
					map, null, asyncRequest, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据json字串转化为用户user
	 * 
	 * @param userJson
	 * @return
	 */
	public User parseUser(String userJson) {

		// A missing key does not fail: optString yields "" and optInt yields 0. For example, JSON
		// without Gender gives gender 0, and absent condition keys give false flags.
		User user = null;
		try {
			user = new User();
			JSONObject json = new JSONObject(userJson);
			user.setUserId(json.optString("UserID"));
			user.setTrueName(json.optString("TrueName"));
			user.setNickName(json.optString("NickName"));
			user.setGender(json.optInt("Gender"));
			user.setBirthYear(json.optString("BirthYear"));
			user.setBirthMonth(json.optString("BirthMonth"));
			user.setBirthDay(json.optString("BirthDay"));
			user.setHeight(json.optString("Height"));
			user.setWeight(json.optString("Weight"));
			user.setPhone(json.optString("MobilePhone"));
			user.setToken(json.optString("LoginToken"));
			user.setBloodRange(json.optString("FBGRange"));
			// HasSecurityQuestion is stored in AppConfig under "user_security" rather than on the
			// User. getUserJsonString reads it back from that setting, so it survives a round trip
			// only through the shared preference.
			AppConfig.setConfig(MyApplication.getInstance(), "user_security",
					json.optString("HasSecurityQuestion"));
			user.isCoronaryHeartDisease = json.optInt("CoronaryHeartDisease") == 1;
			user.isHypertension = json.optInt("Hypertension") == 1;
			user.isNephroma = json.optInt("Nephroma") == 1;
			user.isEyeproblem = json.optInt("Oculopathy") == 1;
			user.isSugarHistory = json.optInt("FamilyGlycuresis") == 1;
		} catch (Exception e) {
			// Any exception, such as malformed JSON, discards the partly filled user, so callers
			// get either a complete parse or null.
			user = null;
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 根据用户user生成json字串
	 * 
	 * @param user
	 * @return
	 */
	public String getUserJsonString(User user) {
		// Writes exactly the keys parseUser reads, so passing the result to parseUser rebuilds the
		// same fields. Returns null if a put throws JSONException.
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", user.getUserId());
			json.put("TrueName", user.getTrueName());
			json.put("NickName", user.getNickName());
			json.put("Gender", user.getGender());
			json.put("BirthYear", user.getBirthYear());
			json.put("BirthMonth", user.getBirthMonth());
			json.put("BirthDay", user.getBirthDay());
			json.put("Height", user.getHeight());
			json.put("Weight", user.getWeight());
			json.put("MobilePhone", user.getPhone());
			json.put("LoginToken", user.getToken());
			json.put("FBGRange", user.getBloodRange());
			// Falls back to "" when parseUser has never saved a value under "user_security".
			json.put("HasSecurityQuestion", AppConfig.getConfigString(MyApplication.getInstance(), "user_security", ""));
			json.put("CoronaryHeartDisease", user.isCoronaryHeartDisease ? 1 : 0);
			json.put("Hypertension", user.isHypertension ? 1 : 0);
			json.put("Nephroma", user.isNephroma ? 1 : 0);
			json.put("Oculopathy", user.isEyeproblem ? 1 : 0);
			json.put("FamilyGlycuresis", user.isSugarHistory ? 1 : 0);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same request body as getSecurityQuestionList, sent through ApiClient.post with the trailing
	 * true.
	 */
	public void getSecurityQuestion(AsyncRequest asyncRequest) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("ApplicationID", Const.APPLICATIONID);
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/getSecurityQuestionList", map, null,
					asyncRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same body as getSecurityQuestion plus LoginID, sent to a different endpoint.
	 */
	public void getUserSecurityQuestionList(AsyncRequest asyncRequest,
			String loginId) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("ApplicationID", Const.APPLICATIONID);
			mjson.put("LoginID", loginId);
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/getUserSecurityQuestionList", map, null,
					asyncRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both question ids come before both answers in the parameter list, unlike register, where
	 * each question is followed by its answer. A null answer is sent as "", otherwise as its MD5
	 * hash.
	 */
	public void modifyEncrypt(AsyncRequest asyncRequest, User user, String q1,
			String q2, String a1, String a2) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject mjson = new JSONObject();
			mjson.put("DeviceID", Const.DEVICEID);
			mjson.put("ApplicationID", Const.APPLICATIONID);
			mjson.put("UserID", user.getUserId());
			mjson.put("LoginToken", user.getToken());
			mjson.put("SecurityQuestion1", q1);
			mjson.put("SecurityAnswer1", a1 == null ? "" : EncodeMD5
					.getMd5(a1));
			mjson.put("SecurityQuestion2", q2);
			mjson.put("SecurityAnswer2", a2 == null ? "" : EncodeMD5
					.getMd5(a2));
			map.put("ht", mjson);
			ApiClient.post("http://api.service.example/user/updateSecurityQuestion", map, null,
					asyncRequest, "", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
