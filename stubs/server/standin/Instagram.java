/*
 * A stand-in for api.instagram.com (not part of the app): recent media by tag and the pictures
 * they point at, answered from the "instagram" posts of stubs/data/feeds.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Instagram implements HttpHandler {
	private static final String PICTURES = "https://api.instagram.com/pictures/";
	private static final Pattern RECENT = Pattern.compile("/v1/tags/([^/]*)/media/recent");
	private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

	/** Setting: when true, recent media answers 503, as a page that fails to load. */
	public static boolean unavailable = false;

	private final List<JSONObject> media = Feeds.posts("instagram");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher recent = RECENT.matcher(path);
		try {
			if (recent.matches())
				recent(exchange, recent.group(1));
			else if (path.startsWith("/pictures/"))
				Feeds.sendPicture(exchange);
			else
				Exchange.send(exchange, 404, "application/json", new JSONObject().put("meta", new JSONObject()
						.put("code", 404).put("error_message", "Unknown path " + path)).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * GET /v1/tags/{tag}/media/recent?count=&max_id=: the newest media whose caption, or for media
	 * without one the owner's comment, carries #tag (ignoring case), starting after the one whose
	 * id is max_id, at most count (20 by default).
	 * A page holding media has pagination.next_max_id, the id of its last one; the page after the
	 * last match is empty.
	 */
	private void recent(HttpExchange exchange, String tag) throws IOException, JSONException {
		// No access_token or client_id is asked for here, while Instagram's v1 API refused calls
		// that carried neither.
		if (unavailable) {
			Exchange.send(exchange, 503, "application/json", new JSONObject().put("meta", new JSONObject()
					.put("code", 503).put("error_message", "Service unavailable")).toString());
			return;
		}
		Map<String, String> query = Exchange.query(exchange);
		int count = Integer.parseInt(query.getOrDefault("count", "20"));
		String maxId = query.get("max_id");
		boolean after = maxId == null;
		JSONArray data = new JSONArray();
		// Instagram's pagination also gave next_url, the full address of the next page, which is
		// never set here.
		JSONObject pagination = new JSONObject();
		for (JSONObject post : media) {
			if (data.length() == count)
				break;
			if (!tagged(post, tag))
				continue;
			if (after) {
				data.put(media(post));
				pagination.put("next_max_id", post.getString("id"));
			}
			after |= post.getString("id").equals(maxId);
		}
		Feeds.send(exchange, new JSONObject().put("pagination", pagination).put("data", data));
	}

	private static boolean tagged(JSONObject post, String tag) {
		Matcher hashtag = HASHTAG.matcher(post.optString("caption", post.optString("comment")));
		while (hashtag.find())
			if (hashtag.group(1).equalsIgnoreCase(tag))
				return true;
		return false;
	}

	/** A media item as v1 writes it; one without a caption has caption null. */
	private static JSONObject media(JSONObject post) throws JSONException {
		String id = post.getString("id");
		String userId = post.getString("userId");
		// Only standard_resolution appears in images here; Instagram also gave low_resolution and
		// thumbnail, each with width and height, and a tags array.
		return new JSONObject()
				.put("id", id)
				.put("type", post.optBoolean("video") ? "video" : "image")
				.put("user", new JSONObject().put("id", userId).put("username", post.getString("user"))
						.put("profile_picture", PICTURES + userId + ".png"))
				.put("created_time", String.valueOf(Feeds.created(post) / 1000))
				.put("caption", post.has("caption") ? new JSONObject().put("text", post.getString("caption")) : JSONObject.NULL)
				.put("link", "https://instagram.com/p/" + id + "/")
				.put("likes", new JSONObject().put("count", post.getInt("likes")))
				.put("comments", new JSONObject().put("count", post.getInt("comments")))
				.put("user_has_liked", false)
				.put("images", new JSONObject().put("standard_resolution", new JSONObject().put("url", PICTURES + id + ".png")));
	}
}
