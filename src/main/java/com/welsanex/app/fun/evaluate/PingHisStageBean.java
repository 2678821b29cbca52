/*
 * Holds one stage evaluation record and turns a server JSON reply into a list of them. parseJson
 * reads ListInfo only when Result.Status is the string "200", and builds one bean from each
 * entry's CEID, EvaluateDate and EvaluateIndex.
 */
package com.welsanex.app.fun.evaluate;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingHisStageBean implements Serializable{

	private static final long serialVersionUID = -3573631902028520685L;
	
	public int CEID;
	public String EvaluateDate;
	public int EvaluateIndex;
	/**
	 * parseJson never sets DataCount, so it stays 0 on parsed beans.
	 */
	public int DataCount;

	public static ArrayList<PingHisStageBean> parseJson(String dataString) {
		ArrayList<PingHisStageBean> pingHisStageBeans = new ArrayList<PingHisStageBean>();
		try {
			// A JSONException, such as one entry missing a key, ends parsing with only the beans
			// read before it, and a malformed reply gives an empty list.
			JSONObject json = new JSONObject(dataString);
			JSONObject json1 = json.getJSONObject("Result");
			if("200".equals(json1.getString("Status"))){
				JSONArray ListInfo = json1.getJSONArray("ListInfo");
				for(int i = 0;i < ListInfo.length();i++){
					JSONObject info = ListInfo.getJSONObject(i);
					PingHisStageBean pingHisStageBean = new PingHisStageBean();
					pingHisStageBean.CEID = info.getInt("CEID");
					pingHisStageBean.EvaluateDate = info.getString("EvaluateDate");
					pingHisStageBean.EvaluateIndex = info.getInt("EvaluateIndex");
					pingHisStageBeans.add(pingHisStageBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pingHisStageBeans;
	}

}
