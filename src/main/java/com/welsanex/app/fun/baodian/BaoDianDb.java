/*
 * Accesses the "blood" table of "main.db" through DBHelper on behalf of BaoDianBean. Each method
 * fetches the helper by name, does nothing when it is null, and closes after use. All methods
 * except deleteBaodian are static and synchronized on the class. cursorParse adds one bean per
 * returned row without reading any column.
 */
package com.welsanex.app.fun.baodian;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsanex.app.utils.DBHelper;

import java.util.ArrayList;

public class BaoDianDb {

	
	 
	public synchronized static void insertBaodian( BaoDianBean baodianBean){
	 
		// A null helper makes the call a silent no-op.
		DBHelper dbHelp=DBHelper.getInstance("main.db");
		if(dbHelp!=null){
			SQLiteDatabase db = dbHelp.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			db.insert("blood", null, values);
			db.close();
		}
	}
	
	
	
	

	/**
	 * Returns null, not an empty list, when the helper is missing or the table has no rows, so
	 * callers must check for null.
	 */
	public synchronized static ArrayList<BaoDianBean> getBaodianAll() {
		 
		ArrayList<BaoDianBean> beans = null;
		DBHelper dbHelp=DBHelper.getInstance("main.db");
		if(dbHelp!=null){
			SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
			Cursor queryResult = dbSqlite.query("blood", 
					new String[]{}, null,null, null, null, null);
			// A non-empty cursor is the only path that creates the list.
			if(queryResult != null && queryResult.getCount() != 0){
				beans = new ArrayList<BaoDianBean>();
				cursorParse(beans, queryResult);
			}			
			// The cursor is closed whether or not rows were read.
			if(queryResult != null){
				queryResult.close();
			}
			dbHelp.close();
		}
		
		return beans;
	}

	 

	/**
	 * Binds t as a query argument on the type column. The null result follows the same rules as
	 * getBaodianAll.
	 */
	public synchronized static ArrayList<BaoDianBean> getBaodianByType(String t) {

		ArrayList<BaoDianBean> beans = null;
	
		DBHelper dbHelp=DBHelper.getInstance("main.db");
		if(dbHelp!=null){
			SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
			Cursor queryResult = dbSqlite.query("blood", 
					new String[]{}, "type=?",new String[]{t}, null, null, null);
			if(queryResult != null && queryResult.getCount() != 0){
				beans = new ArrayList<BaoDianBean>();
				cursorParse(beans, queryResult);
			}			
			if(queryResult != null){
				queryResult.close();
			}
			dbHelp.close();
		}
		
		return beans;
	}

	/**
	 * Passing a null where clause removes every row in the table.
	 */
	public void deleteBaodian() {
		 
		DBHelper dbHelp=DBHelper.getInstance("main.db");
		if(dbHelp!=null){ 
			SQLiteDatabase dbSqlite = dbHelp.getWritableDatabase();
			dbSqlite.delete("blood", null, null);
			dbSqlite.close();
		}
		
	}
	 

	
	
	/**
	 * The cursor starts before the first row, so each moveToNext visits one row and creates one
	 * bean, until it returns false.
	 */
	private static void cursorParse(ArrayList<BaoDianBean> beans, Cursor cursor) {
		while(cursor.moveToNext()){
			BaoDianBean bean = new BaoDianBean();

			beans.add(bean);
		}
	}

	
	
	
}
