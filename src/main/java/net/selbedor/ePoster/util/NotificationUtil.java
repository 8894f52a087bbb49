/*
 * Posts a status-bar notification that shows the given message under the app name, and tapping it
 * starts the activity named by clickAction in a new task. On Android 8 and later, the "message"
 * channel is created first and the builder is bound to it. Every call posts with the same
 * notification id, so a new message replaces the previous one instead of adding another.
 */
package net.selbedor.ePoster.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import net.selbedor.ePoster.activity.R;

public class NotificationUtil {

	// 这里的意思可以理解为：在Notification被点击之后，主动跳转到的Activity类的全名。
	private static String clickAction = "net.selbedor.ePoster.activity.SplashActivity";
	/**
	 * Creating a channel that already exists has no effect, so creating it on every call is
	 * harmless.
	 */
	private static final String channelId = "message";
	/**
	 * 处理Notification通知
	 * @param context
	 * @param nmsg
	 */
	public static void createNotification(Context context,String nmsg) {
		// 状态栏上的语句
		String tickerText = context.getString(R.string.app_name); 
		// 这段语句显示在通知中
		String contentTitle = context.getString(R.string.app_name); 
		// 通知正文，使用传入的消息内容
		String contentText = context.getString(R.string.has_new_message); 
		// The message passed in replaces the resource text as the notification body.
		contentText = nmsg;
		// 获取一个Notification构造器
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// 设定单击这个Notification(通知)后要跳转的Activiyt
			Intent in = new Intent(context, Class.forName(clickAction));
			// A new task is needed because the context may not be an Activity.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT lets the intent be sent only once, and Android 12 and later require an
			// explicit mutability flag such as FLAG_IMMUTABLE.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, in,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			// 新建一个Notification构造器
			Notification.Builder builder = new Notification.Builder(context);
			// Since Android 8 a notification is posted only through a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The channel's user-visible name is the app name, with default importance.
				manager.createNotificationChannel(new NotificationChannel(channelId, contentTitle,
						NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId(channelId);
			}
			builder.setSmallIcon(net.selbedor.common.R.drawable.ic_launcher) // "通知栏"和"Ticker"上显示的图标
					.setTicker(tickerText) // 设置通知时在状态栏显示的内容
					.setDefaults(Notification.DEFAULT_SOUND) // 引发默认声音处理
					.setAutoCancel(true)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setContentIntent(pendingIntent);
			// The launcher icon's resource id also serves as the notification id, which is what
			// makes each post replace the last.
			Notification notification = builder.build();
			notification.audioStreamType = AudioManager.STREAM_SYSTEM;
			// 执行这个Notification(通知)
			manager.notify(net.selbedor.common.R.drawable.ic_launcher, notification);
		} catch (ClassNotFoundException e) {
			// If the activity class cannot be loaded, no notification is posted.
			e.printStackTrace();
		}
	
	}
}
