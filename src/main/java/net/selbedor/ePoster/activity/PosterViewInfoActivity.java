/*
 * Lists which of the user's friends have or have not viewed the current poster. initData reads the
 * poster from shared storage and starts queryPosterList, which asks the server for view records by
 * the poster's adId. The JSON reply reaches loadFriendViewInfo through taskFinishCallback type 0.
 * That method matches each record against the local friend database and splits the friends into
 * viewed and not-viewed lists. showFriendViewInfo then binds whichever list the static showView
 * selects, and the two buttons and pull-to-refresh drive these same two steps again.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.adapter.ListViewFriendAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.PosterBean;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosterViewInfoActivity extends BaseActivity implements View.OnClickListener,
		ActivityInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private PullableListView viewList;
	private PullToRefreshLayout refreshListView;

	private ListViewFriendAdapter adapter;

	private Button btnHasView;
	private Button btnNoneView;

	/**
	 * Being static, the chosen tab outlives this activity instance, so reopening the screen in the
	 * same process shows the tab picked last time.
	 */
	private static int showView = 1; // 是查看或未查看浏览，1查看，0未查看

	/**
	 * Both lists are rebuilt from scratch by loadFriendViewInfo on each reply; showFriendViewInfo
	 * only chooses between them.
	 */
	private List<UserBean> listHasView = new ArrayList<UserBean>();
	private List<UserBean> listNoneView = new ArrayList<UserBean>();

	private PosterBean posterBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs; initView and initData then use btnOk,
		// oprTitle and curState, which this class inherits rather than declares.
		this.setContentView(R.layout.poster_view);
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
		viewList = (PullableListView) this.findViewById(R.id.pullRefreshList);
		btnHasView = (Button) this.findViewById(R.id.btnHasView);
		btnNoneView = (Button) this.findViewById(R.id.btnNoneView);

		btnOk.setVisibility(View.GONE);
		refreshListView = (PullToRefreshLayout) this
				.findViewById(R.id.refreshListView);
		refreshListView.setOnRefreshListener(this);
		// Only pull-down refresh is used; the list never pages, so onLoadMore stays empty.
		viewList.setLoadMore(false);
	}

	private void initData() {
		oprTitle.setText(this.getString(R.string.tv_frined_view));

		posterBean = (PosterBean) SharedUtil.getShareDate(this, "curPoster",
				SharedUtil.TYPE_BEAN);
		// Without a current poster there is no adId to query, so the activity closes without
		// wiring any listeners.
		if (posterBean == null) {
			this.finish();
		} else {
			this.viewList.setOnItemClickListener(this);

			queryPosterList();

			this.btnHasView.setOnClickListener(this);
			this.btnNoneView.setOnClickListener(this);
		}
	}

	private void queryPosterList() {
		// A missing user skips the request and goes to taskErrorCallback(2), which starts a login
		// with the stored credentials.
		boolean userIsNull = userBeanIsNull();
		if (!userIsNull) {
			boolean netWorkIsOk = this.netWorkIsOk(); // 检测网络是否连通
			if (netWorkIsOk) {
				String url = ComArgs.webURL + "getFriendRelayInfo";
				// Type 0 here pairs with the type 0 branch of taskFinishCallback that parses the
				// reply.
				GetServerInfoTask task = new GetServerInfoTask(this, 0, 0, 1, 0);
				task.execute(url, "adId=" + posterBean.adId);
			} else {
				// Code 1 ends the refresh animation the same way as an unreachable server in
				// taskFailCallback, while 0 is used after a successful load.
				refreshListView.refreshFinish(1);
			}
		} else {
			this.taskErrorCallback(2);
		}
	}

	private void showFriendViewInfo() {
		// The adapter is given the usable row width, for example a 1080-pixel screen with 20-pixel
		// paddings on each side gives 1040.
		int width = getListWidthCompatible();
		List<UserBean> list;
		if (showView == 0) { // 未查看
			list = listNoneView;
			btnHasView.setTextColor(this.getResources()
					.getColor(R.color.dark_gray));
			btnNoneView.setTextColor(this.getResources().getColor(
					R.color.light_blue));
		} else { // 已查看
			list = listHasView;
			btnHasView.setTextColor(this.getResources()
					.getColor(R.color.light_blue));
			btnNoneView.setTextColor(this.getResources().getColor(
					R.color.dark_gray));
		}
		// A fresh adapter is built on every switch or reload instead of notifying the old one, so
		// it always wraps the list currently chosen.
		adapter = new ListViewFriendAdapter(this, list, width);
		viewList.setAdapter(adapter);
		// curState is set to 0 by onRefresh, so the refresh indicator is closed only when a pull
		// started this load.
		if (curState == 0) {
			refreshListView.refreshFinish(0);
		}
	}

	private int getListWidthCompatible() {
		int listWidth = WindowUtil.getDisplayMetrics(this)[0];
		int paddingLeft = viewList.getPaddingLeft();
		int paddingRight = viewList.getPaddingRight();
		return listWidth - paddingLeft - paddingRight;
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnHasView) { // 查看浏览
			showView = 1;
			showFriendViewInfo();
		} else if (v == this.btnNoneView) { // 未查看浏览
			showView = 0;
			showFriendViewInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * If any element of the data array fails to parse, the partial list is discarded and both tabs
	 * end up empty.
	 */
	private void loadFriendViewInfo(JSONObject rtnJSON) {
		List<UserBean> listViewInfo = new ArrayList<UserBean>();

		try {
			String data = rtnJSON.getString("data");
			JSONArray jsonArr = new JSONArray(data);
			int len = jsonArr.length();
			for (int i = 0; i < len; i++) {
				String jsonStr = jsonArr.getString(i);
				JSONObject json = new JSONObject(jsonStr);
				int fId = json.getInt("fId");
				int read = json.getInt("read");

				UserBean userBean = new UserBean();
				userBean.fId = fId;
				userBean.read = read;
				listViewInfo.add(userBean);
			}

		} catch (Exception e) {
			listViewInfo = new ArrayList<UserBean>();
			e.printStackTrace();
		}

		UserDBManager dbMngr = new UserDBManager(this);
		// Only friends stored locally for the signed-in user can be shown; view records for anyone
		// else are dropped.
		ArrayList<UserBean> list = dbMngr.getAllFriends(this.copyUserData().uId);
		UserBean viewInfo, friend;
		int viewCnt = listViewInfo.size();
		int friendCnt = list.size();
		int read;

		this.listNoneView.clear();
		this.listHasView.clear();
		// Example: records {fId 5, read 0} and {fId 7, read 1}, with the user's own uId 7, put
		// friend 5 under not viewed and the user themself under viewed. The user's own record goes
		// to viewed whatever its read value, and only the first friend with a matching fId is
		// added.
		for (int i = 0; i < viewCnt; i++) {
			viewInfo = listViewInfo.get(i);
			read = viewInfo.read;
			if (viewInfo.fId != this.copyUserData().uId) {
				for (int j = 0; j < friendCnt; j++) {
					friend = list.get(j);
					if (friend.fId == viewInfo.fId) {
						if (read == 0) {
							this.listNoneView.add(friend);
						} else {
							this.listHasView.add(friend);
						}
						break;
					}
				}
			} else {
				this.listHasView.add(this.copyUserData());
			}
		}

		showFriendViewInfo();
	}

	@Override
	public void taskSuccessCallback(int type, Object object) {
	}

	@Override
	public void taskFinishCallback(int type, Object object) {
		// The reply is cast before branching; the type 1 and 2 branches ignore it and simply rerun
		// the query.
		JSONObject rtnJSON = (JSONObject) object;
		if (type == 0) {
			loadFriendViewInfo(rtnJSON);
		} else if (type == 1) {
			queryPosterList();
		} else if (type == 2) {
			queryPosterList();
		}
	}

	@Override
	public void taskErrorCallback(int errorType) {
		// The errorType is passed straight to the login routine together with the saved user name
		// and password.
		String userName = (String) SharedUtil.getShareDate(this, "userName",
				SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password",
				SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, errorType, false, userName, password);
	}

	@Override
	public void taskFailCallback(int type) {
		// Only type 0, an unreachable server, gives feedback; other failure types are ignored.
		if (type == 0) { // 提示服务器连接不上
			String message = this.getString(R.string.networkNotConnect);
			ToastLog.toast(message);
			refreshListView.refreshFinish(1);
		}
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
	public void listViewBtnClick(Object object) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Marking curState 0 lets showFriendViewInfo finish the pull animation once the new data
		// is shown.
		curState = 0;
		queryPosterList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDragging(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {
	}

}
