/*
 * Shows the user's remaining curQuan balance and the exchange options from getAllExchange. The
 * user can redeem an option or share to WechatMoments, which then calls pickupHongbao. Each server
 * call goes through GetServerInfoTask and reports back as numeric codes that taskFinishCallback
 * branches on: 0/1 for the exchange list, 2/3 for applyExchange, 6/7 for pickupHongbao and 8/9 for
 * getUserZhanghao. Code 4 finishes the screen after the exchange result dialog, code 5 reruns
 * showUserInf, and shareSuccess triggers pickupHongbao. userBean is copied in showUserInf and is
 * read by onClick, listViewBtnClick and the callbacks. exChangeList holds the row picked in
 * listViewBtnClick until applyExchange sends its id.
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
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.JkListView;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.adapter.ListViewExchangeTypeAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.ExChangeListBean;
import net.selbedor.ePoster.bean.ExChangeTypeBean;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;
import net.selbedor.ePoster.util.ScoreUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreExchangeActivity extends BaseActivity implements View.OnClickListener, ActivityInterface,AdapterView.OnItemClickListener {

	private JkListView listExChangeType;
	private TextView tvLeftScore;
	private ListViewExchangeTypeAdapter adapter;
	private PullableScrollView scrollView;
	private Button btnWechat;
	
	/**
	 * These codes are handed to OneKeyShareCallback and arrive in the same callbacks as the 0–9
	 * task codes, so they must stay distinct from them.
	 */
	private int shareSuccess = 101;
	private int shareCancel = 102;
	private int shareError = 103;
	
	/**
	 * Set by listViewBtnClick and read by applyExchange, so a row must be picked before the
	 * exchange request runs.
	 */
	private ExChangeListBean exChangeList;	
	private UserBean userBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.score_exchange);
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
		
		tvLeftScore = (TextView)findViewById(R.id.tvLeftScore);
		listExChangeType = (JkListView)findViewById(R.id.listExChangeType);
		
		btnWechat = (Button)findViewById(R.id.btnWechatHongbao);
		
		scrollView = (PullableScrollView)findViewById(R.id.pullRefreshScroll);
	}
	
	private void initData() {
		oprTitle.setText(getString(R.string.title_score_exchange));
		
		listExChangeType.setOnItemClickListener(this);
		btnWechat.setOnClickListener(this);
		// Pull-to-refresh and load-more are both off, so data loads only from showUserInf and the
		// callback chain.
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);
		
		showUserInf();
		initShare();
	}
	
	private void initShare() {
		ShareSDK.initSDK(this);	
	}
	
	/**
	 * Builds a share map for the single WechatMoments platform and hands it to OnekeyShare. The
	 * shareWechat format string, filled with the formatted curQuan, serves as both title and text.
	 * The shareUrl string fills titleUrl, siteUrl and url.
	 */
	private void doShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		
		HashMap<Platform,HashMap<String,Object>> shareData = new HashMap<Platform,HashMap<String,Object>>();
		Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		String title = getString(R.string.shareWechat);
		title = String.format(title, ScoreUtil.getScore(this, userBean.curQuan));
		String titleUrl = getString(R.string.shareUrl);
		String site = getString(R.string.app_name);
		String siteUrl = getString(R.string.shareUrl);
		String imageUrl = getString(R.string.shareImg);
		
		map.put("shareType", Platform.SHARE_WEBPAGE);
		map.put("title", title);
		map.put("titleUrl", titleUrl);
		map.put("text", title);
		map.put("imageUrl", imageUrl);
		map.put("site", site);
		map.put("siteUrl", siteUrl);
		map.put("url", titleUrl);
		
		shareData.put(wechat, map);
		
		// The three share codes passed here are the ones taskFinishCallback and taskFailCallback
		// compare against.
		OneKeyShareCallback callback = new OneKeyShareCallback(ScoreExchangeActivity.this,shareSuccess,shareCancel,shareError);
		
		oks.setCallback(callback);
	    
	    // 启动分享
	    oks.share(shareData);
	}
	
	/**
	 * With a user present, it copies the user data, shows the balance, then starts both the
	 * account request and the exchange-list request. Without a user it calls taskErrorCallback(5),
	 * the re-login path, and taskFinishCallback code 5 calls this method again.
	 */
	private void showUserInf() {
		boolean userBeanIsNull = userBeanIsNull();
		if(!userBeanIsNull) {
			userBean = this.copyUserData();
			
			tvLeftScore.setText(ScoreUtil.getScore(this, userBean.curQuan));
			getUserZhanghao();
			getExchangeType();
		}else {
			taskErrorCallback(5);
		}
	}
	
	private void getUserZhanghao() {
		final String url = ComArgs.webURL + "getUserZhanghao";
		
		// 8 and 9 are the taskFinishCallback codes for this call's result and retry. The 1 matches
		// the sign that taskSuccessCallback handles.
		GetServerInfoTask task = new GetServerInfoTask(ScoreExchangeActivity.this, 8, 1, 9, 0);
		task.execute(url);
	}
	
	private void getExchangeType() {
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk) {
			final String url = ComArgs.webURL + "getAllExchange";
			
			// 0 and 1 are the result and retry codes. -1 sits where getUserZhanghao passes 1.
			GetServerInfoTask task = new GetServerInfoTask(ScoreExchangeActivity.this, 0, -1, 1, 0);
			task.execute(url);
		}
	}
	
	private void showExChangeList(JSONObject rtnJSON) {
		try {
			// data is read as a string and reparsed, so org.json accepts it whether the server
			// sends an array or a string holding one. Each element is read the same way.
			String data = rtnJSON.getString("data");
			
			JSONArray jsonArray = new JSONArray(data);
			int length = jsonArray.length();
			JSONObject json;
			ExChangeTypeBean exChangeType;
			List<ExChangeListBean> list = new ArrayList<ExChangeListBean>();
			String js;
			
			for(int i=0;i<length;i++) {
				js = jsonArray.getString(i);
				json = new JSONObject(js);
				exChangeType = new ExChangeTypeBean(json);
				// Every type's list is appended into one flat list of ExChangeListBean rows, in
				// server order.
				list.addAll(exChangeType.list);
			}
			
			// A new adapter is built on each successful parse. If parsing throws, the previous
			// adapter stays in place.
			adapter = new ListViewExchangeTypeAdapter(this, list);
			
			listExChangeType.setAdapter(adapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

	@Override
	public void onClick(View v) {
		if(v == btnWechat) {
			// Sharing needs a curQuan of at least 100. For example, 99.5 shows the alertYueBuzu
			// toast and 100.0 opens the share sheet.
			if(userBean.curQuan >= 100)
				doShare();
			else {
				String message = getString(R.string.alertYueBuzu);
				ToastLog.toast(message);
			}
		}
	}

	/**
	 * Reached after a successful share. Its code-6 result toasts the server's data message and
	 * then refreshes the balance through getUserZhanghao.
	 */
	private void pickupHongbao() {
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk) {
			final String url = ComArgs.webURL + "pickupHongbao";
			
			GetServerInfoTask task = new GetServerInfoTask(ScoreExchangeActivity.this, 6, -1, 7, 0);
			task.execute(url);
		}
	}
	
	private void applyExchange() {
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk) {
			final String url = ComArgs.webURL + "applyExchange";
			
			GetServerInfoTask task = new GetServerInfoTask(ScoreExchangeActivity.this, 2, -1, 3, 0);
			// Sends the id of the row stored by listViewBtnClick. Code 3, which that method gives
			// to its confirm dialog, is the taskFinishCallback branch that calls this.
			task.execute(url, "id=" + exChangeList.id);
		}
	}
	
	private void applyExchangeSuccess(JSONObject rtnJSON) {
		try {
			String rtnData = rtnJSON.getString("data");
			
			String title = getString(R.string.alertDialogTitle);
			// Code 4 is the taskFinishCallback branch that calls finish.
			CommonDialog.alertDialog(this, 4, title, rtnData, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void taskSuccessCallback(int sign,Object object) {
		// Sign 1 comes from getUserZhanghao. All keys are read before any field is assigned, so a
		// missing key throws before userBean changes and the exception is swallowed. On success
		// the bean is saved through UserDBManager and copyUserDataShared.
		if(sign == 1) {
			try {
				JSONObject rtnJSON = (JSONObject)object;
				JSONObject json = rtnJSON.getJSONObject("data");
				
				double totalScore = json.getDouble("tScore");
				double curScore = json.getDouble("cScore");
				double curQuan = json.getDouble("cQuan");
				int relayTimes = json.getInt("relayTimes");
				int exTimes = json.getInt("exTimes");
				int exFinishTimes = json.getInt("exFinishTimes");
				double exScore = json.getDouble("exScore");
				int csTimes = json.getInt("csTimes");
				double csScore = json.getDouble("csScore");
				double tgScore = json.getDouble("tgScore");
				double jsScore = json.getDouble("jsScore");
				
				userBean.totalScore = totalScore;
				userBean.curScore = curScore;
				userBean.curQuan = curQuan;
				userBean.relayTimes = relayTimes;
				userBean.exTimes = exTimes;
				userBean.exFinishTimes = exFinishTimes;
				userBean.exScore = exScore;
				userBean.csTimes = csTimes;
				userBean.csScore = csScore;
				userBean.tgScore = tgScore;
				userBean.jsScore = jsScore;
				
				UserDBManager dbMngr = new UserDBManager(this);
				dbMngr.updateUserScoreInfo(userBean);
				
				copyUserDataShared(userBean);
			} catch (Exception e) {
				
			}
			
		}
	}

	@Override
	public void taskFinishCallback(int callBackCode,Object object) {
		if(callBackCode == 0) {
			JSONObject rtnJSON = (JSONObject)object;
			showExChangeList(rtnJSON);
		}else if(callBackCode == 1) {
			getExchangeType();
		}else if(callBackCode == 2) {
			JSONObject rtnJSON = (JSONObject)object;
			applyExchangeSuccess(rtnJSON);
		}else if(callBackCode == 3) {
			applyExchange();
		}else if(callBackCode == 4) {
			finish();
		}else if(callBackCode == 5) {
			showUserInf();
		}else if(callBackCode == 6) {
			JSONObject rtnJSON = (JSONObject)object;
			
			try {
				String msg = rtnJSON.getString("data");
				
				ToastLog.toast(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			getUserZhanghao();
		}else if(callBackCode == 7) {
			pickupHongbao();
		}else if(callBackCode == 8) {
			JSONObject rtnJSON = (JSONObject)object;
			
			try {
				JSONObject data = rtnJSON.getJSONObject("data");
				
				double curQuan = data.getDouble("cQuan");
				
				// Code 8 updates only curQuan and the label. The full score refresh and the saving
				// happen in taskSuccessCallback.
				userBean.curQuan = curQuan;
				
				tvLeftScore.setText(ScoreUtil.getScore(this, userBean.curQuan));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(callBackCode == 9) {
			getUserZhanghao();
		}else if(callBackCode == shareSuccess) {
			// A successful share claims through pickupHongbao. A cancelled share reaches only the
			// empty branch in taskFailCallback.
			pickupHongbao();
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
		// Only backCode 0, no network, produces a toast. shareCancel and any other code do
		// nothing.
		if(backCode == 0) {
			String message = getString(R.string.networkNotConnect);
			ToastLog.toast(message);
		}else if(backCode == shareCancel) {
			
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
		// Stores the tapped row even when the balance is too low. Example: exScore 50 with curQuan
		// 30 shows alertNotMoreMoney under code -1, which no taskFinishCallback branch handles.
		// exScore 30 with curQuan 30 opens the confirm dialog with code 3, leading to
		// applyExchange.
		exChangeList = (ExChangeListBean)object;
		double exScore = exChangeList.exScore;
		if(exScore > this.userBean.curQuan) {
			String exName = exChangeList.exName;
			String title = getString(R.string.app_name);
			String message = getString(R.string.alertNotMoreMoney);
			message = String.format(message, exName);
			CommonDialog.alertDialog(this, -1, title, message, null);
		}else {
			String exName = exChangeList.exName;
			String title = getString(R.string.app_name);
			String message = getString(R.string.alertExChange);
			message = String.format(message, exName);
			CommonDialog.confirmDialog(this, 3, title, message, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
}
