/*
 * Shows the server's chat room page in a web view with all pull-to-refresh behaviour switched off,
 * and adds a share button. Before loading, synCookies clears session cookies and sets JSESSIONID
 * from the stored "jid", so the page runs in the app's server session. Link taps go through
 * webViewClient. A tap on the current URL reloads the page, tel, sms and one fixed http prefix
 * open in an outside app, and other links load in place. Back first walks the page history, and
 * the share button opens a one-key share panel built from string resources.
 */
package net.selbedor.ePoster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import net.selbedor.common.control.pull2refresh.MyWebViewClient;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableWebView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.arguments.ComArgs;

public class ChatRoomActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, PullToRefreshLayout.OnRefreshListener {

	private PullableWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because BaseActivity looks up topBar there
		// to pad it.
		setContentView(R.layout.function_view);

		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the web view's history first. Only with no earlier page does the
		// default handling close the activity.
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
	protected void onDestroy() {
		// The web view is destroyed before the superclass tears the activity down.
		webView.destroy();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initView() {
		webView = (PullableWebView) findViewById(R.id.pullRefreshScroll);
		
		// btnShare is inherited. It is shown here, and initData attaches the click listener.
		btnShare.setVisibility(View.VISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		// All four switches are off, so the pull layout adds no refresh or load-more behaviour to
		// the page.
		webView.setRefreshView(false);
		webView.setLoadMore(false);
		webView.setCanPullDown(false);
		webView.setCanPullUp(false);
		
		webView.setWebViewClient(new webViewClient(this));

		String url = ComArgs.webURL + "chatRoom";
		// Cookies must be set before loadUrl so the first request already carries the session id.
		synCookies(this, url);
		webView.loadUrl(url);
		
		btnShare.setOnClickListener(this);
		
		initShare();
	}
	
	/**
	 * Session cookies are removed first, so only the JSESSIONID set here remains as a session
	 * cookie. When no "jid" is stored, String.format turns null into "JSESSIONID=null".
	 */
	public static void synCookies(Context context, String url) {  
        CookieSyncManager.createInstance(context);  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.setAcceptCookie(true);  
        cookieManager.removeSessionCookie();
        
        String sessionid = (String)SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
        
        //cookie  
        String cookie = String.format("JSESSIONID=%s",sessionid);
        cookieManager.setCookie(url, cookie);  
  
        // Flushes the cookie store so the web view's requests see the new cookie.
        CookieSyncManager.getInstance().sync();  
    }

	private void initShare() {
		ShareSDK.initSDK(this);
	}
	private void doShare() {
		// Builds the share content. Title, links, text and site come from string resources. The
		// image path is ComArgs.pathImage plus "iadmmIcon.png", and the same string is also passed
		// as the image URL.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		String titleUrl = getString(R.string.titleUrl);
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		String shareText=getString(R.string.shareText);
		oks.setText(shareText);
		// imagePath是图片的本地路径
		
		String imagePath = ComArgs.pathImage+"iadmmIcon.png";
		oks.setImagePath(imagePath);
		//imageUrl是图片的网络路径
		oks.setImageUrl(imagePath);
		// url是分享的链接
		String shareUrl =getString(R.string.shareUrl);
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		String siteUrl = getString(R.string.shareUrl);
		oks.setSiteUrl(siteUrl);
		
		//启动分享GUI
		oks.setCallback(new OneKeyShareCallback());
		// Opens the share panel over this activity. Results go to OneKeyShareCallback.
		oks.show(this); 
	}

	@Override
	public void onClick(View v) {
		// Only the share button is handled. The activity is registered only on btnShare.
		if (v == btnShare) {
			doShare();
		}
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

	class webViewClient extends MyWebViewClient {

		public webViewClient(ActivityInterface _activity) {
			super(_activity);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			String webWiewUrl = view.getUrl();
			// If the page at chatRoom links to chatRoom again, the page is reloaded instead of
			// pushing a duplicate history entry.
			if(url.equals(webWiewUrl))
			{
				handled = true;
				view.reload();
				return handled;
			}
			// These schemes open through ACTION_VIEW in whichever app handles them, and the web
			// view stays on its current page.
			if (url.startsWith("tel")) {  
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
				startActivity(intent);  
				handled = true;
				return handled;
			} else if (url.startsWith("sms")) {  
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
				startActivity(intent);  
				handled = true;
				return handled;
			} else if(url.startsWith("http://wpa.qq.com/msgrd")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
				startActivity(intent);
				handled = true;
				return handled;
			}
			
			// Any other link, such as an ordinary http page, loads inside this web view.
			return handled;
		}
		
	}

	/**
	 * Pulling is disabled in initData, so these listener methods are empty.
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
