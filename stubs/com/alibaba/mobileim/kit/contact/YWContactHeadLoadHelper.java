// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): avatar loading for custom views.
package com.alibaba.mobileim.kit.contact;

public class YWContactHeadLoadHelper {
}
