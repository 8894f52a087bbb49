/*
 * Handles new-user registration with SMS validation. On creation it fetches the province/city list
 * (task type 2) and preselects a flagged city. It also resumes any SMS resend countdown saved in
 * SharedUtil, driven by a one-second Timer. Requesting a code (type 0) checks network, countdown,
 * phone format and SharedUtil's allowance; a finished send records the attempt and restarts the
 * countdown. Registering (type 1) validates the form, posts it, stores the phone and password, and
 * logs in. All server replies and countdown ticks arrive in taskFinishCallback, keyed by type.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.selbedor.common.bean.CityBean;
import net.selbedor.common.bean.ProvinceBean;
import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.iface.BaseBeanInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.MobileUtil;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.util.MessageHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		ActivityInterface {

	private EditText etPhone;
	private Button btnGetValidcode;
	private EditText etValid;

	private TextView etCity; // 选择所在城市

	private EditText etNick;
	private EditText etPassword;
	private EditText etQrPassword;

	private EditText etReferee;

	private Button btnRegister;

	private PullableScrollView scrollView;

	/**
	 * Only created while a resend countdown is running; cancelled when it reaches zero or the
	 * activity is destroyed.
	 */
	private Timer timer;

	/**
	 * chkCanSubmit refuses to register while this bean's pId is 0, so a province must be chosen or
	 * preselected.
	 */
	private CityBean cityBean = new CityBean();

	private int leftSecond = 0;

	/**
	 * Kept in step with leftSecond: false while the countdown is positive, true once it reaches
	 * zero.
	 */
	private boolean canRecValidCode = false; // 是否可以接收短信验证码，剩余等待秒数为正时不可接收

	/**
	 * Held so the timer task, where this refers to the task, can still reach the activity.
	 */
	private Activity thisActivity;

	MessageHandler handler = new MessageHandler();

	/**
	 * Holds the raw province/city JSON string; empty means the list has not arrived, which makes
	 * selProvince fetch it first.
	 */
	private String provinceCity = "";
	/**
	 * Remembers that the user tapped the city field before the list arrived, so the picker opens
	 * once the type 2 reply is handled.
	 */
	private boolean showSelProvince = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.regist_user);
		super.onCreate(savedInstanceState);

		// 当 android 系统大于等于 android-19 时调用(Android 4.4)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On API 19 and above the top bar gets a negative top margin equal to the status bar
			// height, shifting it up by that amount.
			LinearLayout topBar = ((LinearLayout) this
					.findViewById(R.id.topBar));
			if (topBar != null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				int statusBarHeight = this.getStatusBarHeight();
				params.setMargins(0, -statusBarHeight, 0, 0);
				topBar.setLayoutParams(params);
			}
		}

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

	private void initView() {
		etPhone = (EditText) this.findViewById(R.id.etPhone);
		btnGetValidcode = (Button) this.findViewById(R.id.btnGetValidcode);
		etValid = (EditText) this.findViewById(R.id.etValid);
		etCity = (TextView) this.findViewById(R.id.etCity);
		etNick = (EditText) this.findViewById(R.id.etNick);
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		etQrPassword = (EditText) this.findViewById(R.id.etQrPassword);
		etReferee = (EditText) this.findViewById(R.id.etReferee);
		btnRegister = (Button) this.findViewById(R.id.btnRegister);
		btnOk.setVisibility(View.GONE);

		scrollView = (PullableScrollView) this
				.findViewById(R.id.pullRefreshScroll);
	}

	private void initData() {
		this.btnGetValidcode.setOnClickListener(this);
		this.etCity.setOnClickListener(this);
		this.btnRegister.setOnClickListener(this);

		this.oprTitle.setText(getString(R.string.user_register));

		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);

		getProvinceCityList();
		checkLeftSecond();
	}

	private void getProvinceCityList() {
		boolean netWorkIsOk = this.netWorkIsOk(); // 检测网络是否连通
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "getProvinceCity";
			// Type 2 routes the reply to the branch of taskFinishCallback that stores provinceCity
			// and preselects a city.
			GetServerInfoTask task = new GetServerInfoTask(this,
					2, -1, -1, 0);
			task.execute(url);
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void checkLeftSecond() {
		// The timer starts at once with a one-second period, so with 60 seconds left the first
		// tick already drops it to 59.
		leftSecond = SharedUtil.getLeftReceiveSecond(this);
		if (leftSecond > 0) {
			canRecValidCode = false;
			timer = new Timer();
			timer.schedule(new MyTimerTask(), 0, 1000);
		} else {
			canRecValidCode = true;
		}
	}

	/**
	 * Runs on the Timer's own thread; it decrements the shared leftSecond and hands the value and
	 * the activity to the handler in a message with what 9.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			leftSecond--;
			Message message = new Message();
			message.what = 9;
			handler.setObjectData(leftSecond);
			handler.setObject(thisActivity);
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnGetValidcode) { // 获取短信验证码
			this.getValidCode();
		} else if (v == this.etCity) { // 选择城市
			this.selProvince();
		} else if (v == this.btnRegister) { // 用户注册请求
			this.regUser();
		}
	}

	private void selProvince() {
		// Tapping the city field before the list has loaded triggers a fetch; the picker then
		// opens from the type 2 branch.
		if ("".equals(provinceCity)) {
			showSelProvince = true;
			getProvinceCityList();
		} else {
			showSelProvince();
		}
	}

	private void showSelProvince() {
		// The picker receives the raw JSON string and answers with result code 2, read in
		// onActivityResult.
		Intent in = new Intent(this, SelectCityActivity.class);
		in.putExtra("province", provinceCity);
		this.startActivityForResult(in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled picker, leaves the current cityBean and label
		// unchanged.
		if (resultCode == 2) {
			int pId = data.getIntExtra("pIndex", 0);
			String province = data.getStringExtra("province");
			int cId = data.getIntExtra("cIndex", 0);
			String city = data.getStringExtra("city");

			this.cityBean = new CityBean(0, pId, province, cId, city);
			this.etCity.setText(cityBean.toString());
		}
	}

	// 获取短信验证码
	private void getValidCode() {
		boolean netWorkIsOk = this.netWorkIsOk(); // 检测网络是否连通
		if (netWorkIsOk) {
			// During the countdown no request is sent; a toast shows the seconds still to wait.
			if (!canRecValidCode) {
				String text = thisActivity
						.getString(R.string.tv_reget_code);
				ToastLog.toast(String.format(text,
						String.valueOf(leftSecond)));
			} else {
				String phone = etPhone.getText().toString().trim();
				if ("".equals(phone)) {
					String title = this.getString(R.string.alertDialogTitle);
					String noPhoneAlert = this.getString(R.string.noPhoneAlert);
					CommonDialog.alertDialog(this,
							-1, title, noPhoneAlert,
							null);
				} else {
					boolean isPhone = MobileUtil.checkMobile(phone);
					if (!isPhone) {
						String title = this.getString(R.string.alertDialogTitle);
						String noPhoneAlert = this
								.getString(R.string.alertPhoneFormatError);
						CommonDialog.alertDialog(this,
								-1, title,
								noPhoneAlert, null);
					} else {
						// 0 allows a send; for 1 the dialog shows the wait, for 2 a different
						// limit message, and any other value shows the unformatted wait message.
						int canRcvValid = SharedUtil
								.getCanReceiveValidate(this); // 是否能接收短信验证码
						if (canRcvValid == 0) { // 可以接收
							String url = ComArgs.webURL + "sendRegValidSMS";
							// Type 0 routes completion to the branch that records the send and
							// restarts the countdown.
							GetServerInfoTask task = new GetServerInfoTask(
									this,
									0,
									-1, 101,
									0);
							task.execute(url, "phone=" + phone);
						} else {
							String title = this
									.getString(R.string.alertDialogTitle);
							String alertMsg = this
									.getString(R.string.validCanReRecvAlert);
							if (canRcvValid == 1) {
								long datetime = SharedUtil
										.getValidateCodeDate(this);
								// The wait is 100000 ms minus the time since the last code, in
								// whole seconds; a code sent 40000 ms ago gives (100000 - 40000) /
								// 1000 = 60.
								int seconds = (int) ((100000L - (System
										.currentTimeMillis() - datetime)) / 1000);
								alertMsg = this
										.getString(R.string.validCanReRecvAlert);
								alertMsg = String.format(alertMsg, seconds);
							} else if (canRcvValid == 2) {
								alertMsg = this
										.getString(R.string.validTimesOutAlert);
							}

							CommonDialog.alertDialog(this,
									-1, title,
									alertMsg, null);
						}
					}
				}
			}
		}
	}

	// 用户注册请求
	private void regUser() {
		boolean netWorkIsOk = this.netWorkIsOk(); // 检测网络是否连通
		if (netWorkIsOk) {
			String phone = etPhone.getText().toString().trim();
			String valid = etValid.getText().toString().trim();
			String nick = etNick.getText().toString().trim();
			// The referee field is not validated and may be empty; it is sent as the userName
			// parameter.
			String refereeId = etReferee.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			String qrPassword = etQrPassword.getText().toString().trim();

			boolean canSubmit = chkCanSubmit(phone, valid, nick, refereeId,
					password, qrPassword);
			if (canSubmit) {
				String pId = this.cityBean.getProvinceCode();
				String cId = this.cityBean.getCityCode();

				String url = ComArgs.webURL + "registerUser";
				GetServerInfoTask task = new GetServerInfoTask(this,
						1, -1, 101, 0);
				task.execute(url, "phone=" + phone, "valid=" + valid,
						"nick=" + nick, "pId=" + pId, "cId=" + cId,
						"userName=" + refereeId, "password=" + password,
						"qrPassword=" + qrPassword);
			}
		}
	}

	private boolean chkCanSubmit(String phone, String valid, String nick,
			String refereeId, String password, String qrPassword) {
		// Checks run in a fixed order and only the first failure is reported, in a single dialog.
		// For example, a filled phone with empty code and nick shows only the missing-code alert.
		// Passwords are compared after trimming.
		boolean canSubmit = true;
		String title = this.getString(R.string.alertDialogTitle);
		String alertMsg = "";
		if ("".equals(phone)) {
			alertMsg = this.getString(R.string.noPhoneAlert);
		} else if ("".equals(valid)) {
			alertMsg = this.getString(R.string.noValidAlert);
		} else if ("".equals(nick)) {
			alertMsg = this.getString(R.string.noNickAlert);
		} else if (this.cityBean.pId == 0) {
			alertMsg = this.getString(R.string.noProvinceCityAlert);
		} else if ("".equals(password)) {
			alertMsg = this.getString(R.string.noPasswordAlert);
		} else if ("".equals(qrPassword)) {
			alertMsg = this.getString(R.string.noQrPasswordAlert);
		} else if (!password.equals(qrPassword)) {
			alertMsg = this.getString(R.string.passwordInputError);
		}

		if (!"".equals(alertMsg)) {
			canSubmit = false;
			CommonDialog.alertDialog(this, -1,
							title, alertMsg, null);
		}
		return canSubmit;
	}

	@Override
	public void taskSuccessCallback(int type, Object object) {
		
	}

	@Override
	public void taskFinishCallback(int type, Object object) {
		// Any exception in a branch is printed and swallowed, leaving the screen as it was.
		try {
			if (type == 1) { // 用户注册完成
				String phone = etPhone.getText().toString().trim();
				String password = etPassword.getText().toString().trim();

				// Saving the phone as user name lets later screens log in again with these stored
				// keys.
				SharedUtil.setShareDate(this, "userName", phone, SharedUtil.TYPE_STRING);
				SharedUtil.setShareDate(this, "password", password, SharedUtil.TYPE_STRING);
				
				JkApplication.loginSystem(this, 3, true, phone, password);
			} else if (type == 0) { // 获取短信验证码结束
				// Recording the send makes SharedUtil's allowance and remaining-seconds values
				// account for it; checkLeftSecond then starts a new countdown from them.
				SharedUtil.writeValidateCodeTimes(this);

				String phone = etPhone.getText().toString().trim();
				String sendValidAlert = this
						.getString(R.string.sendValidAlert);
				sendValidAlert = String.format(sendValidAlert, phone);
				String title = getString(R.string.app_name);
				CommonDialog.alertDialog(this,
						-1, title,
						sendValidAlert, null);
				this.checkLeftSecond();
			} else if (type == 100) { // 倒计时提示
				String text = thisActivity
						.getString(R.string.btn_get_validcode);

				// While seconds remain the button shows them; at zero the label resets and
				// receiving is allowed again.
				if (this.leftSecond > 0) {
					canRecValidCode = false;
					text = thisActivity
							.getString(R.string.tv_reget_code);
					text = String.format(text,
							String.valueOf(leftSecond));
				} else {
					canRecValidCode = true;
					// timer cannot be null here because only a running timer produces these ticks.
					timer.cancel();
				}

				btnGetValidcode.setText(text);
			} else if (type == 2) {
				JSONObject rtnJSON = (JSONObject) object;
				// The raw string is kept in provinceCity even if parsing below fails, so the
				// picker still gets the data.
				provinceCity = rtnJSON.getString("data");
				
				try {
					JSONArray jsonArr = new JSONArray(provinceCity);
					int len = jsonArr.length();
					
					if (len > 0) {
						JSONObject json;
						ProvinceBean province;
						boolean hasChecked = false;
						List<BaseBeanInterface> list;
						
						for (int i = 0; i < len; i++) {
							json = jsonArr.getJSONObject(i);
							province = new ProvinceBean(json);
							// cityBean takes each inspected city in turn, so after the scan it
							// holds the first flagged city found, or the last city scanned in a
							// flagged province.
							if (province.flag == 1) {
								list = province.listCity;
								for (int j = 0; j < list.size(); j++) {
									cityBean = (CityBean)list.get(j);
									if (cityBean.flag == 1) {
										this.etCity.setText(cityBean.toString());
										hasChecked = true;
										break;
									}
								}
								
								if (hasChecked) {
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The flag is cleared before opening, so a later tap does not reopen the picker by
				// itself.
				if (showSelProvince) {
					showSelProvince = false;
					showSelProvince();
				}
			} else if (type == 3) {
				// Result code 11 tells the calling activity that registration and login went
				// through.
				Intent in = new Intent();
				this.setResult(11, in);
				this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void taskErrorCallback(int type) {
	}

	@Override
	public void taskFailCallback(int type) {
		// Only type 0, an unreachable server, produces a toast; other failure types are ignored.
		if (type == 0) { // 提示服务器连接不上
			String message = this.getString(R.string.networkNotConnect);
			ToastLog.toast(message);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getClassName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void listViewBtnClick(Object object) {
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
