// Stand-in for a ShareSDK platform (WechatMoments, Wechat, QZone, QQ): no client app, no network;
// a share or a user lookup is reported finished to the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	// the action codes onComplete reports: 8 is the user lookup the app checks for, 9 a share
	static final int ACTION_USER_INFOR = 8;
	static final int ACTION_SHARE = 9;

	private String name;
	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.userId = null;
		db.userName = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disableSSO) {
		// no client app to sign in through, so nothing changes
	}

	public void showUser(String account) {
		authorize();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.userId);
		res.put("nickname", db.userName);
		report(ACTION_USER_INFOR, res);
	}

	// called by OnekeyShare (another package) for each platform it shares to
	public void share(HashMap<String, Object> data) {
		authorize();
		report(ACTION_SHARE, new HashMap<String, Object>(data));
	}

	// the stand-in account an authorised user of this platform has
	private void authorize() {
		db.userId = "stand-in-" + name;
		db.userName = name + " user";
	}

	/**
	 * Always onComplete: this stub never calls onError or onCancel, unlike ShareSDK, which reports
	 * failure and cancellation there.
	 */
	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}
}
