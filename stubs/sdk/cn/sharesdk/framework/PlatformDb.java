// Stand-in for ShareSDK's per-platform account store: holds the stand-in account id and name
// once the platform is authorised, nothing after removeAccount().
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String userName;

	PlatformDb() {
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
