/*
 * Holds one assessment result: five evaluation strings plus an integer score and range. They are
 * parsed from the "DetailInfo" object of a server reply by parseJsonDetails. The class implements
 * Serializable with a fixed serialVersionUID.
 */
package com.welsanex.app.fun.evaluate;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PingStageBean implements Serializable {
	
	/**
	 * 评估结果
	 */
	private static final long serialVersionUID = 5447572059306546683L;
	public String CalorieEvaluate;//：热量评估
	public String DrinkEvaluate;//：饮食习惯评估
	public String EvaluateResult;//：综合评估
	public String ExerciseEvaluate;//：运动习惯评估
	public String SmokeEvaluate;//：吸烟评估
	public int ResultNum;//：分数
	public int ResultRange;//：范围

	
	/**
	 * 评估测试返回的数据解析
	 * @param result
	 * @return
	 */
	public static PingStageBean parseJsonDetails(String result) {
		// Returns null unless Result.Status reads as "200"; a parse failure is only printed.
		PingStageBean mPingStage = null;
		try {
			JSONObject jsonDetail = new JSONObject(result);
			JSONObject data = jsonDetail.getJSONObject("Result");
			if ("200".equals(data.getString("Status"))) {
				// The bean exists before its fields are read, so a missing key after this point
				// returns a non-null bean filled only up to that key.
				mPingStage = new PingStageBean();
				JSONObject errinfo = data.getJSONObject("DetailInfo");

				mPingStage.CalorieEvaluate = errinfo.getString("CalorieEvaluate");						
				mPingStage.DrinkEvaluate = errinfo.getString("DrinkEvaluate");
				mPingStage.EvaluateResult = errinfo.getString("EvaluateResult");
				mPingStage.ExerciseEvaluate = errinfo.getString("ExerciseEvaluate");
				mPingStage.SmokeEvaluate = errinfo.getString("SmokeEvaluate");
				mPingStage.ResultNum = errinfo.getInt("ResultNum");
				mPingStage.ResultRange = errinfo.getInt("ResultRange");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mPingStage;
	}

}
