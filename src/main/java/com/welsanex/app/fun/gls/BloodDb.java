/*
 * Static access layer for the "blood" table in main.db. Each method takes the DBHelper singleton,
 * opens a writable database, runs one statement and closes the database. Every public method
 * except getAllBloodCountByUid is synchronized on the class, so they never run at the same time.
 * Queries share an eleven-column projection and turn rows into BloodBean objects, either through
 * cursorParse or through a copy loop capped at a day count. Every method except the count catches
 * and drops exceptions, so callers see false, an empty or partial list, or nothing at all.
 */
package com.welsanex.app.fun.gls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.core.lib.utils.main.UtilityBase;
import com.welsanex.app.utils.DBHelper;

import java.util.ArrayList;

public class BloodDb {

	/**
	 * 添加血糖记录
	 * 
	 * @param blood
	 * @param context
	 * @return 是否插入成功
	 */
	public static synchronized boolean insertBlood(BloodBean blood, Context context) {
		boolean flag = false;
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("uid", blood.getUid());
				cv.put("sync", blood.getSync());
				cv.put("date", blood.getDate());
				cv.put("yearMonth", blood.getYearMonth());
				cv.put("day", blood.getDay());
				cv.put("time", blood.getTime());
				cv.put("meal", blood.getMeal());
				cv.put("bloodValue", blood.getBloodValue());
				cv.put("drug", blood.getDrug());
				cv.put("remark", blood.getRemark());
				long rowId = dbSqlite.insert("blood", null, cv);
				dbSqlite.close();
				// insert returns -1 on failure, so only a positive row id counts as success.
				flag = (rowId > 0);

				// Observers of this URI are notified after every insert that did not throw,
				// including one where insert returned -1.
				Uri uri = Uri.parse("content://com.welsanex.candylepu.blood.change");
				context.getContentResolver().notifyChange(uri, null);

			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * 获取血糖记录列表
	 */
	public static synchronized ArrayList<BloodBean> getBloods() {
		ArrayList<BloodBean> bloods = new ArrayList<BloodBean>();
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp == null) {
			// Unlike the other queries, this one returns null rather than an empty list when no
			// helper exists.
			bloods = null;
		} else {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				// No selection and no order, so rows of all users come back in table order.
				Cursor cursor = dbSqlite.query("blood", new String[] { "id", "uid", "sync", "date", "yearMonth", "day", "time", "meal",
						"bloodValue", "drug", "remark" }, null, null, null, null, null);

				cursorParse(bloods, cursor);
				cursor.close();

				dbSqlite.close();

			} catch (Exception e) {
			}
		}

		return bloods;

	}

	/**
	 * 获取血糖记录列表
	 */
	public static synchronized ArrayList<BloodBean> getBloodsByUid(String uid) {
		ArrayList<BloodBean> bloods = new ArrayList<BloodBean>();
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				Cursor cursor = dbSqlite.query("blood", new String[] { "id", "uid", "sync", "date", "yearMonth", "day", "time", "meal",
						"bloodValue", "drug", "remark" }, "uid=?", new String[] { uid }, null, null, null);

				cursorParse(bloods, cursor);
				cursor.close();

				dbSqlite.close();

			} catch (Exception e) {
			}
		}

		return bloods;

	}

	/**
	 * Both uid and yearMonth must equal the stored strings exactly; results are sorted by day
	 * descending, so the latest day of the month comes first.
	 */
	public static synchronized ArrayList<BloodBean> getBloodsByYearMonth(String uid, String yearMonth) {
		ArrayList<BloodBean> bloods = new ArrayList<BloodBean>();
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				Cursor cursor = dbSqlite.query("blood", new String[] { "id", "uid", "sync", "date", "yearMonth", "day", "time", "meal",
						"bloodValue", "drug", "remark" }, "uid=? and yearMonth=?", new String[] { uid, yearMonth }, null, null,
						"day desc");

				cursorParse(bloods, cursor);
				cursor.close();

				dbSqlite.close();

			} catch (Exception e) {
			}
		}

		return bloods;

	}

	public static synchronized ArrayList<BloodBean> getBloodsBySync(String uid, int sync) {
		ArrayList<BloodBean> bloods = new ArrayList<BloodBean>();
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				Cursor cursor = dbSqlite.query("blood", new String[] { "id", "uid", "sync", "date", "yearMonth", "day", "time", "meal",
						"bloodValue", "drug", "remark" }, "uid=? and sync=?", new String[] { uid, String.valueOf(sync) }, null, null,
						null);

				cursorParse(bloods, cursor);
				cursor.close();

				dbSqlite.close();

			} catch (Exception e) {
			}
		}
		return bloods;

	}
	

	/**
	 * Matches one user, date and meal, and can return several rows if more than one reading shares
	 * that key.
	 */
	public static synchronized ArrayList<BloodBean> getBloodsByDateMeal(String uid, String date, int meal) {
		ArrayList<BloodBean> bloods = new ArrayList<BloodBean>();
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				Cursor cursor = dbSqlite.query("blood", new String[] { "id", "uid", "sync", "date", "yearMonth", "day", "time", "meal",
						"bloodValue", "drug", "remark" }, "uid=? and date=? and meal=?", new String[] { uid, date, String.valueOf(meal) },
						null, null, null);

				cursorParse(bloods, cursor);
				cursor.close();

				dbSqlite.close();

			} catch (Exception e) {
			}
		}

		return bloods;
	}
	
	public static synchronized ArrayList<BloodBean> getPreviousBloodsByDateMeal(String uid, String date, int meal) {
		ArrayList<BloodBean> bloods = new ArrayList<BloodBean>();
		
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				// SQLite places the selection after WHERE, so the ORDER BY and LIMIT inside it
				// take effect. The result is at most one row: the greatest date strictly below the
				// given one for that meal. With dates a < b < c and c passed in, the row dated b
				// comes back.
				Cursor cursor = dbSqlite.query("blood", new String[] { "id", "uid", "sync", "date", "yearMonth", "day", "time", "meal",
						"bloodValue", "drug", "remark" }, "uid=? and date<? and meal=? ORDER BY  date DESC LIMIT 1", new String[] { uid, date, String.valueOf(meal) },
						null, null, null);

				cursorParse(bloods, cursor);
				cursor.close();

				dbSqlite.close();

			} catch (Exception e) {
			}
		}

		return bloods;
	}

	public static synchronized void updateBlood(Context context, BloodBean blood) {
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("uid", blood.getUid());
				cv.put("sync", blood.getSync());
				cv.put("date", blood.getDate());
				cv.put("yearMonth", blood.getYearMonth());
				cv.put("day", blood.getDay());
				cv.put("time", blood.getTime());
				cv.put("meal", blood.getMeal());
				cv.put("bloodValue", blood.getBloodValue());
				cv.put("drug", blood.getDrug());
				cv.put("remark", blood.getRemark());

				// Rows are matched by uid, date and meal rather than by id, so every row sharing
				// that key receives the same values.
				dbSqlite.update("blood", cv, "uid=? and date=? and meal=?", new String[] { blood.getUid(), blood.getDate(), String.valueOf(blood.getMeal()) });

				dbSqlite.close();

			} catch (Exception e) {
			}
		}
	}

	public static synchronized void deleteBloodByUid(Context context, String uid) {
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				dbSqlite.delete("blood", "uid=?", new String[] { uid });
				dbSqlite.close();
			} catch (Exception e) {
			}
		}
	}

	public static synchronized void deleteBloodByUidMonthSync(Context context, String uid, String yearMonth, int sync) {
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				// Only rows in that month whose sync equals the given value are removed; rows with
				// other sync values stay.
				dbSqlite.delete("blood", "uid=? and yearMonth=? and sync=?", new String[] { uid, yearMonth, String.valueOf(sync) });
				dbSqlite.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Appends to the caller's list instead of creating one. Columns are looked up by name, so the
	 * cursor must hold all eleven columns that these queries project.
	 */
	private static void cursorParse(ArrayList<BloodBean> bloodArray, Cursor cursor) {
		while (cursor.moveToNext()) {
			BloodBean blood = new BloodBean();
			blood.setId(cursor.getInt(cursor.getColumnIndex("id")));
			blood.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			blood.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
			blood.setDate(cursor.getString(cursor.getColumnIndex("date")));
			blood.setYearMonth(cursor.getString(cursor.getColumnIndex("yearMonth")));
			blood.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			blood.setTime(cursor.getString(cursor.getColumnIndex("time")));
			blood.setMeal(cursor.getInt(cursor.getColumnIndex("meal")));
			blood.setBloodValue(cursor.getString(cursor.getColumnIndex("bloodValue")));
			blood.setDrug(cursor.getInt(cursor.getColumnIndex("drug")));
			blood.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
			bloodArray.add(blood);
		}
	}
	
	/**
	 * 获取血糖记录列表更具自己规定的天数
	 */
	public static synchronized ArrayList<BloodBean> getLatestBreakfastBloods(String uid, int dayNum) {
		ArrayList<BloodBean> bloods = new ArrayList<BloodBean>();
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				Cursor cursor = dbSqlite.query("blood", new String[] { "id", "uid", "sync", "date", "yearMonth", "day", "time", "meal",
						"bloodValue", "drug", "remark" }, "uid=? and meal = 2", new String[] { uid }, "date", null, "date DESC");
				// When moveToNext returns false, the remaining passes add nothing. For example,
				// dayNum 7 with readings on 3 dates yields 3 beans, and dayNum 0 yields none.
				for(int i = 0;i < dayNum;i ++){
					if(cursor.moveToNext()){
						BloodBean blood = new BloodBean();
						blood.setId(cursor.getInt(cursor.getColumnIndex("id")));
						blood.setUid(cursor.getString(cursor.getColumnIndex("uid")));
						blood.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
						blood.setDate(cursor.getString(cursor.getColumnIndex("date")));
						blood.setYearMonth(cursor.getString(cursor.getColumnIndex("yearMonth")));
						blood.setDay(cursor.getInt(cursor.getColumnIndex("day")));
						blood.setTime(cursor.getString(cursor.getColumnIndex("time")));
						blood.setMeal(cursor.getInt(cursor.getColumnIndex("meal")));
						blood.setBloodValue(cursor.getString(cursor.getColumnIndex("bloodValue")));
						blood.setDrug(cursor.getInt(cursor.getColumnIndex("drug")));
						blood.setRemark(cursor.getString(cursor.getColumnIndex("remark")));

						bloods.add(blood);
					}
				}
				cursor.close();
				dbSqlite.close();

			} catch (Exception e) {
			}
		}

		return bloods;

	}
	
	/**
	 * 获取 Md（05-06） 血糖记录列表
	 */
	public static synchronized ArrayList<BloodBean> getBreakfastBloodsUpTo(String date,String uid, int dayNum) {
		ArrayList<BloodBean> bloods = new ArrayList<BloodBean>();
		DBHelper dbHelp = DBHelper.getInstance("main.db");
		if (dbHelp != null) {
			try {
				SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
				Cursor cursor = dbSqlite.query("blood", new String[] { "id", "uid", "sync", "date", "yearMonth", "day", "time", "meal",
						"bloodValue", "drug", "remark" }, "uid=? and date <= ? and meal = 2", new String[] { uid, date }, "date", null, "date DESC");
				for(int i = 0;i < dayNum;i ++){
					if(cursor.moveToNext()){
						BloodBean blood = new BloodBean();
						blood.setId(cursor.getInt(cursor.getColumnIndex("id")));
						blood.setUid(cursor.getString(cursor.getColumnIndex("uid")));
						blood.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
						blood.setDate(cursor.getString(cursor.getColumnIndex("date")));
						blood.setYearMonth(cursor.getString(cursor.getColumnIndex("yearMonth")));
						blood.setDay(cursor.getInt(cursor.getColumnIndex("day")));
						blood.setTime(cursor.getString(cursor.getColumnIndex("time")));
						blood.setMeal(cursor.getInt(cursor.getColumnIndex("meal")));
						blood.setBloodValue(cursor.getString(cursor.getColumnIndex("bloodValue")));
						blood.setDrug(cursor.getInt(cursor.getColumnIndex("drug")));
						blood.setRemark(cursor.getString(cursor.getColumnIndex("remark")));

						bloods.add(blood);
					}
				}
				cursor.close();
				dbSqlite.close();

			} catch (Exception e) {
			}
		}
		return bloods;
	}



	/**
	 * 获取用户血糖总条数
	 * @param uid
	 * @return 此用户对应的血糖总条数
	 */
	public static int getAllBloodCountByUid(String uid) {
		int count = 0;
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if(dbHelper != null) {
			// Counts in SQL rather than loading the rows; the scalar comes back as a string and is
			// parsed to an int.
			String allBloodCountSql = "select count(*) from blood where uid=?";
			String strCount = dbHelper.executeScalar(allBloodCountSql, new String[]{uid});
			count = UtilityBase.parseInt(strCount);
		}
		return count;
	}

}
