/*
 * Stand-in plumbing (not part of the app): serves every stand-in service on 127.0.0.1, port 80
 * (HTTP) and port 443 (TLS, with the key pair the build makes in target/standin/keystore.p12),
 * routing each request on its Host header to the service registered for that host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
	static final String KEYSTORE = "target/standin/keystore.p12";
	static final char[] PASSWORD = "standin".toCharArray();

	private static boolean started;

	private StandIns() {
	}

	/** The service of each host, one line a host. */
	private static Map<String, HttpHandler> services() {
		Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();
		hosts.put("localhost", new Backend());
		hosts.put("api.twitter.com", new Twitter());
		hosts.put("twitpic.com", new TwitPic());
		hosts.put("api.klout.com", new Klout());
		hosts.put("graph.facebook.com", new Facebook());
		hosts.put("www.googleapis.com", new Google());
		hosts.put("api.instagram.com", new Instagram());
		return hosts;
	}

	/** Starts the servers once; later calls do nothing. */
	public static synchronized void start() throws IOException, GeneralSecurityException {
		if (started)
			return;
		HttpHandler router = router(services());
		ExecutorService executor = Executors.newFixedThreadPool(8, runnable -> {
			Thread thread = new Thread(runnable, "standin");
			thread.setDaemon(true);
			return thread;
		});

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", router);
		http.setExecutor(executor);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", router);
		https.setExecutor(executor);

		http.start();
		https.start();
		started = true;
	}

	private static HttpHandler router(final Map<String, HttpHandler> hosts) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
				int colon = host.indexOf(':');
				HttpHandler service = hosts.get((colon < 0 ? host : host.substring(0, colon)).toLowerCase(Locale.ROOT));
				try {
					if (service == null)
						Exchange.send(exchange, 404, "text/plain", "No stand-in for host " + host + "\n");
					else
						service.handle(exchange);
				} catch (IOException | RuntimeException e) {
					e.printStackTrace();
					throw e;
				}
			}
		};
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
