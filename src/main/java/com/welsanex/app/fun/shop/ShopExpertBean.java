/*
 * Holds one doctor's profile and parses it from the server's JSON replies. parseJson reads the
 * ListInfo array under Result into a list for the list screen. parseJsonDetails reads a single
 * DetailInfo object under Result and is the only parser that fills Resume. The class is
 * Serializable so that a bean can be put into an intent bundle.
 */
package com.welsanex.app.fun.shop;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopExpertBean implements Serializable {
	
	/**
	 * Keeping this value unchanged keeps serialized beans compatible between builds of the class.
	 */
	private static final long serialVersionUID = -5984278955436368384L;
	
	/**内容相关**/
	public int DoctorID;//医生ID
	public String DoctorName;//医生姓名
	public String Gender;//性别
	public String JobTitle;//职称
	public String MedicalJobTitle;//医学职称
	public String TeachJobTitle;//教学职称
	public String Education;//学历
	public String Department;//科室
	public String HospitalName;//医院名称
	public String Skill;//擅长
	public String Avatar;//医生头像
	public String Resume;//简历
	
	/**
	 * No parser here sets these four fields, so they keep their defaults of 0 or null.
	 */
	public int ProductID;//服务ID
	public Object Service;//服务内容
	public int ServiceType;//服务类型
	public String Price;//价格
	
	public static ArrayList<ShopExpertBean> parseJson(String dataString) {
		// Never returns null: a reply that is not valid JSON, or that lacks Result or ListInfo,
		// yields an empty list.
		ArrayList<ShopExpertBean> beans = new ArrayList<ShopExpertBean>();
		try {
			JSONObject rootObject = new JSONObject(dataString);
			JSONObject resultObject = rootObject.getJSONObject("Result");
			JSONArray listInfo = resultObject.getJSONArray("ListInfo");
			for (int i = 0; i < listInfo.length(); i++) {
				// getInt and getString throw on a missing key, which ends the loop; beans added
				// before that entry are kept and returned.
				JSONObject info = listInfo.getJSONObject(i);
				ShopExpertBean bean = new ShopExpertBean();
				
				bean.DoctorID = info.getInt("DoctorID");//医生ID
				bean.DoctorName = info.getString("DoctorName");//医生姓名
				bean.Gender = info.getString("Gender");//性别
				bean.JobTitle = info.getString("JobTitle");//职称
				bean.MedicalJobTitle = info.getString("MedicalJobTitle");//医学职称
				bean.TeachJobTitle = info.getString("TeachJobTitle");//教学职称
				bean.Education = info.getString("Education");//学历
				bean.Department = info.getString("Department");//科室
				bean.HospitalName = info.getString("HospitalName");//医院名称
				bean.Skill = info.getString("Skill");//擅长
				bean.Avatar = info.getString("Avatar");//医生头像
				
				beans.add(bean);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		// 返回
		return beans;

	}
	
	public static ShopExpertBean parseJsonDetails(String dataString) {
		
		ShopExpertBean bean = new ShopExpertBean();
		
		// On a JSONException the bean keeps the fields set before the failing key and holds
		// defaults for the rest.
		try {
			JSONObject rootObject = new JSONObject(dataString);
			JSONObject resultObject = rootObject.getJSONObject("Result");
			JSONObject detailInfo = resultObject.getJSONObject("DetailInfo");
				bean.DoctorID = detailInfo.getInt("DoctorID");//医生ID
				bean.DoctorName = detailInfo.getString("DoctorName");//医生姓名
				bean.Gender = detailInfo.getString("Gender");//性别
				bean.JobTitle = detailInfo.getString("JobTitle");//职称
				bean.MedicalJobTitle = detailInfo.getString("MedicalJobTitle");//医学职称
				bean.TeachJobTitle = detailInfo.getString("TeachJobTitle");//教学职称
				bean.Education = detailInfo.getString("Education");//学历
				bean.Department = detailInfo.getString("Department");//科室
				bean.HospitalName = detailInfo.getString("HospitalName");//医院名称
				bean.Skill = detailInfo.getString("Skill");//擅长
				bean.Avatar = detailInfo.getString("Avatar");//医生头像
				bean.Resume = detailInfo.getString("Resume");//简历
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Ignores its argument and returns ten beans with every field at its default.
	 */
	public static ArrayList<ShopExpertBean> setData(int dataString) {
		ArrayList<ShopExpertBean> beans = new ArrayList<ShopExpertBean>();
		for (int i = 0; i < 10; i++) {
			ShopExpertBean bean = new ShopExpertBean();
			beans.add(bean);
		}

		// 返回
		return beans;

	}
	
	
}
