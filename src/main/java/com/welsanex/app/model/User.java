/*
 * Holds the signed-in user's id, token, profile and health flags as plain fields. It is
 * Serializable, with serialVersionUID fixed at 1.
 */
package com.welsanex.app.model;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class User implements Serializable {

	/**
	 * Keeping this fixed lets earlier serialized forms still read after compatible field changes;
	 * changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String token;
	private String nickName;
	private String trueName;
	/**
	 * Starts at -1 rather than the int default 0, so an unset gender stays distinct until
	 * setGender is called.
	 */
	private int gender = -1; // 1 男, 2 女, -1 未设置
	/**
	 * The birth parts, height, weight and range are strings, so no parsing or range check happens
	 * in this class.
	 */
	private String birthYear;
	private String birthMonth;
	private String birthDay;
	private String height;
	private String weight;
	private String bloodRange; // 空腹血糖范围
	private String phone;

	/**
	 * These five flags are public fields with no accessors and start false.
	 */
	public boolean isCoronaryHeartDisease; // 冠心病
	public boolean isHypertension; // 高血压
	public boolean isNephroma; // 肾病
	public boolean isEyeproblem; // 眼病
	public boolean isSugarHistory; // 家族史

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}

	public String getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(String birthMonth) {
		this.birthMonth = birthMonth;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBloodRange() {
		return bloodRange;
	}

	public void setBloodRange(String bloodRange) {
		this.bloodRange = bloodRange;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
