/*
 * Fixes the database file to downloadHistory.db and passes history saves and deletes straight
 * through to DataSourceBase.
 */
package com.elberen.database;

import android.content.Context;
import android.os.Bundle;

public class HistoryDataSource extends DataSourceBase {

	private static final String DATABASE_NAME = "downloadHistory.db";

	public HistoryDataSource(Context context) 
	{
		super(context, DATABASE_NAME);
	}

	public void saveHistory(Bundle details)
	{
		save(details);
	}
	
	public void deleteHistory(String reference)
	{
		// reference must be the row's _id as text.
		delete(reference);
	}
	
	public void saveHistoryItem(HistoryItem item)
	{
		saveItem(item);
	}
}
