/*
 * Shows the app version, then after one second routes the user by their stored login state.
 * Without a stored user name it opens LoginActivity; with a name but no network it opens
 * LoginActivity with loginFail set to 1; otherwise it starts a login through
 * JkApplication.loginSystem with code 1. A later taskFinishCallback with code 1 opens
 * MainActivity, and taskErrorCallback with code -1 falls back to LoginActivity with loginFail 1.
 * Each of these routes also finishes the splash screen.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.ePoster.arguments.ComArgs;

/**
 * 欢迎界面
 * 
 */
public class SplashActivity extends BaseActivity implements ActivityInterface{
	
	/**
	 * 显示软件版本
	 */
	private TextView tvAppVer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		initView();
		initData();
	}
	
	/**
	 * 初始化界面组件
	 */
	private void initView(){
		tvAppVer = (TextView)findViewById(R.id.appVer);
	}

	private void initData(){
		tvAppVer.setText("V"+ComArgs._version.versionName);
		showLoginActivity();
	}
	
	/**
	 * 跟据用户是否登陆，显示不同的登陆页面
	 */
	public void showLoginActivity(){
		// The Handler is created on the main thread during onCreate, so the routing runs on that
		// thread after the one-second delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isFinishing()){// the user has left the splash screen: open nothing
					loadLoginActivity();
				}
			}
		}, 1000);
	}
	
	/**
	 * 打开的页面界面
	 */
	public void loadLoginActivity(){
		String userName = (String)SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String)SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		// An empty stored user name means there is no earlier login, so the plain login screen
		// opens.
		if(!"".equals(userName)){
			boolean netWorkIsOk = netWorkIsOk();
			if(!netWorkIsOk){
				//网络连接失败，跳转登陆页面，只显示登陆按钮
				this.finish();
				// finish() only marks the activity for closing, so startActivity on the next lines
				// still runs from this context.
				Intent mainIntent = new Intent(this,LoginActivity.class);
				mainIntent.putExtra("loginFail", 1);//只显示登陆按钮
				startActivity(mainIntent);
			}else{
				//如果用户之前登陆成功服务器，再次进入系统，重新登陆服务器验证登陆状态
				//资源加载成功后，自动跳转页面
				JkApplication.loginSystem(this, 1, false, userName,password);
			}
		}else{
			//跳转到登陆页面
			this.finish();
			Intent mainIntent = new Intent(this,LoginActivity.class);
			startActivity(mainIntent);
		}
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		// Code 1 is the code loadLoginActivity passes to loginSystem; any other code is ignored
		// here.
		if(resultCode == 1){
			this.finish();
			//显示首页
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		if(resultCode == -1){//登陆出错
			//重新登陆
			this.finish();
			Intent mainIntent = new Intent(this,LoginActivity.class);
			mainIntent.putExtra("loginFail", 1);//只显示登陆按钮
			startActivity(mainIntent);
		}
	}

	@Override
	public void taskFailCallback(int resultCode) {}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getClassName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void listViewBtnClick(Object object) {
		
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
		
	}

}
