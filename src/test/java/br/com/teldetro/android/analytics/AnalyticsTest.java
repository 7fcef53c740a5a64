/*
 * Exercises the analytics pipeline under Robolectric. The Tracker singleton and the
 * install-referrer Receiver write events into a DatabaseQueue, and Flusher drains a queue through
 * Net to a local AnalyticsService server. Both Queue implementations are also checked for the same
 * size cap and removal rules. setUp gives each test a fresh server and tearDown stops it. Queued
 * items hold JSON strings, so the helpers at the bottom turn QueueItem lists into JSONObjects and
 * then into their "label" values, keeping queue order for the comparisons.
 */
package br.com.teldetro.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import br.com.teldetro.android.analytics.models.Credentials;
import br.com.teldetro.android.analytics.models.Event;
import br.com.teldetro.android.analytics.queue.DatabaseQueue;
import br.com.teldetro.android.analytics.queue.ListQueue;
import br.com.teldetro.android.analytics.queue.Queue;
import br.com.teldetro.android.analytics.queue.QueueItem;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.AnalyticsService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {
	private Application app;
	private AnalyticsService analytics;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Port 0 asks the operating system for any free port.
		analytics = AnalyticsService.start(0);
	}

	@After
	public void tearDown() {
		analytics.stop();
	}

	@Test
	public void trackerQueuesStartEventsTrackedEventsAndTheInstallReferrer() throws Exception {
		// The tracker is a process-wide singleton: start it afresh for this test's application.
		Field initialized = Tracker.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		// With the flag false on the shared instance, the init call below runs as a first start,
		// which is why _init appears in the expected queue.
		initialized.setBoolean(Tracker.getInstance(), false);

		Tracker.getInstance().init(app);
		Tracker.getInstance().track("checkout", Collections.singletonMap("total", 42));
		new Receiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));

		List<JSONObject> events = events(new DatabaseQueue(app).getBatch(100));
		// The list is the whole queue in order: four _info events, _init and _open, the tracked
		// checkout, then _open and the _install after the referrer broadcast. The next two
		// assertions depend on checkout being at index 6 and _install at index 8.
		assertEquals(List.of("_info", "_info", "_info", "_info", "_init", "_open", "checkout", "_open", "_install"), labels(events));
		// The map given to track survives the JSON round trip as an int.
		assertEquals(42, events.get(6).getJSONObject("properties").getInt("total"));
		// The broadcast's referrer extra is stored under google_play_referrer.
		assertEquals("utm_source=test", events.get(8).getJSONObject("properties").getString("google_play_referrer"));
	}

	@Test
	public void flusherSendsBatchesThroughNetAndTheServerHoldsTheDecodedEvents() throws Exception {
		Queue queue = new DatabaseQueue(app);
		// Seven events against a flush that, as the assertions show, sends at most five per run.
		addEvents(queue, 7);
		// Net is set up with the application before any flush.
		Net.getInstance().init(app);

		new Flusher(queue).run();
		// Sent items leave the queue, so what the server got and what remains split the seven
		// events between them.
		assertEquals(List.of("e0", "e1", "e2", "e3", "e4"), received());
		assertEquals(List.of("e5", "e6"), labels(events(queue.getBatch(100))));

		new Flusher(queue).run();
		// The second run sends the remaining two, making 5 + 2 = 7, and empties the queue.
		assertEquals(7, received().size());
		assertTrue(queue.getBatch(100).isEmpty());
	}

	@Test
	public void failedSendsStayQueuedAndGoOutOnTheNextFlush() throws Exception {
		Queue queue = new ListQueue();
		addEvents(queue, 2);
		Net.getInstance().init(app);
		// The current URL is kept so the finally block can restore it for the later tests.
		String url = System.getProperty("analytics.url");
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Opening and then closing a server socket leaves a local port that is very likely
			// unused, so connecting to it is refused.
			closedPort = socket.getLocalPort();
		}
		try {
			// Keeps the format with its %s slot and changes only the host and port.
			System.setProperty("analytics.url", "https://127.0.0.1:" + closedPort + "/%s/t?data=");
			new Flusher(queue).run();
			// A failed send must leave both events queued, not drop them.
			assertEquals(2, queue.getBatch(100).size());
		} finally {
			System.setProperty("analytics.url", url);
		}

		// With the URL restored, the same queue flushes and the server gets both events in order.
		new Flusher(queue).run();
		assertEquals(List.of("e0", "e1"), received());
		assertTrue(queue.getBatch(100).isEmpty());
	}

	@Test
	public void queuesKeepAtMostQueueMaxSizeEventsAndRemoveOnlyTheGivenItem() throws Exception {
		// The same contract is checked on the in-memory queue and the database-backed queue.
		for (Queue queue : new Queue[] { new ListQueue(), new DatabaseQueue(app) }) {
			// Adding one more than QUEUE_MAX_SIZE and then asking for QUEUE_MAX_SIZE + 1 proves
			// that the extra event was not kept.
			addEvents(queue, Settings.QUEUE_MAX_SIZE + 1);
			List<QueueItem> all = queue.getBatch(Settings.QUEUE_MAX_SIZE + 1);
			assertEquals(Settings.QUEUE_MAX_SIZE, all.size());

			List<QueueItem> batch = queue.getBatch(3);
			// e0 still heads the batch, so at the cap the queue dropped the newest event, not the
			// oldest.
			assertEquals(List.of("e0", "e1", "e2"), labels(events(batch)));
			queue.remove(batch.get(1));
			// Removing the middle item closes the gap: the next batch of three skips e1 and takes
			// in e3.
			assertEquals(List.of("e0", "e2", "e3"), labels(events(queue.getBatch(3))));
		}
	}

	/** Labels of this test's events that reached the server (an app tracker may flush there too). */
	private List<String> received() throws Exception {
		List<String> labels = labels(decoded(analytics.getEvents()));
		// The e\d+ pattern matches only the labels that addEvents makes.
		labels.removeIf(label -> !label.matches("e\\d+"));
		return labels;
	}

	private void addEvents(Queue queue, int count) {
		// One Credentials object is shared by every event of this call.
		Credentials credentials = new Credentials(app);
		for (int i = 0; i < count; i++)
			queue.add(new Event(credentials, "e" + i, Collections.emptyMap()));
	}

	private static List<JSONObject> events(List<QueueItem> items) throws Exception {
		List<String> data = new ArrayList<String>();
		for (QueueItem item : items)
			data.add(item.getData());
		return decoded(data);
	}

	private static List<JSONObject> decoded(List<String> json) throws Exception {
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (String event : json)
			events.add(new JSONObject(event));
		return events;
	}

	private static List<String> labels(List<JSONObject> events) throws Exception {
		List<String> labels = new ArrayList<String>();
		for (JSONObject event : events)
			labels.add(event.getString("label"));
		return labels;
	}
}
