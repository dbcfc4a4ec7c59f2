/*
 * Wraps one SQLite database, opened through MySQLiteHelper, holding a speedTest table of
 * speed-test results. open() must run first, because save, saveItem, getHistoryList, delete,
 * clearDB and getIsDbOpen all work through the database field that open() sets. Rows carry type,
 * date, download, upload and latency text and are read back newest first as HistoryItem objects.
 */
package com.elberen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class DataSourceBase {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String databaseName;

	DataSourceBase(Context context, String dbName) 
	{
		this.databaseName = dbName;
		this.dbHelper  = new MySQLiteHelper(context,this.databaseName);
	}

	/**
	 * Open the database
	 * @throws SQLException
	 */
	public void open() throws SQLException 
	{
		this.database = this.dbHelper.getWritableDatabase();
	}

	/**
	 * Close the database
	 */
	public void close() 
	{
		this.dbHelper.close();
	}

	/**
	 * Save the item
	 */
	public void save(Bundle details)
	{

		ContentValues values = new ContentValues();
		values.put("type", details.getString("type"));
		values.put("date", details.getString("date"));
		values.put("download",details.getString("download"));
		values.put("upload", details.getString("upload"));
		values.put("latency", details.getString("latency"));
		
		// insert returns the new row id, or -1 if the insert failed, and only the log shows which.
		long result = database.insert("speedTest", null,values);
		Log.d("result",result+"");
	}

	/**
	 * Store a Item
	 */
	public void saveItem(HistoryItem item)
	{
	
		ContentValues values = new ContentValues();
		values.put("type", item.type);
		values.put("date", item.date);
		values.put("download",item.download);
		values.put("upload", item.upload);
		values.put("latency", item.latency);
		
		long result = database.insert("speedTest", null,values);
		Log.d("result",result+"");
	}
	
	/**
	 * Get a list of all the download
	 */
	public ArrayList<HistoryItem> getHistoryList()
	{
		ArrayList<HistoryItem> tempList = new ArrayList<HistoryItem>();

		// Sorting by _id descending puts the most recently inserted result first.
		String query = "SELECT * FROM speedTest ORDER BY _id DESC" ;

		Cursor cursor = database.rawQuery(query, null);

		if(cursor != null)
		{	
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs and an empty list is returned.
			for(cursor.moveToFirst();!(cursor.isAfterLast());cursor.moveToNext())
			{

				// Columns are read by position, so the table must keep the order _id, type, date,
				// download, upload, latency.
				int _id = cursor.getInt(0);
				String type = cursor.getString(1);
				String date= cursor.getString(2);
				String download = cursor.getString(3);
				String upload = cursor.getString(4);
				String latency = cursor.getString(5);

				try
				{	
					HistoryItem item = new HistoryItem();
					
					item._id = _id;
					item.type = type;
					item.date = date;
					item.download = download;
					item.upload = upload;
					item.latency = latency;

					tempList.add(item);

				}
				catch (Exception e) {
				}
			}
			cursor.close();	
		}

		return tempList;
	}
	
	/**
	 * Delete a history item
	 */
	public void delete(String _id)
	{
		// The id is bound as a query argument and matched against _id, so a value that matches no
		// row deletes nothing.
		database.delete("speedTest", "_id = ?", new String[]{_id});		
	}
	
	/**
	 * Clear database
	 */
	public void clearDB()
	{
		// A null where clause removes every row but keeps the table.
		database.delete("speedTest", null, null);		

	}
	
	/**
	 * Check if the database is open
	 */
	public boolean getIsDbOpen()
	{
		return database.isOpen();
	}
}
