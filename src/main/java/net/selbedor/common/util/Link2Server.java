/*
 * Posts form parameters to a server and returns the response as a string or a stream. The request
 * first goes through an HttpURLConnection from MyURLConnection. If that yields no stream, it is
 * sent again with Apache's DefaultHttpClient. Both paths add the fixed fields tp, v and dc to the
 * caller's "key=value" arguments. The session id lives under preference key "jid": it is sent as a
 * JSESSIONID cookie, and updateSession replaces it when a response carries a new one.
 * getServerInfo expects a gzip body and decodes it as UTF-8, giving "" on any failure.
 */
package net.selbedor.common.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.selbedor.common.args.ComArgs;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class Link2Server {

	/**
	 * Timeouts in milliseconds, applied only to the DefaultHttpClient fallbacks.
	 */
	private static final int connectTimeout = 10000;
	private static final int socketTimeout = 5000;
	
	/**
	 * 获取服务器端信息
	 * @param params 参数信息
	 * @return String 服务器返回的字符串
	 */
	public static String getServerInfo(String... params) {
		// params[0] is the URL and the rest are "key=value" arguments; an empty params array
		// throws here.
		String url = params[0];
		return "".equals(url)?"": getInputStreamUrl(params);
	}

	private static String getInputStreamUrl(String... params) {
		String result = "";
		InputStream in = null;
		try {
			// getConnectionURL returns an empty array only for an empty URL, which getServerInfo
			// has already filtered out, so both indexes exist.
			String[] rtnArr = getConnectionURL(params);
			String url = rtnArr[0];
			String paramStr = rtnArr[1];
			in = openHttpConnection(url, paramStr);
			if(in!=null) {
				in = new GZIPInputStream(in);
				byte[] data = new byte[1024];
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				int length;
				while((length = in.read(data)) != -1) {
					bout.write(data, 0, length);
				}
				result = new String(bout.toByteArray(), "UTF-8");
				in.close();
				return result;
			}
			else {
				// Fallback for when the first attempt gave no stream: a non-200 status or an
				// IOException.
				DefaultHttpClient mHttpClient = new DefaultHttpClient();
				HttpPost mPost = new HttpPost(url);
				// getShareDate defaults to "", so an empty id means none is stored and no cookie
				// is sent.
				String sessionid = (String)SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
				if(!"".equals(sessionid)) {
					mPost.setHeader("Cookie", "JSESSIONID="+sessionid);
				}
				mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
				mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				// Same fixed fields as getConnectionURL builds, but without pt.
				BasicNameValuePair bnvp = new BasicNameValuePair("tp", "a");
				pairs.add(bnvp);
				bnvp = new BasicNameValuePair("v", String.valueOf(ComArgs._version.versionCode));
				pairs.add(bnvp);
				bnvp = new BasicNameValuePair("dc", "");
				pairs.add(bnvp);
				int argsCnt = params.length;
				for (int i = 1; i < argsCnt; i++) {
					String arg = params[i];
					// Here an argument with no '=' is dropped, and a null argument throws, so the
					// method returns "".
					int pos = arg.indexOf("=");
					if(pos>-1) {
						String key = arg.substring(0, pos);
						String value = arg.substring(pos + 1);
						bnvp = new BasicNameValuePair(key, value);
						pairs.add(bnvp);
					}
				}
				// UrlEncodedFormEntity percent-encodes names and values itself, so values are
				// passed raw.
				mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse response = mHttpClient.execute(mPost);
				int res = response.getStatusLine().getStatusCode();
				if (res == 200) {
					if (response.getEntity() != null) {
					    // The client is new for each call, so its cookie store holds only this
					    // response's cookies; the first JSESSIONID found is saved.
					    List<Cookie> cookies = mHttpClient.getCookieStore().getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							if("JSESSIONID".equals(cookies.get(i).getName())) {
								updateSession(cookies.get(i).getValue());
								break;
							}
						}
						in = response.getEntity().getContent();
						in = new GZIPInputStream(in);
						byte[] data = new byte[1024];
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						int length;
						while((length = in.read(data)) != -1) {
							bout.write(data, 0, length);
						}
						result = new String(bout.toByteArray(), "UTF-8");
						in.close();
					}
				}
				// A non-200 status or a missing entity leaves result as "".
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed here too, so a failed read or a body that is not gzip leaves no stream open.
			if(in!=null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only after an exception, with whatever result held then, normally "".
		return result;
	}
	
	/**
	 * Writes param as the POST body and returns the response stream only on HTTP 200, otherwise
	 * null; the caller must close it.
	 */
	public static InputStream openHttpConnection(String urlString, String param) {
		InputStream is = null;
		try {
			HttpURLConnection httpConn = MyURLConnection.instance(urlString, true, "POST");
			String sessionid = (String)SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
			System.out.println("提交SESSION");
			if(!"".equals(sessionid)) {
				httpConn.setRequestProperty("Cookie", "JSESSIONID="+sessionid);
		    }
			DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
			// getBytes uses the default charset; getConnectionURL has already URL-encoded the
			// values, so the bytes are plain ASCII.
			out.write(param.getBytes());
			out.flush();
			out.close();
			if(httpConn.getResponseCode() == 200) {
				List<String> list = httpConn.getHeaderFields().get("Set-Cookie");
				if(list!=null) {
					for(int i=0;i<list.size();i++) {
						String strTmp = list.get(i);
						int pos = strTmp.indexOf("JSESSIONID");
						if(pos>-1) {
							// Skips "JSESSIONID=" (11 characters): "JSESSIONID=abc; Path=/" gives
							// "abc" after the cut at ';'.
							strTmp = strTmp.substring(pos+11);
							pos = strTmp.indexOf(";");
							if(pos>-1) {
								strTmp = strTmp.substring(0, pos);
							}
							System.out.println("返回SESSION");
							// Runs for every matching header, so the last one wins.
							updateSession(strTmp);
						}
					}
				}
				is = httpConn.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Writes only when the id changed, which avoids a preference commit on every request.
	 */
	private static void updateSession(String sessionId) {
		String oriSessionId = (String)SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
		if(!oriSessionId.equals(sessionId)) {
			SharedUtil.setShareDate(ComArgs.appContext, "jid", sessionId, SharedUtil.TYPE_STRING);
		}
	}

	/**
	 * Builds {url, body}: e.g. URL u with arguments "name=a b" and "x" gives body
	 * "tp=a&v=<versionCode>&dc=&pt=u&name=a+b&x". An empty URL gives a zero-length array.
	 */
	private static String[] getConnectionURL(String... params) throws IOException {
		String[] rtnArr = new String[0];
		String url = params[0];
		if(!"".equals(url)) {
			String paramStr = "tp=a&v="+ComArgs._version.versionCode+"&dc=&pt=u";
			int argsCnt = params.length;
			for (int i = 1; i < argsCnt; i++) {
				String arg = params[i];
				// Null or empty arguments are skipped; those without '=' are appended unchanged.
				if(arg!=null && !"".equals(arg)) {
					// The value after the first '=' is URL-encoded (UTF-8), as the fallback's form
					// entity encodes it.
					int pos = arg.indexOf("=");
					paramStr += "&" + (pos>-1 ? arg.substring(0, pos + 1) + URLEncoder.encode(arg.substring(pos + 1), "UTF-8") : arg);
				}
			}
			rtnArr = new String[]{url, paramStr};
			return rtnArr;
		}
		return rtnArr;
	}

	/**
	 * 获取服务器端输入流
	 * @param params 参数信息
	 * @return InputStream 服务器端输入流
	 */
	public static InputStream getServerInfoInputStream(String... params) {
		// Unlike getServerInfo, the stream is not un-gzipped, and the caller must read and close
		// it. The fallback here sends no session cookie and saves none. It returns null on an
		// empty URL, a failed request or an exception.
		InputStream in = null;
		String url = params[0];
		if(!"".equals(url)) {
			try {
				String paramStr = getConnectionURL(params)[1];
				in = openHttpConnection(url, paramStr);
				if(in==null) {
					DefaultHttpClient mHttpClient = new DefaultHttpClient();  //请求连接
					HttpPost mPost = new HttpPost(url);
					mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
					mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair bnvp = new BasicNameValuePair("tp", "a");
					pairs.add(bnvp);
					bnvp = new BasicNameValuePair("v", String.valueOf(ComArgs._version.versionCode));
					pairs.add(bnvp);
					bnvp = new BasicNameValuePair("dc", "");
					pairs.add(bnvp);
					int argsCnt = params.length;
					for (int i = 1; i < argsCnt; i++) {
						String arg = params[i];
						int pos = arg.indexOf("=");
						if(pos>-1) {
							String key = arg.substring(0, pos);
							String value = arg.substring(pos + 1);
							bnvp = new BasicNameValuePair(key, value);
							pairs.add(bnvp);
						}
					}
					mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
					HttpResponse response = mHttpClient.execute(mPost);
					int res = response.getStatusLine().getStatusCode();
					if (res == 200) {
						if (response.getEntity() != null) {
							in = response.getEntity().getContent();
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return in;
	}

}
