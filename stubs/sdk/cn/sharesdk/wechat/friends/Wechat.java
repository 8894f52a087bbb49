// Stand-in for ShareSDK's Wechat platform: only the name ShareSDK.getPlatform is asked for.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
