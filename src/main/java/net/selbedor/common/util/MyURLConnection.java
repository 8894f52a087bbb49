package net.selbedor.common.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HttpURLConnection Link2Server posts its form body on, set up as GetInfoFromWeb sets up
 * its own.
 */
public class MyURLConnection {

	/**
	 * Connect may take up to 10 s. Each read may wait 5 s, and a longer silence throws
	 * SocketTimeoutException.
	 */
	private static final int connectTimeout = 10000; //设置连接超时 10秒钟
	private static final int readTimeout = 5000; //设置读取超时 5秒钟

	/**
	 * useGzip asks for the answer gzip-compressed and leaves it so: the caller gunzips it itself.
	 * method is POST or GET.
	 */
	public static HttpURLConnection instance(String urlString, boolean useGzip, String method)
			throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setDoInput(true);
		// Output is enabled for either method, so the caller can write a form body.
		httpConn.setDoOutput(true);
		httpConn.setUseCaches(false);
		httpConn.setAllowUserInteraction(false);
		// HttpURLConnection follows redirects only within the same protocol.
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setConnectTimeout(connectTimeout);
		httpConn.setReadTimeout(readTimeout);
		// An unknown method name throws ProtocolException, an IOException.
		httpConn.setRequestMethod(method);
		httpConn.setRequestProperty("Connection", "Keep-Alive");
		if (useGzip) {
			// Set explicitly, so the platform does not unzip the answer on its own.
			httpConn.setRequestProperty("Accept-Encoding", "gzip");
		}
		return httpConn;
	}
}
