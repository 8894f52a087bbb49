// Stands in for the app's server (and the Wi-Fi gateway's two requests): a small HTTP server on
// 127.0.0.1 with its state in memory (Store), seeded from seed.txt beside this file.
// This file: transport, session, envelope, gzip, JSON writer, placeholder images and files.
// It speaks HTTP/1.1 on a plain ServerSocket because the app looks up the header "Set-Cookie" by its
// exact spelling, which the JDK's com.sun.net.httpserver rewrites to "Set-cookie".
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class Backend {

	/** Endpoints answered without a session (the app calls them before or while logging in). */
	private static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("userAppLogin", "logout",
			"getProvinceCity", "sendRegValidSMS", "registerUser", "sendValidataSms", "resetUserPassword", "getAppVersion"));

	public final Store store;
	private final ServerSocket server;
	private final ExecutorService pool;
	/** JSESSIONID to user id */
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();

	/** One HTTP request: header names in lower case. */
	private static class Request {
		String method, path, query, remote;
		Map<String, String> headers = new HashMap<String, String>();
		byte[] body;
	}

	private Backend(int port) throws IOException {
		store = new Store();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		pool = Executors.newCachedThreadPool();
		pool.execute(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						pool.execute(new Runnable() {
							public void run() {
								handle(s);
							}
						});
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		});
		System.out.println("[backend] listening on http://127.0.0.1:" + port() + "/");
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pool.shutdownNow();
	}

	/** The last SMS code the server "sent" to this phone, or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.sms.get(phone);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
	}

	private void handle(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Request r = read(in, out);
			if (r != null) {
				r.remote = s.getInetAddress().getHostAddress();
				try {
					serve(r, out);
				} catch (Exception e) {
					e.printStackTrace();
					send(out, 500, "text/plain", new byte[0], null);
				}
			}
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Request read(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c, n = 0;
		while (n < 4 && (c = in.read()) != -1) {
			head.write(c);
			n = (c == '\r' || c == '\n') ? n + 1 : 0;
		}
		String[] lines = new String(head.toByteArray(), "UTF-8").split("\r\n");
		String[] first = lines[0].split(" ");
		if (first.length < 2) {
			return null;
		}
		Request r = new Request();
		r.method = first[0];
		int q = first[1].indexOf('?');
		r.path = q < 0 ? first[1] : first[1].substring(0, q);
		r.query = q < 0 ? null : first[1].substring(q + 1);
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				String k = lines[i].substring(0, colon).trim().toLowerCase();
				String v = lines[i].substring(colon + 1).trim();
				r.headers.put(k, r.headers.containsKey(k) ? r.headers.get(k) + "; " + v : v);
			}
		}
		if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
			// the fallback client (Apache HttpClient) waits for this before it sends the body
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
			out.flush();
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (r.headers.containsKey("content-length")) {
			body.write(readN(in, Integer.parseInt(r.headers.get("content-length"))));
		}
		r.body = body.toByteArray();
		return r;
	}

	private static byte[] readN(InputStream in, int len) throws IOException {
		byte[] b = new byte[len];
		int off = 0, n;
		while (off < len && (n = in.read(b, off, len - off)) != -1) {
			off += n;
		}
		return b;
	}

	private void serve(Request req, OutputStream os) throws IOException {
		String path = req.path;
		String[] seg = path.split("/");
		String name = seg.length > 0 ? seg[seg.length - 1] : "";
		String dir = seg.length > 1 ? seg[seg.length - 2] : "";
		String host = req.headers.get("host");
		// Absolute links go back to the prefix the request came in on, e.g. http://127.0.0.1:8090/
		String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + path.substring(0, path.lastIndexOf('/') + 1);
		if ("img".equals(dir) || "upload".equals(dir) || "apk".equals(dir)) {
			base = base.substring(0, base.length() - dir.length() - 1);
		}
		byte[] body = req.body;
		String ctype = req.headers.get("content-type");
		Integer uid;
		synchronized (store) {
			uid = sessions.get(sessionId(req));
		}

		if ("img".equals(dir)) {
			send(os, 200, "image/png", png(name), null);
			return;
		}
		if ("upload".equals(dir) || "apk".equals(dir)) {
			byte[] file;
			synchronized (store) {
				file = store.files.get(dir + "/" + name);
			}
			if (file == null) {
				send(os, 404, "text/plain", new byte[0], null);
			} else {
				send(os, 200, "apk".equals(dir) ? "application/vnd.android.package-archive" : "image/jpeg", file, null);
			}
			return;
		}
		if (name.endsWith(".csp")) {
			// Wi-Fi gateway: Link2Server reads the answer through gzip
			String ip = req.remote;
			String xml;
			synchronized (store) {
				if ("netip.csp".equals(name)) {
					xml = "<ip>" + ip + "</ip><port>" + port() + "</port>";
				} else {
					// forwarding opens for the address the request names (ip=...)
					Map<String, String> q = new HashMap<String, String>();
					parseForm(req.query, true, q);
					store.gatewayOpened.add(q.get("ip"));
					xml = "<errno>0</errno>";
				}
			}
			send(os, 200, "text/xml;charset=UTF-8", gzip(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + xml + "</result>").getBytes("UTF-8")), null);
			return;
		}

		boolean multipart = ctype != null && ctype.startsWith("multipart/");
		Map<String, String> p = new HashMap<String, String>();
		parseForm(req.query, true, p);
		if (!multipart) {
			parseForm(new String(body, "UTF-8"), true, p);
		}

		String html;
		synchronized (store) {
			html = store.page(name, uid, p, base);
		}
		if (html != null) {
			send(os, 200, "text/html;charset=UTF-8", html.getBytes("UTF-8"), null);
			return;
		}

		Map<String, Object> env = new LinkedHashMap<String, Object>();
		String cookie = null;
		Object data = "";
		String exception = "";
		int noLogin = 0;
		synchronized (store) {
			try {
				if (!PUBLIC.contains(name) && !Store.ENDPOINTS.contains(name) && !"uploadFaceImages".equals(name)) {
					send(os, 404, "text/plain", new byte[0], null);
					return;
				} else if (uid == null && !PUBLIC.contains(name)) {
					noLogin = 1;
					exception = "请先登录";
				} else if ("userAppLogin".equals(name)) {
					int id = store.login(p.get("userName"), p.get("password"));
					String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
					sessions.put(sid, id);
					cookie = "JSESSIONID=" + sid + "; Path=/";
					env.put("version", store.loginVersion(Store.num(p.get("v")), base));
					data = store.userJson(id, false, base);
				} else if ("logout".equals(name)) {
					sessions.remove(sessionId(req));
					if (uid == null) {
						throw new Store.Fail("请先登录");
					}
					env.put("version", new LinkedHashMap<String, Object>());
					data = store.userJson(uid, false, base);
				} else if ("uploadFaceImages".equals(name)) {
					data = store.upload(uid, multipart ? firstFile(body, ctype) : body, base);
				} else {
					data = store.call(name, uid == null ? 0 : uid, p, base);
				}
			} catch (Store.Fail f) {
				exception = f.getMessage();
			}
		}
		env.put("exception", exception);
		env.put("noLogin", noLogin);
		env.put("data", exception.length() > 0 ? "" : data);
		byte[] out = json(env).getBytes("UTF-8");
		// No Content-Encoding header: the app wraps the stream in GZIPInputStream itself.
		// The multipart upload's answer is plain JSON (UploadFileTask parses the string as it comes).
		send(os, 200, "application/json;charset=UTF-8", multipart ? out : gzip(out), cookie);
	}

	private static String sessionId(Request req) {
		String h = req.headers.get("cookie");
		if (h != null) {
			for (String c : h.split(";")) {
				c = c.trim();
				if (c.startsWith("JSESSIONID=")) {
					return c.substring(11);
				}
			}
		}
		return "";
	}

	/** The app's bodies (both of its paths) and query strings are percent-encoded "k=v" pairs. */
	private static void parseForm(String s, boolean decode, Map<String, String> p) throws IOException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 1) {
				continue;
			}
			String k = pair.substring(0, eq).trim();
			String v = pair.substring(eq + 1);
			if (decode) {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			}
			p.put(k, v.trim());
		}
	}

	/** The content of the first part that carries a file (or else the first part) of a multipart body. */
	private static byte[] firstFile(byte[] body, String ctype) throws IOException {
		String b = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").trim();
		String s = new String(body, "ISO-8859-1");
		int first = -1;
		int pos = s.indexOf(b);
		while (pos > -1) {
			int head = pos + b.length();
			int start = s.indexOf("\r\n\r\n", head);
			int end = s.indexOf("\r\n" + b, head);
			if (start < 0 || end < 0) {
				break;
			}
			if (first < 0) {
				first = pos;
			}
			if (s.substring(head, start).contains("filename=")) {
				return Arrays.copyOfRange(body, start + 4, end);
			}
			pos = end + 2;
		}
		if (first < 0) {
			return new byte[0];
		}
		int start = s.indexOf("\r\n\r\n", first);
		return Arrays.copyOfRange(body, start + 4, s.indexOf("\r\n" + b, start));
	}

	private static void send(OutputStream os, int status, String type, byte[] out, String cookie) throws IOException {
		StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Error");
		h.append("\r\nContent-Type: ").append(type).append("\r\nContent-Length: ").append(out.length);
		if (cookie != null) {
			h.append("\r\nSet-Cookie: ").append(cookie);
		}
		h.append("\r\nConnection: close\r\n\r\n");
		os.write(h.toString().getBytes("UTF-8"));
		os.write(out);
		os.flush();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bout.write(buf, 0, n);
		}
		return bout.toByteArray();
	}

	static byte[] gzip(byte[] in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bout);
		gz.write(in);
		gz.close();
		return bout.toByteArray();
	}

	/** Writes maps, lists, strings, numbers, booleans and null as JSON. */
	@SuppressWarnings("unchecked")
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) o).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
				sb.append(it.hasNext() ? "," : "");
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			List<Object> l = (List<Object>) o;
			for (int i = 0; i < l.size(); i++) {
				sb.append(i > 0 ? "," : "").append(json(l.get(i)));
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			String s = o.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.toString();
	}

	/** A solid-colour 160x120 PNG whose colour follows the file name. */
	static byte[] png(String name) throws IOException {
		int w = 160, h = 120, rgb = name.hashCode() & 0xffffff | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z, new Deflater(9));
		dz.write(raw.toByteArray());
		dz.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("ISO-8859-1");
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}
