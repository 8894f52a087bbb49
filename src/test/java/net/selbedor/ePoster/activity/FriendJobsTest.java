/*
 * Drives the friend screens under Robolectric against the backend held in
 * TestJkApplication.backend. Tests seed users and requests through the app's own server calls
 * (register, call, requestsTo100001) and read the store directly under a lock on backend.store.
 * Each test logs a user in, builds a screen, then polls with waitFor until a ListView's adapter
 * shows the expected user names, read through names and item. Screens started for a result are
 * built with open, and their results are handed back with giveBack, innermost screen first.
 * Because the tab choice is static, firstTabs resets it before every test.
 */
package net.selbedor.ePoster.activity;

import static net.selbedor.ePoster.activity.TestJkApplication.alert;
import static net.selbedor.ePoster.activity.TestJkApplication.backend;
import static net.selbedor.ePoster.activity.TestJkApplication.field;
import static net.selbedor.ePoster.activity.TestJkApplication.giveBack;
import static net.selbedor.ePoster.activity.TestJkApplication.open;
import static net.selbedor.ePoster.activity.TestJkApplication.pull;
import static net.selbedor.ePoster.activity.TestJkApplication.setField;
import static net.selbedor.ePoster.activity.TestJkApplication.text;
import static net.selbedor.ePoster.activity.TestJkApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Store;
import net.selbedor.common.control.MyViewPager;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.util.Link2Server;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.adapter.ListViewFriendAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;

/**
 * The friend jobs against the backend stand-in: the contact lists, a friend's detail, the add-friend
 * chain and the friend requests. 100001 referred 100002 (seeded); other users register through the
 * app's server calls.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/**
	 * Runs before each test. friendListTabsAndRequestPaging leaves FriendActivity on the request
	 * tab, so without this reset a later test would open on requests instead of contacts. Passing
	 * null as the target makes setField write the static field.
	 */
	@Before
	public void firstTabs() throws Exception {
		// both screens remember the last tab in a static field
		setField(FriendViewPagerActivity.class, null, "showView", 0);
		setField(FriendActivity.class, null, "showView", 0);
	}

	/**
	 * 100001 starts with the seeded 100002 as both contact and referee; a newly registered referee
	 * must appear in both tabs after a pull.
	 */
	@Test
	public void contactsPagerShowsBothTabsAndRefreshesAndOpensAFriend() throws Exception {
		TestJkApplication.logIn("100001");
		FriendViewPagerActivity pager = Robolectric.buildActivity(FriendViewPagerActivity.class).setup().get();
		final ListView contacts = field(pager.getClass(), pager, "friendList");
		final ListView referees = field(pager.getClass(), pager, "friendRefereeList");
		waitFor(() -> names(contacts).equals("[100002]"));
		assertEquals(pager.getColor(R.color.divider), TestJkApplication.dividerColor(contacts));
		assertEquals(pager.getColor(R.color.divider), TestJkApplication.dividerColor(referees));

		// Registering with referee "100001" makes the new user 100003 show up in 100001's contacts
		// and in the referee tab, but only after a refresh.
		register("13900000003", "100001");
		pull((PullToRefreshLayout) field(pager.getClass(), pager, "refreshFriendListView"), 400);
		waitFor(() -> names(contacts).equals("[100002, 100003]"));

		pager.findViewById(R.id.btnReferee).performClick();
		waitFor(() -> names(referees).equals("[100002, 100003]"));
		assertEquals(pager.getString(R.string.btn_referees), text(pager, R.id.oprTitle));

		// Position 1 is 100003, because the referee tab reads [100002, 100003].
		referees.performItemClick(null, 1, 0);
		FriendDetailActivity detail = open(pager, FriendDetailActivity.class);
		assertEquals("100003", text(detail, R.id.tvUserId));
		// a friend who set no industry shows none
		assertEquals(detail.getString(R.string.tv_not_set), text(detail, R.id.tvZhiye));
		// Because 100003 is already a friend, the detail shows the offers section and hides the
		// request control.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.showFriendOffer).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.requestFriend).getVisibility());
		detail.findViewById(R.id.btnReturn).performClick();
		assertTrue(detail.isFinishing());
	}

	/**
	 * Pages through 100001's sent requests, 20 rows at a time, newest first.
	 */
	@Test
	public void friendListTabsAndRequestPaging() throws Exception {
		// 21 requests sent by 100001: one more than a page
		List<String> users = new ArrayList<String>();
		// i runs from 10 to 31, which registers 22 users. Only the first 21 get a request here;
		// the 22nd is kept for the pull further down. An empty referee keeps them out of 100001's
		// contacts.
		for (int i = 10; i <= 31; i++) {
			users.add(register("139000000" + i, ""));
		}
		TestJkApplication.logIn("100001");
		for (int i = 0; i < 21; i++) {
			call("friendRequest", "id=" + backendId(users.get(i)), "remark=", "validInfo=hi");
		}
		final FriendActivity screen = Robolectric.buildActivity(FriendActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.pullRefreshList);
		// The contacts and referee tabs both still show only the seeded 100002, because the new
		// users are neither friends nor referees.
		waitFor(() -> names(list).equals("[100002]"));
		screen.findViewById(R.id.btnReferee).performClick();
		waitFor(() -> names(list).equals("[100002]"));

		screen.findViewById(R.id.btnRequest).performClick();
		// The first page holds 20 of the 21 requests. Row 0 is users.get(20), the last one sent.
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals(users.get(20), item(list, 0).userName);
		assertEquals("hi", item(list, 0).validInfo);

		// load more appends the oldest request below the page
		screen.onLoadMore((PullToRefreshLayout) screen.findViewById(R.id.refreshListView));
		// After one more page there are 21 rows. The oldest request, users.get(0), is at row 20,
		// and row 1 is users.get(19).
		waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals(users.get(0), item(list, 20).userName);
		assertEquals(users.get(19), item(list, 1).userName);

		// a pull fetches the requests newer than the top row
		call("friendRequest", "id=" + backendId(users.get(21)), "remark=", "validInfo=hi");
		// The list is scrolled back to its first row before the pull, so the pull fetches the
		// requests newer than that row.
		list.setSelection(0);
		pull((PullToRefreshLayout) screen.findViewById(R.id.refreshListView), 400);
		// Only the one new request is added, giving 22 rows, and it lands at row 0.
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals(users.get(21), item(list, 0).userName);

		// a new screen opens on the request tab chosen last, with its first page
		final ListView again = (ListView) Robolectric.buildActivity(FriendActivity.class).setup().get()
				.findViewById(R.id.pullRefreshList);
		// A fresh FriendActivity reads the static tab, so it opens on requests and loads only one
		// page: 20 rows, although 22 exist.
		waitFor(() -> again.getAdapter().getCount() == 20);
	}

	/**
	 * A pull must end and reset when the device is offline, and also when the server fails to
	 * answer.
	 */
	@Test
	public void pullsWithoutNetworkEndAsFailed() throws Exception {
		TestJkApplication.logIn("100001");
		FriendViewPagerActivity pager = Robolectric.buildActivity(FriendViewPagerActivity.class).setup().get();
		final ListView contacts = field(pager.getClass(), pager, "friendList");
		waitFor(() -> names(contacts).equals("[100002]"));
		FriendActivity screen = Robolectric.buildActivity(FriendActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.pullRefreshList);
		waitFor(() -> names(list).equals("[100002]"));

		ConnectivityManager net = (ConnectivityManager) pager.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored once the offline case has been
		// checked.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		final PullToRefreshLayout pagerPull = field(pager.getClass(), pager, "refreshFriendListView");
		final PullToRefreshLayout listPull = (PullToRefreshLayout) screen.findViewById(R.id.refreshListView);
		pull(pagerPull, 400);
		pull(listPull, 400);
		// Three seconds of idle time let delayed callbacks on the main looper run, so that both
		// pulls can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// both pulls spring back, and the pager swipes again
		assertEquals(0, TestJkApplication.pullState(pagerPull));
		assertEquals(0, TestJkApplication.pullState(listPull));
		assertTrue((Boolean) field(MyViewPager.class, field(pager.getClass(), pager, "viewPager"), "canScroll"));

		// online again, and the server gone: the failed requests end both pulls too
		shadowOf(net).setActiveNetworkInfo(online);
		// With the network back but the backend stopped, the requests fail. Their failure arrives
		// asynchronously, so the test polls rather than idling once.
		backend.stop();
		pull(pagerPull, 400);
		pull(listPull, 400);
		waitFor(() -> TestJkApplication.pullState(pagerPull) == 0 && TestJkApplication.pullState(listPull) == 0);
	}

	/**
	 * Two users ask 100001 to be friends. The older one is passed from the detail screen, after
	 * which it leaves the request tab and joins the contacts.
	 */
	@Test
	public void requestPassedInFriendDetailMovesToContacts() throws Exception {
		final List<String> from = requestsTo100001("13900000003", "13900000004");
		final FriendActivity screen = Robolectric.buildActivity(FriendActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.pullRefreshList);
		waitFor(() -> names(list).equals("[100002]"));
		screen.findViewById(R.id.btnRequest).performClick();
		// Newest first, so from.get(1) is listed before from.get(0).
		waitFor(() -> names(list).equals("[" + from.get(1) + ", " + from.get(0) + "]"));

		// Row 1 is the older requester, from.get(0). An isAdd extra of 1 marks the detail as
		// opened from a request.
		list.performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
		assertEquals(1, started.intent.getIntExtra("isAdd", 0));
		final FriendDetailActivity detail = open(screen, FriendDetailActivity.class);
		assertEquals(from.get(0), text(detail, R.id.tvUserId));
		assertEquals("please", text(detail, R.id.tvValidInfo));
		// For a pending request, the detail shows the requester's validation text but hides the
		// offers section.
		assertEquals(View.GONE, detail.findViewById(R.id.showFriendOffer).getVisibility());
		detail.findViewById(R.id.btnPass).performClick();
		waitFor(() -> detail.isFinishing());

		// the result makes the request tab load again: the passed request is gone
		giveBack(screen, detail);
		waitFor(() -> names(list).equals("[" + from.get(1) + "]"));
		screen.findViewById(R.id.btnFriend).performClick();
		waitFor(() -> names(list).equals("[100002, " + from.get(0) + "]"));
	}

	/**
	 * 100003 is registered with no referee, so it is not yet a friend of 100001. It walks search,
	 * candidate, validation text and remark, and the request reaches the store.
	 */
	@Test
	public void addFriendChainSendsTheRequest() throws Exception {
		register("13900000003", "");
		TestJkApplication.logIn("100003");
		FriendAddActivity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.etUsername)).setText("100001");
		add.findViewById(R.id.btnSeekFriend).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivityForResult() != null);

		FriendAddDetailActivity candidate = open(add, FriendAddDetailActivity.class);
		// The candidate line is formatted as nick followed by the user name in parentheses, here
		// for the seeded 100001.
		assertEquals("海报小店(100001)", text(candidate, R.id.tvUsername));
		candidate.findViewById(R.id.btnSave).performClick();
		FriendAddValidActivity valid = open(candidate, FriendAddValidActivity.class);
		((EditText) valid.findViewById(R.id.etTextInput)).setText("hello");
		valid.findViewById(R.id.btnOk).performClick();
		FriendAddRemarkActivity remark = open(valid, FriendAddRemarkActivity.class);
		((EditText) remark.findViewById(R.id.etRemark)).setText("shop");
		remark.findViewById(R.id.btnOk).performClick();
		waitFor(() -> remark.isFinishing());

		// result 1 closes the chain back to the search screen
		giveBack(valid, remark);
		giveBack(candidate, valid);
		giveBack(add, candidate);
		assertTrue(add.isFinishing());
		// The store is read under the same lock the helpers use. The expected string is sender id
		// ">" receiver id, then the validation text, then the remark.
		synchronized (backend.store) {
			Store.Req r = backend.store.requests.get(0);
			assertEquals(backendId("100003") + ">" + backendId("100001") + " hello shop",
					r.from + ">" + r.to + " " + r.validInfo + " " + r.remark);
		}
	}

	/**
	 * A search from 100001 for its friend 100002 succeeds. The remark screen is then built
	 * directly with a "message" extra, and the server refuses the request.
	 */
	@Test
	public void requestToAFriendIsNotReportedSent() throws Exception {
		// the contacts were never loaded, so the search lets a friend through to the server
		TestJkApplication.logIn("100001");
		FriendAddActivity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.etUsername)).setText("100002");
		add.findViewById(R.id.btnSeekFriend).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
		final FriendAddRemarkActivity remark = Robolectric
				.buildActivity(FriendAddRemarkActivity.class, new Intent().putExtra("message", "hi")).setup().get();
		remark.findViewById(R.id.btnOk).performClick();
		waitFor(() -> remark.isFinishing());

		// The friend that the search stored under curFriend supplies the nick in the expected
		// toast.
		UserBean friend = (UserBean) SharedUtil.getShareDate(remark, "curFriend", 4);
		assertEquals(String.format(remark.getString(R.string.alertFriendExist), friend.nick),
				ShadowToast.getTextOfLatestToast());
		// A refused request leaves the result as canceled and stores nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(remark).getResultCode());
		synchronized (backend.store) {
			assertTrue(backend.store.requests.isEmpty());
		}
	}

	/**
	 * When the search screen is reached from the contacts pager, an unknown name, the user's own
	 * phone and an existing friend are each refused, and no further screen opens.
	 */
	@Test
	public void searchRefusesUnknownSelfAndFriend() throws Exception {
		TestJkApplication.logIn("100001");
		// reached from the contacts screen, which stores the friends first
		FriendViewPagerActivity pager = Robolectric.buildActivity(FriendViewPagerActivity.class).setup().get();
		final ListView contacts = field(pager.getClass(), pager, "friendList");
		waitFor(() -> names(contacts).equals("[100002]"));
		// btnOk on the pager starts FriendAddActivity. The test builds that screen from the intent
		// the pager started, so it sees the same extras.
		pager.findViewById(R.id.btnOk).performClick();
		final FriendAddActivity add = (FriendAddActivity) Robolectric
				.buildActivity(FriendAddActivity.class, shadowOf(pager).getNextStartedActivity()).setup().get();
		EditText name = (EditText) add.findViewById(R.id.etUsername);

		name.setText("nobody");
		add.findViewById(R.id.btnSeekFriend).performClick();
		final String unknown = String.format(add.getString(R.string.alertUserNotExist), "nobody");
		waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));

		// This phone identifies the logged-in 100001. The refusal is a dialog read straight after
		// the click without waitFor, so it is shown synchronously.
		name.setText("13800000001");
		add.findViewById(R.id.btnSeekFriend).performClick();
		assertEquals(add.getString(R.string.alertCanotAddSelf), alert(R.id.txt_msg));

		name.setText("100002");
		add.findViewById(R.id.btnSeekFriend).performClick();
		final String friend = String.format(add.getString(R.string.alertFriendExist), "100002");
		waitFor(() -> friend.equals(ShadowToast.getTextOfLatestToast()));
		// None of the three searches started a screen.
		assertEquals(null, shadowOf(add).getNextStartedActivity());
	}

	/**
	 * Passing a request from FriendRequestListActivity empties the list and adds each user to the
	 * other's contacts.
	 */
	@Test
	public void requestListPassMakesBothFriends() throws Exception {
		final String requester = requestsTo100001("13900000003").get(0);
		FriendRequestListActivity requests = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		final ListView list = (ListView) requests.findViewById(R.id.pullRefreshList);
		waitFor(() -> names(list).equals("[" + requester + "]"));
		// a row that last showed a plain friend, used again for the request, shows its icon and pass button
		ListViewFriendAdapter adapter = new ListViewFriendAdapter(requests, Arrays.asList(new UserBean(), item(list, 0)), list.getWidth());
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.requestType).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPass).getVisibility());

		// Idling lets the list lay out its children, so getChildAt(0) has a row whose pass button
		// can be clicked.
		ShadowLooper.idleMainLooper();
		list.getChildAt(0).findViewById(R.id.btnPass).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);

		FriendViewPagerActivity mine = Robolectric.buildActivity(FriendViewPagerActivity.class).setup().get();
		final ListView myContacts = field(mine.getClass(), mine, "friendList");
		waitFor(() -> names(myContacts).equals("[100002, " + requester + "]"));
		// Logging in as the requester shows the friendship was stored for both sides, not only for
		// 100001.
		TestJkApplication.logIn(requester);
		FriendViewPagerActivity theirs = Robolectric.buildActivity(FriendViewPagerActivity.class).setup().get();
		final ListView theirContacts = field(theirs.getClass(), theirs, "friendList");
		waitFor(() -> names(theirContacts).equals("[100001]"));
	}

	// ---------------------------------------------------------------- helpers

	/** Registers a user through the app's server calls (as RegisterActivity sends them); returns the user name. */
	private static String register(String phone, String referee) {
		// Asks for an SMS code first, then registers with the code the backend recorded for that
		// phone. Province and city ids and the passwords are fixed test values.
		call("sendRegValidSMS", "phone=" + phone);
		call("registerUser", "phone=" + phone, "valid=" + backend.lastSmsCode(phone), "nick=n" + phone, "pId=3",
				"cId=2", "userName=" + referee, "password=123456", "qrPassword=123456");
		// The user name is assigned by the backend at registration, so it is read back from the
		// store under its lock.
		synchronized (backend.store) {
			return backend.store.user(phone).userName;
		}
	}

	/** New users ask 100001 to be friends ("please"), in this order; 100001 is logged in afterwards. */
	private static List<String> requestsTo100001(String... phones) throws Exception {
		List<String> requesters = new ArrayList<String>();
		for (String phone : phones) {
			requesters.add(register(phone, ""));
			// Each requester is logged in before its friendRequest call, so the request is sent
			// from that user.
			TestJkApplication.logIn(requesters.get(requesters.size() - 1));
			call("friendRequest", "id=" + backendId("100001"), "remark=", "validInfo=please");
		}
		// Ends logged in as 100001, the receiver, so the caller can open its screens directly.
		TestJkApplication.logIn("100001");
		return requesters;
	}

	/**
	 * Calls a server method by name through Link2Server. The first parameter is the full URL and
	 * the rest are "key=value" pairs. For example, call("friendRequest", "id=5") sends [webURL +
	 * "friendRequest", "id=5"]. The assertion fails, quoting the reply, unless the reply's
	 * exception field is empty.
	 */
	private static String call(String name, String... args) {
		String[] params = new String[args.length + 1];
		params[0] = ComArgs.webURL + name;
		System.arraycopy(args, 0, params, 1, args.length);
		String answer = Link2Server.getServerInfo(params);
		assertTrue(answer, answer.contains("\"exception\":\"\""));
		return answer;
	}

	/**
	 * Looks up the store's numeric id; the store's user lookup is called here with user names and
	 * in register with phones.
	 */
	private static int backendId(String userName) {
		synchronized (backend.store) {
			return backend.store.user(userName).id;
		}
	}

	private static UserBean item(ListView list, int position) {
		return (UserBean) list.getAdapter().getItem(position);
	}

	/**
	 * Returns the adapter's user names as List.toString, for example "[100002, 100003]". A null
	 * adapter gives "[]", so waitFor can poll before a list has been filled.
	 */
	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(item(list, i).userName);
		}
		return names.toString();
	}
}
