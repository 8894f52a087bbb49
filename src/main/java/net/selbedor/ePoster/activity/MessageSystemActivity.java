/*
 * Shows system messages fetched straight from the server with type=3, kept only in the adapter and
 * not in the database. curState drives each fetch: -1 for the first load and 0 for a pull-down
 * refresh, which asks for messages above the largest id and puts them at the top. State 1 is a
 * load-more, which asks from the smallest id and appends. Missing user data triggers a login with
 * saved credentials, whose callback code 1 rebuilds the list. Tapping a row parses its message
 * text as a JSON array and shows it as a list inside a dialog.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.adapter.ListViewMessageInfoAdapter;
import net.selbedor.ePoster.adapter.ListViewSystemMessageAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.MessageContentBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 *
 */
public class MessageSystemActivity extends BaseActivity implements ActivityInterface, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	private ListViewSystemMessageAdapter adapter;//消息列表适配器
	private PullToRefreshLayout refreshListView;//消息列表容器
	private PullableListView messageList;//消息列表
	/**
	 * Groups the views of the list shown inside the message dialog; a new one is built for each
	 * tap.
	 */
	class MessageViewHolder{
		ListViewMessageInfoAdapter messageAdapter;
		PullToRefreshLayout refreshMessageListView;
		PullableListView messageList;
	}
	/**
	 * Same object as this, held as ActivityInterface for passing to CommonDialog.
	 */
	private ActivityInterface thisActivity;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_list);
        super.onCreate(savedInstanceState);
        
        thisActivity = this;

		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		messageList = (PullableListView) findViewById(R.id.pullRefreshList);
		messageList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_item_divider))); // 设置分割线的颜色
		messageList.setDividerHeight(1);
		refreshListView = (PullToRefreshLayout) findViewById(R.id.refreshListView);
		
		// -1 means neither refresh nor load-more, so the first fetch uses getMessageList and ends
		// no refresh or load-more animation.
		curState = -1;//未加载
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		String title = getString(R.string.title_message_system);
		oprTitle.setText(title);//设置标题
		refreshListView.setOnRefreshListener(this);//设置上拉下拉监听器
		messageList.setOnItemClickListener(this);//设置列表项点击事件

		showUserMsgInf();//获取消息
	}
	
	/**
	 * 显示消息列表
	 */
	private void showUserMsgInf(){
		boolean isNull = userBeanIsNull();
		if(!isNull){
			// Starts empty each time; every row comes from the server.
			List<MessageContentBean> list = new ArrayList<MessageContentBean>();

			int width = getListWidthCompatible();
			adapter = new ListViewSystemMessageAdapter(this, list, width);
			messageList.setAdapter(adapter);
			
			getMessageList();
		}else{//用户数据为空
			taskErrorCallback(1);
		}
	}
	
	/**
	 * 获取消息列表
	 */
	private void getMessageList(){
		boolean netOk = netWorkIsOk();
		if(netOk){
			String urlStr = ComArgs.webURL + "getMessageList";
			// Trace with ids 40 to 55 shown: a refresh sends id=55 to getNewMessageList, a
			// load-more sends id=40 to getMessageList, and the first load sends whatever getMaxId
			// gives for the empty list.
			int id = adapter.getMaxId();//消息列表最大的id
			if(curState == 1){//加载更多
				id = adapter.getMinId();
			}else if(curState == 0){//刷新
				urlStr = ComArgs.webURL + "getNewMessageList";//新消息
			}
			
			int resultCode = 0;
			int backCallCode = 0;
			int noLoginCode = 1;
			int failedCode = 0;
			GetServerInfoTask task = new GetServerInfoTask(this,resultCode,
					backCallCode,noLoginCode,failedCode);
			task.execute(urlStr,"type=3","id=" + id,"pageSize= 20");
		}else if(curState == 0){//无网络，刷新失败
			refreshListView.refreshFinish(1);
		}else if(curState == 1){//无网络，加载失败
			refreshListView.loadmoreFinish(1);
		}
	}
	
	/**
	 * 兼容屏幕大小，获取列表框的宽度
	 * @return
	 */
	private int getListWidthCompatible(){
		int width = getWidthCompatible();
		int left = messageList.getPaddingLeft();
		int right = messageList.getPaddingRight();
		return width - left - right;
	}
		
	/**
	 * 显示消息列表
	 * @param json
	 */
	private void showMessageList(JSONObject json){
		try {
			JSONArray arrayNew = json.getJSONArray("data");
			int cntsNew = arrayNew.length();
			if(curState == 0){//刷新方式
				// Inserting from the last item to the first at position 0 keeps the server's
				// order: a, b, c are inserted as c, b, a and end up as a, b, c at the top.
				for(int i=cntsNew - 1; i>=0; i--){
					JSONObject dataObj = arrayNew.getJSONObject(i);
					MessageContentBean bean = new MessageContentBean(dataObj);
					adapter.insertItem(0, bean);
				}
			}else{//加载方式
				// Load-more and the first load append in the order received.
				for(int i=0; i<cntsNew; i++){
					JSONObject dataObj = arrayNew.getJSONObject(i);
					MessageContentBean bean = new MessageContentBean(dataObj);
					adapter.addItem(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//加载刷新成功
		if(curState == 0){
			refreshListView.refreshFinish(0);
		}else if(curState == 1){
			refreshListView.loadmoreFinish(0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void listViewBtnClick(Object object) {
		
	}
	
	/**
	 * 加载更多事件监听器
	 * 以上拉方式获取消息内容
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		curState = 1;
		getMessageList();
	}

	/**
	 * 刷新内容
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		curState = 0;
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
		// Nothing is done on success; the list is built in taskFinishCallback case 0.
		switch (resultCode) {
		case 0:
			
			break;
		}
	}

	/**
	 * 任务完成回调
	 * 0：获取消息列表成功
	 * 1：登录成功后请求消息列表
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
		// States -1 and 0 both end as a failed refresh.
		if(curState == 1){//连接失败，加载失败
			refreshListView.loadmoreFinish(1);
		}else{//连接失败，刷新失败
			refreshListView.refreshFinish(1);
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// Logs in again with the stored credentials, passing resultCode through unchanged.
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

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == messageList){
			MessageContentBean contentBean = adapter.getItem(position);
			String title = contentBean.title;
			String messageStr = contentBean.message;
			try {
				// The row's message text must be a JSON array string; if parsing fails, the
				// exception is printed and no dialog appears.
				JSONArray messages = new JSONArray(messageStr);
				
				View boxMessage = this.getLayoutInflater().inflate(R.layout.pull_refresh_list, null);
				MessageViewHolder messageVH = new MessageViewHolder();
				messageVH.refreshMessageListView = (PullToRefreshLayout) boxMessage.findViewById(R.id.refreshListView);
				messageVH.refreshMessageListView.setOnRefreshListener(this);
				messageVH.messageList = (PullableListView) boxMessage.findViewById(R.id.pullRefreshList);
				// Pulling and loading more are turned off for the dialog list, which shows only
				// the entries parsed from this one row.
				messageVH.messageList.setRefreshView(false);
				messageVH.messageList.setLoadMore(false);
				
				messageVH.messageAdapter = new ListViewMessageInfoAdapter(this, messages);
				messageVH.messageList.setAdapter(messageVH.messageAdapter);
				// The dialog gets both the list view and the raw message text.
				CommonDialog.messageDialog(thisActivity, boxMessage, 0, title, messageStr, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
