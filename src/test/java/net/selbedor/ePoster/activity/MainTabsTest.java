/*
 * Exercises MainActivity's five tabs under Robolectric against TestJkApplication.backend, whose
 * store the tests change directly under a lock on backend.store. Most tests call open, which logs
 * 100002 in and waits until both the message and friend adapters have rows. They then reach into
 * the activity's view holders and read started intents, toasts, dialogs and WebView state through
 * Robolectric shadows. Server replies are asynchronous, so they are awaited with waitFor, and the
 * main looper is idled where a posted task must run first. main is reassigned by every test that
 * builds the screen, and the helpers read it.
 */
package net.selbedor.ePoster.activity;

import static net.selbedor.ePoster.activity.TestJkApplication.backend;
import static net.selbedor.ePoster.activity.TestJkApplication.field;
import static net.selbedor.ePoster.activity.TestJkApplication.text;
import static net.selbedor.ePoster.activity.TestJkApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import net.selbedor.common.control.MyViewPager;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.MessageBean;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.MessageDBManager;

/**
 * The home screen after login, MainActivity: its five tabs (messages, contacts, home page, wallet,
 * me) and what each does, against the backend stand-in. User 100002 logs in on the Login screen;
 * 100001 is already its friend, and both have the seeded system messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/**
	 * Set by open or by a direct build; clickMessage, link and webView assume it is already built.
	 */
	private MainActivity main;

	// ---------------------------------------------------------------- start

	@Test
	public void opensWithNoStoredUserAndLogsInFirst() throws Exception {
		// the saved credentials only, no stored user yet: the screen logs in, then loads
		SharedUtil.setShareDate(RuntimeEnvironment.getApplication(), "userName", "100002", SharedUtil.TYPE_STRING);
		SharedUtil.setShareDate(RuntimeEnvironment.getApplication(), "password", "123456", SharedUtil.TYPE_STRING);
		// The activity is built without a login intent, so it has to log in with the saved
		// credentials before the friends list can fill.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.friendViewHolder.friendsAdapter != null && main.friendViewHolder.friendsAdapter.getCount() > 0);
		// The me tab ends its user line with the logged-in id.
		assertTrue(main.woViewHolder.txtUserInfo.getText().toString().endsWith("(ID:100002)"));
	}

	// ---------------------------------------------------------------- messages

	@Test
	public void messagesTabListsMessagesAndUnreadBadge() throws Exception {
		// Adds a type 2 message with id 102 to the server before login, so the first load fetches
		// it.
		addMessage(2);
		open();
		// the system messages (2 unread) and the friend request (1 unread), from tb_message
		assertEquals(2, main.messageViewHolder.messageAdapter.getCount());
		assertEquals(main.getColor(R.color.divider), TestJkApplication.dividerColor(main.messageViewHolder.messageList));
		assertEquals(main.getColor(R.color.divider), TestJkApplication.dividerColor(main.friendViewHolder.friendsList));
		// imgCount is a static view, read on the class rather than on the instance. Its text is
		// the unread total: 2 system plus 1 request gives "3".
		assertEquals("3", MainActivity.imgCount.getText().toString());
		assertEquals(View.VISIBLE, MainActivity.imgCount.getVisibility());
	}

	@Test
	public void messageRowsOpenTheirScreens() throws Exception {
		addMessage(2);
		addMessage(1);
		open();
		// on a later start the list is read from tb_message, chat rows too
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.messageViewHolder.messageAdapter.getCount() == 3);
		assertEquals(FriendRequestListActivity.class.getName(), clickMessage(2).getComponent().getClassName());
		assertEquals(MessageSystemActivity.class.getName(), clickMessage(3).getComponent().getClassName());
		// the system message's two are read
		assertEquals(2, new MessageDBManager(main).getNewCnt(main.copyUserData().uId));
		// A type 1 chat row opens no screen and shows a toast instead.
		assertNull(clickMessage(1));
		assertEquals("需要使用新版本！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullToRefreshFetchesMessagesAndUnlocksSwiping() throws Exception {
		// While the message list refreshes, the pager must not swipe. Swiping comes back once the
		// refresh ends, which is marked by showState of -1.
		open();
		main.findViewById(R.id.btnMessage).performClick();
		synchronized (backend.store) {
			backend.store.systemMessage("活动", "新活动上线");
		}
		main.onRefresh(main.messageViewHolder.refreshMessageListView);
		assertFalse((Boolean) field(MyViewPager.class, main.findViewById(R.id.guidePages), "canScroll"));
		// The badge reaches "3": the seeded 2 plus the system message added just before the
		// refresh.
		waitFor(() -> "3".equals(MainActivity.imgCount.getText().toString()) && main.messageViewHolder.showState == -1);
		assertTrue((Boolean) field(MyViewPager.class, main.findViewById(R.id.guidePages), "canScroll"));
	}

	// ---------------------------------------------------------------- contacts

	@Test
	public void contactsTabListsFriendsAndOpensOne() throws Exception {
		open();
		ListView list = main.friendViewHolder.friendsList;
		assertEquals("海报小店", ((UserBean) list.getItemAtPosition(0)).nick);
		list.performItemClick(null, 0, 0);
		assertEquals(FriendDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		UserBean friend = (UserBean) SharedUtil.getShareDate(main, "curFriend", SharedUtil.TYPE_BEAN);
		// The friend saved under curFriend carries the store id of 100001 as fId.
		assertEquals(backend.store.user("100001").id, friend.fId);
	}

	@Test
	public void contactsAreListedFromADatabaseLeftByVersion1() throws Exception {
		// version 1 had no tb_user, and its tb_user_friend lacked the columns added since
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("ePoster.db", 0, null);
		old.execSQL("CREATE TABLE tb_province_city (_id integer primary key autoincrement, pId VARCHAR, cId VARCHAR, cityCode VARCHAR, province VARCHAR, city VARCHAR, flag integer)");
		old.execSQL("CREATE TABLE tb_user_friend (_id integer primary key autoincrement, uId integer, fId integer, face VARCHAR, userName VARCHAR, nick VARCHAR, sign VARCHAR, type integer, shDate double, flag integer)");
		old.setVersion(1);
		old.close();
		// Opening the screen over a version 1 database has to migrate it, and the friend must
		// still be listed.
		open();
		assertEquals("海报小店", ((UserBean) main.friendViewHolder.friendsList.getItemAtPosition(0)).nick);
	}

	@Test
	public void addButtonOnContactsTabOpensFriendAdd() throws Exception {
		open();
		// btnTxl selects the contacts tab. That changes the title and shows btnOk, which opens
		// FriendAddActivity.
		main.findViewById(R.id.btnTxl).performClick();
		assertEquals("通讯录", text(main, R.id.oprTitle));
		TextView btnOk = (TextView) main.findViewById(R.id.btnOk);
		assertEquals(View.VISIBLE, btnOk.getVisibility());
		btnOk.performClick();
		assertEquals(FriendAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- home page

	@Test
	public void homeTabLoadsChoujiangWithTheSessionCookie() throws Exception {
		open();
		String url = ComArgs.webURL + "choujiang";
		assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
		String jid = (String) SharedUtil.getShareDate(main, "jid", SharedUtil.TYPE_STRING);
		// The page's cookie must carry the session id that login saved as jid.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + jid));
	}

	@Test
	public void homePageLinksOpenTheirScreens() throws Exception {
		open();
		WebView web = webView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		String poster = ComArgs.webURL + "poster?adId=AD0001";
		// before the page has finished, a link loads in place
		client.shouldOverrideUrlLoading(web, poster);
		assertEquals(poster, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, poster);
		Intent page = link(client, poster);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(poster, page.getStringExtra("viewUrl"));
		// app: links map to native screens, while tel: and sms: links start system intents
		// carrying the URI.
		assertEquals(FriendViewPagerActivity.class.getName(), link(client, "app:friends").getComponent().getClassName());
		assertEquals(MessageActivity.class.getName(), link(client, "app:message").getComponent().getClassName());
		assertEquals(UserZhanghuActivity.class.getName(), link(client, "app:zhanghu").getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), link(client, "app:wo").getComponent().getClassName());
		assertEquals("tel:075512345678", link(client, "tel:075512345678").getDataString());
		assertEquals(Intent.ACTION_VIEW, link(client, "sms:13800000001").getAction());
	}

	@Test
	public void pageScriptLocksAndUnlocksSwiping() throws Exception {
		open();
		// The page reaches the app through the interface named js2Java. The test calls it
		// reflectively with the same JSON a script would pass.
		Object js2Java = shadowOf(webView()).getJavascriptInterface("js2Java");
		Method set = js2Java.getClass().getMethod("setViewPagerScroll", String.class);
		set.invoke(js2Java, "{\"type\":0,\"message\":\"false\"}");
		// The change is applied by a task posted to the main looper, so the looper is idled before
		// the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse((Boolean) field(MainActivity.class, main, "viewPagerCanScorll"));
		set.invoke(js2Java, "{\"type\":0,\"message\":\"true\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((Boolean) field(MainActivity.class, main, "viewPagerCanScorll"));
	}

	// ---------------------------------------------------------------- wallet

	@Test
	public void walletTabShowsUserAndAccount() throws Exception {
		// The store is changed after open. Only clicking the wallet tab fetches the user and the
		// account again.
		open();
		synchronized (backend.store) {
			backend.store.user("100002").sign = "今天好心情";
			backend.store.user("100002").nick = "明明";
			backend.store.user("100002").tgScore = 900;
		}
		setWallet(250);
		// selecting the tab asks for both again
		main.findViewById(R.id.btnQianbao).performClick();
		// Balances are in hundredths: curQuan 250 is shown as "2.5元", and tgScore 900 as "9元".
		waitFor(() -> "今天好心情".equals(main.qianbaoViewHolder.tvSign.getText().toString())
				&& "2.5元".equals(main.qianbaoViewHolder.tvPersonScore.getText().toString()));
		assertEquals("明明", main.qianbaoViewHolder.tvUsername.getText().toString());
		// the me tab shows the fresh copy too
		assertEquals("明明(ID:100002)", main.woViewHolder.txtUserInfo.getText().toString());
		// promotion from tgScore, consumption from csScore, as on the account screen
		assertEquals("9元", main.qianbaoViewHolder.tvTuiguangScore.getText().toString());
		assertEquals("0元", main.qianbaoViewHolder.tvConsumeScore.getText().toString());

		// a wallet reply with a fractional balance keeps its fraction
		main.taskFinishCallback(4, new JSONObject("{\"exception\":\"\",\"data\":{\"tScore\":0,\"cScore\":1234,"
				+ "\"cQuan\":250.5,\"relayTimes\":0,\"exTimes\":0,\"exFinishTimes\":0,\"exScore\":0,\"csTimes\":0,"
				+ "\"csScore\":0,\"tgScore\":0,\"jsScore\":0,\"cJifen\":0}}"));
		assertEquals("2.505元", main.qianbaoViewHolder.tvPersonScore.getText().toString());
		assertEquals(250.5, main.copyUserData().curQuan, 0);
	}

	@Test
	public void redPacketSharesToMomentsThenCollects() throws Exception {
		// Exchanging a balance of 250 empties it, shows the amount with two decimals, and counts
		// one red packet on the server.
		setWallet(250);
		open();
		waitFor(() -> "2.5元".equals(main.qianbaoViewHolder.tvPersonScore.getText().toString()));
		main.qianbaoViewHolder.btnExchange.performClick();
		waitFor(() -> "0元".equals(main.qianbaoViewHolder.tvPersonScore.getText().toString()));
		assertEquals("红包领取成功：2.50元", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.store.user("100002").hongbao);
	}

	@Test
	public void redPacketNeedsAtLeast100Quan() throws Exception {
		// A balance of 99 is below the 100 minimum, so the exchange is refused synchronously with
		// a toast.
		setWallet(99);
		open();
		waitFor(() -> "0.99元".equals(main.qianbaoViewHolder.tvPersonScore.getText().toString()));
		main.qianbaoViewHolder.btnExchange.performClick();
		assertEquals(main.getString(R.string.alertYueBuzu), ShadowToast.getTextOfLatestToast());
		// Posted work is allowed to run before the check, to show that the server balance stayed
		// at 99.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(99, backend.store.user("100002").curQuan);
	}

	// ---------------------------------------------------------------- me

	@Test
	public void meMenuOpensMyAdsCouponsAndHelp() throws Exception {
		open();
		main.woViewHolder.mnuMyAD.performClick();
		assertEquals(MyGuanggaoListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.woViewHolder.mnuMyYhq.performClick();
		// The coupons entry opens a WebViewActivity whose viewUrl is a page name rather than a
		// full URL.
		assertEquals("myYouhuiquanList", shadowOf(main).getNextStartedActivity().getStringExtra("viewUrl"));
		assertEquals("帮助", ((TextView) main.woViewHolder.mnuFunc.getChildAt(0)).getText().toString());
		main.woViewHolder.mnuFunc.performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://m.help-portal.example", help.getStringExtra("viewUrl"));
	}

	@Test
	public void versionCheckSaysUpToDate() throws Exception {
		open();
		synchronized (backend.store) {
			// A server version of 1 makes the check report that no update is needed.
			backend.store.version = 1;
		}
		main.woViewHolder.mnuVersion.performClick();
		waitFor(() -> main.getString(R.string.alertNoneedUpdate).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionCheckOffersUpdateThatDownloads() throws Exception {
		// With the store's default version, the check offers an optional update. Confirming it
		// starts an install intent typed as an Android package archive.
		open();
		main.woViewHolder.mnuVersion.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_neg).getVisibility());
		dialog.findViewById(R.id.btn_pos).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
	}

	@Test
	public void updateButtonShowsForcedUpdate() throws Exception {
		open();
		synchronized (backend.store) {
			// needUpdate makes the update dialog forced: it cannot be cancelled and it has no
			// negative button.
			backend.store.needUpdate = true;
		}
		main.woViewHolder.btnUpdate.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_neg).getVisibility());
	}

	@Test
	public void fiveQuickTapsOnTheIconShowPushAliasesAndServerLine() throws Exception {
		open();
		// Five taps on the me tab's icon make a toast listing the push alias, the topic and the
		// server URL.
		for (int i = 0; i < 5; i++) {
			main.woViewHolder.imgIcon.performClick();
		}
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.contains("reg the alias：100002") && toast.contains("reg the topic：")
				&& toast.endsWith("webUrl " + ComArgs.webURL));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs 100002 in on the Login screen and opens the screen it goes to, with both lists loaded. */
	private void open() throws Exception {
		// logIn returns the intent the Login screen started, and MainActivity is built from it.
		main = Robolectric.buildActivity(MainActivity.class, TestJkApplication.logIn("100002")).setup().get();
		waitFor(() -> main.messageViewHolder.messageAdapter.getCount() > 0 && main.friendViewHolder.friendsAdapter.getCount() > 0);
	}

	/** A message of that type (one unread) from 100001 to 100002 on the server. */
	private void addMessage(int type) {
		synchronized (backend.store) {
			Store.Msg m = new Store.Msg();
			// The id is 100 plus the type, so type 2 gets 102. Adding the same type twice would
			// repeat an id.
			m.id = 100 + type;
			m.type = type;
			m.sId = backend.store.user("100001").id;
			m.rId = backend.store.user("100002").id;
			m.content = "{\"message\":\"你好\"}";
			m.crtDate = "2024-03-01 10:00:00";
			// One unread. updDate is the current time.
			m.newCnt = 1;
			m.updDate = new Date().getTime();
			backend.store.messages.add(m);
		}
	}

	/**
	 * Sets 100002's quan balance on the server and fixes its score at 1234.
	 */
	private void setWallet(long curQuan) {
		synchronized (backend.store) {
			backend.store.user("100002").curQuan = curQuan;
			backend.store.user("100002").curScore = 1234;
		}
	}

	/** Taps the message row of that type; the screen it opened, or null. */
	private Intent clickMessage(int type) {
		// Clicks every row whose type matches, then returns the last screen started, or null when
		// no row opened one.
		ListView list = main.messageViewHolder.messageList;
		for (int i = 0; i < list.getCount(); i++) {
			if (((MessageBean) list.getItemAtPosition(i)).type == type) {
				list.performItemClick(null, i, i);
			}
		}
		return shadowOf(main).getNextStartedActivity();
	}

	/** The screen the home page's WebViewClient opens for a link. */
	private Intent link(WebViewClient client, String url) {
		// The client must report the link as handled before the test reads the screen it started.
		assertTrue(client.shouldOverrideUrlLoading(webView(), url));
		return shadowOf(main).getNextStartedActivity();
	}

	private WebView webView() {
		try {
			// The WebView is read reflectively from the home view holder. A failed read is
			// rethrown as an AssertionError, so callers declare no checked exception.
			return (WebView) field(main.homeViewHolder.getClass(), main.homeViewHolder, "webView");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
