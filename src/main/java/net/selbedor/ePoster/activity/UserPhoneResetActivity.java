/*
 * Lets the user replace the account phone number in two server steps: request an SMS code for the
 * new number with the current password, then send number, password and code together. Both
 * requests run through GetServerInfoTask, and their results come back through the
 * ActivityInterface callbacks, where taskFinishCallback branches on the id. A resend cooldown is
 * held in leftSecond and canRecValidCode. A Timer task lowers the count once a second and posts it
 * through the shared MessageHandler, and at zero the callback relabels the button and allows
 * sending again. On success the stored user data is updated and the new number is returned as the
 * activity result.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.InputTools;
import net.selbedor.common.util.MobileUtil;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.util.MessageHandler;

public class UserPhoneResetActivity extends BaseActivity implements View.OnClickListener, ActivityInterface {
	private Button btnSave;
	private Button btnGetValidcode;
	private EditText etPhone, etPassword, etValid;
	private PullableScrollView scrollView;
	private Activity thisActivity;
	private UserBean userBean;
	private Timer timer;
	/**
	 * Seconds left before another code may be requested. It is read from SharedUtil at start and
	 * lowered by MyTimerTask on the timer thread.
	 */
	private int leftSecond = 0;
	/**
	 * Gates getValidCode: false while a countdown runs, and true when no cooldown was stored or
	 * once leftSecond reaches zero.
	 */
	private boolean canRecValidCode = false;
	/**
	 * MyTimerTask loads the current count and this activity into this handler before each
	 * sendMessage.
	 */
	MessageHandler handler = new MessageHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate runs; initView and initData then use the
		// base class fields btnOk and oprTitle.
		setContentView(R.layout.phone_reset);
		super.onCreate(savedInstanceState);
		thisActivity = this;
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		super.btnOk.setVisibility(View.GONE);
		etPhone = (EditText) this.findViewById(R.id.etPhone);
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		etValid = (EditText) this.findViewById(R.id.etValid);
		btnSave = (Button) this.findViewById(R.id.btnSave);
		btnGetValidcode = (Button) this.findViewById(R.id.btnGetValidcode);
		// 视图容器
		scrollView = (PullableScrollView) this.findViewById(R.id.pullRefreshScroll);
	}

	/**
	 * 填充视图数据
	 */
	private void initData() {
		super.oprTitle.setText(getString(R.string.title_phone_reset));
		btnSave.setOnClickListener(this);
		btnGetValidcode.setOnClickListener(this);
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);

		// A cooldown left from an earlier send is resumed here. With a delay of 0 the first tick
		// fires at once, so a stored 30 shows as 29 right away.
		leftSecond = SharedUtil.getLeftReceiveSecond(this);
		if (leftSecond > 0) {
			canRecValidCode = false;
			timer = new Timer();
			timer.schedule(new MyTimerTask(), 0, 1000);
		} else {
			canRecValidCode = true;
		}

		// Without user data a login is started with id -1 instead of copying the bean.
		if (!userBeanIsNull()) {
			userBean = copyUserData();
		} else {
			taskErrorCallback(-1);
		}
	}

	@Override
	public void finish() {
		// All three fields lose the keyboard before closing, including the close after a
		// successful save.
		InputTools.HideKeyboard(etPhone);
		InputTools.HideKeyboard(etPassword);
		InputTools.HideKeyboard(etValid);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks so no messages are posted for a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			this.saveNewPhone();
		} else if (v == btnGetValidcode) {
			this.getValidCode();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getValidCode() {
		boolean isOk = netWorkIsOk();
		if (isOk) {
			// During the cooldown only a toast with the remaining seconds is shown, and no field
			// is checked.
			if (!canRecValidCode) {
				String toastString = thisActivity.getString(R.string.tv_reget_code);
				toastString = String.format(toastString, String.valueOf(leftSecond));
				ToastLog.toast(toastString);
			} else {
				// Checks run in order (password, empty phone, phone format, stored receive state),
				// and the first failure shows its dialog and stops.
				String password = etPassword.getText().toString().trim();
				if ("".equals(password)) {
					String alertDialogTitle = getString(R.string.alertDialogTitle);
					String msg = getString(R.string.noPasswordAlert);
					CommonDialog.alertDialog(UserPhoneResetActivity.this, -1, alertDialogTitle, msg, null);
					return;
				}
				String phone = etPhone.getText().toString().trim();
				if ("".equals(phone)) {
					String alertDialogTitle = getString(R.string.alertDialogTitle);
					String msg = getString(R.string.noPhoneAlert);
					CommonDialog.alertDialog(UserPhoneResetActivity.this, -1, alertDialogTitle, msg, null);
					return;
				}
				// 判断是否手机号码格式
				boolean chkTel = MobileUtil.checkMobile(phone);
				// 如果不符合手机号码格式，则提示
				if (!chkTel) {
					String alertDialogTitle = getString(R.string.alertDialogTitle);
					String msg = getString(R.string.alertPhoneFormatError);
					CommonDialog.alertDialog(UserPhoneResetActivity.this, -1, alertDialogTitle, msg, null);
					return;
				}
				// 判断是否可以接收验证码
				int canRcvState = SharedUtil.getCanReceiveValidate(this);
				// State 0 is the only state that sends the request; 1 and 2 explain why no code
				// can be sent yet.
				if (canRcvState == 0) {
					String url = ComArgs.webURL + "sendResetPhoneValidSMS";
					// 异步任务通讯
					GetServerInfoTask task = new GetServerInfoTask(this, 0, -1, 1, 0);
					// The code request carries the new phone and the current password as form
					// pairs after the URL.
					task.execute(new String[] { url, "phone=" + phone, "password=" + password });
				} else {
					String alertDialogTitle = getString(R.string.alertDialogTitle);
					String alertMsg = getString(R.string.validCanReRecvAlert);
					if (canRcvState == 1) {
						long oldDate = SharedUtil.getValidateCodeDate(this);
						long curDate = System.currentTimeMillis();
						// The window is 100000 ms. With 40500 ms elapsed this gives (100000 -
						// 40500) / 1000 = 59, since integer division truncates.
						int leftSeconds = (int) ((100000 - (curDate - oldDate)) / 1000);
						alertMsg = getString(R.string.validCanReRecvAlert);
						alertMsg = String.format(alertMsg, leftSeconds);
					} else if (canRcvState == 2) {
						// Any state other than 1 or 2 keeps the unformatted validCanReRecvAlert
						// text.
						alertMsg = getString(R.string.validTimesOutAlert);
					}
					CommonDialog.alertDialog(UserPhoneResetActivity.this, -1, alertDialogTitle, alertMsg, null);
				}
			}
		}
	}

	/**
	 * 保存用户的新手机号
	 */
	private void saveNewPhone() {
		boolean isOk = netWorkIsOk();
		if (isOk) {
			// Unlike getValidCode, the save path does not check the phone format; it only requires
			// the three fields to be non-empty.
			boolean canRegister = chkInput();
			if (canRegister) {
				String phone = etPhone.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				String valid = etValid.getText().toString().trim();

				String url = ComArgs.webURL + "resetUserPhone";
				// 异步任务通讯
				GetServerInfoTask task = new GetServerInfoTask(this, 2, -1, 3, 0);
				// The save request adds the SMS code as valid= to the same phone and password
				// pairs.
				task.execute(new String[] { url, "phone=" + phone, "password=" + password, "valid=" + valid });
			}
		}
	}

	/**
	 * 检查输入
	 */
	private boolean chkInput() {
		boolean ok = false;
		String phone = etPhone.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		String valid = etValid.getText().toString().trim();
		String msg = "";
		String alertDialogTitle = getString(R.string.alertDialogTitle);
		// Only the first empty field is reported, in the order password, phone, code.
		if ("".equals(password)) {
			msg = getString(R.string.noPasswordAlert);
			CommonDialog.alertDialog(UserPhoneResetActivity.this, -1, alertDialogTitle, msg, null);
		} else if ("".equals(phone)) {
			msg = getString(R.string.noPhoneAlert);
			CommonDialog.alertDialog(UserPhoneResetActivity.this, -1, alertDialogTitle, msg, null);
		} else if ("".equals(valid)) {
			msg = getString(R.string.noValidAlert);
			CommonDialog.alertDialog(UserPhoneResetActivity.this, -1, alertDialogTitle, msg, null);
		} else {
			ok = true;
		}
		return ok;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 任务完成回调
	 * 
	 * @param id
	 *            返回的意图标志
	 * @param rtnObject
	 *            返回的值
	 */
	@Override
	public void taskFinishCallback(int id, Object rtnObject) {
		// The ids come from the task constructors above: 0 and 2 mean success, and 1 and 3 repeat
		// the request. Id 100 comes from the timer tick through MessageHandler.
		if (id == 0) {
			// The confirmation dialog quotes the number currently in etPhone, read again from the
			// field.
			String title = getString(R.string.app_name);
			String phone = etPhone.getText().toString().trim();
			String alert = getString(R.string.sendValidAlert);
			alert = String.format(alert, phone);
			CommonDialog.alertDialog(UserPhoneResetActivity.this, -1, title, alert, null);
			// Only this branch writes to SharedUtil after a code request.
			SharedUtil.writeValidateCodeTimes(this);
		} else if (id == 1) {
			getValidCode();
		} else if (id == 2) {
			String phone = etPhone.getText().toString().trim();
			String alert = getString(R.string.alertResetPhoneSuccess);
			ToastLog.toast(alert);
			// 更新当前新号码
			userBean = copyUserData();
			userBean.phone = phone;
			copyUserDataShared(userBean);
			// When the phone doubles as login name, the stored userName is updated too, so
			// taskErrorCallback's re-login uses the new number.
			if (userBean.usePhone) {
				SharedUtil.setShareDate(this, "userName", phone, SharedUtil.TYPE_STRING);
			}
			// UserDetailActivity (request 4) waits for result 1 with the new phone.
			Intent in = new Intent();
			in.putExtra("phone", phone);
			setResult(1, in);
			finish();
		} else if (id == 3) {
			saveNewPhone();
		} else if (id == 100) {
			String text = thisActivity.getString(R.string.btn_get_validcode);
			// Each tick relabels the button with the remaining seconds. At zero it restores the
			// default label, reopens sending and cancels the timer.
			if (leftSecond > 0) {
				canRecValidCode = false;
				text = thisActivity.getString(R.string.tv_reget_code);
				text = String.format(text, String.valueOf(leftSecond));
			} else {
				canRecValidCode = true;
				timer.cancel();
			}
			btnGetValidcode.setText(text);
		}
	}

	@Override
	public void taskSuccessCallback(int id, Object rtnObject) {
	}

	/**
	 * 业务出错的回调
	 * 
	 * @param id
	 *            返回的意图标志
	 */
	@Override
	public void taskErrorCallback(int id) {
		// The session is rebuilt with the stored credentials. The id is passed along,
		// so the failed request can be repeated after login.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, id, false, userName, password);
	}

	/**
	 * 任务失败回调
	 * 
	 * @param id
	 *            返回的意图标志
	 */
	@Override
	public void taskFailCallback(int id) {
		// Only id 0 shows the no-network toast; other ids fail silently.
		if (id == 0) {
			String networkNotConnect = getString(R.string.networkNotConnect);
			ToastLog.toast(networkNotConnect);
		}
	}

	/**
	 * 获取显示Context
	 */
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public void listViewBtnClick(Object btnObject) {
	}

	/**
	 * Runs on the Timer's background thread and touches no views; it only lowers the counter and
	 * hands it to the handler.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// One second per run, because initData schedules the task with a 1000 ms period.
			leftSecond = leftSecond - 1;
			Message m = new Message();
			m.what = 9;
			handler.setObjectData(leftSecond);
			handler.setObject(thisActivity);
			handler.sendMessage(m);
		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
