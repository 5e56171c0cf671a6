/*
 * Stand-in for api.klout.com (not part of the app): maps a Twitter user of the Twitter stand-in
 * to its Klout id and gives that id's score, both from stubs/data/twitter.json. Every call needs
 * a key parameter and comes over TLS.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Klout implements HttpHandler {
	private static final Pattern IDENTITY = Pattern.compile("/v2/identity\\.json/tw/(\\d+)");
	private static final Pattern SCORE = Pattern.compile("/v2/user\\.json/([^/]+)/score");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!(exchange instanceof HttpsExchange)) {
			Exchange.send(exchange, 403, "application/json", "{\"error\":\"HTTPS required\"}");
			return;
		}
		String key = Exchange.query(exchange).get("key");
		if (key == null || key.isEmpty()) {
			Exchange.send(exchange, 403, "text/html", "<h1>Developer Inactive</h1>");
			return;
		}
		String path = exchange.getRequestURI().getPath();
		Matcher identity = IDENTITY.matcher(path);
		Matcher score = SCORE.matcher(path);
		Twitter.Account account = identity.matches() ? Twitter.account(Long.parseLong(identity.group(1)))
				: score.matches() ? Twitter.accountByKlout(score.group(1)) : null;
		if (account == null || account.kloutId == null) {
			Exchange.send(exchange, 404, "application/json", "{\"error\":\"Not Found\"}");
			return;
		}
		try {
			JSONObject reply = identity.matches() ? new JSONObject().put("id", account.kloutId).put("network", "ks")
					: new JSONObject().put("score", account.kloutScore);
			Exchange.send(exchange, 200, "application/json", reply.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
