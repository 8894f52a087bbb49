/*
 * Builds a home screen of seven square buttons and an image, sizes them from the display metrics,
 * and sends each button tap to another activity through one click handler. Taps on the image are
 * counted over time, and a fast run of five shows push registration details in a toast instead of
 * opening anything. Background tasks report back through the ActivityInterface callbacks: the
 * WeChat code fetch started by wechatLogin reports under code 0, and a task error triggers a
 * re-login with the credentials kept in shared preferences.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.task.GetWechatCodeTask;
import net.selbedor.ePoster.util.MessageHandler;

public class CopyOfMainActivity extends BaseActivity implements View.OnClickListener,ActivityInterface
{
    private Button btnHaibao, btnZhanghu, btnHaoyou, btnShoucang, btnSetting, btnAbout, btnMessage;
    private ImageView adImage;
    // 短时间内连续点击广告图片5次，显示推送注册信息
    private int clickCnt;
    /**
     * Largest gap in milliseconds between two image taps for them to count as one run; onCreate
     * sets it to 1000.
     */
    private int clickInterval;
    /**
     * Time in milliseconds of the previous image tap. It is zero until the first tap, so the first
     * tap always starts a new run.
     */
    private long lastClick;

    MessageHandler handler = new MessageHandler();

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        this.clickCnt = 0;
        this.clickInterval = 1000;
        this.lastClick = 0;
        // The layout must be set before initView and initData, because both look up views by id
        // and would get null without it.
        setContentView (R.layout.activity_main);

        initView ();
        initData ();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.main, menu);
        return true;
    }

    private void initView ()
    {
        adImage = ( ImageView ) findViewById (R.id.adImage);
        btnAbout = ( Button ) findViewById (R.id.btnAbout);
        btnHaibao = ( Button ) findViewById (R.id.btnHaibao);
        btnHaoyou = ( Button ) findViewById (R.id.btnHaoyou);
        btnZhanghu = ( Button ) findViewById (R.id.btnZhanghu);
        btnShoucang = ( Button ) findViewById (R.id.btnShoucang);
        btnSetting = ( Button ) findViewById (R.id.btnSetting);
        btnMessage = ( Button ) findViewById (R.id.btnMessage);
    }

    /**
     * 初始化窗口数据
     */
    private void initData ()
    {
        int screenWidth = this.getWidthCompatible ();

        // Each button is a square whose side is the screen width divided by 4.5, so a 1080 px wide
        // screen gives 240 px. All seven buttons share one params object.
        int width = ( int ) (screenWidth / 4.5);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams (width, width);
        btnHaibao.setLayoutParams (params);
        btnHaoyou.setLayoutParams (params);
        btnSetting.setLayoutParams (params);
        btnShoucang.setLayoutParams (params);
        btnZhanghu.setLayoutParams (params);
        btnAbout.setLayoutParams (params);
        btnMessage.setLayoutParams (params);


        LinearLayout topBar = ( LinearLayout ) findViewById (R.id.topBar);
        // The top bar takes a third of the screen height, with a sixth of that as its top and
        // bottom margin; a 1920 px screen gives a 640 px bar with 106 px margins.
        int height = this.getHeightCompatible () / 3;
        params = new RelativeLayout.LayoutParams (screenWidth, height);
        params.setMargins (0, height / 6, 0, height / 6);
        topBar.setLayoutParams (params);

        int mode = WindowUtil.getScreenOrientation (this);
        // The image side is a quarter of the screen width, or a quarter of the bar height in
        // portrait, so a 1080 by 1920 portrait screen gives 160 px.
        width = screenWidth / 4;

        if (mode == Configuration.ORIENTATION_PORTRAIT)
        {
            width = height / 4;
        }

        // Left and right margins of three eighths of the width each leave a quarter of the width
        // between them, and the top margin centres the square within the bar height; with the
        // numbers above, left is 405 and top is (640 - 160) / 2 = 240.
        int left = screenWidth * 3 / 8;
        int top = (height - width) / 2;

        params = new RelativeLayout.LayoutParams (width, width);
        params.setMargins (left, top, left, top);

        adImage.setLayoutParams (params);

        adImage.setOnClickListener (this);
        btnHaibao.setOnClickListener (this);
        btnHaoyou.setOnClickListener (this);
        btnSetting.setOnClickListener (this);
        btnShoucang.setOnClickListener (this);
        btnZhanghu.setOnClickListener (this);
        btnAbout.setOnClickListener (this);
        btnMessage.setOnClickListener (this);
    }

    protected void onResume ()
    {
        super.onResume ();
    }

    //获得屏幕宽度
    @SuppressWarnings( "deprecation" )
    public int getWidthCompatible ()
    {
        // WindowUtil.getDisplayMetrics gives the width at index 0 and the height at index 1, which
        // getHeightCompatible reads.
        int width = WindowUtil.getDisplayMetrics (this)[0];
        return width;
    }

    public int getHeightCompatible ()
    {
        int height = WindowUtil.getDisplayMetrics (this)[1];
        return height;
    }

    @Override
    public void onClick (View v)
    {
        Intent intent;
        Class<?> intentClass = null;
        // Image taps never set intentClass, so they fall through to the launch step with null and
        // open no activity, unless the five-tap toast returns first.
        if (v == adImage)
        {
            long now = System.currentTimeMillis ();

            // A gap longer than clickInterval starts a new run at 1, and a shorter gap extends the
            // run. Taps at 0, 400, 900, 1300 and 1800 ms are each less than 1000 ms apart, so the
            // last one brings the count to 5.
            if (now - lastClick > clickInterval)
            {
                this.clickCnt = 1;
                this.lastClick = now;
            }
            else
            {
                this.clickCnt++;
                this.lastClick = now;
            }

            if (clickCnt >= 5)
            {
                // The count is cleared before the toast is built, so the next five quick taps show
                // it again.
                clickCnt = 0;

                StringBuffer buf = new StringBuffer ();
                // Lists every alias and then every topic registered with MiPushClient for the
                // application context, one per line, and ends with the server base URL.
                List<String> list = MiPushClient.getAllAlias (ComArgs.appContext);
                int i = 0;

                for (i = 0; i < list.size (); i++)
                {
                    buf.append ("reg the alias：" + list.get (i) + "\n");
                }

                list = MiPushClient.getAllTopic (ComArgs.appContext);

                for (i = 0; i < list.size (); i++)
                {
                    buf.append ("reg the topic：" + list.get (i) + "\n");
                }

                buf.append ("webUrl " + ComArgs.webURL);
                ToastLog.toast (buf.toString ());

                return;
            }
        }
        else if (v == btnHaibao)
        {
            intentClass = ChatRoomActivity.class;
        }
        else if (v == btnHaoyou)
        {
            intentClass = FriendViewPagerActivity.class;
        }
        else if (v == btnSetting)
        {
            intentClass = AboutActivity.class;
        }
        else if (v == btnZhanghu)
        {
            intentClass = UserZhanghuActivity.class;
        }
        else if (v == btnAbout)
        {
            intentClass = AboutActivity.class;
        }
        else if (v == btnShoucang)
        {
            intentClass = WebViewActivity.class;
        }
        else if (v == btnMessage)
        {
            intentClass = MessageActivity.class;
        }

        // Only buttons that set intentClass start an activity. Two of them also pass a viewUrl
        // string extra to the screen they open.
        if (intentClass != null)
        {
            intent = new Intent (this, intentClass);

            if (v == btnShoucang)
            {
                intent.putExtra ("viewUrl", "choujiang");
            }
            else if (v == btnHaibao)
            {
                intent.putExtra ("viewUrl", "chatRoom");
            }

            startActivity (intent);
        }
    }

    /**
     * Looks up the launch intent for the WeChat package. When that app is not installed the intent
     * is null, and a toast asks the user to install it instead.
     */
    public void openWechat ()
    {
        Intent intent = getPackageManager ()
                .getLaunchIntentForPackage ("com.tencent.mm");

        if (intent != null)
        {
            intent.putExtra ("name", "Liu xiang");
            intent.putExtra ("birthday", "1983-7-13");

            String guanzhu_URL = "http://weixin.qq.com/r/YOUR_ACCOUNT_CODE";
            intent.setData (Uri.parse (guanzhu_URL));
            startActivity (intent);
        }
        else
        {
            ToastLog.toast ("哟，赶紧下载安装这个APP吧");
        }
    }

    /**
     * Starts WeChat authorization: it builds a SendAuth request for the user info scope, sends it
     * through ComArgs.api, clears ComArgs.code and runs GetWechatCodeTask with task code 0, whose
     * result arrives in taskFinishCallback.
     */
    public void wechatLogin ()
    {
        SendAuth.Req req = new SendAuth.Req ();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";

        // ComArgs.api is used on the next step, so createWechatApi has to run first.
        createWechatApi ();

        ComArgs.api.sendReq (req);
        ComArgs.code = "";

        GetWechatCodeTask task =
                new GetWechatCodeTask (this, 0, -1, -1, 0);
        task.execute ();
    }

    /**
     * 任务成功时回调
     */
    @Override
    public void taskSuccessCallback (int successCode, Object obj)
    {
    }

    /**
     * 任务处理完成的回调
     */
    @Override
    public void taskFinishCallback (int successCode, Object result)
    {
        // Only code 0, the WeChat code task, is handled, and it toasts the returned code; all
        // other codes are ignored.
        switch (successCode)
        {
            case 0:
                ToastLog.toast ("获取的微信回调CODE:" + result);
                break;
        }
    }

    /**
     * 任务错误时回调
     */
    @Override
    public void taskErrorCallback (int errCode)
    {
        // Reads the user name and password saved under the same keys that ForgetPasswordActivity
        // writes after a reset, and passes them with the error code to JkApplication.loginSystem.
        String userName = ( String ) SharedUtil.getShareDate (this, "userName", 0);
        String password = ( String ) SharedUtil.getShareDate (this, "password", 0);
        JkApplication.loginSystem (this, errCode, false, userName, password);
    }

    /**
     * 任务失败时回调
     */
    @Override
    public void taskFailCallback (int errCode)
    {
    }

    @Override
    public Context getContext ()
    {
        return this;
    }

    @Override
    public String getClassName ()
    {
        // Returns the fully qualified runtime class name.
        return this.getClass ().getName ();
    }

    @Override
    public Activity getActivity ()
    {
        return this;
    }

    @Override
    public void listViewBtnClick (Object jsonObj)
    {
    }
}
