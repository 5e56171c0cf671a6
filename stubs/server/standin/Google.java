/*
 * A stand-in for www.googleapis.com (not part of the app): the Google+ activity search and the
 * YouTube video search, answered from the "plus" and "youtube" posts of stubs/data/feeds.json,
 * and the pictures those posts point at.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Google implements HttpHandler {
	private static final String PICTURES = "https://www.googleapis.com/pictures/";
	private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/** Setting: when true, both searches answer 503, as a page that fails to load. */
	public static boolean unavailable = false;

	private final List<JSONObject> activities = Feeds.posts("plus");
	private final List<JSONObject> videos = Feeds.posts("youtube");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/plus/v1/activities"))
				search(exchange, false);
			else if (path.equals("/youtube/v3/search"))
				search(exchange, true);
			else if (path.startsWith("/pictures/"))
				Feeds.sendPicture(exchange);
			else
				Exchange.send(exchange, 404, "application/json", new JSONObject().put("error",
						new JSONObject().put("code", 404).put("message", "Not Found")).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * GET /plus/v1/activities?query=&maxResults=&pageToken= (20 by default) and GET
	 * /youtube/v3/search?q=&maxResults=&pageToken= (5 by default): the newest posts whose title
	 * matches the query. pageToken counts the matches already given; a page holding items has
	 * nextPageToken, so the page after the last match is the first without items or token.
	 */
	private void search(HttpExchange exchange, boolean youtube) throws IOException, JSONException {
		if (unavailable) {
			Exchange.send(exchange, 503, "application/json", new JSONObject().put("error",
					new JSONObject().put("code", 503).put("message", "Backend Error")).toString());
			return;
		}
		// No API key or OAuth token is asked for here, whereas Google's APIs refuse both searches
		// when a request carries neither.
		Map<String, String> query = Exchange.query(exchange);
		String q = query.getOrDefault(youtube ? "q" : "query", "");
		// Any maxResults is taken here, while YouTube's v3 search accepts only 0 to 50 and rejects
		// other values.
		int max = Integer.parseInt(query.getOrDefault("maxResults", youtube ? "5" : "20"));
		String token = query.getOrDefault("pageToken", "");
		int skip = token.isEmpty() ? 0 : Integer.parseInt(token);
		JSONArray items = new JSONArray();
		int matched = 0;
		for (JSONObject post : youtube ? videos : activities) {
			if (items.length() == max)
				break;
			if (Feeds.matches(q, post.getString("title")) && matched++ >= skip)
				items.put(youtube ? video(post) : activity(post));
		}
		JSONObject reply = new JSONObject().put("items", items);
		if (items.length() > 0)
			reply.put("nextPageToken", String.valueOf(skip + items.length()));
		Feeds.send(exchange, reply);
	}

	/** A Google+ activity as plus/v1 writes it. */
	private static JSONObject activity(JSONObject post) throws JSONException {
		String id = post.getString("id");
		String actor = post.getString("actor");
		JSONObject object = new JSONObject()
				.put("replies", new JSONObject().put("totalItems", post.getInt("replies")))
				.put("plusoners", new JSONObject().put("totalItems", post.getInt("plusoners")))
				.put("resharers", new JSONObject().put("totalItems", post.getInt("resharers")));
		if (post.optBoolean("photo"))
			object.put("attachments", new JSONArray().put(new JSONObject().put("objectType", "photo")
					.put("image", new JSONObject().put("url", PICTURES + id + ".png"))));
		return new JSONObject()
				.put("id", id)
				.put("title", post.getString("title"))
				.put("published", Feeds.date(Feeds.created(post), DATE))
				.put("url", "https://plus.google.com/+" + actor.replace(" ", "") + "/posts/" + id)
				.put("actor", new JSONObject().put("displayName", actor)
						.put("image", new JSONObject().put("url", PICTURES + actor.replace(" ", "") + ".png")))
				.put("object", object);
	}

	/** A YouTube search result as youtube/v3 writes it. */
	private static JSONObject video(JSONObject post) throws JSONException {
		String videoId = post.getString("videoId");
		// Only the high thumbnail is given here; YouTube's search snippet also has default and
		// medium ones, plus kind, etag, channelId and description.
		return new JSONObject()
				.put("id", new JSONObject().put("videoId", videoId))
				.put("snippet", new JSONObject()
						.put("publishedAt", Feeds.date(Feeds.created(post), DATE))
						.put("channelTitle", post.getString("channel"))
						.put("title", post.getString("title"))
						.put("thumbnails", new JSONObject().put("high", new JSONObject().put("url", PICTURES + videoId + ".png"))));
	}
}
