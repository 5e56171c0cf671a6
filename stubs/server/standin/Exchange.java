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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Exchange {
	private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n", Pattern.DOTALL);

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
			for (String part : new String(body(exchange), StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
				Matcher m = PART.matcher(part);
				if (m.find())
					params.put(m.group(1), new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		return params;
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
