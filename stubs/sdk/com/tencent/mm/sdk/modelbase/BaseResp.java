// Stand-in for the WeChat SDK's response base class: the WeChat app's answer, errCode 0 when it succeeded.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
}
