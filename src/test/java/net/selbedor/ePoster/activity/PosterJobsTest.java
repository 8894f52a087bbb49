/*
 * Robolectric tests run the poster lists, detail screens, favourites, sharing and viewer lists
 * against an in-process backend, whose Store they seed and read directly. Every test that reads or
 * writes the Store does it under the Store's lock, as the server does; some hold that lock around
 * screen actions to keep answers back until it is released. TestJkApplication gives login,
 * reflection (field, setField), polling (waitFor, waitForTasks), alert text and pull helpers.
 * Network loss comes from clearing the shadow ConnectivityManager's active network, and a failing
 * server from a webURL whose port has no listener.
 */
package net.selbedor.ePoster.activity;

import static net.selbedor.ePoster.activity.TestJkApplication.alert;
import static net.selbedor.ePoster.activity.TestJkApplication.backend;
import static net.selbedor.ePoster.activity.TestJkApplication.field;
import static net.selbedor.ePoster.activity.TestJkApplication.pull;
import static net.selbedor.ePoster.activity.TestJkApplication.setField;
import static net.selbedor.ePoster.activity.TestJkApplication.text;
import static net.selbedor.ePoster.activity.TestJkApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.PosterBean;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;

/** The poster jobs against the backend stand-in: lists, detail, favourites, sharing, who viewed. */
@RunWith(RobolectricTestRunner.class)
public class PosterJobsTest {

	@Test
	public void myAdsTabsRefreshLoadMoreAndOpenPoster() throws Exception {
		TestJkApplication.logIn("100001");
		// The published tab shows a first page of 20 and 24 after one load-more, so with these 21
		// the user has 24 published posters.
		addPublishedPosters(21);
		// showView is static and outlives a test, so it is set before the screen is built to fix
		// the opening tab.
		setField(MyGuanggaoListActivity.class, null, "showView", 0);
		final MyGuanggaoListActivity a = Robolectric.buildActivity(MyGuanggaoListActivity.class).setup().get();
		final ListView fav = field(a.getClass(), a, "itemShoucangList"), fabu = field(a.getClass(), a, "itemFabuList");
		a.findViewById(R.id.btnFabu).performClick();
		// waitFor polls until the adapter holds the full first page.
		waitFor(() -> fabu.getAdapter().getCount() == 20);
		a.onLoadMore(null);
		waitFor(() -> fabu.getAdapter().getCount() == 24);
		// A refresh drops the loaded extra page and fetches the first 20 again.
		a.onRefresh(null);
		waitFor(() -> fabu.getAdapter().getCount() == 20);
		a.findViewById(R.id.btnWeifabu).performClick();
		final ListView weifabu = field(a.getClass(), a, "itemWeifabuList");
		waitFor(() -> weifabu.getAdapter().getCount() == 1);
		// The unpublished tab holds one poster, AD0004, none of the 21 added above.
		assertEquals("AD0004", ((PosterBean) weifabu.getAdapter().getItem(0)).adId);
		a.findViewById(R.id.btnJiesuan).performClick();
		final ListView jiesuan = field(a.getClass(), a, "itemJiesuanList");
		waitFor(() -> jiesuan.getAdapter().getCount() == 1);
		// The favourite is added after the screen opened, so only the click on the favourites tab
		// can bring it in.
		favourite("100001", "AD0002");
		a.findViewById(R.id.btnShoucang).performClick();
		waitFor(() -> fav.getAdapter().getCount() == 1);
		// performItemClick with a null view still reaches the list's item listener for position 0.
		fav.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PosterDetailInfoActivity.class.getName(), next.getComponent().getClassName());
		// hideBar 2 marks an opening from this screen's favourites, and the clicked poster is
		// saved under curPoster for currentPoster to read.
		assertEquals(2, next.getIntExtra("hideBar", 0));
		assertEquals("AD0002", currentPoster(a).adId);
	}

	@Test
	public void myAdsTabPickedWhileWaitingOrAfterAFailedLoadMore() throws Exception {
		TestJkApplication.logIn("100001");
		addPublishedPosters(21);
		favourite("100001", "AD0002");
		setField(MyGuanggaoListActivity.class, null, "showView", 0);
		final MyGuanggaoListActivity a;
		// the server holds its answers until the user has picked another tab: each list gets its own
		synchronized (backend.store) {
			a = Robolectric.buildActivity(MyGuanggaoListActivity.class).setup().get();
			a.findViewById(R.id.btnFabu).performClick();
		}
		final ListView fav = field(a.getClass(), a, "itemShoucangList"), fabu = field(a.getClass(), a, "itemFabuList");
		// Each list ends up filled from its own answer: 20 published posters and the one
		// favourite.
		waitFor(() -> fabu.getAdapter().getCount() == 20);
		assertEquals(1, fav.getAdapter().getCount());
		a.onLoadMore(null);
		waitFor(() -> fabu.getAdapter().getCount() == 24);
		a.findViewById(R.id.btnWeifabu).performClick();
		final ListView weifabu = field(a.getClass(), a, "itemWeifabuList");
		waitFor(() -> weifabu.getAdapter().getCount() == 1);
		// a load-more that fails: the tab picked next is fetched from its start again
		String webURL = ComArgs.webURL;
		// The app is pointed at a port with no listener, so this load-more fails.
		ComArgs.webURL = deadWebURL();
		a.onLoadMore(null);
		final View pager = a.findViewById(R.id.guidePages);
		// The pager's private canScroll flag, read by reflection, turns true once the failed
		// load-more is handled. Only then is the real URL put back.
		waitFor(() -> field(pager.getClass(), pager, "canScroll"));
		ComArgs.webURL = webURL;
		a.findViewById(R.id.btnFabu).performClick();
		// The published tab is fetched from its start again: 20 items, not the 24 it held before.
		waitFor(() -> fabu.getAdapter().getCount() == 20);
	}

	@Test
	public void favouritesAndMyAdsOnOneScreen() throws Exception {
		TestJkApplication.logIn("100001");
		favourite("100001", "AD0001");
		setField(UserShoucangListActivity.class, null, "showView", 0);
		// This screen shows favourites and published posters in the one pullRefreshList, switched
		// by its tabs.
		UserShoucangListActivity a = Robolectric.buildActivity(UserShoucangListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.pullRefreshList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		a.findViewById(R.id.btnFabu).performClick();
		// The published tab shows three posters, none added by this test.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 0);
		// Opening from this screen passes hideBar 1, against 2 from MyGuanggaoListActivity's
		// favourites.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("hideBar", 0));
		assertEquals("AD0002", currentPoster(a).adId);
	}

	@Test
	public void favouritesAnsweredAfterASwitchToMyAdsAreNotShownThere() throws Exception {
		TestJkApplication.logIn("100001");
		favourite("100001", "AD0001");
		setField(UserShoucangListActivity.class, null, "showView", 0);
		UserShoucangListActivity a;
		synchronized (backend.store) {
			// the favourites' answer is held back while the user, offline now, switches to the published tab
			a = Robolectric.buildActivity(UserShoucangListActivity.class).setup().get();
			offline();
			a.findViewById(R.id.btnFabu).performClick();
		}
		// waitForTasks lets the held favourites answer land after the switch. The list stays
		// empty, because the offline published request brought nothing and the late favourites are
		// kept out.
		TestJkApplication.waitForTasks();
		assertEquals(0, ((ListView) a.findViewById(R.id.pullRefreshList)).getAdapter().getCount());
	}

	@Test
	public void shareableFeedKeptBetweenVisitsAndRefreshed() throws Exception {
		TestJkApplication.logIn("100002");
		// listPoster is a static cache of the feed; nulling it makes the first screen fetch from
		// the server.
		ComArgs.listPoster = null;
		PosterActivity first = Robolectric.buildActivity(PosterActivity.class).setup().get();
		final ListView list = (ListView) first.findViewById(R.id.pullRefreshList);
		waitFor(() -> list.getAdapter().getCount() == 2);
		first.finish();
		PosterActivity again = Robolectric.buildActivity(PosterActivity.class).setup().get();
		final ListView kept = (ListView) again.findViewById(R.id.pullRefreshList);
		// The second screen shows the two cached posters at once, with no waiting.
		assertEquals(2, kept.getAdapter().getCount());
		addPublishedPosters(1);
		again.onRefresh(null);
		waitFor(() -> kept.getAdapter().getCount() == 3);
		// The newly added AD0100 sorts first after the refresh, so the seeded AD0002 moves to
		// position 1.
		assertEquals("AD0100", ((PosterBean) kept.getAdapter().getItem(0)).adId);
		kept.performItemClick(null, 1, 0);
		assertEquals(PosterDetailInfoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("AD0002", currentPoster(again).adId);
	}

	@Test
	public void feedOverlayGoneWhenARefreshFailsOrItsAnswerHoldsNoList() throws Exception {
		TestJkApplication.logIn("100002");
		ComArgs.listPoster = null;
		PosterActivity feed = Robolectric.buildActivity(PosterActivity.class).setup().get();
		final View overlay = feed.findViewById(R.id.shandowLayer);
		waitFor(() -> overlay.getVisibility() == View.GONE);
		// a refresh that fails, then one whose answer holds no list
		String webURL = ComArgs.webURL;
		ComArgs.webURL = deadWebURL();
		feed.onRefresh(null);
		// The overlay shows as soon as the refresh starts, and the wait below proves the failure
		// hides it again.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		waitFor(() -> overlay.getVisibility() == View.GONE);
		ComArgs.webURL = webURL;
		feed.onRefresh(null);
		// The answer is fed to the callback by hand with task id 0. It has exception and noLogin
		// keys but no poster list.
		feed.taskFinishCallback(0, new JSONObject("{\"exception\":\"\",\"noLogin\":0}"));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void expiredCachedPosterDropped() throws Exception {
		TestJkApplication.logIn("100002");
		ComArgs.listPoster = null;
		PosterActivity first = Robolectric.buildActivity(PosterActivity.class).setup().get();
		waitFor(() -> ComArgs.listPoster != null && ComArgs.listPoster.size() == 2);
		first.finish();
		// a day later: the cached AD0002 has ended
		ComArgs.listPoster.get(0).endDate = "2000-01-01";
		PosterActivity again = Robolectric.buildActivity(PosterActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.pullRefreshList);
		// Only AD0001 remains: the cached poster past its endDate is dropped when the screen
		// opens.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("AD0001", ((PosterBean) list.getAdapter().getItem(0)).adId);
	}

	@Test
	public void detailShowsPosterAndShareState() throws Exception {
		TestJkApplication.logIn("100002");
		// A flag 0 share of AD0001 is already on record, so the button shows the amount already
		// gained.
		share("100002", "AD0001", 0);
		favourite("100002", "AD0001");
		final PosterDetailInfoActivity a = openPoster(PosterDetailInfoActivity.class, "AD0001");
		final TextView btnShare = (TextView) a.findViewById(R.id.btnShare);
		waitFor(() -> btnShare.getText().toString().equals("已获得0.5元"));
		// The poster is drawn as three children of posterDetail.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.posterDetail)).getChildCount());
		assertEquals("深圳市南山区科技路1号", text(a, R.id.tvAddress));
		// getCreatedFromResId tells which drawable resource the background came from.
		assertEquals(R.drawable.favorite_on, shadowOf(a.findViewById(R.id.btnFavorite).getBackground()).getCreatedFromResId());
		// Opening the detail records user 100002 among AD0001's viewers.
		assertTrue(backend.store.poster("AD0001").viewers.contains(backend.store.user("100002").id));
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		TestJkApplication.logIn("100002");
		final PosterDetailInfoActivity a = openPoster(PosterDetailInfoActivity.class, "AD0001");
		final View star = a.findViewById(R.id.btnFavorite);
		// A background on the star shows the favourite state has loaded.
		waitFor(() -> star.getBackground() != null);
		star.performClick();
		// The wait needs both the toast and the Store, since the toast and the write need not land
		// together.
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && isFavourite("100002", "AD0001"));
		waitFor(() -> shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.favorite_on);
		star.performClick();
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()) && !isFavourite("100002", "AD0001"));
	}

	@Test
	public void shareInAppAndToPlatformsRaisesScore() throws Exception {
		TestJkApplication.logIn("100002");
		final PosterDetailInfoActivity a = openPoster(PosterDetailInfoActivity.class, "AD0001");
		final TextView btnShare = (TextView) a.findViewById(R.id.btnShare);
		// QQ before QZone: after a QZone share this screen also holds QQ back for the day
		int[] buttons = { R.id.btnMeimei, R.id.btnWechat, R.id.btnQQ, R.id.btnQzone };
		String[] gained = { "已获得0.5元", "已获得1元", "已获得1.5元", "已获得2元" };
		// Buttons and expected texts pair by index; each share raises the amount by the same step.
		for (int i = 0; i < buttons.length; i++) {
			final String text = gained[i];
			btnShare.performClick();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			waitFor(() -> btnShare.getText().toString().equals(text));
		}
		assertEquals("分享到QQ空间成功", ShadowToast.getTextOfLatestToast());
		// curQuan reaches 200 after four shares, 50 each, with one record per share.
		assertEquals(200, backend.store.user("100002").curQuan);
		assertEquals(4, backend.store.shares.size());
	}

	@Test
	public void shareRecordedAfterLoggingInAgain() throws Exception {
		TestJkApplication.logIn("100002");
		final PosterDetailInfoActivity a = openPoster(PosterDetailInfoActivity.class, "AD0001");
		waitFor(() -> a.findViewById(R.id.btnFavorite).getBackground() != null);
		// the session is gone: the server answers the share with noLogin and the app logs in again
		SharedUtil.setShareDate(a, "jid", "", SharedUtil.TYPE_STRING);
		a.findViewById(R.id.btnShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnMeimei).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// One record only: the share sent again after logging in adds no second one.
		assertEquals(1, backend.store.shares.size());
	}

	@Test
	public void refusedShareShowsServersReason() throws Exception {
		TestJkApplication.logIn("100002");
		// A flag 1 share already on record makes the server refuse a new share.
		share("100002", "AD0001", 1);
		final PosterDetailInfoActivity a = openPoster(PosterDetailInfoActivity.class, "AD0001");
		a.findViewById(R.id.btnShare).performClick();
		final Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.btnWechat).performClick();
		// The refusal opens a new dialog, so the wait ends once the latest dialog is no longer the
		// chooser.
		waitFor(() -> ShadowDialog.getLatestDialog() != chooser);
		assertEquals("请1天后再分享", alert(R.id.txt_msg));
		// The refused share adds nothing, leaving only the seeded record.
		assertEquals(1, backend.store.shares.size());
	}

	@Test
	public void callAdvertiser() throws Exception {
		TestJkApplication.logIn("100002");
		PosterDetailInfoActivity a = openPoster(PosterDetailInfoActivity.class, "AD0001");
		// btnCall lists the poster's numbers, and tapping the second row starts ACTION_DIAL for
		// that number rather than a call.
		a.findViewById(R.id.btnCall).performClick();
		android.view.ViewGroup numbers = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		assertEquals(2, numbers.getChildCount());
		numbers.getChildAt(1).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}

	@Test
	public void posterDetailScreenFavouritesAndShares() throws Exception {
		TestJkApplication.logIn("100002");
		// PosterDetailActivity gets a plain intent, so it shows the poster the feed click saved,
		// here AD0002.
		final PosterDetailActivity a = openPoster(PosterDetailActivity.class, "AD0002");
		final TextView btnShoucang = (TextView) a.findViewById(R.id.btnShoucang);
		waitFor(() -> a.findViewById(R.id.btnFavorite).getBackground() != null);
		btnShoucang.performClick();
		// The label changes to btn_cancel_shoucang once the favourite is stored.
		waitFor(() -> btnShoucang.getText().toString().equals(a.getString(R.string.btn_cancel_shoucang)));
		assertTrue(isFavourite("100002", "AD0002"));
		a.findViewById(R.id.btnShare).performClick();
		// never shared to WeChat yet: that row is offered
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.layoutWechat).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnMeimei).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// One share of AD0002 brings curQuan to 30.
		assertEquals(30, backend.store.user("100002").curQuan);
	}

	@Test
	public void posterDetailFromFavouritesKeptWhenLeftEarlyAndRefetched() throws Exception {
		TestJkApplication.logIn("100002");
		favourite("100002", "AD0002");
		// Opening AD0002 once saves it as the current poster for the detail screens built below.
		openPoster(PosterDetailActivity.class, "AD0002").finish();
		// as the favourites list opens it
		Intent fromFavourites = new Intent().putExtra("hideBar", 2).putExtra("needReget", true);
		// left before any share info came (here: no network): still a favourite, so the list keeps it
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved to be restored later; a null active network is how this test
		// goes offline.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		PosterDetailActivity early = Robolectric.buildActivity(PosterDetailActivity.class, fromFavourites).setup().get();
		early.finish();
		// Both detail screens finish with RESULT_CANCELED when left this early.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());
		PosterDetailInfoActivity earlyInfo = Robolectric.buildActivity(PosterDetailInfoActivity.class, fromFavourites).setup().get();
		earlyInfo.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(earlyInfo).getResultCode());
		shadowOf(net).setActiveNetworkInfo(online);
		// the share info is asked for after the poster: once it is in, the refetched poster is drawn
		final PosterDetailActivity a = Robolectric.buildActivity(PosterDetailActivity.class, fromFavourites).setup().get();
		waitFor(() -> a.findViewById(R.id.btnFavorite).getBackground() != null);
		// A second of main-looper time lets the refetched poster be drawn again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup detail = (ViewGroup) a.findViewById(R.id.posterDetail);
		// Child 1 starts at or below child 0's bottom, so the two parts did not overlap after the
		// redraw.
		assertTrue(detail.getChildAt(1).getTop() >= detail.getChildAt(0).getBottom());
	}

	@Test
	public void sharedPostersShowWhichFriendsViewed() throws Exception {
		Intent main = TestJkApplication.logIn("100001");
		final MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		final int me = backend.store.user("100001").id, friend = backend.store.user("100002").id;
		// Waits until MainActivity has stored exactly one friend of user 100001 in the local
		// database.
		waitFor(() -> new UserDBManager(home).getAllFriends(me).size() == 1);
		share("100001", "AD0001", 0);
		UserShareListActivity shared = Robolectric.buildActivity(UserShareListActivity.class).setup().get();
		final ListView list = (ListView) shared.findViewById(R.id.pullRefreshList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		final PosterViewInfoActivity info = Robolectric.buildActivity(PosterViewInfoActivity.class,
				shadowOf(shared).getNextStartedActivity()).setup().get();
		final ListView viewers = (ListView) info.findViewById(R.id.pullRefreshList);
		// btnNoneView lists friends who have not viewed the poster: the single friend.
		info.findViewById(R.id.btnNoneView).performClick();
		waitFor(() -> viewers.getAdapter() != null && viewers.getAdapter().getCount() == 1);
		assertEquals("小明", ((UserBean) viewers.getAdapter().getItem(0)).nick);
		// The friend becomes a viewer of AD0001, under the Store's lock as the server would do it.
		synchronized (backend.store) {
			backend.store.poster("AD0001").viewers.add(friend);
		}
		info.onRefresh((PullToRefreshLayout) info.findViewById(R.id.refreshListView));
		// After the refresh, no friend is left among those who have not viewed.
		waitFor(() -> viewers.getAdapter().getCount() == 0);
		info.findViewById(R.id.btnHasView).performClick();
		// the sharer himself is always listed as having viewed
		assertEquals(2, viewers.getAdapter().getCount());
	}

	@Test
	public void sharedPostersPullEndsOfflineOrWithoutAnswer() throws Exception {
		TestJkApplication.logIn("100001");
		final UserShareListActivity shared = Robolectric.buildActivity(UserShareListActivity.class).setup().get();
		// The first load finishes before the network is taken away, so the pull is the only
		// request in flight.
		TestJkApplication.waitForTasks();
		PullToRefreshLayout layout = (PullToRefreshLayout) shared.findViewById(R.id.refreshListView);
		final TextView state = (TextView) layout.findViewById(R.id.state_tv);
		NetworkInfo network = offline();
		// While offline, the pull fails at once and the header shows refresh_fail.
		pull(layout, 400);
		assertEquals(shared.getString(R.string.refresh_fail), state.getText().toString());

		// back at rest, online, and the server gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(shared.getString(R.string.pull_to_refresh), state.getText().toString());
		shadowOf(connectivity()).setActiveNetworkInfo(network);
		// Once the backend is stopped, the next pull waits in vain and ends in refresh_fail.
		backend.stop();
		pull(layout, 400);
		waitFor(() -> shared.getString(R.string.refresh_fail).equals(state.getText().toString()));
	}

	/** Opens the poster from the shareable feed, then the given detail screen on it (the one nothing starts: by a plain intent). */
	private static <T extends Activity> T openPoster(Class<T> screen, String adId) throws Exception {
		// The feed fetches afresh, and a click on the item with the given adId saves that poster
		// as current and records the intent it starts.
		ComArgs.listPoster = null;
		PosterActivity feed = Robolectric.buildActivity(PosterActivity.class).setup().get();
		final ListView list = (ListView) feed.findViewById(R.id.pullRefreshList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((PosterBean) list.getAdapter().getItem(i)).adId.equals(adId)) {
				list.performItemClick(null, i, 0);
			}
		}
		Intent next = shadowOf(feed).getNextStartedActivity();
		// Only PosterDetailInfoActivity is built from that intent; any other screen gets an empty
		// intent and relies on the saved current poster.
		return Robolectric.buildActivity(screen, screen == PosterDetailInfoActivity.class ? next : new Intent()).setup().get();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Takes the device's network away and returns it. */
	private static NetworkInfo offline() {
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		return network;
	}

	/** The server line with the stand-in's port swapped for one where nothing listens. */
	private static String deadWebURL() throws Exception {
		// Binding port 0 takes a free port, and closing it right away leaves a port nothing
		// listens on.
		ServerSocket free = new ServerSocket(0);
		free.close();
		// Only the ":port/" part of webURL is swapped, so a URL with ":8080/" gets the free port
		// in its place.
		return ComArgs.webURL.replace(":" + backend.port() + "/", ":" + free.getLocalPort() + "/");
	}

	private static void share(String user, String adId, int flag) {
		synchronized (backend.store) {
			Store.Share s = new Store.Share();
			s.uId = backend.store.user(user).id;
			s.adId = adId;
			s.flag = flag;
			s.time = System.currentTimeMillis();
			// crtTime is the same moment in whole seconds: 12,345 ms gives 12.
			s.crtTime = (int) (s.time / 1000);
			// The share's score copies the poster's scores value.
			s.score = backend.store.poster(adId).scores;
			backend.store.shares.add(s);
		}
	}

	private static boolean isFavourite(String user, String adId) {
		synchronized (backend.store) {
			// favs maps a user id to that user's adIds with their favouriting time; a user with no
			// map has no favourites.
			Map<String, Integer> f = backend.store.favs.get(backend.store.user(user).id);
			return f != null && f.containsKey(adId);
		}
	}

	/** Published, live posters of user 100001 with ids 100, 101, ... */
	private static void addPublishedPosters(int count) {
		synchronized (backend.store) {
			for (int i = 0; i < count; i++) {
				Store.Poster p = new Store.Poster();
				p.id = 100 + i;
				// Ids run upward from 100, so id 100 gives adId AD0100 and the 21st poster gets
				// AD0120.
				p.adId = "AD0" + p.id;
				p.uId = backend.store.user("100001").id;
				// State 1 and an endDate far ahead make each poster published and live, with every
				// text field blank.
				p.state = 1;
				p.scores = 10;
				p.title = p.youhui = p.address = p.phone = p.shareTitle = p.shareImg = "";
				p.endDate = "2099-01-01";
				p.wcmMaxCnt = p.qzMaxCnt = p.wcmTimes = 1;
				backend.store.posters.add(p);
			}
		}
	}

	private static void favourite(String user, String adId) {
		synchronized (backend.store) {
			int uId = backend.store.user(user).id;
			// A user's map is made at their first favourite.
			if (!backend.store.favs.containsKey(uId)) {
				backend.store.favs.put(uId, new HashMap<String, Integer>());
			}
			// The value is the time in seconds, and favouriting the same adId again only
			// overwrites it.
			backend.store.favs.get(uId).put(adId, (int) (System.currentTimeMillis() / 1000));
		}
	}

	private static PosterBean currentPoster(Activity a) {
		// Reads back the poster that the list screens save under curPoster in shared preferences.
		return (PosterBean) SharedUtil.getShareDate(a, "curPoster", 4);
	}
}
