// Stand-in for the push SDK's client API: no push server; registering always succeeds, aliases and
// topics are kept in the app's preferences, and each command's result is broadcast to the receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MiPushClient {

	private static final String COMMAND_REGISTER = "register";
	private static final String COMMAND_SET_ALIAS = "set-alias";
	private static final String COMMAND_UNSET_ALIAS = "unset-alias";
	private static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	private static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";

	private static final String PREFS = "mipush_stand_in";
	private static final String ALIAS = "alias";
	private static final String TOPIC = "topic";

	/**
	 * The real SDK uses appId and appKey to register with the push service and reports the outcome
	 * later, but this ignores both and broadcasts result code 0 at once.
	 */
	public static void registerPush(Context context, String appId, String appKey) {
		PushBroadcast.sendCommandResult(context, COMMAND_REGISTER, 0);
	}

	public static void setAlias(Context context, String alias, String category) {
		change(context, ALIAS, alias, true);
		PushBroadcast.sendCommandResult(context, COMMAND_SET_ALIAS, 0);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		change(context, ALIAS, alias, false);
		PushBroadcast.sendCommandResult(context, COMMAND_UNSET_ALIAS, 0);
	}

	public static void subscribe(Context context, String topic, String category) {
		change(context, TOPIC, topic, true);
		PushBroadcast.sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, 0);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		change(context, TOPIC, topic, false);
		PushBroadcast.sendCommandResult(context, COMMAND_UNSUBSCRIBE_TOPIC, 0);
	}

	public static List<String> getAllAlias(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet(ALIAS, new HashSet<String>()));
	}

	public static List<String> getAllTopic(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet(TOPIC, new HashSet<String>()));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void change(Context context, String key, String name, boolean add) {
		SharedPreferences sp = prefs(context);
		Set<String> names = new HashSet<String>(sp.getStringSet(key, new HashSet<String>()));
		if (add) {
			names.add(name);
		} else {
			names.remove(name);
		}
		sp.edit().putStringSet(key, names).commit();
	}
}
