/*
 * Opens the app's SQLite database through SQLiteOpenHelper as one shared instance. checkDatabase()
 * stores the application context and forces the first open, which runs onCreate to build the
 * tables. getInstance() returns that instance, or builds one from MyApplication's context if none
 * exists yet. Both static methods are synchronized on the class.
 */
package com.welsanex.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welsanex.app.application.MyApplication;

/**
 * 本地数据库 main.db：血糖表 blood，健康日志表 healthlog
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "main.db";
	private static final int DB_VERSION = 1;

	private static Context mContext;
	private static DBHelper mInstance;

	private DBHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
	}

	/**
	 * 启动时调用：保存 Application Context，创建并打开数据库
	 */
	public static synchronized void checkDatabase(Context context) {
		// The application context is kept instead of the one passed in, so the static field never
		// holds an Activity.
		mContext = context.getApplicationContext();
		if (mInstance == null) {
			mInstance = new DBHelper(mContext, DB_NAME);
		}
		// Forcing the open here makes onCreate run at start-up rather than on the first query.
		mInstance.getWritableDatabase();
	}

	/**
	 * 返回数据库实例；没有 Context 时返回 null
	 */
	public static synchronized DBHelper getInstance(String dbName) {
		if (mInstance == null) {
			// Falls back to MyApplication only when checkDatabase() has not run yet.
			if (mContext == null && MyApplication.getInstance() != null) {
				mContext = MyApplication.getInstance().getApplicationContext();
			}
			if (mContext != null) {
				mInstance = new DBHelper(mContext, dbName);
			}
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// type 供 BaoDianDb 按类型查询
		db.execSQL("CREATE TABLE IF NOT EXISTS blood(id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, sync INTEGER, date TEXT, "
				+ "yearMonth TEXT, day INTEGER, time TEXT, meal INTEGER, bloodValue TEXT, drug INTEGER, remark TEXT, type TEXT)");
		// UNIQUE(UserId, Data) allows one row per user and Data value, so a plain insert of a
		// second row with the same pair fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS healthlog(UserId TEXT, Data TEXT, ADI INTEGER, Consumption INTEGER, "
				+ "fastingBloodGlucose TEXT, Insulin INTEGER, Hypotensor INTEGER, BloodPressure INTEGER, StapleFood INTEGER, "
				+ "GreenStuff INTEGER, Fruit INTEGER, Meat INTEGER, Milk INTEGER, QrecordStep INTEGER, MrecordStep INTEGER, "
				+ "HrecordStep INTEGER, BodyWeight TEXT, HeartRate TEXT, systolicPressure INTEGER, synchronizationTime TEXT, "
				+ "UNIQUE(UserId, Data))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有版本 1，暂无升级
	}

	/**
	 * 执行查询，返回第一行第一列（字符串），无结果返回 null
	 */
	public String executeScalar(String sql, String[] args) {
		String result = null;
		Cursor cursor = getWritableDatabase().rawQuery(sql, args);
		// Only column 0 of the first row is read, and any further rows are ignored.
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}
}
