/*
 * Runs a server request on a background thread and routes the JSON answer to the caller's
 * ActivityInterface callbacks. doInBackground fetches text through Link2Server, retrying while the
 * answer is empty, and parses it. An empty "exception" field means success: taskSuccessCallback
 * fires on the worker thread, then taskFinishCallback on the UI thread in onPostExecute. Otherwise
 * the caller gets the login code, the fail code or an alert dialog. The four codes given to the
 * constructor are passed back unchanged so that one callback can tell several tasks apart.
 */
package net.selbedor.common.task;

import android.content.Context;
import android.os.AsyncTask;

import net.selbedor.common.R;
import net.selbedor.common.args.ComArgs;
import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.Link2Server;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServerInfoTask extends AsyncTask<String, Void, JSONObject> {

	private int _resultCode = -1;
	private int _backCallCode = -1;
	private int _noLoginCode = -1;
	/**
	 * Also picks the no-answer path: -1 shows the network alert, and any value from 0 up goes to
	 * taskFailCallback.
	 */
	private int _failedCode = -1;
	private ActivityInterface _calbackIf;
	
	public GetServerInfoTask(ActivityInterface callbackInterface, int resultCode, int backCallCode, int noLoginCode, int failedCode) {
		_calbackIf = callbackInterface;
		_resultCode = resultCode;
		_backCallCode = backCallCode;
		_noLoginCode = noLoginCode;
		_failedCode = failedCode;
	}

	@Override
	protected JSONObject doInBackground(String... urls) {
		// Up to two answers are read: the loop returns on a non-empty result or once index
		// reaches connRetryTime.
		int index = 1;
		JSONObject rtnJSON = null;
		do {
			String result = Link2Server.getServerInfo(urls);
			// A non-empty answer leaves at once; an empty one bumps the counter, and the method
			// gives up once it reaches ComArgs.connRetryTime.
			if(!"".equals(result) || ++index >= ComArgs.connRetryTime) {
				try {
					if(result!=null && !"".equals(result)) {
						rtnJSON = new JSONObject(result);
						// getString throws when the key is missing; the catch keeps the parsed
						// object, and onPostExecute then hits the same throw and reports
						// taskFailCallback.
						String exception = rtnJSON.getString("exception");
						if("".equals(exception)) {
							// Called on the background thread, before onPostExecute, so this
							// callback must not touch views.
							_calbackIf.taskSuccessCallback(_backCallCode, rtnJSON);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null when the retries ran out with no text.
				return rtnJSON;
			}
			Link2Server.getServerInfo(urls);
		} while(true);
	}

	@Override
	protected void onPostExecute(JSONObject rtnJSON) {
		// onPostExecute runs on the UI thread, so the dialog and the other callbacks are safe to
		// show UI.
		Context cxt = _calbackIf.getContext();
        if(rtnJSON!=null) {
        	try {
	        	String exception = rtnJSON.getString("exception");
	        	if("".equals(exception)) {
					_calbackIf.taskFinishCallback(_resultCode, rtnJSON);
	        	}
	        	else {
	        		// A missing "noLogin" key throws, and the catch below turns that into
	        		// taskFailCallback.
	        		if(rtnJSON.getInt("noLogin")==1) {
	        			_calbackIf.taskErrorCallback(_noLoginCode);
	        		}
	        		else {
						String title = cxt.getString(R.string.alertDialogTitle);
						// The server's exception text becomes the dialog message.
						CommonDialog.alertDialog(_calbackIf, -1, title, exception, null);
	        		}
	        	}
			} catch (JSONException e) {
				e.printStackTrace();
				_calbackIf.taskFailCallback(_failedCode);
			}
        }
        else {
        	if(_failedCode>-1) {
        		_calbackIf.taskFailCallback(_failedCode);
        	}
        	else {
        		String title = cxt.getString(R.string.alertDialogTitle);
	    		String message = cxt.getString(R.string.networkNotConnect);
				CommonDialog.alertDialog(_calbackIf, -1, title, message, null);
        	}
        }
	}
}
