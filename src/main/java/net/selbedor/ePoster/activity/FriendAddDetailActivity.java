/*
 * Shows the profile of a prospective friend, read from shared storage under "curFriend", and
 * starts the friend-request flow. While needValid is true, the save button opens
 * FriendAddValidActivity for result. That screen in turn opens FriendAddRemarkActivity. When the
 * chain hands back result 1, this screen sets result 1 itself and closes. The other branch sends
 * the request directly with GetServerInfoTask. The reply comes back through taskFinishCallback,
 * where codes 1 and 6 re-run startAddFriend.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;
import net.selbedor.ePoster.util.ImageLoaderUtil;

import org.json.JSONObject;

/**
 * The class acts as the ActivityInterface that GetServerInfoTask and the login helper report back
 * to through the task callbacks below.
 */
public class FriendAddDetailActivity extends BaseActivity implements
		View.OnClickListener, ActivityInterface {
	private ImageView imageHeader, imageFace;// 基本资料
	private TextView tvUsername, tvSign;
	private TextView tvNick, tvCity, tvAge, tvSex;// 个人资料
	private TextView tvHangye;// 行业
	private EditText etRemark;
	private Button btnSave;
	private LinearLayout topBarBg;
	private PullToRefreshLayout refreshScrollView;
	private PullableScrollView scrollView;
	/**
	 * While true, saving goes through the validation-message screen instead of posting the request
	 * from here.
	 */
	boolean needValid = true;// 是否要验证信息
	/**
	 * The profile being shown. If shared storage holds none, the screen closes in initData before
	 * any other method reads it.
	 */
	private UserBean friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.friend_add_detail);
		super.onCreate(savedInstanceState);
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
		topBarBg = (LinearLayout) this.findViewById(R.id.topBar);
		btnSave = (Button) this.findViewById(R.id.btnSave);

		imageHeader = (ImageView) this.findViewById(R.id.imageHeader);
		imageFace = (ImageView) this.findViewById(R.id.imageFace);

		tvUsername = (TextView) this.findViewById(R.id.tvUsername);
		tvSign = (TextView) this.findViewById(R.id.tvSign);

		tvNick = (TextView) this.findViewById(R.id.tvNick);
		tvCity = (TextView) this.findViewById(R.id.tvCity);
		tvAge = (TextView) this.findViewById(R.id.tvAge);
		tvSex = (TextView) this.findViewById(R.id.tvSex);
		tvHangye = (TextView) this.findViewById(R.id.tvHangye);
		etRemark = (EditText) this.findViewById(R.id.etRemark);

		int color = getResources().getColor(R.color.transparent);
		topBarBg.setBackgroundColor(color);// 当前页面显示头像，去掉标题背景栏色彩

		// Header height is three quarters of the width, e.g. 1080 px wide gives 810 px high.
		int screenWidth = getWidthCompatible();
		int height = screenWidth * 3 / 4;

		// 生活圈头像位置
		int width = screenWidth;
		LayoutParams params = new LayoutParams(width, height);
		params.setMargins(0, 0, 0, 0);// l,t,r,b
		imageHeader.setLayoutParams(params);// 生活圈头像设置宽高边框

		// The face is one fifth of the width, e.g. 216 px. The negative top margin of half that
		// (108 px) pulls it up so it straddles the header's bottom edge.
		width = screenWidth / 5;
		LayoutParams faceParams = new LayoutParams(width, width);
		faceParams.addRule(RelativeLayout.BELOW, R.id.imageHeader);
		faceParams.setMargins(20, -(width / 2), 0, 0);// l,t,r,b
		imageFace.setLayoutParams(faceParams);

		scrollView = (PullableScrollView) findViewById(R.id.pullRefreshScroll);

		refreshScrollView = (PullToRefreshLayout) this
				.findViewById(R.id.refreshScrollView);
		LayoutParams scrollParams = new LayoutParams(screenWidth,
				LayoutParams.WRAP_CONTENT);

		// With an 810 px header, the scroll area moves up by 270 px.
		int top = height / 3;// 使头像更接近页面顶部
		scrollParams.setMargins(0, -top, 0, 0);// l,t,r,b//输入栏和生活圈头像显示部分重叠
		refreshScrollView.setLayoutParams(scrollParams);// 输入栏外框
	}

	private void initData() {
		oprTitle.setText(this.getString(R.string.friend_detail));

		friend = (UserBean) SharedUtil.getShareDate(this, "curFriend", SharedUtil.TYPE_BEAN);
		// Returning here matters because every line below reads fields of friend.
		if (friend == null) {
			finish();
			return;
		}

		tvUsername.setText(friend.nick + "(" + friend.userName + ")");
		tvSign.setText(friend.sign);
		tvNick.setText(friend.nick);
		tvCity.setText(friend.province + "-" + friend.city);

		int age = friend.getAge();
		tvAge.setText(age + getString(R.string.age_string));
		tvSex.setText(friend.getSex());

		tvHangye.setText(friend.getHangye());
		String header = friend.header;
		ImageLoaderUtil.loadImageView(header, imageHeader, 0,
				R.drawable.ad_demo, R.drawable.ad_demo);

		String face = friend.face;
		ImageLoaderUtil.loadImageView(face, imageFace, 360, R.drawable.face,
				R.drawable.face);

		btnSave.setOnClickListener(this);
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnOk) {

		} else if (v == this.btnSave) {
			startAddFriend();
		}
	}

	private void startAddFriend() {
		if (needValid) {
			String title = this.getString(R.string.title_valid);
			Intent in = new Intent(this, FriendAddValidActivity.class);
			in.putExtra("title", title);
			// Request code 1 is not checked on return. onActivityResult reacts to result code 1
			// alone.
			this.startActivityForResult(in, 1);
		} else {
			// 表现层参数处理
			boolean netWorkIsOk = netWorkIsOk();
			// netWorkIsOk decides on its own how to report a missing connection. Here the request
			// is simply dropped.
			if (!netWorkIsOk) {
				return;
			}
			boolean userBeanIsNull = userBeanIsNull();
			if (userBeanIsNull) {
				// Code 6 is handed to the login call. taskFinishCallback treats a later code 6 as
				// a cue to try again.
				taskErrorCallback(6);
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
				// The remark is trimmed before sending, so a remark of only spaces goes out empty.
				String remark = etRemark.getText().toString().trim();

				String url = ComArgs.webURL + "friendRequest";
				// These codes line up with the callbacks. 0 is the branch in taskFinishCallback
				// that reads the reply, 1 re-runs this method, and 0 is the failure code that
				// taskFailCallback answers with a toast.
				int resultCode = 0;
				int backCallCode = -1;
				int noLoginCode = 1;
				int failedCode = 0;
				GetServerInfoTask task = new GetServerInfoTask(this, resultCode,
						backCallCode, noLoginCode, failedCode);
				// The first element is the URL, and each later one is a "key=value" pair. The
				// remark is joined in as typed.
				task.execute(new String[] { url, "id=" + fId,
						"remark=" + remark });
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 means the request was sent further down the chain. Passing it on lets the
		// screen that opened this one react too.
		if (resultCode == 1) {
			Intent in = new Intent();
			setResult(1, in);
			finish();
		}
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object backBean) {
	}

	@Override
	public void taskFinishCallback(int resultCode, Object backBean) {
		// The cast and the read of "data" sit in the try below in effect. A reply without "data"
		// throws and is only printed, leaving the screen open.
		JSONObject rtnJSON = (JSONObject) backBean;
		if (resultCode == 0) {// 主业务
			try {
				String rtnStr = rtnJSON.getString("data");
				// Reply values: -1 means the user was not found, 1 means already friends, 0 means
				// the request was sent, and -2 closes the screen without a message. Any other
				// value leaves the screen as it is.
				if ("-1".equals(rtnStr)) {
					String displayName = friend.nick;
					String message = this.getString(R.string.alertFriendNone);
					ToastLog.toast(String.format(message, displayName));
					finish();
				} else if ("1".equals(rtnStr)) {
					String displayName = friend.nick;
					String message = this.getString(R.string.alertFriendExist);
					ToastLog.toast(String.format(message, displayName));
					finish();
				} else if ("0".equals(rtnStr)) {
					String displayName = friend.nick;
					String message = this.getString(R.string.alertFriendRequest);
					ToastLog.toast(String.format(message, displayName));

					Intent in = new Intent();
					// Only the 0 reply sets result 1, so the caller learns of a sent request.
					setResult(1, in);
					finish();
				} else if ("-2".equals(rtnStr)) {

					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			if (resultCode == 1) {
				startAddFriend();
			}else if (resultCode == 6) {
				startAddFriend();
			}
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// The saved user name and password are passed with the caller's code to the application's
		// login routine.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
		// 0 is the failedCode this screen gives to GetServerInfoTask.
		if (resultCode == 0) {
			// 网络不可用，消息提示
			String message = this.getString(R.string.networkNotConnect);
			ToastLog.toast(message);
			netWorkIsOk();
		}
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
