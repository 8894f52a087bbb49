/*
 * Shows the login form, fills it from credentials kept through SharedUtil and, unless the
 * launching intent carries a non-zero loginFail, logs in automatically one second later. Logging
 * in passes the trimmed field text to JkApplication.loginSystem with this screen as its
 * ActivityInterface. taskFinishCallback then gets code 0, which saves the credentials and opens
 * MainActivity, or code 1, which toasts the failure text. Five quick taps on the logo open a sheet
 * of ComArgs.listLine names, and the chosen name comes back as code 2 to switch ComArgs.curLine
 * and ComArgs.webURL.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selbedor.common.bean.NetworkLine;
import net.selbedor.common.control.CommonSheetDialog;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.arguments.ComArgs;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ActivityInterface {
	private EditText etUser,etPassword;
	private Button btnLogin,btnRegister,btnTest;
	private ImageView imgIcon;
	private TextView tvSelLine;
	private TextView tvForget;

	/**
	 * Read from the launching intent's loginFail extra, and 0 when the extra is missing. Any
	 * non-zero value still fills in the saved credentials but waits for a tap on the login button.
	 */
	private int loginFail = 0;//为0时自动登录

	/**
	 * Counts logo taps that each came within clickInterval milliseconds of the previous one;
	 * reaching 5 opens the line selection sheet and resets it to 0.
	 */
	private int clickCnt = 0;	//调试状态点击次数
	private int clickInterval = 1000;	//调试状态有效点击间隔
	private long lastClick = 0;	//上次点击事件
	private Handler handler = new Handler();	// automatic login: onCreate and onResume both ask for it, the last one runs

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		initView();
		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		etUser = (EditText) findViewById(R.id.etUser);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnTest = (Button) findViewById(R.id.btnTest);
		btnTest.setVisibility(View.GONE);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		tvSelLine = (TextView) findViewById(R.id.tvSelLine);
		tvForget = (TextView) findViewById(R.id.tvForget);

	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		loginFail = getIntent().getIntExtra("loginFail",0);
		
		int screenWidth = getWidthCompatible();
		int screenHeight = getHeightCompatible();
		// A square icon a quarter of the screen wide, with three-eighths margins on each side so
		// it is centered: on 1080 x 1920 this gives width 270, left and right 405, top 240.
		int width = screenWidth / 4;
		int left = screenWidth * 3 / 8;
		int top = screenHeight / 8;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		params.setMargins(left, top, left, 20);
		imgIcon.setLayoutParams(params);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnTest.setOnClickListener(this);
		tvSelLine.setOnClickListener(this);
		tvForget.setOnClickListener(this);
		imgIcon.setOnClickListener(this);

		// ComArgs.curLine must already be set when this screen opens, since its lineName is read
		// here without a check.
		tvSelLine.setText(ComArgs.curLine.lineName);
		
		setEtUser();
	}

	/**
	 * 获取屏幕适配后宽度
	 */
	@Override
	public int getWidthCompatible(){
		int width = WindowUtil.getDisplayMetrics(this)[0];
		return width;
	}

	/**
	 * 获取屏幕适配后高度
	 */
	public int getHeightCompatible(){
		int height = WindowUtil.getDisplayMetrics(this)[1];
		return height;
	}

	@Override
	protected void onResume() {
		setEtUser();
		super.onResume();
	}

	/**
	 * 如果有，调入用户名密码
	 */
	@SuppressWarnings("unchecked")
	private void setEtUser(){
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		// The fields are filled whenever the stored user name is not the empty string; the stored
		// password is copied as it is.
		if (!"".equals(userName)) {
			etUser.setText(userName);
			etPassword.setText(password);
			if(loginFail == 0){
				handler.removeCallbacksAndMessages(null);
				// startLogin reads the fields when the delayed task runs, so edits made within
				// that second are what gets sent.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startLogin();
					}
				}, 1000);
			}
		}
	}


	/**
	 * 退出APP
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back launches the home screen instead of finishing this activity; back, menu and home
		// all return false without calling super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){//后退键
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}else if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME){
			;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 点击事件
	 * btnLogin：点击登录按钮，登录
	 * btnRegister：点击注册按钮，跳转到注册界面
	 * tvSelLine：更改选择线路
	 * tvForget：忘记密码跳转
	 * imgIcon:进入调试模式：网络地址设定
	 */
	@Override
	public void onClick(View v) {
		if(v == btnLogin){
			startLogin();
		}else if (v == btnRegister) {
			Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivityForResult(intent, 0);
		}else if (v == tvSelLine) {
		}else if (v == tvForget) {
			Intent intent = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
			startActivityForResult(intent, 0);
		}else if(v == imgIcon){
			long nowT = System.currentTimeMillis();
			// Trace: taps at 0, 400, 800, 1200 and 1600 ms give counts 1 to 5 and open the sheet;
			// a gap over 1000 ms starts over at 1, while exactly 1000 ms still counts.
			if(nowT - lastClick > clickInterval){
				clickCnt = 1;
				lastClick = nowT;
			}else{
				clickCnt++;
				lastClick = nowT;
			}
			if(clickCnt >= 5){
				clickCnt = 0;
				ToastLog.toast("调试状态：" + "true");
				resetWebUrl();//设置网络地址
			}
		}else if(v == btnTest){
			Intent intent = new Intent(LoginActivity.this,AaaTestActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 点5次logo进入调试容器
	 */
	private void resetWebUrl(){
		String title = getString(R.string.title_webUrl_set);
		// Names are joined with commas and split back into the array the sheet shows; resultCode 2
		// matches the branch of taskFinishCallback that applies the chosen name.
		String names = "";
		int netCnt = ComArgs.listLine.size();
		if(netCnt > 0){
			names = ComArgs.listLine.get(0).lineName;
			for(int i=1; i<netCnt; i++){
				names += "," + ComArgs.listLine.get(i).lineName;
			}
		}
		int resultCode = 2;
		String[] lineNames = names.split(",");
		CommonSheetDialog.selItem(this, title, lineNames, resultCode);
	}

	/**
	 * 启动登录
	 */
	private void startLogin(){
		String userName = etUser.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		JkApplication.loginSystem(this, 0, true, userName, password);
	}

	/*
	 * @see net.selbedor.ePoster.activity.BaseActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 3 follows a line change made on another screen, so the base URL and the line label
		// are brought in line with ComArgs.curLine; code 11 replaces this screen with
		// MainActivity.
		if(resultCode == 3){//设置线路成功
			ComArgs.webURL = ComArgs.curLine.lineWeb;
			tvSelLine.setText(ComArgs.curLine.lineName);
		}else if(resultCode == 11){
			finish();
			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 任务完成回调：
	 * 0：登录成功
	 * 1：登录失败
	 * 2：点击调试模式，选定地址
	 */
	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		if(resultCode == 0){
			String userName = etUser.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			// Saving the trimmed field text is what lets the next launch fill the form and log in
			// automatically.
			SharedUtil.setShareDate(this, "userName", userName, SharedUtil.TYPE_STRING);
			SharedUtil.setShareDate(this, "password", password, SharedUtil.TYPE_STRING);

			// Finishing first removes the login screen from the back stack, so back from
			// MainActivity does not return here.
			finish();

			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(intent);

		}else if(resultCode == 1){
			String data =(String)object;
			ToastLog.toast(data);
		}else if(resultCode == 2){
			String lineName = (String)object;
			int netCnt = ComArgs.listLine.size();
			// The loop does not stop at a match, so with duplicate names the last match wins; with
			// no match curLine and webURL stay as they were and the toast shows the old URL.
			for(int i=0; i<netCnt; i++){
				NetworkLine line = ComArgs.listLine.get(i);
				if(lineName.equals(line.lineName)){
					ComArgs.curLine = line;
					ComArgs.webURL = ComArgs.curLine.lineWeb;
				}
			}
			ToastLog.toast(ComArgs.webURL);
		}
	}

	@Override
	public void taskFailCallback(int resultCode) {
		
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
		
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
