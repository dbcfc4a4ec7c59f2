/*
 * Holds one speedTest row, and its _id is the key that delete matches.
 */
package com.elberen.database;

public class HistoryItem {

	public int _id;
	public String type;
	public String date;
	public String download;
	public String upload;
	public String latency;
}
