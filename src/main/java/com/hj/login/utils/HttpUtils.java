/*
 * Posts a map as a URL-encoded UTF-8 form and returns the whole response body as text. Connect and
 * read each time out after 10 seconds. Any status other than 200 throws, and the connection is
 * disconnected on both return and throw.
 */
package com.hj.login.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form posts to the account servers.
 */
public final class HttpUtils {

	/**
	 * POSTs params as a UTF-8 form and returns the body; throws on failure or a status other
	 * than 200.
	 */
	public static String request(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Puts '&' only between pairs, so {a=1, b=2} becomes "a=1&b=2" in the map's iteration
			// order.
			if (form.length() > 0)
				form.append('&');
			// URLEncoder turns a space into '+' and escapes '&' and '=', so a value cannot split
			// into extra pairs.
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			// Output must be enabled before getOutputStream, or writing the body fails.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4096-byte chunks until the stream returns -1 at its end.
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
