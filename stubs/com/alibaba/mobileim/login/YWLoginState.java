// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): login state.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle
}
