/*
 * Holds one share request: what is shared, where it goes, and the text, links and images the
 * target app receives. ShareManager fills in the target from the picker and the text fields from
 * server replies, and treats a null summary as the signal to fetch content.
 */
package com.fenberen.ishang.share;

import java.io.Serializable;
import java.util.Arrays;

public class ShareModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 分享类型0应用1铃声2栏目3网页4表情
     */
    @SuppressWarnings("RedundantEnumConstantModifier")
    public enum ShareType implements Serializable {
        shareApp, shareRing, shareCatalog, shareWeb, shareEmotion;
    }

    @SuppressWarnings("RedundantEnumConstantModifier")
    public enum ShareTo implements Serializable {
        Weixin, WeixinFriend, QQ, Weibo, Yixin, Qzone;
    }
    
    public ShareType shareType;
    public ShareTo shareTo;
    public long id;
    public String title;
    public String summary;
    public String targetUrl;
    public String audioUrl;
    public String webUrl;
    public String videoUrl;
    /**
     * ShareManager's fetches always set this to a one-element array.
     */
    public String[] imageUrls;
    public String emotionPath;
    public String flag_um_value;//按钮事件统计用_值
    public String flag_um_name;//按钮事件统计用_名

    @Override
    public String toString() {
        // Debug string listing every field, with the image array expanded by Arrays.toString.
        return "ShareModel{" +
                "shareType=" + shareType +
                ", shareTo=" + shareTo +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", imageUrls=" + Arrays.toString(imageUrls) +
                ", emotionPath=" + emotionPath + "'" + 
                ", flag_um_value='" + flag_um_value + '\'' +
                ", flag_um_name='" + flag_um_name + '\'' +
                '}';
    }
}
