package net.selbedor.ePoster.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import net.selbedor.common.util.MyURLConnection;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.arguments.ComArgs;

/**
 * Uploads files as a multipart/form-data POST in the current session.
 */
public class UploadUtil {

	/**
	 * The boundary must not occur inside any part. The closing line is the boundary with "--"
	 * after it.
	 */
	private static final String BOUNDARY = "----ePosterUploadBoundary7e3b91f2";
	private static final String LINE_END = "\r\n";

	/**
	 * Posts every params entry as a form field and every files entry as a file part named by its
	 * key (also its file name), with the session cookie JSESSIONID kept in preference "jid".
	 * Returns the response body as UTF-8 text, or "" on any failure or a status other than 200.
	 */
	public static String postStream(String url, Map<String, String> params, Map<String, InputStream> files) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			conn = MyURLConnection.instance(url, false, "POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// When no id is saved, no Cookie header is sent.
			String sessionid = (String) SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
			if (!"".equals(sessionid)) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionid);
			}

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each part is laid out as a boundary line, its headers, a blank line, the
					// body, then CRLF.
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					sb.append(LINE_END);
					// Values go as UTF-8 text exactly as given, with no URL encoding, so '&', '+'
					// and spaces arrive unchanged.
					sb.append(entry.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, InputStream> file : files.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(file.getKey())
							.append("\"; filename=\"").append(file.getKey()).append("\"").append(LINE_END);
					sb.append("Content-Type: application/octet-stream").append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
					InputStream is = file.getValue();
					// a stream sent before (a retry, or the upload repeated after logging in again)
					// goes from its start again; one that cannot go back is sent from where it stands
					try {
						is.reset();
					} catch (IOException e) {
					}
					byte[] buffer = new byte[4096];
					int len;
					// The stream is read to its end and is not closed here, so it stays with the
					// caller.
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// This closing delimiter ends the body. Without it the last part is incomplete.
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Any status other than 200 leaves result "".
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int length;
				while ((length = in.read(data)) != -1) {
					bout.write(data, 0, length);
				}
				in.close();
				// The body is decoded as UTF-8, whatever charset the response declares.
				result = new String(bout.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
