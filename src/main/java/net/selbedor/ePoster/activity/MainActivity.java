/*
 * Runs the app's five-page main screen: a swipeable pager holds message and friend lists, a home
 * WebView, a wallet page and a personal page, and the bottom buttons and onPageSelected keep the
 * pager, the tab highlight and the title in step. Server requests go through GetServerInfoTask,
 * and their replies come back through the ActivityInterface callbacks, which dispatch on the
 * integer codes each request was started with. taskSuccessCallback stores replies in the local
 * databases and userBean, taskFinishCallback redraws views or re-sends a request on its no-login
 * code, and taskErrorCallback logs in again with stored credentials. initView and initViewPager
 * must run before initData, because the loaders fill views found there. The static thisActivity
 * and imgCount let code without an instance update the unread badge.
 */
package net.selbedor.ePoster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.selbedor.common.bean.UpdateInfo;
import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.MyViewPager;
import net.selbedor.common.control.pull2refresh.MyWebViewClient;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.control.pull2refresh.PullableWebView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.adapter.GuidePageAdapter;
import net.selbedor.ePoster.adapter.ListViewFriendAdapter;
import net.selbedor.ePoster.adapter.ListViewMessageAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.MessageBean;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.MessageDBManager;
import net.selbedor.ePoster.db.UserDBManager;
import net.selbedor.ePoster.util.ImageLoaderUtil;
import net.selbedor.ePoster.util.MessageHandler;
import net.selbedor.ePoster.util.ScoreUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as click, refresh, page-change and item-click listener, so each handler
 * tells its sources apart by comparing the view, the adapter view or the current page index.
 */
@SuppressLint("DefaultLocale")
public class MainActivity extends BaseActivity implements View.OnClickListener, ActivityInterface, PullToRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
	/**
	 * Bottom tab buttons; each carries a string tag holding its page index, which onClick parses
	 * to pick the pager page.
	 */
	private RelativeLayout btnMessage, btnFriends, btnHome, btnQianbao, btnWo;
	private TextView tvMessage, tvFriends, tvHome, tvQianbao, tvWo;

	private MyViewPager viewPager;
	private View viewMessage, viewFriends, viewMain, viewQianbao, viewWo;

	private UserBean userBean;
	/**
	 * Set from page JavaScript through the shareError case of taskFinishCallback; while false, the
	 * WebView touch listener stops the pager from taking swipes made inside the page.
	 */
	private boolean viewPagerCanScorll = true;

	/**
	 * Index of the page on screen, updated by onPageSelected; onKeyDown, onRefresh, onLoadMore and
	 * onRefreshLoadFinished all branch on it.
	 */
	private int curItem = 0;
	/**
	 * Page indexes; they must match the order in which initViewPager adds views to pageViews and
	 * the order of titals.
	 */
	private final int showMessage = 0, showFriends = 1, showMain = 2, showQianbao = 3, showWo = 4;

	/**
	 * State of the hidden tap counter on the personal page icon: taps are counted while each
	 * follows the previous one within clickInterval milliseconds.
	 */
	private int clickCnt = 0;
	private int clickInterval = 1000;
	private long lastClick = 0;
	/**
	 * Titles indexed by page position; onPageSelected shows titals[position] in oprTitle.
	 */
	private final String[] titals = { "消息", "通讯录", "首页", "钱包", "我" };

	/**
	 * Set in onCreate and read by the static setNewMessageCnt, by the inner WebView client and by
	 * the JavaScript bridge.
	 */
	private static Activity thisActivity;
	/**
	 * Each request is started with four codes: a result code and a no-login code that
	 * taskFinishCallback switches on, a backcall code that taskSuccessCallback switches on, and a
	 * failure code. Values repeat across groups, for example getUserFriendsResultCode and
	 * getUserFriendsBackcallCode are both 0, so each callback's switch must be read on its own.
	 */
	private final static int getUserFriendsNoLoginCode = 1, getUserFriendsResultCode = 0, getUserFriendsFailedCode = 0, getUserFriendsBackcallCode = 0;
	private final static int getUserDetailNoLoginCode = 3, getUserDetailResultCode = 2, getUserDetailFailedCode = 0, getUserDetailBackcallCode = 1;
	private final static int getUserQianbaoNoLoginCode = 5, getUserQianbaoResultCode = 4, getUserQianbaoFailedCode = 0, getUserQianbaoBackcallCode = 2;
	/**
	 * A backcall code of -1 matches no case in taskSuccessCallback, so version and exchange
	 * replies are handled only in taskFinishCallback.
	 */
	private final static int getAppVersionNoLoginCode = 9, getAppVersionResultCode = 8, getAppVersionFailedCode = 0, getAppVersionBackCallCode = -1;
	private final static int getMessageNoLoginCode = 12, getMessageResultCode = 11, getMessageFailedCode = 0, getMessageBackCallCode = 3;

	private GuidePageAdapter gpAdapter;
	private ArrayList<View> pageViews;
	private final static int getUserExchangeNoLoginCode = 7, getUserExchangeResultCode = 6, getUserExchangeFailedCode = 0, getUserExchangeBackcallCode = -1;
	/**
	 * Code handed to the update confirm dialog; taskFinishCallback answers this code by
	 * downloading the package described in woViewHolder.updateInfo.
	 */
	private final static int appDownLoadResultCode = 10;

	/**
	 * Carries the JavaScript bridge's messages back to the activity; see js2Java.
	 */
	private MessageHandler handler = new MessageHandler();
	/**
	 * Code passed to the re-login in taskErrorCallback when no user is stored; taskFinishCallback
	 * answers it by calling initData again.
	 */
	private final static int initData = 1000;

	/**
	 * Codes given to the share callback. shareError is also used by js2Java for pager-scroll
	 * messages, so its case in taskFinishCallback sees both; input that is not the expected JSON
	 * is caught and ignored there.
	 */
	private final static int shareSuccess = 101, shareCancel = 102, shareError = 103;

	/**
	 * Per-page view references and state, filled by the init*View methods; built in the
	 * constructor so they exist before onCreate runs.
	 */
	MessageViewHolder messageViewHolder;
	FriendViewHolder friendViewHolder;
	HomeViewHolder homeViewHolder;
	QianbaoViewHolder qianbaoViewHolder;
	WoViewHolder woViewHolder;

	public MainActivity() {
		messageViewHolder = new MessageViewHolder();
		friendViewHolder = new FriendViewHolder();
		homeViewHolder = new HomeViewHolder();
		qianbaoViewHolder = new QianbaoViewHolder();
		woViewHolder = new WoViewHolder();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; this class uses btnGoBack, oprTitle, btnOk,
		// btnShare and btnClose without assigning them.
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
			if (topBar != null) {
				// 上移topBar，抵消状态栏高度
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Example: a 75 px status bar gives the top bar a -75 px top margin. The new
				// params also replace the layout's own size with full width and wrapped height.
				int statusBarHeight = getStatusBarHeight();
				params.setMargins(0, -statusBarHeight, 0, 0);
				topBar.setLayoutParams(params);
			}
		}
		// Must be set before initData, because setNewMessageCnt builds its database manager from
		// thisActivity.
		thisActivity = this;
		// Order matters: views are looked up and pages inflated before initData fills them, and
		// tab listeners are attached last.
		this.initView();
		this.initViewPager();
		this.initData();
		this.initClick();
	}

	// 将系统自带的返回键 事件截了
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the home page first steps back through the WebView history; only when there is
		// none, or on any other page or key, does the default handling run. Example: after two
		// pages in the home WebView, back returns to the first and the activity stays open.
		boolean backDownOver = false;
		if (curItem == showMain && keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键
			if (homeViewHolder.webView.canGoBack()) {
				homeViewHolder.webView.goBack();// 返回前一个页面
				backDownOver = true;
			}
		}
		if (!backDownOver) {
			backDownOver = super.onKeyDown(keyCode, event);
		}
		return backDownOver;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void initView() {
		btnGoBack.setVisibility(View.GONE);

		btnMessage = (RelativeLayout) findViewById(R.id.btnMessage);
		tvMessage = (TextView) findViewById(R.id.tvMessage);

		btnFriends = (RelativeLayout) findViewById(R.id.btnTxl);
		tvFriends = (TextView) findViewById(R.id.tvFriends);

		btnHome = (RelativeLayout) findViewById(R.id.btnHome);
		tvHome = (TextView) findViewById(R.id.tvHome);

		btnQianbao = (RelativeLayout) findViewById(R.id.btnQianbao);
		tvQianbao = (TextView) findViewById(R.id.tvQianbao);

		btnWo = (RelativeLayout) findViewById(R.id.btnWo);
		tvWo = (TextView) findViewById(R.id.tvWo);

		// Unread badge; static so setNewMessageCnt can reach it without an instance.
		imgCount = (Button) findViewById(R.id.imgCount);

		viewPager = (MyViewPager) findViewById(R.id.guidePages);

		btnMessage.setOnClickListener(this);// 只加消息按钮

	}

	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();
		// Both lists inflate the same layout; their inner views are looked up inside viewMessage
		// or viewFriends separately, so the shared ids do not clash.
		viewMessage = inflater.inflate(R.layout.pull_refresh_list, null);
		viewFriends = inflater.inflate(R.layout.pull_refresh_list, null);
		viewMain = inflater.inflate(R.layout.web_view, null);
		viewQianbao = inflater.inflate(R.layout.user_qianbao, null);
		viewWo = inflater.inflate(R.layout.wo, null);

		// This order fixes the page indexes used everywhere else: 0 Message, 1 Friends, 2 Main, 3
		// Qianbao, 4 Wo.
		pageViews = new ArrayList<View>();
		pageViews.add(viewMessage);
		pageViews.add(viewFriends);
		pageViews.add(viewMain);
		pageViews.add(viewQianbao);
		pageViews.add(viewWo);

		gpAdapter = new GuidePageAdapter(pageViews);
		viewPager.setAdapter(gpAdapter);
		viewPager.setOnPageChangeListener(this);

		// The app opens on the home page (index 2).
		viewPager.setCurrentItem(showMain);
		curItem = showMain;
	}

	private void initData() {
		// Without a stored user nothing is loaded; taskErrorCallback logs in with the saved
		// credentials under code initData, and that code's case in taskFinishCallback runs this
		// method again.
		if (!userBeanIsNull()) {
			// userBean is the working copy that the callbacks replace and update; each update is
			// written back through copyUserDataShared.
			userBean = copyUserData();
			this.initMessag();
			this.initFriends();
			this.initHome();
			this.loadQianbao();
			this.loadWo();

		} else {
			this.taskErrorCallback(initData);
		}
	}

	/**
	 * Shows cached messages first, then asks the server for more.
	 */
	private void initMessag() {
		this.initMessageView();
		this.showUserMsgInf();
		this.getMessageList();
	}

	private void initMessageView() {
		messageViewHolder.refreshMessageListView = (PullToRefreshLayout) viewMessage.findViewById(R.id.refreshListView);
		messageViewHolder.refreshMessageListView.setOnRefreshListener(this);
		messageViewHolder.messageList = (PullableListView) viewMessage.findViewById(R.id.pullRefreshList);
		messageViewHolder.messageList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		messageViewHolder.messageList.setDividerHeight(1);
		messageViewHolder.messageList.setOnItemClickListener(this);
	}

	private void showUserMsgInf() {
		// The badge count comes from the database, so it reflects only messages stored before this
		// call.
		this.setNewMessageCnt();

		MessageDBManager dbMngr = new MessageDBManager(this);
		int uId = this.copyUserData().uId;
		// maxDate stays 0 when no adapter exists yet, as on the first call from initMessag.
		long maxDate = 0;
		if (messageViewHolder.messageAdapter != null) {
			maxDate = messageViewHolder.messageAdapter.getMaxDate();
		}
		List<MessageBean> list = dbMngr.getMessageList(uId, maxDate);

		int width = this.getListWidthCompatible();
		// A new adapter replaces any earlier one, unlike showMessageList, which inserts into the
		// existing adapter.
		messageViewHolder.messageAdapter = new ListViewMessageAdapter(this, list, width);
		messageViewHolder.messageList.setAdapter(messageViewHolder.messageAdapter);
	}

	/**
	 * Runs when a message request finishes: the messages that taskSuccessCallback stored are read
	 * back from the database, queried with the adapter's getMaxDate, so rtnJSON is not read and
	 * the null passed by taskFinishCallback is accepted.
	 */
	private void showMessageList(JSONObject rtnJSON) {
		this.setNewMessageCnt();

		MessageDBManager dbMngr = new MessageDBManager(this);
		int uId = this.copyUserData().uId;
		long maxDate = 0;
		if (messageViewHolder.messageAdapter != null) {
			maxDate = messageViewHolder.messageAdapter.getMaxDate();
		}
		List<MessageBean> list = dbMngr.getMessageList(uId, maxDate);

		// Needs the adapter created by showUserMsgInf during initMessag.
		messageViewHolder.messageAdapter.insertItems(list);
		// showState tells what started the request: 0 a pull refresh, 1 a load-more, -1 neither (a
		// page change or resume), in which case no pull animation is ended.
		if (messageViewHolder.showState == 0) {
			// refresh
			messageViewHolder.refreshMessageListView.refreshFinish(0);
		} else if (messageViewHolder.showState == 1) {
			// load more
			messageViewHolder.refreshMessageListView.loadmoreFinish(0);
		}
	}

	public static Button imgCount;

	/**
	 * Public and static so other code can refresh the badge; it needs thisActivity and imgCount
	 * from onCreate. Example: three new messages show the badge with 3, zero hides it.
	 */
	public static void setNewMessageCnt() {
		MessageDBManager dbMngr = new MessageDBManager(thisActivity);
		int uId = copyUserData().uId;
		int newCnt = dbMngr.getNewCnt(uId);
		if (newCnt > 0) {
			imgCount.setVisibility(RelativeLayout.VISIBLE);
			imgCount.setText(String.valueOf(newCnt));
		} else {
			imgCount.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Without network nothing is sent and no callback follows. The request carries the newest
	 * update date stored for this user and a page size of 20.
	 */
	private void getMessageList() {
		boolean netWorkIsOk = this.netWorkIsOk();
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "getAllMessage";
			int uId = this.copyUserData().uId;
			MessageDBManager dbMngr = new MessageDBManager(this);
			long maxDate = dbMngr.getMaxUpdDate(uId);
			GetServerInfoTask task = new GetServerInfoTask(this, getMessageResultCode, getMessageBackCallCode, getMessageNoLoginCode, getMessageFailedCode);
			task.execute(url, "maxDate=" + maxDate, "pageSize= 20");
		}
	}

	/**
	 * Example: 1080 px wide with 24 px padding on each side leaves 1032 px for message items.
	 */
	private int getListWidthCompatible() {
		int width = this.getWidthCompatible();
		int left = messageViewHolder.messageList.getPaddingLeft();
		int right = messageViewHolder.messageList.getPaddingRight();
		return width - left - right;
	}

	/**
	 * Shows cached friends, then requests the list from the server.
	 */
	private void initFriends() {

		this.initFriendView();
		this.loadFriends();
		this.getUserFriends();
	}

	private void initFriendView() {
		friendViewHolder.refreshFriendsListView = (PullToRefreshLayout) viewFriends.findViewById(R.id.refreshListView);
		friendViewHolder.refreshFriendsListView.setOnRefreshListener(this);
		friendViewHolder.friendsList = (PullableListView) viewFriends.findViewById(R.id.pullRefreshList);
		friendViewHolder.friendsList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		friendViewHolder.friendsList.setDividerHeight(1);
		// The friend list only pulls to refresh; onLoadMore ignores this page as well.
		friendViewHolder.friendsList.setLoadMore(false);
		friendViewHolder.friendsList.setOnItemClickListener(this);
	}

	/**
	 * Fills the list from the database: the first call creates the adapter, later calls, after a
	 * friends request finishes, add the stored rows through addItems.
	 */
	private void loadFriends() {
		UserDBManager dbMngr = new UserDBManager(this);
		ArrayList<UserBean> list = dbMngr.getFriendsByType(userBean.uId, -1);

		if (friendViewHolder.friendsAdapter == null) {
			int width = this.getWidthCompatible();
			friendViewHolder.friendsAdapter = new ListViewFriendAdapter(this, list, width);
			friendViewHolder.friendsList.setAdapter(friendViewHolder.friendsAdapter);
		} else {
			friendViewHolder.friendsAdapter.addItems(list);
		}

		// State 0 ends a pull-refresh animation. State -1 turns into 0 after a load, so the
		// getUserFriends that follows initFriends sends maxDate 0; onRefreshLoadFinished sets it
		// back to -1.
		if (friendViewHolder.friendShowState == 0) {
			// refresh
			friendViewHolder.refreshFriendsListView.refreshFinish(0);
		}

		if (friendViewHolder.friendShowState == -1) {
			friendViewHolder.friendShowState = 0;
		}
	}

	/**
	 * Normally the request carries the last friend time from the database; in state 0 (a pull
	 * refresh, or right after the first load) it sends 0 instead. taskSuccessCallback stores the
	 * reply with isFresh true.
	 */
	private void getUserFriends() {
		boolean netWorkIsOk = this.netWorkIsOk();
		if (netWorkIsOk) {
			UserDBManager dbMngr = new UserDBManager(this);
			long maxDate = dbMngr.getLastFriendTime(userBean.uId);
			if (friendViewHolder.friendShowState == 0) {
				maxDate = 0;
			}
			String url = ComArgs.webURL + "getUserFriends";
			GetServerInfoTask task = new GetServerInfoTask(this, getUserFriendsResultCode, getUserFriendsBackcallCode, getUserFriendsNoLoginCode, getUserFriendsFailedCode);
			task.execute(url, "maxDate=" + maxDate);
		}
	}

	private void initHome() {
		this.initHomeView();
		// initHomeView must run first; loadWebViewInfo also calls it if the WebView is still
		// unset.
		this.loadWebViewInfo();
	}

	private void initHomeView() {
		homeViewHolder.webView = (PullableWebView) viewMain.findViewById(R.id.pullRefreshScroll);
		homeViewHolder.layoutProgress = (RelativeLayout) viewMain.findViewById(R.id.layoutProgress);// 初始化进度条

	}

	/**
	 * Shows wallet data cached in userBean first, then refreshes it from the server.
	 */
	private void loadQianbao() {
		this.initQianbaoView();
		this.showUserInfo();
		this.showUserZhanghu();
		this.getUserQianbaoInfo();
	}

	/**
	 * Two separate requests, issued back to back without a network check: user details (result
	 * code 2) and account figures (result code 4).
	 */
	private void getUserQianbaoInfo() {
		this.getUserDetailInfo();
		this.getUserZhanghao();
	}

	private void initQianbaoView() {
		qianbaoViewHolder.refreshQianbaoView = (PullToRefreshLayout) viewQianbao.findViewById(R.id.refreshScrollView);
		qianbaoViewHolder.qianbaoScrollView = (PullableScrollView) viewQianbao.findViewById(R.id.pullRefreshScroll);
		qianbaoViewHolder.qianbaoScrollView.setRefreshView(false);
		qianbaoViewHolder.qianbaoScrollView.setLoadMore(false);

		qianbaoViewHolder.tvUsername = (TextView) viewQianbao.findViewById(R.id.tvUsername);
		qianbaoViewHolder.tvSign = (TextView) viewQianbao.findViewById(R.id.tvSign);
		qianbaoViewHolder.imageHeader = (ImageView) viewQianbao.findViewById(R.id.imageHeader);
		qianbaoViewHolder.imageFace = (ImageView) viewQianbao.findViewById(R.id.imageFace);
		qianbaoViewHolder.signInfoBar = (LinearLayout) viewQianbao.findViewById(R.id.signInfoBar);

		qianbaoViewHolder.tvTuiguangScore = (TextView) viewQianbao.findViewById(R.id.tvTuiguangScore);
		qianbaoViewHolder.tvConsumeScore = (TextView) viewQianbao.findViewById(R.id.tvConsumeScore);
		qianbaoViewHolder.tvJiesuanScore = (TextView) viewQianbao.findViewById(R.id.tvJiesuanScore);
		qianbaoViewHolder.tvPersonScore = (TextView) viewQianbao.findViewById(R.id.tvPersonScore);
		qianbaoViewHolder.tvUserJifen = (TextView) viewQianbao.findViewById(R.id.tvUserJifen);

		qianbaoViewHolder.btnExchange = (Button) viewQianbao.findViewById(R.id.btnExchange);

		qianbaoViewHolder.btnExchange.setOnClickListener(this);

		// Sizes come from the screen width. Example at 1080 px: header 1080x810, face 270x270 with
		// a 10 px left margin, sign bar 720 px wide starting 300 px from the left, and the scroll
		// area moved up 270 px.
		int screenWidth = this.getWidthCompatible();
		int width = screenWidth;
		int height = screenWidth * 3 / 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(0, 0, 0, 0);
		qianbaoViewHolder.imageHeader.setLayoutParams(params);

		width = screenWidth / 4;
		RelativeLayout.LayoutParams faceParams = new RelativeLayout.LayoutParams(width, width);
		faceParams.addRule(RelativeLayout.BELOW, R.id.imageHeader);
		// A negative top margin of half the face size makes the face overlap the header's bottom
		// edge by half its height.
		faceParams.setMargins(10, -width / 2, 0, 0);
		qianbaoViewHolder.imageFace.setLayoutParams(faceParams);

		// The sign bar takes the room right of the face: three quarters of the width less 90 px,
		// offset by the face width plus 30 px.
		width = screenWidth * 3 / 4 - 10 * 9;
		LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		signParams.setMargins(screenWidth / 4 + 10 * 3, 0, 0, 0);
		qianbaoViewHolder.signInfoBar.setLayoutParams(signParams);

		// 让头像区的画布上移
		int top = height / 3;
		RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		refreshParams.setMargins(0, -top, 0, 0);
		qianbaoViewHolder.refreshQianbaoView.setLayoutParams(refreshParams);

	}

	/**
	 * Result code 2 redraws the views, backcall 1 stores the new user, and no-login code 3 sends
	 * this request again.
	 */
	private void getUserDetailInfo() {
		String url = ComArgs.webURL + "getUserInfo";
		GetServerInfoTask task = new GetServerInfoTask(this, getUserDetailResultCode, getUserDetailBackcallCode, getUserDetailNoLoginCode, getUserDetailFailedCode);
		task.execute(url);
	}

	/**
	 * Account figures arrive under result code 4 and backcall 2; the exchange reply also calls
	 * this to refresh the figures.
	 */
	private void getUserZhanghao() {
		String url = ComArgs.webURL + "getUserZhanghao";
		GetServerInfoTask task = new GetServerInfoTask(this, getUserQianbaoResultCode, getUserQianbaoBackcallCode, getUserQianbaoNoLoginCode, getUserQianbaoFailedCode);
		task.execute(url);
	}

	private void showUserInfo() {
		qianbaoViewHolder.tvUsername.setText(userBean.nick);
		qianbaoViewHolder.tvSign.setText(userBean.sign);
		String header = userBean.header;
		String face = userBean.face;
		ImageLoaderUtil.loadImageView(header, qianbaoViewHolder.imageHeader, 0, R.drawable.ad_demo, R.drawable.ad_demo);
		ImageLoaderUtil.loadImageView(face, qianbaoViewHolder.imageFace, 360, R.drawable.face, R.drawable.face);
	}

	/**
	 * tvPersonScore shows curQuan, the amount scoreExchange checks; scores go through ScoreUtil
	 * while jifen is shown as a plain integer.
	 */
	private void showUserZhanghu() {
		double leftScore = userBean.curScore;
		double quan = userBean.curQuan;
		double tgScore = userBean.tgScore;
		double jsScore = userBean.jsScore;
		qianbaoViewHolder.tvTuiguangScore.setText(ScoreUtil.getScore(this, tgScore));
		qianbaoViewHolder.tvConsumeScore.setText(ScoreUtil.getScore(this, userBean.csScore));
		qianbaoViewHolder.tvJiesuanScore.setText(ScoreUtil.getScore(this, jsScore));
		qianbaoViewHolder.tvPersonScore.setText(ScoreUtil.getScore(this, quan));
		qianbaoViewHolder.tvUserJifen.setText(String.valueOf(userBean.jifen));
	}

	private void scoreExchange() {
		// With this flag false the exchange screen is never opened: the button shares when curQuan
		// is at least 100, so 100.0 shares and 99.5 only shows the alertYueBuzu toast.
		boolean showScoreExchange = false;// 关闭兑换，直接分享
		if (showScoreExchange) {
			Intent intent = new Intent(this, ScoreExchangeActivity.class);
			this.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
		} else {// 关闭兑换，直接分享
			if (userBean.curQuan >= 100) {
				// we should share
				this.doShare();
			} else {
				String message = this.getString(R.string.alertYueBuzu);
				ToastLog.toast(message);
			}
		}
	}

	/**
	 * Shares to the WechatMoments platform only; a successful share comes back under shareSuccess,
	 * which taskFinishCallback answers with pickupHongbao.
	 */
	private void doShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();

		Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);

		HashMap<String, Object> map = new HashMap<String, Object>();

		String title = this.getString(R.string.shareWechat);
		// share content
		title = String.format(title, ScoreUtil.getScore(this, userBean.curQuan));
		String shareUrl = this.getString(R.string.shareUrl);
		String site = this.getString(R.string.app_name);
		String siteUrl = this.getString(R.string.shareUrl);
		String shareImg = this.getString(R.string.shareImg);

		map.put("shareType", 4);
		map.put("title", title);
		map.put("titleUrl", shareUrl);
		map.put("text", title);
		map.put("imageUrl", shareImg);
		map.put("site", site);
		map.put("siteUrl", siteUrl);
		map.put("url", shareUrl);

		shareData.put(wechat, map);

		OneKeyShareCallback callback = new OneKeyShareCallback(this, shareSuccess, shareCancel, shareError);
		oks.setCallback(callback);

		// 启动分享GUI
		oks.share(shareData);
	}

	/**
	 * Its reply is toasted and the account figures reloaded; a no-login reply sends it again.
	 */
	private void pickupHongbao() {
		boolean netWorkIsOk = this.netWorkIsOk();
		if (netWorkIsOk) {
			String url = ComArgs.webURL + "pickupHongbao";
			GetServerInfoTask task = new GetServerInfoTask(this, getUserExchangeResultCode, getUserExchangeBackcallCode, getUserExchangeNoLoginCode, getUserExchangeFailedCode);
			task.execute(url);
		}
	}

	private void loadWo() {
		this.initWoView();
		this.showWoInfo();
	}

	private void initWoView() {

		woViewHolder.appVer = (TextView) viewWo.findViewById(R.id.appVer);
		woViewHolder.txtUserInfo = (TextView) viewWo.findViewById(R.id.txtUserInfo);
		woViewHolder.btnUpdate = (Button) viewWo.findViewById(R.id.btnUpdate);
		woViewHolder.mnuSetting = (RelativeLayout) viewWo.findViewById(R.id.menuSetting);
		woViewHolder.mnuMyAD = (RelativeLayout) viewWo.findViewById(R.id.menuMyAD);
		woViewHolder.mnuMyYhq = (RelativeLayout) viewWo.findViewById(R.id.menuMyYhq);
		woViewHolder.mnuFunc = (RelativeLayout) viewWo.findViewById(R.id.menuFunc);
		woViewHolder.mnuVersion = (RelativeLayout) viewWo.findViewById(R.id.menuVersion);

		woViewHolder.mnuSetting.setOnClickListener(this);
		woViewHolder.mnuMyAD.setOnClickListener(this);
		woViewHolder.mnuMyYhq.setOnClickListener(this);
		woViewHolder.mnuFunc.setOnClickListener(this);
		woViewHolder.mnuVersion.setOnClickListener(this);
		woViewHolder.btnUpdate.setOnClickListener(this);

		woViewHolder.refreshWoView = (PullToRefreshLayout) viewWo.findViewById(R.id.refreshScrollView);
		woViewHolder.woScrollView = (PullableScrollView) viewWo.findViewById(R.id.pullRefreshScroll);
		woViewHolder.woScrollView.setRefreshView(false);
		woViewHolder.woScrollView.setLoadMore(false);
		woViewHolder.imgIcon = (ImageView) viewWo.findViewById(R.id.imageIco);

		// The icon is a sixth of the screen wide, and its margins center it within a third.
		// Example at 1080 px: a 180 px icon with 90 px on each side, 360 px in all.
		int screenWidth = this.getWidthCompatible();

		int width = screenWidth / 6;
		int left = (screenWidth / 3 - screenWidth / 6) / 2;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		params.setMargins(left, 0, left, 0);
		woViewHolder.imgIcon.setLayoutParams(params);

		woViewHolder.imgIcon.setOnClickListener(this);
	}

	private void showWoInfo() {
		// The installed version from ComArgs._version; the update check compares its versionCode
		// with the server's version.
		String version = ComArgs._version.versionName;
		woViewHolder.appVer.setText("V " + version);
		String userInfo = userBean.nick + "(ID:" + userBean.userName + ")";
		woViewHolder.txtUserInfo.setText(userInfo);

		String face = userBean.face;
		ImageLoaderUtil.loadImageView(face, woViewHolder.imgIcon, 360, R.drawable.face, R.drawable.face);

	}

	private void checkAppVersion() {
		// clickable blocks a second version check while one is pending. It is set back when the
		// result arrives, including when data is the empty string or unreadable, or a request fails.
		if (woViewHolder.clickable) {
			// Without network the flag stays true and nothing is sent.
			boolean netWorkIsOk = this.netWorkIsOk();
			if (netWorkIsOk) {
				woViewHolder.clickable = false;
				String url = ComArgs.webURL + "getAppVersion";
				GetServerInfoTask task = new GetServerInfoTask(this, getAppVersionResultCode, getAppVersionBackCallCode, getAppVersionNoLoginCode, getAppVersionFailedCode);
				task.execute(url);
			}
		}
	}

	private void initClick() {
		btnMessage.setOnClickListener(this);
		btnFriends.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnQianbao.setOnClickListener(this);
		btnWo.setOnClickListener(this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	private void loadWebViewInfo() {
		if (homeViewHolder.webView == null) {
			initHomeView();
		}
		String url = ComArgs.webURL + homeViewHolder.viewUrl;
		if (homeViewHolder.viewUrl.toLowerCase().startsWith("http://") || homeViewHolder.viewUrl.toLowerCase().startsWith("https://")) {
			// 外部url直接打开
			url = homeViewHolder.viewUrl;
		}
		// JavaScript must be on for the javascript: calls in onPageFinished and for the js2Java
		// bridge; with caching off, each load goes to the server.
		homeViewHolder.webView.getSettings().setJavaScriptEnabled(true);
		homeViewHolder.webView.getSettings().setDomStorageEnabled(true);
		// Pull refresh and load-more are switched off for the WebView.
		homeViewHolder.webView.setRefreshView(false);
		homeViewHolder.webView.setLoadMore(false);
		homeViewHolder.webView.setCanPullDown(false);
		homeViewHolder.webView.setCanPullUp(false);
		homeViewHolder.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		homeViewHolder.webView.setWebViewClient(new webViewClient(this));
		homeViewHolder.webView.setWebChromeClient(new webChromeClient());
		// Page scripts reach setViewPagerScroll under the name js2Java.
		homeViewHolder.webView.addJavascriptInterface(js2Java(this), "js2Java");

		// Returning false leaves the touch to the WebView; the listener only decides whether the
		// pager may intercept it.
		homeViewHolder.webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!viewPagerCanScorll) {// 设置不允许viewPager滑动
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:// WebView中UP时，即滑动手势消失时，设置ViewPager可滑动
						viewPager.requestDisallowInterceptTouchEvent(false);
						break;
					default:// 其它时刻，不允许ViewPager滑动
						viewPager.requestDisallowInterceptTouchEvent(true);
						break;
					}
				} else {// 设置允许viewPager滑动
					viewPager.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		// The session cookie is set before loadUrl, so the first request already carries it.
		MainActivity.synCookies(this, url);
		homeViewHolder.webView.loadUrl(url);
		// init click.
		btnOk.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnClose.setOnClickListener(this);
	}

	// js2Java
	public Object js2Java(final MainActivity mainActivity) {
		return new Object() {
			@JavascriptInterface
			public void setViewPagerScroll(String msg) {
				Message message = new Message();
				message.what = shareError;
				handler.setObjectData(msg);
				handler.setObject(thisActivity);
				handler.sendMessage(message);
			}
		};
	}

	@Override
	protected void onResume() {
		// Every return to this screen pulls messages, friends and wallet data again and refreshes
		// the "Me" page from userBean. Before initData has a user (a login still pending), there is
		// nothing to refresh: initData loads it all once the login is done.
		super.onResume();
		if (userBean == null) {
			return;
		}
		this.getMessageList();
		this.getUserFriends();
		this.getUserQianbaoInfo();
		this.showWoInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String sessionid = (String) SharedUtil.getShareDate(ComArgs.appContext, "jid", SharedUtil.TYPE_STRING);
		String domain = ComArgs.webURL.substring(7);
		if (domain.startsWith("www")) {
			domain = domain.substring(3);
		}
		domain = domain.substring(0, domain.length() - 1);
		// expires is now plus 86,400,000 ms, one day, written as that millisecond number.
		long expires = System.currentTimeMillis() + 1000 * 3600 * 24;
		String cookieValue = String.format("JSESSIONID=%s", sessionid) + String.format(";domain=%s", domain) + String.format(";expires=%s", expires) + String.format(";path=%s", "/");

		cookieManager.setCookie(url, cookieValue);

		// Flushes the cookie store so the WebView sees the new cookie.
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onClick(View view) {
		if (view == btnMessage || (view == btnFriends) || (view == btnHome) || (view == btnQianbao) || (view == btnWo)) {
			// Tags must be numeric strings from 0 to 4; a missing or non-numeric tag makes
			// parseInt throw NumberFormatException.
			int tag = Integer.parseInt((String) view.getTag());
			viewPager.setCurrentItem(tag, true);
		} else if (view == qianbaoViewHolder.btnExchange) {
			this.scoreExchange();
		} else if (view == woViewHolder.mnuSetting) {
			Intent intent = new Intent(this, UserDetailActivity.class);
			// Request code 4 is matched in onActivityResult, where result 105 closes this screen
			// and opens LoginActivity.
			thisActivity.startActivityForResult(intent, 4);
		} else if (view == woViewHolder.mnuMyAD) {
			Intent intent = new Intent(this, MyGuanggaoListActivity.class);
			this.startActivity(intent);
		} else if (view == woViewHolder.mnuMyYhq) {// 我的优惠券
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("viewUrl", "myYouhuiquanList");
			this.startActivity(intent);
		} else if (view == woViewHolder.mnuFunc) {// 帮助
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("viewUrl", "http://m.help-portal.example");
			this.startActivity(intent);
		} else if (view == woViewHolder.mnuVersion) {// 关于
			checkAppVersion();
		} else if (view == woViewHolder.btnUpdate) {// 更新
			checkAppVersion();
		} else if (view == woViewHolder.imgIcon) {
			// Hidden info toast after five taps, each within clickInterval of the one before.
			// Example: taps at 0, 400, 900, 1300 and 1700 ms count 1 to 5 and show the push
			// aliases, topics and webURL; any gap over 1000 ms restarts the count at 1.
			long now = System.currentTimeMillis();
			if (now - lastClick > clickInterval) {
				clickCnt = 1;
				lastClick = now;
			} else {
				clickCnt++;
				lastClick = now;
			}
			if (clickCnt >= 5) {
				clickCnt = 0;
				StringBuffer buf = new StringBuffer();
				List<String> list = MiPushClient.getAllAlias(ComArgs.appContext);
				int i;
				for (i = 0; i < list.size(); i++) {
					buf.append("reg the alias：" + list.get(i) + "\n");
				}
				list = MiPushClient.getAllTopic(ComArgs.appContext);
				for (i = 0; i < list.size(); i++) {
					buf.append("reg the topic：" + list.get(i) + "\n");
				}
				buf.append("webUrl " + ComArgs.webURL);
				ToastLog.toast(buf.toString());
				return;
			}
		} else if (view == btnOk) {
			// send friend.
			Intent intent = new Intent(this, FriendAddActivity.class);
			this.startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request RESULT_FIRST_USER (value 1) comes from the friend detail, message and exchange
		// screens: result 1 deletes friend fId from the database and the list, result 2 reloads
		// that friend from the database and updates its row. Other request codes, such as the 0
		// used for WebView links, fall to default.
		super.onActivityResult(requestCode, resultCode, data);
		int fId = 0;
		switch (requestCode) {
		case Activity.RESULT_FIRST_USER:
			if (resultCode == RESULT_FIRST_USER) {
				fId = data.getIntExtra("fId", 0);
				UserDBManager dbMngr = new UserDBManager(this);
				dbMngr.deleteFriend(userBean.uId, fId);
				friendViewHolder.friendsAdapter.removeItem(fId);
			} else if (resultCode == 2) {
				fId = data.getIntExtra("fId", 0);
				UserDBManager dbMngr = new UserDBManager(this);
				UserBean friendBean = dbMngr.getUserFriendById(userBean.uId, fId);
				friendViewHolder.friendsAdapter.updateItem(friendBean);
			}
			break;
		case 4:
			if (resultCode == 105) {
				finish();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void taskSuccessCallback(int resultCode, Object object) {
		// Handles backcall codes 0 to 3 by storing the reply: friends and messages into their
		// databases, user details and wallet figures into userBean, its database row and the
		// shared copy. An exception such as a missing JSON key is printed and ends the case;
		// messages inserted before a failing element stay stored.
		try {
			JSONObject rtnJSON = (JSONObject) object;
			UserDBManager dbMngr;
			String data;
			boolean isFresh = false;
			switch (resultCode) {
			case getUserFriendsBackcallCode:
				dbMngr = new UserDBManager(this);
				if (rtnJSON != null) {
					try {
						data = rtnJSON.getString("data");
						isFresh = true;
						userBean.setFriend(data);
						dbMngr.addFriends(isFresh, userBean.uId, userBean.listFriends);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case getUserDetailBackcallCode:
				data = rtnJSON.getString("data");
				// The detail reply rebuilds userBean, so tgScore and jsScore from earlier wallet
				// replies are carried over by hand.
				double tgScore = userBean.tgScore;// 保留tgScore
				double jsScore = userBean.jsScore;// 保留jsScore
				userBean = new UserBean(data, false);
				userBean.tgScore = tgScore;// 保留tgScore
				userBean.jsScore = jsScore;// 保留jsScore
				dbMngr = new UserDBManager(this);
				dbMngr.createNewUser(userBean);
				this.copyUserDataShared(userBean);
				break;
			case getUserQianbaoBackcallCode:
				JSONObject js = rtnJSON.getJSONObject("data");
				double totalScore = js.getDouble("tScore");
				double curScore = js.getDouble("cScore");
				double curQuan = js.getDouble("cQuan");
				int relayTimes = js.getInt("relayTimes");
				int exTimes = js.getInt("exTimes");
				int exFinishTimes = js.getInt("exFinishTimes");
				double exScore = js.getDouble("exScore");
				int csTimes = js.getInt("csTimes");
				double csScore = js.getDouble("csScore");
				tgScore = js.getDouble("tgScore");
				jsScore = js.getDouble("jsScore");
				int jifen = js.getInt("cJifen");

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
				dbMngr = new UserDBManager(this);
				dbMngr.updateUserScoreInfo(userBean);
				this.copyUserDataShared(userBean);
				break;
			case getMessageBackCallCode:
				JSONArray jsonArray = rtnJSON.getJSONArray("data");
				int len = jsonArray.length();
				System.out.println("本次共获取到新消息：" + len + "条================");
				JSONObject jsonobj;
				MessageDBManager msgDbMngr = new MessageDBManager(this);
				MessageBean message;
				for (int i = 0; i < len; i++) {
					jsonobj = jsonArray.getJSONObject(i);
					message = new MessageBean(jsonobj);
					msgDbMngr.insertNewMessage(message);
				}// end for.
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		// Redraws views for result codes, re-sends a request for its no-login code, and handles
		// the share, JavaScript, download and initData codes. Each case catches its own
		// exceptions, so one bad reply only skips that case.
		switch (resultCode) {
		case getUserFriendsResultCode:
			try {
				this.loadFriends();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getUserFriendsNoLoginCode:
			try {
				this.getUserFriends();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Same rebuild as the detail backcall but without the database write; it then redraws the
		// wallet header and the personal page.
		case getUserDetailResultCode:
			try {
				JSONObject rtnJSON = (JSONObject) object;
				String data = rtnJSON.getString("data");
				double tgScore = userBean.tgScore;
				double jsScore = userBean.jsScore;
				userBean = new UserBean(data, false);
				userBean.tgScore = tgScore;
				userBean.jsScore = jsScore;
				this.copyUserDataShared(userBean);
				this.showUserInfo();
				this.showWoInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getUserDetailNoLoginCode:
			try {
				this.getUserDetailInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getUserQianbaoResultCode:
			try {
				JSONObject rtnJSON = (JSONObject) object;
				JSONObject js = rtnJSON.getJSONObject("data");
				double totalScore = js.getDouble("tScore");
				double curScore = js.getDouble("cScore");
				int relayTimes = js.getInt("relayTimes");
				int exTimes = js.getInt("exTimes");
				// Read as a double, as in taskSuccessCallback. Both write curQuan, which
				// scoreExchange compares against 100.
				double curQuan = js.getDouble("cQuan");
				int exFinishTimes = js.getInt("exFinishTimes");
				double exScore = js.getDouble("exScore");
				int csTimes = js.getInt("csTimes");
				double csScore = js.getDouble("csScore");
				double tgScore = js.getDouble("tgScore");
				double jsScore = js.getDouble("jsScore");
				int jifen = js.getInt("cJifen");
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
				this.copyUserDataShared(userBean);
				this.showUserZhanghu();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getUserQianbaoNoLoginCode:
			try {
				this.getUserZhanghao();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getUserExchangeResultCode:// 红包领取
			try {
				JSONObject rtnJSON = (JSONObject) object;
				ToastLog.toast(rtnJSON.getString("data"));
				this.getUserZhanghao();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getUserExchangeNoLoginCode:
			try {
				this.pickupHongbao();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getAppVersionResultCode:
			// An empty data string means there is nothing to report; otherwise data must be an
			// object. Example: server version 12 against installed versionCode 11 opens the forced
			// dialog when needUpdate is true and the confirm dialog otherwise; 11 against 11 only
			// toasts alertNoneedUpdate.
			try {
				JSONObject rtnJSON = (JSONObject) object;
				String data = rtnJSON.getString("data");
				if (!"".equals(data)) {
					JSONObject verJson = rtnJSON.getJSONObject("data");
					woViewHolder.updateInfo.version = verJson.getInt("version");
					woViewHolder.updateInfo.versionName = verJson.getString("versionName");
					woViewHolder.updateInfo.updateUrl = verJson.getString("updateUrl");
					woViewHolder.updateInfo.needUpdate = verJson.getBoolean("needUpdate");
					woViewHolder.updateInfo.description = verJson.getString("description");

					if (woViewHolder.updateInfo.version > ComArgs._version.versionCode) {
						// 呼出更新提示框
						if (woViewHolder.updateInfo.needUpdate) {
							JkApplication.showUpdataDialog(this, woViewHolder.updateInfo, true);
						} else {
							String title = this.getString(R.string.app_name);
							String message = woViewHolder.updateInfo.description;
							// The code passed here is answered by the appDownLoadResultCode case
							// below, which calls downLoadApk.
							CommonDialog.confirmDialog(this, appDownLoadResultCode, title, message, null);
						}
					} else {
						ToastLog.toast(getString(R.string.alertNoneedUpdate));
					}
				}
				woViewHolder.clickable = true;
			} catch (Exception e) {
				e.printStackTrace();
				woViewHolder.clickable = true;
			}
			break;
		case getAppVersionNoLoginCode:
			try {
				this.checkAppVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case appDownLoadResultCode:
			try {
				JkApplication.downLoadApk(this, woViewHolder.updateInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getMessageResultCode:
			try {
				this.showMessageList(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case getMessageNoLoginCode:
			try {
				this.getMessageList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case shareSuccess:// 分享成功后领取红包
			try {
				this.pickupHongbao();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case shareError:// js设置viewPager是否可滑动
			try {
				// String.valueOf turns the object into text for parsing; only type 0 is read, and
				// a message other than true or false, in any case, leaves viewPagerCanScorll
				// unchanged.
				JSONObject rtnJSON = new JSONObject(String.valueOf(object));
				int type = rtnJSON.getInt("type");
				if (type == 0) {
					String message = rtnJSON.getString("message");
					if ("true".equalsIgnoreCase(message)) {
						viewPagerCanScorll = true;
					} else if ("false".equalsIgnoreCase(message)) {
						viewPagerCanScorll = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case initData:
			try {
				this.initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void taskErrorCallback(int resultCode) {
		// Logs in again with the stored userName and password and passes the failing code on;
		// initData relies on this with its own code.
		String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
		String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
		JkApplication.loginSystem(this, resultCode, false, userName, password);
	}

	@Override
	public void taskFailCallback(int resultCode) {
		// every request fails under code 0: a failed version check may be asked again
		woViewHolder.clickable = true;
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
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pager swipes are locked during a pull and unlocked in onRefreshLoadFinished. Only the
		// Message and Friends pages set a state and fetch.
		viewPager.setCanScroll(false);
		if (curItem == showFriends) {
			friendViewHolder.friendShowState = 0;
			this.getUserFriends();
		} else if (curItem == showMessage) {
			messageViewHolder.showState = 0;
			this.getMessageList();
		}

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Only the message list loads more; state 1 makes showMessageList end the load-more
		// animation.
		if (curItem == showMessage) {
			messageViewHolder.showState = 1;
			this.getMessageList();
		}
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
		// Puts the current page's state back to -1 so a later request ends no pull animation.
		viewPager.setCanScroll(true);
		if (curItem == showFriends) {
			friendViewHolder.friendShowState = -1;
		} else if (curItem == showMessage) {
			messageViewHolder.showState = -1;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Clears every tab's highlight and hides btnOk, then highlights the chosen tab and
		// refreshes its data: Message and Friends request their lists, Qianbao requests its two
		// data sets, Wo redraws from userBean, and Main only changes the highlight.
		Resources res = getResources();
		int colorSelected = res.getColor(R.color.light_blue);
		int colorNoSelected = res.getColor(R.color.dark_gray);
		curItem = position;
		oprTitle.setText(titals[curItem]);
		btnMessage.setSelected(false);
		tvMessage.setTextColor(colorNoSelected);
		btnFriends.setSelected(false);
		tvFriends.setTextColor(colorNoSelected);
		btnHome.setSelected(false);
		tvHome.setTextColor(colorNoSelected);
		btnQianbao.setSelected(false);
		tvQianbao.setTextColor(colorNoSelected);
		btnWo.setSelected(false);
		tvWo.setTextColor(colorNoSelected);
		btnOk.setVisibility(View.GONE);
		switch (position) {
		case showMessage:
			btnMessage.setSelected(true);
			tvMessage.setTextColor(colorSelected);
			this.getMessageList();
			break;
		case showFriends:
			btnFriends.setSelected(true);
			tvFriends.setTextColor(colorSelected);
			// Only the Friends page shows btnOk, labelled tv_add; onClick opens FriendAddActivity
			// from it.
			btnOk.setVisibility(View.VISIBLE);
			String text = this.getString(R.string.tv_add);
			btnOk.setText(text);
			this.getUserFriends();
			break;
		case showMain:
			btnHome.setSelected(true);
			tvHome.setTextColor(colorSelected);
			break;
		case showQianbao:
			btnQianbao.setSelected(true);
			tvQianbao.setTextColor(colorSelected);
			this.getUserQianbaoInfo();
			break;
		case showWo:
			btnWo.setSelected(true);
			tvWo.setTextColor(colorSelected);
			this.showWoInfo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// init.
		if (adapterView == friendViewHolder.friendsList) {
			// curFriend is saved twice: first the list row with uId set, then the database copy
			// that overwrites it, so the value left under curFriend is the database row.
			UserBean friend = (UserBean) friendViewHolder.friendsAdapter.getItem(position);
			friend.uId = userBean.uId;
			SharedUtil.setShareDate(this, "curFriend", friend, SharedUtil.TYPE_BEAN);
			UserDBManager dbMngr = new UserDBManager(this);
			friend = dbMngr.getUserFriendById(userBean.uId, friend.fId);
			SharedUtil.setShareDate(this, "curFriend", friend, SharedUtil.TYPE_BEAN);

			// 跳转至好友详情页面
			Intent intent = new Intent(this, FriendDetailActivity.class);
			this.startActivityForResult(intent, RESULT_FIRST_USER);

		} else if (adapterView == messageViewHolder.messageList) {
			MessageBean message = messageViewHolder.messageAdapter.getItem(position);
			int type = message.type;
			Class<?> cls = null;
			// Type 2 opens friend requests; type 3 opens system messages and marks them read for
			// this user; any other type only shows a toast asking for a newer version.
			switch (type) {
			case 2:
				cls = FriendRequestListActivity.class;
				break;
			case 3:
				cls = MessageSystemActivity.class;
				MessageDBManager dbMngr = new MessageDBManager(thisActivity);
				int uId = MainActivity.this.copyUserData().uId;
				dbMngr.updateNewCnt(uId, 3);// 设置成系统消息已读
				break;
			default:
				break;
			}
			if (cls != null) {
				Intent intent = new Intent(this, cls);
				this.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
			} else {
				ToastLog.toast("需要使用新版本！");
			}
		}
	}

	// ------------------------------------- class zone -----------------------//
	class HomeViewHolder {
		private RelativeLayout layoutProgress;
		private PullableWebView webView;// 网页
		/**
		 * Cleared by onPageStarted and set by onPageFinished; shouldOverrideUrlLoading opens links
		 * in WebViewActivity only once the current page has finished.
		 */
		private boolean isLoaded = false;// 是否已读取页面
		/**
		 * Relative path appended to ComArgs.webURL by loadWebViewInfo; shouldOverrideUrlLoading
		 * compares links against this exact string.
		 */
		private String viewUrl = "choujiang";
	}

	class MessageViewHolder {
		PullToRefreshLayout refreshMessageListView;
		PullableListView messageList;
		ListViewMessageAdapter messageAdapter;
		/**
		 * -1 idle, 0 pull refresh, 1 load-more; set by the refresh callbacks and read in
		 * showMessageList.
		 */
		int showState = -1;
	}

	class FriendViewHolder {
		ListViewFriendAdapter friendsAdapter;
		PullableListView friendsList;
		PullToRefreshLayout refreshFriendsListView;
		/**
		 * Like showState but without load-more; loadFriends and getUserFriends show how 0 and -1
		 * change the request.
		 */
		int friendShowState = -1;
	}

	class QianbaoViewHolder {
		TextView tvUsername, tvSign;// 用户昵称以及用户签名
		ImageView imageHeader, imageFace;// 背景及人物头像

		LinearLayout signInfoBar;// 用户签名信息 位置
		TextView tvTuiguangScore, tvConsumeScore, tvJiesuanScore;// 推广余额，消费余额，结算余额
		TextView tvPersonScore;// 个人领奖余额
		TextView tvUserJifen;

		Button btnExchange;

		PullToRefreshLayout refreshQianbaoView;// 钱包页面
		PullableScrollView qianbaoScrollView;
	}

	class WoViewHolder {
		TextView appVer, txtUserInfo;// 版本号，用户信息
		Button btnUpdate;
		PullToRefreshLayout refreshWoView;// 我页面
		PullableScrollView woScrollView;
		RelativeLayout mnuSetting;// 设置
		RelativeLayout mnuMyAD;// 我的广告
		RelativeLayout mnuMyYhq;// 我的优惠券
		RelativeLayout mnuFunc;// 帮助
		RelativeLayout mnuVersion;// 关于
		ImageView imgIcon;
		/**
		 * Cleared while a version check is pending; see checkAppVersion.
		 */
		boolean clickable = true;
		/**
		 * Filled by the version reply and read by the download case.
		 */
		UpdateInfo updateInfo = new UpdateInfo();
	}

	/**
	 * Decides where home page links go; every branch returns true, so the WebView never loads a
	 * link by itself.
	 */
	class webViewClient extends MyWebViewClient {
		public webViewClient(ActivityInterface _activity) {
			super(_activity);
			setShowLoading(false);// 不显示默认的loading对话框
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true; // 是否已处理
			String webWiewUrl = homeViewHolder.viewUrl;
			// A link equal to viewUrl reloads the current page; tel and sms links, and URLs with
			// the third fixed prefix, go to the system through ACTION_VIEW.
			if (webWiewUrl.equals(url)) {
				view.reload();
				result = true;
			} else if (url.startsWith("tel")) {// 拨打电话
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				result = true;
			} else if (url.startsWith("sms")) {// sms://url
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				result = true;
			} else if (url.startsWith("http://wpa.qq.com/msgrd")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				result = true;
			} else if (url.startsWith("app")) {
				// substring(4) drops the first four characters, so app:friends yields friends;
				// names outside the four listed open nothing.
				String href = url.substring(4);
				Class<?> cls = null;
				if ("friends".equals(href)) {
					cls = FriendViewPagerActivity.class;
				} else if ("message".equals(href)) {
					cls = MessageActivity.class;
				} else if ("zhanghu".equals(href)) {
					cls = UserZhanghuActivity.class;
				} else if ("wo".equals(href)) {
					cls = AboutActivity.class;
				}
				if (cls != null) {
					Intent intent = new Intent(thisActivity, cls);
					thisActivity.startActivity(intent);
				}
			} else {
				// Before the current page finishes, the link loads in place; afterwards it opens
				// in WebViewActivity with request code RESULT_CANCELED, which onActivityResult
				// leaves to its default case.
				if (homeViewHolder.isLoaded) {
					Intent intent = new Intent(thisActivity, WebViewActivity.class);
					intent.putExtra("viewUrl", url);
					thisActivity.startActivityForResult(intent, Activity.RESULT_CANCELED);
					result = true;
				} else {
					homeViewHolder.webView.loadUrl(url);
					result = true;
				}
			}
			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			homeViewHolder.isLoaded = true;
			// Calls two functions the page is expected to define; this works because
			// loadWebViewInfo turned JavaScript on.
			view.loadUrl("javascript:getCanShare()");
			view.loadUrl("javascript:audioStartPlay()"); // 页面打开时，播放声音；
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			homeViewHolder.isLoaded = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	class webChromeClient extends WebChromeClient {
		/**
		 * 载入网页的进度显示
		 */
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar width scales with progress: 1080 px at 40 gives 432 px; at 100 the bar is
			// hidden.
			int width = MainActivity.this.getWidthCompatible();
			width = width * progress / 100;
			if (progress == 100) {
				homeViewHolder.layoutProgress.setVisibility(RelativeLayout.GONE);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				homeViewHolder.layoutProgress.setLayoutParams(params);
				homeViewHolder.layoutProgress.setVisibility(RelativeLayout.VISIBLE);
			}
		}

		/**
		 * 载入页面的标题
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}
}
