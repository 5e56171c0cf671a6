/*
 * A stand-in for graph.facebook.com (not part of the app): the Graph API post search and the
 * pictures its posts point at, answered from the "facebook" posts of stubs/data/feeds.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Facebook implements HttpHandler {
	private final List<JSONObject> posts = Feeds.posts("facebook");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			// The picture path answers with the PNG itself, where graph.facebook.com answers
			// /{id}/picture with a redirect to the image.
			if (path.equals("/search"))
				search(exchange);
			else if (path.matches("/[^/]+/picture"))
				Feeds.sendPicture(exchange);
			else
				Exchange.send(exchange, 404, "application/json", error("Unknown path " + path).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * GET /search?q=&type=post&limit=&until=: the newest posts whose text matches q and that were
	 * made before until (Unix seconds), at most limit (25 by default). A page holding posts has
	 * paging.next, this request's URL with until set to the page's oldest post; the page after the
	 * last match has no posts and no paging.
	 */
	private void search(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> query = Exchange.query(exchange);
		if (!"post".equals(query.get("type"))) {
			Exchange.send(exchange, 400, "application/json", error("Unsupported type " + query.get("type")).toString());
			return;
		}
		String q = query.getOrDefault("q", "");
		int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
		// Only Unix seconds are read for until, where the Graph API also accepted date strings
		// there.
		long until = query.containsKey("until") ? Long.parseLong(query.get("until")) : Long.MAX_VALUE;
		JSONArray data = new JSONArray();
		long oldest = 0;
		for (JSONObject post : posts) {
			if (data.length() == limit)
				break;
			long created = Feeds.created(post) / 1000;
			if (created < until && Feeds.matches(q, text(post))) {
				data.put(post(post));
				oldest = created;
			}
		}
		JSONObject reply = new JSONObject().put("data", data);
		if (data.length() > 0) {
			query.put("until", String.valueOf(oldest));
			StringJoiner next = new StringJoiner("&", "https://graph.facebook.com/search?", "");
			for (Map.Entry<String, String> param : query.entrySet())
				next.add(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8) + "="
						+ URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
			reply.put("paging", new JSONObject().put("next", next.toString()));
		}
		Feeds.send(exchange, reply);
	}

	/** The searched text of a post: its message and link texts. */
	private static String text(JSONObject post) {
		return post.optString("message") + " " + post.optString("name") + " " + post.optString("description") + " "
				+ post.optString("caption");
	}

	/** A post as the Graph API writes it. */
	private static JSONObject post(JSONObject post) throws JSONException {
		JSONObject item = new JSONObject()
				.put("id", post.getString("id"))
				.put("from", new JSONObject().put("name", post.getString("from")).put("id", post.getString("fromId")))
				.put("created_time", Feeds.date(Feeds.created(post), "yyyy-MM-dd'T'HH:mm:ss'+0000'"));
		for (String field : new String[] { "message", "name", "description", "caption" })
			if (post.has(field))
				item.put(field, post.getString(field));
		if (post.optBoolean("picture"))
			item.put("picture", "https://graph.facebook.com/" + post.getString("id") + "/picture");
		return item;
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "GraphMethodException"));
	}
}
