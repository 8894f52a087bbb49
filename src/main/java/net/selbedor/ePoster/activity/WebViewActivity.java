/*
 * Hosts one web page inside the app with the stored session cookie, a progress strip, a share
 * button and a JavaScript bridge. The address comes from the intent, and loadWebViewInfo
 * configures the view and loads it. webViewClient routes link taps to the system, to native
 * screens, or to a new instance of this activity. Page scripts call the js2Java object, which
 * posts coded messages through handler; taskFinishCallback handles the same codes alongside
 * server-task codes to update the title, the share state or a toast. Closing sets result 100, and
 * any instance that gets result 100 from its child finishes too, so one close unwinds the whole
 * stack.
 */
package net.selbedor.ePoster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import net.selbedor.common.control.pull2refresh.MyWebViewClient;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableWebView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.util.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 应用于显示网络信息
 * 
 */
@SuppressLint("DefaultLocale")
public class WebViewActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, PullToRefreshLayout.OnRefreshListener {

	/**
	 * Either a path relative to ComArgs.webURL or a full http/https address;
	 * shouldOverrideUrlLoading also compares links against it to spot a link back to the starting
	 * page.
	 */
	private String viewUrl = "";

	/**
	 * False from onPageStarted until onPageFinished; while false, links load in place instead of
	 * opening a new activity, so redirects during a load stay in this view.
	 */
	private boolean isLoaded = false;
	/**
	 * When true, onResume reloads the page on every return; YouhuiquanActivity sets this extra for
	 * the pages it opens.
	 */
	private boolean resumeLoad = false;

	private Activity thisActivity;

	private PullableWebView webView;
	private RelativeLayout layoutProgress;

	/**
	 * Receives the messages posted by the bridge methods; handleMessage stores msg.obj on the
	 * handler before the base class processes the message.
	 */
	private MessageHandler handler = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			// each bridge message carries its own data, so quick calls do not overwrite each other's
			setObjectData(msg.obj);
			super.handleMessage(msg);
		}
	};

	/**
	 * Last share configuration parsed in case 102; shareTitle and shareImage hold its shareTitle
	 * and shareIcon values, and an empty shareImage makes doShare show a toast instead of sharing.
	 */
	private JSONObject shareJson = new JSONObject();
	private String shareTitle = "";
	private String shareImage = "";

	/**
	 * Codes handed to the share callback; the bridge reuses 102 and 103 as its message codes for
	 * share configuration and toasts.
	 */
	private final int shareSuccess = 101;
	private final int shareCancel = 102;
	private final int shareError = 103;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.function_view);
		super.onCreate(savedInstanceState);

		// The top bar gets a negative top margin equal to the status bar height, which shifts it
		// up by that amount.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//版本号不低于19
			LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
			if (null != topBar) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int topMargin = getStatusBarHeight();
				params.setMargins(0, -topMargin, 0, 0);
				topBar.setLayoutParams(params);
			}
		}

		thisActivity = WebViewActivity.this;

		Intent intent = this.getIntent();
		// resumeLoad falls back to false when the extra is absent, as it is for links this
		// activity opens itself.
		viewUrl = intent.getStringExtra("viewUrl");
		resumeLoad = intent.getBooleanExtra("resumeLoad", false);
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

	private void initShare() {
		ShareSDK.initSDK(this);//初始化分享SDK
	}

	private void initView() {
		webView = (PullableWebView) findViewById(R.id.pullRefreshScroll);
		layoutProgress = (RelativeLayout) findViewById(R.id.layoutProgress);

		// 显示关闭
		btnClose.setVisibility(View.VISIBLE);
	}

	private void initData() {
		String title = "";
		// The title starts empty and is later filled by onReceivedTitle or by the page's
		// resetTitle bridge call.
		oprTitle.setText(title);
		loadWebViewInfo();	//加载网页
		initShare();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(resumeLoad){
			webView.reload();//刷新页面
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();// 消除组件
	}

	@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	private void loadWebViewInfo() {
		String url = ComArgs.webURL + viewUrl;
		if (viewUrl.toLowerCase().startsWith("http://") ||
				viewUrl.toLowerCase().startsWith("https://")) {
			url = viewUrl;
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);	//支持JS
		webSettings.setDomStorageEnabled(true);	//支持DOM存储

		// All pull gestures are turned off, so the pull-to-refresh callbacks at the end of the
		// class are never needed.
		webView.setRefreshView(false);
		webView.setLoadMore(false);
		webView.setCanPullDown(false);
		webView.setCanPullUp(false);

		// The cache is bypassed, so each load and reload fetches fresh content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new webViewClient(this));
		webView.setWebChromeClient(new webChromeClient());

		// Page scripts reach this object as js2Java; only methods annotated with
		// @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(js2Java(this), "js2Java");
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		// Cookies are written before loadUrl so that the first request already carries the
		// session.
		synCookies(this, url);

		webView.loadUrl(url);
		// 添加按钮监听
		btnOk.setOnClickListener(this);
		// 添加监听
		btnShare.setOnClickListener(this);
		// 添加监听
		btnClose.setOnClickListener(this);
	}

	/**
	 * Each bridge method only posts a Message to handler rather than touching views directly,
	 * because the WebView calls these methods off the main thread.
	 */
	public Object js2Java(WebViewActivity webViewActivity) {
		return new Object() {
			@JavascriptInterface
			public void getCanShare(String canShare){
				//把消息发送到Handler
				Message message = new Message();
				// Code 102 carries the page's share-config JSON, which taskFinishCallback parses.
				message.what = shareCancel;
				message.obj = canShare;
				//把当前activity放到handler中
				handler.setObject(thisActivity);
				handler.sendMessage(message);
			}
			
			@JavascriptInterface
			public void toastMessage(String toastData) {
				Message message = new Message();
				message.what = shareError;
				message.obj = toastData;
				//把当前activity放到handler中
				handler.setObject(thisActivity);
				handler.sendMessage(message);
			}
			
			@JavascriptInterface
			public void resetTitle(String reTitle){
				Message message = new Message();
				// taskFinishCallback turns code 104 into new header text.
				message.what = 104;
				message.obj = reTitle;
				//把当前activity放到handler中
				handler.setObject(thisActivity);
				handler.sendMessage(message);
				
			}
		};
	}

	public void setBtnShareShow(boolean show){
		if(show){
			btnShare.setVisibility(View.VISIBLE);
		}else{
			btnShare.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writes the stored session id, read under key jid, as a JSESSIONID cookie, and does so only
	 * for URLs on the app's own site.
	 */
	public static void synCookies(Context context, String url){
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String sessionid = (String) SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
		String domain = ComArgs.webURL.substring(7);
		if(domain.startsWith("www")){
			domain = domain.substring(3);
		}
		domain = domain.substring(0, domain.length() - 1);
		// The cookie expires one day ahead (86400000 ms) and is written as the raw millisecond
		// count.
		long expires = System.currentTimeMillis() + 86400000L;
		String cookie = String.format("JSESSIONID=%s", sessionid) + String.format(";domain=%s", domain)
				+ String.format(";expires=%s", expires) + String.format(";path=%s", "/");
		// External hosts never receive the session cookie.
		if (isSiteUrl(url)) {
			cookieManager.setCookie(url, cookie);
		}

		CookieSyncManager.getInstance().sync();
	}

	private static boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String baseHost = Uri.parse(ComArgs.webURL).getHost();
		if (host == null || baseHost == null) {
			return false;
		}
		host = host.toLowerCase();
		baseHost = baseHost.toLowerCase();
		if (baseHost.startsWith("www.")) {
			baseHost = baseHost.substring(4);
		}
		return host.equals(baseHost) || host.endsWith("." + baseHost);
	}

	class webViewClient extends MyWebViewClient{

		public webViewClient(ActivityInterface _activity) {
			super(_activity);
			setShowLoading(false);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * handled starts true and no branch sets it false, so the WebView never follows a link by
		 * itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			String webWiewUrl = viewUrl;
			// A link back to the starting address reloads the page rather than stacking a copy of
			// it.
			if (webWiewUrl.equals(url)) {
				handled = true;
				view.reload();
			}
			else if (url.startsWith("tel")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				handled = true;
			}
			else if (url.startsWith("sms")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				handled = true;
			}
			else if ( url.startsWith("http://wpa.qq.com/msgrd")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				handled = true;
			}
			else if ( url.startsWith("app")) {
				// 应用内页面跳转
				String href = url.substring(4);
				Class<?> cls = null;
				if( "friends".equals(href) ){
					cls = FriendViewPagerActivity.class;
				} else if ( "message".equals(href) ){
					cls = MessageActivity.class;
				}	else if ( "zhanghu".equals(href) ){
					cls = UserZhanghuActivity.class;
				}	else if ( "wo".equals(href) ){
					cls = AboutActivity.class;
				}
				if (cls != null) {
					Intent intent = new Intent(thisActivity, cls);
					thisActivity.startActivity(intent);
				}
			}
			else {
				// Once a page has finished loading, a tapped link opens in a new instance started
				// for result, so that result 100 can unwind back through it; before that, the URL
				// loads in place.
				if(isLoaded){
					Intent intent = new Intent(thisActivity, WebViewActivity.class);
					intent.putExtra("viewUrl", url);
					thisActivity.startActivityForResult(intent, 0);
				}
				else{
					webView.loadUrl(url);
				}
				handled = true;
			}
			return handled;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isLoaded = true;
			// Calls these page-defined functions after every finished load, including reloads.
			view.loadUrl("javascript:getCanShare()");
			view.loadUrl("javascript:audioStartPlay()");
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isLoaded = false;
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	}

	/** 
	 * 实现webView的downLoadListener接口，只需要实现
	 * public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, 
	 * 		long contentLength)
	 * 方法即可。
	 *
	 */
	class MyWebViewDownLoadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// A download is handed to the system viewer for its URL, and this activity closes.
			Uri uri=Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			thisActivity.finish();
		}
	}

	class webChromeClient extends WebChromeClient{

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page's own title replaces the header text.
			oprTitle.setText(title);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			// Scales the strip by the percentage, multiplying before dividing so integer division
			// keeps precision; e.g. width 1080 at 40 gives 432. At 100 the strip is hidden
			// instead.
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

		}	else if ( v == btnShare ){
			doShare();
		}	else if ( v == btnClose ){	//关闭
			// Result 100 tells the parent instance to close as well, as handled in
			// onActivityResult.
			Intent in = new Intent();
			setResult(100, in);
			this.finish();
		}
	}
	
	/**
	 * Shares only once the page has supplied a shareIcon. It builds one parameter set for the
	 * WechatMoments platform, using the current page address as both the title link and the shared
	 * URL.
	 */
	private void doShare() {
		if(!"".equals(shareImage)){
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String,Object>>();
			Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
			HashMap<String, Object> shareParams = new HashMap<String, Object>();
			
			String title = shareTitle;// 标题
			String pageUrl = webView.getUrl();	// 信息原地址(应是分享出去的地址)
			String site = getString(R.string.app_name);	// 网站名称
			String siteUrl = getString(R.string.shareUrl);	// 网站地址
			String imageUrl = shareImage;	// 网图地址
			// A leading "." or "/" is cut up to and including the first slash before webURL is
			// prefixed; e.g. "./img/a.png" and "/img/a.png" both become "img/a.png".
			if( imageUrl.startsWith(".") || imageUrl.startsWith("/") ){
				int n = imageUrl.indexOf("/");
				imageUrl = imageUrl.substring(n+1);
			}
			imageUrl = ComArgs.webURL + imageUrl ;
			
			shareParams.put("shareType", 4);
			shareParams.put("title", title);
			shareParams.put("titleUrl", pageUrl);
			shareParams.put("text", title);
			shareParams.put("imageUrl", imageUrl);
			shareParams.put("site", site);
			shareParams.put("siteUrl", siteUrl);
			shareParams.put("url", pageUrl);
			shareData.put(platform, shareParams);
			
			// The share outcome is reported with codes 101, 102 and 103; taskFinishCallback maps
			// 101 to posterShareTo.
			OneKeyShareCallback callback = new OneKeyShareCallback(this, shareSuccess, shareCancel, shareError);
			oks.setCallback(callback);

			oks.share(shareData);
		}	else{
			ToastLog.toast("分享信息不完整，请联系提供商！");
		}
	}

	/**
	 * Reports the current page address to the posterShare endpoint as shareUrl=...; nothing is
	 * sent while netWorkIsOk returns false.
	 */
	private void posterShareTo(){
		boolean netWorkIsOk = netWorkIsOk();// 判断网络是否正常
		if (netWorkIsOk) {
			String actionStr = "posterShare";
			String url = ComArgs.webURL + actionStr;
			String actionParams ="shareUrl="+ webView.getUrl();
			GetServerInfoTask getServerInfoTask = new GetServerInfoTask(WebViewActivity.this, 3, 0 ,4, 0);
			getServerInfoTask.execute(url, actionParams);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child closed with result 100, so this instance also closes and passes 100 on to its
		// own parent.
		if(resultCode == 100){	// 通用请求码
			Intent in = new Intent();
			setResult(100, in);
			this.finish();
		}
	}

	@Override
	public void taskFinishCallback(int callBackCode, Object obj) {
		switch (callBackCode) {
		case 1:	// 执行结束
			loadWebViewInfo();
			break;
		case 2:	// 执行结束
			loadWebViewInfo();
			break;
		case 3:	// 执行结束
			try {
				String msg = "" ;
				JSONObject json = (JSONObject) obj;
				msg = json.getString("data");
				ToastLog.toast(msg , 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			posterShareTo();
			break;
		case 101:
			posterShareTo();
			break;
		case 102:
			try {
				// canShare is optional, and only "true" in any case shows the button. If
				// shareTitle is missing, the JSONException leaves both fields as they were; if
				// only shareIcon is missing, the title still updates.
				shareJson = new JSONObject(String.valueOf(obj));
				if(shareJson.has("canShare")){
					String canShare = shareJson.getString("canShare");
					boolean canShow = false;
					if("true".equalsIgnoreCase(canShare)){
						canShow = true;
					}
					setBtnShareShow(canShow);
				}
				shareTitle = shareJson.getString("shareTitle");
				shareImage = shareJson.getString("shareIcon");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 103:
			ToastLog.toast(obj);
			break;
		case 104:
			oprTitle.setText(obj.toString());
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
