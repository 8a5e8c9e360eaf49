// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; the chat service is not available here: avatar loading for custom views.
package com.alibaba.mobileim.kit.contact;

public class YWContactHeadLoadHelper {
}
