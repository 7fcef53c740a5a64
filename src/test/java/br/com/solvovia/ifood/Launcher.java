package br.com.solvovia.ifood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric (the host): the stub server, then SplashScreen as the launcher
 * activity, following each screen it opens, printing its texts and saving a PNG of it in
 * target/screens/. Not named like a test, so `mvn test` leaves it out; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private static StubServer server;

	/** Before the application starts, so that its first calls reach the stub server too. */
	@BeforeClass
	public static void startServer() {
		server = StubServer.start(Integer.parseInt(System.getProperty("stub.port", "0")));
	}

	@Test
	public void start() throws Exception {
		try {
			Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
			for (int n = 1; activity != null; n++) {
				final Activity current = activity;
				show(n, current);
				Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null
						|| shadowOf(current).peekNextStartedActivity() != null, 5000);
				Intent next = shadowOf(current).getNextStartedActivity();
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("[dialog] " + Screens.texts(dialog.getWindow().getDecorView()));
				}
				activity = next == null ? null
						: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	private static void show(int n, Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("[screen " + n + "] " + name + ": " + Screens.texts(Screens.root(activity)));
		Screens.save(Screens.root(activity), new File("target/screens/" + n + "-" + name + ".png"));
	}
}
