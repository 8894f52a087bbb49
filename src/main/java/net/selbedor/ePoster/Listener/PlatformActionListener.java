/*
 * Receives ShareSDK platform action callbacks. On completion it reads the authorized user's id and
 * name from the platform's stored data and shows them as an "id,name" toast. Cancel and error are
 * ignored.
 */
package net.selbedor.ePoster.Listener;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import java.util.HashMap;

import net.selbedor.common.util.ToastLog;

public class PlatformActionListener implements cn.sharesdk.framework.PlatformActionListener {

	@Override
	public void onCancel(Platform platform, int action) {
		
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> map) {
			// 输出用户ID和用户名
			PlatformDb platDB = platform.getDb();//获取平台数据DB
			//通过DB获取各种数据
			String userId = platDB.getUserId();
			String userName = platDB.getUserName();
			// Joined with a comma, so a null id or name shows as "null" in the toast.
			String strText = userId + "," + userName;
			ToastLog.toast(strText);
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		
	}

}
