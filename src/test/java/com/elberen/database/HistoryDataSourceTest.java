/*
 * Checks HistoryDataSource end to end in a Robolectric application context: opening, saving one
 * row from a Bundle and one from a HistoryItem, listing them, deleting one by id and closing.
 * getIsDbOpen must follow open and close, and each list call must reflect the writes made before
 * it.
 */
package com.elberen.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryDataSourceTest {

	@Test
	public void savesReadsBackAndDeletesOneRow() {
		HistoryDataSource datasource = new HistoryDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		assertTrue(datasource.getIsDbOpen());

		// The Bundle keys are the speedTest column names.
		Bundle details = new Bundle();
		details.putString("type", "Wi-Fi");
		details.putString("date", "2026-12-01 10:00");
		details.putString("download", "10.5");
		details.putString("upload", "2.1");
		details.putString("latency", "30");
		datasource.saveHistory(details);
		HistoryItem item = new HistoryItem();
		item.type = "4G";
		item.date = "2026-12-02 11:00";
		item.download = "20.0";
		item.upload = "5.5";
		item.latency = "45";
		datasource.saveHistoryItem(item);

		List<HistoryItem> list = datasource.getHistoryList();
		assertEquals(2, list.size());
		// The row saved second comes back at index 0, so the listing puts it ahead of the earlier
		// one.
		assertItem(list.get(0), "4G", "2026-12-02 11:00", "20.0", "5.5", "45");
		assertItem(list.get(1), "Wi-Fi", "2026-12-01 10:00", "10.5", "2.1", "30");

		// deleteHistory takes the id as a string; removing the first listed row must leave only
		// the Wi-Fi row.
		datasource.deleteHistory(String.valueOf(list.get(0)._id));
		list = datasource.getHistoryList();
		assertEquals(1, list.size());
		assertEquals("Wi-Fi", list.get(0).type);

		datasource.close();
		assertFalse(datasource.getIsDbOpen());
	}

	private static void assertItem(HistoryItem item, String type, String date, String download, String upload,
			String latency) {
		assertEquals(type, item.type);
		assertEquals(date, item.date);
		assertEquals(download, item.download);
		assertEquals(upload, item.upload);
		assertEquals(latency, item.latency);
	}
}
