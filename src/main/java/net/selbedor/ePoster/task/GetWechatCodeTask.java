/*
 * Background task that waits until ComArgs.code is filled in, appends that code to a text log
 * under ComArgs.pathImage, and queries a fixed server URL up to twice. It then hands back a JSON
 * object built from the code alone, since the server reply is not used for the returned data. Only
 * a non-null result reaches taskFinishCallback, with the result code; the other stored codes are
 * not read here.
 */
package net.selbedor.ePoster.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.util.GetInfoFromWeb;

import org.json.JSONObject;

public class GetWechatCodeTask extends AsyncTask<String, Void, JSONObject> {
	private ActivityInterface _calbackIf;
	/**
	 * 任务完成编码
	 */
	private int _resultCode = -1;
	/**
	 * 错误返回编码
	 */
	private int _backCallCode = -1;
	/**
	 * 没有登录编码
	 */
	private int _noLoginCode = -1;
	/**
	 * 网络没有连接编码
	 */
	private int _failedCode = -1;
	
	public GetWechatCodeTask(
			ActivityInterface calbackIf,
			int resultCode,
			int backCallCode,
			int noLoginCode, 
			int failedCode
		) {
		this._calbackIf = calbackIf;
		this._resultCode = resultCode;
		this._backCallCode = backCallCode;
		this._noLoginCode = noLoginCode;
		this._failedCode = failedCode;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		int index = 1;
    	JSONObject rtnJSON = null;
		String result = "";
		//等待从浏览器获取code
		while ("".equals(ComArgs.code)) {
		}
		
		//记录code到本地
		String fileNameTxt = ComArgs.pathImage + "ePoster.txt";
		String line = "wechat return code: " + ComArgs.code + "\r\n";
		try {
			File file = new File(fileNameTxt);
			// The second argument opens the file in append mode, so each run adds one line instead
			// of replacing the log.
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(line.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//向服务器请求用户信息
		String url = "http://m.server.example/userinfo.jsp";
		while(true){
    		result = GetInfoFromWeb.getServerInfo(url);
    		// index starts at 1 and is pre-incremented, so the loop ends on the first non-empty
    		// reply or after the second empty one.
    		if(!"".equals(result)||(++index >= 3)){
    			break;
    		}
    		//连接失败3次后退出重试
    		GetInfoFromWeb.getServerInfo(url);
    	}
		//使用code构造返回数据
		result = "{" + "code:" + ComArgs.code + "}";
    	//解析JSON数据
    	if(result!=null&&(!"".equals(result))){
    		try {
    			// If parsing fails, the exception is only printed and null is returned, so
    			// onPostExecute makes no callback.
    			rtnJSON = new JSONObject(result);
    		} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		
		return rtnJSON;
	}

	@Override
	protected void onPostExecute(JSONObject rtnJSON) {
		// A null result produces no callback at all, neither finish nor failure.
		if(rtnJSON != null){
			_calbackIf.taskFinishCallback(_resultCode, rtnJSON);
		}
    	
	}
}
