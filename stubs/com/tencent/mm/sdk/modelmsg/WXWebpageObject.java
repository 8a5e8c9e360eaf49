// Stand-in for the WeChat SDK (com.tencent.mm.sdk; Central serves only the renamed com.tencent.mm.opensdk); WeChat is not available here: web page message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
