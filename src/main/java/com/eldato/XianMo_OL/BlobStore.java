/*
 * Stores named byte arrays as rows of one SQLite table, with a name column as the key and a data
 * blob column. open must run first, because it sets the table name and creates the helper that
 * save and load both use. save looks the name up and then either inserts or updates, so saving a
 * name again replaces its data instead of adding a row. load returns the stored blob, or null when
 * no row matches.
 */
package com.eldato.XianMo_OL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BlobStore {
	  static String tableName;
	  private static EscortDatabaseHelper helper;

	  /**
	   * The table name is joined straight into the SQL text, while the name value is passed as a
	   * bound parameter.
	   */
	  private static Cursor query(SQLiteDatabase database, String name)
	  {
	    return database.rawQuery("select * from " + tableName + " where name = ?", new String[] { name });
	  }

	  public static void open(Context context, String path, String table) {
	    tableName = table;
	    helper = new EscortDatabaseHelper(context, path, null, 1);
	  }

	  public static void save(String path, byte[] data)
	  {
	    if (data != null)
	    {
	      // The lookup decides the write below: saving "a" twice inserts a row on the first call
	      // and updates that row on the second.
	      SQLiteDatabase readableDatabase = helper.getReadableDatabase();
	      Cursor cursor = query(readableDatabase, path);

	      ContentValues values = new ContentValues();
	      values.put("name", path);
	      values.put("data", data);
	      SQLiteDatabase writableDatabase = helper.getWritableDatabase();

	      if (!cursor.moveToNext()) {
	    	  writableDatabase.insert(tableName, null, values);
	      }
	      else {
	    	  writableDatabase.update(tableName, values, "name = ?", new String[] { path });
	      }

	      cursor.close();
	      readableDatabase.close();
	      writableDatabase.close();
	    }
	    else {
	      // Null data writes nothing and only logs the path.
	      TextLog.print("要存储的数据为空，错误码：" + path);
	    }
	  }

	  public static byte[] load(String path)
	  {
	    byte[] data = null;
	    SQLiteDatabase readableDatabase = helper.getReadableDatabase();
	    Cursor cursor = query(readableDatabase, path);

	    // Only the first matching row is read; with no match the method logs and returns null.
	    if (cursor.moveToNext()) {
	      data = cursor.getBlob(cursor.getColumnIndex("data"));
	    }
	    else {
	      TextLog.print("要读取的数据不存在，错误码：" + path);
	    }

	    cursor.close();
	    readableDatabase.close();

	    return data;
	  }

}
