/*
 * Builds a form body from a map and posts it, reading the whole reply as UTF-8 text.
 */
package com.sk.utils.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a form to the server and returns the reply body. Values are sent as given: callers
 * URL-encode the ones that need it.
 */
public class NetworkManager {
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 30000;

	public static String connect(String url, Map<String, ?> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, ?> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// Null values are sent empty: a map {a=1, b=null} becomes a=1&b=.
			query.append(param.getKey()).append('=').append(param.getValue() == null ? "" : param.getValue());
		}
		return connect(url, query.toString());
	}

	public static String connect(String url, String query) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written and closed before the reply is read.
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();

			// An error status makes this throw, so callers get an IOException instead of an error
			// body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on every path, including a failed write or read.
			connection.disconnect();
		}
	}
}
