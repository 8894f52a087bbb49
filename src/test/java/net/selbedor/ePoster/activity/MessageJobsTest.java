package net.selbedor.ePoster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushBroadcast;

import backend.Store;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.ePoster.bean.MessageBean;
import net.selbedor.ePoster.bean.MessageContentBean;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.MessageDBManager;

/**
 * The message jobs against the backend stand-in: the conversation list, the system messages and
 * the push messages, each after a login through the Login screen as user 100002.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void conversationsAreStoredAndRefreshed() throws Exception {
		UserBean user = login();
		final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.pullRefreshList);
		// The list waits on a background request, so poll instead of asserting right away. After
		// login the server has one conversation.
		TestJkApplication.waitFor(() -> list.getAdapter().getCount() == 1);
		// The fetched conversation is also written to the local message database for this user.
		assertEquals(3, new MessageDBManager(app).getMessageList(user.uId, 0).get(0).type);
		assertEquals(app.getColor(R.color.list_item_divider), TestJkApplication.dividerColor(list));

		// The new system message goes into the server's store; only a refresh can bring it to the
		// top row.
		systemMessage("新活动", "本周分享双倍积分");
		activity.onRefresh((PullToRefreshLayout) activity.findViewById(R.id.refreshListView));
		TestJkApplication.waitFor(() -> ((MessageBean) list.getAdapter().getItem(0)).content.contains("新活动"));
		assertTrue(new MessageDBManager(app).getMessageList(user.uId, 0).get(0).content.contains("新活动"));
	}

	@Test
	public void aConversationOpensByItsType() throws Exception {
		UserBean user = login();
		synchronized (store()) {
			Store.Msg msg = new Store.Msg();
			msg.id = 99;
			msg.type = 2;
			// Addressed to the logged-in user so it shows up in that user's list next to the
			// existing conversation.
			msg.rId = user.uId;
			// This one unread message is the 1 that getNewCnt still counts at the end.
			msg.newCnt = 1;
			msg.crtDate = "2024-03-01 08:00:00";
			msg.content = "{\"message\":\"请求加您为好友\"}";
			msg.updDate = System.currentTimeMillis();
			store().messages.add(msg);
		}
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.pullRefreshList);
		TestJkApplication.waitFor(() -> list.getAdapter().getCount() == 2);
		// The row order is not assumed. Each row's own type picks the screen it should open.
		for (int i = 0; i < 2; i++) {
			int type = ((MessageBean) list.getAdapter().getItem(i)).type;
			list.performItemClick(null, i, 0);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(type == 2 ? FriendRequestListActivity.class.getName() : MessageSystemActivity.class.getName(),
					next.getComponent().getClassName());
		}
		// opening the system messages marks them read; the friend request stays unread
		assertEquals(1, new MessageDBManager(app).getNewCnt(user.uId));
	}

	@Test
	public void systemMessagesLoadRefreshAndLoadMore() throws Exception {
		login();
		// The store already holds two system messages, so this makes 22 in all.
		for (int i = 0; i < 20; i++) {
			systemMessage("通知" + i, "内容" + i);
		}
		MessageSystemActivity activity = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.pullRefreshList);
		PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.refreshListView);
		// The first page holds 20 rows.
		TestJkApplication.waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals(app.getColor(R.color.list_item_divider), TestJkApplication.dividerColor(list));

		activity.onLoadMore(layout);
		// A load-more brings the remaining 2: 20 + 2 = 22.
		TestJkApplication.waitFor(() -> list.getAdapter().getCount() == 22);
		systemMessage("最新", "刷新得到");
		activity.onRefresh(layout);
		// One new message after the refresh: 22 + 1 = 23, with the newest first and the oldest
		// welcome message last.
		TestJkApplication.waitFor(() -> list.getAdapter().getCount() == 23);
		assertEquals("最新", title(list, 0));
		assertEquals("欢迎使用", title(list, 22));
	}

	@Test
	public void pullsWithoutNetworkEndAsFailed() throws Exception {
		login();
		MessageActivity conversations = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = (ListView) conversations.findViewById(R.id.pullRefreshList);
		TestJkApplication.waitFor(() -> list.getAdapter().getCount() == 1);
		MessageSystemActivity system = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
		final ListView systemList = (ListView) system.findViewById(R.id.pullRefreshList);
		// Before any test adds more, the system list holds the store's two messages.
		TestJkApplication.waitFor(() -> systemList.getAdapter().getCount() == 2);

		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be given back later in this test.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		final PullToRefreshLayout layout = (PullToRefreshLayout) conversations.findViewById(R.id.refreshListView);
		final PullToRefreshLayout systemLayout = (PullToRefreshLayout) system.findViewById(R.id.refreshListView);
		TestJkApplication.pull(layout, 400);
		TestJkApplication.pull(systemLayout, 400);
		// Lets the timed return to rest run after each failed pull. A pull state of 0 is the
		// layout at rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, TestJkApplication.pullState(layout));
		assertEquals(0, TestJkApplication.pullState(systemLayout));
		// The pull in the other direction must end without a network too.
		TestJkApplication.pull(systemLayout, -400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, TestJkApplication.pullState(systemLayout));

		// online again, and the server gone: the failed requests end the pulls too
		shadowOf(net).setActiveNetworkInfo(online);
		// Requests now fail to connect rather than being refused for lack of a network.
		TestJkApplication.backend.stop();
		TestJkApplication.pull(layout, 400);
		TestJkApplication.pull(systemLayout, -400);
		// These failures arrive from background requests, so poll rather than idle the looper.
		TestJkApplication.waitFor(() -> TestJkApplication.pullState(layout) == 0 && TestJkApplication.pullState(systemLayout) == 0);
	}

	@Test
	public void aSystemMessageOpensInTheMessageDialog() throws Exception {
		login();
		MessageSystemActivity activity = Robolectric.buildActivity(MessageSystemActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.pullRefreshList);
		TestJkApplication.waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView content = (ListView) dialog.findViewById(R.id.pullRefreshList);
		assertEquals(2, content.getAdapter().getCount());
	}

	@Test
	public void loginRegistersPushAliasAndTopics() throws Exception {
		UserBean user = login();
		// Alias registration happens after login and off the main thread.
		TestJkApplication.waitFor(() -> MiPushClient.getAllAlias(app).size() == 1);
		// The alias is the user name the test logged in with.
		assertEquals("[100002]", MiPushClient.getAllAlias(app).toString());
		assertTrue(MiPushClient.getAllTopic(app).containsAll(
				Arrays.asList(user.userName, user.phone, user.pId, user.cId, user.cityCode)));
	}

	@Test
	public void passThroughPushNotifiesAndFetchesMessages() throws Exception {
		final UserBean user = login();
		systemMessage("推送", "有新消息");
		// Type 1 is the pass-through push: it posts a notification with the given text and fetches
		// the messages.
		PushBroadcast.deliverMessage(app, 1, "{}", "您有一条新消息");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestJkApplication.waitFor(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("您有一条新消息", shadowOf(notification).getContentText());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		TestJkApplication.waitFor(() -> {
			List<MessageBean> rows = new MessageDBManager(app).getMessageList(user.uId, 0);
			return rows.size() == 1 && rows.get(0).content.contains("推送");
		});
	}

	@Test
	public void notificationPushShowsItsText() throws Exception {
		login();
		// Type 0 carries its text in the third argument, and the app shows it as a toast.
		PushBroadcast.deliverMessage(app, 0, "今日有新海报", "");
		TestJkApplication.waitFor(() -> "今日有新海报".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Store store() {
		return TestJkApplication.backend.store;
	}

	private static void systemMessage(String title, String text) {
		synchronized (store()) {
			store().systemMessage(title, text);
		}
	}

	private static String title(ListView list, int position) {
		return ((MessageContentBean) list.getAdapter().getItem(position)).title;
	}

	/** Logs in as 100002 on the Login screen; returns the stored current user. */
	private static UserBean login() throws Exception {
		// Each test logs in afresh, so no session carries over from another test.
		TestJkApplication.logIn("100002");
		return BaseActivity.copyUserData();
	}
}
