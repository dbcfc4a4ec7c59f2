/*
 * Launches HistoryActivity through the app's launch intent under Robolectric and checks the screen
 * against rows written straight into HistoryDataSource. The tests cover row order and field texts,
 * an empty table, Clear All wiping both screen and storage, and the start button returning result
 * code 1 and finishing. A launch must also produce log entries from the Flurry and AdView stubs.
 */
package com.valdatra.meter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberen.database.HistoryDataSource;
import com.elberen.database.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/**
	 * Shared by save and launch, so rows written here are the ones the activity reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherListsSavedResultsNewestFirst() {
		save("Wi-Fi", "2026-12-01 10:00", "10.5", "2.1", "30");
		save("4G", "2026-12-02 11:00", "20.0", "5.5", "45");

		HistoryActivity activity = launch();

		assertTrue(activity.getApplication() instanceof App);
		ViewGroup rows = activity.findViewById(R.id.scrollContainer);
		assertEquals(2, rows.getChildCount());
		assertRow(rows.getChildAt(0), "4G", "2026-12-02 11:00", "20.0", "5.5", "45");
		assertRow(rows.getChildAt(1), "Wi-Fi", "2026-12-01 10:00", "10.5", "2.1", "30");
		// The stubs only log, so an entry under their tag shows that the call was made during
		// launch.
		assertFalse(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
	}

	@Test
	public void emptyTableShowsNoRows() {
		ViewGroup rows = launch().findViewById(R.id.scrollContainer);
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void clearAllEmptiesTableAndScreen() {
		save("Wi-Fi", "2026-12-01 10:00", "10.5", "2.1", "30");
		HistoryActivity activity = launch();
		ViewGroup rows = activity.findViewById(R.id.scrollContainer);
		assertEquals(1, rows.getChildCount());

		activity.findViewById(R.id.clearAll).performClick();

		assertEquals(0, rows.getChildCount());
		// A fresh launch reads the table again, proving Clear All reached storage and not only the
		// views.
		ViewGroup reopened = launch().findViewById(R.id.scrollContainer);
		assertEquals(0, reopened.getChildCount());
	}

	@Test
	public void startButtonReturnsResultOneAndFinishes() {
		HistoryActivity activity = launch();

		activity.findViewById(R.id.imageView1).performClick();

		// The start button sets result code 1 before finishing.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	private HistoryActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that HistoryActivity is the screen the launcher opens.
		assertEquals(HistoryActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(HistoryActivity.class, launch).setup().get();
	}

	private void save(String type, String date, String download, String upload, String latency) {
		HistoryItem item = new HistoryItem();
		item.type = type;
		item.date = date;
		item.download = download;
		item.upload = upload;
		item.latency = latency;
		// Each save opens and closes its own data source, so nothing is left open when the
		// activity starts.
		HistoryDataSource datasource = new HistoryDataSource(app);
		datasource.open();
		datasource.saveHistoryItem(item);
		datasource.close();
	}

	private static void assertRow(View cell, String... fields) {
		// The ids follow the field order type, date, download, upload, latency used by the
		// callers.
		int[] ids = {R.id.typeTextView, R.id.dateTextView, R.id.downloadText, R.id.uploadTextView,
				R.id.latencyTextView};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(fields[i], ((TextView) cell.findViewById(ids[i])).getText().toString());
		}
	}
}
