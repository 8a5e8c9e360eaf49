// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): chat page customisation; the defaults keep the SDK's own behaviour.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

public class IMChattingPageOperateion {
    /** getCustomViewType 的默认值：不用自定义视图 */
    public static final int DEFAULT_VIEW_TYPE = -1;

    public IMChattingPageOperateion(Pointcut pointcut) {
    }

    /** @return 是否已消费点击 */
    public boolean onMessageClick(Fragment fragment, YWMessage message) {
        return false;
    }

    public String getCustomTimeString(Fragment fragment, YWConversation conversation, String originTimeString) {
        return originTimeString;
    }

    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        return false;
    }

    public int getCustomViewTypeCount() {
        return 0;
    }

    public int getCustomViewType(YWMessage message) {
        return DEFAULT_VIEW_TYPE;
    }

    /** null 表示用默认视图 */
    public View getCustomView(Fragment fragment, YWMessage message, View convertView, int viewType,
                              YWContactHeadLoadHelper contactHeadLoadHelper) {
        return null;
    }

    public boolean needHideHead(int viewType) {
        return false;
    }

    public boolean needHideName(int viewType) {
        return false;
    }
}
