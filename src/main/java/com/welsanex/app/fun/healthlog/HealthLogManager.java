/*
 * Static helpers that read and write one user's rows in the healthlog table of the "main.db"
 * SQLite database, where each row is keyed by UserId and the date text in the Data column. Each
 * method gets the DBHelper instance, opens the writable database, runs one statement and closes
 * what it opened. When the helper is null, a method returns its default: null, false, true or
 * nothing. Every row-reading query goes through cursorParse, so the column-to-field mapping used
 * there must stay in step with the insert in replaceHealthLogBill and the update in
 * updateHealthLog. Exceptions are caught inside each method, so callers see a default or partial
 * result instead of an error.
 */
package com.welsanex.app.fun.healthlog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.core.lib.utils.main.LogUtilBase;
import com.welsanex.app.model.HealthLog;
import com.welsanex.app.utils.DBHelper;

import java.util.ArrayList;

public class HealthLogManager {

	/**
	 * 替换插入病历
	 * 
	 * @param healthlog
	 */
	public static void replaceHealthLogBill(HealthLog healthlog) {
		// A null helper makes this method do nothing.
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase db = dbHelp.getWritableDatabase();
				// SQLite REPLACE acts as INSERT OR REPLACE: a row that breaks a uniqueness
				// constraint of the table is deleted and this one inserted, so repeated calls for
				// the same record do not fail.
				String sql = "REPLACE into healthlog(UserId,Data,ADI,Consumption,fastingBloodGlucose,Insulin,Hypotensor,BloodPressure,StapleFood,GreenStuff,Fruit,Meat,Milk,QrecordStep,MrecordStep,HrecordStep,BodyWeight,HeartRate,systolicPressure,synchronizationTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Arguments must follow the column list exactly; lightPhysical, middlePhysical and
				// heavyPhysical are stored in QrecordStep, MrecordStep and HrecordStep.
				db.execSQL(sql, new Object[] { healthlog.userId, healthlog.date, healthlog.ADI, healthlog.consumption, healthlog.fastingBloodGlucose, healthlog.insulin, healthlog.hypotensor, healthlog.bloodPressure, healthlog.stapleFood, healthlog.greenStuff, healthlog.fruit, healthlog.meat, healthlog.milk, healthlog.lightPhysical, healthlog.middlePhysical, healthlog.heavyPhysical, healthlog.bodyWeight, healthlog.heartRate, healthlog.systolicPressure, healthlog.synchronizationTime });
				db.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the first row matching both user id and date, or null when nothing matches, the
	 * helper is missing or the query throws.
	 */
	public static HealthLog getHealthLogByDate(String userid, String data) {
		HealthLog healthlogs = null;
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			ArrayList<HealthLog> healthLogLst = new ArrayList<HealthLog>();
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				String sql = "select * from healthlog where UserId=? and Data=?";
				// Data is matched by exact string equality, so the date text must use the same
				// format it was stored with.
				Cursor c = dbSqlite.rawQuery(sql, new String[] { userid, data });
				if (c != null) {
					cursorParse(healthLogLst, c);
				}
				c.close();
				dbSqlite.close();
			} catch (Exception e) {
			}
			// Only the first of several matching rows is kept.
			if (healthLogLst.size() != 0) {
				healthlogs = healthLogLst.get(0);
			}
		}
		return healthlogs;
	}

	/**
	 * 判断某一天是否有记录
	 * 
	 * @param userid
	 * @param data
	 */
	public static boolean hasHealthLog(String userid, String data) {
		boolean hasLog = false;
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			Cursor c = null;
			SQLiteDatabase dbSqlite = null;
			try {

				dbSqlite = dbHelp.getWritableDatabase();
				String sql = "select * from healthlog where UserId=? and Data=?";
				c = dbSqlite.rawQuery(sql, new String[] { userid, data });
				// getCount is checked first, so an empty result skips moveToNext; on a non-empty
				// cursor moveToNext returns true. The result is true exactly when at least one row
				// matches.
				if (c != null && c.getCount() != 0) {
					hasLog = c.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					try {
						c.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (dbSqlite != null) {
					try {
						dbSqlite.close();
					} catch (Exception e) {
						LogUtilBase.LogD("Exception", Log.getStackTraceString(e));
					}
				}
			}
		}
		return hasLog;
	}

	/**
	 * 查询用户的第一条病例
	 * 
	 * @param userid
	 */
	public static HealthLog selectAll(String userid) {
		HealthLog healthlogs = null;
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			ArrayList<HealthLog> healthLogLst = new ArrayList<HealthLog>();
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				// There is no ORDER BY, so the "first" row is whichever one SQLite returns first.
				String sql = "select * from healthlog where UserId=?";
				Cursor c = dbSqlite.rawQuery(sql, new String[] { userid });
				if (c != null) {
					cursorParse(healthLogLst, c);
				}
				c.close();
				dbHelp.close();
			} catch (Exception e) {
			}
			if (healthLogLst.size() != 0) {
				healthlogs = healthLogLst.get(0);
			}
		}
		return healthlogs;
	}

	/**
	 * 病历记录是否为空
	 * 
	 * @param userid
	 */
	public static boolean isHealthLogNull(String userid) {
		// Starts as true, so a missing helper reports the log as empty.
		boolean isEmpty = true;
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			// Set to false before querying, so if opening the database or running the query
			// throws, the method returns false.
			isEmpty = false;
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				String sql = "select * from healthlog where UserId=?";
				Cursor c = dbSqlite.rawQuery(sql, new String[] { userid });
				if (c == null || c.getCount() == 0) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
				c.close();
				dbSqlite.close();
			} catch (Exception e) {
			}
		}
		return isEmpty;
	}

	/**
	 * Appends one HealthLog per row, starting from the cursor's current position, so the cursor
	 * passed in must not have been advanced yet. Columns are looked up by name, so the column
	 * order of select * does not matter. Numeric columns are read with getInt; glucose, weight,
	 * heart rate and sync time are read as strings.
	 */
	private static void cursorParse(ArrayList<HealthLog> healthLogsLst, Cursor c) {
		while (c.moveToNext()) {
			HealthLog healthlog = new HealthLog();
			healthlog.userId = c.getString(c.getColumnIndex("UserId"));
			healthlog.date = c.getString(c.getColumnIndex("Data"));
			healthlog.ADI = c.getInt(c.getColumnIndex("ADI"));
			healthlog.consumption = c.getInt(c.getColumnIndex("Consumption"));
			healthlog.fastingBloodGlucose = c.getString(c.getColumnIndex("fastingBloodGlucose"));
			healthlog.insulin = c.getInt(c.getColumnIndex("Insulin"));
			healthlog.hypotensor = c.getInt(c.getColumnIndex("Hypotensor"));
			healthlog.bloodPressure = c.getInt(c.getColumnIndex("BloodPressure"));
			healthlog.insulin = c.getInt(c.getColumnIndex("Insulin"));
			healthlog.hypotensor = c.getInt(c.getColumnIndex("Hypotensor"));
			healthlog.stapleFood = c.getInt(c.getColumnIndex("StapleFood"));
			healthlog.greenStuff = c.getInt(c.getColumnIndex("GreenStuff"));
			healthlog.fruit = c.getInt(c.getColumnIndex("Fruit"));
			healthlog.meat = c.getInt(c.getColumnIndex("Meat"));
			healthlog.milk = c.getInt(c.getColumnIndex("Milk"));
			healthlog.lightPhysical = c.getInt(c.getColumnIndex("QrecordStep"));
			healthlog.middlePhysical = c.getInt(c.getColumnIndex("MrecordStep"));
			healthlog.heavyPhysical = c.getInt(c.getColumnIndex("HrecordStep"));
			healthlog.bodyWeight = c.getString(c.getColumnIndex("BodyWeight"));
			healthlog.heartRate = c.getString(c.getColumnIndex("HeartRate"));
			healthlog.systolicPressure = c.getInt(c.getColumnIndex("systolicPressure"));
			healthlog.synchronizationTime = c.getString(c.getColumnIndex("synchronizationTime"));
			healthLogsLst.add(healthlog);
		}
	}

	/**
	 * 更新健康日志
	 * 
	 * @param healthlog
	 */
	public static void updateHealthLog(HealthLog healthlog) {
		// Only rows that already match the record's userId and date are changed; if none match,
		// nothing is written. Columns not put into the values, such as synchronizationTime, keep
		// their stored values.
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("UserId", healthlog.userId);
				values.put("Data", healthlog.date);
				values.put("ADI", healthlog.ADI);
				values.put("Consumption", healthlog.consumption);
				values.put("fastingBloodGlucose", healthlog.fastingBloodGlucose);
				values.put("Insulin", healthlog.insulin);
				values.put("Hypotensor", healthlog.hypotensor);
				values.put("BloodPressure", healthlog.bloodPressure);
				values.put("StapleFood", healthlog.stapleFood);
				values.put("GreenStuff", healthlog.greenStuff);
				values.put("Fruit", healthlog.fruit);
				values.put("Meat", healthlog.meat);
				values.put("Milk", healthlog.milk);
				values.put("QrecordStep", healthlog.lightPhysical);
				values.put("MrecordStep", healthlog.middlePhysical);
				values.put("HrecordStep", healthlog.heavyPhysical);
				values.put("BodyWeight", healthlog.bodyWeight);
				values.put("HeartRate", healthlog.heartRate);
				values.put("systolicPressure", healthlog.systolicPressure);
				dbSqlite.update("healthlog", values, "UserId=? and Data=? ", new String[] { healthlog.userId, healthlog.date });
				dbSqlite.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 查询最大日期
	 * 
	 * @param userID
	 */
	public static String selectMaxDate(String userID) {
		// Returns null when there is no helper. Otherwise it returns the largest Data string for
		// the user, or an empty string if the query throws.
		DBHelper dbhelper = DBHelper.getInstance("main.db");
		if (dbhelper == null) {
			return null;
		}
		String maxdata = "";
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbhelper.getWritableDatabase();
			// MAX over text compares characters in order, so the result is the latest date only if
			// dates are stored in a sortable format such as yyyy-MM-dd.
			String sql = "Select max(Data) as maxdata FROM healthlog WHERE UserId = ?";
			c = db.rawQuery(sql, new String[] { userID });
			if (c != null) {
				// An aggregate query without GROUP BY always returns one row; for a user with no
				// rows its value is SQL NULL, and getString returns null.
				if (c.moveToNext()) {
					maxdata = c.getString(c.getColumnIndex("maxdata"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return maxdata;
	}

	/**
	 * 查询指定时间段内的病例
	 * 
	 * @param userID
	 * @param firstDate
	 * @param lastDate
	 * @return
	 */
	public static ArrayList<HealthLog> getCurrentMonthHealthLog(String userID, String firstDate, String lastDate) {
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			ArrayList<HealthLog> healthLogLst = new ArrayList<HealthLog>();
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				// BETWEEN includes both ends and compares strings here, so firstDate and lastDate
				// must use the stored date format.
				String sql = "Select * FROM healthlog WHERE UserId = ? and Data BETWEEN ? AND  ?";
				Cursor c = dbSqlite.rawQuery(sql, new String[] { userID, firstDate, lastDate });
				if (c != null) {
					cursorParse(healthLogLst, c);
				}
				c.close();
				dbSqlite.close();
			} catch (Exception e) {
			}
			// Returns null rather than an empty list when no rows fall in the range.
			return healthLogLst.size() == 0 ? null : healthLogLst;
		} else
			return null;
	}
}
