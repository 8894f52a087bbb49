/*
 * Application entry point that fills the shared ComArgs settings on start and then starts
 * OpenWebVisitDutyService. Each setting is written only if still unset. The network line is read
 * from shared preferences, or chosen and saved there, and ComArgs.webURL is taken from it. The
 * static login and logout helpers build their request URLs from that webURL, so they depend on
 * initData having run.
 */
package net.selbedor.ePoster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Map;

import net.selbedor.common.bean.NetworkLine;
import net.selbedor.common.bean.VersionBean;
import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.StringUtil;
import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.sevice.OpenWebVisitDutyService;
import net.selbedor.ePoster.task.UserLoginTask;
import net.selbedor.ePoster.util.ImageLoaderUtil;

public class JkApplication extends net.selbedor.common.JkApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // initData runs on the same thread before startService, so ComArgs is filled when the
        // service is started.
        initData();
        startService(new Intent(this, OpenWebVisitDutyService.class));
    }

    private void initData() {
        if (ComArgs.appName == null) {
            ComArgs.appName = this.getString(R.string.app_name);
        }
        if (ComArgs.corpName == null) {
            ComArgs.corpName = this.getString(R.string.corp_name);
        }
        // An empty appTag falls back to the app name; unlike the checks around it, this one tests
        // for "" rather than null.
        if ("".equals(ComArgs.appTag)) {
            ComArgs.appTag = ComArgs.appName;
        }
        if (ComArgs.appContext == null) {
            ComArgs.appContext = this;
        }

        // The version is read once through StringUtil, and the returned map must hold versionCode
        // and versionName keys.
        if (ComArgs._version == null) {
            Map<String, Object> versionMap = StringUtil.getCurVersion(ComArgs.appContext);
            ComArgs._version = new VersionBean(versionMap.get("versionCode"),
                    versionMap.get("versionName"));
        }

        // A stored line string is parsed back with NetworkLine(String). On first run the first
        // entry of ComArgs.listLine is chosen and saved in its toString form, so toString and that
        // constructor must use matching formats, and listLine needs at least one entry.
        String networkLine = (String) SharedUtil.getShareDate(ComArgs.appContext, "networkLine", SharedUtil.TYPE_STRING);
        if (networkLine == null || "".equals(networkLine)) {
            ComArgs.curLine = ComArgs.listLine.get(0);
            networkLine = ComArgs.curLine.toString();
            SharedUtil.setShareDate(ComArgs.appContext, "networkLine", networkLine, SharedUtil.TYPE_STRING);
        } else {
            ComArgs.curLine = new NetworkLine(networkLine);
        }

        // Every server URL in these activities is webURL plus an endpoint name, such as
        // getUserFriends, userAppLogin or logout.
        ComArgs.webURL = ComArgs.curLine.lineWeb;
        copyAppIcon2SD();
    }

    private void copyAppIcon2SD() {
        Bitmap bitmap = BitmapFactory.decodeResource(ComArgs.appContext
                .getResources(), R.drawable.app_icon);
        // Writes the bundled app icon to the image folder at quality 100; FunctionViewActivity
        // shares this file.
        String imgPath = ComArgs.pathImage + "appIcon.png";
        int quality = 100;
        ImageLoaderUtil.saveImageFile(bitmap, imgPath, quality);
    }

    public static void exitSystem() {
        // Ends the whole process at once with status 0.
        System.exit(0);
    }

    /**
     * Both values are trimmed; if either is empty after trimming, an alert dialog with code -1 is
     * shown and no request is sent. Otherwise a UserLoginTask built with resultCode calls
     * userAppLogin. A first login sends fl=1; any other login sends maxDate=0.
     */
    public static void loginSystem(ActivityInterface activityInterface, int resultCode, boolean firstLogin, String userName, String password) {
        String trimmedUserName = userName.trim();
        String trimmedPassword = password.trim();

        Context context = activityInterface.getContext();
        if ("".equals(trimmedUserName) || "".equals(trimmedPassword)) {
            String title = context.getString(R.string.alertDialogTitle);
            String message = context.getString(R.string.noPhonePasswordAlert);
            CommonDialog.alertDialog(activityInterface, -1, title, message, null);
        } else {
            long maxDate = 0;
            String url = ComArgs.webURL + "userAppLogin";
            System.out.println("========开始登录===========");
            UserLoginTask task = new UserLoginTask(activityInterface, resultCode);
            if (firstLogin) {
                task.execute(url, "userName=" + trimmedUserName, "password=" + trimmedPassword,
                        "fl=1"); // fl--是否第一次登录
            } else {
                task.execute(url, "userName=" + trimmedUserName, "password=" + trimmedPassword,
                        "maxDate=" + maxDate);
            }
        }
    }

    /**
     * Calls the logout endpoint with no parameters, handing resultCode to UserLoginTask as
     * loginSystem does.
     */
    public static void logouSystem(ActivityInterface activityInterface, int resultCode) {
        String url = ComArgs.webURL + "logout";
        UserLoginTask task = new UserLoginTask(activityInterface, resultCode);
        task.execute(url);
    }
}
