/*
 * Shows the user's records from getUserExchange in a pull-to-refresh list with two tab buttons,
 * btnApply and btnFinish. The tabs select flag 0 or 1 in the request. Paging follows the same
 * scheme as ScoreConsumeListActivity: the inherited curState picks id 0 on refresh or the
 * adapter's getMinId on load-more. The same curState then decides whether showUserExchange
 * replaces the list or appends to it. Switching tabs clears the adapter, changes curView and
 * reloads, while tapping the tab already shown only recolours the buttons.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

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

public class ScoreExchangeListActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, PullToRefreshLayout.OnRefreshListener{
	
	/**
	 * curView starts on viewApply, so the first request from initData sends flag 0.
	 */
	private static final int viewApply = 0;
	private static final int viewFinish = 1;
	private int curView = viewApply;
	
	private ListViewScoreExchangeAdapter adapter;
	private PullableListView itemList;
	private PullToRefreshLayout refreshListView;
	private Button btnFinish;
	private Button btnApply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.exchange_view);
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
		itemList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_item_divider)));
		itemList.setDividerHeight(1);
		
		refreshListView = (PullToRefreshLayout)findViewById(R.id.refreshListView);
		refreshListView.setOnRefreshListener(this);
		
		btnFinish = (Button)findViewById(R.id.btnFinish);
		btnApply = (Button)findViewById(R.id.btnApply);
	}
	
	private void initData() {
		oprTitle.setText(getString(R.string.title_score_exchange_list));
		
		List<ExchangeBean> list = new ArrayList<ExchangeBean>();
		// Mode 1 here, where the consume list passes 0.
		adapter = new ListViewScoreExchangeAdapter(this, list, 1);
		
		itemList.setAdapter(adapter);
		
		btnFinish.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		
		getUserExchange();
	}
	
	private void getUserExchange() {
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk) {
			final String url = ComArgs.webURL + "getUserExchange";
			int id = adapter.getMinId();
			// refreshing from the top restarts paging
			if(curState == 0)
				id = 0;
			
			// flag is 0 for viewApply and 1 for viewFinish. For example, a load-more on the finish
			// tab sends the getMinId id, the page size and flag=1.
			int flag = 0;
			
			if(curView == viewFinish)
				flag = 1;
			
			// 0 and 1 are the taskFinishCallback codes for the result and for a retry of this
			// request.
			GetServerInfoTask task = new GetServerInfoTask(ScoreExchangeListActivity.this, 0, -1, 1, 0);
			task.execute(url, "id=" + id, "pageSize= 20", "flag=" + flag);
		}else if(curState == 0) {
			refreshListView.refreshFinish(1);
		}else {
			refreshListView.loadmoreFinish(1);
		}
	}
	
	private void showUserExchange(JSONObject rtnJSON) {
		try {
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
			
			// Under state 0 an empty reply empties the list. Under state 1 it appends nothing and
			// reports success.
			if(curState == 0) {
				adapter.setList(list);
				refreshListView.refreshFinish(0);
			}else {
				adapter.addItems(list);
				refreshListView.loadmoreFinish(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void onClick(View v) {
		// Both branches recolour the buttons first, so the highlight follows the tap even when the
		// tab does not change.
		if(v == btnFinish) {
			btnFinish.setTextColor(this.getResources().getColor(R.color.light_blue));
			btnApply.setTextColor(this.getResources().getColor(R.color.dark_gray));
			
			if(curView != viewFinish) {
				// Clearing before the request drops the other tab's rows, so they do not mix with
				// the new tab's page.
				adapter.clear();
				curView = viewFinish;
				getUserExchange();
			}
		}else if(v == btnApply) {
			btnFinish.setTextColor(this.getResources().getColor(R.color.dark_gray));
			btnApply.setTextColor(this.getResources().getColor(R.color.light_blue));
			
			if(curView != viewApply) {
				adapter.clear();
				curView = viewApply;
				getUserExchange();
			}
		}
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
		if(callBackCode == 0) {
			JSONObject rtnJSON = (JSONObject)object;
			showUserExchange(rtnJSON);
		}else if(callBackCode == 1) {
			getUserExchange();
		}
	}

	@Override
	public void taskErrorCallback(int errCode) {
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		
		JkApplication.loginSystem(this, errCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int backCode) {
		// Only backCode 0 is handled: it toasts the no-network message and closes the indicator
		// that curState points at as failed.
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
		// State 0 must be set before the request, since both getUserExchange and showUserExchange
		// read it.
		curState = 0;
		getUserExchange();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// State 1 makes the request send getMinId and makes the reply append to the current tab's
		// rows.
		curState = 1;
		getUserExchange();
	}

	@Override
	public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	
}
