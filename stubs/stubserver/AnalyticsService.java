package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stub of the analytics collector that the tracker's Net sends to: an HTTPS server taking
 * HEAD /<collector>/t?data=<base64url JSON event> and keeping the decoded events. Its key is a
 * self-signed one made with the JDK's keytool at run time (for 127.0.0.1/localhost), and this JVM's
 * HttpsURLConnection is made to trust it. Sets the system property "analytics.url" to point at itself.
 */
public class AnalyticsService {
	private static SSLContext sslContext;

	private final HttpsServer server;
	private final List<String> events = new ArrayList<String>();

	private AnalyticsService(HttpsServer server) {
		this.server = server;
	}

	public static AnalyticsService start(int port) {
		try {
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			final AnalyticsService analytics = new AnalyticsService(server);
			server.createContext("/", exchange -> analytics.handle(exchange));
			server.start();
			System.setProperty("analytics.url", "https://127.0.0.1:" + analytics.getPort() + "/%s/t?data=");
			return analytics;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The JSON events received so far, oldest first.
	 */
	public synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		int status = 400;
		if (path.matches("/[^/]+/t") && query != null && query.startsWith("data=")) {
			try {
				String event = new String(Base64.getUrlDecoder().decode(query.substring(5)), StandardCharsets.UTF_8);
				synchronized (this) {
					events.add(event);
				}
				status = 200;
			} catch (IllegalArgumentException e) {
				status = 400;
			}
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	/**
	 * Made once per JVM: keytool writes a new key pair to a temporary PKCS12 file; the context holds
	 * that key for the server and trusts its certificate for the clients.
	 */
	private static synchronized SSLContext sslContext() throws IOException {
		if (sslContext == null) {
			File file = File.createTempFile("stub-analytics", ".p12");
			file.delete();
			file.deleteOnExit();
			char[] password = "stubpass".toCharArray();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
					"-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", new String(password), "-keypass", new String(password))
					.redirectErrorStream(true).start();
			try {
				String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed: " + output);

				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(file)) {
					keys.load(in, password);
				}
				KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
				trusted.load(null, null);
				trusted.setCertificateEntry("stub", keys.getCertificate("stub"));

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, password);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(trusted);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				// Sets up the JDK's TLS classes now: made before a Robolectric test puts Conscrypt first
				// among the security providers (a static @BeforeClass), they would fail to set up later.
				context.createSSLEngine();
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
				sslContext = context;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException("Cannot make the stub's TLS key", e);
			}
		}
		return sslContext;
	}
}
