/*
 * Shows a pull-to-refresh list of posters kept in the shared ComArgs.listPoster. On start it drops
 * posters whose end date has passed, then fetches a page from the server. A pull down sets
 * curState to 0 and asks for entries after the adapter's largest id. A pull up sets it to 1 and
 * asks from its smallest id. Each reply comes back through the task callbacks, which use curState
 * to choose between inserting at the top and appending, and which spinner to close. Tapping a row
 * stores that poster and opens the detail screen.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.StringUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.adapter.ListViewPosterAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.PosterBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosterActivity extends BaseActivity implements
		View.OnClickListener, ActivityInterface, AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private ListViewPosterAdapter adapter;
	private PullableListView posterList;
	private PullToRefreshLayout refreshListView;
	private RelativeLayout shandowLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.poster_list);
		super.onCreate(savedInstanceState);
		// initView must run first, because initData uses posterList, refreshListView and
		// shandowLayer, which initView looks up.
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
		LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
		topBar.setClipToPadding(true);
		posterList = (PullableListView) this.findViewById(R.id.pullRefreshList);
		shandowLayer = (RelativeLayout) this.findViewById(R.id.shandowLayer);
		btnOk.setVisibility(View.GONE);
		refreshListView = (PullToRefreshLayout) findViewById(R.id.refreshListView);
		refreshListView.setOnRefreshListener(this);
	}

	private void initData() {
		oprTitle.setText(getString(R.string.post_list));

		posterList.setOnItemClickListener(this);

		if (ComArgs.listPoster != null) {
			String now = StringUtil.getToday();
			int size = ComArgs.listPoster.size();
			// The loop walks backwards, so removing index i only shifts entries that have already
			// been checked.
			for (int i = size - 1; i > -1; i--) {
				PosterBean poster = ComArgs.listPoster.get(i);
				String endDate = poster.endDate;
				// Dates are compared as strings, which matches calendar order only when getToday
				// and endDate share one fixed-width, year-first format. A poster ending today
				// compares as 0 and is kept.
				int rlt = now.compareTo(endDate);
				if (rlt > 0) {
					ComArgs.listPoster.remove(i);
				}
			}
		}

		// The item width is the screen width minus the list's side padding; for example, 1080 - 16
		// - 16 = 1048.
		int width = getListWidthCompatible();
		adapter = new ListViewPosterAdapter(this, ComArgs.listPoster, width);
		posterList.setAdapter(adapter);
		queryPosterList();
	}

	private void getNewPosterList() {
		boolean netWorkIsOk = this.netWorkIsOk();
		if (netWorkIsOk == false) {
			// When offline, only a pull-down spinner is closed here; the overlay was never shown,
			// so there is nothing to hide.
			if (this.curState == 0) {
				refreshListView.refreshFinish(0);
			}
		} else {

			shandowLayer.setVisibility(View.VISIBLE);

			String url = ComArgs.webURL + "getNewRelayEposter";
			int maxId = adapter.getMaxId();
			// The reply arrives in taskFinishCallback, and curState at that moment decides how it
			// is merged.
			GetServerInfoTask task = new GetServerInfoTask(this, 0, 0, 1, 0);
			task.execute(url, "id=" + maxId, "pageSize=20");
		}
	}

	private void queryPosterList() {
		boolean netWorkIsOk = this.netWorkIsOk();
		if (netWorkIsOk == false) {
			if (this.curState == 1) {
				refreshListView.loadmoreFinish(0);
			}
		} else {

			shandowLayer.setVisibility(View.VISIBLE);

			String url = ComArgs.webURL + "getCanRelayEposter";
			// Using the smallest loaded id continues the list from its current tail.
			int minId = adapter.getMinId();
			GetServerInfoTask task = new GetServerInfoTask(this, 0, 0, 1, 0);
			task.execute(url, "id=" + minId, "pageSize= 20");
		}
	}

	private int getListWidthCompatible() {
		int[] displayMetrics = WindowUtil.getDisplayMetrics(this);

		int width = displayMetrics[0];

		int left = posterList.getPaddingLeft();
		int right = posterList.getPaddingRight();

		width = width - left - right;
		return width;
	}

	private void showPosterList(JSONObject rtnJSON) {
		JSONObject json;
		PosterBean posterBean;

		try {

			// The data field is read as a string holding a JSON array, and each element is parsed
			// again as its own object.
			String data = rtnJSON.getString("data");
			JSONArray jsonArr = new JSONArray(data);

			int len = jsonArr.length();
			String jsonStr;
			List<PosterBean> list = new ArrayList<PosterBean>();
			for (int i = 0; i < len; i++) {
				jsonStr = jsonArr.getString(i);
				json = new JSONObject(jsonStr);
				posterBean = new PosterBean(json, false);
				list.add(posterBean);
			}

			// If curState is neither 0 nor 1, the parsed items are dropped, but the overlay is
			// still hidden.
			if (this.curState == 0) {
				adapter.insertItems(0, list);
				refreshListView.refreshFinish(0);
			} else if (this.curState == 1) {
				adapter.addItems(list);
				refreshListView.loadmoreFinish(0);
			}
			// The adapter's list is written back to the shared field, so the next start sees the
			// merged list.
			ComArgs.listPoster = adapter.getList();

			shandowLayer.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
			// a reply without a readable list is a failed request
			taskFailCallback(0);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		// Code 0 carries the JSON reply. Code 1 re-issues the request that matches the current
		// pull direction.
		if (resultCode == 0) {
			JSONObject rtnJSON = (JSONObject) object;
			showPosterList(rtnJSON);
		} else if (resultCode == 1) {
			if (this.curState == 0) {
				getNewPosterList();
			} else if (this.curState == 1) {
				queryPosterList();
			}

		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// The saved credentials are read and passed to loginSystem along with the failing result
		// code.
		String userName = (String) SharedUtil.getShareDate(this,
				"userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this,
				"password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
		// Only result 0 is reported as a lost connection. The spinner or footer for the current
		// state is closed so it does not hang, and the overlay is hidden.
		if (resultCode == 0) {
			String message = getString(R.string.networkNotConnect);
			ToastLog.toast(message);
			if (this.curState == 0) {
				refreshListView.refreshFinish(0);
			} else if (this.curState == 1) {
				refreshListView.loadmoreFinish(0);
			}
			shandowLayer.setVisibility(View.GONE);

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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are handled only when they come from the poster list.
		if (parent == posterList) {
			PosterBean poster = adapter.getItem(position);
			// The tapped poster is stored under curPoster before PosterDetailInfoActivity starts.
			SharedUtil.setShareDate(this, "curPoster", poster, SharedUtil.TYPE_BEAN);
			Intent intent = new Intent(this, PosterDetailInfoActivity.class);
			this.startActivity(intent);
		}
	}

	@Override
	public void listViewBtnClick(Object object) {
	}

	@Override
	public void onDragging(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// curState must be set before the request, because the callbacks read it to route the
		// reply.
		this.curState = 0;
		getNewPosterList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// A value of 1 makes the reply append to the list and close the load-more footer.
		this.curState = 1;
		queryPosterList();
	}

	@Override
	public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
