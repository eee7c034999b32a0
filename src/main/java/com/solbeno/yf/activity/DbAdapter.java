/*
 * Opens the named database at schema version 1 with the default cursor factory. onCreate and
 * onUpgrade are empty, so a new file starts with no tables.
 */
package com.solbeno.yf.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named database; the callers create their own tables through Operatdb.
 */
public class DbAdapter extends SQLiteOpenHelper {

	public DbAdapter(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
