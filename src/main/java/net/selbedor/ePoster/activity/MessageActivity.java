/*
 * Shows the current user's message summaries, each row a MessageBean kept in the local database
 * through MessageDBManager. On open, stored rows fill a new adapter, and a server request asks for
 * messages updated after the newest stored date. taskSuccessCallback writes every returned item to
 * the database. taskFinishCallback then re-reads the database for rows newer than the adapter's
 * latest date and inserts them, so the list shows only what has been stored. Missing user data
 * leads to a login with the saved credentials, after which showUserMsgInf runs again.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.adapter.ListViewMessageAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.MessageBean;
import net.selbedor.ePoster.db.MessageDBManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表
 *
 */
public class MessageActivity extends BaseActivity implements ActivityInterface, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {


	/**
	 * Replaced each time showUserMsgInf runs; its getMaxDate marks the newest row shown, which
	 * bounds the next database read.
	 */
	private ListViewMessageAdapter adapter;//消息列表适配
	private PullToRefreshLayout refreshListView;//消息列表容器
	private PullableListView messageList;//消息列表
	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_list);
        super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		messageList = (PullableListView) findViewById(R.id.pullRefreshList);
		messageList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_item_divider))); // 设置分割线的颜色
		messageList.setDividerHeight(1);
		refreshListView = (PullToRefreshLayout) findViewById(R.id.refreshListView);
		
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		String title = getString(R.string.title_message_list);
		oprTitle.setText(title);//标题
		refreshListView.setOnRefreshListener(this);
		messageList.setLoadMore(false); // 不开启上拉加载
		messageList.setOnItemClickListener(this);//列表项点击事件

		showUserMsgInf();//展示消息列表
	}
	
	/**
	 * 显示消息列表
	 * 如果没用户数据去登录
	 */
	private void showUserMsgInf(){
		boolean isNull = userBeanIsNull();
		if(!isNull){
			MessageDBManager dbMngr = new MessageDBManager(this);
			int uId = copyUserData().uId;
			// With no adapter yet this is 0 for the first load; after a re-login the previous
			// adapter's latest date is passed instead.
			long maxDate = 0;
			if(adapter != null){
				maxDate = adapter.getMaxDate();
			}
			List<MessageBean> list = dbMngr.getMessageList(uId,maxDate);//获取数据库里面存放的消息

			int width = getListWidthCompatible();
			adapter = new ListViewMessageAdapter(this, list, width);
			messageList.setAdapter(adapter);
			
			getMessageList();
		}else{//用户数据错误
			// Code 1 logs in with saved credentials, and code 1 in taskFinishCallback calls this
			// method again.
			taskErrorCallback(1);
		}
	}
	
	/**
	 * 获取服务器端消息列表
	 */
	private void getMessageList(){
		boolean netOk = netWorkIsOk();
		if(netOk){
			String urlStr = ComArgs.webURL + "getAllMessage";
			int uId = copyUserData().uId;
			MessageDBManager dbMngr = new MessageDBManager(this);
			// The cutoff comes from the database, not the adapter, so the server is asked only for
			// changes after the newest stored row.
			long maxDate = dbMngr.getMaxUpdDate(uId);

			// These codes match the callback branches below: 0 for the fetched list and 1 for the
			// re-login that reruns showUserMsgInf.
			int resultCode = 0;
			int backCallCode = 0;
			int noLoginCode = 1;
			int failedCode = 0;
			GetServerInfoTask task = new GetServerInfoTask(this,resultCode,
					backCallCode,noLoginCode,failedCode);
			task.execute(urlStr,"maxDate="+maxDate,"pageSize= 20");
		}else{//无网络，刷新失败
			// Reports a failed refresh even when a load-more started this call.
			refreshListView.refreshFinish(1);
		}
	}
	
	/**
	 * 获取屏幕兼容后的列表宽度
	 */
	private int getListWidthCompatible(){
		int width = getWidthCompatible();
		int left = messageList.getPaddingLeft();
		int right = messageList.getPaddingRight();
		// For example, a 1080 px screen with 16 px padding on each side gives 1048.
		return width - left - right;
	}

	/**
	 * 显示消息列表
	 * @param json
	 */
	private void showMessageList(JSONObject json){
		// Rows are read back from the database, where taskSuccessCallback has already stored them,
		// so json itself is not read.
		MessageDBManager dbMngr = new MessageDBManager(this);
		int uId = copyUserData().uId;
		long maxDate = 0;
		if(adapter != null){
			maxDate = adapter.getMaxDate();
		}
		List<MessageBean> msgList = dbMngr.getMessageList(uId, maxDate);
		adapter.insertItems(msgList);
		//加载刷新成功
		if(curState == 0){
			refreshListView.refreshFinish(0);
		}else if(curState == 1){
			refreshListView.loadmoreFinish(0);
		}
	}
	
	/*
	 * @see net.selbedor.ePoster.activity.BaseActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1://从消息详情页返回
			// Request 1 is the screen opened by onItemClick; result 2 asks for a fresh server
			// fetch.
			if(resultCode == 2){
				getMessageList();
			}
			break;
		}
	}

	/**
	 * 刷新事件监听器
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		curState = 0;
		getMessageList();
	}

	/**
	 * 加载更多事件监听器
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		curState = 1;
		getMessageList();
	}

	@Override
	public void onDragging(PullToRefreshLayout pullToRefreshLayout) {}

	@Override
	public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {}
	
	/**
	 * 任务成功回调
	 */
	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
		 JSONObject jsonObject = (JSONObject)object;
		switch (resultCode) {
		case 0:
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int len = jsonArray.length();
				MessageDBManager dbMngr = new MessageDBManager(this);
				// A bad item throws out of the loop: items before it stay stored, later ones are
				// skipped, and the exception is only printed.
				for(int i=0; i<len; i++){
					JSONObject json = jsonArray.getJSONObject(i);
					MessageBean msg = new MessageBean(json);
					dbMngr.insertNewMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 任务完成回调
	 * 0：获取消息列表成功
	 * 1：进入页面获取消息
	 */
	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		switch (resultCode) {
		case 0:
			JSONObject json = (JSONObject)object;
			showMessageList(json);

			break;
		case 1:
			showUserMsgInf();
			break;
		}
	}

	@Override
	public void taskFailCallback(int resultCode) {
		// Any connection failure ends the pull-down refresh state, whichever gesture started it.
		refreshListView.refreshFinish(1);//连接失败，刷新失败
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// Uses the credentials LoginActivity saved after a successful login, passing resultCode
		// through unchanged.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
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

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == messageList){
			MessageBean bean = adapter.getItem(position);
			int kind = bean.type;
			Class<?> classReal = null;
			// Type 2 opens friend requests, and type 3 first marks system messages read and then
			// opens them; any other type only shows a toast. Request code 1 lets onActivityResult
			// refetch on return.
			switch (kind) {
			case 2://好友请求
				classReal = FriendRequestListActivity.class;
				break;
			case 3://系统消息
				classReal = MessageSystemActivity.class;
				new MessageDBManager(this).updateNewCnt(copyUserData().uId, 3);// 设置成系统消息已读
				break;
			}
			if(classReal != null){
				Intent intent = new Intent(MessageActivity.this, classReal);
				startActivityForResult(intent, 1);
			}else{//没有
				ToastLog.toast("需要使用新版本！");
			}
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
