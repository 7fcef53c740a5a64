package stubserver;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that run against the stub server. It starts before Robolectric creates the
 * application, so that the application's first calls reach it too.
 */
public abstract class WithStubServer {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
