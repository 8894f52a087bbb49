/*
 * Checks the About screen, the version update and the WebView screens against the in-memory
 * backend. Tests either save only credentials, so a screen must log in again, or log in first
 * through TestJkApplication.logIn, which leaves a jid in the shared preferences. The WebView tests
 * then work through Robolectric's ShadowWebView. They read the last loaded URL, call the page's
 * client, chrome client and download callbacks by hand, and compare the session cookie with the
 * saved jid. Download tests wait for the install intent and check that the downloaded file is not
 * empty.
 */
package net.selbedor.ePoster.activity;

import static net.selbedor.ePoster.activity.TestJkApplication.backend;
import static net.selbedor.ePoster.activity.TestJkApplication.text;
import static net.selbedor.ePoster.activity.TestJkApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import net.selbedor.common.args.ComArgs;
import net.selbedor.common.util.SharedUtil;

/** About screen, version update and the web pages, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/** The user's saved credentials, as after an earlier log in; jid (the session) not yet. */
	private void saveCredentials() {
		SharedUtil.setShareDate(RuntimeEnvironment.getApplication(), "userName", "100001", SharedUtil.TYPE_STRING);
		SharedUtil.setShareDate(RuntimeEnvironment.getApplication(), "password", "123456", SharedUtil.TYPE_STRING);
	}

	private static ShadowWebView webOf(Activity activity) {
		// Every web screen in these tests puts its WebView under the id pullRefreshScroll.
		return shadowOf((WebView) activity.findViewById(R.id.pullRefreshScroll));
	}

	private static String startedClass(Activity activity) {
		// This takes the next intent off the queue, so it must be called once per click, in order.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aboutShowsUserMenusAndHiddenDesigner() throws Exception {
		saveCredentials();
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// no user stored yet: the screen logs in again, then shows the user
		final TextView userInfo = (TextView) about.findViewById(R.id.txtUserInfo);
		// The user text appears only after the relogin round trip, so it is polled for instead of
		// read at once.
		waitFor(() -> userInfo.getText().toString().contains("(ID:100001)"));
		assertEquals("海报小店(ID:100001)", userInfo.getText().toString());

		about.findViewById(R.id.menuSetting).performClick();
		assertEquals(UserDetailActivity.class.getName(), startedClass(about));
		about.findViewById(R.id.menuMyAD).performClick();
		assertEquals(MyGuanggaoListActivity.class.getName(), startedClass(about));
		about.findViewById(R.id.menuMyYhq).performClick();
		assertEquals(YouhuiquanActivity.class.getName(), startedClass(about));
		ViewGroup help = (ViewGroup) about.findViewById(R.id.menuFunc);
		assertEquals("帮助", ((TextView) help.getChildAt(0)).getText().toString());
		help.performClick();
		assertEquals(FunctionViewActivity.class.getName(), startedClass(about));

		View version = about.findViewById(R.id.appVer);
		// Four clicks on the version row must start nothing; the fifth opens the designer screen.
		for (int i = 0; i < 4; i++) {
			version.performClick();
		}
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		version.performClick();
		assertEquals(AaTestActivity.class.getName(), startedClass(about));
	}

	@Test
	public void aboutVersionCheckDownloadsAndInstallsTheUpdate() throws Exception {
		// This logs in first, so the version check runs with a valid session.
		TestJkApplication.logIn("100001");
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.menuVersion).performClick();
		// version 2 on the server, not forced: the app asks before downloading
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Confirming the update dialog starts the download, and the install intent only arrives
		// once the file is written.
		confirm.findViewById(net.selbedor.common.R.id.btn_pos).performClick();

		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK path comes from the install intent; a length greater than 0 shows the downloaded
		// bytes were actually stored.
		assertTrue(apk.getName(), apk.length() > 0);
	}

	@Test
	public void aboutSaysUpToDateWhenTheServerHasNoNewerVersion() throws Exception {
		TestJkApplication.logIn("100001");
		synchronized (backend.store) {
			// Giving the server the app's own versionCode means nothing newer is offered, so the
			// app shows the up-to-date toast.
			backend.store.version = ComArgs._version.versionCode;
		}
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.menuVersion).performClick();
		final String upToDate = about.getString(R.string.alertNoneedUpdate);
		waitFor(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void webPageLoadsWithSessionBridgeAndShare() throws Exception {
		TestJkApplication.logIn("100001");
		String jid = (String) SharedUtil.getShareDate(RuntimeEnvironment.getApplication(), "jid", SharedUtil.TYPE_STRING);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("viewUrl", "poster?adId=AD0001");
		final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		ShadowWebView web = webOf(page);
		String url = net.selbedor.ePoster.arguments.ComArgs.webURL + "poster?adId=AD0001";
		assertEquals(url, web.getLastLoadedUrl());
		// The session cookie must be set for the page's URL before loading it, with the same jid
		// the login saved.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + jid));

		// the page's title and its js2Java bridge
		web.getWebChromeClient().onReceivedTitle((WebView) page.findViewById(R.id.pullRefreshScroll), "海报");
		assertEquals("海报", text(page, R.id.oprTitle));
		Object bridge = web.getJavascriptInterface("js2Java");
		// The bridge is called through reflection because only its method names are known here;
		// resetTitle updates the title off the caller's thread, so the title is polled.
		bridge.getClass().getMethod("resetTitle", String.class).invoke(bridge, "新标题");
		waitFor(() -> "新标题".equals(text(page, R.id.oprTitle)));
		// two calls in a row: each is handled with its own data
		bridge.getClass().getMethod("getCanShare", String.class).invoke(bridge,
				"{\"canShare\":\"true\",\"shareTitle\":\"海报\",\"shareIcon\":\"img/AD0001.png\"}");
		bridge.getClass().getMethod("toastMessage", String.class).invoke(bridge, "你好");
		// Running the main looper lets both posted bridge calls finish before the toast and the
		// share button are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_share).getVisibility());

		// an in-app link to no known screen opens nothing
		WebView view = (WebView) page.findViewById(R.id.pullRefreshScroll);
		// Returning true means the app took over the link, and with no screen to match, no
		// activity is started.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "app:shop"));
		assertNull(shadowOf(page).getNextStartedActivity());

		// shared to WeChat Moments, then recorded by the page's address; the answer is shown for 3 seconds
		final int before = backend.store.shares.size();
		page.findViewById(R.id.btn_share).performClick();
		// A successful share adds one entry to the Store's share list; the count taken before
		// rules out entries from earlier work.
		waitFor(() -> backend.store.shares.size() == before + 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("分享成功"));
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		// a load error, then the page reloads from the error overlay: touches reach the page again
		web.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "", url);
		// The last child of the WebView is the error overlay, and clicking it reloads the page.
		view.getChildAt(view.getChildCount() - 1).performClick();
		web.getWebViewClient().onPageFinished(view, url);
		View.OnTouchListener touch = web.getOnTouchListener();
		// After the reload the touch listener, if there is one, must not swallow touches, so the
		// page gets them again.
		assertTrue(touch == null || !touch.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));

		page.findViewById(R.id.btn_close).performClick();
		// Closing finishes the screen with result code 100.
		assertEquals(100, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void couponPageChecksTheSessionFirstAndLogsInAgain() throws Exception {
		saveCredentials();
		Activity coupons = Robolectric.buildActivity(YouhuiquanActivity.class).setup().get();
		final ShadowWebView web = webOf(coupons);
		// no session: chkAppLogin answers noLogin, the screen logs in again and then loads its page
		waitFor(() -> web.getLastLoadedUrl() != null);
		String url = net.selbedor.ePoster.arguments.ComArgs.webURL + "myYouhuiquanList";
		assertEquals(url, web.getLastLoadedUrl());
		String jid = (String) SharedUtil.getShareDate(coupons, "jid", SharedUtil.TYPE_STRING);
		// A non-empty jid shows the relogin stored a new session, which the cookie below must
		// carry.
		assertTrue(jid.length() > 0);
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + jid));
	}

	@Test
	public void lotteryAndChatRoomPagesLoadWithTheSession() throws Exception {
		TestJkApplication.logIn("100001");
		Activity lottery = Robolectric.buildActivity(ChoujiangActivity.class).setup().get();
		final ShadowWebView web = webOf(lottery);
		waitFor(() -> web.getLastLoadedUrl() != null);
		// Only the path ending is checked here, not the full URL.
		assertTrue(web.getLastLoadedUrl().endsWith("/choujiang"));

		Activity chat = Robolectric.buildActivity(ChatRoomActivity.class).setup().get();
		String url = net.selbedor.ePoster.arguments.ComArgs.webURL + "chatRoom";
		// The chat room is checked right after setup without waiting, so its load is expected to
		// start at once with the saved session.
		assertEquals(url, webOf(chat).getLastLoadedUrl());
		String jid = (String) SharedUtil.getShareDate(chat, "jid", SharedUtil.TYPE_STRING);
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + jid));
		// an ordinary link is left to the page to follow
		WebView chatView = (WebView) chat.findViewById(R.id.pullRefreshScroll);
		// false leaves the navigation to the WebView itself.
		assertFalse(webOf(chat).getWebViewClient().shouldOverrideUrlLoading(chatView, url + "?page=2"));
	}

	@Test
	public void helpPageSharesAndHandsDownloadsToTheUpdater() throws Exception {
		TestJkApplication.logIn("100001");
		final FunctionViewActivity help = Robolectric.buildActivity(FunctionViewActivity.class).setup().get();
		ShadowWebView web = webOf(help);
		// The help screen loads a fixed address instead of one built from webURL.
		assertEquals("http://m.sample-portal.example/", web.getLastLoadedUrl());
		WebView helpView = (WebView) help.findViewById(R.id.pullRefreshScroll);
		// Links within the help site are left to the WebView to follow.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(helpView, "http://m.sample-portal.example/faq"));
		help.findViewById(R.id.btn_share).performClick();

		// The download is expected to go to external storage, so that storage is marked as mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String apkUrl = net.selbedor.ePoster.arguments.ComArgs.webURL + backend.store.apk;
		// The WebView's download callback is called by hand with the backend's APK path, and it
		// should hand off to the same updater that installs the file.
		web.getDownloadListener().onDownloadStart(apkUrl, "", "", "application/vnd.android.package-archive", 0);
		waitFor(() -> shadowOf(help).peekNextStartedActivity() != null);
		Intent install = shadowOf(help).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}
}
