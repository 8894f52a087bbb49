// Stand-in for ShareSDK's one-key share module: no share sheet; reports the finished share
// to the listener set with setCallback, for each platform given (show(): as if WechatMoments was picked).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

	private HashMap<String, Object> data = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private boolean disableSSO;

	public void setTitle(String title) {
		data.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		data.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		data.put("text", text);
	}

	public void setImagePath(String imagePath) {
		data.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		data.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		data.put("url", url);
	}

	public void setComment(String comment) {
		data.put("comment", comment);
	}

	public void setSite(String site) {
		data.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		data.put("siteUrl", siteUrl);
	}

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Unlike the real module, which opens a share sheet where the user picks platforms, this skips
	 * any UI and shares the collected data to WechatMoments alone.
	 */
	public void show(Context context) {
		HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
		shareData.put(ShareSDK.getPlatform(context, WechatMoments.NAME), data);
		share(shareData);
	}

	public void share(HashMap<Platform, HashMap<String, Object>> shareData) {
		for (Map.Entry<Platform, HashMap<String, Object>> e : shareData.entrySet()) {
			Platform plat = e.getKey();
			plat.SSOSetting(disableSSO);
			plat.setPlatformActionListener(callback);
			plat.share(e.getValue());
		}
	}
}
