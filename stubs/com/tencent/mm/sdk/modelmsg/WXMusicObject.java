// Stand-in for the WeChat SDK (com.tencent.mm.sdk; Central serves only the renamed com.tencent.mm.opensdk); WeChat is not available here: music message.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
}
