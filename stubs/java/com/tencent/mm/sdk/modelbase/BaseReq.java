// Stand-in for the WeChat SDK's BaseReq: a request to WeChat, of the kind getType() names.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
