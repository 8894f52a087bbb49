/*
 * Looks up another user by the name typed in, and opens FriendAddDetailActivity when that user
 * exists and is not already a stored friend. seekFriendInfo checks the input and sends the search.
 * taskFinishCallback parses the reply as state 0, saves the result as "curFriend" for the next
 * screen, and shows a toast when no user is found or the user is already a friend. When the detail
 * screen returns result code 1, this screen closes too.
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

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.bean.UserBean;
import net.selbedor.ePoster.db.UserDBManager;

import org.json.JSONObject;

public class FriendAddActivity extends BaseActivity implements View.OnClickListener, ActivityInterface
{
  private PullableScrollView scrollView;
  
  private EditText etUsername;
  private Button btnSeekFriend;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    setContentView(R.layout.friend_add);
    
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
    etUsername = (EditText) findViewById(R.id.etUsername);
    btnSeekFriend = (Button) findViewById(R.id.btnSeekFriend);
    
    scrollView = (PullableScrollView) findViewById(R.id.pullRefreshScroll);
  }
  
  private void initData()
  {
    // title
    oprTitle.setText(getString(R.string.tv_add_frined));
    
    btnSeekFriend.setOnClickListener(this);
    // The scroll view is used without pull-to-refresh or load more, so both gestures are switched
    // off.
    scrollView.setRefreshView(false);
    scrollView.setLoadMore(false);
  }

  @Override
  public void onClick(View v)
  {
    if (v == btnOk)
    {

    }
    else
    {
      if (v == btnSeekFriend)
      {
        seekFriendInfo();
      }
    }
  }
  
  /**
   * Blank input sends nothing and shows nothing. Without a stored user it calls taskErrorCallback
   * with state 6, so a login is started.
   */
  private void seekFriendInfo()
  {
    boolean isNull = userBeanIsNull();
    if (!isNull)
    {
      String username = etUsername.getText().toString().trim();
      if (!"".equals(username))
      {
        UserBean userBean = copyUserData();
        String curUsername = userBean.userName;
        String curPhone = userBean.phone;
        
        // If the input matches the current user's name or phone, the search stops with a dialog,
        // so a user cannot request themselves.
        if (curUsername.equals(username) || curPhone.equals(username))
        {
          String title = getString(R.string.alertDialogTitle);
          String message = getString(R.string.alertCanotAddSelf);
          CommonDialog.alertDialog(this, -1, title, message, null);
          return;
        }
        
        String url = ComArgs.webURL + "seekFriends";
        
        int type = -1;
        int pm = 1, failType = 0;
        
        GetServerInfoTask serverTask = new GetServerInfoTask(this, 
                      0, type, pm, failType);       
        // The reply is routed to taskFinishCallback as state 0.
        serverTask.execute(new String[]{url, "userName=" + username});
      }
    }
    else
    {
      this.taskErrorCallback(6);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    if (resultCode == 1)
    {
      finish();
    }
  }

  @Override
  public void taskSuccessCallback(int localState, Object object)
  {
    
  }

  /**
   * State 0 handles the search reply. States 1 and 6 repeat the search; 6 is the state
   * seekFriendInfo passes when no user is stored.
   */
  @Override
  public void taskFinishCallback(int localState, Object object)
  {
    JSONObject rtnJSON = (JSONObject)object;
    try
    {
      if (localState == 0)
      {
        JSONObject friend = rtnJSON.getJSONObject("data");
        
        UserBean friendBean = new UserBean();
        
        int id = friend.getInt("id");
        String userName = friend.getString("userName");
        String province = friend.getString("province");
        String city = friend.getString("city");
        String nick = friend.getString("nick");
        String birthday = friend.getString("birthday");
        String header = friend.getString("header");
        String face = friend.getString("face");
        String sign = friend.getString("sign");
        
        friendBean.fId = id;
        friendBean.userName = userName;
        friendBean.province = province;
        friendBean.city = city;
        friendBean.nick = nick;
        friendBean.birthday = birthday;
        friendBean.header = header;
        friendBean.face = face;
        friendBean.sign = sign;
        
        // curFriend is written before the checks below, so it is overwritten even when the search
        // finds nobody.
        SharedUtil.setShareDate(this, "curFriend", friendBean, SharedUtil.TYPE_BEAN);
        
        // An id of 0 in the reply is treated as no such user, and the typed name is formatted into
        // the message.
        if (friendBean.fId == 0)
        {
          String username = etUsername.getText().toString().trim();
          String message = getString(R.string.alertUserNotExist);
          ToastLog.toast((String.format(message, username)));
          return;
        }
        
        int uId = copyUserData().uId;
        int fId = friendBean.fId;
        
        UserDBManager dbMngr = new UserDBManager(this);
        UserBean storedFriend = dbMngr.getUserFriendById(uId, fId);
        
        // The lookup counts as an existing friend only when both ids of the stored record are
        // positive; in that case the toast is shown and no screen is opened.
        if (storedFriend.uId > 0 && storedFriend.fId > 0)
        {
          String username = etUsername.getText().toString().trim();
          String message = getString(R.string.alertFriendExist);
          ToastLog.toast((String.format(message, username)));
          return;
        }
        
        Intent intent = new Intent(this, FriendAddDetailActivity.class);
        // Request code 1 pairs with onActivityResult, which finishes this screen when the detail
        // screen returns result 1.
        startActivityForResult(intent, 1);
      }
      else if (localState == 1)
      {
        seekFriendInfo();
      }
      else if (localState == 6)
      {
        seekFriendInfo();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Signs in again with the stored user name and password, passing the state on to loginSystem.
   */
  @Override
  public void taskErrorCallback(int localState)
  {
    String userName = (String) SharedUtil.getShareDate(this, "userName", SharedUtil.TYPE_STRING);
    String password = (String) SharedUtil.getShareDate(this, "password", SharedUtil.TYPE_STRING);
    JkApplication.loginSystem(this, localState, false, userName, password);
  }

  /**
   * Only the search state 0 reports a lost network.
   */
  @Override
  public void taskFailCallback(int localState)
  {
    if (localState == 0)
    {
      String message = getString(R.string.networkNotConnect);
      ToastLog.toast(message);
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

  @Override
  public Activity getActivity()
  {
    return FriendAddActivity.this;
  }

}
