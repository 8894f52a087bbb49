/*
 * Handles the server's login reply on the UI thread; the background work is inherited from
 * GetServerInfoTask. When the "exception" field is empty, the embedded version info is checked
 * first. If an update is needed, the update dialog is shown and login stops there. Otherwise the
 * user data is saved to the local database, published as the current shared user, push is
 * connected and taskFinishCallback fires. Server errors and missing replies show an alert, except
 * when the caller's class name is SplashActivity, where taskErrorCallback(-1) is called instead.
 */
package net.selbedor.ePoster.task;

import android.content.Context;

import net.selbedor.common.R;
import net.selbedor.common.bean.UpdateInfo;
import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.activity.BaseActivity;
import net.selbedor.ePoster.activity.JkApplication;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;
import net.selbedor.ePoster.util.MiPushUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录后台任务类
 *
 */
public class UserLoginTask extends GetServerInfoTask {
	
	private ActivityInterface _calbackIf;
	/**
	 * 任务完成编码
	 */
	private int _resultCode = -1;
	
	public UserLoginTask(
			ActivityInterface calbackIf,
			int resultCode
		) {
		super(calbackIf, resultCode, -1, -1, -1);
		
		this._calbackIf = calbackIf;
		this._resultCode = resultCode;
	}

	@Override
	protected void onPostExecute(JSONObject rtnJSON) {
		Context cxt = _calbackIf.getContext();
		if(rtnJSON != null){
			try {
				String exception = rtnJSON.getString("exception");
				if("".equals(exception)){
					// 检测版本更新信息
					String version = rtnJSON.getString("version");
					boolean needUpd = false;
					// Only the exact text "{}" skips the check. Any other text is parsed as JSON
					// and must carry all five fields, or a JSONException ends handling without any
					// callback.
					if (!"{}".equals(version)) {
						// 版本信息为非空
						UpdateInfo updateInfo = new UpdateInfo();
						JSONObject verJson = new JSONObject(version);
						updateInfo.version = verJson.getInt("version");
						updateInfo.versionName = verJson.getString("versionName");
						updateInfo.updateUrl = verJson.getString("updateUrl");
						updateInfo.needUpdate = verJson.getBoolean("needUpdate");
						updateInfo.description = verJson.getString("description");
						if (updateInfo.needUpdate) {
							// 如果版本需要更新，以alertDialog显示
							JkApplication.showUpdataDialog(cxt, updateInfo, true);
							// Returning here skips storing the user and the finish callback
							// whenever needUpdate is true.
							return;
						} else {
							// 当前版本为最新，以Toast显示
							String message = cxt.getString(R.string.alertNewVersion);
							ToastLog.toast(message);
						}
					}
					if (!needUpd) {
						String data = rtnJSON.getString("data");
						// 更新本地用户数据库
						UserBean userBean = new UserBean(data, true);
						UserDBManager dbMngr = new UserDBManager(cxt);
						dbMngr.createNewUser(userBean);
						// 更新Activity之间共享的数据为当前登录用户
						BaseActivity.copyUserDataShared(dbMngr
								.getUserInfo(userBean.uId));
						// 小米推送准备
						MiPushUtil.miPushConn();
						// 执行回调
						_calbackIf.taskFinishCallback(_resultCode, rtnJSON);
					}
				}else{
					//服务器端如有异常，则提示用户并返回
					String className = _calbackIf.getClassName();
					String title = cxt.getString(net.selbedor.ePoster.activity.R.string.alertDialogTitle);
					// A SplashActivity caller gets taskErrorCallback(-1) instead of a dialog;
					// every other caller sees the server's exception text.
					if(!"SplashActivity".equals(className)){
						//在非版本更新后执行的登录，弹出提示框
						CommonDialog.alertDialog(_calbackIf, -1, title, exception, null);
					}else{
						_calbackIf.taskErrorCallback(-1);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			String className = _calbackIf.getClassName();
			//返回参数都为NULL时，提示用户网络连接错误
			String title = cxt.getString(net.selbedor.ePoster.activity.R.string.alertDialogTitle);
			String message = cxt.getString(net.selbedor.ePoster.activity.R.string.networkNotConnect);
			// The same SplashActivity split applies when no usable reply arrived.
			if(!"SplashActivity".equals(className)){
				//在非版本更新后执行的登录，弹出提示框
				CommonDialog.alertDialog(_calbackIf, -1, title, message, null);
			}else{
				_calbackIf.taskErrorCallback(-1);
			}
			
		}
    	
	}
}
