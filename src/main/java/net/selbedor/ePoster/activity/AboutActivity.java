/*
 * Shows the "me" screen: app version, the logged-in user's nickname, ID and avatar, and menu rows
 * that open other screens. checkAppVersion starts a GetServerInfoTask, and the reply arrives in
 * taskFinishCallback case 0, where the server version code is compared with the installed one. The
 * clickable flag stops overlapping checks and is reset after a reply, a JSON error or a network
 * failure. When user data is missing, taskErrorCallback(16) passes the stored credentials to
 * JkApplication.loginSystem, and case 16 later calls showUserDetailInfo again. Five quick taps on
 * the avatar or on the version text open hidden screens.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selbedor.common.bean.UpdateInfo;
import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout.OnRefreshListener;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.util.ImageLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于界面,界面中有应用版本、检测新版本
 */
public class AboutActivity extends BaseActivity implements OnClickListener, ActivityInterface, OnRefreshListener{
	private Activity thisActivity;
	/**
	 * Filled by the version check and read later by the update button and by the download in case
	 * 2.
	 */
	UpdateInfo updateInfo = new UpdateInfo();
	private boolean clickable = true;
	private TextView appVer;
	private TextView txtUserInfo;
	private Button btnUpdate;
	private PullableScrollView scrollView;
	
	private RelativeLayout mnuSetting;
	private RelativeLayout mnuMyAD;
	private RelativeLayout mnuMyYhq;
	private RelativeLayout mnuFunc;
	private RelativeLayout mnuVersion;
	private ImageView imgIcon;
	
	private UserBean  userBean;			//当前登录过的用户信息

	//连续点击计数
	private int clickCnt = 0;
	/**
	 * Taps more than 1000 ms apart restart the count; the avatar and the version text share these
	 * counters.
	 */
	private int clickInterval = 1000;
	private long lastClick = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about);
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

	private void initView() {
		appVer = (TextView) findViewById(R.id.appVer);
		txtUserInfo = (TextView) findViewById(R.id.txtUserInfo);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		mnuSetting = (RelativeLayout) findViewById(R.id.menuSetting);
		mnuMyAD = (RelativeLayout) findViewById(R.id.menuMyAD);
		mnuMyYhq = (RelativeLayout) findViewById(R.id.menuMyYhq);
		mnuFunc = (RelativeLayout) findViewById(R.id.menuFunc);
		mnuVersion = (RelativeLayout) findViewById(R.id.menuVersion);
		scrollView = (PullableScrollView) findViewById(R.id.pullRefreshScroll);
		imgIcon = (ImageView) findViewById(R.id.imageIco);
		
		// The icon side is a sixth of the width, centred in a third of it; for 1080 that is a 180
		// px side with 90 px margins, and 90 + 180 + 90 = 360.
		int screenWidth = getWidthCompatible();
		int width = screenWidth / 6;
	    int left = (screenWidth / 3 - screenWidth / 6 )/2;
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
	    params.setMargins(left, 0, left, 0);
	    imgIcon.setLayoutParams(params);
	    
	}

	private void initData() {
		oprTitle.setText(getString(R.string.title_wo));
		//获取当前应用版本
		String version = ComArgs._version.versionName;
		appVer.setText("V " + version);
		
		btnOk.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		mnuSetting.setOnClickListener(this);
		mnuMyAD.setOnClickListener(this);
		mnuMyYhq.setOnClickListener(this);
		mnuFunc.setOnClickListener(this);
		mnuVersion.setOnClickListener(this);
		imgIcon.setOnClickListener(this);
		appVer.setOnClickListener(this);

		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);
		showUserDetailInfo();
	}
	
	
	/**
	 * 获取当前登录用户的基本信息，如：姓名，头像等
	 */
	public void showUserDetailInfo(){
		// A missing user triggers a stored-credential login instead of filling the view.
		boolean userIsNull = userBeanIsNull();
		if(!userIsNull){
			userBean = copyUserData();
			String userInfo = userBean.nick +"(ID:"+userBean.userName+")";    //showUserInfo
			txtUserInfo.setText(userInfo);
			String face = userBean.face;
			ImageLoaderUtil.loadImageView(face, imgIcon, 360, R.drawable.face, R.drawable.face);
		}else{
			taskErrorCallback(16);
		}	
	}

	@Override
	public void onClick(View view){
		if(view == btnOk) {
			Intent intent = new Intent(this,FriendAddActivity.class);
			startActivity(intent);
		}else if(view == mnuFunc){
            Intent intent = new Intent(this,FunctionViewActivity.class);
            startActivity(intent);
		}else if(view == mnuVersion){
			this.checkAppVersion();
		}else if(view == btnUpdate){       //版本升级
			// false is passed as the check flag, so the dialog uses whatever updateInfo already
			// holds.
			boolean needCheckVersion = false;
			JkApplication.showUpdataDialog(this, this.updateInfo, needCheckVersion);
		}else if(view == imgIcon){
			// Taps at 0, 400, 900, 1500 and 1900 ms count 1 to 5 and open the screen on the fifth,
			// after which the count returns to 0; any gap over 1000 ms starts again at 1.
			long now = System.currentTimeMillis();
			if(now - lastClick > clickInterval){
				clickCnt = 1;
				lastClick = now;
			}else{
				clickCnt++;
				lastClick = now;
			}
			
			if(clickCnt >= 5){
				clickCnt = 0;
				String url = "https://www.baidu.com";
				Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("viewUrl", url);
                thisActivity.startActivity(intent);
			}
		}else if(view == mnuSetting){
			Intent intent = new Intent(this, UserDetailActivity.class);
			startActivity(intent);
		}else if (view == this.mnuMyAD) {
			Intent intent = new Intent(this,MyGuanggaoListActivity.class);
			startActivity(intent);
		}else if(view == mnuMyYhq){
			//我的电子优惠券
			Intent intent = new Intent(this,YouhuiquanActivity.class);
			startActivity(intent);
		}else if(view == appVer){
			long now = System.currentTimeMillis();
			if(now - lastClick > clickInterval){
				clickCnt = 1;
				lastClick = now;
			}else{
				clickCnt++;
				lastClick = now;
			}
			
			if(clickCnt >= 5){
				clickCnt = 0;
				Intent intent = new Intent(this,AaTestActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 检查应用的版本
	 */
	private void checkAppVersion(){
		// While a check is in progress clickable is false, so further taps are ignored.
		if(clickable){
			if(netWorkIsOk()){
				clickable = false;
				String url = ComArgs.webURL + "getAppVersion";
				int backCallCode = -1;
				int noLoginCode = 1;
				int failedCode = 0;
				// Request code 0 routes the reply to case 0 of taskFinishCallback, and failed code
				// 0 matches case 0 of taskFailCallback, which resets clickable.
				GetServerInfoTask task = new GetServerInfoTask(this, 0, backCallCode, noLoginCode, failedCode);
				task.execute(url);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
		
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		switch (resultCode) {
		//检查版本
		case 0:
			JSONObject json = (JSONObject) object;
	    	try {
				String data = json.getString("data");
				// An empty data string skips the comparison, and clickable is still reset below.
				if(!"".equals(data)){
					JSONObject verJson = json.getJSONObject("data");
					updateInfo.version = verJson.getInt("version");
					updateInfo.versionName = verJson.getString("versionName");
					updateInfo.updateUrl = verJson.getString("updateUrl");
					updateInfo.needUpdate = verJson.getBoolean("needUpdate");
					updateInfo.description = verJson.getString("description");
					// A newer server version code with needUpdate set shows the update dialog at
					// once; otherwise a confirm dialog with request code 2 leads to case 2, which
					// downloads the APK.
					if(updateInfo.version > ComArgs._version.versionCode){
						if(updateInfo.needUpdate){
							JkApplication.showUpdataDialog(thisActivity, updateInfo, true);
						}else{
							String title = this.getString(R.string.app_name);
							String message = updateInfo.description;
							int requestCode = 2;
							CommonDialog.confirmDialog(this, requestCode, title, message, null);
						}
					}else{
						String message = getString(R.string.alertNoneedUpdate);
						ToastLog.toast(message);
					}
				}
				clickable = true;
			} catch (JSONException e) {
				e.printStackTrace();
				clickable = true;
			}
			break;
		
		case 1: 
			checkAppVersion();
			break;
			
		case 2:       //需要升级版本
			JkApplication.downLoadApk(thisActivity, updateInfo);
			break;
		case 16:
			showUserDetailInfo();
			break;
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// The stored user name and password are passed on with the same resultCode, so code 16
		// returns to case 16 in taskFinishCallback.
		String userName = (String) SharedUtil.getShareDate(thisActivity, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(thisActivity, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
		switch (resultCode) {
		case 0:
			String message = getString(R.string.networkNotConnect);
			ToastLog.toast(message);
			clickable = true;
			break;
		}
	}


	@Override
	public Context getContext() {
		return this;
	}


	@Override
	public String getClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public void listViewBtnClick(Object object) {
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDragging(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	
}
