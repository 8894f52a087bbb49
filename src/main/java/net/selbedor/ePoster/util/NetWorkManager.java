/*
 * Installs one app-wide receiver for connectivity-change broadcasts, which records the current
 * connection type in ComArgs.connectType. On Wi-Fi, the receiver also starts a two-step exchange
 * with a gateway through OpenWebVisit: first the device's IP is queried, then access is requested
 * with it. The receiver is kept in ComArgs.connectionReceiver, and the null check ensures repeated
 * calls register it only once.
 */
package net.selbedor.ePoster.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import net.selbedor.common.R;
import net.selbedor.common.util.SharedUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.ePoster.arguments.ComArgs;

public class NetWorkManager {

	/**
	 * Selects the matching entry in both URL arrays, which line up one-to-one; it is never
	 * changed, so the first pair is always used.
	 */
	private static int netIndex = 0;
	
	private static final String[] getIpUrlList = {
	"http://10.10.10.254/netip.csp?fname=network&opt=scrip&function=get",
	};
	/**
	 * OpenWebVisit passes this URL and the IP returned by the first URL through
	 * StringUtil.strReplace before sending it.
	 */
	private static final String[] urlList = {
	"http://10.10.10.254/protocol.csp?fname=net&opt=close_forwarding&ip=1?&flag=open_net&function=set",
	};
	@SuppressLint("InlinedApi")
	public static void chkConnectionChange(Context context) {
		if(ComArgs.connectionReceiver == null){
			ComArgs.connectionReceiver = new BroadcastReceiver() {
				@SuppressLint("NewApi")
				public void onReceive(Context context, Intent intent) {
					ConnectivityManager connectMgr = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
					// No active network, or one not in the CONNECTED state, records connectNone
					// and shows a toast.
					if (mNetworkInfo == null || 
							!NetworkInfo.State.CONNECTED.equals(mNetworkInfo.getState())) {
						ComArgs.connectType = ComArgs.connectNone;
						String alertNoneConnect = context.getString(R.string.alertNoneConnect);
						ToastLog.toast(alertNoneConnect);
					}else{
							// A non-null Ethernet NetworkInfo means only that the type exists; a
							// connected mobile or Wi-Fi network below overrides it. If none of
							// these match, connectType keeps its previous value.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
								NetworkInfo mEthernet = connectMgr
										.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
								if (mEthernet != null) {
									ComArgs.connectType = ComArgs.connectEthernet;
								}
							}
							NetworkInfo mobileNetInfo = connectMgr
									.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							NetworkInfo wifiNetInfo = connectMgr
									.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							// Mobile takes precedence when mobile and Wi-Fi both report connected,
							// and then no gateway request is made.
							if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
								ComArgs.connectType = ComArgs.connectMobile;
							} else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
								ComArgs.connectType = ComArgs.connectWIFI;
								WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
								WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
								String ssid = mWifiInfo.getSSID().trim();
								if (ssid.contains("\"")) {
									ssid.replace("\"", "");
								}

								// The gateway's address is a setting: preference "gateway" (host[:port])
								// takes the place of the one the URLs name, which stays the default.
								String gateway = (String) SharedUtil.getShareDate(context, "gateway", SharedUtil.TYPE_STRING);
								String getIpUrl = getIpUrlList[netIndex];
								String url = urlList[netIndex];
								// An empty preference keeps the built-in host, and the replacement
								// applies to every occurrence of that host in each URL.
								if (!"".equals(gateway)) {
									getIpUrl = getIpUrl.replace("10.10.10.254", gateway);
									url = url.replace("10.10.10.254", gateway);
								}
								// This call only queries the IP; the access request follows from
								// OpenWebVisit's callback once the IP arrives.
								OpenWebVisit owv = new OpenWebVisit(getIpUrl,url);
								owv.getVisitIp();
							}
						}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// The receiver is registered on the context passed to the first call, so it lives as
			// long as that context's registration does.
			context.registerReceiver(ComArgs.connectionReceiver, intentFilter);
		}
	}
}
