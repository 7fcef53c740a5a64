/*
 * Runs the Puxxa push client against a local HTTP server set up with PushService, inside a bare
 * Application. Each test gets a new server on a free port, and setUp points the client at it
 * through the sandbox and development host settings before any call. Subscription, topics and
 * notifications all go through background tasks, whose callbacks fill an AtomicReference that
 * waitFor polls. Topics and notifications are kept per stored subscriber, so a test subscribes
 * before reading them. RecordingService extends the GCM service so the test can capture the
 * messages it hands on.
 */
package br.com.solvovia.puxxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.solvovia.ifood.Screens.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import br.com.solvovia.puxxa.model.Notification;
import br.com.solvovia.puxxa.model.Topic;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.PushService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PuxxaTest {
	private Application app;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port, which is read back below for the development
		// host.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		PushService.register(server);
		server.start();
		// Both settings are saved before any Puxxa call, so the client's requests go to this
		// server.
		Puxxa.saveSetting(app, "push_service_sandbox", "true");
		Puxxa.saveSetting(app, "push_service_development_host", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Only some tests set the registration id property, and clearing it keeps it from leaking
		// into the next test.
		System.clearProperty("gcm.registration.id");
	}

	@Test
	public void registrarRegistersOnGcmAndSubscribesTheDevice() throws Exception {
		// The test expects this registration id back as DEVICE_TOKEN.
		System.setProperty("gcm.registration.id", "reg-1");
		Puxxa.registrar(app, "000000000000", "ana@example.com");

		// Registration and subscription run in the background, and a subscriber appears only once
		// both have finished.
		waitFor(() -> Puxxa.getSubscriber(app) != null);
		assertEquals("reg-1", Puxxa.getString(app, "DEVICE_TOKEN"));
	}

	@Test
	public void subscribeKeepsTheSubscriberOfTheDevice() throws Exception {
		// subscribe uses the stored DEVICE_TOKEN, so the token is saved first.
		Puxxa.saveSetting(app, "DEVICE_TOKEN", "reg-2");
		Puxxa.subscribe(app, "ana@example.com");
		waitFor(() -> Puxxa.getSubscriber(app) != null);
		String subscriber = Puxxa.getSubscriber(app);

		// Subscribing again with another login from the same token succeeds and keeps the
		// subscriber, so the subscriber follows the device token and not the login.
		assertEquals("success", subscribe(app, "bia@example.com", "reg-2"));
		assertEquals(subscriber, Puxxa.getSubscriber(app));
	}

	@Test
	public void topicsAndNotificationsAreTheSubscribersOwn() throws Exception {
		// subscribe stores the new subscriber, which the topic and notification tasks then send.
		subscribe(app, "ana@example.com", "reg-3");

		List<Topic> topics = topics(null);
		assertEquals(3, topics.size());
		assertTrue(topics.get(0).getSubscribed());
		// executeUpdate switches the first topic off and its reply shows the change; a fresh fetch
		// then shows that the server kept it.
		assertFalse(topics(topics.get(0)).get(0).getSubscribed());
		assertFalse(topics(null).get(0).getSubscribed());

		List<Notification> notifications = notifications(null, null);
		assertEquals(3, notifications.size());
		assertFalse(notifications.get(0).getRead());
		// Marking the first notification as opened sets its read flag on the server, and a fresh
		// fetch shows it.
		Puxxa.trackNotificationOpened(app, notifications.get(0).getId().toString());
		assertTrue(notifications(null, null).get(0).getRead());
		// Page 2 with limit 1 returns the second notification, so pages count from 1.
		assertEquals(notifications.get(1).getMessage(), notifications(2, 1).get(0).getMessage());

		// another device gets its own subscriber, topics and notifications
		Puxxa.saveSubscriber(app, null);
		subscribe(app, "bia@example.com", "reg-4");
		// The new subscriber starts with the first topic subscribed and nothing read, so the two
		// subscribers share no state.
		assertTrue(topics(null).get(0).getSubscribed());
		assertFalse(notifications(null, null).get(0).getRead());
	}

	@Test
	public void requestsWithoutSubscriberOrToken() throws Exception {
		// the empty subscriber is not sent, so the server asks for it
		AtomicReference<Object> result = new AtomicReference<Object>();
		// No subscriber is saved, so the server's message comes back through onFail.
		Puxxa.getNotifications(app, notificationCallback(result));
		waitFor(() -> result.get() != null);
		assertEquals("This device was not subscribed yet.", result.get());

		result.set(null);
		Puxxa.getTopics(app, topicCallback(result));
		waitFor(() -> result.get() != null);
		assertEquals("This device was not subscribed yet.", result.get());

		// without a service token no request is made
		Puxxa.saveSetting(app, "push_service_token", "");
		// Without a token the failure message is about the connection, not the subscriber.
		result.set(null);
		Puxxa.getNotifications(app, notificationCallback(result));
		waitFor(() -> result.get() != null);
		assertEquals("Problem getting the notifications. Please, verify your connection.", result.get());
	}

	@Test
	public void gcmServiceHandsPushMessagesToOnMessageAndSubscribesNewRegistrations() throws Exception {
		// messages is static and shared by every service instance, so it is emptied first.
		RecordingService.messages.clear();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Seu pedido saiu para entrega");
		// handleIntent runs onHandleIntent on the test's own thread, so no wait is needed.
		Robolectric.buildIntentService(RecordingService.class, push).create().handleIntent();
		Intent deleted = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages");
		Robolectric.buildIntentService(RecordingService.class, deleted).create().handleIntent();
		// The deleted_messages intent does not reach onMessage, so only the real push is recorded.
		assertEquals(1, RecordingService.messages.size());
		assertEquals("Seu pedido saiu para entrega", RecordingService.messages.get(0).getStringExtra("msg"));

		// A REGISTRATION intent with a new id makes the service store it and subscribe in the
		// background.
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-5");
		Robolectric.buildIntentService(RecordingService.class, registration).create().handleIntent();
		waitFor(() -> Puxxa.getSubscriber(app) != null);
		assertEquals("reg-5", Puxxa.getString(app, "DEVICE_TOKEN"));
	}

	public static class RecordingService extends PuxxaGCMService {
		static final List<Intent> messages = new ArrayList<Intent>();

		@Override
		protected void onMessage(Context context, Intent intent) {
			messages.add(intent);
		}
	}

	/** Subscribes through SubscribeTask; "success" or the failure message. */
	private static String subscribe(Context context, String login, String regId) throws Exception {
		// SubscribeTask reports through its callback, and the AtomicReference carries the result
		// back to the test.
		AtomicReference<String> result = new AtomicReference<String>();
		new SubscribeTask(context, login, regId, new SubscribeCallback() {
			public void onSuccess() {
				result.set("success");
			}

			public void onFail(String message) {
				result.set(message);
			}
		}).execute();
		waitFor(() -> result.get() != null);
		return result.get();
	}

	/** The topics, after switching off the given one when not null. */
	@SuppressWarnings("unchecked")
	private List<Topic> topics(Topic unsubscribe) throws Exception {
		AtomicReference<Object> result = new AtomicReference<Object>();
		TopicTask task = new TopicTask(app, topicCallback(result));
		// A null topic only fetches the list; otherwise the update is sent, and the list it
		// returns comes back through the same callback.
		if (unsubscribe == null)
			task.execute();
		else
			task.executeUpdate(unsubscribe, false);
		waitFor(() -> result.get() != null);
		// The reference holds either the list of topics or a failure message.
		return (List<Topic>) result.get();
	}

	@SuppressWarnings("unchecked")
	private List<Notification> notifications(Integer page, Integer limit) throws Exception {
		AtomicReference<Object> result = new AtomicReference<Object>();
		new NotificationTask(app, notificationCallback(result), page, limit).execute();
		waitFor(() -> result.get() != null);
		return (List<Notification>) result.get();
	}

	private static TopicCallback topicCallback(final AtomicReference<Object> result) {
		return new TopicCallback() {
			public void onSuccess(List<Topic> topics) {
				result.set(topics);
			}

			public void onFail(String message) {
				result.set(message);
			}
		};
	}

	private static NotificationCallback notificationCallback(final AtomicReference<Object> result) {
		return new NotificationCallback() {
			public void onSucess(List<Notification> notifications) {
				result.set(notifications);
			}

			public void onFail(String message) {
				result.set(message);
			}
		};
	}
}
