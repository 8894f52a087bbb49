/*
 * Drives the profile screens of the app through Robolectric against the backend that
 * TestJkApplication starts for each test. Each test logs in, clicks views, builds the child
 * screens a parent started with open, and hands their results back with giveBack. It then checks
 * the server's Store, the shared preferences or BaseActivity's user copy. Any step that depends on
 * a server answer goes through waitFor, which runs the main looper until the answer has landed,
 * before anything is asserted.
 */
package net.selbedor.ePoster.activity;

import static net.selbedor.ePoster.activity.TestJkApplication.alert;
import static net.selbedor.ePoster.activity.TestJkApplication.backend;
import static net.selbedor.ePoster.activity.TestJkApplication.giveBack;
import static net.selbedor.ePoster.activity.TestJkApplication.open;
import static net.selbedor.ePoster.activity.TestJkApplication.text;
import static net.selbedor.ePoster.activity.TestJkApplication.type;
import static net.selbedor.ePoster.activity.TestJkApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import net.selbedor.common.InputInfoActivity;
import net.selbedor.common.SelectHangyeActivity;
import net.selbedor.common.control.wheelView.WheelView;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.bean.UserBean;

/**
 * The profile jobs of UserDetailActivity and the screens it opens, against the backend stand-in,
 * logged in as 100001 through the Login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Test
	public void editedProfileIsSavedAndComesBackFromGetUserInfo() throws Exception {
		final UserDetailActivity detail = openProfile();
		// A snapshot of the logged-in profile taken before any edit; it is put back later to make
		// a fresh screen start from stale data.
		UserBean cached = BaseActivity.copyUserData();

		// The nickname is edited in a dialog rather than a screen, so it is reached through the
		// latest dialog and confirmed with btn_pos.
		detail.findViewById(R.id.tvNick).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.edittxt_result)).setText("新昵称");
		prompt.findViewById(R.id.btn_pos).performClick();

		detail.findViewById(R.id.tvSign).performClick();
		InputInfoActivity input = open(detail, InputInfoActivity.class);
		((EditText) input.findViewById(R.id.etTextInput)).setText("新签名");
		input.findViewById(R.id.btnOk).performClick();
		// giveBack asserts that the child is finishing, so this also checks that btnOk closed the
		// input screen.
		giveBack(detail, input);

		detail.findViewById(R.id.tvSex).performClick();
		// The second item of the action sheet; the saved profile is expected to hold sex 1
		// afterwards.
		sheetItem(1).performClick();

		detail.findViewById(R.id.tvCity).performClick();
		// The city screen is not started straight away by the click, so the looper runs until a
		// started screen is queued before open takes it.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		SelectCityActivity cities = open(detail, SelectCityActivity.class);
		ExpandableListView cityList = (ExpandableListView) cities.findViewById(R.id.pullRefreshList);
		assertEquals(cities.getColor(R.color.list_item_divider), TestJkApplication.dividerColor(cityList));
		cityList.expandGroup(1);
		// performItemClick takes a flat position that counts group headers. With only group 1
		// expanded, the headers of groups 0 and 1 sit at 0 and 1, so child 1 of group 1 is at 3.
		int flat = cityList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		cityList.performItemClick(null, flat, 0);
		giveBack(detail, cities);

		detail.findViewById(R.id.tvZhiye).performClick();
		SelectHangyeActivity trades = open(detail, SelectHangyeActivity.class);
		((ListView) trades.findViewById(R.id.selectList)).performItemClick(null, 2, 2);
		giveBack(detail, trades);

		detail.findViewById(R.id.tvBirthday).performClick();
		UserBirthdayActivity birthday = open(detail, UserBirthdayActivity.class);
		((WheelView) birthday.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
		((WheelView) birthday.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) birthday.findViewById(R.id.date)).setCurrentItem(14);
		birthday.findViewById(R.id.btnSave).performClick();
		giveBack(detail, birthday);

		detail.findViewById(R.id.btnSave).performClick();
		// The detail screen finishes only after the server has accepted the save, so the server
		// now holds every edit made above.
		waitFor(() -> detail.isFinishing());

		// a screen whose local copy still holds the old profile gets the saved one from getUserInfo
		BaseActivity.copyUserDataShared(cached);
		// A new profile screen built over the stale copy; the waits below pass only once its
		// reload has replaced the copy with the saved nickname.
		Robolectric.buildActivity(UserDetailActivity.class).setup();
		waitFor(() -> "新昵称".equals(BaseActivity.copyUserData().nick));
		UserBean saved = BaseActivity.copyUserData();
		assertEquals("新签名", saved.sign);
		assertEquals(1, saved.sex);
		assertEquals("上海-徐汇区", saved.province + "-" + saved.city);
		assertEquals(2, saved.hangye);
		assertEquals("1990-03-15", saved.birthday);
	}

	@Test
	public void faceAndHeaderAreUploadedAndShownFromTheServerCopy() throws Exception {
		// The upload steps below rely on the logged-in session that openProfile sets up.
		final UserDetailActivity detail = openProfile();
		// a session the server no longer knows: the upload is answered noLogin, then sent again after a new login
		SharedUtil.setShareDate(detail, "jid", "FORGOTTEN", SharedUtil.TYPE_STRING);

		detail.findViewById(R.id.imageFace).performClick();
		sheetItem(0).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result without data makes the screen start another activity, and the picture
		// comes back from that second activity as the "data" extra.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// The second started activity is answered with a 300 × 300 bitmap, so the face can later
		// be told apart from the 400-wide header.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", picture(300, 300)));

		detail.findViewById(R.id.imageHeader).performClick();
		sheetItem(1).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picked content URI leads to another started activity, answered like the camera one
		// but with a 400 × 300 bitmap.
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", picture(400, 300)));

		final ImageView header = (ImageView) detail.findViewById(R.id.imageHeader);
		final ImageView face = (ImageView) detail.findViewById(R.id.imageFace);
		// The width helper returns 0 until a view shows a bitmap, so this waits until each image
		// view displays a picture with its own width.
		waitFor(() -> width(header) == 400 && width(face) == 300);
		detail.findViewById(R.id.btnSave).performClick();
		waitFor(() -> detail.isFinishing());
		Store.User user = backend.store.user("100001");
		// The value is passed as the failure message so that a wrong path is printed; both stored
		// paths must contain /upload/u followed by the user id.
		assertTrue(user.face, user.face.contains("/upload/u" + user.id + "_"));
		assertTrue(user.header, user.header.contains("/upload/u" + user.id + "_"));
	}

	@Test
	public void wechatBindingIsSavedWithTheProfile() throws Exception {
		final UserDetailActivity detail = openProfile();
		final TextView wechat = (TextView) detail.findViewById(R.id.tvWechat);
		wechat.performClick();
		// The click fills the view only once an asynchronous answer arrives, so the text is polled
		// rather than read at once.
		waitFor(() -> "stand-in-Wechat".equals(wechat.getText().toString()));
		detail.findViewById(R.id.btnSave).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("stand-in-Wechat", backend.store.user("100001").wechat);
	}

	@Test
	public void passwordIsChangedOnlyWithMatchingNewAndRightOldPassword() throws Exception {
		UserDetailActivity detail = openProfile();
		detail.findViewById(R.id.btnEditPassword).performClick();
		final UserPasswordEditActivity edit = open(detail, UserPasswordEditActivity.class);
		type(edit, R.id.etOriPassword, "123456");
		type(edit, R.id.etPassword, "654321");
		type(edit, R.id.etQrPassword, "654320");
		edit.findViewById(R.id.btnSave).performClick();
		// No waitFor here: the mismatch between the new password and its confirmation is reported
		// by a toast before anything reaches the server.
		assertEquals(edit.getString(R.string.newPswdError), ShadowToast.getTextOfLatestToast());

		// etPassword still holds 654321 from the first try, so only the old password and the
		// confirmation need retyping.
		type(edit, R.id.etOriPassword, "111111");
		type(edit, R.id.etQrPassword, "654321");
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(() -> "原密码不正确".equals(alert(R.id.txt_msg)));
		// When the old password is wrong, the server's error appears in a dialog, the screen stays
		// open and the stored password is unchanged.
		assertFalse(edit.isFinishing());
		assertEquals("123456", backend.store.user("100001").password);

		type(edit, R.id.etOriPassword, "123456");
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("654321", backend.store.user("100001").password);
		// A successful change also rewrites the password kept in the preferences.
		assertEquals("654321", SharedUtil.getShareDate(edit, "password", 0));
	}

	@Test
	public void phoneIsChangedWithSmsCodeAndShownOnTheProfile() throws Exception {
		UserDetailActivity detail = openProfile();
		detail.findViewById(R.id.tvPhone).performClick();
		final UserPhoneResetActivity reset = open(detail, UserPhoneResetActivity.class);
		// The screen asks for the account password, 123456 for 100001, together with the new
		// number.
		type(reset, R.id.etPassword, "123456");
		type(reset, R.id.etPhone, "13900000009");
		reset.findViewById(R.id.btnGetValidcode).performClick();
		final String sent = reset.getString(R.string.sendValidAlert, "13900000009");
		waitFor(() -> sent.equals(alert(R.id.txt_msg)));
		// asking again at once only shows the wait
		reset.findViewById(R.id.btnGetValidcode).performClick();
		// Only a message of the form "请<n>秒后再获取验证码" is allowed here, whatever the remaining
		// seconds.
		assertTrue(alert(R.id.txt_msg), alert(R.id.txt_msg).matches("请\\d+秒后再获取验证码"));
		// The code is read from the backend rather than typed by hand.
		type(reset, R.id.etValid, backend.lastSmsCode("13900000009"));
		reset.findViewById(R.id.btnSave).performClick();
		waitFor(() -> reset.isFinishing());
		assertEquals("13900000009", backend.store.user("100001").phone);
		giveBack(detail, reset);
		assertEquals("13900000009", text(detail, R.id.tvPhone));
	}

	@Test
	public void phoneIsChangedOnAScreenOpenedBeforeTheLogin() throws Exception {
		// the credentials the login screen keeps, but no logged-in user yet: the screen logs in itself
		SharedUtil.setShareDate(RuntimeEnvironment.getApplication(), "userName", "100001", 0);
		SharedUtil.setShareDate(RuntimeEnvironment.getApplication(), "password", "123456", 0);
		final UserPhoneResetActivity reset = Robolectric.buildActivity(UserPhoneResetActivity.class).setup().get();
		// The screen's own login fills BaseActivity's user copy, which the later save needs.
		waitFor(() -> BaseActivity.copyUserData() != null);
		type(reset, R.id.etPassword, "123456");
		type(reset, R.id.etPhone, "13900000009");
		reset.findViewById(R.id.btnGetValidcode).performClick();
		// The backend records the code only after the request reaches it, so the test waits for
		// that record instead of the alert.
		waitFor(() -> backend.lastSmsCode("13900000009") != null);
		type(reset, R.id.etValid, backend.lastSmsCode("13900000009"));
		reset.findViewById(R.id.btnSave).performClick();
		waitFor(() -> reset.isFinishing());
		assertEquals("13900000009", BaseActivity.copyUserData().phone);
	}

	@Test
	public void logoutClearsCredentialsAndMainShowsLogin() throws Exception {
		// logIn returns the intent that the Login screen started, and MainActivity is built from
		// that intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestJkApplication.logIn("100001")).setup().get();
		main.woViewHolder.mnuSetting.performClick();
		UserDetailActivity detail = open(main, UserDetailActivity.class);
		detail.findViewById(R.id.btnLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Logging out after the confirmation sets result code 105 on the profile screen.
		assertEquals(105, shadowOf(detail).getResultCode());
		for (String key : new String[] { "userName", "password", "jid" }) {
			// Each credential key must read back as "", not as its old value.
			assertEquals(key, "", SharedUtil.getShareDate(detail, key, 0));
		}
		giveBack(main, detail);
		assertTrue(main.isFinishing());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// assertEquals demands exactly FLAG_ACTIVITY_CLEAR_TOP, so no other flag may be set on the
		// login intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
	}

	/** Logs in as 100001 on the Login screen and opens UserDetailActivity. */
	private static UserDetailActivity openProfile() throws Exception {
		// The intent that logIn returns is not needed; the profile screen is built directly and
		// uses the logged-in state.
		TestJkApplication.logIn("100001");
		return Robolectric.buildActivity(UserDetailActivity.class).setup().get();
	}

	private static View sheetItem(int index) {
		// Action-sheet items are the children of lLayout_content in the latest dialog, counted
		// from 0.
		return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(index);
	}

	private static Bitmap picture(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Only the size of the bitmap matters to the tests; the fill just gives it content.
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	private static int width(ImageView view) {
		Drawable d = view.getDrawable();
		// Also returns 0 when there is no drawable, because instanceof is false for null, so a
		// waitFor on the width keeps waiting.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}
}
