/*
 * Shows one poster in detail and lets the user favorite it, share it and dial its phone number.
 * The poster comes from shared storage under "curPoster" and is laid out as image panes in two
 * columns, with an address and phone bar below them. Every server request goes through a
 * GetServerInfoTask whose result codes return to taskFinishCallback, and the share info reply
 * there resets the share and favorite flags that later clicks check. The hideBar extra picks the
 * mode: 1 hides the bottom tools, and 2 treats the poster as opened from the favorites list.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.List;

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.CommonSheetDialog;
import net.selbedor.common.control.MyAlertDialog;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.PosterBean;
import net.selbedor.ePoster.bean.PosterContentBean;
import net.selbedor.ePoster.control.PosterImagePane;
import net.selbedor.ePoster.util.ScoreUtil;

import org.json.JSONObject;

public class PosterDetailActivity extends BaseActivity implements OnClickListener, ActivityInterface{
	/**
	 * Besides 0 and 1, the value 2 is also handled: the favorite button starts as a cancel button,
	 * the share button is hidden or shows earned stats, and finish hands the ad id back.
	 */
	private int hideBar = 0;	//0为正常展示，1为隐藏最下收藏与分享的工具栏
	/**
	 * When true, initData also asks the server for a fresh poster, whose reply replaces posterBean
	 * and redraws the panes.
	 */
	private boolean needReget = false;//是否需要重新拉取PosterBean
	/**
	 * canMmShare guards the in-app share (flag 0), and canWcmShare and canQzShare hide their rows
	 * in the share dialog. These three are only ever cleared after start, by a zero max count or
	 * by the share info reply.
	 */
	private boolean canMmShare = true;
	private boolean canWcmShare = true;
	private boolean canQzShare = true;
	/**
	 * True means the next favorite click adds the poster, and false means it cancels it. The share
	 * info reply sets it either way from the server's "shoucang" value.
	 */
	private boolean canShoucang = true;
	
	private RelativeLayout posterDetail;
	private Button btnShare;
	private Button btnShoucang;
	private LinearLayout userInfoBar;
	private TextView tvAddress;
	private TextView tvPhone;
	private Button btnCall;
	private LinearLayout btnBar;
	private PosterImagePane _leftPane;
	private PosterImagePane _rightPane;
	private PullableScrollView scrollView;
	private PosterBean posterBean;
	/**
	 * Set by the share dialog buttons before share2 runs. It is sent as "flag" to posterShare and
	 * checkCanRelay, and it picks the branch in showShareResult and share2Platform.
	 */
	private int shareFlag = 0;//0=发给妹妹,1=发微信朋友圈,2=发Qzone,3=发qq
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.poster_detail);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both extras must be read before initView and initData, which branch on them.
		hideBar = intent.getIntExtra("hideBar", 0);
		needReget = intent.getBooleanExtra("needReget", false);
		initView();
		initData();
	}
	
	
	/**
	 * In favorites mode the result code 1 with the adId is set only when canShoucang is true
	 * again, that is after the favorite was cancelled. The null check covers initData closing the
	 * screen when no poster is stored.
	 */
	public void finish() {
		if(hideBar == 2 && canShoucang && posterBean != null){
			Intent in = new Intent();
			in.putExtra("adId", posterBean.adId);
			setResult(1, in);
		}
		super.finish();
	}
	
	
	private void initView(){
		posterDetail = (RelativeLayout) findViewById(R.id.posterDetail);
		btnShare = (Button)findViewById(R.id.btnShare);
		btnShoucang = (Button)findViewById(R.id.btnShoucang);
		btnFavorite.setVisibility(View.VISIBLE);
		userInfoBar = (LinearLayout) findViewById(R.id.userInfoBar);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPhone = (TextView) findViewById(R.id.tvAdPhone);
		tvPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnBar = (LinearLayout) findViewById(R.id.btnBar);
		// Mode 1 hides both the bottom bar and the favorite button, so neither favorite path can
		// be clicked.
		if(hideBar == 1){
			btnBar.setVisibility(View.GONE);
			btnFavorite.setVisibility(View.GONE);
		}
		if(hideBar == 2){
			String text = getString(R.string.btn_cancel_shoucang);
			btnShoucang.setText(text);
			// a poster from the favorites list is a favorite until the share info says otherwise
			canShoucang = false;
		}
		scrollView = (PullableScrollView) findViewById(R.id.pullRefreshScroll);
	}
	
	private void initData(){
		oprTitle.setText("");
        // If nothing is stored the screen closes at once, and the return keeps the listeners and
        // requests below from running on a null bean.
        posterBean = (PosterBean) SharedUtil.getShareDate(this, "curPoster", SharedUtil.TYPE_BEAN);
        if(posterBean == null){
        	finish();
        	return;
        }
        // A max count of 0 for WeChat Moments or QZone removes that platform from the share dialog
        // for this visit, since nothing later sets these flags back to true.
        int wcmMaxCnt = posterBean.wcmMaxCnt;
        if(wcmMaxCnt == 0){
        	canWcmShare = false;
        }
        int qzMaxCnt = posterBean.qzMaxCnt;
        if(qzMaxCnt == 0){
        	canQzShare = false;
        }
        // The panes are drawn first from the cached bean. A refetch (needReget) draws them again
        // when its reply arrives.
        loadPosterDetail();
        btnShare.setOnClickListener(this);
        btnShoucang.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        scrollView.setRefreshView(false);
        scrollView.setLoadMore(false);
        // In favorites mode a poster already relayed shows its score, relay count and read count
        // on the share button and blocks another in-app share. A poster never relayed has its
        // share button hidden.
        if(hideBar == 2){
        	int hasRelay = posterBean.hasRelay;
        	if(hasRelay == 1){
        		String tv_share_state = getString(R.string.tv_share_state);
        		tv_share_state = String.format(tv_share_state, ScoreUtil.getScore(this, posterBean.tScores), posterBean.relayCnt, posterBean.readCnt);
        		btnShare.setText(tv_share_state);
        		canMmShare = false;
        	}else{
        		btnShare.setVisibility(View.GONE);
        	}
        }
        if(needReget){
        	getCurPosterBean();
        }
        // Runs on every open so the share and favorite buttons match the server state.
        getPosterShareInfo();
	}
	
	
	
	/**
	 * Does nothing while offline. Codes 4 and 5 route the reply, and on code 4 the "data" object
	 * rebuilds posterBean.
	 */
	public void getCurPosterBean(){
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk){
			String adId = posterBean.adId;
			int flag = posterBean.flag;
			String url = ComArgs.webURL+ "getViewPosterInfo";
			GetServerInfoTask task = new GetServerInfoTask(this, 4, 0, 5, 0);
			task.execute(url, "adId="+adId, "flag="+flag);
		}
	}
	
	/**
	 * Also called after a favorite change and after a recorded share, so the buttons follow each
	 * change.
	 */
	public void getPosterShareInfo(){
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk){
			String adId = posterBean.adId;
			String url = ComArgs.webURL+ "getPosterShareInfo";
			GetServerInfoTask task = new GetServerInfoTask(this, 6, 0, 7, 0);
			task.execute(url, "adId="+adId);
		}
	}
	
	/**
	 * Rebuilds all panes from posterBean. Each pane's id is its list index plus 1, so ids start at
	 * 1 and can serve as RelativeLayout anchors. A left pane (lor 0) goes below the left tail and
	 * a right pane below the right tail.
	 */
	private void loadPosterDetail(){
		int childCnt = posterDetail.getChildCount();
		// Removing from the last child down keeps the remaining indexes valid while the loop runs.
		for(int i = childCnt-1; i > -1; i--){
			posterDetail.removeViewAt(i);
		}
		List<PosterContentBean> list = posterBean.listPoster();
		int size = list.size();
		int screenWidth = getDetailWidthCompatible();
		// The pane tails are reset, so a second load anchors no pane to ids from the earlier pass.
		_leftPane = null;
		_rightPane = null;
		
		for(int i = 0; i < size; i++){
			PosterContentBean posterContentBean = list.get(i);
			int lor = posterContentBean.lor;		
			int cols = posterContentBean.cols;
			PosterImagePane pane = new PosterImagePane(this, list.get(i), screenWidth, true);
			pane.setId(i+1);
			posterDetail.addView(pane);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if(lor == 0){//左
				if(_leftPane != null){
					params.addRule(RelativeLayout.BELOW, _leftPane.getId());
					params.addRule(RelativeLayout.ALIGN_LEFT, _leftPane.getId());
				}
				// A left pane with cols 2 goes below whichever tail has the larger id. Example:
				// left (id 1), right (id 2), then a left cols 2 pane (id 3) goes below id 2,
				// because 2 > 1, and aligns left with pane 1.
				if(cols == 2 && _leftPane != null){
					int id = _leftPane.getId();
					if(_rightPane != null && id < _rightPane.getId()){
						id = _rightPane.getId();
					}
					params.addRule(RelativeLayout.BELOW, id);
					params.addRule(RelativeLayout.ALIGN_LEFT, _leftPane.getId());
				}
				_leftPane = pane;
			}else{//右
				if(_rightPane != null){
					params.addRule(RelativeLayout.BELOW, _rightPane.getId());
					params.addRule(RelativeLayout.ALIGN_RIGHT, _rightPane.getId());
				}
				_rightPane = pane;
			}
			// A cols 2 pane becomes the tail of both columns, so in the example the next pane goes
			// below id 3 on either side.
			if(cols == 2){
				_leftPane = pane;
				_rightPane = pane;
			}
			// 5 px bottom margin between stacked panes; setMargins takes pixels.
			params.setMargins(0, 0, 0, 5);
			pane.setLayoutParams(params);
		}
		String adress = posterBean.address.trim();
		String phone = posterBean.phone.trim();
		// The contact bar appears only for a non-empty address. A phone number with no address
		// stays hidden.
		if(!"".equals(adress)){
			userInfoBar.setVisibility(View.VISIBLE);
			tvAddress.setText(adress);
			tvPhone.setText(phone);
		}else{
			userInfoBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Records a share of kind shareFlag with the server, with codes 0 and 1. Only reached once the
	 * in-app flag or a platform callback allows it.
	 */
	private void posterShareTo(){
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk){
			String url = ComArgs.webURL+ "posterShare";
			GetServerInfoTask task = new GetServerInfoTask(this, 0, 0, 1, 0);
			task.execute(url, "adId="+posterBean.adId, "flag="+shareFlag);
		}
	}
	
	/**
	 * The 9 passed to CommonDialog matches case 9 in taskFinishCallback, where the dialog's
	 * buttons get their listeners.
	 */
	private void posterShare(){
		View view = getLayoutInflater().inflate(R.layout.share_2_friend, null);
		View layoutQzone = view.findViewById(R.id.layoutQzone);
		View layoutWechat = view.findViewById(R.id.layoutWechat);
		if(!canQzShare){
			layoutQzone.setVisibility(View.GONE);
		}
		if(!canWcmShare){
			layoutWechat.setVisibility(View.GONE);
		}
		CommonDialog.commonDialog(this, view, 9, getString(R.string.share_to), "");
	}
	
	/**
	 * Flag 3 (QQ) matches no branch and keeps the generic success text. The share info refresh
	 * afterwards updates the share flags and the button label.
	 */
	private void showShareResult(JSONObject rtnJSON){
		try{
			String message = getString(R.string.alertShareSuccess);
			if(shareFlag == 0){
				message = getString(R.string.alertShareSuccess);	
			}else if(shareFlag == 1){
				message = getString(R.string.alertShareWcmSuccess);
			}else if(shareFlag == 2){
				message = getString(R.string.alertShareQzoneSuccess);
			}
			ToastLog.toast(message);
			getPosterShareInfo();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * canShoucang picks between adding and cancelling, and only the cancel request sends the
	 * poster's flag. Both use codes 2 and 3, so case 2 picks its message from canShoucang before
	 * the refresh flips it.
	 */
	private void posterShoucang(){
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk){
			String url = ComArgs.webURL+ "posterShoucang";
			GetServerInfoTask task = new GetServerInfoTask(this, 2, 0, 3, 0);
			if(canShoucang){
				task.execute(url, "adId="+posterBean.adId);
			}else{
				url = ComArgs.webURL+ "posterCancelShoucang";
				task.execute(url, "adId="+posterBean.adId, "flag="+posterBean.flag);
			}	
		}
	}
	
	//屏幕宽度减去左右内边距
	private int getDetailWidthCompatible(){
		// Example: a 1080 px wide display with 20 px padding on each side gives 1040 px per pane
		// row.
		int width = WindowUtil.getDisplayMetrics(this)[0];
		int left = posterDetail.getPaddingLeft();
		int right = posterDetail.getPaddingRight();
		return width - left - right;
	}

	public void taskSuccessCallback(int resultCode, Object object) {
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void taskFinishCallback(final int resultCode, Object object) {
		// Each GetServerInfoTask is built with a pair of codes that come back here. The pairs are
		// 4/5 for poster refetch, 6/7 for share info, 2/3 for favorite, 0/1 for record share, and
		// 10/11 for relay check. Each second code just reruns its action.
		switch (resultCode) {
		// A failed parse keeps the old bean and the old panes.
		case 4:
			JSONObject rtnJSON = (JSONObject) object;
			try{
				JSONObject json = rtnJSON.getJSONObject("data");
				posterBean = new PosterBean(json, false);
				loadPosterDetail();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Code 5 reruns the same request.
		case 5:
			getCurPosterBean();
			break;
		case 2:
			String message = getString(R.string.alertShoucangSuccess);
			if(!canShoucang){
				message = getString(R.string.alertCancelShoucangSuccess);
			}
			ToastLog.toast(message);
			getPosterShareInfo();
			break;
		case 3:
			posterShoucang();
			break;
		case 6:
			JSONObject rJSON = (JSONObject) object;
			try{
				JSONObject json = rJSON.getJSONObject("data");
				// In favorites mode hasRelay is skipped, since initData already set canMmShare
				// from the bean.
				if(json.has("hasRelay") && hideBar != 2){
					int hasRelay = json.getInt("hasRelay");
					if(hasRelay == 1){
						canMmShare = false;
					}
				}
				// A relay date from -1 up to below wcmTimes blocks the platform. Example: with
				// wcmTimes 3, a value of 0 blocks it and a value of -1 leaves it open.
				if(json.has("wcmRelayDate")){
					int wcmRelayDate = json.getInt("wcmRelayDate");
					if(wcmRelayDate < posterBean.wcmTimes && wcmRelayDate > -1){
						canWcmShare = false;
					}
				}
				if(json.has("qzRelayDate")){
					int qzRelayDate = json.getInt("qzRelayDate");
					if(qzRelayDate < posterBean.wcmTimes && qzRelayDate > -1){
						canQzShare = false;
					}
				}
				// getDouble throws when "tScores" is missing, which jumps to the catch and skips
				// the favorite update below.
				double tScores = json.getDouble("tScores");
				if(!canMmShare || !canWcmShare || !canQzShare){
					String tv_gain_score = getString(R.string.tv_gain_score);
					tv_gain_score = String.format(tv_gain_score, ScoreUtil.getScore(this, tScores));
					btnShare.setText(tv_gain_score);
				}
				// 1 means already a favorite: the button turns into cancel and shows the "on"
				// icon. Any other value restores the add state.
				if(json.has("shoucang")){
					int shoucang = json.getInt("shoucang");
					String text = getString(R.string.btn_shoucang);
					int resId;
					if(shoucang == 1){
						text = getString(R.string.btn_cancel_shoucang);
						canShoucang = false;
						resId = R.drawable.favorite_on;
					}else{
						canShoucang = true;
						resId = R.drawable.favorite_off_0;
					}
					btnFavorite.setBackgroundResource(resId);
					btnShoucang.setText(text);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			getPosterShareInfo();
			break;
		case 0:
			showShareResult((JSONObject) object);
			break;
		case 1:
			posterShareTo();
			break;
		// The phone number picked in the sheet dialog that callPhone opened with code 8.
		case 8:
			String phone = (String) object;
			startCallPhone(phone);
			break;
		// Each button closes the dialog, stores its shareFlag and then calls share2, so the later
		// callbacks see that flag.
		case 9:
			final MyAlertDialog dialog = (MyAlertDialog) object;
			View view = dialog.getView();
			Button btnMeimei = (Button) view.findViewById(R.id.btnMeimei);
			btnMeimei.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					shareFlag = 0;
					share2(0);
				}
			});
			Button btnWechat = (Button) view.findViewById(R.id.btnWechat);
			btnWechat.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					shareFlag = 1;
					share2(1);
				}
			});
			Button btnQzone = (Button) view.findViewById(R.id.btnQzone);
			btnQzone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					shareFlag = 2;
					share2(2);
				}
			});
			Button btnQQ = (Button) view.findViewById(R.id.btnQQ);
			btnQQ.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					shareFlag = 3;
					share2(3);
				}
			});
			break;
		// The server allowed the relay, so the platform share starts; code 11 reruns the check.
		case 10:
			share2Platform();
			break;
		case 11:
			checkCanRelay();
			break;
		// These codes come from the OneKeyShareCallback objects built in share2Platform. Each
		// records the share with the shareFlag that is still set.
		case 101:
			posterShareTo();
			break;
		case 102:
			posterShareTo();
			break;
		case 103:
			posterShareTo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The in-app share (0) is recorded directly if still allowed. Any other flag first asks the
	 * server through checkCanRelay, which continues in share2Platform through code 10.
	 */
	private void share2(int shareFlag){
		switch (shareFlag) {
		case 0:
			if(canMmShare){
				posterShareTo();
			}else{
				String message = getString(R.string.alertSharedBefore);
				ToastLog.toast(message);
			}
			break;
		default:
			checkCanRelay();
			break;
		}
	}
	
	private void share2Platform(){
		ShareSDK.initSDK(this);
		List<PosterContentBean> listPoster = posterBean.listPoster();
		// get(0) needs at least one content item; its image becomes the share picture.
		PosterContentBean pc = listPoster.get(0);
		String title = posterBean.title;
		String shareUrl = ComArgs.webURL + posterBean.shareUrl;
		String site = getString(R.string.app_name);
		String siteUrl = getString(R.string.shareUrl);
		String shareImg = ComArgs.webURL + pc.imgPath;
		switch (shareFlag) {
		case 0:
			if(canMmShare){
				posterShareTo();
			}else{
				String message = getString(R.string.alertSharedBefore);
				ToastLog.toast(message);
			}
			break;
		// Only the Moments map sets shareType to a webpage and a "url"; the QZone and QQ maps send
		// title, text and image links.
		case 1://发微信朋友分享
			OnekeyShare oks = new OnekeyShare();
			HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
			Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
			HashMap<String, Object> map  = new HashMap<String, Object>();
			map.put("shareType", Platform.SHARE_WEBPAGE);   //分享网页
			map.put("title", title);
			map.put("titleUrl", shareUrl);
			map.put("text",title);
			map.put("imageUrl",shareImg);
			map.put("site",site);
			map.put("siteUrl",siteUrl);
			map.put("url",shareUrl);
			shareData.put(wechat, map);
			// These numbers are result codes that reach taskFinishCallback or taskFailCallback
			// later, where the 101 to 106 cases record the share or show a toast.
			OneKeyShareCallback callback = new OneKeyShareCallback(this, 101, 101, 102);
            oks.setCallback(callback);
			oks.share(shareData);
			break;
		case 2://发Qzone
			oks = new OnekeyShare();
			shareData = new HashMap<Platform, HashMap<String, Object>>();
			Platform qzone = ShareSDK.getPlatform( QZone.NAME);
			map  = new HashMap<String, Object>();
			map.put("title", title);
			map.put("titleUrl", shareUrl);
			map.put("text",title);
			map.put("imageUrl",shareImg);
			map.put("site",site);
			map.put("siteUrl",siteUrl);
			shareData.put(qzone, map);
			callback = new OneKeyShareCallback(this, 102, 103, 104);
            oks.setCallback(callback);
			oks.share(shareData);
			break;
		case 3://发qq
			oks = new OnekeyShare();
			shareData = new HashMap<Platform, HashMap<String, Object>>();
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			map  = new HashMap<String, Object>();
			map.put("title", title);
			map.put("titleUrl", shareUrl);
			map.put("text",title);
			map.put("imageUrl",shareImg);
			map.put("site",site);
			map.put("siteUrl",siteUrl);
			shareData.put(qq, map);
			callback = new OneKeyShareCallback(this, 103, 105, 106);
            oks.setCallback(callback);
			oks.share(shareData);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Codes 10 and 11. Nothing happens while offline, so the share dialog just closes.
	 */
	private void checkCanRelay(){
		boolean netWorkIsOk = netWorkIsOk();
		if(netWorkIsOk){
			String url = ComArgs.webURL+ "checkCanRelay";
			GetServerInfoTask task = new GetServerInfoTask(this, 10, 0, 11, 0);
			task.execute(url, "adId="+posterBean.adId, "flag="+shareFlag);
		}
	}
	
	/**
	 * Logs in again with the username and password kept in shared storage and passes the failed
	 * request's code along.
	 */
	public void taskErrorCallback(int resultCode) {
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}
	
	/**
	 * Code 0 shows the no-network message, and codes 101 to 106 show a cancel or failure toast for
	 * each platform.
	 */
	public void taskFailCallback(int resultCode) {
		switch (resultCode) {
		case 0:
			String message = getString(R.string.networkNotConnect);
			ToastLog.toast(message);
			break;
		case 101:
			ToastLog.toast("WechatMoments 分享取消！=====！");
			break;
		case 102:
			ToastLog.toast("WechatMoments 分享失败！=====！");
			break;
		case 103:
			ToastLog.toast("QZone 分享取消！=====！");
			break;
		case 104:
			ToastLog.toast("QZone 分享失败！=====！");
			break;
		case 105:
			ToastLog.toast("QQ 分享取消！=====！");
			break;
		case 106:
			ToastLog.toast("QQ 分享失败！=====！");
			break;
		default:
			break;
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The bottom bar button and the favorite button both go through posterShoucang.
	 */
	@Override
	public void onClick(View view) {
		if(view == btnShare){
			posterShare();
		}else if(view == btnShoucang){
			posterShoucang();
		}else if(view == btnCall){
			callPhone();
		}else if(view == btnFavorite){
			posterShoucang();
		} 
	}
	
	private void callPhone(){
		// A full-width comma is turned into an ASCII comma first, so "123，456" splits into two
		// numbers offered in a sheet under code 8. A single number dials directly.
		String phone = posterBean.phone.replace("，", ",");
		if(phone.indexOf(",") > -1){
				String[] phoneArr = phone.split(",");
				String title = getString(R.string.title_call_phone);
				CommonSheetDialog.selItem(this, title, phoneArr, 8);
		}else{
			startCallPhone(phone);
		}
	}
	
	private void startCallPhone(String phone){
		// ACTION_DIAL only fills in the dialer and needs the user to press call.
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phone));
		startActivity(intent);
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
