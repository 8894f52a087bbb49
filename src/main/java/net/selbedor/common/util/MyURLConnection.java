package net.selbedor.common.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HttpURLConnection Link2Server posts its form body on.
 */
public class MyURLConnection {

	/**
	 * doOutput true lets the caller write a request body. The answer is asked for as gzip and left
	 * compressed: the caller gunzips it itself.
	 */
	public static HttpURLConnection instance(String urlString, boolean doOutput, String method)
			throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		conn.setDoOutput(doOutput);
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Set explicitly, so the platform does not unzip the answer on its own.
		conn.setRequestProperty("Accept-Encoding", "gzip");
		return conn;
	}
}
