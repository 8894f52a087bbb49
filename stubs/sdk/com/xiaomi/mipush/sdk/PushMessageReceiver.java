// Stand-in for the push SDK's receiver base class: takes the stand-in's broadcasts (see PushBroadcast)
// and hands command results to onCommandResult and push messages to onReceiveMessage.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushBroadcast.ACTION_COMMAND_RESULT.equals(action)) {
			onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra(PushBroadcast.EXTRA_COMMAND));
		} else if (PushBroadcast.ACTION_RECEIVE_MESSAGE.equals(action)) {
			onReceiveMessage(context, (MiPushMessage) intent.getSerializableExtra(PushBroadcast.EXTRA_MESSAGE));
		}
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}
}
