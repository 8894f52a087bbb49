/*
 * Receives WeChat SDK callbacks for an authorization request. The constructor stores a callback
 * interface and a result code, then passes the activity's intent to the SDK, which calls onReq or
 * onResp on this object. A successful response has its returned code shown in a toast.
 */
package net.selbedor.ePoster.activity.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.ToastLog;

public class WechatAuthLogin extends Activity implements IWXAPIEventHandler {
	private int resultCode = -1;
	private ActivityInterface callbackIf;

	public WechatAuthLogin(ActivityInterface callbackIf, int resultCode, IWXAPI iwxapi) {
		this.callbackIf = callbackIf;
		this.resultCode = resultCode;

		iwxapi.handleIntent(getIntent(), this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 is handled, and the response is cast to an auth response there; every
		// other code is ignored.
		switch (resp.errCode)
		{
			case 0:
				String code = ((SendAuth.Resp)resp).code;
				ToastLog.toast("微信回传code:"+code);
			break;
			default:
			break;
		}
	}
}
