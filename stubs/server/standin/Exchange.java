/*
 * Stand-in plumbing (not part of the app): small helpers shared by the stand-in services that
 * replace the remote hosts the app talks to, for reading a request and writing a reply.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Exchange {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
	private static final Pattern TYPE = Pattern.compile("(?i)Content-Type:\\s*(\\S+)");

	private Exchange() {
	}

	/** The decoded parameters of a query string or of a form body ("a=1&b=2"). */
	public static Map<String, String> params(String encoded) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.isEmpty())
			return params;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/** The request's query parameters. */
	public static Map<String, String> query(HttpExchange exchange) {
		return params(exchange.getRequestURI().getRawQuery());
	}

	/** The request's body as bytes. */
	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** The query parameters and, for a form body (urlencoded or multipart), its parameters too. */
	public static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			params.putAll(params(new String(body(exchange), StandardCharsets.UTF_8)));
		else if (type != null && type.startsWith("multipart/form-data"))
			for (Map.Entry<String, byte[]> part : parts(exchange, new HashMap<String, String>()).entrySet())
				params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
		return params;
	}

	/** The parts of a multipart/form-data body by name, as bytes; each part's Content-Type goes into types. */
	public static Map<String, byte[]> parts(HttpExchange exchange, Map<String, String> types) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (!boundary.find())
			return parts;
		String body = new String(body(exchange), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(end < 0 ? "" : part.substring(0, end));
			if (!name.find())
				continue;
			String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			Matcher type = TYPE.matcher(part.substring(0, end));
			types.put(name.group(1), type.find() ? type.group(1) : "application/octet-stream");
		}
		return parts;
	}

	/** Sends a whole reply and closes the exchange. */
	public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
