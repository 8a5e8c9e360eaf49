// Stand-in for the WeChat SDK (com.tencent.mm.sdk; Central serves only the renamed com.tencent.mm.opensdk); WeChat is not available here: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
