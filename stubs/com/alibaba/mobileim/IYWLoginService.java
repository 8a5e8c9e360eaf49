// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): login.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);
}
