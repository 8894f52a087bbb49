/*
 * Shows provinces as expandable groups with their cities as children, built from a JSON array
 * string passed in the "province" Intent extra, and returns the tapped city to the caller.
 * initData wires the listeners and an empty adapter, then showProvinceList parses the JSON and
 * hands the kept provinces to the adapter. A child click puts province and city ids and names into
 * an Intent, sets result code 2 and finishes. The pull-to-refresh, button and task-success
 * callbacks do nothing, and a task error starts a re-login with the stored credentials.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.adapter.ExpandableListViewAdapter;
import net.selbedor.common.bean.CityBean;
import net.selbedor.common.bean.ProvinceBean;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableExpandableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.iface.BaseBeanInterface;
import net.selbedor.common.util.SharedUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择市
 *
 */
public class SelectCityActivity extends BaseActivity 
							implements View.OnClickListener, 
										ActivityInterface,
										PullToRefreshLayout.OnRefreshListener,
										ExpandableListView.OnChildClickListener{
	
	/**
	 * 列表组件
	 */
    private PullableExpandableListView itemList;
    
    /**
     * 列表数据适配器
     */
    private ExpandableListViewAdapter adapter;
    
    /**
     * Pull-to-refresh container around the list; this activity registers itself as its listener,
     * but every refresh callback it receives is empty.
     */
    private PullToRefreshLayout refreshListView;
    
    /**
     * Raw JSON array text from the "province" Intent extra, which showProvinceList parses into the
     * province groups.
     */
    private String provinceCity = ""; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView and initData must follow setContentView and super.onCreate, because they look
		// up views in this layout and use the inherited btnOk and oprTitle.
		setContentView(R.layout.item_expandable_list);
		super.onCreate(savedInstanceState);
		//初始化
		initView();
		//初始加载数据
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initView(){
		itemList = (PullableExpandableListView)findViewById(R.id.pullRefreshList);
		itemList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_item_divider)));
		itemList.setDividerHeight(1);
		btnOk.setVisibility(View.GONE);
		refreshListView = (PullToRefreshLayout)findViewById(R.id.refreshListView);
		refreshListView.setOnRefreshListener(this);
	}
	
	private void initData(){
		oprTitle.setText(getString(R.string.sel_city));
		itemList.setRefreshView(false);
		itemList.setLoadMore(false);
		itemList.setOnChildClickListener(this);
		provinceCity = getIntent().getStringExtra("province");
		itemList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int gPosition) {
				// Only one group stays open: every group except the one just expanded is
				// collapsed. With five groups and group 2 expanded, groups 0, 1, 3 and 4 are
				// collapsed.
				int itemCnt = adapter.getGroupCount();
				for(int i = 0;i < itemCnt;i++){
					if(i != gPosition){
						itemList.collapseGroup(i);
					}
				}
			}
		});
		// The adapter starts with an empty list, so the view is attached before parsing;
		// showProvinceList then swaps in the real items.
		List<BaseBeanInterface> list = new ArrayList<BaseBeanInterface>();
		adapter = new ExpandableListViewAdapter(this,list);
		itemList.setAdapter(adapter);	
		showProvinceList(provinceCity);
	}
	
	/**
	 * 显示省份列表
	 */
	private void showProvinceList(String data){
		// If the extra is missing or is not a JSON array, the exception is caught and printed
		// here, and the list stays empty.
		try{
			JSONArray jsonArr = new JSONArray(data);
			int len = jsonArr.length();
			List<BaseBeanInterface> list = new ArrayList<BaseBeanInterface>();
			for(int i = 0;i < len;i++){
				JSONObject json = jsonArr.getJSONObject(i);
				ProvinceBean province = new ProvinceBean(json);
				// Only entries whose flag equals 1 become groups; any other flag value is dropped.
				if(province.flag == 1){
					list.add(province);
				}
			}
			adapter.setItemList(list);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
	@Override
	public void onClick(View view) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// Any task error re-runs login with the stored user name and password, passing the error
		// code on as loginSystem's result code.
		String userName = (String)SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String)SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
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
		return this.getClass().getSimpleName();
	}

	/**
	 * The child is cast to CityBean, so the adapter's children must be CityBean objects. Result
	 * code 2 is what the caller has to match. Returning false reports the click as not consumed.
	 */
	public boolean onChildClick(ExpandableListView adapterView, View view,
			int gPosition, int cPosition, long id) {
		if(adapterView == itemList){
			CityBean city = (CityBean)adapter.getChild(gPosition, cPosition);
			Intent in = new Intent();
			in.putExtra("pIndex",city.pId);
			in.putExtra("province",city.province);
			in.putExtra("cIndex", city.cId);
			in.putExtra("city", city.city);
			setResult(2, in);
			this.finish();
		}
		return false;
	}

	@Override
	public void listViewBtnClick(Object object) {}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDragging(PullToRefreshLayout pullToRefreshLayout) {}

	@Override
	public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {}

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {}
}
