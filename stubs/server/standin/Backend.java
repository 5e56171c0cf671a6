/*
 * Stand-in for the app's SOAP backend (not part of the app): host localhost, path /Service.asmx,
 * SOAP 1.1 in the .NET style, namespace http://tempuri.org/. It keeps its users, Twitter profiles,
 * scheduled messages and demo requests in memory and answers each method with the XML string of
 * <Table> rows the app parses; Twitter messages are posted to the Twitter stand-in.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import twitter4j.StatusUpdate;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public final class Backend implements HttpHandler {
	static final String NAMESPACE = "http://tempuri.org/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String TWITTER = "2";

	/** Setting: AppVersion asks for an update (Status 2) below this version. */
	public static int lowestSupportedVersion = 1;
	/** Setting: when false, GetNewUser registers nobody and answers Status 0 without an id. */
	public static boolean acceptNewUsers = true;

	/** Uses counted by AppVersion, by encrypted user id. */
	private static final Map<String, Integer> users = new ConcurrentHashMap<String, Integer>();
	/** Twitter profiles by TwitterUserId. */
	private static final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<String, Map<String, String>>();
	private static final List<Map<String, String>> messages = new CopyOnWriteArrayList<Map<String, String>>();
	/** Scheduled Twitter messages not posted yet, with the time each is due. */
	private static final Map<Map<String, String>, Long> due = Collections.synchronizedMap(new IdentityHashMap<Map<String, String>, Long>());
	private static final List<Map<String, String>> demos = new CopyOnWriteArrayList<Map<String, String>>();
	private static final SecureRandom random = new SecureRandom();
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "standin-backend-scheduler");
		thread.setDaemon(true);
		return thread;
	});

	/** The ScheduleMessage requests received so far, each as its values by name. */
	public static List<Map<String, String>> messages() {
		return new ArrayList<Map<String, String>>(messages);
	}

	/** The BookADemo requests received so far, each as its values by name. */
	public static List<Map<String, String>> demos() {
		return new ArrayList<Map<String, String>>(demos);
	}

	/** The TwitterProfiles values last received for a Twitter user id, null when none came. */
	public static Map<String, String> profile(String twitterUserId) {
		return profiles.get(twitterUserId);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/Service.asmx")) {
			Exchange.send(exchange, 404, "text/plain", "Not found\n");
			return;
		}
		try {
			Element method = method(Exchange.body(exchange));
			String name = method.getLocalName();
			String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			if (!NAMESPACE.equals(method.getNamespaceURI()) || !action.equals(NAMESPACE + name))
				throw new IllegalArgumentException("Unknown method " + method.getNamespaceURI() + name + " for SOAPAction " + action);
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					values.put(n.getLocalName(), n.getTextContent());
			String result;
			switch (name) {
			case "GetNewUser":
				result = getNewUser();
				break;
			case "AppVersion":
				result = appVersion(values);
				break;
			case "TwitterProfiles":
				result = twitterProfiles(values);
				break;
			case "ScheduleMessage":
				result = scheduleMessage(values);
				break;
			case "BookADemo":
				result = bookADemo(values);
				break;
			default:
				throw new IllegalArgumentException("Unknown method " + name);
			}
			Exchange.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
					+ "\"><soap:Body><" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>" + escape(result)
					+ "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
		} catch (Exception e) {
			// Every failure comes back as a soap:Client fault carrying the exception's text,
			// including one thrown inside a method such as a CurrentVersion that is not a number
			// or a ScheduleDateTime that does not parse; a .NET ASMX service reports exceptions
			// thrown inside a web method as soap:Server faults instead.
			Exchange.send(exchange, 500, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
					+ "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
		}
	}

	private static String getNewUser() {
		if (!acceptNewUsers)
			return dataSet(table("Status", "0", "Message", "New users are not accepted at present"));
		byte[] bytes = new byte[8];
		random.nextBytes(bytes);
		String user = Base64.getEncoder().encodeToString(bytes);
		users.put(user, 0);
		return dataSet(table("Status", "1", "EncryptedUserId", user));
	}

	private static String appVersion(Map<String, String> values) {
		int uses = users.merge(values.get("User"), 1, Integer::sum);
		int version = Integer.parseInt(values.get("CurrentVersion"));
		if (version < lowestSupportedVersion)
			return dataSet(table("Status", "2", "Message", "Version " + version + " of this app is no longer supported. Please update to version "
					+ lowestSupportedVersion + " or later to keep using it."));
		return dataSet(table("Status", "1", "Message", "Use " + uses + " of version " + version));
	}

	private static String twitterProfiles(Map<String, String> values) {
		boolean firstSeen = profiles.put(values.get("TwitterUserId"), values) == null;
		String rows = table("Status", "1", "Message", "Profile @" + values.get("ScreenName") + " saved");
		if (firstSeen)
			rows += table("Status", "2", "Tweet", "I watch my brand on Twitter, Facebook, Google+, YouTube and Instagram with Konnect Social.");
		return dataSet(rows);
	}

	private static String scheduleMessage(final Map<String, String> values) throws ParseException {
		messages.add(values);
		if (TWITTER.equals(values.get("SocialProfileMediaId"))) {
			String when = values.get("ScheduleDateTime");
			if (when == null || when.isEmpty()) {
				tweet(values);
			} else {
				SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss.SSS", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				long time = format.parse(when).getTime();
				due.put(values, time);
				scheduler.schedule(() -> postDue(time), Math.max(0, time - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			}
		}
		return dataSet(table("Status", "1", "Message", "Message for " + values.get("ProfileUserName") + " saved"));
	}

	/**
	 * Posts the scheduled Twitter messages due by the given time. The scheduler calls it when a
	 * message's time comes; a test may call it to run them sooner.
	 */
	public static void postDue(long time) {
		List<Map<String, String>> now = new ArrayList<Map<String, String>>();
		synchronized (due) {
			due.entrySet().removeIf(e -> e.getValue() <= time && now.add(e.getKey()));
		}
		for (Map<String, String> values : now)
			tweet(values);
	}

	/** Posts a Twitter message with its profile's token; the picture comes as base64 text. */
	private static void tweet(Map<String, String> values) {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey("standin-backend");
		builder.setOAuthConsumerSecret("standin-backend");
		builder.setOAuthAccessToken(values.get("Token"));
		builder.setOAuthAccessTokenSecret(values.get("TokenSecret"));
		StatusUpdate update = new StatusUpdate(values.get("ScheduledMessage"));
		String image = values.get("ScheduledImage");
		if (image != null && !image.isEmpty())
			update.media("picture.png", new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
		try {
			new TwitterFactory(builder.build()).getInstance().updateStatus(update);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String bookADemo(Map<String, String> values) {
		demos.add(values);
		return dataSet(table("Status", "1", "Message", "Thank you " + values.get("Name") + ", we will contact you at " + values.get("Email")
				+ (values.getOrDefault("Skype", "").isEmpty() ? "" : " or on Skype as " + values.get("Skype")) + "."));
	}

	private static Element method(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Node bodyElement = doc.getElementsByTagNameNS(ENV, "Body").item(0);
		for (Node n = bodyElement.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("Empty SOAP Body");
	}

	private static String dataSet(String tables) {
		return "<NewDataSet>" + tables + "</NewDataSet>";
	}

	private static String table(String... namesAndValues) {
		StringBuilder row = new StringBuilder("<Table>");
		for (int i = 0; i < namesAndValues.length; i += 2)
			row.append('<').append(namesAndValues[i]).append('>').append(escape(namesAndValues[i + 1])).append("</")
					.append(namesAndValues[i]).append('>');
		return row.append("</Table>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
