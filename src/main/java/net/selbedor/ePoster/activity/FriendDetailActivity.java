/*
 * Shows a user read from shared storage and lets a friend request be passed from the same screen.
 * initData fills the views once and picks the bars for a friend or a request. Only the button it
 * wires up can be clicked, so onClick reaches either finish or passFriendRequest. The pass call
 * runs through GetServerInfoTask, whose outcome comes back to the callbacks below by result code.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.util.ImageLoaderUtil;
import net.selbedor.ePoster.util.ScoreUtil;

/**
 * Profile of a friend, or of a user asking to be one ("isAdd" 1), read from "curFriend". A friend
 * shows the share figures; a request shows its validation message and can be passed, which
 * returns result 2 with the requester's fId.
 */
public class FriendDetailActivity extends BaseActivity implements
		View.OnClickListener, ActivityInterface {
	private ImageView imageHeader, imageFace;
	private TextView tvUsername, tvUserId, tvRemark, tvSign;
	private TextView tvBirthday, tvZhiye;
	private View validInfoBar;
	private TextView tvValidInfo;
	private View showFriendOffer;
	private TextView tvShareTimes, tvShareRead, tvShareScores;
	private View friendDetailBar, requestFriend;
	private Button btnReturn, btnPass;
	/**
	 * Read once in onCreate; only 1 selects the request layout, and any other value shows a
	 * friend.
	 */
	private int isAdd = 0;
	/**
	 * Set in initData and read again by passFriendRequest and taskFinishCallback. Those run only
	 * from a button click, and no click listener is set unless friend was found.
	 */
	private UserBean friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class can find its title views.
		setContentView(R.layout.friend_detail);
		super.onCreate(savedInstanceState);
		isAdd = getIntent().getIntExtra("isAdd", 0);
		initView();
		initData();
	}

	private void initView() {
		imageHeader = (ImageView) this.findViewById(R.id.imageHeader);
		imageFace = (ImageView) this.findViewById(R.id.imageFace);

		tvUsername = (TextView) this.findViewById(R.id.tvUsername);
		tvUserId = (TextView) this.findViewById(R.id.tvUserId);
		tvRemark = (TextView) this.findViewById(R.id.tvRemark);
		tvSign = (TextView) this.findViewById(R.id.tvSign);
		tvBirthday = (TextView) this.findViewById(R.id.tvBirthday);
		tvZhiye = (TextView) this.findViewById(R.id.tvZhiye);

		validInfoBar = this.findViewById(R.id.validInfoBar);
		tvValidInfo = (TextView) this.findViewById(R.id.tvValidInfo);

		showFriendOffer = this.findViewById(R.id.showFriendOffer);
		tvShareTimes = (TextView) this.findViewById(R.id.tvShareTimes);
		tvShareRead = (TextView) this.findViewById(R.id.tvShareRead);
		tvShareScores = (TextView) this.findViewById(R.id.tvShareScores);

		friendDetailBar = this.findViewById(R.id.friendDetailBar);
		btnReturn = (Button) this.findViewById(R.id.btnReturn);
		requestFriend = this.findViewById(R.id.requestFriend);
		btnPass = (Button) this.findViewById(R.id.btnPass);
	}

	private void initData() {
		oprTitle.setText(this.getString(R.string.friend_detail));

		// Without a stored friend nothing can be shown, so the screen closes.
		friend = (UserBean) SharedUtil.getShareDate(this, "curFriend", SharedUtil.TYPE_BEAN);
		if (friend == null) {
			finish();
			return;
		}

		tvUsername.setText(friend.nick);
		tvUserId.setText(friend.userName);
		tvRemark.setText(friend.remark);
		tvSign.setText(friend.sign);
		tvBirthday.setText(friend.birthday);
		tvZhiye.setText(friend.getHangye());

		// The cover image is loaded with 0 for the third argument and the face with 360; the same
		// drawable is passed twice as each image's fallback.
		ImageLoaderUtil.loadImageView(friend.header, imageHeader, 0,
				R.drawable.ad_demo, R.drawable.ad_demo);
		ImageLoaderUtil.loadImageView(friend.face, imageFace, 360, R.drawable.face,
				R.drawable.face);

		if (isAdd == 1) {
			// A pending request: its message and the pass button, no share figures.
			tvValidInfo.setText(friend.validInfo);
			validInfoBar.setVisibility(View.VISIBLE);
			requestFriend.setVisibility(View.VISIBLE);
			showFriendOffer.setVisibility(View.GONE);
			friendDetailBar.setVisibility(View.GONE);
			btnPass.setOnClickListener(this);
		} else {
			tvShareTimes.setText(String.valueOf(friend.sCnt));
			tvShareRead.setText(String.valueOf(friend.vCnt));
			// oScore goes through ScoreUtil to be shown, while the two counts are shown as plain
			// numbers.
			tvShareScores.setText(ScoreUtil.getScore(this, friend.oScore));
			validInfoBar.setVisibility(View.GONE);
			requestFriend.setVisibility(View.GONE);
			showFriendOffer.setVisibility(View.VISIBLE);
			friendDetailBar.setVisibility(View.VISIBLE);
			// Only the button for the shown bar gets this activity as listener.
			btnReturn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnPass) {
			passFriendRequest();
		} else if (v == this.btnReturn) {
			finish();
		}
	}

	/**
	 * The accept call of FriendRequestListActivity: on success code 7 closes with result 2, and
	 * code 8 sends it again after a re-login.
	 */
	private void passFriendRequest() {
		boolean isNet = this.netWorkIsOk();
		// Without a network nothing is sent and nothing is shown here.
		if (isNet) {
			String url = ComArgs.webURL + "addFriends";

			// Each code names one outcome of the task. 7 and 8 come back to taskFinishCallback,
			// and 0 comes back to taskFailCallback.
			int resultCode = 7;
			int backCallCode = -1;
			int noLoginCode = 8;
			int failedCode = 0;
			GetServerInfoTask task = new GetServerInfoTask(this, resultCode, backCallCode, noLoginCode, failedCode);
			// The URL goes first, then the form fields. id is the request's requestId and fId is
			// the requester, the same fId that is returned as the result.
			task.execute(new String[] { url, "id=" + friend.requestId, "flag=3", "fId=" + friend.fId });
		}
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object backBean) {
	}

	@Override
	public void taskFinishCallback(int resultCode, Object backBean) {
		// Result code 2 and the fId extra let the caller see which requester was accepted.
		if (resultCode == 7) {
			Intent in = new Intent();
			in.putExtra("fId", friend.fId);
			setResult(2, in);
			finish();
		} else if (resultCode == 8) {
			// The same request is built again from friend, so a repeat sends the same three
			// fields.
			passFriendRequest();
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// Re-login with the stored user name and password.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		// The task's result code is handed to the re-login along with the stored credentials.
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
		// Only the failed code from passFriendRequest shows the not-connected message; other codes
		// are ignored.
		if (resultCode == 0) {
			String message = this.getString(R.string.networkNotConnect);
			ToastLog.toast(message);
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
