/*
 * Stand-in replacement for the ksoap2 class of the same name (not part of the app): no registry
 * reachable here serves ksoap2, so this holds only what the app's code uses.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Posts a SOAP 1.1 request over HTTP(S) and reads the reply into the envelope. */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Sends the envelope's request; an HTTP error or a SOAP Fault throws. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
		// No connect or read timeout is set, where ksoap2's HttpTransportSE applies a default
		// timeout to its connection.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// A .NET service sends its Faults with status 500: report the Fault's text if any.
				InputStream error = connection.getErrorStream();
				if (error != null && String.valueOf(connection.getContentType()).contains("xml"))
					try (InputStream in = error) {
						envelope.parseReply(in);
					}
				throw new IOException("HTTP " + status + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				envelope.parseReply(in);
			}
		} finally {
			connection.disconnect();
		}
	}
}
