/*
 * Sends the install-referrer broadcast to the app under Robolectric and reads the stub logs
 * afterwards. They must show the receivers the manifest registers tracking an /AppInstall page
 * view and passing the referrer to the tracker only when one is present. The intent must also
 * reach AarkiInstallReceiver exactly once.
 */
package com.valdatra.meter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void referrerBroadcastIsTrackedAndHandedOn() {
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"));

		List<String> tracked = messages("GoogleAnalyticsTracker");
		assertTrue(tracked.contains("setReferrer utm_source=shop"));
		assertTrue(tracked.contains("trackPageView /AppInstall"));
		assertEquals(1, messages("AarkiInstallReceiver").size());
		// The Aarki stub logs the extra as "referrer=" plus its value, so the referrer must arrive
		// there unchanged.
		assertTrue(messages("AarkiInstallReceiver").get(0).contains("referrer=utm_source=shop"));
	}

	@Test
	public void withoutReferrerThePageViewIsStillTracked() {
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER"));

		List<String> tracked = messages("GoogleAnalyticsTracker");
		assertTrue(tracked.contains("trackPageView /AppInstall"));
		// With no referrer extra, setReferrer must not be called at all, while the page view is
		// still tracked.
		assertTrue(tracked.stream().noneMatch(m -> m.startsWith("setReferrer")));
		assertEquals(1, messages("AarkiInstallReceiver").size());
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// The broadcast is delivered to receivers only when the paused main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> messages(String tag) {
		// Reduces the logged entries under a tag to their message texts for contains and prefix
		// checks.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
