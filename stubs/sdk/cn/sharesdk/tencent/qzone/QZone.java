// Stand-in for ShareSDK's QZone platform: only the name ShareSDK.getPlatform is asked for.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
