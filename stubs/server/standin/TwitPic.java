/*
 * Stand-in for twitpic.com (not part of the app): takes the upload twitter4j-media-support
 * 3.0.6's TwitPic provider makes (multipart "key", "media" and an optional "message", signed by
 * OAuth Echo headers whose token must belong to a user of the Twitter stand-in), keeps the
 * picture in memory, answers its URL in "url" and serves the picture at that URL.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class TwitPic implements HttpHandler {
	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private static final Map<String, String> types = new HashMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (exchange.getRequestMethod().equals("POST") && path.equals("/api/2/upload.json"))
				upload(exchange);
			else
				show(exchange, path.substring(1));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void upload(HttpExchange exchange) throws IOException, JSONException {
		String echo = exchange.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization");
		// The token is read straight from the echo header and X-Auth-Service-Provider is ignored,
		// whereas under OAuth Echo TwitPic checked the header by calling that provider URL.
		String token = Twitter.oauthParams(echo).get("oauth_token");
		Twitter.Account user = token == null ? null : Twitter.accountByToken(token);
		if (user == null) {
			fail(exchange, 401, "Could not authenticate you (header rejected by twitter).");
			return;
		}
		Map<String, String> partTypes = new HashMap<String, String>();
		Map<String, byte[]> parts = Exchange.parts(exchange, partTypes);
		// Any non-empty key passes here, while TwitPic checked it against its registered keys.
		if (parts.get("key") == null || parts.get("key").length == 0) {
			fail(exchange, 401, "Could not authenticate you (API key).");
			return;
		}
		if (parts.get("media") == null || parts.get("media").length == 0) {
			fail(exchange, 400, "No media was uploaded.");
			return;
		}
		String id;
		synchronized (pictures) {
			id = Integer.toString(pictures.size() + 1296, 36);
			pictures.put(id, parts.get("media"));
			types.put(id, partTypes.get("media"));
		}
		byte[] message = parts.get("message");
		JSONObject reply = new JSONObject()
				.put("id", id)
				.put("text", message == null ? "" : new String(message, StandardCharsets.UTF_8))
				.put("url", "https://twitpic.com/" + id)
				.put("user", new JSONObject().put("id", user.id).put("screen_name", user.screenName));
		Exchange.send(exchange, 200, "application/json", reply.toString());
	}

	private static void show(HttpExchange exchange, String id) throws IOException {
		byte[] picture;
		String type;
		synchronized (pictures) {
			picture = pictures.get(id);
			type = types.get(id);
		}
		if (picture == null) {
			Exchange.send(exchange, 404, "text/plain", "Not Found");
			return;
		}
		// The bare picture is served at the id's URL, where twitpic.com showed an HTML page
		// holding it.
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, picture.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(picture);
		}
	}

	private static void fail(HttpExchange exchange, int status, String message) throws IOException, JSONException {
		JSONObject error = new JSONObject().put("code", status).put("message", message);
		Exchange.send(exchange, status, "application/json", new JSONObject().put("errors", new JSONArray().put(error)).toString());
	}
}
