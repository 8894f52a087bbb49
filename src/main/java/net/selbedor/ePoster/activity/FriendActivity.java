/*
 * Shows the signed-in user's friends on three tabs chosen by showView: two friend types read from
 * the local database, and a list of pending friend requests fetched from the server. Opening the
 * screen or switching tabs runs showFriends, which fills the list from the database at once and
 * then calls getFriends to ask the server for updates. Server replies come back through the
 * ActivityInterface callbacks, keyed by a local state number. Friend lists are written to the
 * database and redisplayed from it, while requests go straight into the adapter. The inherited
 * curState records whether the first load, a refresh or a load more is running, so the matching
 * spinner is closed.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.control.pull2refresh.PullToRefreshLayout;
import net.selbedor.common.control.pull2refresh.PullableListView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.adapter.ListViewFriendAdapter;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendActivity extends BaseActivity implements View.OnClickListener, ActivityInterface,
                                                                    AdapterView.OnItemClickListener,
                                                                    PullToRefreshLayout.OnRefreshListener
{
  private RelativeLayout btnFriend;
  private TextView tvLianxiren;

  private RelativeLayout btnReferee;
  private TextView tvTuijianren;

  private Button btnRequest;

  private PullToRefreshLayout refreshListView;
  private PullableListView friendList;

  private UserBean userBean;
  private ListViewFriendAdapter adapter;
  
  /**
   * Selected tab: 0 and 1 are passed to getFriendsByType as the friend type, and 2 shows friend
   * requests. Because the field is static, the choice outlives this activity instance, so
   * reopening the screen returns to the last tab.
   */
  private static int showView = 0;
  /**
   * Stays false until taskSuccessCallback case 1 runs; until then getFriends takes the
   * getUserFirendsOnce path on the friend tabs.
   */
  private boolean loadOnce = false;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The layout is set before super.onCreate, because the base class looks up shared views
    // such as btnOk and oprTitle during its own onCreate.
    setContentView(R.layout.friend_list);
    super.onCreate(savedInstanceState);

    initView();
    initData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  private void initView()
  {
    friendList = (PullableListView) findViewById(R.id.pullRefreshList);
    friendList.setDivider(new ColorDrawable(getResources().getColor(R.color.list_item_divider)));
    friendList.setDividerHeight(1);

    btnFriend = (RelativeLayout) findViewById(R.id.btnFriend);
    tvLianxiren = (TextView) findViewById(R.id.tvLianxiren);

    btnReferee = (RelativeLayout) findViewById(R.id.btnReferee);
    tvTuijianren = (TextView) findViewById(R.id.tvTuijianren);

    btnRequest = (Button) findViewById(R.id.btnRequest);

    // ok btn
    btnOk.setVisibility(View.VISIBLE);
    String text = getString(R.string.tv_add);
    btnOk.setText(text);
    
    refreshListView = (PullToRefreshLayout) findViewById(R.id.refreshListView);
    refreshListView.setOnRefreshListener(this);
  }

  private void initData()
  {
    // title
    oprTitle.setText(getString(R.string.friend_list));
    btnOk.setOnClickListener(this);
    friendList.setOnItemClickListener(this);

    btnFriend.setOnClickListener(this);
    btnReferee.setOnClickListener(this);
    btnRequest.setOnClickListener(this);

    // -1 marks the first load. onRefresh sets 0 and onLoadMore sets 1, and the show methods use
    // this value to choose between refreshFinish and loadmoreFinish.
    curState = -1;
    showFriends();
  }

  /**
   * Resets the list with an empty adapter and highlights the selected tab label before loading.
   * Without a stored user it passes state 6 to taskErrorCallback, which starts a login instead.
   */
  private void showFriends()
  {
    // check userbean null
    boolean isNull = userBeanIsNull();
    if (!isNull)
    {
      userBean = copyUserData();
      
      int width = getWidthCompatible();
      adapter = new ListViewFriendAdapter(this, new ArrayList<UserBean>(), width);
      friendList.setAdapter(adapter);
      
      if (showView == 0)
      {
        tvLianxiren.setTextColor(getResources().getColor(R.color.light_blue));
        tvTuijianren.setTextColor(getResources().getColor(R.color.dark_gray));
        btnRequest.setTextColor(getResources().getColor(R.color.dark_gray));
      }
      else if (showView == 1)
      {
        tvLianxiren.setTextColor(getResources().getColor(R.color.dark_gray));
        tvTuijianren.setTextColor(getResources().getColor(R.color.light_blue));
        btnRequest.setTextColor(getResources().getColor(R.color.dark_gray));
      }
      // Load more is switched off first and turned back on only for the request tab, the only tab
      // whose onLoadMore fetches anything.
      friendList.setLoadMore(false);
      if (showView == 2)
      {
        tvLianxiren.setTextColor(getResources().getColor(R.color.dark_gray));
        tvTuijianren.setTextColor(getResources().getColor(R.color.dark_gray));
        btnRequest.setTextColor(getResources().getColor(R.color.light_blue));
        friendList.setLoadMore(true);
      }
      // Friend tabs are drawn from the database right away, so cached friends appear before the
      // server answers; the request tab stays empty until the reply arrives.
      if (showView != 2)
      {
        showUserFriends(null);
      }
      
      getFriends();
    }
    else
    {
      this.taskErrorCallback(6);
    }
  }
  
  /**
   * The request tab always pages towards older requests. The friend tabs use the one-time sync
   * until loadOnce is set, and getUserFriends after that.
   */
  private void getFriends()
  {
    if (showView == 2)
    {
      getUserRequestFriends();
    }
    else
    {
      if (!loadOnce)
      {
        getUserFirendsOnce();
      }
      else
      {
        getUserFriends();
      }
    }
  }
  
  /**
   * Asks for requests below the smallest id now shown, so repeated load-more calls walk towards
   * older requests. The 0 given to the task is the state that taskFinishCallback routes to
   * showUserRequestFriends.
   */
  private void getUserRequestFriends()
  {
    boolean isOkNet = netWorkIsOk();
    if (isOkNet)
    {
      String url = ComArgs.webURL + "getUserRequestFriends";
      
      int id = adapter.getMinId();

      int type = -1, pm = 1;
      int failType = 0;

      GetServerInfoTask serverTask = new GetServerInfoTask(this, 0,
            type, pm, failType);   
      serverTask.execute(new String[] { url, "id=" + id, "pageSize= 20" });
    }
    else if (curState == 1)
    {
      refreshListView.loadmoreFinish(1);
    }
  }

  /**
   * Refresh for the request tab: asks only for requests above the largest id shown, and
   * showUserRequestFriends inserts them at the top.
   */
  private void getNewUserRequestFriends()
  {
    boolean isOkNet = netWorkIsOk();
    if (isOkNet)
    {
      String url = ComArgs.webURL + "getNewUserRequestFriends";
      
      int id = adapter.getMaxId();

      int type = -1, pm = 1;
      int failType = 0;

      GetServerInfoTask serverTask = new GetServerInfoTask(this,
          0, type, pm, failType);     
      serverTask.execute(new String[] { url, "id=" + id });
    }
    else
    {
      refreshListView.refreshFinish(1);
    }
  }
  
  /**
   * Turns the reply's "data" array into request beans. Any missing key throws before the adapter
   * is touched, so a malformed reply adds no rows.
   */
  private void showUserRequestFriends(JSONObject rtnJSON)
  {
    List<UserBean> listFriends = new ArrayList<UserBean>();
    try
    {
      String data = rtnJSON.getString("data");
      JSONArray friendArr = new JSONArray(data);
      int cnt = friendArr.length();
      
      for (int i = 0 ; i < cnt ; i ++)
      {
        UserBean friendBean = new UserBean();
        
        JSONObject friend = friendArr.getJSONObject(i);

        int id = friend.getInt("id");
        String userName = friend.getString("userName");
        String nick = friend.getString("nick");
        String face = friend.getString("face");
        String sign = friend.getString("sign");

        int requestId = friend.getInt("requestId");
        int requestType = friend.getInt("requestType");
        String validInfo = friend.getString("validInfo");
        
        friendBean.fId = id;
        friendBean.userName = userName;
        friendBean.nick = nick;
        friendBean.face = face;
        friendBean.sign = sign;
        
        friendBean.requestId = requestId;
        friendBean.requestType = requestType;
        friendBean.validInfo = validInfo;
        
        listFriends.add(friendBean);
      }
      
      // Rows are placed according to the gesture in progress. The first load (-1) and a refresh put
      // newer requests at the top and a load more adds older ones at the bottom.
      if (curState == 0 || curState == -1)
      {
        adapter.insertItems(0, listFriends);
        refreshListView.refreshFinish(0);
      }
      else if (curState == 1)
      {
        adapter.addItems(listFriends);
        refreshListView.loadmoreFinish(0);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * First sync of the friend tabs: sends the latest friend time stored locally for this user as
   * maxDate. The reply comes back as state 4 and is redisplayed from the database.
   */
  private void getUserFirendsOnce()
  {
    boolean isOkNet = this.netWorkIsOk();
    if (isOkNet)
    {
      UserDBManager dbMngr = new UserDBManager(this);
      long maxDate = dbMngr.getLastFriendTime(userBean.uId);
      
      String url = ComArgs.webURL + "getUserFriends";
      int type = 1, pm = 5;
      int failType = 0;
      
      GetServerInfoTask serverTask = new GetServerInfoTask(this,
          4, type, pm, failType);     
      serverTask.execute(new String[] { url, "maxDate=" + maxDate });
    }
  }
  
  /**
   * Later syncs of the friend tabs. Here a failed network check still closes the refresh spinner.
   */
  private void getUserFriends()
  {
    boolean isOkNet = this.netWorkIsOk();
    if (isOkNet)
    {
      UserDBManager dbMngr = new UserDBManager(this);
      long maxDate = dbMngr.getLastFriendTime(userBean.uId);
      // A refresh sends maxDate 0 instead of the stored time, so the list is requested from the
      // start rather than from the last sync.
      if (curState == 0)
      {
        maxDate = 0;
      }
      
      String url = ComArgs.webURL + "getUserFriends";
      
      int type = 0, pm = 3;
      int failType = 0;
      
      GetServerInfoTask serverTask = new GetServerInfoTask(this,
          2, type, pm, failType);     
      serverTask.execute(new String[] { url, "maxDate=" + maxDate });
    }
    else
    {
      refreshListView.refreshFinish(1);
    }
  }
  
  /**
   * rtnJSON is not read here. The list is rebuilt from the database for the current friend tab, so
   * server data shows only once it has been stored.
   */
  private void showUserFriends(JSONObject rtnJSON)
  {
    try
    {
      UserDBManager dbMngr = new UserDBManager(this);
      
      if (showView != 2)
      {
        int width = getWidthCompatible();
        ArrayList<UserBean> list = dbMngr.getFriendsByType(userBean.uId, showView);
        adapter = new ListViewFriendAdapter(this, list, width);
        friendList.setAdapter(adapter);
        
        if (curState == 0)
        {
          refreshListView.refreshFinish(0);
        }
        
        // After the first display the state becomes 0, so the later server reply for this load
        // also ends with refreshFinish.
        if (curState == -1)
        {
          curState = 0;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  @Override
  public void onClick(View v)
  {
    if (v == btnOk)
    {
      Intent intent = new Intent(FriendActivity.this, FriendAddActivity.class);
      startActivity(intent);
    }
    else if (v == btnFriend)
    {
      showView = 0;
      showFriends();
    }
    else if (v == btnReferee)
    {
      showView = 1;
      showFriends();
    }
    else if (v == btnRequest)
    {
      showView = 2;
      showFriends();
    }
  }

  /**
   * Handles the return from FriendDetailActivity, which onItemClick starts with request code 1.
   * Result 1 removes the friend from the database and from the list; result 2 reloads that
   * friend's row from the database.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode)
    {
    case 1:
    {
      if (resultCode == 1)
      {
        int fId = data.getIntExtra("fId", 0);
        UserDBManager dbMngr = new UserDBManager(this);
        dbMngr.deleteFriend(userBean.uId, fId);
        
        adapter.removeItem(fId);
      }
      else if (resultCode == 2)
      {
        int fId = data.getIntExtra("fId", 0);
        UserDBManager dbMngr = new UserDBManager(this);
        UserBean friendBean = dbMngr.getUserFriendById(userBean.uId, fId);
        
        adapter.updateItem(friendBean);
      }
      
      // The request tab is emptied and fetched again from the server instead of being patched row
      // by row.
      if (showView == 2)
      {
        adapter.setList(new ArrayList<UserBean>());
        getFriends();
      }

      break;
    }
    }
  }

  /**
   * Writes friend-list replies to the database: case 0 uses isFresh true and case 1 uses isFresh
   * false. Only case 1 sets loadOnce, so the one-time sync keeps being chosen until it succeeds.
   */
  @Override
  public void taskSuccessCallback(int localState, Object object)
  {

    switch (localState)
    {
    case 0:
    {
      JSONObject rtnJSON = (JSONObject) object;
      UserDBManager dbMngr = new UserDBManager(this);
      if (rtnJSON != null)
      {
        try
        {
          String data = rtnJSON.getString("data");

          boolean isFresh = true;
          userBean.setFriend(data);
          dbMngr.addFriends(isFresh, userBean.uId, userBean.listFriends);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      break;
    }
    case 1:
    {
      JSONObject rtnJSON = (JSONObject) object;
      UserDBManager dbMngr = new UserDBManager(this);
      if (rtnJSON != null)
      {
        try
        {
          String data = rtnJSON.getString("data");

          boolean isFresh = false;
          userBean.addFriend(data);
          dbMngr.addFriends(isFresh, userBean.uId, userBean.listFriends);
          
          loadOnce = true;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      break;
    }
    }
  }

  /**
   * Routes finished tasks by state. 0, 2 and 4 display results. 1, 3 and 5 equal the pm values
   * given by getUserRequestFriends, getUserFriends and getUserFirendsOnce, and each re-issues that
   * same request. 6 is the state showFriends hands to taskErrorCallback.
   */
  @Override
  public void taskFinishCallback(int localState, Object object)
  {
    JSONObject rtnJSON = (JSONObject)object;
    if (localState == 0)
    {
      showUserRequestFriends(rtnJSON);
    }
    else if (localState == 1)
    {
      getUserRequestFriends();
    }
    else if (localState == 2)
    {
      showUserFriends(rtnJSON);
    }
    else if (localState == 3)
    {
      getUserFriends();
    }
    else if (localState == 4)
    {
      showUserFriends(rtnJSON);
    }
    else if (localState == 5)
    {
      getUserFirendsOnce();
    }
    else if (localState == 6)
    {
      showFriends();
    }
  }

  /**
   * Signs in again with the user name and password read through SharedUtil, passing localState to
   * loginSystem unchanged.
   */
  @Override
  public void taskErrorCallback(int localState)
  {
    String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
    String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
    JkApplication.loginSystem(this, localState, false, userName, password);
  }

  /**
   * Only state 0 is reported. The spinner closed depends on curState: load more when it is 1,
   * refresh otherwise.
   */
  @Override
  public void taskFailCallback(int localState)
  {
    if (localState == 0)
    {
      String message = getString(R.string.networkNotConnect);
      ToastLog.toast(message);
      if (curState == 1)
      {
        refreshListView.loadmoreFinish(1);
      }
      else
      {
        refreshListView.refreshFinish(1);
      }
    }
  }

  @Override
  public Context getContext()
  {
    return this;
  }

  @Override
  public String getClassName()
  {
    return this.getClass().getSimpleName();
  }

  @Override
  public void listViewBtnClick(Object object)
  {
  }

  /**
   * Stores the tapped row as "curFriend", stamped with the signed-in user's id. On friend tabs
   * that bean is replaced with the full database record; request rows are stored as parsed from
   * the server and open with isAdd set to 1.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    if (adapterView == friendList)
    {
      UserBean friend = adapter.getItem(position);
      friend.uId = userBean.uId;
      SharedUtil.setShareDate(FriendActivity.this, "curFriend", friend, SharedUtil.TYPE_BEAN);
      if (showView < 2)
      {
        UserDBManager dbMngr = new UserDBManager(this);
        friend = dbMngr.getUserFriendById(userBean.uId, friend.fId);
        SharedUtil.setShareDate(FriendActivity.this, "curFriend", friend, SharedUtil.TYPE_BEAN);
      }
      
      Intent intent = new Intent(FriendActivity.this, FriendDetailActivity.class);
      if (showView == 2)
      {
        intent.putExtra("isAdd", 1);
      }
      startActivityForResult(intent, 1);
    }
  }

  @Override
  public void onDragging(PullToRefreshLayout pullToRefreshLayout)
  {
  }

  /**
   * On the request tab a refresh asks for newer requests. On the friend tabs getUserFriends runs
   * with curState 0, which resets maxDate to 0.
   */
  @Override
  public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
  {
    curState = 0;
    if (showView == 2)
    {
      getNewUserRequestFriends();
    }
    else
    {
      getUserFriends();
    }
  }

  /**
   * Only the request tab pages older entries; the friend tabs have load more turned off in
   * showFriends.
   */
  @Override
  public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
  {
    curState = 1;
    if (showView == 2)
    {
      getUserRequestFriends();
    }
  }

  @Override
  public void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout)
  {
  }

  @Override
  public Activity getActivity()
  {
    return FriendActivity.this;
  }

}
