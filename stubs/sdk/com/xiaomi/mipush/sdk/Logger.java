// Stand-in for the push SDK's log switch: keeps the app's logger and logs the stand-in's
// commands and deliveries through it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	private static LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
	}

	static void log(String content) {
		if (logger != null) {
			logger.log(content);
		}
	}
}
