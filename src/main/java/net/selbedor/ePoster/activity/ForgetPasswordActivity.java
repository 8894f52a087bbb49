/*
 * Lets a user reset a forgotten password by phone: the user first asks the server for a
 * verification code, then submits that code with a new password typed twice. Both requests go
 * through GetServerInfoTask, tagged 0 for sending the code and 1 for the reset, and their outcomes
 * come back through taskFinishCallback and taskFailCallback. A resend countdown is kept in
 * leftSecond, read from SharedUtil on start and after each successful send, and driven by a Timer
 * whose task posts each tick through the shared MessageHandler. The code-100 branch of
 * taskFinishCallback updates the button and canRecValidCode from that countdown. A successful
 * reset saves the phone and password as the stored login and closes the window.
 */
package net.selbedor.ePoster.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.task.GetServerInfoTask;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.util.MessageHandler;

/*
 *  重设密码。对于遗忘密码的用户，允许用户输入手机号，确定后，向手机发送验证码，该验证码用于
 *  重设密码。用户输入验证码和两次新密码，点击【确定】后，提交服务器进行处理，成功后退出本窗口。
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener,
        ActivityInterface
{
    private EditText etPhone, etValidcode, etNewPassword, etConfirmPassword;
    private Button btnGetValidcode, btnResetPassword;
    /**
     * Reference to this activity for MyTimerTask, which hands it to the handler from the Timer
     * thread.
     */
    private Activity thisActivity;
    private Timer timer;
    private int leftSecond = 0;//距下次可重新获取验证码时间
    /**
     * Gate checked by getValidateCode. It is false while the countdown runs, and true once the
     * countdown reaches zero or when none was pending.
     */
    private boolean canRecValidCode = false;

    /**
     * Shared with MyTimerTask, which sets its data and target activity before each message, so
     * ticks go through it instead of touching views from the Timer thread.
     */
    MessageHandler handler = new MessageHandler();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate and initView, so every view lookup from then on,
        // including those in initView, finds this layout's views.
        setContentView (R.layout.forget_password);
        super.onCreate (savedInstanceState);

        thisActivity = this;
        initView ();
    }

    /**
     * 初始化本窗口上的控件。
     */
    private void initView ()
    {
        etPhone = ( EditText ) findViewById (R.id.et_phone);
        btnGetValidcode = ( Button ) findViewById (R.id.btnGetValidcode);
        btnResetPassword = ( Button ) findViewById (R.id.btnResetPassword);
        etValidcode = ( EditText ) findViewById (R.id.et_validcode);
        etNewPassword = ( EditText ) findViewById (R.id.et_new_password);
        etConfirmPassword = ( EditText ) findViewById (R.id.et_confirm_password);
        btnGetValidcode.setOnClickListener (this);
        btnResetPassword.setOnClickListener (this);
        oprTitle.setText (getString (R.string.title_reset_password));


        //计算是否在倒计时，并开启定时线程
        checkLeftSecond ();

    }

    @Override
    protected void onDestroy ()
    {
        // Stops the countdown Timer so it posts no more ticks after the window is gone. timer is
        // still null if no countdown was ever started.
        if (timer != null)
        {
            timer.cancel ();
        }
        super.onDestroy ();
    }

    /**
     * 验证码需间隔一段时间才能重新发送。
     */
    public void checkLeftSecond ()
    {
        // The remaining wait is stored through SharedUtil, so reopening the window resumes an
        // earlier countdown instead of allowing an immediate resend.
        leftSecond = SharedUtil.getLeftReceiveSecond (this);

        if (leftSecond > 0)
        {
            canRecValidCode = false;
            timer = new Timer ();
            // The first tick runs at once and then one runs every 1000 ms, each lowering
            // leftSecond by one; a value of 30 reaches zero on the thirtieth tick, about 29
            // seconds later.
            timer.schedule (new MyTimerTask (), 0, 1000);
        }
        else
        {
            canRecValidCode = true;
        }
    }

    /**
     * 重设密码操作。该密码通过验证码验证后，才能重设。本方法检查两次输入的密码是否一致，如果一致
     * 则提交服务器进行处理。
     */
    private void startResetPassword ()
    {
        // With no network the method returns without reading the form or showing an alert.
        boolean isNetOk = this.netWorkIsOk ();

        if (isNetOk)
        {
            String phone = etPhone.getText ().toString ().trim ();
            String validecode = etValidcode.getText ().toString ().trim ();
            String newPassword = etNewPassword.getText ().toString ().trim ();
            String confirmPassword = etConfirmPassword.getText ().toString ().trim ();

            //判断两次输入的新密码是否相同
            if (!newPassword.equals (confirmPassword))
            {
                String title = getString (R.string.alertDialogTitle);
                String message = getString (R.string.newPswdError);
                CommonDialog.alertDialog (this, -1, title, message, null);
            }
            else
            {
                //构造修改密码的Url
                String taskURL = new StringBuilder (String.valueOf (ComArgs.webURL))
                        .append ("resetUserPassword").toString ();

                //提交服务器处理修改密码操作
                GetServerInfoTask task = new GetServerInfoTask (this, 1, -1, -1, 0);
                // Arguments after the URL are passed as name=value strings for phone, valid and
                // password. Task code 1 sends success on to alertResetPasswordSuccess.
                task.execute (taskURL,
                        new StringBuilder ("phone=").append (phone).toString (),
                        new StringBuilder ("valid=").append (validecode).toString (),
                        new StringBuilder ("password=").append (newPassword).toString ());
            }
        }
    }

    /**
     * 退出此Activity
     */
    public void editFinish ()
    {
        finish ();
    }

    public void onClick (View v)
    {
        if (v == btnResetPassword)
        {
            startResetPassword ();
        }
        else if (v == btnGetValidcode)
        {
            getValidateCode ();
        }
    }

    /**
     * 获取验证码操作，此方法提交服务器，服务器用输入的电话号码作为验证，为此电话发一个验证码，
     * 并根据该验证码处理密码修改操作。
     */
    private void getValidateCode ()
    {
        boolean isNetOk = this.netWorkIsOk ();

        if (isNetOk)
        {
            // While the countdown runs, the toast shows the seconds left and no request is sent.
            if (!canRecValidCode)
            {//只有到了允许发送时间才能发送
                String message =
                        thisActivity.getString (R.string.tv_reget_code);
                ToastLog.toast (String.format (message, String.valueOf (leftSecond)));

                return;
            }

            String phone = etPhone.getText ().toString ().trim ();
            // The phone is trimmed first, so input made only of spaces counts as empty.
            if ("".equals (phone))
            {
                String title = getString (R.string.alertDialogTitle);
                String message = getString (R.string.noPhoneAlert);
                CommonDialog.alertDialog (this, -1, title, message, null);
            }
            else
            {
                //是否可用接收验证码
                int canRcvValid = SharedUtil.getCanReceiveValidate (this);

                //可以发送
                if (0 == canRcvValid)
                {
                    //构造获取验证码的Url
                    String taskURL = new StringBuilder (String.valueOf (ComArgs.webURL))
                            .append ("sendValidataSms").toString ();

                    //提交服务器处理获取验证码的操作
                    GetServerInfoTask task = new GetServerInfoTask (this, 0, -1, -1, 0);
                    // Task code 0 sends the phone to sendValidataSms, and success reaches
                    // sendValidateSuccess through taskFinishCallback.
                    task.execute (taskURL,
                            new StringBuilder ("phone=").append (phone).toString ());
                }
                else
                {//不能发送
                    // Reached when SharedUtil returns a non-zero value: 1 means the wait is not
                    // over, 2 means the send count is used up, and any other value shows the wait
                    // alert unformatted.
                    String title = getString (R.string.alertDialogTitle);
                    String alertMsg = getString (R.string.validCanReRecvAlert);
                    if (1 == canRcvValid)
                    {//再过几秒可以发送
                        long datetime = SharedUtil.getValidateCodeDate (this);
                        // Seconds left are 100000 minus the milliseconds since the stored send
                        // time, divided by 1000; 40000 ms after sending this gives (100000 -
                        // 40000) / 1000 = 60.
                        int seconds = ( int ) ((100000 - (System.currentTimeMillis () - datetime)) / 1000);

                        alertMsg = getString (R.string.validCanReRecvAlert);
                        alertMsg = String.format (alertMsg, seconds);
                    }
                    else if (2 == canRcvValid)
                    {//发送次数用完
                        alertMsg = getString (R.string.validTimesOutAlert);
                    }

                    CommonDialog.alertDialog (this, -1, title, alertMsg, null);
                }
            }
        }
    }

    /**
     * 发送验证码成功，弹出对话框，通知用户已经成功发送验证码
     */
    public void sendValidateSuccess ()
    {
        String phone = etPhone.getText ().toString ().trim ();
        String title = getString (R.string.app_name);
        String message = getString (R.string.toastValidateRecvSuccess);
        message = String.format (message, phone);
        CommonDialog.alertDialog (this, -1, title, message, null);

        // checkLeftSecond then reads the stored wait again and starts a new countdown Timer if it
        // is positive.
        SharedUtil.writeValidateCodeTimes (this);//记录验证码的发送
        checkLeftSecond ();//计算是否在倒计时，并开启定时线程
    }

    /**
     * 重置密码成功，发Toast通知用户成功完成重置密码操作，并从此窗口退出。
     */
    public void alertResetPasswordSuccess ()
    {
        String phone = etPhone.getText ().toString ().trim ();
        String message = getString (R.string.alertResetPasswordSuccess);
        ToastLog.toast (String.format (message, phone));
        String password = etNewPassword.getText ().toString ().trim ();
        // Saves the phone as userName and the new password under the same keys the main screen
        // reads when it logs in again.
        SharedUtil.setShareDate (this, "userName", phone, SharedUtil.TYPE_STRING);
        SharedUtil.setShareDate (this, "password", password, SharedUtil.TYPE_STRING);
        finish ();
    }

    /**
     * 任务成功时回调
     */
    @Override
    public void taskSuccessCallback (int successCode, Object obj)
    {
    }

    /**
     * 任务完成时回调
     */
    @Override
    public void taskFinishCallback (int successCode, Object obj)
    {
        // Codes 0 and 1 are the two server tasks. Code 100 is the countdown update: it shows the
        // seconds left on the button, or at zero restores the label, allows a new request and
        // cancels the timer.
        if (successCode == 0)
        {//发送验证码成功
            sendValidateSuccess ();
        }
        else if (successCode == 1)
        {
            alertResetPasswordSuccess ();
        }
        else if (successCode == 100)
        {//验证码定时时间
            String message = thisActivity.getString (R.string.btn_get_validcode);

            if (leftSecond > 0)
            {
                canRecValidCode = false;
                message = thisActivity.getString (R.string.tv_reget_code);
                message = String.format (message, String.valueOf (leftSecond));
            }
            else
            {
                canRecValidCode = true;
                timer.cancel ();
            }
            btnGetValidcode.setText (message);
        }
    }

    /**
     * 任务错误时回调
     */
    @Override
    public void taskErrorCallback (int errCode)
    {
    }

    /**
     * 任务失败时回调
     */
    @Override
    public void taskFailCallback (int errCode)
    {
        // Only errCode 0 shows the network toast; other failure codes do nothing.
        if (errCode == 0)
        {
            //获取验证码失败，通知用户网络不可用
            String message = getString (R.string.networkNotConnect);
            ToastLog.toast (message);
        }
    }

    @Override
    public Context getContext ()
    {
        return this;
    }

    @Override
    public String getClassName ()
    {
        // Returns a fixed simple name instead of the runtime class name.
        return "ForgetPasswordActivity";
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

    /**
     * Runs on the Timer thread. Each tick lowers leftSecond and posts a message with what set to 9
     * through handler, carrying the new value and this activity.
     */
    class MyTimerTask extends TimerTask
    {
        public void run ()
        {
            leftSecond = leftSecond - 1; //剩余秒数减1

            Message message = new Message ();
            message.what = 9;

            handler.setObjectData (leftSecond);
            handler.setObject (thisActivity);
            handler.sendMessage (message);
        }
    }
}
