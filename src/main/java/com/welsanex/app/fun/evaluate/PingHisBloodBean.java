/*
 * Holds one blood glucose assessment record and turns a server JSON reply into a list of them.
 * parseJson reads Result.Status and only when it is the string "200" copies each ListInfo entry's
 * fields into a new bean.
 */
package com.welsanex.app.fun.evaluate;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingHisBloodBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int BGAID;
	public double BloodGlucose;
	public double BloodGlucoseAvg;
	public String AssessResult;
	public String AssessDate;
	/**
	 * parseJson never sets DataCount, so it stays 0 on parsed beans.
	 */
	public int DataCount;

	public static ArrayList<PingHisBloodBean> parseJson(String dataString) {
		ArrayList<PingHisBloodBean> pingHisBloodBeans = new ArrayList<PingHisBloodBean>();
		try {
			// A JSONException, such as one entry missing a key, ends the loop early; the beans
			// parsed before it are still returned, and a status other than "200" gives an empty
			// list.
			JSONObject json = new JSONObject(dataString);
			JSONObject json1 = json.getJSONObject("Result");
			if("200".equals(json1.getString("Status"))){
				JSONArray ListInfo = json1.getJSONArray("ListInfo");
				for(int i = 0;i < ListInfo.length();i++){
					JSONObject info = ListInfo.getJSONObject(i);
					PingHisBloodBean pingHisBloodBean = new PingHisBloodBean();
					pingHisBloodBean.BGAID = info.getInt("BGAID");
					pingHisBloodBean.BloodGlucose = info.getDouble("BloodGlucose");
					pingHisBloodBean.BloodGlucoseAvg = info.getDouble("BloodGlucoseAvg");
					pingHisBloodBean.AssessResult = info.getString("AssessResult");
					pingHisBloodBean.AssessDate = info.getString("AssessDate");
					pingHisBloodBeans.add(pingHisBloodBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pingHisBloodBeans;
	}

}
