/*
 * Drives ReviewsManager under Robolectric, with a HistoryActivity as its context, to check the
 * review prompt. The tests cover the call-count schedule and the flags that block or stop it. They
 * compare the native AlertDialog, used when the layout id is 0, with the custom reviewdlg layout
 * used otherwise. They also check the store intent sent on Yes and the dialog text askForReview
 * fetches from a config server on port 80 of the loopback address. Every click and asynchronous
 * fetch is followed by idling the main looper, so that callbacks and dismissals have run before
 * the assertions.
 */
package com.evnoza.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnoza.reviews.ReviewsManager.RESULT;
import com.evnoza.reviews.server.RatingsConfigServer;
import com.sun.net.httpserver.HttpServer;
import com.valdatra.meter3.HistoryActivity;
import com.valdatra.meter3.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReviewsManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HistoryActivity activity;
	/**
	 * Collects each RESULT the listener reports, in order; JUnit builds a new test instance per
	 * method, so every test starts with it empty.
	 */
	private final List<RESULT> results = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
	}

	@Test
	public void askForReviewAppliesServedSettingsAndIgnoresFailures() throws Exception {
		// The file name is the app's package name plus .json, which the config server looks up
		// from the request's context parameter.
		Path settings = folder.getRoot().toPath().resolve("com.valdatra.meter3.json");
		// The four strings turn up as the dialog's message and its Yes, Not Now and Never button
		// texts, as assertTexts checks below.
		Files.writeString(settings, "[4, 1, \"Rate us?\", \"Sure\", \"Later\", \"Never ever\"]");
		HttpServer server = RatingsConfigServer.start(folder.getRoot().toPath(), 80);
		try {
			ReviewsManager manager = new ReviewsManager(activity, results::add, R.layout.reviewdlg);
			askAndWait(manager);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTexts(dialog, "Rate us?", "Sure", "Later", "Never ever");
			// After served settings are applied once, this manager's counter reads 1.
			assertEquals(1, manager.getCounterValue());

			// A malformed body and then a missing file (the server answers 404) must both be
			// ignored: the counter stays at 1 and no new dialog replaces the first one.
			Files.writeString(settings, "not json");
			askAndWait(new ReviewsManager(activity, R.layout.reviewdlg));
			Files.delete(settings);
			askAndWait(new ReviewsManager(activity, R.layout.reviewdlg));

			assertEquals(1, manager.getCounterValue());
			assertSame(dialog, ShadowDialog.getLatestDialog());
		} finally {
			// stop(0) closes at once, freeing port 80 for the raw-socket test.
			server.stop(0);
		}
	}

	@Test
	public void askForReviewClosesItsConnection() throws Exception {
		// A bare socket stands in for the server here so the test can see whether the client hangs
		// up after the reply.
		try (ServerSocket server = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
			// askForReview returns true once the request is under way, before any reply has
			// arrived.
			assertTrue(new ReviewsManager(activity, R.layout.reviewdlg).askForReview());
			try (Socket connection = server.accept()) {
				connection.setSoTimeout(10000);
				BufferedReader request = new BufferedReader(
						new InputStreamReader(connection.getInputStream(), StandardCharsets.US_ASCII));
				// Skips the request line and headers up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				// A two-byte body "[]", matching Content-Length 2, so the client has a complete
				// response.
				connection.getOutputStream().write(
						"HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n[]".getBytes(StandardCharsets.US_ASCII));
				// read gives -1 only when the client has closed its end; a connection left open
				// fails with a socket timeout after 10 seconds rather than hanging.
				assertEquals(-1, request.read());
			}
		}
	}

	@Test
	public void scheduleShowsOnThirdAndEveryOtherCallUntilNever() {
		// Layout id 0 selects the native AlertDialog path.
		ReviewsManager manager = new ReviewsManager(activity, results::add, 0);
		List<Integer> shown = new ArrayList<>();
		// Traced: calls 1 and 2 return false, 3 shows, 4 skips, 5 shows again, giving [3, 5].
		for (int call = 1; call <= 5; call++) {
			if (manager.checkReview()) {
				shown.add(call);
			}
		}
		assertEquals(List.of(3, 5), shown);
		assertEquals(RESULT.DISPLAYING, manager.getLastResult());

		// Never on the shown dialog stops every later check, and the last result becomes
		// NOT_DISPLAYED.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(manager.checkReview());
		assertFalse(manager.checkReview());
		assertEquals(RESULT.NOT_DISPLAYED, manager.getLastResult());
	}

	@Test
	public void promptStateBlocksAndResetsTheSchedule() {
		ReviewsManager manager = new ReviewsManager(activity, 0);
		// With the review-sent flag set, checks return false, yet the counter still advances to 3
		// after three calls.
		manager.setReviewSentFlag(true);
		assertTrue(manager.getReviewSentFlagValue());
		checkThreeTimes(manager, false);
		assertEquals(3, manager.getCounterValue());

		manager.setReviewSentFlag(false);
		manager.setNeverClickedFlag(true);
		assertTrue(manager.getNeverClickedFlagValue());
		// Resetting to 0 lets the next block of three be counted afresh, so only the never flag
		// can be blocking it.
		manager.resetCounter();
		assertEquals(0, manager.getCounterValue());
		checkThreeTimes(manager, false);

		manager.setNeverClickedFlag(false);
		manager.resetCounter();
		// With both flags cleared and the counter reset, the third call shows the prompt again.
		checkThreeTimes(manager, true);
	}

	@Test
	public void nativeDialogReportsEachButton() {
		ReviewsManager manager = new ReviewsManager(activity, results::add, 0);
		checkThreeTimes(manager, true);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// These are the default texts, used when no settings have been served.
		assertEquals("Local: Will you please give a quick rating and review of this app in the Play store?",
				shadowOf(alert).getMessage().toString());
		assertEquals("Yes", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Not Now", alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("No. Never", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
		assertReviewSent(manager);
		// showReviewDlg shows the dialog directly, outside the schedule, so Not Now and Never can
		// each be tried on a fresh dialog.
		manager.showReviewDlg();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
		manager.showReviewDlg();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(List.of(RESULT.USER_AGREED, RESULT.USER_DECLINED, RESULT.USER_CLICKED_NEVER), results);
		assertTrue(manager.getNeverClickedFlagValue());
	}

	@Test
	public void customDialogReportsEachButtonAndCloses() {
		ReviewsManager manager = new ReviewsManager(activity, results::add, R.layout.reviewdlg);
		checkThreeTimes(manager, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTexts(dialog, "Local: Will you please give a quick rating and review of this app in the Play store?",
				"Yes", "Not Now", "No. Never");

		// In the custom layout, each button must also dismiss its dialog itself.
		click(dialog.findViewById(R.id.yesButton));
		assertFalse(dialog.isShowing());
		assertReviewSent(manager);
		for (int button : new int[] {R.id.noButton, R.id.neverButton}) {
			manager.showReviewDlg();
			// Each loop pass shows a new dialog, so the latest one is looked up again before
			// clicking.
			dialog = ShadowDialog.getLatestDialog();
			click(dialog.findViewById(button));
			assertFalse(dialog.isShowing());
		}
		assertEquals(List.of(RESULT.USER_AGREED, RESULT.USER_DECLINED, RESULT.USER_CLICKED_NEVER), results);
		assertTrue(manager.getNeverClickedFlagValue());
	}

	/**
	 * Yes must launch an ACTION_VIEW intent on the store page for the app's package and set the
	 * review-sent flag.
	 */
	private void assertReviewSent(ReviewsManager manager) {
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.valdatra.meter3", store.getDataString());
		assertTrue(manager.getReviewSentFlagValue());
	}

	/**
	 * The first two calls never show the prompt; the third shows it only when nothing blocks it.
	 */
	private static void checkThreeTimes(ReviewsManager manager, boolean thirdShows) {
		assertFalse(manager.checkReview());
		assertFalse(manager.checkReview());
		assertEquals(thirdShows, manager.checkReview());
	}

	private static void assertTexts(Dialog dialog, String message, String yes, String notNow, String never) {
		// The ids are in the same order as the texts array, so index i pairs each view with its
		// expected text.
		int[] ids = {R.id.message, R.id.yesButton, R.id.noButton, R.id.neverButton};
		String[] texts = {message, yes, notNow, never};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) dialog.findViewById(ids[i])).getText().toString());
		}
	}

	private static void click(View button) {
		button.performClick();
		// Runs whatever the click queued on the paused main looper, such as dismissal and listener
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The request runs on AsyncTask's serial executor; a marker queued after it runs once it is done. */
	private static void askAndWait(ReviewsManager manager) throws InterruptedException {
		assertTrue(manager.askForReview());
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Fails after 30 seconds if the executor has not drained.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// Anything the finished task posted back to the main thread runs only once the main looper
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
