/*
 * Shows the signed-in user's incoming friend requests in a pull-to-refresh list, pages them from
 * the server, and lets the user accept one or open its details. Control runs from onCreate through
 * initView and initData to showFriends and getFriends, and then to one of the request methods.
 * Each request method starts a GetServerInfoTask with integer codes, and the task later calls back
 * into taskSuccessCallback, taskFinishCallback, taskErrorCallback or taskFailCallback with those
 * codes. The inherited curState field, set by onRefresh or onLoadMore, decides whether fetched
 * rows are prepended or appended. When showView is not 2, friends are synced into UserDBManager
 * and then read back from it.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.adapter.ListViewFriendAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendRequestListActivity extends BaseActivity implements View.OnClickListener,ActivityInterface,AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener {
	
	/**
	 * Every branch below tests this value: 2 routes to the request endpoints, and any other value
	 * reads friends of that type from the local database.
	 */
	private static int showView = 2; //2-好友请求列表
	private PullableListView friendList;
	private PullToRefreshLayout refreshListView;
	private ListViewFriendAdapter adapter;
	private LinearLayout btmBar;
	private UserBean userBean,friend;
	/**
	 * Stays false until taskSuccessCallback case 1 stores the first incremental sync; until then
	 * getFriends picks getUserFirendsOnce, and afterwards getUserFriends.
	 */
	private boolean loadOnce=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.friend_list);
		super.onCreate(savedInstanceState);
		// initView and initData call findViewById and use the base-class fields oprTitle and
		// btnOk, so they must run after setContentView.
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	private void initView(){
		friendList = (PullableListView)findViewById(R.id.pullRefreshList);
		friendList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_item_divider)));
		friendList.setDividerHeight(1);
		
		btmBar = (LinearLayout)findViewById(R.id.btmBar);
		btmBar.setVisibility(View.GONE);
		
		refreshListView = (PullToRefreshLayout)findViewById(R.id.refreshListView);
		refreshListView.setOnRefreshListener(this);
		
		friendList.setRefreshView(false);
		friendList.setLoadMore(false);
	}
	private void initData(){
		oprTitle.setText(getString(R.string.title_friend_new));
		btnOk.setOnClickListener(this);
		friendList.setOnItemClickListener(this);
		showFriends();
	}
	
	/**
	 * 销毁 并返回结果
	 */
	@Override
	public void finish(){
		Intent in = new Intent();
		// Result 2 with an empty Intent is returned on every finish, including the back button.
		this.setResult(2,in);
		super.finish();
	}
	
	private void showFriends(){
		// With no stored user, taskErrorCallback(6) logs in again with the saved account, and code
		// 6 in taskFinishCallback then runs showFriends again.
		boolean isNull = this.userBeanIsNull();
		if (isNull == false) {
			this.userBean = this.copyUserData();
			int width = this.getWidthCompatible();
			// The adapter starts empty; its getMinId and getMaxId later give the paging cursors
			// for the request endpoints.
			adapter = new ListViewFriendAdapter(this, new ArrayList<UserBean>(), width);
			friendList.setAdapter(adapter);	
			if(showView!=2){
				showUserFriends(null);					
			}
			getFriends();
		}else {
			this.taskErrorCallback(6);
		}
		
	}
	private void getFriends(){
		if (showView == 2) {
			getUserRequestFriends();		
		}else {
			if (loadOnce == false) {
				getUserFirendsOnce();
			}else {
				getUserFriends();
			}
			
		}		
	}
	private void getUserRequestFriends() {
		boolean isNet = this.netWorkIsOk();
		if (isNet==true) {
			String url = ComArgs.webURL+"getUserRequestFriends";
				
			int resultCode=0;
			int backCallCode=-1;
			int noLoginCode=1;
			int failedCode = 0;
			// The numeric codes select branches in the callbacks below: resultCode 0 reaches
			// taskFinishCallback(0), which shows the rows, and noLoginCode 1 comes back after a
			// re-login as taskFinishCallback(1), which repeats this request.
			GetServerInfoTask task = new GetServerInfoTask(this,resultCode,backCallCode,noLoginCode,failedCode);
			// Pages backwards from the smallest id shown, asking for 20 rows; after
			// onActivityResult empties the adapter, the cursor is whatever the adapter returns for
			// an empty list.
			int minId = adapter.getMinId();
			
			task.execute(new String[]{url,"id="+minId,"pageSize= 20"});				
		}
	}
	private void getNewUserRequestFriends() {
		boolean isNet = this.netWorkIsOk();
		if (isNet==true) {
			String url = ComArgs.webURL+"getNewUserRequestFriends";
				
			int resultCode=0;
			int backCallCode=-1;
			int noLoginCode=1;
			int failedCode = 0;
			GetServerInfoTask task = new GetServerInfoTask(this,resultCode,backCallCode,noLoginCode,failedCode);
			// Pages forwards from the largest id shown, so only newer requests return; the reply
			// also ends in taskFinishCallback(0).
			int maxId = adapter.getMaxId();
			task.execute(new String[]{url,"id="+maxId});				
		}
		
	}
	private void showUserRequestFriends(JSONObject rtnJSON) {
		List<UserBean> listFriends = new ArrayList<UserBean>();
		try {
			String data = rtnJSON.getString("data");
			JSONArray friendArr = new JSONArray(data);
			int cnt = friendArr.length();
			// Any missing key throws and is caught below, so one malformed element drops the whole
			// batch and the refresh indicator is left unfinished.
			for (int i = 0; i < cnt; i++) {
				UserBean friendBean = new UserBean();
				JSONObject friend = friendArr.getJSONObject(i);
				int id = friend.getInt("id");
				String userName = friend.getString("userName");
				String nick = friend.getString("nick");
				String face = friend.getString("face");
				String sign = friend.getString("sign");
				int requestId = friend.getInt("requestId");
				int requestType = friend.getInt("requestType");
				String validInfo = friend.getString("validInfo");				
				// The server's id is the other user's id, stored as fId; requestId names the
				// request itself and is what passFriendRequest sends.
				friendBean.fId = id;
				friendBean.userName = userName;
				friendBean.nick = nick;
				friendBean.face = face;
				friendBean.sign = sign;
				friendBean.requestId = requestId;
				friendBean.requestType = requestType;
				friendBean.validInfo = validInfo;
				listFriends.add(friendBean);
			}
			// curState 0, from a pull-to-refresh, prepends; 1, from load more, appends; any other
			// value, such as -1, adds no rows.
			if(curState==0){
				adapter.insertItems(0, listFriends);
				refreshListView.refreshFinish(0);//头部刷新完毕
			}else if (curState==1) {
				adapter.addItems(listFriends);
				refreshListView.loadmoreFinish(0);//加载更多完毕
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void getUserFirendsOnce(){
		boolean isNet = this.netWorkIsOk();
		if(isNet==true) {
			UserDBManager dbMngr = new UserDBManager(this);
			// maxDate is the latest friend timestamp stored locally for this user, so the server
			// returns only changes since then.
			long maxDate = dbMngr.getLastFriendTime(this.copyUserData().uId);
			String url = ComArgs.webURL+"getUserFriends";
			int resultCode =4;//完成回调
			int backCallCode=1;//数据保存回调
			int noLoginCode=5;//重新登录回调
			int failedCode = 0;
			// Success code 1 merges the reply into the database without clearing it, finish code 4
			// redraws, and code 5 repeats this call after a re-login.
			GetServerInfoTask task = new GetServerInfoTask(this,resultCode,backCallCode,noLoginCode,failedCode);
			task.execute(new String[]{url,"maxDate="+maxDate});
		}
	}
	private void getUserFriends(){
		boolean isNet = this.netWorkIsOk();
		if (isNet==true) {
			UserDBManager dbMngr = new UserDBManager(this);
			long maxDate = dbMngr.getLastFriendTime(this.copyUserData().uId);
			// A pull-to-refresh sends maxDate 0 to fetch the whole list, and success code 0 then
			// saves it with isFresh true.
			if (curState == 0) {
				maxDate = 0;
			}
			String url = ComArgs.webURL+"getUserFriends";

			int resultCode =2;//完成回调
			int backCallCode=0;//数据保存回调
			int noLoginCode=3;//重新登录回调
			int failedCode = 0;
			GetServerInfoTask task = new GetServerInfoTask(this,resultCode,backCallCode,noLoginCode,failedCode);
			task.execute(new String[]{url,"maxDate="+maxDate});		
		}			
	}
	
	private void showUserFriends(JSONObject rtnJSON) {
		try {
			UserDBManager dbMngr = new UserDBManager(this);
			if(showView!=2){
				int width = this.getWidthCompatible();
				// rtnJSON is not read; the rows come from the database, filtered by the showView
				// type, and replace the adapter.
				ArrayList<UserBean> list = dbMngr.getFriendsByType(userBean.uId, showView);
				adapter = new ListViewFriendAdapter(this, list, width);
				friendList.setAdapter(adapter);	
				if (curState == 0) {
					refreshListView.refreshFinish(0);//头部刷新完毕
				}
				 // A start state of -1 becomes 0 after the first display.
				 if (curState == -1) {
					curState = 0;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == btnOk) {
			// Opens FriendAddActivity without requesting a result, so returning from it does not
			// reload this list.
			Intent intent = new Intent(this,FriendAddActivity.class);
			this.startActivity(intent);
		}
	}
	private void passFriendRequest(){
		boolean isNet = this.netWorkIsOk();
		if (isNet==true) {
			String url = ComArgs.webURL+"addFriends";
			
			int resultCode=7;
			int backCallCode=-1;
			int noLoginCode=8;
			int failedCode = 0;
			GetServerInfoTask task = new GetServerInfoTask(this,resultCode,backCallCode,noLoginCode,failedCode);
			// Sends flag=3 with the request id and the requester's fId; code 7 then removes that
			// row, and code 8 retries after a re-login.
			task.execute(new String[]{url,"id="+friend.requestId,"flag=3","fId="+friend.fId});				
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the FriendDetailActivity started from onItemClick.
		switch(requestCode) {
		case 1:
			//处理删除好友
			if (resultCode==1) {
				// A missing extra yields fId 0.
				int fId = data.getIntExtra("fId", 0);
				UserDBManager dbMngr = new UserDBManager(FriendRequestListActivity.this);
				dbMngr.deleteFriend(this.copyUserData().uId,fId);
				adapter.removeItem(fId);
			}else if(resultCode == 2){//更新好友信息
				int fId = data.getIntExtra("fId", 0);
				UserDBManager dbMngr = new UserDBManager(FriendRequestListActivity.this);
				UserBean friendBean = dbMngr.getUserFriendById(this.copyUserData().uId, fId);
				adapter.updateItem(friendBean);
			}
			// In the request list, every return from the details screen empties the adapter and
			// fetches again from the server, using the current curState.
			if (this.showView == 2) {
				adapter.setList(new ArrayList<UserBean>());
				this.getFriends();
			}
			break;
		}
	}
	@Override
	public void taskSuccessCallback(int resultCode,Object object) {
		JSONObject rtnJSON;
		switch (resultCode) {
		case 0:
			rtnJSON = (JSONObject)object;
			UserDBManager dbMngr = new UserDBManager(this);
			if(rtnJSON!=null){
				try {
					String data = rtnJSON.getString("data");
					// Case 0 follows getUserFriends and replaces the stored list (isFresh true);
					// the local userBean shadows the field.
					boolean isFresh = true;
					UserBean userBean = this.copyUserData();
					userBean.setFriend(data);
					dbMngr.addFriends(isFresh,userBean.uId,userBean.listFriends);		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
			break;
		case 1:
			rtnJSON = (JSONObject)object;
			dbMngr = new UserDBManager(this);
			if(rtnJSON!=null){
				try {
					String data = rtnJSON.getString("data");
					// Case 1 follows getUserFirendsOnce and adds rows without replacing; loadOnce
					// is set only if parsing and saving succeed.
					boolean isFresh = false;
					UserBean userBean = this.copyUserData();
					userBean.addFriend(data);
					dbMngr.addFriends(isFresh,userBean.uId,userBean.listFriends);	
					loadOnce =true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
			break;
		default:
			break;
		}
	}
	@Override
	public void taskFinishCallback(int resultCode,Object object) {
		// Codes 0, 2 and 4 carry JSON to display; 1, 3, 5 and 8 arrive after a re-login and repeat
		// the request; 6 retries showFriends; 7 confirms an accepted request.
		JSONObject rtnJSON = (JSONObject)object;
		if (resultCode==0) {			
			showUserRequestFriends(rtnJSON); //获取我的好友请求列表并显示
		}else if (resultCode==1) {
			getUserRequestFriends();
		}else if (resultCode==2) {
			showUserFriends(rtnJSON);
		}else if(resultCode==3){
			getUserFriends();
		}else if (resultCode == 4) {
			showUserFriends(rtnJSON);
		}else if (resultCode == 5) {
			getUserFirendsOnce();
		}else if (resultCode == 6) {
			showFriends();
		}else if (resultCode == 7) {
			 adapter.removeItem(this.friend);
		}else if (resultCode == 8) {
			passFriendRequest();	//重新登录后再次提交好友请求验证
		}
	}
	@Override
	public void taskErrorCallback(int resultCode) {
		//使用保存的账号重新登录
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}
	@Override
	public void taskFailCallback(int resultCode) {
		// Only failure code 0 shows a toast, and every task built here passes 0 as its failedCode.
		if(resultCode==0) {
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
		return this.getClass().getSimpleName();
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (adapterView == friendList) {
			UserBean friend = adapter.getItem(position);
			// The current user's id is attached to the row before it is stored as curFriend for
			// the details screen.
			friend.uId=this.copyUserData().uId;
			SharedUtil.setShareDate(this,"curFriend", friend, SharedUtil.TYPE_BEAN); //设置当前好友的详细信息
			// When showView is below 2, the stored curFriend is replaced by the full database
			// record for that friend.
			if (this.showView < 2) {
				UserDBManager dbMngr = new UserDBManager(this);
				friend = dbMngr.getUserFriendById(this.copyUserData().uId, friend.fId);//得到好友详细信息
				SharedUtil.setShareDate(this,"curFriend", friend, SharedUtil.TYPE_BEAN); //设置当前好友的详细信息
			}			
			Intent intent = new Intent(this,FriendDetailActivity.class); 
			// Only the request list sends isAdd 1.
			if (this.showView == 2) {
				intent.putExtra("isAdd",1);
			}	
			startActivityForResult(intent, 1);
		}	
	}
	@Override
	public void listViewBtnClick(Object object) {
		// The row is kept in the friend field because passFriendRequest and the code-7 removal
		// both read it later.
		this.friend = (UserBean)object;
		this.passFriendRequest();
	}
	/**
	 * 刷新重新加载最新数据
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// curState must be set before fetching, because the display methods read it when the reply
		// arrives.
		curState = 0;
		if (showView == 2) {
			getNewUserRequestFriends();
		}else {
			getUserFriends();
		}
		
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		curState = 1;
		// Load more fetches only for the request list; for other showView values it does nothing.
		if (showView == 2) {
			getUserRequestFriends();
		}
		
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
