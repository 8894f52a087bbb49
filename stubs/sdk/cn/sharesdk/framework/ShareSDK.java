// Stand-in for the ShareSDK entry point: no SDK setup, no platform network;
// getPlatform hands out a stand-in Platform carrying the name asked for.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
		// nothing to set up: the stand-in reads no keys and reaches no server
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
