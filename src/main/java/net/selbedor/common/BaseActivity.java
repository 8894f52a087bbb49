package net.selbedor.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.selbedor.common.util.ToastLog;

/**
 * Base of every screen: looks up the shared title-bar views of the layout already set (screens
 * set their layout before super.onCreate; a screen that sets it later gets null fields), and
 * offers the network and status-bar helpers.
 */
public class BaseActivity extends Activity {

	protected TextView oprTitle;
	protected View btnGoBack;
	protected Button btnOk;
	/** Title-bar share button, id btn_share. */
	protected View btnShare;
	/** Title-bar close button, id btn_close. */
	protected View btnClose;
	protected View btnFavorite;

	/**
	 * List loading state: -1 not loaded yet, 0 pull-down refresh (the reply replaces the list),
	 * 1 load more (the reply is appended).
	 */
	protected int curState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		oprTitle = (TextView) findViewById(R.id.oprTitle);
		btnGoBack = findViewById(R.id.btnGoBack);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnShare = findViewById(R.id.btn_share);
		btnClose = findViewById(R.id.btn_close);
		btnFavorite = findViewById(R.id.btnFavorite);

		if (btnGoBack != null) {
			// Its own listener, since subclasses take onClick(View) for their own buttons.
			btnGoBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * True when a network connection is up; otherwise tells the user with a toast and returns
	 * false.
	 */
	public boolean netWorkIsOk() {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		ToastLog.toast(getString(R.string.networkNotConnect));
		return false;
	}

	/**
	 * Height of the system status bar in pixels, 0 when the system does not define it.
	 */
	public int getStatusBarHeight() {
		int height = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}
}
