/*
 * Shows one poster loaded from shared storage under "curPoster", lays its image panes out in two
 * columns, and runs its share, favourite and phone-call actions. Each server call passes two signs
 * to GetServerInfoTask, and both come back through taskFinishCallback: one reads the reply and the
 * other re-issues the same request. Share info is fetched at start and after each share or
 * favourite change, and it sets the can* flags, the share button text and the favourite icon. A
 * platform share goes from the dialog to share2, checkCanRelay, share2Platform and the ShareSDK
 * callback, then to posterShareTo and a share-info refresh; the in-app share skips the relay
 * check.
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

public class PosterDetailInfoActivity extends BaseActivity implements
		OnClickListener, ActivityInterface {
	/**
	 * Display mode from the intent: 1 hides the button bar and favourite button, 2 is handled in
	 * initData and finish, and 0 is the default.
	 */
	private int hideBar = 0;
	private boolean needReget = false;
	private PullableScrollView scrollView;
	private Button btnShare;
	private RelativeLayout posterDetail;
	private LinearLayout userInfoBar;
	private TextView tvAddress, tvPhone;
	private Button btnCall;
	private LinearLayout btnBar;

	private PosterBean posterBean;
	/**
	 * Gates for each action: canMmShare for the in-app share, canWcmShare and canQzShare for the
	 * platform shares, and canShoucang is true while the poster is not a favourite, so the next
	 * favourite click adds it rather than cancels it.
	 */
	private boolean canMmShare = true, canWcmShare = true, canQzShare = true,
			canShoucang = true;
	/**
	 * Last pane placed in each column; loadPosterDetail anchors the next pane of a column below
	 * it, and a full-width pane becomes both.
	 */
	private PosterImagePane _leftPane, _rightPane;
	/**
	 * Decide whether the Wechat and QZone rows appear in the share dialog; only the refreshed bean
	 * in taskFinishCallback case 4 changes them.
	 */
	private boolean showWcmShare = true, showQzShare = true;

	/**
	 * The layout is set before super.onCreate, so BaseActivity can find views such as
	 * btnFavorite and oprTitle that initView uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.poster_detail);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		hideBar = intent.getIntExtra("hideBar", 0);
		// Defaults to true, so the bean is re-fetched from the server unless the caller opts out.
		needReget = intent.getBooleanExtra("needReget", true);
		initView();
		initData();
	}

	@Override
	public void finish() {
		// In mode 2 the poster starts as a favourite, so canShoucang turning true means it was
		// cancelled; the caller then gets its adId with result code 1. When initData finishes
		// early on a missing bean, posterBean is null and no result is set.
		if (hideBar == 2 && canShoucang == true && posterBean != null) {
			Intent in = new Intent();
			in.putExtra("adId", posterBean.adId);
			setResult(1, in);
		}
		super.finish();
	}

	private void initView() {
		posterDetail = (RelativeLayout) findViewById(R.id.posterDetail);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnFavorite.setVisibility(View.VISIBLE);
		userInfoBar = (LinearLayout) findViewById(R.id.userInfoBar);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPhone = (TextView) findViewById(R.id.tvAdPhone);
		tvPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnBar = (LinearLayout) findViewById(R.id.btnBar);

		// Mode 1 hides both the button bar and the favourite button that onCreate's base class
		// provides.
		if (hideBar == 1) {
			btnBar.setVisibility(View.GONE);
			btnFavorite.setVisibility(View.GONE);
		}

		scrollView = (PullableScrollView) findViewById(R.id.pullRefreshScroll);
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);
	}

	private void initData() {
		oprTitle.setText("");
		posterBean = (PosterBean) SharedUtil.getShareDate(this, "curPoster",
				SharedUtil.TYPE_BEAN);
		// Without a cached poster there is nothing to show, so the activity closes at once.
		if (posterBean == null) {
			finish();
			return;
		}
		// A maximum count of 0 turns off that platform's share before any server info arrives;
		// case 6 may turn it back on.
		int wcmMaxCnt = posterBean.wcmMaxCnt;
		if (wcmMaxCnt == 0) {
			canWcmShare = false;
		}
		int qzMaxCnt = posterBean.qzMaxCnt;
		if (qzMaxCnt == 0) {
			canQzShare = false;
		}

		// The cached bean is drawn at once; getCurPosterBean may later replace it and redraw
		// through case 4.
		loadPosterDetail();

		btnShare.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);

		// hideBar 2 shows share state only. An already-relayed poster shows its score, relay and
		// read counts and blocks the in-app share. Otherwise the share button is hidden. A poster
		// from the favourites list is a favourite until the share info says otherwise.
		if (hideBar == 2) {
			canShoucang = false;
			int hasRelay = posterBean.hasRelay;
			if (hasRelay == 1) {
				String tv_share_state = getString(R.string.tv_share_state);
				tv_share_state = String.format(tv_share_state, ScoreUtil
						.getScore(this, posterBean.tScores),
						posterBean.relayCnt, posterBean.readCnt);
				btnShare.setText(tv_share_state);
				canMmShare = false;
			} else {
				btnShare.setVisibility(View.GONE);
			}
		}

		if (needReget) {
			getCurPosterBean();
		}
		getPosterShareInfo();

	}

	public void getCurPosterBean() {
		boolean netWorkIsOk = netWorkIsOk();
		if (netWorkIsOk) {
			String adId = posterBean.adId;
			int flag = posterBean.flag;
			String url = ComArgs.webURL + "getViewPosterInfo";
			// Sign 4 reads the returned poster and sign 5 repeats this request.
			GetServerInfoTask task = new GetServerInfoTask(this,
					4, 0, 5, 0);
			task.execute(url, "adId=" + adId, "flag=" + flag);
		}
	}

	public void getPosterShareInfo() {
		boolean netWorkIsOk = netWorkIsOk();
		if (netWorkIsOk) {
			String adId = posterBean.adId;
			String url = ComArgs.webURL + "getPosterShareInfo";
			GetServerInfoTask task = new GetServerInfoTask(this,
					6, 0, 7, 0);
			task.execute(url, "adId=" + adId);
		}

	}

	private void loadPosterDetail() {
		// Removing from the last index down keeps the remaining indices valid while the container
		// empties.
		int childCnt = posterDetail.getChildCount();
		for (int i = childCnt - 1; i > -1; i--) {
			posterDetail.removeViewAt(i);
		}

		List<PosterContentBean> list = posterBean.listPoster();
		int size = list.size();
		// Panes are sized to the container's inner width, not the full screen.
		int screenWidth = getDetailWidthCompatible();
		
		// Reset so a redraw after case 4 starts both columns empty instead of anchoring to removed
		// views.
		_leftPane = null;
		_rightPane = null;
		
		
		for (int i = 0; i < size; i++) {
			PosterContentBean posterContentBean = list.get(i);
			int lor = posterContentBean.lor;
			int cols = posterContentBean.cols;
			
			PosterImagePane pane = new PosterImagePane(this, list.get(i),
					screenWidth, true);
			// Ids start at 1 because RelativeLayout treats a rule value of 0 as no anchor.
			pane.setId(i + 1);

			posterDetail.addView(pane);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			
			// lor 0 puts the pane in the left column and any other value in the right; each pane
			// sits below the previous one in its column and lines up with its edge.
			if (lor == 0) {
				if (_leftPane != null) {
					params.addRule(RelativeLayout.BELOW, _leftPane.getId());
					params.addRule(RelativeLayout.ALIGN_LEFT, _leftPane.getId());
				}
				
				// a full-width pane goes below the lower of the two columns
				if (cols == 2 && _leftPane != null) {
					int id = _leftPane.getId();
					if (_rightPane != null && id < _rightPane.getId()){
						id = _rightPane.getId();
					}
					params.addRule(RelativeLayout.BELOW, id);
					params.addRule(RelativeLayout.ALIGN_LEFT, _leftPane.getId());
				}
				_leftPane = pane;
			} else {
				if (_rightPane != null) {
					params.addRule(RelativeLayout.BELOW, _rightPane.getId());
					params.addRule(RelativeLayout.ALIGN_RIGHT,
							_rightPane.getId());
				}
				_rightPane = pane;
			}
			
			// A full-width pane becomes the anchor for both columns. Example: A left (id 1), B
			// right (id 2), C full width: C goes below id 2 aligned with A; a following right pane
			// D then goes below C, aligned with C's right edge.
			if (cols == 2) {
				_leftPane = pane;
				_rightPane = pane;
			}
			
			// 5-pixel gap below each pane.
			params.setMargins(0, 0, 0, 5);
			pane.setLayoutParams(params);
		}

		String adress = posterBean.address.trim();
		String phone = posterBean.phone.trim();

		// An empty address hides the whole info bar, phone included.
		if ("".equals(adress)) {
			userInfoBar.setVisibility(View.GONE);
		} else {
			userInfoBar.setVisibility(View.VISIBLE);
			tvAddress.setText(adress);
			tvPhone.setText(phone);
		}
	}

	/**
	 * Share target chosen in the dialog: 0 in-app, 1 Wechat Moments, 2 QZone, 3 QQ. It is read
	 * later by posterShareTo, checkCanRelay, share2Platform and showShareResult.
	 */
	private int shareFlag = 0;

	private void posterShareTo() {
		boolean netWorkIsOk = netWorkIsOk();
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "posterShare";
			GetServerInfoTask task = new GetServerInfoTask(this,
					0, 0, 1, 0);
			// Signs 0 and 1: 0 shows the result, 1 repeats this request.
			task.execute(url, "adId=" + posterBean.adId, "flag=" + shareFlag);
		}
	}

	private void posterShare() {
		View view = getLayoutInflater().inflate(R.layout.share_2_friend, null);
		View layoutQzone = view.findViewById(R.id.layoutQzone);
		View layoutWechat = view.findViewById(R.id.layoutWechat);
		if (!showQzShare) {
			layoutQzone.setVisibility(View.GONE);
		}

		if (!showWcmShare) {
			layoutWechat.setVisibility(View.GONE);
		}
		// The dialog comes back as sign 9, where its buttons are wired.
		CommonDialog.commonDialog(this, view, 9,
				getString(R.string.share_to), "");
	}

	private void showShareResult(JSONObject rtnJSON) {
		try {
			String message = getString(R.string.alertShareSuccess);
			// shareFlag 3 matches no branch and keeps the general success message.
			if (shareFlag == 0) {
				message = getString(R.string.alertShareSuccess);
			} else if (shareFlag == 1) {
				message = getString(R.string.alertShareWcmSuccess);
			} else if (shareFlag == 2) {
				message = getString(R.string.alertShareQzoneSuccess);
			}
			ToastLog.toast(message);
			// Refreshing share info updates the score text and the can* flags after the share.
			getPosterShareInfo();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void posterShoucang() {
		boolean netWorkIsOk = netWorkIsOk();
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "posterShoucang";
			GetServerInfoTask task = new GetServerInfoTask(this,
					2, 0, 3, 0);
			// Adds the favourite when canShoucang is true, otherwise cancels it, sending the
			// poster's flag as well; both use signs 2 and 3.
			if (canShoucang) {
				task.execute(url, "adId=" + posterBean.adId);
			} else {
				url = ComArgs.webURL + "posterCancelShoucang";
				task.execute(url, "adId=" + posterBean.adId, "flag="
						+ posterBean.flag);
			}
		}
	}

	private int getDetailWidthCompatible() {
		// Example: a 1080-pixel screen with 20-pixel left and right padding gives 1040.
		int width = WindowUtil.getDisplayMetrics(this)[0];
		int left = posterDetail.getPaddingLeft();
		int right = posterDetail.getPaddingRight();
		return width - left - right;
	}

	@Override
	public void taskFinishCallback(int sign, Object object) {
		switch (sign) {
		case 0:
			JSONObject rtnJSON = (JSONObject) object;
			showShareResult(rtnJSON);
			break;
		case 1:
			posterShareTo();
			break;
		case 2:
			// canShoucang still holds its value from before the refresh below, so false here means
			// a cancel just went through.
			String message = getString(R.string.alertShoucangSuccess);
			if (canShoucang == false) {
				message = getString(R.string.alertCancelShoucangSuccess);
			}
			ToastLog.toast(message);

			getPosterShareInfo();
			break;
		case 3:
			posterShoucang();
			break;
		case 4:
			rtnJSON = (JSONObject) object;
			try {
				JSONObject json = rtnJSON.getJSONObject("data");
				// The new bean replaces the cached one, and its maximum counts decide which rows
				// the share dialog shows.
				posterBean = new PosterBean(json, false);
				if (posterBean.wcmMaxCnt > 0) {
					showWcmShare = true;
				} else {
					showWcmShare = false;
				}
				if (posterBean.qzMaxCnt > 0) {
					showQzShare = true;
				} else {
					showQzShare = false;
				}
				loadPosterDetail();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			getCurPosterBean();
			break;
		case 6:
			rtnJSON = (JSONObject) object;
			try {
				JSONObject json = rtnJSON.getJSONObject("data");
				if (json.has("hasRelay")) {
					// In mode 2 initData has already set the share button from the cached bean, so
					// hasRelay is ignored here.
					if (hideBar != 2) {
						int hasRelay = json.getInt("hasRelay");
						if (hasRelay == 1) {
							canMmShare = false;
						}
					}
				}
				if (json.has("wcmRelayDate")) {
					int wcmRelayDate = json.getInt("wcmRelayDate");
					posterBean.wcmRelayDate = wcmRelayDate;
					// Example: with wcmTimes 3, a value of 0, 1 or 2 blocks the share; -1 or 3
					// allows it.
					if (wcmRelayDate < posterBean.wcmTimes
							&& wcmRelayDate > -1) {
						canWcmShare = false;
					} else {
						canWcmShare = true;
					}
				}
				if (json.has("qzRelayDate")) {
					int qzRelayDate = json.getInt("qzRelayDate");
					posterBean.qzRelayDate = qzRelayDate;
					if (qzRelayDate < posterBean.wcmTimes && qzRelayDate > -1) {
						canQzShare = false;
					} else {
						canQzShare = true;
					}
				}

				// Total relays over all targets. Example: relayCnt 0 with hasRelayWcm 1 gives 1,
				// so the button shows the earned score.
				int relayCnt = 0;
				if (json.has("relayCnt")) {
					relayCnt = json.getInt("relayCnt");
				}

				if (json.has("hasRelayWcm")) {
					relayCnt += json.getInt("hasRelayWcm");
				}
				if (json.has("hasRelayQzone")) {
					relayCnt += json.getInt("hasRelayQzone");
				}

				// A missing tScores throws here, so the favourite state below is not updated.
				double tScores = json.getDouble("tScores");

				if (relayCnt > 0) {
					String tv_gain_score = getString(R.string.tv_gain_score);
					tv_gain_score = String.format(tv_gain_score,
							ScoreUtil.getScore(this, tScores));
					btnShare.setText(tv_gain_score);
				}

				if (json.has("shoucang")) {
					int shoucang = json.getInt("shoucang");
					int resId;
					// shoucang 1 means already a favourite, so the next click cancels it and the
					// icon shows on.
					if (shoucang == 1) {
						canShoucang = false;
						resId = R.drawable.favorite_on;
					} else {
						canShoucang = true;
						resId = R.drawable.favorite_off_0;
					}
					btnFavorite.setBackgroundResource(resId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			getPosterShareInfo();
			break;
		case 8:
			String phone = (String) object;
			startCallPhone(phone);
			break;
		case 9: {
			// Each button dismisses the dialog before sharing and records its target in shareFlag
			// for the steps that follow.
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

		}
		case 10: {
			share2Platform();
			break;
		}
		case 11: {
			checkCanRelay();
			break;
		}
		// Success signs from the three ShareSDK callbacks; each reports the share to the server.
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

	private void share2(int flag) {
		switch (flag) {
		case 0:
			// The in-app share needs no relay check and posts directly unless it was already
			// shared.
			if (canMmShare) {
				posterShareTo();
			} else {
				String message = getString(R.string.alertSharedBefore);
				ToastLog.toast(message);
			}
			break;
		case 1:
		case 2:
		case 3:
		default:
			checkCanRelay();
			break;
		}
	}

	private void share2Platform() {
		ShareSDK.initSDK(this);
		// The first content item supplies the fallback share image.
		List<PosterContentBean> listPoster = posterBean.listPoster();
		PosterContentBean pc = listPoster.get(0);

		String title = posterBean.shareTitle;
		// An empty share title falls back to the poster title; the share image falls back the same
		// way to the first content image.
		if ("".equals(title)) {
			title = posterBean.title;
		}
		String shareUrl = ComArgs.webURL + posterBean.shareUrl;
		String site = getString(R.string.app_name);
		String siteUrl = getString(R.string.shareUrl);
		String shareImg = posterBean.shareImg;
		if ("".equals(shareImg)) {
			shareImg = pc.imgPath;
		}
		// Share paths are relative and get the server base URL prepended.
		shareImg = ComArgs.webURL + shareImg;

		switch (shareFlag) {
		case 0:
			if (canMmShare) {
				posterShareTo();
			} else {
				String message = getString(R.string.alertSharedBefore);
				ToastLog.toast(message);
			}
			break;
		case 1:
			if (canWcmShare) {
				// 微信朋友圈
				OnekeyShare oks = new OnekeyShare();

				HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
				Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("shareType", 4);
				map.put("title", title); // 标题信息
				map.put("titleUrl", shareUrl); // 标题链接地址
				map.put("text", title); // 描述信息
				map.put("imageUrl", shareImg);
				map.put("site", site);
				map.put("siteUrl", siteUrl);
				map.put("url", shareUrl);
				shareData.put(wechat, map);

				// taskFailCallback labels 101, 103 and 105 as cancelled and 102, 104 and 106 as
				// failed; taskFinishCallback turns 101 to 103 into posterShareTo.
				OneKeyShareCallback callback = new OneKeyShareCallback(this,
						101, 101, 102);
				oks.setCallback(callback);

				oks.share(shareData);

			}
			break;
		case 2:
			if (canQzShare) {
				// QQ空间
				OnekeyShare oks = new OnekeyShare();

				HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", title); // 标题信息
				map.put("titleUrl", shareUrl); // 标题链接地址
				map.put("text", title); // 描述信息
				map.put("imageUrl", shareImg);
				map.put("site", site);
				map.put("siteUrl", siteUrl);
				shareData.put(qzone, map);

				OneKeyShareCallback callback = new OneKeyShareCallback(this,
						102, 103, 104);
				oks.setCallback(callback);
				oks.share(shareData);
			}
			break;
		case 3:
			if (canQzShare) {
				// QQ分享
				OnekeyShare oks = new OnekeyShare();

				HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", title); // 标题信息
				map.put("titleUrl", shareUrl); // 标题链接地址
				map.put("text", title); // 描述信息
				map.put("imageUrl", shareImg);
				map.put("site", site);
				map.put("siteUrl", siteUrl);
				shareData.put(qq, map);

				OneKeyShareCallback callback = new OneKeyShareCallback(this,
						103, 105, 106);
				oks.setCallback(callback);
				oks.share(shareData);
			}
			break;
		default:
			break;
		}
	}

	private void checkCanRelay() {
		boolean netWorkIsOk = netWorkIsOk();
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "checkCanRelay";
			GetServerInfoTask task = new GetServerInfoTask(this,
					10, 0, 11, 0);
			// Sign 10 opens the platform share and sign 11 repeats the check.
			task.execute(url, "adId=" + posterBean.adId, "flag=" + shareFlag);
		}
	}

	@Override
	public void taskSuccessCallback(int sign, Object object) {

	}

	@Override
	public void taskErrorCallback(int sign) {
		// Logs in again with the stored user name and password, passing on the sign of the failed
		// task.
		String userName = (String) SharedUtil.getShareDate(this,
				"userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this,
				"password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, sign, false, userName, password);
	}

	@Override
	public void taskFailCallback(int sign) {
		String message = "";
		// Only sign 0 and the ShareSDK cancel and fail signs give feedback; other failures are
		// silent.
		switch (sign) {
		case 0:
			message = getString(R.string.networkNotConnect);
			ToastLog.toast(message);
			break;
		case 102:
			ToastLog.toast("WechatMoments 分享失败！=====！");
			break;
		case 104:
			ToastLog.toast("QZone 分享失败！=====！");
			break;
		case 106:
			ToastLog.toast("QQ 分享失败！=====！");
			break;
		case 101:
			ToastLog.toast("WechatMoments 分享取消！=====！");
			break;
		case 103:
			ToastLog.toast("QZone 分享取消！=====！");
			break;
		case 105:
			ToastLog.toast("QQ 分享取消！=====！");
			break;

		default:
			break;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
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
	public void onClick(View view) {
		// Buttons are matched by reference, since one listener serves all three.
		if (view == btnShare) {
			posterShare();
		} else if (view == btnCall) {
			callPhone();
		} else if (view == btnFavorite) {
			posterShoucang();
		}
	}

	private void callPhone() {
		// Full-width commas become ASCII commas, so "123，456" splits into two numbers and a choice
		// sheet opens; the chosen number returns through sign 8.
		String phone = posterBean.phone.replace("，", ",");
		if (phone.indexOf(",") > -1) {
			String[] phoneArr = phone.split(",");
			String title = getString(R.string.title_call_phone);
			CommonSheetDialog.selItem(this, title, phoneArr,
					8);
		} else {
			startCallPhone(phone);
		}
	}

	private void startCallPhone(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phone));
		startActivity(intent);
	}

	@Override
	public void listViewBtnClick(Object object) {

	}

}
