/*
 * Stand-in for api.twitter.com (not part of the app): the OAuth 1.0a sign-in and the REST 1.1
 * calls the app makes through twitter4j 3.0.6, answered in the JSON twitter4j parses. Users,
 * statuses, favourites and follows live in memory, seeded from stubs/data/twitter.json; every
 * call made with a user's access token acts as that user. Signatures are not checked. Media
 * pictures are served from stubs/data/media at /media/{name}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Twitter implements HttpHandler {

	/** A user the stand-in holds. */
	static final class Account {
		long id;
		String name, screenName, location, description, createdAt, profileImageUrl, timeZone;
		boolean verified, isProtected;
		int listedCount;
		String token, tokenSecret;
		/** Klout identity and score, null when the user has none. */
		String kloutId;
		double kloutScore;
		Set<Long> following = new LinkedHashSet<Long>();
	}

	private static final class Tweet {
		long id;
		Account user;
		String text;
		Date createdAt;
		long inReplyToStatusId = -1;
		Account inReplyToUser;
		Tweet retweetOf;
		JSONObject media;
		Set<Long> favoritedBy = new LinkedHashSet<Long>();
	}

	private static final class RequestToken {
		String secret, callback, verifier;
		Account user;
	}

	/** An error answered as Twitter's {"errors":[{"code":..,"message":..}]}. */
	private static final class Failure extends Exception {
		final int status, code;

		Failure(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private static final Pattern STATUS_PATH = Pattern.compile("/1\\.1/statuses/(show|retweet|destroy)/(\\d+)\\.json");
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}\\p{N}_&])#([\\p{L}\\p{N}_]+)");
	private static final Pattern MENTION = Pattern.compile("(?<![\\p{L}\\p{N}_])@(\\w{1,15})");
	private static final Pattern URL = Pattern.compile("https?://\\S+");

	private static Map<Long, Account> accounts;
	private static TreeMap<Long, Tweet> tweets;
	private static Map<String, RequestToken> requestTokens;
	private static long lastId;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		synchronized (Twitter.class) {
			load();
			try {
				route(exchange);
			} catch (Failure f) {
				Exchange.send(exchange, f.status, "application/json", error(f));
			} catch (NumberFormatException e) {
				Exchange.send(exchange, 400, "application/json", error(new Failure(400, 44, "Invalid parameter.")));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
	}

	/** Forgets everything the calls changed and loads the seed data again. */
	public static synchronized void reset() {
		accounts = null;
		load();
	}

	/** The statuses of a user, newest first, as the API shows them to that user. */
	public static synchronized List<JSONObject> statusesOf(String screenName) throws JSONException {
		load();
		Account account = byScreenName(screenName);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (Tweet t : tweets.descendingMap().values())
			if (t.user == account)
				result.add(status(t, account));
		return result;
	}

	static synchronized Account account(long id) {
		load();
		return accounts.get(id);
	}

	static synchronized Account accountByToken(String token) {
		load();
		for (Account a : accounts.values())
			if (a.token.equals(token))
				return a;
		return null;
	}

	static synchronized Account accountByKlout(String kloutId) {
		load();
		for (Account a : accounts.values())
			if (kloutId.equals(a.kloutId))
				return a;
		return null;
	}

	/** The parameters of an OAuth Authorization header (OAuth a="1", b="2"), decoded. */
	static Map<String, String> oauthParams(String header) {
		Map<String, String> params = new HashMap<String, String>();
		if (header == null)
			return params;
		Matcher m = OAUTH_PARAM.matcher(header);
		while (m.find())
			params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		return params;
	}

	private static void route(HttpExchange exchange) throws IOException, JSONException, Failure {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = Exchange.form(exchange);
		Map<String, String> oauth = oauthParams(exchange.getRequestHeaders().getFirst("Authorization"));

		if (path.startsWith("/oauth/")) {
			oauth.putAll(params);
			signIn(exchange, method + " " + path, oauth);
			return;
		}

		if (method.equals("GET") && path.startsWith("/media/")) {
			media(exchange, path.substring(7));
			return;
		}

		Matcher statusPath = STATUS_PATH.matcher(path);
		String call = method + " " + (statusPath.matches() ? "/1.1/statuses/" + statusPath.group(1) + "/:id" : path);
		Account me = signer(oauth);
		JSONObject reply;
		switch (call) {
		case "GET /1.1/account/verify_credentials.json":
			reply = user(me);
			break;
		case "GET /1.1/users/show.json":
			reply = user(target(params, "user_id", "screen_name", 50));
			break;
		case "GET /1.1/search/tweets.json":
			reply = search(params, me);
			break;
		case "POST /1.1/statuses/update.json":
			reply = status(update(params, me), me);
			break;
		case "POST /1.1/statuses/update_with_media.json":
			reply = status(withMedia(update(params, me)), me);
			break;
		case "GET /1.1/statuses/show/:id":
			reply = status(tweet(statusPath.group(2)), me);
			break;
		case "POST /1.1/statuses/retweet/:id":
			reply = status(retweet(tweet(statusPath.group(2)), me), me);
			break;
		case "POST /1.1/statuses/destroy/:id":
			reply = status(destroy(tweet(statusPath.group(2)), me), me);
			break;
		case "POST /1.1/favorites/create.json":
			reply = status(favorite(tweet(params.get("id")), me, true), me);
			break;
		case "POST /1.1/favorites/destroy.json":
			reply = status(favorite(tweet(params.get("id")), me, false), me);
			break;
		case "GET /1.1/friendships/show.json":
			reply = relationship(target(params, "source_id", "source_screen_name", 50), target(params, "target_id", "target_screen_name", 50));
			break;
		case "POST /1.1/friendships/create.json":
			reply = user(follow(me, target(params, "user_id", "screen_name", 108), true));
			break;
		case "POST /1.1/friendships/destroy.json":
			reply = user(follow(me, target(params, "user_id", "screen_name", 108), false));
			break;
		default:
			throw new Failure(404, 34, "Sorry, that page does not exist.");
		}
		// No x-rate-limit-limit, -remaining or -reset headers are sent, which Twitter's 1.1 API
		// adds to each answer and twitter4j reads into its rate-limit status.
		Exchange.send(exchange, 200, "application/json", reply.toString());
	}

	/**
	 * request_token keeps the callback; authenticate/authorize approve the user named by the
	 * optional screen_name parameter, else the first seeded user, and redirect to the callback;
	 * access_token gives that user's token once, for the verifier issued to that request token.
	 */
	private static void signIn(HttpExchange exchange, String call, Map<String, String> params) throws IOException, Failure {
		switch (call) {
		case "POST /oauth/request_token": {
			RequestToken rt = new RequestToken();
			rt.callback = params.get("oauth_callback");
			if (rt.callback == null)
				throw new Failure(401, 32, "Could not authenticate you.");
			rt.secret = UUID.randomUUID().toString().replace("-", "");
			String token = UUID.randomUUID().toString().replace("-", "");
			requestTokens.put(token, rt);
			Exchange.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + rt.secret + "&oauth_callback_confirmed=true");
			return;
		}
		case "GET /oauth/authenticate":
		case "GET /oauth/authorize": {
			String token = params.get("oauth_token");
			RequestToken rt = token == null ? null : requestTokens.get(token);
			if (rt == null)
				throw new Failure(401, 89, "Invalid or expired token.");
			String screenName = params.get("screen_name");
			// Twitter's screen_name parameter only fills in the name on its sign-in page, where
			// the user still signs in and approves; here it picks the approving user outright,
			// with no page shown.
			rt.user = screenName == null ? accounts.values().iterator().next() : byScreenName(screenName);
			if (rt.user == null)
				throw new Failure(404, 50, "User not found.");
			rt.verifier = UUID.randomUUID().toString().replace("-", "");
			// A callback of oob is used as a URL here, whereas Twitter then shows the verifier as
			// a PIN on its page instead of redirecting.
			exchange.getResponseHeaders().set("Location", rt.callback + (rt.callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + encode(token) + "&oauth_verifier=" + encode(rt.verifier));
			Exchange.send(exchange, 302, "text/html", "");
			return;
		}
		case "POST /oauth/access_token": {
			String token = params.get("oauth_token");
			RequestToken rt = token == null ? null : requestTokens.get(token);
			if (rt == null || rt.verifier == null || !rt.verifier.equals(params.get("oauth_verifier")))
				throw new Failure(401, 89, "Invalid or expired token.");
			requestTokens.remove(token);
			Account a = rt.user;
			Exchange.send(exchange, 200, "text/plain", "oauth_token=" + a.token + "&oauth_token_secret=" + a.tokenSecret
					+ "&user_id=" + a.id + "&screen_name=" + a.screenName);
			return;
		}
		default:
			throw new Failure(404, 34, "Sorry, that page does not exist.");
		}
	}

	/** Serves a picture of stubs/data/media, where the seed's media_url points. */
	private static void media(HttpExchange exchange, String name) throws IOException, Failure {
		File file = new File("stubs/data/media", name);
		if (!file.isFile())
			throw new Failure(404, 34, "Sorry, that page does not exist.");
		byte[] picture = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, picture.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(picture);
		}
	}

	private static Account signer(Map<String, String> oauth) throws Failure {
		String token = oauth.get("oauth_token");
		if (token == null)
			throw new Failure(400, 215, "Bad Authentication data.");
		for (Account a : accounts.values())
			if (a.token.equals(token))
				return a;
		throw new Failure(401, 89, "Invalid or expired token.");
	}

	private static Account target(Map<String, String> params, String idParam, String nameParam, int code) throws Failure {
		Account a = params.containsKey(idParam) ? accounts.get(Long.parseLong(params.get(idParam)))
				: params.containsKey(nameParam) ? byScreenName(params.get(nameParam)) : null;
		if (a == null)
			throw new Failure(404, code, code == 108 ? "Cannot find specified user." : "User not found.");
		return a;
	}

	private static Account byScreenName(String screenName) {
		for (Account a : accounts.values())
			if (a.screenName.equalsIgnoreCase(screenName))
				return a;
		return null;
	}

	private static Tweet tweet(String id) throws Failure {
		Tweet t = tweets.get(Long.parseLong(id));
		if (t == null)
			throw new Failure(404, 144, "No status found with that ID.");
		return t;
	}

	/**
	 * q: terms and "quoted phrases", all required, where "a OR b" lets either do;
	 * exclude:retweets (with or without +) leaves retweets out. Newest first, count at most
	 * 100 (15 when absent), max_id and since_id as Twitter reads them.
	 */
	private static JSONObject search(Map<String, String> params, Account me) throws JSONException, Failure {
		String q = params.get("q");
		List<List<Pattern>> clauses = new ArrayList<List<Pattern>>();
		boolean or = false, noRetweets = false;
		Matcher token = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(q == null ? "" : q);
		while (token.find()) {
			String word = token.group(2);
			if ("OR".equals(word)) {
				or = true;
				continue;
			}
			if (word != null && word.replaceFirst("^\\+", "").equals("exclude:retweets")) {
				noRetweets = true;
				continue;
			}
			// Other operators such as from:, since: or a leading minus are not understood and are
			// matched as plain words, unlike Twitter's search.
			String term = token.group(1) != null ? token.group(1).trim() : word.replaceFirst("^\\+", "");
			if (term.isEmpty())
				continue;
			List<String> words = new ArrayList<String>();
			for (String w : term.split("\\s+"))
				words.add(Pattern.quote(w));
			Pattern p = Pattern.compile("(?<![\\p{L}\\p{N}_])" + String.join("\\s+", words) + "(?![\\p{L}\\p{N}_])",
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			if (or && !clauses.isEmpty())
				clauses.get(clauses.size() - 1).add(p);
			else
				clauses.add(new ArrayList<Pattern>(List.of(p)));
			or = false;
		}
		if (clauses.isEmpty())
			throw new Failure(400, 25, "Query parameters are missing.");
		int count = params.containsKey("count") ? Math.max(1, Math.min(100, Integer.parseInt(params.get("count")))) : 15;
		long maxId = params.containsKey("max_id") ? Long.parseLong(params.get("max_id")) : Long.MAX_VALUE;
		long sinceId = params.containsKey("since_id") ? Long.parseLong(params.get("since_id")) : 0;

		JSONArray statuses = new JSONArray();
		long first = 0, last = 0;
		boolean more = false;
		// Every stored status can match however old it is, while Twitter's standard search covers
		// only about the last seven days of tweets.
		for (Tweet t : tweets.headMap(maxId, true).descendingMap().values()) {
			if (t.id <= sinceId)
				break;
			if (noRetweets && t.retweetOf != null || !matches(t.text, clauses))
				continue;
			if (statuses.length() == count) {
				more = true;
				break;
			}
			JSONObject s = status(t, me);
			s.put("metadata", new JSONObject().put("iso_language_code", "en").put("result_type", "recent"));
			statuses.put(s);
			if (first == 0)
				first = t.id;
			last = t.id;
		}
		JSONObject meta = new JSONObject();
		meta.put("completed_in", 0.01);
		meta.put("max_id", first);
		meta.put("max_id_str", String.valueOf(first));
		meta.put("query", encode(q));
		meta.put("refresh_url", "?since_id=" + first + "&q=" + encode(q) + "&include_entities=1");
		meta.put("count", count);
		meta.put("since_id", sinceId);
		meta.put("since_id_str", String.valueOf(sinceId));
		if (more)
			meta.put("next_results", "?max_id=" + (last - 1) + "&q=" + encode(q) + "&count=" + count + "&include_entities=1");
		return new JSONObject().put("statuses", statuses).put("search_metadata", meta);
	}

	private static boolean matches(String text, List<List<Pattern>> clauses) {
		for (List<Pattern> clause : clauses) {
			boolean any = false;
			for (Pattern p : clause)
				any |= p.matcher(text).find();
			if (!any)
				return false;
		}
		return true;
	}

	private static Tweet update(Map<String, String> params, Account me) throws Failure {
		String text = params.get("status");
		if (text == null || text.isEmpty())
			throw new Failure(400, 170, "Missing required parameter: status.");
		// Any text is posted here, with no 140-character limit and no duplicate check, which
		// Twitter refuses with error 187.
		Tweet t = post(me, text);
		Tweet to = params.containsKey("in_reply_to_status_id") ? tweets.get(Long.parseLong(params.get("in_reply_to_status_id"))) : null;
		if (to != null) {
			t.inReplyToStatusId = to.id;
			t.inReplyToUser = to.user;
		}
		return t;
	}

	/** Twitter adds the picture's t.co link to the text; the link shows as the media entity. */
	private static Tweet withMedia(Tweet t) throws JSONException {
		String key = Long.toString(t.id, 36);
		t.text += " http://t.co/" + key;
		t.media = new JSONObject().put("id", t.id).put("url", "http://t.co/" + key)
				.put("media_url", "http://pbs.twimg.com/media/" + key + ".png").put("type", "photo");
		return t;
	}

	private static Tweet retweet(Tweet t, Account me) throws Failure {
		Tweet original = t.retweetOf != null ? t.retweetOf : t;
		// isProtected is never read, so a protected user's status can be retweeted here, which
		// Twitter does not allow.
		if (retweetedBy(original, me))
			throw new Failure(403, 327, "You have already retweeted this Tweet.");
		Tweet rt = post(me, "RT @" + original.user.screenName + ": " + original.text);
		rt.retweetOf = original;
		rt.media = original.media;
		return rt;
	}

	private static Tweet destroy(Tweet t, Account me) throws Failure {
		if (t.user != me)
			throw new Failure(403, 183, "You may not delete another user's status.");
		tweets.remove(t.id);
		tweets.values().removeIf(other -> other.retweetOf == t);
		return t;
	}

	private static Tweet favorite(Tweet t, Account me, boolean on) throws Failure {
		Tweet original = t.retweetOf != null ? t.retweetOf : t;
		if (on && !original.favoritedBy.add(me.id))
			throw new Failure(403, 139, "You have already favorited this status.");
		if (!on && !original.favoritedBy.remove(me.id))
			throw new Failure(404, 144, "No status found with that ID.");
		return original;
	}

	private static Account follow(Account me, Account other, boolean on) throws Failure {
		if (other == me)
			throw new Failure(403, 158, "You can't follow yourself.");
		// isProtected is not consulted, so the follow takes effect at once; Twitter only sends a
		// follow request to a protected user until that user approves it.
		if (on)
			me.following.add(other.id);
		else
			me.following.remove(other.id);
		return other;
	}

	private static Tweet post(Account user, String text) {
		Tweet t = new Tweet();
		// Ids count up by one from the largest seeded id, unlike Twitter's time-based snowflake
		// ids, which are large and far apart.
		t.id = ++lastId;
		t.user = user;
		t.text = text;
		t.createdAt = new Date();
		tweets.put(t.id, t);
		return t;
	}

	private static boolean retweetedBy(Tweet original, Account me) {
		for (Tweet t : tweets.values())
			if (t.retweetOf == original && t.user == me)
				return true;
		return false;
	}

	private static JSONObject status(Tweet t, Account me) throws JSONException {
		Tweet original = t.retweetOf != null ? t.retweetOf : t;
		int retweets = 0;
		for (Tweet other : tweets.values())
			if (other.retweetOf == original)
				retweets++;
		JSONObject s = new JSONObject();
		s.put("created_at", date(t.createdAt));
		s.put("id", t.id);
		s.put("id_str", String.valueOf(t.id));
		s.put("text", t.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		s.put("source", "web");
		s.put("truncated", false);
		s.put("in_reply_to_status_id", t.inReplyToStatusId < 0 ? JSONObject.NULL : t.inReplyToStatusId);
		s.put("in_reply_to_status_id_str", t.inReplyToStatusId < 0 ? JSONObject.NULL : String.valueOf(t.inReplyToStatusId));
		s.put("in_reply_to_user_id", t.inReplyToUser == null ? JSONObject.NULL : t.inReplyToUser.id);
		s.put("in_reply_to_user_id_str", t.inReplyToUser == null ? JSONObject.NULL : String.valueOf(t.inReplyToUser.id));
		s.put("in_reply_to_screen_name", t.inReplyToUser == null ? JSONObject.NULL : t.inReplyToUser.screenName);
		s.put("user", user(t.user));
		if (t.retweetOf != null)
			s.put("retweeted_status", status(t.retweetOf, me));
		s.put("retweet_count", retweets);
		s.put("favorite_count", t.retweetOf != null ? 0 : t.favoritedBy.size());
		s.put("entities", entities(t));
		s.put("favorited", original.favoritedBy.contains(me.id));
		s.put("retweeted", retweetedBy(original, me));
		s.put("lang", "en");
		return s;
	}

	/** Hashtags, mentions of known users and links found in the text, and the stored media. */
	private static JSONObject entities(Tweet t) throws JSONException {
		JSONArray hashtags = new JSONArray(), mentions = new JSONArray(), urls = new JSONArray();
		Matcher m = HASHTAG.matcher(t.text);
		while (m.find())
			hashtags.put(new JSONObject().put("text", m.group(1)).put("indices", indices(m)));
		m = MENTION.matcher(t.text);
		while (m.find()) {
			Account a = byScreenName(m.group(1));
			if (a != null)
				mentions.put(new JSONObject().put("screen_name", a.screenName).put("name", a.name).put("id", a.id)
						.put("id_str", String.valueOf(a.id)).put("indices", indices(m)));
		}
		String mediaUrl = t.media == null ? null : t.media.getString("url");
		JSONObject entities = new JSONObject();
		m = URL.matcher(t.text);
		while (m.find()) {
			if (m.group().equals(mediaUrl)) {
				JSONObject size = new JSONObject().put("w", 600).put("h", 450).put("resize", "fit");
				entities.put("media", new JSONArray().put(new JSONObject()
						.put("id", t.media.getLong("id"))
						.put("id_str", String.valueOf(t.media.getLong("id")))
						.put("indices", indices(m))
						.put("media_url", t.media.getString("media_url"))
						.put("media_url_https", t.media.getString("media_url").replaceFirst("^http:", "https:"))
						.put("url", mediaUrl)
						.put("display_url", "pic.twitter.com/" + mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1))
						.put("expanded_url", "http://twitter.com/" + t.user.screenName + "/status/" + t.id + "/photo/1")
						.put("type", t.media.getString("type"))
						.put("sizes", new JSONObject().put("medium", size).put("large", size).put("small", size)
								.put("thumb", new JSONObject().put("w", 150).put("h", 150).put("resize", "crop")))));
			} else {
				// Links are given as written, with expanded_url equal to url, while Twitter
				// rewrites each link in a posted text to a t.co address and keeps the original in
				// expanded_url.
				urls.put(new JSONObject().put("url", m.group()).put("expanded_url", m.group())
						.put("display_url", m.group().replaceFirst("^https?://", "")).put("indices", indices(m)));
			}
		}
		return entities.put("hashtags", hashtags).put("symbols", new JSONArray()).put("urls", urls).put("user_mentions", mentions);
	}

	private static JSONArray indices(Matcher m) {
		// These are Java's UTF-16 offsets, which differ from Twitter's code-point indices once the
		// text holds characters outside the Basic Multilingual Plane, such as most emoji.
		return new JSONArray().put(m.start()).put(m.end());
	}

	private static JSONObject user(Account a) throws JSONException {
		int statuses = 0, followers = 0, favourites = 0;
		for (Tweet t : tweets.values()) {
			if (t.user == a)
				statuses++;
			if (t.favoritedBy.contains(a.id))
				favourites++;
		}
		for (Account other : accounts.values())
			if (other.following.contains(a.id))
				followers++;
		// Twitter's user object has more fields than these, such as the latest status, the profile
		// colours and geo_enabled, which are absent here.
		JSONObject u = new JSONObject();
		u.put("id", a.id);
		u.put("id_str", String.valueOf(a.id));
		u.put("name", a.name);
		u.put("screen_name", a.screenName);
		u.put("location", a.location);
		u.put("description", a.description);
		u.put("url", JSONObject.NULL);
		u.put("protected", a.isProtected);
		u.put("followers_count", followers);
		u.put("friends_count", a.following.size());
		u.put("listed_count", a.listedCount);
		u.put("created_at", a.createdAt);
		u.put("favourites_count", favourites);
		u.put("time_zone", a.timeZone == null ? JSONObject.NULL : a.timeZone);
		u.put("verified", a.verified);
		u.put("statuses_count", statuses);
		u.put("lang", "en");
		u.put("profile_image_url", a.profileImageUrl);
		u.put("profile_image_url_https", a.profileImageUrl.replaceFirst("^http:", "https:"));
		return u;
	}

	private static JSONObject relationship(Account source, Account target) throws JSONException {
		boolean follows = source.following.contains(target.id), followed = target.following.contains(source.id);
		// Only following and followed_by are given; Twitter's relationship also carries flags such
		// as blocking, notifications_enabled and can_dm.
		JSONObject s = new JSONObject().put("id", source.id).put("id_str", String.valueOf(source.id))
				.put("screen_name", source.screenName).put("following", follows).put("followed_by", followed);
		JSONObject t = new JSONObject().put("id", target.id).put("id_str", String.valueOf(target.id))
				.put("screen_name", target.screenName).put("following", followed).put("followed_by", follows);
		return new JSONObject().put("relationship", new JSONObject().put("source", s).put("target", t));
	}

	private static String error(Failure f) {
		try {
			return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", f.code).put("message", f.getMessage()))).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * Reads stubs/data/twitter.json once: "users" (with token, token_secret, following, favorites
	 * and an optional klout {id, score}) and "statuses" (id, user, minutes_ago, and text with an
	 * optional media, or retweet_of; in_reply_to optional), oldest first.
	 */
	private static void load() {
		if (accounts != null)
			return;
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/twitter.json")), StandardCharsets.UTF_8));
			lastId = 0;
			accounts = new LinkedHashMap<Long, Account>();
			tweets = new TreeMap<Long, Tweet>();
			requestTokens = new HashMap<String, RequestToken>();
			JSONArray users = data.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				Account a = new Account();
				a.id = u.getLong("id");
				a.name = u.getString("name");
				a.screenName = u.getString("screen_name");
				a.location = u.getString("location");
				a.description = u.getString("description");
				a.createdAt = u.getString("created_at");
				a.profileImageUrl = u.getString("profile_image_url");
				a.verified = u.getBoolean("verified");
				a.isProtected = u.getBoolean("protected");
				a.listedCount = u.getInt("listed_count");
				a.timeZone = u.isNull("time_zone") ? null : u.getString("time_zone");
				a.token = u.getString("token");
				a.tokenSecret = u.getString("token_secret");
				JSONObject klout = u.optJSONObject("klout");
				if (klout != null) {
					a.kloutId = klout.getString("id");
					a.kloutScore = klout.getDouble("score");
				}
				JSONArray following = u.getJSONArray("following");
				for (int j = 0; j < following.length(); j++)
					a.following.add(following.getLong(j));
				accounts.put(a.id, a);
			}
			JSONArray statuses = data.getJSONArray("statuses");
			long now = System.currentTimeMillis();
			for (int i = 0; i < statuses.length(); i++) {
				JSONObject s = statuses.getJSONObject(i);
				Tweet t = new Tweet();
				t.id = s.getLong("id");
				t.user = accounts.get(s.getLong("user"));
				t.createdAt = new Date(now - s.getLong("minutes_ago") * 60000L);
				if (s.has("retweet_of")) {
					t.retweetOf = tweets.get(s.getLong("retweet_of"));
					t.text = "RT @" + t.retweetOf.user.screenName + ": " + t.retweetOf.text;
					t.media = t.retweetOf.media;
				} else {
					t.text = s.getString("text");
					t.media = s.optJSONObject("media");
				}
				if (s.has("in_reply_to")) {
					t.inReplyToStatusId = s.getLong("in_reply_to");
					t.inReplyToUser = tweets.get(t.inReplyToStatusId).user;
				}
				tweets.put(t.id, t);
				lastId = Math.max(lastId, t.id);
			}
			for (int i = 0; i < users.length(); i++) {
				JSONArray favorites = users.getJSONObject(i).getJSONArray("favorites");
				for (int j = 0; j < favorites.length(); j++)
					tweets.get(favorites.getLong(j)).favoritedBy.add(users.getJSONObject(i).getLong("id"));
			}
		} catch (IOException | JSONException e) {
			accounts = null;
			throw new IllegalStateException("stubs/data/twitter.json", e);
		}
	}
}
