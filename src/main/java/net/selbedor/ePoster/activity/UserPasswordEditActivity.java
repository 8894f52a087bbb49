/*
 * Form for changing the password: the user enters the current password and the new one twice,
 * chkInput checks them, and editPassword sends them to the server's editPassword endpoint through
 * GetServerInfoTask when the network is up. Results come back through the ActivityInterface
 * callbacks. Code 0 saves the new password locally and closes the screen, and code 1 submits
 * again. A task error re-logs in with the stored credentials, and a failure with code 0 reports
 * that there is no connection.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.InputTools;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;

/**
 * 修改密码的Activity
 * 
 */
public class UserPasswordEditActivity extends BaseActivity
								implements View.OnClickListener,
											ActivityInterface{

	/**
	 * 用户输入的原始密码
	 */
	private EditText etOriPassword;
	
	/**
	 * 用户输入的密码
	 */
	private EditText etPassword;
	
	/**
	 * 用户输入的确认密码
	 */
	private EditText etQrPassword;
	
	/**
	 * 保存
	 */
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_password_edit);
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void initView(){
		btnOk.setVisibility(View.GONE);
		etOriPassword = (EditText)findViewById(R.id.etOriPassword);
		etPassword = (EditText)findViewById(R.id.etPassword);
		etQrPassword = (EditText)findViewById(R.id.etQrPassword);
		btnSave = (Button)findViewById(R.id.btnSave);
	}
	
	private void initData(){
		oprTitle.setText(getString(R.string.person_password_edit));
		//绑定保存按钮事件
		btnSave.setOnClickListener(this);
	}
	
	@Override
	public void finish() {
		// Every way of closing, including after a successful save, first hides the soft keyboard
		// for all three fields.
		InputTools.HideKeyboard(etOriPassword);
		InputTools.HideKeyboard(etPassword);
		InputTools.HideKeyboard(etQrPassword);
		super.finish();
	}

	@Override
	public void onClick(View view) {
		if(view == btnSave){
			//保存
			editPassword();
		}
	}
	
	/**
	 * 提交密码修改到服务器
	 */
	private void editPassword(){
		boolean chkInput = chkInput();
		if(chkInput){
			// When the network check fails, nothing is sent and this method shows no message.
			boolean netWorkIsOk = netWorkIsOk();
			if(netWorkIsOk){
				String oriPassword = etOriPassword.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				String qrPassword = etQrPassword.getText().toString().trim();
				// The endpoint is ComArgs.webURL plus "editPassword". Each parameter goes to the
				// task as a name=value string built from the trimmed text.
				String url = ComArgs.webURL+"editPassword";
				GetServerInfoTask task = new GetServerInfoTask(this,0,-1,1,0);
				task.execute(url,"oriPassword="+oriPassword,"password="+password,"qrPassword="+qrPassword);
			}
		}
	}
	
	/**
	 * 检查输入的数据是否符合要求
	 */
	private boolean chkInput(){
		boolean valid = false;
		String oriPassword = etOriPassword.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		String qrPassword = etQrPassword.getText().toString().trim();
		String alertMsg;
		// The checks run in order and stop at the first failure, showing a single toast: original
		// password empty, then either new field empty, then a mismatch. Input is trimmed, so "  "
		// counts as empty, and "abc" matches " abc ".
		if("".equals(oriPassword)){
			alertMsg = getString(R.string.alertOriPswdEmpty);
			ToastLog.toast(alertMsg);
		}else if("".equals(password) || "".equals(qrPassword)){
			alertMsg = getString(R.string.newPswdEmpty);
			ToastLog.toast(alertMsg);
		}else if(!password.equals(qrPassword)){
			alertMsg = getString(R.string.newPswdError);
			ToastLog.toast(alertMsg);
		}else{
			valid = true;
		}
		return valid;
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		// Saves the trimmed new password under "password", the key that taskErrorCallback reads
		// for re-login.
		if(resultCode == 0){//密码修改成功，把输入的新密码保存到本地
			String password = etPassword.getText().toString().trim();
			SharedUtil.setShareDate(this, "password", password,SharedUtil.TYPE_STRING);
			this.finish();
		}else if(resultCode == 1){//未登录，重新登录后继续修改密码
			this.editPassword();
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// Re-login uses the stored credentials, and the failing result code is passed on to
		// loginSystem.
		String userName = (String)SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String)SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
		// Only code 0 shows the not-connected toast; any other failure code shows nothing.
		if(resultCode == 0){
			String message = getString(R.string.networkNotConnect);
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

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
		
	}
	
}
