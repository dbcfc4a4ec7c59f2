/*
 * Opens or creates the SQLite database named by the caller at schema version 1. On first creation
 * it builds a single table keyed by an autoincrement _id.
 */
package com.elberen.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the speedTest table, with its columns in the order that getHistoryList() reads them.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context, String dbName)
	{
		super(context, dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Every measurement column is text, so values come back exactly as the strings that were
		// saved, e.g. "10.5" stays "10.5".
		db.execSQL("CREATE TABLE speedTest (_id integer primary key autoincrement, type text, date text, "
				+ "download text, upload text, latency text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// There is only the first version of the schema.
	}
}
