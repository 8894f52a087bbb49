package net.selbedor.common.util;

import android.util.Log;
import android.widget.Toast;

import net.selbedor.common.args.ComArgs;

/**
 * Android的Toast和Log日志文件简单定义
 */
public class ToastLog {
	
	/** 
	 * Toast提示输出，可设置时间
	 * @param message 指定对象的toString.指定string的String.valueOf.
	 */
	public static void toast(Object message, int seconds) {
		String text = String.valueOf(message);
		// Toast knows only its two lengths, about 2 and 3.5 seconds: 3 seconds or more shows the
		// long one. Shown with the shared application context.
		Toast.makeText(ComArgs.appContext,text , seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	/** 
	 * Toast提示输出，默认时间
	 * @param message 指定对象的toString.指定string的String.valueOf.
	 */
	public static void toast(Object message) {
		String text = String.valueOf(message);
		// Shows a short toast with the shared application context. A null message is shown as
		// "null".
		Toast.makeText(ComArgs.appContext, text, Toast.LENGTH_SHORT).show();
	}
	
	/** 
	 * LOG输出
	 * @param message 指定对象的toString.指定string的String.valueOf.
	 */
	public static void logInfo(Object message) {
		String text = String.valueOf(message);
		// Every log line uses the shared ComArgs tag.
		Log.i(ComArgs.appTag, text);
	}

}
