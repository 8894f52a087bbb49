/*
 * Shows the current user's profile and lets them edit and save it. Views are sized from the screen
 * width, and a copy of the user data is displayed. The profile and the province/city list are then
 * fetched with GetServerInfoTask. Edits come back two ways: child activities report through
 * onActivityResult, keyed by request code, and dialogs and server tasks report through
 * taskFinishCallback, keyed by result code. Each updates userBean, its TextView and the hasEdit
 * flag, which finish() checks before closing. Pictures go through pick, crop, JPEG and
 * UploadFileTask, and uploadIS carries the bytes from the crop result to the upload.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import net.selbedor.common.InputInfoActivity;
import net.selbedor.common.SelectHangyeActivity;
import net.selbedor.common.bean.CityBean;
import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.CommonSheetDialog;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.FaceUtil;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;
import net.selbedor.ePoster.task.UploadFileTask;
import net.selbedor.ePoster.util.ImageLoaderUtil;
import net.selbedor.ePoster.util.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener, ActivityInterface,
		PlatformActionListener {
	private LinearLayout topBarBg;
	private ImageView imageHeader;
	private ImageView imageFace;
	private TextView tvUsername;
	private TextView tvSign;
	private TextView tvPhone;
	private TextView tvNick;
	private TextView tvCity;
	private TextView tvBirthday;
	private TextView tvSex;
	private TextView tvZhiye;
	private TextView tvWechat;

	private Button btnEditPassword;
	private Button btnReturn;
	private Button btnLogout;
	/**
	 * Set by any branch that changes a shown value; while true, finish() asks for confirmation
	 * instead of closing.
	 */
	private boolean hasEdit = false;
	/**
	 * Raw province/city data from the server (result 15); it stays empty until that request
	 * succeeds, and selProvince uses the emptiness to decide whether to fetch first.
	 */
	private String provinceCity = "";
	/**
	 * Remembers that the user tapped the city before the list arrived, so case 15 can open the
	 * picker as soon as it loads.
	 */
	private boolean showSelProvince = false;

	private Button btnSave;

	private PullableScrollView scrollView;
	private PullToRefreshLayout refreshScrollView;
	private LinearLayout signInfoBar;

	private UserBean userBean;
	/**
	 * JPEG bytes from the last crop; they are kept so the retry codes 6 and 11 can upload the same
	 * stream again.
	 */
	private ByteArrayInputStream uploadIS = null;
	/**
	 * Carries the ShareSDK platform and this activity as message 101 from onComplete; case 101 in
	 * taskFinishCallback expects that Platform.
	 */
	private MessageHandler handler = new MessageHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs before initData, because
		// initData attaches listeners to the views initView looked up.
		this.setContentView(R.layout.user_detail);
		super.onCreate(savedInstanceState);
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
	 * Looks up views and sizes them from the screen width so the header, avatar and sign bar
	 * overlap. With a 1080-pixel width, the header is 1080x810 and the avatar is 270x270. The
	 * avatar's -135 top margin pulls it half over the header's bottom edge.
	 */
	private void initView() {
		topBarBg = (LinearLayout) this.findViewById(R.id.topBar);
		btnOk.setVisibility(View.GONE);
		imageHeader = (ImageView) this.findViewById(R.id.imageHeader);
		imageFace = (ImageView) this.findViewById(R.id.imageFace);
		tvUsername = (TextView) this.findViewById(R.id.tvUsername);
		tvSign = (TextView) this.findViewById(R.id.tvSign);
		tvPhone = (TextView) this.findViewById(R.id.tvPhone);
		tvNick = (TextView) this.findViewById(R.id.tvNick);
		tvCity = (TextView) this.findViewById(R.id.tvCity);
		tvWechat = (TextView) this.findViewById(R.id.tvWechat);
		tvBirthday = (TextView) this.findViewById(R.id.tvBirthday);
		tvSex = (TextView) this.findViewById(R.id.tvSex);
		tvZhiye = (TextView) this.findViewById(R.id.tvZhiye);
		btnEditPassword = (Button) this.findViewById(R.id.btnEditPassword);
		btnLogout = (Button) this.findViewById(R.id.btnLogout);
		btnReturn = (Button) this.findViewById(R.id.btnReturn);
		btnSave = (Button) this.findViewById(R.id.btnSave);
		signInfoBar = (LinearLayout) this.findViewById(R.id.signInfoBar);

		int color = this.getResources().getColor(R.color.transparent);
		topBarBg.setBackgroundColor(color);
		int screenWidth = this.getWidthCompatible();
		int width = screenWidth;
		int height = width * 3 / 4;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(0, 0, 0, 0);
		imageHeader.setLayoutParams(params);

		width = width / 4;
		RelativeLayout.LayoutParams faceParams = new RelativeLayout.LayoutParams(width, width);
		faceParams.addRule(RelativeLayout.BELOW, R.id.imageHeader);
		faceParams.setMargins(10, -width / 2, 0, 0);
		imageFace.setLayoutParams(faceParams);

		// At 1080 pixels this gives the sign bar a width of 720 and a left margin of 300, which
		// starts it just right of the avatar.
		width = screenWidth * 3 / 4 - 90;
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.setMargins(screenWidth / 4 + 30, 0, 0, 0);
		signInfoBar.setLayoutParams(lParams);

		scrollView = (PullableScrollView) this.findViewById(R.id.pullRefreshScroll);
		refreshScrollView = (PullToRefreshLayout) this.findViewById(R.id.refreshScrollView);
		// A negative top margin of one third of the header height (270 at 1080 wide) slides the
		// scroll area up over the header.
		int top = height / 3;
		RelativeLayout.LayoutParams sViewParams = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sViewParams.setMargins(0, -top, 0, 0);
		refreshScrollView.setLayoutParams(sViewParams);

	}

	private void initData() {
		oprTitle.setText(this.getString(R.string.person_detail));
		oprTitle.setVisibility(View.GONE);
		tvUsername.setOnClickListener(this);
		tvSign.setOnClickListener(this);
		tvNick.setOnClickListener(this);
		tvWechat.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvZhiye.setOnClickListener(this);
		tvSex.setOnClickListener(this);
		tvPhone.setOnClickListener(this);

		btnEditPassword.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		imageHeader.setOnClickListener(this);
		imageFace.setOnClickListener(this);

		// Both pull-to-refresh and load-more are switched off, so the scroll view only scrolls.
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);

		this.showUserDetailInfo();

		this.initShare();
	}

	private void initShare() {
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
	}

	/**
	 * When no user data is present, taskErrorCallback logs in with result code 16, and
	 * taskFinishCallback answers 16 by calling this method again.
	 */
	public void showUserDetailInfo() {
		if (!this.userBeanIsNull()) {
			this.userBean = this.copyUserData();
			this.showUserInfo();
			this.getUserDetailInfo();
			this.getProvinceCityList();
		} else {
			this.taskErrorCallback(16);
		}
	}

	/**
	 * Without a network nothing is sent and no message is shown, so a pending showSelProvince
	 * stays true.
	 */
	private void getProvinceCityList() {
		boolean netWorkIsOk = this.netWorkIsOk();
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "getProvinceCity";
			GetServerInfoTask task = new GetServerInfoTask(this, 15, -1, -1, 0);
			task.execute(url);
		}
	}

	/**
	 * 访问网络获取用户详细个人信息
	 */
	private void getUserDetailInfo() {
		boolean netWorkIsOk = this.netWorkIsOk();
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "getUserInfo";
			// The codes 13 and 14 are handled in taskFinishCallback (13 shows the fetched profile,
			// 14 repeats this request), and 0 is handled in taskSuccessCallback, which stores the
			// profile in the database.
			GetServerInfoTask task = new GetServerInfoTask(this, 13, 0, 14, 0);
			task.execute(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showUserInfo() {
		tvUsername.setText(userBean.userName);
		tvSign.setText(userBean.sign);
		tvPhone.setText(userBean.phone);
		tvNick.setText(userBean.nick);
		tvCity.setText(userBean.province + "-" + userBean.city);
		int age = userBean.getAge();
		String ageStr = age + this.getString(R.string.age_string);
		// An age of 0 means no birthday is set, so the "not set" text replaces "0" plus the age
		// suffix.
		if (age == 0) {
			ageStr = this.getString(R.string.tv_not_set);
		}
		tvBirthday.setText(ageStr);
		tvSex.setText(userBean.getSex());
		tvZhiye.setText(userBean.getHangye());
		tvWechat.setText(userBean.wechat);

		String header = userBean.header;
		ImageLoaderUtil.loadImageView(header, imageHeader, 0, R.drawable.ad_demo, R.drawable.ad_demo);

		String face = userBean.face;
		ImageLoaderUtil.loadImageView(face, imageFace, 360, R.drawable.face, R.drawable.face);

	}

	/**
	 * Confirming the dialog returns code 12, which clears hasEdit and calls finish again, so the
	 * second call reaches super.finish.
	 */
	@Override
	public void finish() {
		if (this.hasEdit) {
			int resultCode = 12;
			String title = this.getString(R.string.app_name);
			String message = this.getString(R.string.alertUserInfoChange);
			CommonDialog.confirmDialog(this, resultCode, title, message, null);
		} else {
			super.finish();
		}
	}

	/**
	 * The request codes passed here are read back in onActivityResult: 2 birthday, 3 industry, 4
	 * phone, and, through the helper methods, 1 city and 5 sign.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnEditPassword) {
			this.editPassword();
		} else if (v == btnLogout) {
			this.userLogout();
		} else if (v == btnReturn) {
			this.finish();
		} else if (v == btnSave) {
			this.saveUserInfo();
		} else if (v == tvBirthday) {
			Intent intent = new Intent(this, UserBirthdayActivity.class);
			this.startActivityForResult(intent, 2);
		} else if (v == tvSign) {
			this.setUserSign();
		} else if (v == tvNick) {
			this.setUserNick();
		} else if (v == tvCity) {
			this.selProvince();
		} else if (v == tvZhiye) {
			Intent intent = new Intent(this, SelectHangyeActivity.class);
			this.startActivityForResult(intent, 3);
		} else if (v == tvSex) {
			this.setUserSex();
		} else if (v == tvPhone) {
			Intent intent = new Intent(this, UserPhoneResetActivity.class);
			this.startActivityForResult(intent, 4);
		} else if (v == imageFace) {
			this.setFace();
		} else if (v == imageHeader) {
			this.setHeader();
		} else if (v == tvWechat) {
			this.setUserWechat();
		}
	}

	private void selProvince() {
		// The city picker needs the province/city data, so the first tap fetches it and lets case
		// 15 open the picker once it arrives.
		if ("".equals(provinceCity)) {
			this.showSelProvince = true;
			this.getProvinceCityList();
		} else {
			this.showSelProvince();
		}
	}

	private void showSelProvince() {
		Intent in = new Intent(this, SelectCityActivity.class);
		in.putExtra("province", provinceCity);
		this.startActivityForResult(in, 1);
	}

	private void userLogout() {
		String title = this.getString(R.string.app_name);
		String message = this.getString(R.string.alertLogoutMessage);
		// Confirmation returns code 3, which clears the stored login and closes with result 105.
		CommonDialog.confirmDialog(this, 3, title, message, null);
	}

	private void setFace() {
		String title = this.getString(R.string.tv_face);
		// The sheet reports the chosen source as code 4, and taskFinishCallback adds 6 to make the
		// request code. A pickType of 0 becomes 6, which crops the file at FaceUtil.facePath, and
		// 1 becomes 7, which crops the returned URI.
		CommonSheetDialog.setPicture(this, title, 4);
	}

	private void setHeader() {
		String title = this.getString(R.string.tv_header);
		// Same flow as setFace, but code 9 adds 9 to the pick type, giving requests 9 or 10, and
		// the crop result comes back as 11.
		CommonSheetDialog.setPicture(this, title, 9);
	}

	private void setUserSex() {
		// The chosen sex comes back as an Integer under code 0.
		CommonSheetDialog.setSex(this, 0, userBean.sex);
	}

	private void setUserNick() {
		String title = this.getString(R.string.title_nick_set);
		// The entered nick comes back as a String under code 1.
		CommonDialog.promptDialog(this, 1, title, userBean.nick);
	}

	private void setUserWechat() {
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		// Removing the stored account forces a fresh authorization, so the user info returned
		// belongs to whoever signs in now.
		wechat.removeAccount();
		wechat.setPlatformActionListener(this);
		wechat.SSOSetting(true);
		wechat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// 8: user info request
		if (action == 8) {
			Message msg = new Message();
			msg.what = 101;
			this.handler.setObjectData(platform);
			this.handler.setObject(this);
			this.handler.sendMessage(msg);
		}
		System.out.println(res);
		System.out.println("------User Name ---------"
				+ platform.getDb().getUserName());
		System.out.println("------User ID ---------"
				+ platform.getDb().getUserId());
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		ToastLog.toast("授权错误");
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ToastLog.toast("授权取消");
		if (action == 8) {
			ToastLog.toast("授权取消");
		}
	}
	
	private void setUserSign() {
		String title = this.getString(R.string.title_sign_set);
		Intent intent = new Intent(this, InputInfoActivity.class);
		intent.putExtra("title", title);
		// The entered text comes back under request 5 with result 1, in the "message" extra.
		intent.putExtra("maxLength", 200);
		intent.putExtra("message", userBean.sign);
		intent.putExtra("resultCode", 1);
		this.startActivityForResult(intent, 5);
	}

	private void editPassword() {
		Intent intent = new Intent(this, UserPasswordEditActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Sends every editable field, not just the changed ones, as name=value arguments. Result 7
	 * clears hasEdit, writes the bean to shared data and closes; 1 stores it in the database; 8
	 * repeats this save. Without a network nothing happens.
	 */
	private void saveUserInfo() {
		boolean netWorkIsOk = this.netWorkIsOk();
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "editUserInfo";
			String header = this.userBean.header;
			String face = this.userBean.face;
			String sign = this.userBean.sign;
			String nick = this.userBean.nick;
			String pId = this.userBean.pId;
			String cId = this.userBean.cId;
			String birthday = this.userBean.birthday;
			int sex = this.userBean.sex;
			int hangye = this.userBean.hangye;
			String wechat = this.userBean.wechat;
			GetServerInfoTask task = new GetServerInfoTask(this, 7, 1, 8, 0);
			task.execute(url, "header=" + header, "face=" + face, "sign=" + sign, "nick=" + nick, "pId=" + pId,
					"cId=" + cId, "birthday=" + birthday, "sex=" + sex, "hangye=" + hangye, "wechat=" + wechat);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 2) {
				int pIndex = data.getIntExtra("pIndex", 0);
				String province = data.getStringExtra("province");
				int cIndex = data.getIntExtra("cIndex", 0);
				String city = data.getStringExtra("city");
				CityBean cityBean = new CityBean(0, pIndex, province, cIndex, city);
				// The comparison runs before the fields are overwritten, so hasEdit is set only
				// when the province or city actually differs.
				if (!cityBean.province.equals(userBean.province) || !cityBean.city.equals(userBean.city)) {
					this.hasEdit = true;
				}
				userBean.province = province;
				userBean.city = city;
				userBean.pId = cityBean.getProvinceCode();
				userBean.cId = cityBean.getCityCode();
				// The province code followed by the city code, joined as strings.
				userBean.cityCode = userBean.pId + userBean.cId;
				tvCity.setText(userBean.province + "-" + userBean.city);
			}
			break;
		case 2:
			if (resultCode == 1) {
				int year = data.getIntExtra("year", 0);
				int month = data.getIntExtra("month", 0);
				int date = data.getIntExtra("date", 0);
				// 1: year, 2: month, 3: date
				if (!(year == userBean.getBirthday(1) && month == userBean
						.getBirthday(2) && date == userBean.getBirthday(3))) {
					this.hasEdit = true;
				}
				// The age shown here is recomputed from the new birthday.
				userBean.setBirthday(year, month, date);
				tvBirthday.setText(userBean.getAge() + "" + this.getString(R.string.age_string));
			}
			break;
		case 3:
			if (resultCode == 4) {
				int hangyeId = data.getIntExtra("hangyeIndex", 0);
				if (!(this.userBean.hangye == hangyeId)) {
					this.hasEdit = true;
				}
				userBean.hangye = hangyeId;
				tvZhiye.setText(this.userBean.getHangye());
			}
			break;
		case 4:
			// The phone is updated without setting hasEdit, so a phone change alone does not
			// trigger the unsaved-changes prompt.
			if (resultCode == 1) {
				String phone = data.getStringExtra("phone");
				userBean.phone = phone;
				tvPhone.setText(phone);
			}
			break;
		case 5:
			if (resultCode == 1) {
				String message = data.getStringExtra("message");
				if (!message.equals(userBean.sign)) {
					this.hasEdit = true;
				}
				userBean.sign = message;
				tvSign.setText(message);
			}
			break;
		case 6:
			if (resultCode == Activity.RESULT_OK) {
				// Camera pick: the photo is read from the fixed file path and cropped, and the
				// crop result returns as request 8.
				FaceUtil.cropPhoto(this, Uri.fromFile(new File(FaceUtil.facePath)), 8);
			}
			break;
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				// Gallery pick: the returned URI is cropped instead.
				FaceUtil.cropPhoto(this, data.getData(), 8);
			}
			break;
		case 8:
			if (data != null) {
				Bundle extras = data.getExtras();
				Bitmap head = extras.getParcelable("data");
				if (head != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The crop is re-encoded as JPEG at quality 80 and kept in memory, so nothing
					// is written to disk before the upload.
					head.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					this.uploadIS = new ByteArrayInputStream(baos.toByteArray());
					this.startUploadFaceFile();
				}
			}
			break;
		case 9:
			if (resultCode == Activity.RESULT_OK) {
				// Header pictures use the same pick and crop flow as the face, with extra crop
				// arguments and the result returning as request 11.
				FaceUtil.cropPhoto(this, Uri.fromFile(new File(FaceUtil.facePath)), 11,
						4, 3, 400, 300);
			}
			break;
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				FaceUtil.cropPhoto(this, data.getData(), 11, 4,
						3, 400, 300);
			}
			break;
		case 11:
			if (data != null) {
				Bundle extras = data.getExtras();
				Bitmap head = extras.getParcelable("data");
				if (head != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					head.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					this.uploadIS = new ByteArrayInputStream(baos.toByteArray());
					this.startUploadHeaderFile();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The face and header uploads hit the same endpoint with the same field name. Only the codes
	 * differ: 5 stores the returned URL as the face, 6 retries, and 10 and 11 do the same for the
	 * header.
	 */
	public void startUploadFaceFile() {
		String url = ComArgs.webURL + "uploadFaceImages";
		int rCode = 5;
		int noLoginCode = 6;
		String filename = "head";
		UploadFileTask task = new UploadFileTask(this, rCode, noLoginCode, filename, uploadIS);
		task.execute(url);
	}

	public void startUploadHeaderFile() {
		String url = ComArgs.webURL + "uploadFaceImages";
		int rCode = 10;
		int noLoginCode = 11;
		String filename = "head";
		UploadFileTask task = new UploadFileTask(this, rCode, noLoginCode, filename, uploadIS);
		task.execute(url);
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
		switch (resultCode) {
		// After a successful save, the edited bean is written to the local database.
		case 1:
			UserDBManager dbMngr = new UserDBManager(this);
			dbMngr.createNewUser(this.userBean);
			break;
		// After the profile fetch, the server's "data" is parsed into a new bean and stored; a
		// parse failure is only printed.
		case 0:
			JSONObject json = (JSONObject) object;
			try {
				String jsonStr = json.getString("data");
				UserBean bean = new UserBean(jsonStr, false);
				dbMngr = new UserDBManager(this);
				dbMngr.createNewUser(bean);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		switch (resultCode) {
		case 0:
			// Sex, nick, sign and wechat all follow the same rule: compare with userBean, set
			// hasEdit on any difference, then store the value and update the view.
			int sex = (Integer) object;
			if (!(sex == userBean.sex)) {
				this.hasEdit = true;
			}
			userBean.sex = sex;
			tvSex.setText(userBean.getSex());
			break;
		case 13:
			// If parsing fails, the views are still refreshed from the current userBean.
			JSONObject rtnJSON = (JSONObject) object;
			try {
				String jsonStr = rtnJSON.getString("data");
				UserBean bean = new UserBean(jsonStr, false);
				this.copyUserDataShared(bean);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.showUserInfo();
			break;
		case 14:
			this.getUserDetailInfo();
			break;
		case 1:
			String nick = (String) object;
			if (!nick.equals(userBean.nick)) {
				this.hasEdit = true;
			}
			userBean.nick = nick;
			tvNick.setText(userBean.nick);
			break;
		case 2:
			String sign = (String) object;
			if (!sign.equals(userBean.sign)) {
				this.hasEdit = true;
			}
			userBean.sign = sign;
			tvSign.setText(sign);
			break;
		case 17:
			String wechat = (String) object;
			if (!wechat.equals(userBean.wechat)) {
				this.hasEdit = true;
			}
			userBean.wechat = wechat;
			tvWechat.setText(userBean.wechat);
			break;
		case 4:
			int pickType = (Integer) object;
			// The request code is the pick type plus 6, so onActivityResult's case 6 or 7 chooses
			// how the picture is read.
			FaceUtil.pickPictrue(this, pickType, pickType + 6);
			break;
		case 9:
			int headerPickType = (Integer) object;
			FaceUtil.pickPictrue(this, headerPickType, headerPickType + 9);
			break;
		case 3:
			// Logging out removes the stored userName, password and jid before returning to the
			// login screen.
			SharedUtil.clearDate(this, "userName", SharedUtil.TYPE_STRING);
			SharedUtil.clearDate(this, "password", SharedUtil.TYPE_STRING);
			SharedUtil.clearDate(this, "jid", SharedUtil.TYPE_STRING);
			this.showLoginActivity();
			break;
		case 12:
			this.hasEdit = false;
			this.finish();
			break;
		case 5:
			JSONObject json = (JSONObject) object;
			// If the response has no "data" entry, face stays empty and nothing changes, so a
			// failed upload leaves the old picture.
			String face = "";
			try {
				face = json.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!"".equals(face)) {
				this.hasEdit = true;
				userBean.face = face;
				ImageLoaderUtil.loadImageView(face, imageFace, 360, R.drawable.face, R.drawable.face);
			}
			break;
		case 6:
			this.startUploadFaceFile();
			break;
		case 10:
			json = (JSONObject) object;
			String header = "";
			try {
				header = json.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!"".equals(header)) {
				this.hasEdit = true;
				userBean.header = header;
				ImageLoaderUtil.loadImageView(header, imageHeader, 0, R.drawable.ad_demo, R.drawable.ad_demo);
			}
			break;
		case 11:
			this.startUploadHeaderFile();
			break;
		case 7:
			this.hasEdit = false;
			// Reached after the save request; the saved bean goes to shared data before the screen
			// closes, and hasEdit is cleared first so finish does not prompt.
			this.copyUserDataShared(this.userBean);
			this.finish();
			break;
		case 8:
			this.saveUserInfo();
			break;
		case 15:
			rtnJSON = (JSONObject) object;
			try {
				// Stored even when the picker is not waiting, so later taps open it without
				// another request.
				this.provinceCity = rtnJSON.getString("data");
				if (this.showSelProvince) {
					this.showSelProvince = false;
					this.showSelProvince();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 16:
			this.showUserDetailInfo();
			break;
		case 101:
			Platform platform = (Platform) object;
			
			PlatformDb db = platform.getDb(); //获取数平台数据DB
			ToastLog.toast("PlatformDb:" + db);
			//通过DB获取各种数据
			String userName = platform.getDb().getUserName();
			String userId = platform.getDb().getUserId();
			ToastLog.toast("userName:" + userName + ",userId:" + userId);
			this.taskFinishCallback(17, userId);
			break;
		default:
			break;
		}
	}

	private void showLoginActivity() {
		Intent in = new Intent();
		// Result 105 tells the caller to show the login screen.
		this.setResult(105, in);
		this.finish();
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// The stored credentials are reused to log in again; resultCode is passed on so the
		// request that failed (for example 16) can be retried.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
		// Only code 0 shows the no-network message; other failures are silent.
		switch (resultCode) {
		case 0:
			String message = this.getString(R.string.networkNotConnect);
			ToastLog.toast(message);
			break;
		default:
			break;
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
