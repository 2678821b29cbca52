/*
 * Plain data holder for one user's health-log entry: the user id, dates and some readings kept as
 * strings, the other measures and the diet and activity groups as ints, with no behaviour or
 * validation.
 */
package com.welsanex.app.model;

public class HealthLog {
	public String userId;
	public String date;
	public String synchronizationTime;
	public String recordDate;
	public String fastingBloodGlucose;
	public String heartRate;
	public int systolicPressure;
	public int bloodPressure;
	public int hypotensor;
	public int insulin;
	public String bodyWeight;
	public int ADI;
	public int consumption;
	
	public int stapleFood;
	public int meat;
	public int milk;
	public int fruit;
	public int greenStuff;
	
	public int heavyPhysical;
	public int middlePhysical;
	public int lightPhysical;
}
