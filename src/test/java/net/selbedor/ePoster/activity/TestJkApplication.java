package net.selbedor.ePoster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.db.DBManager;

/**
 * The real JkApplication as tests start it (robolectric.properties names it): a fresh backend
 * stand-in on a free loopback port, and the app's server-line setting (preference networkLine)
 * pointing at it before the app reads it.
 */
public class TestJkApplication extends JkApplication {

	/**
	 * One server per Application: onCreate replaces it, so a test must not keep its store past the
	 * test that created it.
	 */
	public static Backend backend;

	@Override
	public void onCreate() {
		try {
			// The previous test's server is stopped first, which frees its socket and threads
			// before the next one binds.
			if (backend != null) {
				backend.stop();
			}
			// Port 0 lets the system pick a free port, and port() reports which one it chose.
			backend = Backend.start(0);
			// SharedUtil keeps the preferences of the first Context it saw; each test has a new one.
			setField(SharedUtil.class, null, "sharedPrefrences", null);
			// DBManager keeps the database the first test opened; each test has a new one.
			setField(DBManager.class, null, "helper", null);
			// the app keeps the first Application it saw; each test has a new one.
			ComArgs.appContext = null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		SharedUtil.setShareDate(this, "networkLine", "0,本机,http://127.0.0.1:" + backend.port() + "/", SharedUtil.TYPE_STRING);
		SharedUtil.setShareDate(this, "gateway", "127.0.0.1:" + backend.port(), SharedUtil.TYPE_STRING);
		super.onCreate();
	}

	/**
	 * Waits until the background tasks that the test left running are done: one that answered
	 * during the next test's start would redraw this test's screens before the app is set up.
	 */
	@Override
	public void onTerminate() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		try {
			// twice idle in a row: a finished task may be handing on the next queued one
			for (int idle = 0; idle < 2; Thread.sleep(10)) {
				// Read again on every round. The backup executor counts only when it is present,
				// and its queued tasks count as well as its running ones.
				ThreadPoolExecutor backup = field(AsyncTask.class, null, "sBackupExecutor");
				boolean busy = pool.getActiveCount() > 0
						|| backup != null && backup.getActiveCount() + backup.getQueue().size() > 0;
				idle = busy ? 0 : idle + 1;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onTerminate();
	}

	/** Runs the main looper, its clock going on 50 ms a step, until the condition holds (background tasks and the server answer meanwhile). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// real time only bounds a failing wait: a loaded machine can take many seconds for one answer
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Each round moves the looper clock 50 ms, so delayed posts fire, and the 20 ms sleep
			// below gives the server and worker threads real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper until the tasks started by execute() are all done (the serial executor
	 * has none in hand), then hands their last answers to the screens.
	 */
	public static void waitForTasks() throws Exception {
		final Object serial = AsyncTask.SERIAL_EXECUTOR;
		waitFor(() -> {
			// SerialExecutor's methods synchronize on the executor itself, so reading mActive
			// under the same lock sees a consistent hand-over. A null value means no task is
			// running and none is being handed on.
			synchronized (serial) {
				return field(serial.getClass(), serial, "mActive") == null;
			}
		});
		// onPostExecute is posted to the main looper, so this idle delivers the last results to
		// the screens.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs the user in (password 123456) by hand on the Login screen, as after a failed automatic
	 * login, and returns the intent of the screen it opens.
	 */
	public static Intent logIn(String userName) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("loginFail", 1)).setup().get();
		((TextView) login.findViewById(R.id.etUser)).setText(userName);
		((TextView) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The login answer arrives from a background task, so the started screen shows up only
		// after some looper rounds.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		// the started screens are kept app-wide: the test's own screens start from none
		shadowOf(login).clearNextStartedActivities();
		return next;
	}

	/** Builds the screen the parent's last startActivity(ForResult) asked for. */
	public static <T extends Activity> T open(Activity parent, Class<T> cls) {
		// getNextStartedActivity consumes the intent. If nothing was started it gives null, and
		// the next line fails with NullPointerException.
		Intent next = shadowOf(parent).getNextStartedActivity();
		// Checking the class here makes a wrong screen fail at this line rather than at a later
		// cast.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Hands the result the closed child set to the parent, as the framework would. */
	public static void giveBack(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** A text view of the latest dialog, "" while none is shown. */
	public static String alert(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A shown dialog that lacks the view fails with NullPointerException.
		return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The colour a list's dividers are drawn in. */
	public static int dividerColor(ListView list) {
		// A divider that is not a ColorDrawable throws ClassCastException.
		return ((ColorDrawable) list.getDivider()).getColor();
	}

	/** A finger's pull on a refresh layout, down (dy > 0) or up; a short first move picks the way. */
	public static void pull(PullToRefreshLayout layout, int dy) {
		// Pending layout work runs first, so the touches land on a laid-out view.
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		// Upward pulls start lower so that every y stays at 10 or more. For example, dy = -400
		// starts at 410 and ends at 10, and its first move is -10 px (dy / 40).
		int y = dy > 0 ? 10 : 10 - dy;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy / 40, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** The layout's pull state: 0 once it is back at rest. */
	public static int pullState(PullToRefreshLayout layout) throws Exception {
		return TestJkApplication.<Integer> field(PullToRefreshLayout.class, layout, "state");
	}

	/** The value of the field that cls declares, in owner (null for a static field). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Class<?> cls, Object owner, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		// Needed for private fields. It works for static fields too, with a null owner.
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	public static void setField(Class<?> cls, Object owner, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
