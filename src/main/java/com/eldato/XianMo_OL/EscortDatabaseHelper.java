/*
 * Opens a SQLite database and creates, when missing, a table named by BlobStore.tableName with an
 * integer id key, name text and blob data. Upgrades leave the schema untouched.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class EscortDatabaseHelper  extends SQLiteOpenHelper {

	public EscortDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + BlobStore.tableName+"("
				+ "id integer primary key," + "name varchar," + "data blob)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
