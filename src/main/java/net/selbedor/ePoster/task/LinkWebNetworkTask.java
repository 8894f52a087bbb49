/*
 * Fetches text from a server through Link2Server with the task parameters, trying up to twice. A
 * non-empty reply goes to taskFinishCallback with the result code. Any other reply goes to
 * taskFailCallback, but only when a failure code of 0 or more was given.
 */
package net.selbedor.ePoster.task;

import android.os.AsyncTask;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.Link2Server;

public class LinkWebNetworkTask extends AsyncTask<String, Void, String> {
	private ActivityInterface _calbackIf;
	/**
	 * 任务完成编码
	 */
	private int _resultCode = -1;
	/**
	 * 网路任务失败编码
	 */
	private int _failedCode = -1;
	
	public LinkWebNetworkTask(
			ActivityInterface calbackIf,
			int resultCode,
			int failedCode
		) {
		this._calbackIf = calbackIf;
		this._resultCode = resultCode;
		this._failedCode = failedCode;
	}

	@Override
	protected String doInBackground(String... params) {
		int index = 1;
		String result = "";
		while (true) {
			result = Link2Server.getServerInfo(params);
			// With index starting at 1, this allows two tries before giving up with an empty
			// result.
			if(!"".equals(result)||(++index >= 3)){
				break;
			}
			//连接失败时重试
			Link2Server.getServerInfo(params);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null && (!"".equals(result))){
			_calbackIf.taskFinishCallback(_resultCode, result);
		}else{
			if(_failedCode > -1){
				_calbackIf.taskFailCallback(_failedCode);
			}
			
		}
		
	}
}
