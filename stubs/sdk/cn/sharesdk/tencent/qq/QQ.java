// Stand-in for ShareSDK's QQ platform: only the name ShareSDK.getPlatform is asked for.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
