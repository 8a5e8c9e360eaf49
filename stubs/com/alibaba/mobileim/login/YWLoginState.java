// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; the chat service is not available here: login state.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle
}
