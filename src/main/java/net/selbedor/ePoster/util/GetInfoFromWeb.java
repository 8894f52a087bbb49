/*
 * Posts form-style parameters to a URL and returns the response body as a string. getServerInfo
 * passes its varargs through getConnectionURL, which splits them into the URL and an "&"-joined
 * parameter string. openHttpConnection then gets a configured connection from instance, writes the
 * parameters as the POST body and decodes the body with the shared charSet. An empty URL, a
 * non-200 status or an I/O error yields an empty string instead of an exception.
 */
package net.selbedor.ePoster.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetInfoFromWeb {

	private static final int connectTimeout = 10000; //设置连接超时 10秒钟 
	private static final int readTimeout = 5000; //设置读取超时 5秒钟 

	/**
	 * Public, static and mutable, so a change applies to every later request; an empty value is
	 * reset to UTF-8 at the next request.
	 */
	public static String charSet = "UTF-8";  //服务器返回时字符串的编码格式

	/**
	 * 获取json格式字符串结果
	 * 第一个参数为URL字符串，其余参数以&拼接后通过POST提交
	 */
	public static String getServerInfo(String... params) {
		// The returned array is either empty or holds exactly {URL, parameter string}.
		String[] rtnArr = getConnectionURL(params);
		if(rtnArr.length == 0){
			return "";
		}
		String url = rtnArr[0];
		if("".equals(url)){
			return "";
		}
		return openHttpConnection(url,rtnArr[1]);
	}
	
	/**
	 * 发送HttpURLConnection请求
	 * @param urlString - URL地址
	 * @param params - 提交的参数串
	 * @return String
	 */
	private static String openHttpConnection(String urlString,String params) {
		if("".equals(charSet)){
			charSet = "UTF-8";
		}
		String result ="";
		HttpURLConnection httpConn;
		try {
			// If instance fails it returns null, so getOutputStream throws a NullPointerException
			// that the catch below swallows, leaving result as "".
			httpConn = instance(urlString, true, "POST");
			
			DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
			// The body is encoded with the platform default charset, not with charSet.
			out.write(params.getBytes()); //将参数发送给Http请求
			out.flush();
			out.close();
			// 判断是否正确连接到服务器
			int respStatusCode = httpConn.getResponseCode();
			// Only a 200 response is read; any other status returns "".
			if (respStatusCode == HttpURLConnection.HTTP_OK) {
				InputStream in = httpConn.getInputStream();
				if (in != null) {
					byte[] data = new byte[1024];
					int length=0;
					
			        ByteArrayOutputStream bout = new ByteArrayOutputStream();
			        while((length=in.read(data))!=-1){
			        	bout.write(data,0,length);
			        }
			        // The whole body is collected before decoding, so a multibyte character split
			        // across two 1024-byte reads still decodes intact.
			        result = new String(bout.toByteArray(),charSet);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 实例化返回一个HttpURLConnection
	 * @param urlString,useGzip,method
	 * method为POST或者GET
	 * @return HttpURLConnection
	 */
	private static HttpURLConnection instance(String urlString,boolean useGzip,String method) {
		// Stays null if the URL is malformed or the connection cannot be opened, which the caller
		// only discovers on first use.
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(urlString);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoInput(true); //打开输入流，以便从服务器获取数据
			httpConn.setDoOutput(true); //打开输出流，以便向服务器提交数据
			httpConn.setUseCaches(false); // Post请求不能使用缓存
			httpConn.setAllowUserInteraction(false);
			// 设置是否自动处理重定向
			httpConn.setInstanceFollowRedirects(true);
			// 设置连接超时
			httpConn.setConnectTimeout(connectTimeout);
			// 设置读取超时
			httpConn.setReadTimeout(readTimeout);
			// 设置请求方式
			httpConn.setRequestMethod(method);
			// 设置页面同Http长连接
			httpConn.setRequestProperty("Connection", "Keep-Alive");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return httpConn;
	}
	
	/**
	 * 从参数中获取URL 及参数列表
	 * @return URL为空时返回空数组，否则返回{URL,参数串}
	 */
	private static String[] getConnectionURL(String... params){
		String url = "";
		String paramStr = "";
		String[] rtnArr = new String[]{};
		// The first argument is always the URL; calling with no arguments at all throws
		// ArrayIndexOutOfBoundsException here.
		url = params[0];
		if("".equals(url)){return rtnArr;}
		int argsCnt = params.length;
		if(argsCnt>1){
			for(int i=1;i<argsCnt;i++){
				String arg = params[i];
				// Null and empty arguments are skipped so no stray "&" appears; for example ("u",
				// "a=1", null, "b=2") gives {"u", "a=1&b=2"}, and a URL alone gives an empty POST
				// body.
				if(arg==null || "".equals(arg)){continue;}
				if("".equals(paramStr)){
					paramStr = arg;
				}else {
					paramStr = paramStr + "&" + arg;
				}
			}
		}
		rtnArr = new String[]{url,paramStr};
		return rtnArr;
	}
	
}
