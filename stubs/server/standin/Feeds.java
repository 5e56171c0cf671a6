/*
 * Stand-in plumbing (not part of the app): what the Facebook, Google and Instagram stand-ins share,
 * namely the public posts of stubs/data/feeds.json, the search-query matching and the pictures
 * they serve.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Feeds {
	/** A post's minutesAgo counts back from this moment, fixed for the run so that paging stays stable. */
	static final long NOW = System.currentTimeMillis();

	/** A "quoted phrase" or a bare word of a search query. */
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private Feeds() {
	}

	/** The posts of one section of the data file, newest first. */
	static List<JSONObject> posts(String section) {
		try {
			JSONArray array = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/feeds.json")),
					StandardCharsets.UTF_8)).getJSONArray(section);
			List<JSONObject> posts = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++)
				posts.add(array.getJSONObject(i));
			posts.sort(Comparator.comparingLong(post -> post.optLong("minutesAgo")));
			return posts;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stubs/data/feeds.json: " + e, e);
		}
	}

	/** When the post was made, in milliseconds. */
	static long created(JSONObject post) {
		return NOW - post.optLong("minutesAgo") * 60000L;
	}

	/** A time written in UTC with the given pattern. */
	static String date(long millis, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/**
	 * Whether the text answers the query, ignoring case: words and "quoted phrases" side by side
	 * must all occur, OR between two of them lets either do. "a OR \"b c\" d" asks for (a or the
	 * phrase b c) and d. An empty query matches nothing.
	 */
	static boolean matches(String query, String text) {
		String words = " " + words(text) + " ";
		Matcher token = TOKEN.matcher(query);
		boolean any = false, all = true, group = false, or = false;
		while (token.find()) {
			if ("OR".equals(token.group(2))) {
				or = true;
				continue;
			}
			String term = words(token.group(1) != null ? token.group(1) : token.group(2));
			boolean found = !term.isEmpty() && words.contains(" " + term + " ");
			if (or && any) {
				group |= found;
			} else {
				all &= !any || group;
				group = found;
				any = true;
			}
			or = false;
		}
		return any && all && group;
	}

	/** The text's words in lower case, one space apart. */
	static String words(String text) {
		return String.join(" ", text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).trim();
	}

	/** Sends a JSON reply. */
	static void send(HttpExchange exchange, JSONObject reply) throws IOException {
		Exchange.send(exchange, 200, "application/json", reply.toString());
	}

	/** Sends a small square PNG whose colour follows the request's path. */
	static void sendPicture(HttpExchange exchange) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = exchange.getRequestURI().getPath().hashCode();
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}
}
