package net.selbedor.ePoster.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import net.selbedor.ePoster.activity.R;

public class NotificationUtil {

	// 这里的意思可以理解为：在Notification被点击之后，主动跳转到的Activity类的全名。
	private static String clickAction = "net.selbedor.ePoster.activity.SplashActivity";
	/**
	 * 处理Notification通知
	 * @param context
	 * @param nmsg
	 */
	public static void createNotification(Context context,String nmsg) {
		// 状态栏上的语句
		String tickerText = context.getString(R.string.app_name); 
		// 这段语句显示在通知中
		String contextTitle = context.getString(R.string.app_name); 
		// 通知正文，使用传入的消息内容
		String contextText = context.getString(R.string.has_new_message); 
		// Overrides the has_new_message string, so that resource is never shown.
		contextText = nmsg;
		String ns = Context.NOTIFICATION_SERVICE;
		// 获取一个Notification构造器
		NotificationManager manager = (NotificationManager) context
				.getSystemService(ns);
		// 新建一个Notification对象
		Notification notification = new Notification();
		// 为Notification对象的各属性进行赋值
		notification.icon = net.selbedor.common.R.drawable.ic_launcher; // "通知栏"和"Ticker"上显示的图标
		// 设置通知时在状态栏显示的内容
		notification.tickerText = tickerText;
		// 引发默认声音处理
		int defaults = notification.DEFAULT_SOUND;
		notification.defaults = defaults;
		notification.audioStreamType = AudioManager.STREAM_SYSTEM;
		// Assigning flags replaces any flags set earlier.
		notification.flags = notification.FLAG_AUTO_CANCEL;
		try {
			// 设定单击这个Notification(通知)后要跳转的Activiyt
			Intent in = new Intent(context, Class.forName(clickAction));
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, in,
					PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(context, contextTitle, contextText,
					pendingIntent);
			// 执行这个Notification(通知)
			manager.notify(net.selbedor.common.R.drawable.ic_launcher, notification);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	
	}
}
