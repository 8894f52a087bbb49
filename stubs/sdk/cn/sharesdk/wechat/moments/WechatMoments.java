// Stand-in for ShareSDK's WechatMoments platform: only the name ShareSDK.getPlatform is asked for.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
