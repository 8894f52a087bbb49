/*
 * Sends a friend request from the last screen of the add-friend chain. It joins the validation
 * text passed in as the "message" extra with the remark typed here. It posts both with the
 * friend's id to the friendRequest endpoint through GetServerInfoTask. A reply of "0" sets result
 * 1 and closes the screen. That makes FriendAddValidActivity and then FriendAddDetailActivity
 * close in turn. Code 2 is this screen's no-user case, and code 1 marks the task's no-login case.
 * Either one makes taskFinishCallback run startAddFriend again.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.InputTools;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;

import org.json.JSONObject;

public class FriendAddRemarkActivity extends BaseActivity implements
		View.OnClickListener, ActivityInterface {
	private PullableScrollView scrollView;

	private EditText etRemark;
	/**
	 * Validation text from the previous screen, sent as validInfo.
	 */
	private String message = "";
	private UserBean friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.friend_add_remark);
		super.onCreate(savedInstanceState);
		message = this.getIntent().getStringExtra("message");
		// Without this, a missing extra would be joined into the request as "validInfo=null".
		message = null == message ? "" : message;
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initView() {
		btnOk.setVisibility(View.VISIBLE);
		etRemark = (EditText) this.findViewById(R.id.etRemark);
		scrollView = (PullableScrollView) findViewById(R.id.pullRefreshScroll);

	}

	private void initData() {
		String title = this.getString(R.string.title_common);
		oprTitle.setText(title);
		btnOk.setOnClickListener(this);
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);
		// The same shared "curFriend" entry the detail screen reads, so both screens act on one
		// friend.
		friend = (UserBean) SharedUtil.getShareDate(this, "curFriend", SharedUtil.TYPE_BEAN);
		if (friend == null) {
			finish();
			return;
		}
	}

	@Override
	public void finish() {
		// initView has already run by the time initData can call finish, so etRemark is set here.
		InputTools.HideKeyboard(etRemark);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			// The keyboard is hidden before the request starts, not only when the screen closes.
			InputTools.HideKeyboard(etRemark);
			startAddFriend();
		}
	}

	private void startAddFriend() {
		// 表现层参数处理
		boolean netWorkIsOk = netWorkIsOk();

		if (!netWorkIsOk) {
			return;
		}
		boolean userBeanIsNull = userBeanIsNull();
		if (userBeanIsNull) {
			// Code 2 is passed to the login call. taskFinishCallback re-runs this method on a
			// returning 2.
			taskErrorCallback(2);
			return;
		}

		// 逻辑和数据处理(检查好友是否存在),存在则提示
		int uId = copyUserData().uId;
		int fId = friend.fId;
		UserDBManager dbMngr = new UserDBManager(this);
		dbMngr.chkFriendExist(uId, fId);
		boolean exist = false;
		if (exist) {
			String displayName = friend.nick;
			String message = this.getString(R.string.alertFriendExist);
			ToastLog.toast(String.format(message, displayName));
		} else {
			String remark = etRemark.getText().toString().trim();

			String url = ComArgs.webURL + "friendRequest";
			int resultCode = 0;
			int backCallCode = -1;
			int noLoginCode = 1;
			int failedCode = 0;
			GetServerInfoTask task = new GetServerInfoTask(this, resultCode,
					backCallCode, noLoginCode, failedCode);
			// validInfo is sent as given, and only the remark is trimmed.
			task.execute(new String[] { url, "id=" + fId, "remark=" + remark,
					"validInfo=" + message });
		}
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object backBean) {
	}

	@Override
	public void taskFinishCallback(int resultCode, Object backBean) {
		// The server's "data" value is read as on the detail screen: only 0 means the request was
		// sent. -1 (user not found) and 1 (already friends) are told, and any other value only
		// closes this screen, with no result for the screens before it.
		if (resultCode == 0) {// 主业务
			try {
				String rtnStr = ((JSONObject) backBean).getString("data");
				if (!"0".equals(rtnStr)) {
					if ("-1".equals(rtnStr) || "1".equals(rtnStr)) {
						String message = this.getString("1".equals(rtnStr) ? R.string.alertFriendExist : R.string.alertFriendNone);
						ToastLog.toast(String.format(message, friend.nick));
					}
					finish();
					return;
				}
				String displayName = friend.nick;
				String message = this.getString(R.string.alertFriendRequest);
				ToastLog.toast(String.format(message, displayName));

				Intent in = new Intent();
				setResult(1, in);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			if (resultCode == 1) {
				startAddFriend();
			}else if (resultCode == 2) {
				startAddFriend();
			}
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// Logs in again with the saved user name and password, handing this screen's code through.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public void listViewBtnClick(Object obj) {

	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
