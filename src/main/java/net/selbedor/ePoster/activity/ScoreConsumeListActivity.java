/*
 * Loads records from the getUserConsume endpoint into a pull-to-refresh list of ExchangeBean rows.
 * A pull down sets the inherited curState to 0 and a pull up sets it to 1. getUserConsume then
 * sends either id 0 or the adapter's getMinId value. When the result arrives, showUserConsume
 * reads the same curState to decide whether the parsed beans replace the list or are appended.
 * Each outcome closes the matching indicator: refreshFinish for state 0 and loadmoreFinish for
 * state 1, passing 0 on success paths and 1 on failure paths. taskErrorCallback re-logs in with
 * the stored user name and password.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.adapter.ListViewScoreExchangeAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.ExchangeBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreConsumeListActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, PullToRefreshLayout.OnRefreshListener{
	
	private ListViewScoreExchangeAdapter adapter;
	private PullableListView itemList;
	private PullToRefreshLayout refreshListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup runs with this
		// screen's views already inflated. initView then hides the inherited btnOk.
		setContentView(R.layout.consume_view);
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void initView() {
		btnOk.setVisibility(View.GONE);
		
		itemList = (PullableListView)findViewById(R.id.pullRefreshList);
		// Rows are separated by a one-pixel divider in the list_item_divider colour.
		itemList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_item_divider)));
		itemList.setDividerHeight(1);
		
		refreshListView = (PullToRefreshLayout)findViewById(R.id.refreshListView);
		refreshListView.setOnRefreshListener(this);
	}
	
	private void initData() {
		oprTitle.setText(getString(R.string.title_score_consume_list));
		
		List<ExchangeBean> list = new ArrayList<ExchangeBean>();
		// The adapter starts empty, so getMinId, setList and addItems already have a list to work
		// on before the first response arrives. This screen passes mode 0, while
		// ScoreExchangeListActivity passes 1.
		adapter = new ListViewScoreExchangeAdapter(this, list, 0);
		
		itemList.setAdapter(adapter);
		
		getUserConsume();
	}
	
	/**
	 * Requests one page of records. With no network, no request is made and the open indicator is
	 * closed as failed, so the spinner does not stay up.
	 */
	private void getUserConsume() {
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk) {
			final String url = ComArgs.webURL + "getUserConsume";
			// On load-more, the adapter's getMinId value goes out as the id parameter, which ties
			// the request to the rows already shown.
			int id = adapter.getMinId();
			// refreshing from the top restarts paging
			if(curState == 0)
				id = 0;
			
			// The 0 and 1 given here are the codes that taskFinishCallback branches on: 0 shows
			// the returned JSON and 1 calls this method again.
			GetServerInfoTask task = new GetServerInfoTask(ScoreConsumeListActivity.this, 0, 0, 1, 0);
			task.execute(url, "id=" + id, "pageSize= 20");
		}else if(curState == 0) {
			refreshListView.refreshFinish(1);
		}else {
			refreshListView.loadmoreFinish(1);
		}
	}
	
	/**
	 * Parses the "data" array into beans. The list is replaced or extended depending on the
	 * curState that was set when the request began. If parsing fails, the refresh or load-more
	 * indicator is finished as failed.
	 */
	private void showUserConsume(JSONObject rtnJSON) {
		try {
			// getJSONArray throws if data is missing or not an array, which lands in the catch and
			// closes the pull as failed.
			JSONArray jsArr = rtnJSON.getJSONArray("data");
			
			List<ExchangeBean> list = new ArrayList<ExchangeBean>();
			JSONObject json;
			ExchangeBean exchange;
			int cnt = jsArr.length();
			
			for(int i=0;i<cnt;i++) {
				json = jsArr.getJSONObject(i);
				
				exchange = new ExchangeBean(json);
				
				list.add(exchange);
			}
			
			// An empty array under state 0 empties the list. Under state 1 it appends nothing and
			// still reports success.
			if(curState == 0) {
				adapter.setList(list);
				refreshListView.refreshFinish(0);
			}else {
				adapter.addItems(list);
				refreshListView.loadmoreFinish(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(curState == 0) {
				refreshListView.refreshFinish(1);
			}else {
				refreshListView.loadmoreFinish(1);
			}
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
	public void taskSuccessCallback(int sign,Object object) {
		
	}

	@Override
	public void taskFinishCallback(int callBackCode,Object object) {
		// Code 0 carries the server's JSON reply. Code 1 repeats the same request with the current
		// curState.
		if(callBackCode == 0) {
			JSONObject rtnJSON = (JSONObject)object;
			showUserConsume(rtnJSON);
		}else if(callBackCode == 1) {
			getUserConsume();
		}
	}

	@Override
	public void taskErrorCallback(int errCode) {
		// The user name and password stored through SharedUtil are handed, with errCode, to
		// JkApplication.loginSystem.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		
		JkApplication.loginSystem(this, errCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int backCode) {
		// Only backCode 0 is handled: it toasts the no-network message and closes whichever
		// indicator curState points at as failed. Other codes do nothing.
		if(backCode == 0) {
			String message = getString(R.string.networkNotConnect);
			ToastLog.toast(message);
			if(curState == 0) {
				refreshListView.refreshFinish(1);
			}else {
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
		return this.getClass().getSimpleName();
	}

	@Override
	public void listViewBtnClick(Object object) {
		
	}

	@Override
	public void onDragging(PullToRefreshLayout pullToRefreshLayout) {}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// State 0 must be set before the request, since both getUserConsume and showUserConsume
		// read it.
		curState = 0;
		getUserConsume();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// State 1 makes the request use getMinId and makes the reply append to the list.
		curState = 1;
		getUserConsume();
	}

	@Override
	public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	
}
