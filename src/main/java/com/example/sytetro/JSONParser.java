/*
 * Performs a blocking HTTP GET with Apache HttpClient and parses the body into a JSONObject; every
 * error is logged and swallowed, so callers only test for null.
 */
package com.example.sytetro;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP. Callers run it on a worker thread.
 */
public class JSONParser {

	/**
	 * Only "GET" is used by the app: the params are URL-encoded and appended as the query
	 * string. Any other method, a status other than 200, a network error or a body that is not a
	 * JSON object gives null.
	 */
	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		JSONObject jObj = null;
		try {
			if (method.equals("GET")) {
				// Example: params name="a b" and id=7 become name=a+b&id=7 after a question mark,
				// so url must not already carry a query string.
				String paramString = URLEncodedUtils.format(params, "utf-8");
				url += "?" + paramString;

				// A new client is created per call; nothing is shared between requests.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(new HttpGet(url));

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					jObj = new JSONObject(json);
				}
			}
		} catch (Exception e) {
			Log.e("JSONParser", e.toString());
		}
		return jObj;
	}
}
