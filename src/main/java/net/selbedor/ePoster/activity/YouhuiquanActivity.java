/*
 * Shows the user's coupon list as a web page, but only after the app-level login check. initData
 * starts chkAppLogin with codes 1 and 2, and taskFinishCallback answers either code with
 * loadYouhuiquan, which sets the session cookie and loads the list. Every link tapped in the list
 * opens in WebViewActivity with resumeLoad set. This view reloads on each resume, so returning
 * from those pages shows current data.
 */
package net.selbedor.ePoster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableWebView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.arguments.ComArgs;

/**
 * 
 * 显示我的优惠券列表
 * 
 */
public class YouhuiquanActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, PullToRefreshLayout.OnRefreshListener {

	private Activity thisActivity;
	
	private PullableWebView webView;
	private RelativeLayout layoutProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_view);
		super.onCreate(savedInstanceState);

		thisActivity = YouhuiquanActivity.this;

		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  //表示按返回键 时的操作  
			webView.goBack();   //后退  
			return true;    //已处理  
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initView() {
		webView = (PullableWebView) findViewById(R.id.pullRefreshScroll);
		layoutProgress = (RelativeLayout) findViewById(R.id.layoutProgress);
	}

	private void initData() {
		String title = getString(R.string.title_duihuanquan);
		oprTitle.setText(title);
		chkUserAppLogin();		// 需要验证用户登录状态
	}

	@Override
	protected void onResume() {
		// Reloading on every return picks up changes made in the pages opened from the list.
		webView.reload();//刷新页面
		super.onResume();
	}
	
	/**
	 * 验证用户在应用上的登录状态
	 */
	private void chkUserAppLogin() {
		// Codes 1 and 2 come back through taskFinishCallback, where both start loadYouhuiquan.
		chkAppLogin(1, 2);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadYouhuiquan() {
		// The cookie is synced before loadUrl so that the first request carries the session.
		String url = ComArgs.webURL + "myYouhuiquanList";
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);	//支持JS
		webSettings.setDomStorageEnabled(true);	//支持DOM存储
		
		webView.setRefreshView(false);
		webView.setLoadMore(false);

		webView.setWebViewClient(new webViewClient());
		webView.setWebChromeClient(new webChromeClient());
		synCookies(this, url);
		
		webView.loadUrl(url);
		// 添加按钮监听
		btnOk.setOnClickListener(this);
	}

	/**
	 * Unlike WebViewActivity.synCookies, this sets a bare JSESSIONID with no domain, expiry or
	 * host check. The cookie lasts only for the browser session and is set for whatever url is
	 * passed.
	 */
	public static void synCookies(Context context, String url){
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String sessionid = (String) SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
		String cookie = "JSESSIONID=" + sessionid;
		cookieManager.setCookie(url, cookie);

		CookieSyncManager.getInstance().sync();
	}
	
	class webViewClient extends WebViewClient{

		/**
		 * Every navigation opens WebViewActivity with resumeLoad true, and returning true keeps
		 * this view on the list.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean reval = true;
			Intent intent = new Intent(thisActivity, WebViewActivity.class);
			intent.putExtra("viewUrl", url);
			intent.putExtra("resumeLoad", true);
			thisActivity.startActivity(intent);
			return reval;
		}
	}

	class webChromeClient extends WebChromeClient{

		public void onProgressChanged(WebView view, int newProgress) {
			// Same scaling as in WebViewActivity: e.g. width 720 at 25 gives 180, and at 100 the
			// strip is hidden.
			int width = getWidthCompatible();
			width = width * newProgress / 100;
			if(newProgress == 100){
				layoutProgress.setVisibility(View.GONE);
			}
			else{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width , RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutProgress.setLayoutParams(params);
				layoutProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/*************  按钮事件监听  **************/
	@Override
	public void onClick(View v) {
		if( v == btnOk ){	// 点击确定按钮
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void taskFinishCallback(int callBackCode, Object obj) {
		// 1 and 2 are the login-check outcomes requested in chkUserAppLogin; both load the list.
		switch (callBackCode) {
		case 1:	// 执行结束
			loadYouhuiquan();
			break;
		case 2:	// 执行结束
			loadYouhuiquan();
			break;
		default:
			break;
		}
	}

	/**
	 * Logs in again with the stored user name and password, passing the failed callback code
	 * along.
	 */
	@Override
	public void taskErrorCallback(int callBackCode) {
		//重新登录
		String userName = (String) SharedUtil.getShareDate(thisActivity, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(thisActivity, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, callBackCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int callBackCode) {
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
	public void listViewBtnClick(Object object) {
	}

	@Override
	public void taskSuccessCallback(int callBackCode, Object obj) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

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
