/*
 * Runs raw SQL strings against "test.db" through a DbAdapter held in a static field. The
 * constructor must run first, because the static methods all read dbHelper. Update, Add and delete
 * report only whether execSQL threw an SQLException. Search turns the first three columns of each
 * row into JSON objects, and tabbleIsExist checks the schema table.
 */
package com.solbeno.yf.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Operatdb {
	/**
	 * Static, so every construction overwrites them and the static methods use the most recent
	 * helper.
	 */
	private static Context context;
	static DbAdapter dbHelper;

	/**
	 * The database file is "test.db" whatever dbname is passed.
	 */
	public Operatdb(Context context, String dbname, String exc) {
		this.context = context;
		dbHelper = new DbAdapter(context,"test.db");
	}

	/*
	 * 更新语句execSQL 
	 */
	public static boolean Update(String sql) {
		// Returns true only when execSQL completes; it then closes the database. Exceptions other
		// than SQLException propagate.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean isOk = false;
		try {
			
			db.execSQL(sql);
			db.close();
			isOk = true;
		} catch (SQLException e) {
			Log.i("err", "update failed");
		}
		return isOk;
	}
    /*
     * 搜索语句  RawQuery
     */
	public static JSONArray Search(String sql, int total) {
		// Each row must supply id, name and sign in columns 0 to 2. Rows go to indices starting at
		// total: total 2 with two rows fills 2 and 3, and JSONArray pads 0 and 1 with null.
		JSONArray jput = new JSONArray();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			String output_id = cursor.getString(0);
			String person_name = cursor.getString(1);
			String sign = cursor.getString(2);
			JSONObject json = new JSONObject();
			try {
				json.put("id", output_id);
				json.put("name", person_name);
				json.put("sign", sign);
				jput.put(total, json);
				total++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return jput;
	}

/*
 * 增加语句execSQL
 */
	public static boolean Add(String sql) {
			// Same flow as Update: true only if execSQL returns, and the database is closed after
			// success.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			boolean isOk=false;
			try {
				db.execSQL(sql);
				db.close();
				isOk=true;
			} catch (SQLException e) {
				Log.i("err", "insert failed");
			}
			return isOk;

	}

	/*
	 * 删除语句
	 */
	public static boolean delete(String sql) {

		// Opening the database is inside the try, so an SQLException there also yields false.
		// Unlike Update and Add, the database is left open.
		boolean isOk = false;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(sql);
			isOk = true;
		} catch (SQLException e) {
			Log.i("err", "delete failed");
		}
		return isOk;

	}

	/**
	 * A null name returns false at once, and any exception during the query also yields false.
	 */
	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// The name is bound as a parameter after trimming, so " users " matches a table named
			// "users".
			String sql = "select count(*) as c from Sqlite_master where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}

}
