// Part of the push SDK stand-in (no push server): sends command results and push messages to the
// app's PushMessageReceiver as broadcasts limited to the app's package.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public class PushBroadcast {

	static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
	static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	static final String EXTRA_COMMAND = "command_message";
	static final String EXTRA_MESSAGE = "push_message";

	/**
	 * Delivers a push message to the app's receiver, as one from the push server would arrive.
	 * passThrough 1 is a pass-through message, 0 a notification message.
	 */
	public static void deliverMessage(Context context, int passThrough, String content, String description) {
		Logger.log("push message: " + content);
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.putExtra(EXTRA_MESSAGE, new MiPushMessage(passThrough, content, description));
		send(context, intent);
	}

	static void sendCommandResult(Context context, String command, long resultCode) {
		Logger.log("command " + command + ": " + resultCode);
		Intent intent = new Intent(ACTION_COMMAND_RESULT);
		intent.putExtra(EXTRA_COMMAND, new MiPushCommandMessage(command, resultCode));
		send(context, intent);
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
