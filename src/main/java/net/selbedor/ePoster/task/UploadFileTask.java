/*
 * Uploads one input stream as a file part, with no extra form fields, to the URL passed as the
 * first task parameter, then parses the reply as JSON. The part is keyed by the file's name
 * without its directory. On the UI thread, the reply's "exception" field decides the outcome.
 * Empty means success and taskFinishCallback. A noLogin flag of 1 goes to taskErrorCallback with
 * the no-login code, and any other server message, or a missing reply, is shown in an alert
 * dialog.
 */
package net.selbedor.ePoster.task;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.util.UploadUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络连接任务，实现网路交换数据类
 *
 */
public class UploadFileTask extends GetServerInfoTask {
	private ActivityInterface _calbackIf;
	/**
	 * 任务完成编码
	 */
	private int _resultCode = -1;
	/**
	 * 没有登录编码
	 */
	private int _noLoginCode = -1;
	/**
	 * 要上传的文件名
	 */
	private String _filename = "";
	/**
	 * 要上传的文件流
	 */
	private InputStream _inStream; 
	
	public UploadFileTask(
			ActivityInterface calbackIf,
			int resultCode,
			int noLoginCode,
			String filename,
			InputStream inStream
		) {
		super(calbackIf, resultCode, -1, noLoginCode, -1);
		
		this._calbackIf = calbackIf;
		this._resultCode = resultCode;
		this._noLoginCode = noLoginCode;
		this._filename = filename;
		this._inStream = inStream;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		int index = 1;
		String result = "";
		JSONObject rtnJSON = null;
		// params[0] is required; executing with no parameters throws
		// ArrayIndexOutOfBoundsException.
		String url = params[0];
		Map<String, String> maps = new HashMap<String, String>();
		Map<String, InputStream> files = new HashMap<String, InputStream>();
		File file = new File(_filename);
		files.put(file.getName(), _inStream);
		while (true) {
			result = UploadUtil.postStream(url, maps, files);
			// Up to two tries, ending at the first non-empty reply.
			if(!"".equals(result)||(++index >= 3)){
				break;
			}
			//连接失败3次后退出重试
			UploadUtil.postStream(url, maps, files);
		}
    	//解析JSON数据
    	if(result!=null&&(!"".equals(result))){
    		try {
    			//数据解析错误抓取异常
    			rtnJSON = new JSONObject(result);
    		} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		
		return rtnJSON;
	}

	@Override
	protected void onPostExecute(JSONObject rtnJSON) {
		Context cxt = _calbackIf.getContext();
		if(rtnJSON != null){
			try {
				// getString throws JSONException when the key is absent; the catch below only
				// prints it, so neither a callback nor a dialog follows.
				String exception = rtnJSON.getString("exception");
				if("".equals(exception)){
					//异常信息置空则不存在异常，正常情况调用回调方法
					_calbackIf.taskFinishCallback(_resultCode, rtnJSON);
				}else{
					//服务器端如有异常，则提示用户并返回
					int noLogin = 0;
					// getInt also throws if noLogin is absent or not numeric, with the same silent
					// outcome.
					noLogin = rtnJSON.getInt("noLogin");
					if (noLogin == 1) {
						//在没有登录赋值为1，其他情况为0
						_calbackIf.taskErrorCallback(_noLoginCode);
					}else{
						//未知错误提示用户
						String title = cxt.getString(R.string.alertDialogTitle);
						CommonDialog.alertDialog(_calbackIf, -1, title, exception, null);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			//返回参数都为NULL时，提示用户网络连接错误
			String title = cxt.getString(R.string.alertDialogTitle);
			String message = cxt.getString(R.string.networkNotConnect);
			// A null JSON covers both an empty reply and one that failed to parse, and both show
			// the network-not-connected message.
			CommonDialog.alertDialog(_calbackIf, -1, title, message, null);
		}
    	
	}
}
