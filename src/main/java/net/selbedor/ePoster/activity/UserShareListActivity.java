/*
 * Lists posters from the getShareEposterList endpoint in a pull-to-refresh list that pages by
 * creation time. Pulling down sets curState to 0 and reloads from the start, and pulling up sets
 * it to 1 and asks for items older than the adapter's oldest. Requests run through
 * GetServerInfoTask, and taskFinishCallback hands the JSON reply to showPosterShareList. That
 * method replaces or appends adapter items according to curState and ends the matching pull
 * animation. Tapping a row stores that poster in SharedUtil and opens PosterViewInfoActivity.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.adapter.ListViewMyRelayAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.PosterBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserShareListActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout refreshListView;
	private ListView itemList;
	private ListViewMyRelayAdapter adapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base class fields btnOk and oprTitle can
		// be used in initView and initData.
		setContentView(R.layout.item_list);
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

	/***
	 * 初始化视图
	 */
	private void initView() {
		super.btnOk.setVisibility(View.GONE);
		itemList = (ListView) this.findViewById(R.id.pullRefreshList);
		refreshListView = (PullToRefreshLayout) this.findViewById(R.id.refreshListView);
		this.refreshListView.setOnRefreshListener(this);
	}

	/***
	 * 初始化数据
	 */
	private void initData() {
		super.oprTitle.setText(getString(R.string.title_shared));
		itemList.setOnItemClickListener(this);
		int itemWidth = this.getListWidthCompatible();
		// The adapter starts with an empty list and is filled by the first getMyRelayList reply.
		adapter = new ListViewMyRelayAdapter(this, new ArrayList<PosterBean>(), itemWidth , 0);
		itemList.setAdapter(adapter);
		getMyRelayList();
	}
	
	/**
	 * 获取我的转发列表
	 */
	private void getMyRelayList(){
		boolean isOk = netWorkIsOk();
		if (isOk) {
			String url = ComArgs.webURL + "getShareEposterList";
			// The adapter's oldest creation time is the paging cursor; a refresh sends 0 to ask
			// for the newest page instead.
			int minCrtTime = adapter.getMinCrtTime();
			if(curState == 0){
				minCrtTime = 0;
			}
			GetServerInfoTask task = new GetServerInfoTask(this, 0, -1, 1, 0);
			task.execute(new String[] { url, "minDate=" + minCrtTime, "pageSize= 20" });
		} else if (curState == 0) {
			// Without network the active pull animation is still ended with code 1, so the
			// indicator does not stay open.
			refreshListView.refreshFinish(1);
		} else if (curState == 1) {
			refreshListView.loadmoreFinish(1);
		}
	}

	/**
	 * 获得当前界面的ListView可以加载的宽度
	 * @return 兼容现在的风格的宽度
	 */
	private int getListWidthCompatible() {
		int[] widthAndHeight = WindowUtil.getDisplayMetrics(this);
		int itemWidth = widthAndHeight[0];
		int paddingLeft = itemList.getPaddingLeft();
		int paddingRight = itemList.getPaddingRight();
		// For example, a 1080 px wide display with 24 px left and right list padding gives 1032 px
		// per item.
		itemWidth = itemWidth - paddingLeft - paddingRight;
		return itemWidth;
	}
	
	
	private void showPosterShareList(JSONObject rtnJSON) {
		try {
			// The data field is read as a string and parsed again, and so is each element, before
			// it becomes a PosterBean.
			String dataArr = rtnJSON.getString("data");
			JSONArray jsonArr = new JSONArray(dataArr);
			int len = jsonArr.length();
			List<PosterBean> list = new ArrayList<PosterBean>();
			for (int i = 0; i < len; i++) {
				String posterJSONStr = jsonArr.getString(i);
				JSONObject posterJSON = new JSONObject(posterJSONStr);
				PosterBean posterBean = new PosterBean(posterJSON, true);
				list.add(posterBean);
			}

			// Refresh replaces the adapter contents; load more appends, which moves the cursor for
			// the next page.
			if (curState == 0) {
				adapter.setList(list);
				refreshListView.refreshFinish(0);
			} else if (curState == 1) {
				adapter.addItems(list);
				refreshListView.loadmoreFinish(0);
			}
		} catch (JSONException e) {
			// On a parse error the exception is only printed, and neither pull animation is
			// finished.
			e.printStackTrace();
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
	public void taskSuccessCallback(int id, Object rtnObject) {

	}

	@Override
	public void taskFinishCallback(int id, Object rtnObject) {
		// The reply object is cast to JSONObject before parsing.
		if (id == 0) {
			JSONObject rtnJSON = (JSONObject) rtnObject;
			showPosterShareList(rtnJSON);
		} else if (id == 1) {
			// Id 1 issues the same request again, using the current curState and cursor.
			getMyRelayList();
		}
	}

	@Override
	public void taskErrorCallback(int id) {
		// Logs in again with the stored name and password, passing the id along to loginSystem.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, id, false, userName, password);
	}

	@Override
	public void taskFailCallback(int id) {
		// Only id 0 shows the toast and ends the pull animation that curState marks as active.
		if (id == 0) {
			String networkNotConnect = getString(R.string.networkNotConnect);
			ToastLog.toast(networkNotConnect);
			if (curState == 0) {
				refreshListView.refreshFinish(1);
			} else if (curState == 1) {
				refreshListView.loadmoreFinish(1);
			}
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
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView == itemList){
			PosterBean posterBean = adapter.getItem(position);
			// The tapped poster is handed over through SharedUtil under curPoster, not as an
			// Intent extra.
			SharedUtil.setShareDate(this, "curPoster", posterBean, SharedUtil.TYPE_BEAN);
			Intent intent = new Intent(this, PosterViewInfoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void listViewBtnClick(Object btnObject) {
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// curState must be set before the request, because the cursor choice and the reply
		// handling both read it.
		curState = 0;
		getMyRelayList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		curState = 1;
		getMyRelayList();
	}

	@Override
	public void onDragging(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
