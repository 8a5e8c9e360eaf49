// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): the handle a customisation class is built with.
package com.alibaba.mobileim.aop;

public class Pointcut {
}
