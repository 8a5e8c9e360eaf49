// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; the chat service is not available here: the handle a customisation class is built with.
package com.alibaba.mobileim.aop;

public class Pointcut {
}
