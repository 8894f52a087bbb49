/*
 * Drives the launch, login, registration, password-reset and line-choice screens under
 * Robolectric, against the backend held by TestJkApplication. Each test builds activities, types
 * into fields and clicks, then waits for the next started activity or an alert text. It then
 * checks what ended up in SharedUtil preferences, the user database, ComArgs statics or the
 * backend's store. middayNow changes the JVM's default time zone, and the @After method puts it
 * back.
 */
package net.selbedor.ePoster.activity;

import static net.selbedor.ePoster.activity.TestJkApplication.alert;
import static net.selbedor.ePoster.activity.TestJkApplication.text;
import static net.selbedor.ePoster.activity.TestJkApplication.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.Backend;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;

/** Launch, log in, register, forgotten password and the server-line choice, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final Backend backend = TestJkApplication.backend;
	/**
	 * JUnit creates a new instance for each test, so this captures the zone before that test's
	 * body runs, ready for restoreTimeZone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void launchWithSavedCredentialsLogsInAgainAndOpensMain() throws Exception {
		// both levels of JkApplication.onCreate ran: common paths, the app's line and icon
		assertEquals("http://127.0.0.1:" + backend.port() + "/", ComArgs.webURL);
		assertTrue(new File(ComArgs.pathImage + "appIcon.png").exists());
		// Saved after the application start-up checks above, so only the splash screen's own login
		// reads them.
		saveCredentials("100001", "123456");

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("V1.0", text(splash, R.id.appVer));
		// A Main start means the automatic login with the saved credentials succeeded.
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
		assertEquals("100001", ((UserBean) SharedUtil.getShareDate(app, "curUser", SharedUtil.TYPE_BEAN)).userName);
	}

	@Test
	public void launchWithoutCredentialsOrNetworkOpensLogin() throws Exception {
		// With no saved credentials, Splash goes straight to Login and must not flag a failed
		// login.
		Intent login = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.hasExtra("loginFail"));

		saveCredentials("100001", "123456");
		// A null active network makes the saved credentials unusable, so the test expects
		// loginFail 1 in the Login intent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(1, login.getIntExtra("loginFail", 0));
		// the Login screen then waits for the login button: no automatic login
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// Advances the main looper's clock so that any delayed task the screen posted would have
		// run before the checks below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The saved user name is still filled in for the user.
		assertEquals("100001", text(screen, R.id.etUser));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void loginSavesUserAndOpensMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUser, "100001");
		type(login, R.id.etPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();

		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		// Credentials are saved only by a successful login, as the refused case below checks with
		// "".
		assertEquals("100001", SharedUtil.getShareDate(app, "userName", SharedUtil.TYPE_STRING));
		assertEquals("123456", SharedUtil.getShareDate(app, "password", SharedUtil.TYPE_STRING));
		UserBean user = (UserBean) SharedUtil.getShareDate(app, "curUser", SharedUtil.TYPE_BEAN);
		assertEquals("100001", user.userName);
		// The phone comes from the local user database by uId, so the login also wrote the user's
		// row there.
		assertEquals("13800000001", new UserDBManager(app).getUserInfo(user.uId).phone);
	}

	@Test
	public void loginScreenWithSavedCredentialsLogsInOnce() throws Exception {
		saveCredentials("100001", "123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		// Lets background work finish, so that a second login would show up as a second started
		// activity.
		TestJkApplication.waitForTasks();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUser, "100001");
		login.findViewById(R.id.btnLogin).performClick();
		// Checked at once without waiting, so this refusal happens on the screen itself.
		assertEquals(app.getString(R.string.noPhonePasswordAlert), alert(R.id.txt_msg));

		type(login, R.id.etPassword, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		// The wrong password's error comes back from the server, hence the wait; the alert must
		// match the backend's error text exactly.
		TestJkApplication.waitFor(() -> "用户名或密码错误".equals(alert(R.id.txt_msg)));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", SharedUtil.getShareDate(app, "userName", SharedUtil.TYPE_STRING));
	}

	@Test
	public void loginAnswerAskingForUpdateShowsUpdateDialog() throws Exception {
		// Both values are set under the store's lock, so the next login answer sees version 2
		// together with needUpdate.
		synchronized (backend.store) {
			backend.store.version = 2;
			backend.store.needUpdate = true;
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUser, "100001");
		type(login, R.id.etPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();

		TestJkApplication.waitFor(() -> app.getString(R.string.version_update).equals(alert(R.id.txt_title)));
		// The update message begins with the backend's version name.
		assertTrue(alert(R.id.txt_msg).startsWith(backend.store.versionName));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void fiveQuickTapsOnLogoSwitchServerLine() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Five taps with no delay between them count as quick.
		for (int i = 0; i < 5; i++) {
			login.findViewById(R.id.imgIcon).performClick();
		}
		// Index 1 is a line other than the first, so listLine must hold at least two lines.
		String lineName = ComArgs.listLine.get(1).lineName;
		// The latest dialog lists the lines as TextViews inside lLayout_content; clickText taps
		// the one with this name.
		clickText(ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content), lineName);

		assertEquals(lineName, ComArgs.curLine.lineName);
		// Choosing a line also moves the server base URL to that line's lineWeb.
		assertEquals(ComArgs.listLine.get(1).lineWeb, ComArgs.webURL);
	}

	@Test
	public void registerNewUserLogsInAndOpensMain() throws Exception {
		String phone = "13900000009";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnRegister).performClick();
		// Kept so that the register screen's result can be delivered back to Login by hand later.
		Intent toRegister = next(login);
		ActivityController<RegisterActivity> registerScreen = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup();
		final RegisterActivity register = registerScreen.get();
		// provinces arrive from getProvinceCity with a default city
		TestJkApplication.waitFor(() -> text(register, R.id.etCity).length() > 0);

		register.findViewById(R.id.etCity).performClick();
		Intent toCity = next(register);
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, toCity).setup().get();
		ExpandableListView list = (ExpandableListView) select.findViewById(R.id.pullRefreshList);
		list.expandGroup(1);
		// Group 1, child 1 of the city list; the screen answers with result code 2.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		assertEquals(2, shadowOf(select).getResultCode());
		// Robolectric does not pass results between separately built activities, so the city
		// result is forwarded by hand.
		shadowOf(register).receiveResult(toCity, 2, shadowOf(select).getResultIntent());
		String city = text(register, R.id.etCity);
		assertEquals("上海 - 徐汇区", city);

		type(register, R.id.etPhone, phone);
		register.findViewById(R.id.btnGetValidcode).performClick();
		// The backend records the code it sent, and the test types that code as a user would.
		TestJkApplication.waitFor(() -> backend.lastSmsCode(phone) != null);
		type(register, R.id.etValid, backend.lastSmsCode(phone));
		// values with '&', '+' and a space reach the server as typed
		type(register, R.id.etNick, "新人 A&B+1");
		type(register, R.id.etPassword, "65+4321&a");
		type(register, R.id.etQrPassword, "65+4321&a");
		register.findViewById(R.id.btnRegister).performClick();

		// Register finishes with result 11, which Login answers by logging in as the new user.
		TestJkApplication.waitFor(() -> register.isFinishing());
		assertEquals(11, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(toRegister, 11, shadowOf(register).getResultIntent());
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(phone, SharedUtil.getShareDate(app, "userName", SharedUtil.TYPE_STRING));
		UserBean user = (UserBean) SharedUtil.getShareDate(app, "curUser", SharedUtil.TYPE_BEAN);
		assertEquals(phone, user.phone);
		// The city field shows the saved province and city joined by " - ".
		assertEquals(city, user.province + " - " + user.city);
		assertEquals("新人 A&B+1", user.nick);
		// The password is stored exactly as typed, so '+' and '&' survived the request encoding.
		assertEquals("65+4321&a", backend.store.user(phone).password);
		registerScreen.pause().stop().destroy();
	}

	@Test
	public void smsCodeRefusedForMalformedPhoneOrTooSoonOrTooOften() throws Exception {
		String phone = "13900000009";
		// the wait is counted in seconds: about 70 (a slow machine may take a few of them)
		String waitAbout70 = String.format(app.getString(R.string.validCanReRecvAlert), 70).replace("70", "(6\\d|70)");
		// Makes "today" cover the last few minutes whatever the real hour is.
		middayNow();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The screen rejects this number's format itself, and the alert appears without waiting.
		type(register, R.id.etPhone, "12345678901");
		register.findViewById(R.id.btnGetValidcode).performClick();
		assertEquals(app.getString(R.string.alertPhoneFormatError), alert(R.id.txt_msg));

		// a code was sent 30 s ago
		type(register, R.id.etPhone, phone);
		// One code today, sent 30 s ago, so the wait alert is expected with about 70 seconds left.
		codesSent(30, 1);
		register.findViewById(R.id.btnGetValidcode).performClick();
		assertTrue(alert(R.id.txt_msg).matches(waitAbout70));

		// Five codes today with the last sent 101 s ago, so the refusal expected is the
		// daily-limit alert rather than the wait alert.
		codesSent(101, 5);
		register.findViewById(R.id.btnGetValidcode).performClick();
		assertEquals(app.getString(R.string.validTimesOutAlert), alert(R.id.txt_msg));

		// The forgotten-password screen reads the same "validate" log, so it is refused in the
		// same way.
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.et_phone, "13800000002");
		codesSent(30, 1);
		forget.findViewById(R.id.btnGetValidcode).performClick();
		assertTrue(alert(R.id.txt_msg).matches(waitAbout70));
		// Neither refused request reached the backend: no code is recorded for either phone.
		assertNull(backend.lastSmsCode(phone));
		assertNull(backend.lastSmsCode("13800000002"));
	}

	@Test
	public void forgottenPasswordIsResetSavedAndLogsIn() throws Exception {
		String phone = "13800000002";
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		login.findViewById(R.id.tvForget).performClick();
		ActivityController<ForgetPasswordActivity> forgetScreen = Robolectric.buildActivity(ForgetPasswordActivity.class, next(login)).setup();
		final ForgetPasswordActivity forget = forgetScreen.get();
		type(forget, R.id.et_phone, phone);
		forget.findViewById(R.id.btnGetValidcode).performClick();
		TestJkApplication.waitFor(() -> backend.lastSmsCode(phone) != null);
		type(forget, R.id.et_validcode, backend.lastSmsCode(phone));
		type(forget, R.id.et_new_password, "abcdef");
		type(forget, R.id.et_confirm_password, "abcdef");
		forget.findViewById(R.id.btnResetPassword).performClick();

		// The screen finishes after a successful reset, having saved the phone and the new
		// password as the login credentials.
		TestJkApplication.waitFor(() -> forget.isFinishing());
		assertEquals(phone, SharedUtil.getShareDate(app, "userName", SharedUtil.TYPE_STRING));
		assertEquals("abcdef", SharedUtil.getShareDate(app, "password", SharedUtil.TYPE_STRING));
		// back on Login, the saved credentials log in with the new password
		controller.pause().resume();
		// Resuming Login makes it use the newly saved credentials, and Main opening shows the new
		// password works.
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		// the closed screen's countdown ends with it
		forgetScreen.pause().stop().destroy();
	}

	/**
	 * Written under the same keys the login screens read and a successful login writes.
	 */
	private void saveCredentials(String userName, String password) {
		SharedUtil.setShareDate(app, "userName", userName, SharedUtil.TYPE_STRING);
		SharedUtil.setShareDate(app, "password", password, SharedUtil.TYPE_STRING);
	}

	/** A time zone in which it is now midday, so that a code sent seconds ago was sent "today" at any hour. */
	private static void middayNow() {
		long day = 24 * 3600 * 1000L;
		// The offset is half a day minus the milliseconds since UTC midnight. At 03:00 UTC,
		// 43,200,000 − 10,800,000 = 32,400,000 ms (+9 h), so local time is 12:00. The result
		// always lies within ±12 h, so the int cast is safe.
		TimeZone.setDefault(new SimpleTimeZone((int) (day / 2 - System.currentTimeMillis() % day), "midday"));
	}

	/** The SMS send log as if the last of today's codes had been sent seconds ago. */
	private void codesSent(int secondsAgo, int count) {
		// Stored as "sendTimeMillis,count"; for example, 30 s ago with a count of 1 gives the time
		// 30,000 ms before now, followed by ",1".
		SharedUtil.setShareDate(app, "validate", (System.currentTimeMillis() - secondsAgo * 1000L) + "," + count,
				SharedUtil.TYPE_STRING);
	}

	/** The screen the activity starts next, once it has started one. */
	private static Intent next(final Activity from) throws Exception {
		// Peeking leaves the intent queued; getNextStartedActivity then takes it, so the next call
		// sees only a later start.
		TestJkApplication.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static void clickText(View parent, String text) {
		ViewGroup group = (ViewGroup) parent;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Every child is cast to TextView, so any other kind of child fails the cast.
			TextView item = (TextView) group.getChildAt(i);
			if (text.equals(item.getText().toString())) {
				item.performClick();
				return;
			}
		}
		// Fails the test when no child shows exactly this text.
		throw new AssertionError("no item " + text);
	}
}
