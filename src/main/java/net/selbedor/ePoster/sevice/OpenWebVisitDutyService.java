/*
 * Service whose only work is to start network connection change checking when it is created, using
 * the shared application context; binding is refused by returning null.
 */
package net.selbedor.ePoster.sevice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.selbedor.ePoster.arguments.ComArgs;
import net.selbedor.ePoster.util.NetWorkManager;

public class OpenWebVisitDutyService extends Service{
	
	/**
	 * 检查网络连接变化
	 */
	@Override
	public void onCreate() {
		
		NetWorkManager.chkConnectionChange(ComArgs.appContext);
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
