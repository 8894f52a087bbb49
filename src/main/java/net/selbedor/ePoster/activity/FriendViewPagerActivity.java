/*
 * Shows the logged-in user's contacts on two swipeable pages: friends (type 0) and referees (type
 * 1). Each page is a pull-to-refresh list filled from the local UserDBManager store. Opening the
 * screen or pulling down sends a getUserFriends request. taskSuccessCallback writes the JSON reply
 * into the store, and taskFinishCallback then calls loadFriends to show it. The static showView
 * and the inherited curState are shared by all these steps: showView picks which page, list and
 * adapter a step touches, and curState tells loadFriends and getUserFriends whether a pull refresh
 * is under way.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.selbedor.common.control.MyViewPager;
import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.adapter.GuidePageAdapter;
import net.selbedor.ePoster.adapter.ListViewFriendAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;

import org.json.JSONObject;

public class FriendViewPagerActivity extends BaseActivity implements
        View.OnClickListener, ActivityInterface, AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener {

    // Friends
    private RelativeLayout btnFriend;
    private TextView tvLianxiren;

    // Referee
    private RelativeLayout btnReferee;
    private TextView tvTuijianren;

    /**
     * Static, so the chosen tab outlives this activity instance, and initFriends opens a later
     * instance on the same page. It is also the type passed to getFriendsByType.
     */
    private static int showView = 0; // 0-Friend; 1-Referee

    private UserBean userBean; // 登录用户信息
    private MyViewPager viewPager;
    private ArrayList<View> pageViews;
    private GuidePageAdapter gpAdapter;

    private PullToRefreshLayout refreshFriendListView;
    private PullableListView friendList;
    private ListViewFriendAdapter friendAdapter;

    private PullToRefreshLayout refreshRefereeListView;
    private PullableListView friendRefereeList;
    private ListViewFriendAdapter refereeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so the views already exist when the
        // base class sets itself up.
        setContentView(R.layout.friend_view_page_list);
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void initView() {
        btnFriend = (RelativeLayout) findViewById(R.id.btnFriend);
        tvLianxiren = (TextView) findViewById(R.id.tvLianxiren);
        btnReferee = (RelativeLayout) findViewById(R.id.btnReferee);
        tvTuijianren = (TextView) findViewById(R.id.tvTuijianren);

        viewPager = (MyViewPager) findViewById(R.id.guidePages);

        LayoutInflater inflater = getLayoutInflater();
        // Both pages inflate the same pull_refresh_list layout, so each lookup goes through its
        // own inflated view; these views are not yet in the activity's hierarchy, and the
        // activity's findViewById would not reach them.
        View viewFriendList = inflater.inflate(R.layout.pull_refresh_list,
                null);
        refreshFriendListView = ((PullToRefreshLayout) viewFriendList
                .findViewById(R.id.refreshListView));
        refreshFriendListView.setOnRefreshListener(this);
        friendList = ((PullableListView) viewFriendList
                .findViewById(R.id.pullRefreshList));
        Drawable divider = new ColorDrawable(getResources().getColor(R.color.divider));
        friendList.setDivider(divider);
        // Divider height is in pixels. Load-more is turned off, so only the pull-down refresh is
        // offered.
        friendList.setDividerHeight(1);
        friendList.setLoadMore(false);

        View viewRefereeList = inflater.inflate(R.layout.pull_refresh_list,
                null);
        refreshRefereeListView = ((PullToRefreshLayout) viewRefereeList
                .findViewById(R.id.refreshListView));
        refreshRefereeListView.setOnRefreshListener(this);
        friendRefereeList = ((PullableListView) viewRefereeList
                .findViewById(R.id.pullRefreshList));
        Drawable dividerReferee = new ColorDrawable(getResources().getColor(R.color.divider));

        friendRefereeList.setDivider(dividerReferee);
        friendRefereeList.setDividerHeight(1);
        friendRefereeList.setLoadMore(false);

        pageViews = new ArrayList<View>();
        // Page order matters: index 0 is the friend list and index 1 the referee list, matching
        // the showView values and the type passed to getFriendsByType.
        pageViews.add(viewFriendList);
        pageViews.add(viewRefereeList);

        gpAdapter = new GuidePageAdapter(pageViews);
        viewPager.setAdapter(gpAdapter);
        viewPager.setOnPageChangeListener(this);

        // btnOk is inherited and relabelled as the add button; onClick opens FriendAddActivity
        // from it.
        btnOk.setVisibility(View.VISIBLE);
        String add = getString(R.string.tv_add);
        btnOk.setText(add);

        friendList.setOnItemClickListener(this);
        friendRefereeList.setOnItemClickListener(this);

        initData();
    }

    private void initData() {
        // With no stored user, taskErrorCallback(6) starts a login with code 6. Case 6 of
        // taskFinishCallback calls initData again, so setup is retried once a result with that
        // code comes back.
        if (userBeanIsNull() == false) {
            userBean = copyUserData();
            initFriends();
        } else {
            taskErrorCallback(6);
        }

        // Listeners are set on both paths; when initData reruns they are simply set again.
        btnOk.setOnClickListener(this);
        btnFriend.setOnClickListener(this);
        btnReferee.setOnClickListener(this);
    }

    private void initFriends() {
        // -1 marks a first load. loadFriends turns it into 0 without closing a refresh animation,
        // so getUserFriends then sees 0 and sends maxDate=0.
        curState = -1;
        viewPager.setCurrentItem(FriendViewPagerActivity.showView);
        loadFriends();
        getUserFriends();
    }

    /**
     * Rebuilds the visible page's adapter from the database on each call rather than updating it,
     * and highlights the matching tab text. Type 0 fills the friend list and type 1 the referee
     * list; any other showView only sets an empty title.
     */
    private void loadFriends() {
        UserDBManager dbMngr = new UserDBManager(this);
        int width = getWidthCompatible();
        String title = "";
        if (showView == 0) {
            title = getString(R.string.btn_friends);
            tvLianxiren.setTextColor(getResources().getColor(R.color.light_blue));
            tvTuijianren.setTextColor(getResources().getColor(R.color.dark_gray));
            ArrayList<UserBean> list = dbMngr.getFriendsByType(userBean.uId, showView);
            friendAdapter = new ListViewFriendAdapter(this, list, width);
            friendList.setAdapter(friendAdapter);
            // curState 0 here means a refresh reply has been stored, so the pull animation is
            // closed with 0; the failure paths close it with 1 instead.
            if (curState == 0) {
                refreshFriendListView.refreshFinish(0);
            }
            if (curState == -1) {
                curState = 0;
            }
        } else if (showView == 1) {
            title = getString(R.string.btn_referees);
            tvLianxiren.setTextColor(getResources().getColor(R.color.dark_gray));
            tvTuijianren.setTextColor(getResources().getColor(R.color.light_blue));
            ArrayList<UserBean> list = dbMngr.getFriendsByType(userBean.uId, showView);
            refereeAdapter = new ListViewFriendAdapter(this, list, width);
            friendRefereeList.setAdapter(refereeAdapter);
            if (curState == 0) {
                refreshRefereeListView.refreshFinish(0);
            }
            if (curState == -1) {
                curState = 0;
            }
        }

        oprTitle.setText(title);
        // Re-enables the swiping that onRefresh locked while the request was running.
        viewPager.setCanScroll(true);
    }

    /**
     * Sends the server request when a network is available. Otherwise it closes the visible page's
     * pull animation with 1 and re-enables swiping, so the page is not left mid-refresh.
     */
    private void getUserFriends() {
        boolean netWorkIsOk = netWorkIsOk();
        if (netWorkIsOk) {
            UserDBManager dbMngr = new UserDBManager(this);
            // The last stored friend time is replaced by 0 whenever curState is 0, which covers
            // both the first load and a pull refresh. It is kept only when curState holds another
            // value, such as 1 from onLoadMore.
            long maxDate = dbMngr.getLastFriendTime(userBean.uId);
            if (curState == 0) {
                maxDate = 0;
            }
            String url = ComArgs.webURL + "getUserFriends";
            int resultCode = 0;
            int backCallCode = 0;
            int noLoginCode = 1;
            int failedCode = 0;
            // resultCode 0 matches case 0 of taskSuccessCallback and taskFinishCallback, which
            // store the reply and reload the list. noLoginCode 1 matches case 1 of
            // taskFinishCallback, which calls this method again.
            GetServerInfoTask task = new GetServerInfoTask(this, resultCode, backCallCode,
                    noLoginCode, failedCode);
            task.execute(url, "maxDate=" + maxDate);
        } else {
            PullToRefreshLayout refreshView = showView == 0 ? refreshFriendListView : refreshRefereeListView;
            refreshView.refreshFinish(1);
            viewPager.setCanScroll(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnOk) {
            Intent intent = new Intent(this, FriendAddActivity.class);
            startActivity(intent);
        } else if (view == btnFriend) {
            // Changing the page triggers onPageSelected, which reloads the list; if that page is
            // already current, no reload happens.
            showView = 0;
            viewPager.setCurrentItem(showView, true);
        } else if (view == btnReferee) {
            showView = 1;
            viewPager.setCurrentItem(showView, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    android.content.Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UserDBManager dbMngr = null;
        // requestCode 1 is the one onItemClick uses when opening FriendDetailActivity.
        switch (requestCode) {
            case 1: // 编辑联系人信息
                int fId = 0;
                // Result 1 removes the friend from the database and from the visible adapter
                // without a full reload. Result 2 rereads that friend from the database and
                // updates its adapter row. A missing fId extra reads as 0.
                if (resultCode == 1) {
                    fId = intent.getIntExtra("fId", 0);
                    dbMngr = new UserDBManager(this);
                    dbMngr.deleteFriend(userBean.uId, fId);
                    if (showView == 0) {
                        friendAdapter.removeItem(fId);
                    } else if (showView == 1) {
                        refereeAdapter.removeItem(fId);
                    }
                } else if (resultCode == 2) {
                    fId = intent.getIntExtra("fId", 0);
                    dbMngr = new UserDBManager(this);
                    UserBean friendBean = dbMngr.getUserFriendById(userBean.uId, fId);
                    if (showView == 0) {
                        friendAdapter.updateItem(friendBean);
                    } else if (showView == 1) {
                        refereeAdapter.updateItem(friendBean);
                    }
                }

                break;

            default:
                break;
        }
    }

    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // If the click comes from neither list, this empty bean is used as it is.
        UserBean friend = new UserBean();
        if (parent == friendList) {
            friend = friendAdapter.getItem(position);
        } else if (parent == friendRefereeList) {
            friend = refereeAdapter.getItem(position);
        }
        friend.uId = userBean.uId; // 联系人所属用
        // curFriend is first set to the adapter's row stamped with the owner's uId. It is then
        // overwritten by the database record for the same fId, so the database copy is the value
        // left stored.
        SharedUtil.setShareDate(this, "curFriend", friend,
                SharedUtil.TYPE_BEAN);
        UserDBManager dbMngr = new UserDBManager(this);
        friend = dbMngr.getUserFriendById(userBean.uId, friend.fId);
        SharedUtil.setShareDate(this, "curFriend", friend,
                SharedUtil.TYPE_BEAN);

        Intent intent = new Intent(this, FriendDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    public void listViewBtnClick(Object obj) {
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // curState 0 makes getUserFriends send maxDate=0 and makes loadFriends close the refresh
        // animation. Swiping stays locked until one of the success or failure paths re-enables it.
        curState = 0;
        viewPager.setCanScroll(false);
        getUserFriends();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Only records the state; no request is sent, and both lists have load-more disabled in
        // initView.
        curState = 1;
    }

    @Override
    public void onDragging(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout) {

    }

    // /////implement Interface Override////
    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public String getClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Case 0 replaces the user's friend list from the reply's data string and writes it with
     * addFriends(true, …); case 1 adds to it and writes with addFriends(false, …). A null reply is
     * skipped. A missing data key makes getString throw before anything is written, and the
     * exception is only printed.
     */
    public void taskSuccessCallback(int resultCode, Object object) {
        JSONObject rtnJSON;
        UserDBManager dbMngr;
        switch (resultCode) {
            case 0:
                rtnJSON = (JSONObject) object;
                dbMngr = new UserDBManager(this);
                if (rtnJSON != null) {
                    try {
                        String data = rtnJSON.getString("data");
                        userBean.setFriend(data);
                        dbMngr.addFriends(true, userBean.uId, userBean.listFriends);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:
                rtnJSON = (JSONObject) object;
                dbMngr = new UserDBManager(this);
                if (rtnJSON != null) {
                    try {
                        String data = rtnJSON.getString("data");
                        userBean.addFriend(data);
                        dbMngr.addFriends(false, userBean.uId, userBean.listFriends);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    public void taskFinishCallback(int resultCode, Object object) {
        switch (resultCode) {
            case 6:
                initData();
                break;
            case 0:
                // Shows what taskSuccessCallback just stored by reloading the visible page from
                // the database.
                loadFriends();
                break;
            case 1:
                getUserFriends();
                break;
            default:
                break;
        }
    }

    public void taskErrorCallback(int resultCode) {
        // Logs in again with the saved credentials, passing resultCode through to loginSystem and
        // its login task.
        String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
        String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);

        JkApplication.loginSystem(this, resultCode, false, userName, password);
    }

    @Override
    public void taskFailCallback(int resultCode) {
        // Only code 0, the failedCode given in getUserFriends, shows the no-network toast. Every
        // failure closes the visible page's animation with 1 and re-enables swiping.
        if (resultCode == 0) {
            String message = getString(R.string.networkNotConnect);
            ToastLog.toast(message);
        }

        (showView == 0 ? refreshFriendListView : refreshRefereeListView).refreshFinish(1);
        viewPager.setCanScroll(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is 0 or 1 from the two pages, so showView stays a valid page index for
        // loadFriends.
        showView = position;
        loadFriends();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
