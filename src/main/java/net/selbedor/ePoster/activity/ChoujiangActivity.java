/*
 * Loads the server's "choujiang" page into a web view with caching off and the JSESSIONID cookie
 * taken from the stored "jid", under the title_huodong heading. Every navigation the page starts
 * is opened in a new WebViewActivity with the URL in extra "viewUrl", so this view stays on the
 * page it first loaded. A chrome client stretches a progress bar across the screen in step with
 * loading and hides it at 100. A task finish with code 1 or 2 reloads the page.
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

public class ChoujiangActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, PullToRefreshLayout.OnRefreshListener {

	/**
	 * Held so the inner web view client can start activities from this screen.
	 */
	private Activity thisActivity;
	private PullableWebView webView;
	private RelativeLayout layoutProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so BaseActivity can find and pad the top bar.
		setContentView(R.layout.function_view);

		super.onCreate(savedInstanceState);

		thisActivity = this;

		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				// 如果webView中有上一个页面,则进入上一页面.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initView() {
		webView = (PullableWebView) findViewById(R.id.pullRefreshScroll);
		layoutProgress = (RelativeLayout) findViewById(R.id.layoutProgress);
	}

	private void initData() {
		String strTitle = getString(R.string.title_huodong);
		// oprTitle is an inherited title view.
		oprTitle.setText(strTitle);

		chkUserAppLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * Loads the page directly, and no server request is sent here.
	 */
	private void chkUserAppLogin() {

		loadChoujiang();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadChoujiang() {
		String url = ComArgs.webURL + "choujiang";
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setRefreshView(false);
		webView.setLoadMore(false);
		webView.setCanPullDown(false);
		
		// With no cache, every load, including reloads from the callback, is fetched from the
		// server.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );
		
		webView.setWebViewClient(new webViewClient());
		webView.setWebChromeClient(new webChromeClient());
		
		synCookies(this, url);
		
		webView.loadUrl(url);
		
		btnOk.setOnClickListener(this);
	}
	/**
	 * Unlike the chat room version, existing session cookies are kept and only JSESSIONID is
	 * overwritten. With no stored "jid", the concatenation gives "JSESSIONID=null".
	 */
	public static void synCookies(Context context, String url) {  
        CookieSyncManager.createInstance(context);  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.setAcceptCookie(true);  
        
        String sessionid = (String)SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
          
        //cookie  
        String cookie = "JSESSIONID=" + sessionid;  
        cookieManager.setCookie(url, cookie);  
      
        CookieSyncManager.getInstance().sync();  
    }  

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void taskSuccessCallback(int resultCode, Object result) {
	}
	@Override
	public void taskFinishCallback(int resultCode, Object result) {
		// Codes 1 and 2 both reload the page.
		switch(resultCode) {
		case 1: {
			loadChoujiang();
			break;
		}
		case 2: {
			loadChoujiang();
			break;
		}
		}
	}	
	@Override
	public void taskErrorCallback(int errCode) {		
		String userName = (String)SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String userPwd = (String)SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);		
		JkApplication.loginSystem(this, errCode, false, userName, userPwd);
	}
	@Override
	public void taskFailCallback(int resultCode) {
	}
	@Override
	public void listViewBtnClick(Object data) {
	}
	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public String getClassName() {
		return this.getClass().getSimpleName();
	}
	
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every URL, whether a link tap or a page redirect, opens in a new WebViewActivity,
			// and returning true keeps this view from loading it.
			Intent intent = new Intent(thisActivity, WebViewActivity.class);
			intent.putExtra("viewUrl", url);
			thisActivity.startActivity(intent);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
		}
	}

	class webChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 进度条宽度按加载进度占屏幕宽度的比例
			int width = getWidthCompatible();
			width = width * newProgress / 100;

			// The bar is hidden at 100, and any later progress below 100 makes it visible again.
			if (newProgress == 100) {
				// 加载完成，隐藏进度条
				layoutProgress.setVisibility(View.GONE);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutProgress.setLayoutParams(params);
				layoutProgress.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * The pull layout's callbacks are left empty here.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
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
