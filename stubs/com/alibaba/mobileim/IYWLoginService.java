// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; the chat service is not available here: login.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);
}
