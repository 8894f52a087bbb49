/*
 * Base screen for the app's activities. On API 19 and later it pads the top bar below the status
 * bar, and it keeps the newest created activity in a static context that the static user helpers
 * use to read and write the "curUser" bean in shared storage. Server requests run through
 * GetServerInfoTask and come back through the callbacks. A success with code 0 stores every item
 * of the "data" array in the local message database, a finish with code 1 starts a message fetch,
 * and any error logs in again with the stored credentials.
 */
package net.selbedor.ePoster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.MessageBean;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.MessageDBManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends net.selbedor.common.BaseActivity implements ActivityInterface {
	/**
	 * Set in every onCreate to the activity being created. The static user helpers read it, so
	 * they work only after some BaseActivity has run onCreate.
	 */
	private static Context _context;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Subclasses set their layout before calling this onCreate, so the top bar can be found
		// here. Layouts without a topBar view are left unpadded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
			if(topBar != null){
				int statusBarHeight = getStatusBarHeight();
			    topBar.setPadding(0, statusBarHeight, 0,0);
			}
		}
		
		_context = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * When the network check fails, no request is made and no callback ever fires.
	 */
	public void chkAppLogin(int resultCode, int errCode) {
		boolean netWorkIsOk = netWorkIsOk();

		if (netWorkIsOk) {
			String url = ComArgs.webURL + "chkAppLogin";

			GetServerInfoTask task = new GetServerInfoTask(this, resultCode, -1, errCode, -1);
			task.execute(url);
		}
	}

	public int getWidthCompatible() {
		return WindowUtil.getDisplayMetrics(this)[0];
	}

	/**
	 * True only when nothing is stored under "curUser".
	 */
	public boolean userBeanIsNull() {
		boolean isNull = false;
		UserBean userBean = BaseActivity.copyUserData();
		if (userBean == null) {
			isNull = true;
		}

		return isNull;
	}
	
	public void createWechatApi()
	{
		// The API object lives in the static ComArgs.api, so it is created once and shared by all
		// activities.
		if(ComArgs.api == null){
			ComArgs.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		}
	}
	
	public static UserBean copyUserData() {
		UserBean userBean = (UserBean)SharedUtil.getShareDate(_context, "curUser", SharedUtil.TYPE_BEAN);
		return userBean;
	}
	public static void copyUserDataShared(UserBean userBean) {
		SharedUtil.setShareDate(_context, "curUser", userBean, SharedUtil.TYPE_BEAN);
	}
	
	/**
	 * Incremental fetch: asks only for messages newer than the largest update date already stored
	 * for the current user. A user bean must be stored, or reading uId fails.
	 */
	public void getServerMsgList()
	{
		String url = ComArgs.webURL + "getAllMessage";
		UserBean userBean = BaseActivity.copyUserData();
		int uId = userBean.uId;
		MessageDBManager dbMngr = new MessageDBManager(this);
		long maxDate = dbMngr.getMaxUpdDate(uId);
		
		GetServerInfoTask task = new GetServerInfoTask(this, 0, 0, 1, 0);
		task.execute(url,"maxDate="+maxDate,"pageSize= 20");
	}
	
	@Override
	public void taskSuccessCallback(int resultCode, Object result) {
		JSONObject jsonObject = (JSONObject) result;// 获得json对象
		switch(resultCode){
		case 0:
			try {
				// Each element becomes a MessageBean and is inserted. If an element fails to
				// parse, the loop stops, but rows inserted before it stay.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				int len = jsonArray.length();
				MessageDBManager dbMngr = new MessageDBManager(this);
				for(int i=0;i<len;++i){
					jsonObject = jsonArray.getJSONObject(i);
					MessageBean bean = new MessageBean(jsonObject);
					dbMngr.insertNewMessage(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		}
	}
	@Override
	public void taskFinishCallback(int resultCode, Object result) {
		switch (resultCode) {
			case 1: {
				getServerMsgList();
				
				break;
			}
		}
	}	
	@Override
	public void taskErrorCallback(int errCode) {		
		// Login is retried with the stored user name and password, passing the error code along.
		String userName = (String)SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String userPwd = (String)SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);		
		JkApplication.loginSystem(this, errCode, false, userName, userPwd);
	}
	@Override
	public void taskFailCallback(int resultCode) {
	}
	@Override
	public void listViewBtnClick(Object data) {
	}
	@Override
	public void userClickEvent(int viewId, Object imgView) {
	}
	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public String getClassName() {
		return this.getClass().getSimpleName();
	}
	@Override
	public Activity getActivity() {
		return this;
	}
}
