/*
 * Shows the logged-in user's account screen: a header image, a face image, the name and signature,
 * and a set of score and count figures, with buttons that open the share, exchange and consume
 * record screens. The data starts from the copy returned by the inherited copyUserData. Two
 * GetServerInfoTask requests then refresh it, one for user info and one for account figures, with
 * this activity as the callback target. Results arrive through the ActivityInterface callbacks,
 * keyed by integer tags. Those callbacks rewrite the shared userBean field, persist it through
 * UserDBManager or copyUserDataShared, and redraw the views. The exchange button starts a WeChat
 * Moments share, and a successful share leads to a red-packet pickup request followed by an
 * account refresh.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;
import net.selbedor.ePoster.util.ImageLoaderUtil;
import net.selbedor.ePoster.util.ScoreUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the screen and the ActivityInterface receiver for every server task and share
 * callback it starts, so the tag numbers in the callbacks below must stay distinct: 0 to 7 for
 * server tasks and 101 to 103 for sharing.
 */
public class UserZhanghuActivity extends BaseActivity implements View.OnClickListener, ActivityInterface {
	
	//头部
	private LinearLayout topBarBg;
	
	//用户背景及头像
	private ImageView imageHeader, imageFace;
	
	//用户名称,签名
	private TextView tvUsername, tvSign;
	
	//总积分，消费积分，兑换积分，推广积分，个人积分，结算积分
	private TextView tvTotalScore, tvConsumeScore, tvExchangeScore, tvTuiguangScore, tvPersonScore, tvJiesuanScore;
	
	//参与推广次数，消费次数，兑换次数
	private TextView tvSharedTimes, tvConsumeTimes, tvExchangeTimes;
	
	//我的积分
	private TextView tvUserJifen;
	
	//上下滑动的View
	private PullableScrollView scrollView;
	/**
	 * Pull container wrapping scrollView; initView gives it a negative top margin so it slides up
	 * over the lower third of the header image.
	 */
	private PullToRefreshLayout refreshScrollView;
	
	//用户信息区域
	private LinearLayout signInfoBar;
	
	//兑换按钮，查看各种记录按钮，返回按钮
	private Button btnExchange, btnViewShare, btnViewConsume, btnViewExchange, btnReturn;
	
	//选择的用户信息
	private UserBean userBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_zhanghu);
		super.onCreate(savedInstanceState);

		// initView must run before initData, because initData attaches listeners to the buttons
		// and getUserBean writes into the text views that initView looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		// Refreshes user info on every return to the screen; on first start this request comes in
		// addition to the one made from getUserBean during onCreate.
		getUserDetailInfo();
		super.onResume();
	}
	
	 @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated main menu be shown.
        return true;
    }
	
	private void initView(){
    	
    	//顶部栏，隐藏不需要的按钮
		topBarBg = (LinearLayout)findViewById(R.id.topBar);
		// btnOk is inherited from BaseActivity and is hidden on this screen.
		btnOk.setVisibility(View.GONE);
		
		//用户背景及头像初始化
		imageHeader = (ImageView)findViewById(R.id.imageHeader);
		imageFace = (ImageView)findViewById(R.id.imageFace);
		
		//用户名称及签名初始化
		tvUsername = (TextView)findViewById(R.id.tvUsername);
		tvSign = (TextView)findViewById(R.id.tvSign);
		
		//各项积分及次数初始化
		tvTotalScore = (TextView)findViewById(R.id.tvTotalScore);
		tvConsumeScore = (TextView)findViewById(R.id.tvConsumeScore);
		tvJiesuanScore = (TextView)findViewById(R.id.tvJiesuanScore);
		tvExchangeScore = (TextView)findViewById(R.id.tvExchangeScore);
		tvTuiguangScore = (TextView)findViewById(R.id.tvTuiguangScore);
		tvPersonScore = (TextView)findViewById(R.id.tvPersonScore);
		
		tvSharedTimes = (TextView)findViewById(R.id.tvSharedTimes);
		tvConsumeTimes = (TextView)findViewById(R.id.tvConsumeTimes);
		tvExchangeTimes = (TextView)findViewById(R.id.tvExchangeTimes);
		tvUserJifen = (TextView)findViewById(R.id.tvUserJifen);
		
		//按钮初始化
		btnExchange = (Button)findViewById(R.id.btnExchange);
		btnViewShare = (Button)findViewById(R.id.btnViewShare);
		btnViewConsume = (Button)findViewById(R.id.btnViewConsume);
		btnViewExchange = (Button)findViewById(R.id.btnViewExchange);
		btnReturn = (Button)findViewById(R.id.btnReturn);
		
		signInfoBar = (LinearLayout)findViewById(R.id.signInfoBar);
		
		// Every size below is derived from this width: with 720, for example, the header is
		// 720x540, the face is 180x180 and the info bar is 450 wide with a 210 left margin.
		int width = this.getWidthCompatible();
		
		ViewGroup.LayoutParams layoutParams = null;
		int leftPadding = width;
		// The header keeps a 4:3 ratio, for example 720 wide gives 540 high.
		int height = width * 3 / 4;
		int left = 0, top = 0, right = 0, bottom = 0;
		
		//用户背景及头像初始化
		layoutParams = new RelativeLayout.LayoutParams(width, height);
		((RelativeLayout.LayoutParams)layoutParams).setMargins(left, top, right, bottom);
		imageHeader.setLayoutParams(layoutParams);
		
		leftPadding = width / 4;
		// A negative top margin of half the face size pulls the face up, so with width 720 the
		// 180-pixel face overlaps the bottom of the header by 90.
		left = 10; top = - (leftPadding / 2); right = 0; bottom = 0;
		layoutParams = new RelativeLayout.LayoutParams(leftPadding, leftPadding);
		((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.BELOW, R.id.imageHeader);
		((RelativeLayout.LayoutParams)layoutParams).setMargins(left, top, right, bottom);
		imageFace.setLayoutParams(layoutParams);
		
		// leftPadding is reused here as a fixed 90-pixel reduction of the info bar width, no
		// longer the face size.
		leftPadding = 90;
		
		layoutParams = new LinearLayout.LayoutParams(width * 3 / 4 - leftPadding, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Places the info bar right of the face, at face width plus 30; with width 720 that is 180
		// + 30 = 210.
		left = width / 4 + 30; top = 0; right = 0; bottom = 0;
		((LinearLayout.LayoutParams)layoutParams).setMargins(left, top, right, bottom);
		signInfoBar.setLayoutParams(layoutParams);
		
		int color = getResources().getColor(R.color.transparent);
		topBarBg.setBackgroundColor(color);
		
		//初始化通用型ScrollView
		scrollView = (PullableScrollView)findViewById(R.id.pullRefreshScroll);
		//上下滑动的View
		refreshScrollView = (PullToRefreshLayout)findViewById(R.id.refreshScrollView);
		
		left = 0;
		// Shifts the scroll area up by a third of the header height, for example -180 for a
		// 540-high header; right and bottom are still 0 from the earlier assignments.
		top = (- (height / 3));
		layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams)layoutParams).setMargins(left, top, right, bottom);
		refreshScrollView.setLayoutParams(layoutParams);
    }
	
	private void initData(){
		//标题栏
		oprTitle.setText(getString(R.string.title_account));
		// The title text is set but the title view is then hidden.
		oprTitle.setVisibility(View.GONE);
		
		//事件绑定
		btnExchange.setOnClickListener(this);
		btnViewShare.setOnClickListener(this);
		btnViewExchange.setOnClickListener(this);
		btnViewConsume.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		
		// Pull-to-refresh and load-more are both switched off, so the scroll view only scrolls.
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);
		
		//获取登录的用户数据
		getUserBean();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * 获取登录的用户数据
	 */
	private void getUserBean(){
		// If no logged-in user is held, tag 4 goes to taskErrorCallback; tag 4 is the one
		// taskFinishCallback answers by calling getUserBean again.
		boolean userBeanIsNull = userBeanIsNull();
		if (!userBeanIsNull) {
			// Cached data is shown first, then both server requests are fired to bring it up to
			// date.
			userBean = copyUserData();
			showUserInfo();
			showUserZhanghu();
			getUserDetailInfo();
			getUserZhanghao();
		} else {
			taskErrorCallback(4);
		}
	}
	
	/**
	 * 获取使用者的帐户详细信息
	 */
	private void getUserDetailInfo(){
		//获取并显示登录的使用者信息
		String url = ComArgs.webURL + "getUserInfo";
		// In the callbacks, tag 0 is parsed as user info, and tag 1 in taskFinishCallback calls
		// this method again.
		GetServerInfoTask task = new GetServerInfoTask(this, 0, 0, 1, 0);
		task.execute(url);
	}
	
	/**
	 * 获取使用者的帐户信息
	 */
	private void getUserZhanghao(){
		//获取登录的使用者帐户信息
		String url = ComArgs.webURL + "getUserZhanghao";
		// In the callbacks, tag 2 in taskFinishCallback and tag 1 in taskSuccessCallback parse
		// account figures, and tag 3 calls this method again.
		GetServerInfoTask task = new GetServerInfoTask(this, 2, 1, 3, 0);
		task.execute(url);
	}
	
	/**
	 * 显示用户的信息
	 */
	private void showUserInfo(){
		//用户名称，签名
		tvUsername.setText(userBean.nick);
		tvSign.setText(userBean.sign);
		
		//背景图片
		String url = userBean.header;
		// The header falls back to R.drawable.ad_demo and the face to R.drawable.face in both
		// drawable slots.
		ImageLoaderUtil.loadImageView(url, this.imageHeader, 0, R.drawable.ad_demo, R.drawable.ad_demo);
		
		//用户头像
		url = userBean.face;
		ImageLoaderUtil.loadImageView(url, this.imageFace, 360, R.drawable.face, R.drawable.face);
	}
	
	/**
	 * 显示使用者的帐户信息
	 */
	private void showUserZhanghu(){
		double totalScore = userBean.totalScore, 
				leftScore = userBean.curScore, 
				quan = userBean.curQuan, 
				exScore = userBean.exScore, 
				tgScore = userBean.tgScore, 
				jsScore = userBean.jsScore;
		
		//总积分，推广积分，个人积分，兑换积分积分
		tvTotalScore.setText(ScoreUtil.getScore(this, totalScore));
		tvExchangeScore.setText(ScoreUtil.getScore(this, exScore));
		tvTuiguangScore.setText(ScoreUtil.getScore(this, tgScore));
		// The personal-score field shows curQuan, and the consume field reads csScore straight
		// from the bean.
		tvPersonScore.setText(ScoreUtil.getScore(this, quan));
		tvConsumeScore.setText(ScoreUtil.getScore(this, userBean.csScore));
		tvJiesuanScore.setText(ScoreUtil.getScore(this, jsScore));
		
		//参与推广次数，兑换次数，消费次数
		String timesFormat = this.getString(R.string.tv_times);
		// The same tv_times format string is applied to each of the three counts.
		tvSharedTimes.setText(String.format(timesFormat, userBean.relayTimes));
		tvExchangeTimes.setText(String.format(timesFormat, userBean.exTimes));
		tvConsumeTimes.setText(String.format(timesFormat, userBean.csTimes));
		
		//我的积分
		tvUserJifen.setText(String.valueOf(userBean.jifen));
	}
	

	@Override
	public void onClick(View v) {
		if (v == this.btnExchange) {
			scoreExchange();
		} else if (v == this.btnViewShare) {
			// Only the exchange list is started for a result, with request code 1, which
			// onActivityResult uses to refresh account data; the share and consume lists pass -1
			// and start without one.
			showNewIntent(UserShareListActivity.class, false, - 1);
		} else if (v == this.btnViewExchange) {
			showNewIntent(ScoreExchangeListActivity.class, true, 1);
		} else if (v == this.btnViewConsume) {
			showNewIntent(ScoreConsumeListActivity.class, false, - 1);
		} else if (v == this.btnReturn) {
			this.finish();
		}
	}
	
	//分享成功
	private int shareSuccess = 101;
	//取消分享
	private int shareCancel = 102;
	//分享失败
	private int shareError = 103;
	/**
	 * 执行分享
	 */
	private void doShare(){
		 // 启动分享SDK
        ShareSDK.initSDK(this);
        
        // The share is limited to WeChat Moments, the only platform placed in the data map.
        OnekeyShare oks = new OnekeyShare();
        
        HashMap<Platform, HashMap<String, Object>> data = new HashMap<Platform, HashMap<String,Object>>();
		//微信朋友圈
        Platform weChat = ShareSDK.getPlatform(WechatMoments.NAME);
        HashMap<String, Object> wechatData = new HashMap<String, Object>();
        String shareInfo = getString(R.string.shareWechat);
        // Fills the share text format with curQuan, formatted by ScoreUtil.
        shareInfo = String.format(shareInfo, ScoreUtil.getScore(this, this.userBean.curQuan));
        String shareUrl = getString(R.string.shareUrl),
        		siteStr = getString(R.string.app_name), siteUrl = getString(R.string.shareUrl),
        		imgUrl = getString(R.string.shareImg);
        
        wechatData.put("shareType", Platform.SHARE_WEBPAGE);
        wechatData.put("title", shareInfo);
        wechatData.put("titleUrl", shareUrl);
        wechatData.put("text", shareInfo);
        wechatData.put("imageUrl", imgUrl);
        wechatData.put("site", siteStr);
        wechatData.put("siteUrl", siteUrl);
        wechatData.put("url", shareUrl);
        data.put(weChat, wechatData);
        
        // The callback reports through taskFinishCallback with shareSuccess and through
        // taskFailCallback with shareCancel. Its codes 101 to 103 lie outside the 0 to 7 server
        // tags, so its branches never collide with theirs.
        OneKeyShareCallback cb = new OneKeyShareCallback(this, shareSuccess, shareCancel, shareError);
        oks.setCallback(cb);
        
        //执行分享
        oks.share(data);
	}
	
	private void showNewIntent(Class<?> clazz, boolean result, int resultCode){
		Intent intent = new Intent(this, clazz);
		// Using result false or result true decides whether onActivityResult will later be called
		// for this screen.
		if (result)  startActivityForResult(intent, resultCode);
		else  startActivity(intent);
	}
	
	/**
	 * 兑换分数
	 */
	private void scoreExchange(){
		//兑换页面未启用，改为分享后领取红包
		boolean flag = false;
		if (flag) {
			Intent intent;
			intent = new Intent(this, ScoreExchangeActivity.class);
			startActivityForResult(intent, 1);
		} else {
			//判断当期是否够100圈
			if (this.userBean.curQuan >= 100) {
				// Reached only when curQuan is at least 100: a value of 100.0 starts the share,
				// while 99.9 falls through to the insufficient-balance toast.
				doShare();
			} else {
				String msg = getString(R.string.alertYueBuzu);
				ToastLog.toast(msg);
			}
		}
	}
	
	/**
	 * 领取红包
	 */
	private void pickupHongbao(){
		boolean netWorkIsOk = this.netWorkIsOk();
		// Without a network nothing is sent and no message is shown.
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "pickupHongbao";
			// Tag 6 reports the server message and refreshes the account, and tag 7 retries this
			// pickup.
			GetServerInfoTask task = new GetServerInfoTask(UserZhanghuActivity.this, 6, - 1, 7, 0);
			task.execute(url);
		}
	}
	
	/**
	 * 从兑换记录页面返回时刷新帐户信息
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 1 comes only from the exchange list opened in onClick, so returning from it
        // reloads the account figures.
        if (requestCode == 1) {
        	getUserZhanghao();
        }
	}
	
	@Override
	public void taskSuccessCallback(int taskTag, Object rtnObj) {
		JSONObject rtnJSON = (JSONObject) rtnObj;
		
		try {
			if (taskTag == 0) {
				//获取使用者信息
				String uStr = rtnJSON.getString("data");
				//重新复制登录的使用者数据
				double tgScore = userBean.tgScore, jsScore = userBean.jsScore;
				// The freshly parsed bean replaces the old one, but tgScore and jsScore are
				// carried over from the previous bean onto it.
				userBean = new UserBean(uStr, false);
				
				userBean.tgScore = tgScore;
				userBean.jsScore = jsScore;
				
				UserDBManager dbManager = new UserDBManager(this);
				// This path stores the user through createNewUser and the shared copy but does not
				// redraw any view.
				dbManager.createNewUser(userBean);
				copyUserDataShared(userBean);
				
			} else if (taskTag == 1) {
				//获取使用者帐户信息
				JSONObject data = rtnJSON.getJSONObject("data");
				
				//总分数，当前分数，当前圈数，参与推广次数
				double totalScore = data.getDouble("tScore"), 
						curScore = data.getDouble("cScore"), 
						curQuan = data.getDouble("cQuan");
				// All fields are read before any assignment, so a missing key throws into the
				// catch and leaves userBean unchanged.
				int relayTimes = data.getInt("relayTimes");
				
				//兑换次数，完成兑换次数，兑换总分数
				int exTimes = data.getInt("exTimes"), 
						exFinishTimes = data.getInt("exFinishTimes");
				double exScore = data.getDouble("exScore");
				
				//消费次数，消费分数
				int csTimes = data.getInt("csTimes");
				double csScore = data.getDouble("csScore");
				
				//推广积分，结算积分
				double tgScore = data.getDouble("tgScore");
				double jsScore = data.getDouble("jsScore");
				
				int jifen = data.getInt("cJifen");
				
				//重新设置登录的使用者数据
				userBean.totalScore = totalScore;
				userBean.curScore = curScore;
				userBean.curQuan = curQuan;
				userBean.relayTimes = relayTimes;
				userBean.exTimes = exTimes;
				userBean.exFinishTimes = exFinishTimes;
				userBean.exScore = exScore;
				userBean.csTimes = csTimes;
				userBean.csScore = csScore;
				userBean.tgScore = tgScore;
				userBean.jsScore = jsScore;
				userBean.jifen = jifen;
				
				UserDBManager dbMngr = new UserDBManager(this);
				// Stores only the score fields through updateUserScoreInfo; the views are redrawn
				// only from taskFinishCallback.
				dbMngr.updateUserScoreInfo(userBean);
				
				copyUserDataShared(userBean);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void taskFinishCallback(int taskTag, Object rtnObj) {
		try {
			if (taskTag == 0) {
				//获取使用者信息
				JSONObject rtnJSON = (JSONObject) rtnObj;
				String uStr = rtnJSON.getString("data");
				//重新复制登录的使用者数据
				double tgScore = userBean.tgScore, jsScore = userBean.jsScore;
				// Same carry-over of tgScore and jsScore as in taskSuccessCallback, but this path
				// redraws the profile instead of writing to the database.
				userBean = new UserBean(uStr, false);
				
				userBean.tgScore = tgScore;
				userBean.jsScore = jsScore;
				
				copyUserDataShared(userBean);
				
				//显示使用者信息
				this.showUserInfo();
			} else if (taskTag == 1) {
				//获取使用者的详细信息
				this.getUserDetailInfo();
			} else if (taskTag == 2) {
				//获取使用者帐户信息
				JSONObject rtnJSON = (JSONObject) rtnObj;
				// Every value is parsed before userBean is touched, so a malformed payload fails
				// whole and the screen keeps its previous figures.
				JSONObject data = rtnJSON.getJSONObject("data");
				
				//总分数，当前分数，参与推广次数
				double totalScore = data.getDouble("tScore"), 
						curScore = data.getDouble("cScore");
				int relayTimes = data.getInt("relayTimes");
				//兑换次数，当前圈数
				int exTimes = data.getInt("exTimes");
				double curQuan = data.getDouble("cQuan");
				//完成兑换次数，完成兑换总分数
				int exFinishTimes = data.getInt("exFinishTimes");
				double exScore = data.getDouble("exScore");
				
				//消费次数，消费分数
				int csTimes = data.getInt("csTimes");
				double csScore = data.getDouble("csScore");
				
				//推广积分，结算积分
				double tgScore = data.getDouble("tgScore");
				double jsScore = data.getDouble("jsScore");
				
				int jifen = data.getInt("cJifen");
				
				//重新设置登录的使用者数据
				userBean.totalScore = totalScore;
				userBean.curQuan = curQuan;
				userBean.curScore = curScore;
				userBean.relayTimes = relayTimes;
				userBean.exTimes = exTimes;
				userBean.exFinishTimes = exFinishTimes;
				userBean.exScore = exScore;
				userBean.csTimes = csTimes;
				userBean.csScore = csScore;
				userBean.tgScore = tgScore;
				userBean.jsScore = jsScore;
				userBean.jifen = jifen;
				//复制内存数据
				copyUserDataShared(userBean);
				
				//显示用户帐户信息
				this.showUserZhanghu();
			} else if (taskTag == 3) {
				//获取登录的使用者帐户信息
				this.getUserZhanghao();
			} else if (taskTag == 4) {
				//获取登录的使用者信息
				this.getUserBean();
			} else if (taskTag == 6) {
				//领取红包，成功
				JSONObject rtnJSON = (JSONObject) rtnObj;
				// The inner catch ensures that even when "data" is missing, the account refresh
				// below still runs.
				try {
					String msg = rtnJSON.getString("data");
					ToastLog.toast(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				this.getUserZhanghao();
			} else if (taskTag == 7) {
				//领取红包，授权失败
				this.pickupHongbao();
			} else if (taskTag == shareSuccess) {
				//分享成功
				this.pickupHongbao();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void taskErrorCallback(int taskTag) {
		//获取登录的用户名称
		String userName = (String)SharedUtil.getShareDate(this, "userName",  SharedUtil.TYPE_STRING);
		String password = (String)SharedUtil.getShareDate(this, "password",  SharedUtil.TYPE_STRING);
		
		// Calls loginSystem with the stored user name and password and the failing tag, so the
		// retry branches 1, 3, 4 and 7 in taskFinishCallback can be reached again.
		JkApplication.loginSystem(this, taskTag, false, userName, password);
	}

	@Override
	public void taskFailCallback(int taskTag) {
		// Only tag 0 shows the no-network toast; a cancelled share and every other tag are
		// ignored.
		if (taskTag == 0) {
			String msg = getString(R.string.networkNotConnect);
			ToastLog.toast(msg);
		} else if (taskTag == shareCancel) {
			//取消分享
		}
	}

	@Override
	public Context getContext() {
		return UserZhanghuActivity.this;
	}

	@Override
	public String getClassName() {
		// Gives the plain class name, UserZhanghuActivity.
		return this.getClass().getSimpleName();
	}

	@Override
	public void listViewBtnClick(Object obj) {
		
	}

	@Override
	public Activity getActivity() {
		// Returns this instance, the same object getContext returns.
		return UserZhanghuActivity.this;
	}

}
