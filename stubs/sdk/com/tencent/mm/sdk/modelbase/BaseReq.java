// Stand-in for the WeChat SDK's request base class (a request to the WeChat app).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
