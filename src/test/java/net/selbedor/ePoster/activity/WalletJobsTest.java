/*
 * Drives the wallet screens against the in-memory backend and checks what they show or change
 * there. Each test first calls loginAs, which leaves saved credentials and sets the server-side
 * balance, so each screen has to log in by itself. The test then changes the shared Store under
 * its lock and waits for the UI, because the screens load their data off the main thread.
 * Assertions read both the views and the Store, so a test can tell a UI refresh apart from a real
 * server change.
 */
package net.selbedor.ePoster.activity;

import static net.selbedor.ePoster.activity.TestJkApplication.alert;
import static net.selbedor.ePoster.activity.TestJkApplication.backend;
import static net.selbedor.ePoster.activity.TestJkApplication.text;
import static net.selbedor.ePoster.activity.TestJkApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.bean.ExchangeBean;
import net.selbedor.ePoster.util.ScoreUtil;

/**
 * The wallet jobs against the backend stand-in: account figures, the red-packet share, the record
 * lists and redeeming score for an exchange item. The user is the one the login screen left
 * behind (userName/password); each screen logs in by itself through the app's relogin path.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	@Test
	public void accountShowsFiguresAndReloadsThemOnResume() throws Exception {
		// The returned object is the live Store user, so later field writes are seen by the next
		// request the screen makes.
		Store.User u = loginAs("100002", 250);
		// The backend serves each request while holding this same monitor, so the changes below
		// become visible to a request as a whole and never half done.
		synchronized (backend.store) {
			u.curScore = 70;
			u.tgScore = 40;
			// One consumption record at 3000 is what the consume field is expected to total below.
			record(u, true, 1);
		}
		ActivityController<UserZhanghuActivity> c = Robolectric.buildActivity(UserZhanghuActivity.class).setup();
		UserZhanghuActivity a = c.get();
		// The main figure follows curQuan (250), not curScore (70), which is why curScore is set
		// to a different value here.
		waitFor(() -> text(a, R.id.tvPersonScore).equals(ScoreUtil.getScore(a, 250)) && text(a, R.id.tvUsername).equals("小明"));
		// promotion and consumption figures each in their own field
		assertEquals(ScoreUtil.getScore(a, 40), text(a, R.id.tvTuiguangScore));
		// The 3000 comes from the single consume record added above, whose telExScore is 3000.
		assertEquals(ScoreUtil.getScore(a, 3000), text(a, R.id.tvConsumeScore));

		synchronized (backend.store) {
			u.nick = "小明明";
		}
		// Pausing and resuming must trigger a new fetch, since only the server-side nick changed.
		c.pause().resume();
		waitFor(() -> text(a, R.id.tvUsername).equals("小明明"));
	}

	@Test
	public void accountButtonsOpenTheListsAndTheExchangeListReloadsOnReturn() throws Exception {
		Store.User u = loginAs("100002", 250);
		UserZhanghuActivity a = Robolectric.buildActivity(UserZhanghuActivity.class).setup().get();
		waitFor(() -> text(a, R.id.tvPersonScore).equals(ScoreUtil.getScore(a, 250)));

		// getNextStartedActivity takes the intent off the queue, so each assertion checks only the
		// screen started by the click just before it.
		a.findViewById(R.id.btnViewShare).performClick();
		assertEquals(UserShareListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnViewConsume).performClick();
		assertEquals(ScoreConsumeListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnViewExchange).performClick();
		// The exchange list is started for a result, so it sits on a separate queue from the two
		// plain starts above.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ScoreExchangeListActivity.class.getName(), started.intent.getComponent().getClassName());

		synchronized (backend.store) {
			u.curQuan = 1000;
		}
		// Even a cancelled result must make the account screen reload, or the balance changed to
		// 1000 on the server would not show.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> text(a, R.id.tvPersonScore).equals(ScoreUtil.getScore(a, 1000)));
	}

	@Test
	public void sharingToMomentsPicksUpTheRedPacket() throws Exception {
		final Store.User u = loginAs("100002", 150);
		UserZhanghuActivity a = Robolectric.buildActivity(UserZhanghuActivity.class).setup().get();
		waitFor(() -> text(a, R.id.tvPersonScore).equals(ScoreUtil.getScore(a, 150)));

		// A balance of 150 is converted whole, so the shown balance drops to 0 and the toast
		// reports 1.50.
		a.findViewById(R.id.btnExchange).performClick();
		waitFor(() -> text(a, R.id.tvPersonScore).equals(ScoreUtil.getScore(a, 0)));
		assertEquals("红包领取成功：1.50元", ShadowToast.getTextOfLatestToast());
		synchronized (backend.store) {
			// The server side must match the UI: the balance is emptied and a consume record is
			// written.
			assertEquals(0, u.curQuan);
			assertTrue(backend.store.exRecs.get(0).consume);
		}
	}

	@Test
	public void redPacketUnderOneYuanIsRefused() throws Exception {
		final Store.User u = loginAs("100002", 99);
		UserZhanghuActivity a = Robolectric.buildActivity(UserZhanghuActivity.class).setup().get();
		waitFor(() -> text(a, R.id.tvPersonScore).equals(ScoreUtil.getScore(a, 99)));

		// 99 is just below the 100 that shows as 1.00, so the refusal comes from the app itself,
		// which is why no record reaches the Store.
		a.findViewById(R.id.btnExchange).performClick();
		assertEquals(a.getString(R.string.alertYueBuzu), ShadowToast.getTextOfLatestToast());
		synchronized (backend.store) {
			assertEquals(99, u.curQuan);
			assertTrue(backend.store.exRecs.isEmpty());
		}
	}

	@Test
	public void exchangeRecordsByTabWithRefreshAndLoadMore() throws Exception {
		Store.User u = loginAs("100002", 0);
		synchronized (backend.store) {
			// There are 22 non-consume records: id 1 has state 1 and ids 2 to 22 have state 0.
			for (int i = 0; i < 22; i++) {
				record(u, false, i == 0 ? 1 : 0);
			}
		}
		ScoreExchangeListActivity a = Robolectric.buildActivity(ScoreExchangeListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.pullRefreshList);
		PullToRefreshLayout layout = (PullToRefreshLayout) a.findViewById(R.id.refreshListView);
		// The default tab lists the 21 state-0 records, and the first page holds 20 of them.
		waitFor(() -> list.getAdapter().getCount() == 20);

		a.onLoadMore(layout);
		// Loading more adds the one remaining state-0 record, giving 21, not 22, because the
		// state-1 record belongs to the other tab.
		waitFor(() -> list.getAdapter().getCount() == 21);
		a.onRefresh(layout);
		// A refresh drops back to the first page of 20 rather than adding to the list.
		waitFor(() -> list.getAdapter().getCount() == 20);
		a.findViewById(R.id.btnFinish).performClick();
		// The finish tab shows only the state-1 record, which record() numbered as id 1.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, ((ExchangeBean) list.getAdapter().getItem(0)).id);
	}

	@Test
	public void consumptionRecordsAreListed() throws Exception {
		Store.User u = loginAs("100002", 0);
		synchronized (backend.store) {
			record(u, true, 1);
			record(u, false, 0);
			// Two of the three records are consumption ones, so the list below is expected to hold
			// 2 rows and leave out the non-consume record.
			record(u, true, 1);
		}
		ScoreConsumeListActivity a = Robolectric.buildActivity(ScoreConsumeListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.pullRefreshList);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Each row is built directly from the adapter to check that consumption rows use the
		// consumption date label.
		TextView label = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvExDateTitle);
		assertEquals(a.getString(R.string.tv_consume_date), label.getText().toString());
	}

	@Test
	public void redeemingAnItemAfterConfirming() throws Exception {
		final Store.User u = loginAs("100002", 3500);
		ScoreExchangeActivity a = Robolectric.buildActivity(ScoreExchangeActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listExChangeType);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
				&& text(a, R.id.tvLeftScore).equals(ScoreUtil.getScore(a, 3500)));

		// Item 0 costs 3000 and the balance is 3500, so the app asks for confirmation, and btn_pos
		// on that dialog sends the request.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnExchange).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// The second dialog is the answer to the request, shown after the server has replied.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("已申请兑换30元话费，请等待处理", alert(R.id.txt_msg));
		done.findViewById(R.id.btn_pos).performClick();
		// Dismissing the answer closes the exchange screen.
		assertTrue(a.isFinishing());
		synchronized (backend.store) {
			// 3500 minus the item's 3000 leaves 500.
			assertEquals(500, u.curQuan);
			assertEquals("30元话费", backend.store.exRecs.get(0).exName);
		}
	}

	@Test
	public void redeemingBeyondTheBalanceIsRefused() throws Exception {
		final Store.User u = loginAs("100002", 500);
		ScoreExchangeActivity a = Robolectric.buildActivity(ScoreExchangeActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listExChangeType);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
				&& text(a, R.id.tvLeftScore).equals(ScoreUtil.getScore(a, 500)));

		// With 500 against a cost of 3000, the app refuses before any request, so the balance and
		// the record list stay untouched.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnExchange).performClick();
		assertEquals(a.getString(R.string.alertNotMoreMoney, "30元话费"), alert(R.id.txt_msg));
		synchronized (backend.store) {
			assertEquals(500, u.curQuan);
			assertTrue(backend.store.exRecs.isEmpty());
		}
	}

	/** The state the login screen leaves (user name and password kept), with the user's balance set on the server. */
	private static Store.User loginAs(String userName, long quan) {
		// Only the user name and password are saved, with no session, so each screen must go
		// through the relogin path.
		SharedUtil.setShareDate(RuntimeEnvironment.getApplication(), "userName", userName, 0);
		SharedUtil.setShareDate(RuntimeEnvironment.getApplication(), "password", "123456", 0);
		synchronized (backend.store) {
			// backend.store.user returns the Store's user object for this name, and the balance is
			// set on that object.
			Store.User u = backend.store.user(userName);
			u.curQuan = quan;
			return u;
		}
	}

	/**
	 * The caller must hold the backend.store lock, because this method changes exRecs without
	 * locking.
	 */
	private static void record(Store.User u, boolean consume, int state) {
		Store.ExRec r = new Store.ExRec();
		// Ids run from 1 in order of insertion, which the tab test relies on when it expects id 1.
		r.id = backend.store.exRecs.size() + 1;
		r.uId = u.id;
		r.consume = consume;
		r.state = state;
		r.exName = "30元话费";
		r.telExScore = 3000;
		r.crtDate = "2024-03-01 10:00";
		backend.store.exRecs.add(r);
	}
}
