package net.selbedor.ePoster.arguments;

import android.content.BroadcastReceiver;

import java.util.List;

import com.tencent.mm.sdk.openapi.IWXAPI;

import net.selbedor.ePoster.bean.PosterBean;

/**
 * The app's shared state. It extends the common ComArgs, so appContext, _version, listLine,
 * sexArray and the other common statics are the same fields through either class; only the
 * members the app adds are declared here.
 */
public class ComArgs extends net.selbedor.common.args.ComArgs {

	/**
	 * Server base URL (the current line's lineWeb), ending with "/" so endpoint names can be
	 * appended.
	 */
	public static String webURL = "";

	/**
	 * Poster list kept between visits of the poster screen.
	 */
	public static List<PosterBean> listPoster = null;

	public static IWXAPI api = null;
	/**
	 * WeChat authorization code; "" while waiting for one.
	 */
	public static String code = "";

	public static BroadcastReceiver connectionReceiver = null;

	/**
	 * These are the values of connectType, which starts at connectNone. They are plain ints, so
	 * any other number can also be stored in connectType.
	 */
	public static final int connectNone = 0;
	public static final int connectEthernet = 1;
	public static final int connectMobile = 2;
	public static final int connectWIFI = 3;
	public static int connectType = connectNone;

	/**
	 * True while a new version is being installed; pushes are not handled then.
	 */
	public static boolean needUpgrade = false;

}
