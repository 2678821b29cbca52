/*
 * Holds one medication record and parses a JSON array of them with Gson.
 */
package com.welsanex.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Medication
{
	public int UMID;//useMedicationId
	public int MedicineID;
	public String MedicineName;//medicine_name
	public String Producer;//producer
	public String Dosage;//dosage
	public String Unit = "粒";//unit
	public int BGTID;//blood_glucose_type_id
	public int UseType;//use_type


	/**
	 * 解析用药列表数据
	 * @param dataString
	 * @return 用药列表
	 */
	public static ArrayList<Medication> parseJson(String dataString) {
		Gson gson = new Gson();
		// Gson maps JSON keys to these exact field names and builds an ArrayList for the List
		// type; keys absent from the JSON keep defaults such as Unit.
		return gson.fromJson(dataString,new TypeToken<List<Medication>>(){}.getType());
	}
}
