/*
 * Holds one glucose reading as plain mutable fields with getters and setters and no logic of its
 * own. Nothing here checks the date and time patterns noted on the fields, so whoever fills the
 * object must supply them in that form.
 */
package com.welsanex.app.fun.gls;

/**
 * 一条血糖记录，对应 main.db 中 blood 表的一行
 */
public class BloodBean {

	/**
	 * The id has a setter but no getter in this class, so it can be set on a reading but not read
	 * back through it.
	 */
	private int id;
	private String uid;
	/**
	 * Kept as an int rather than a boolean, matching the INTEGER sync column in the blood table
	 * that DBHelper creates.
	 */
	private int sync; // 是否已上传
	private String date; // yyyy-MM-dd
	private String yearMonth; // yyyy-MM
	private int day;
	private String time; // HH:mm
	private int meal; // 餐次 Const.MEAL
	private String bloodValue;
	private int drug;
	private String remark;

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getYearMonth() {
		return yearMonth;
	}

	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMeal() {
		return meal;
	}

	public void setMeal(int meal) {
		this.meal = meal;
	}

	public String getBloodValue() {
		return bloodValue;
	}

	public void setBloodValue(String bloodValue) {
		this.bloodValue = bloodValue;
	}

	public int getDrug() {
		return drug;
	}

	public void setDrug(int drug) {
		this.drug = drug;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
