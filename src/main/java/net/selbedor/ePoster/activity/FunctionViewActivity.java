/*
 * Shows a fixed web page in a PullableWebView with all pull actions turned off, plus a share
 * button. The inner client filters navigation: a link to the current URL reloads it, tel, sms and
 * one fixed link prefix go to the system, and everything else loads in the view. Downloads are
 * passed to JkApplication.downLoadApk, and the back key walks the page history first. A login
 * error falls back to JkApplication.loginSystem with the saved credentials.
 */
package net.selbedor.ePoster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import net.selbedor.common.bean.UpdateInfo;
import net.selbedor.common.control.pull2refresh.MyWebViewClient;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableWebView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;

public class FunctionViewActivity extends BaseActivity implements View.OnClickListener,
        ActivityInterface, PullToRefreshLayout.OnRefreshListener {

    private PullableWebView webView;

    /**
     * Returning true tells WebView the URL was dealt with here and must not be loaded; false lets
     * WebView load it itself.
     */
    class webViewClient extends MyWebViewClient {
        public webViewClient(ActivityInterface _activity) {
            super(_activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String webWiewUrl = view.getUrl();
            boolean handled = true;
            // A link to the page already shown reloads it in place.
            if (url.equals(webWiewUrl)) {
                handled = true;
                view.reload();
            } else if (url.startsWith("tel")) {
                // tel, sms and the fixed link prefix are opened with ACTION_VIEW, so another app
                // on the device handles them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("sms")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http://wpa.qq.com/msgrd")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                handled = false;
            }
            return handled;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.function_view);
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back steps through the web history; only when there is no page to return to is the key
        // passed to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    protected void onDestroy() {
        // The WebView is destroyed before the activity itself so its resources are released with
        // the screen.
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
        btnShare.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); // localStorage
        // With every pull feature off, the refresh callbacks below have nothing to do for this
        // view.
        webView.setRefreshView(false);
        webView.setLoadMore(false);
        webView.setCanPullDown(false);
        webView.setCanPullUp(false);
        webView.setWebViewClient(new webViewClient(this));

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads need mounted external storage; without it only a toast is shown.
                // Otherwise the URL is wrapped in an UpdateInfo so the application's APK download
                // routine can fetch it.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String message = FunctionViewActivity.this
                            .getString(R.string.alertDownloadNeedSDCard);
                    ToastLog.toast(message);
                } else {
                    UpdateInfo updInfo = new UpdateInfo();
                    updInfo.updateUrl = url;
                    JkApplication.downLoadApk(getActivity(), updInfo);
                }
            }
        });

        webView.loadUrl("http://m.sample-portal.example/");

        btnShare.setOnClickListener(this);
        initShare();
    }

    private void initShare() {
        // ShareSDK is initialised here, before doShare builds a OnekeyShare.
        ShareSDK.initSDK(this);
    }

    private void doShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        String titleUrl = getString(R.string.titleUrl);
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        String shareText = getString(R.string.shareText);
        oks.setText(shareText);
        // This is the same file JkApplication.copyAppIcon2SD writes at start-up. It is passed both
        // as the local image path and as the image URL.
        String imagePath = ComArgs.pathImage + "appIcon.png";
        // imagePath是图片的本地路径
        oks.setImagePath(imagePath);
        oks.setImageUrl(imagePath);
        String shareUrl = getString(R.string.shareUrl);
        oks.setUrl(shareUrl);
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        String siteUrl = getString(R.string.shareUrl);
        // The site URL and the shared URL come from the same string resource.
        oks.setSiteUrl(siteUrl);
        oks.setCallback(new OneKeyShareCallback());
        oks.show(this);
    }

    public void onClick(View view) {
        if (view == btnShare) {
            doShare();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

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

    // /////implement Interface Override////
    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public String getClassName() {
        return this.getClass().getSimpleName();
    }

    public void listViewBtnClick(Object obj) {

    }

    public void taskSuccessCallback(int resultCode, Object object) {

    }

    public void taskFinishCallback(int resultCode, Object object) {
    }

    public void taskErrorCallback(int resultCode) {
        // Same fallback as the friend screen: a login with the saved name and password, carrying
        // resultCode.
        String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
        String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);

        JkApplication.loginSystem(this, resultCode, false, userName, password);
    }

    public void taskFailCallback(int resultCode) {
    }
}
