/*
 * Handler that, on any message, may toast the resInfo given at construction, logs
 * activity_diy_set_rbt to both analytics agents, and shows setRingWindow of the object reached
 * through outer.this$0.
 */
package com.telmerex.imusic.controller.diy;

import android.os.Handler;
import android.os.Message;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.utils.CountlyAgent;
import com.umeng.analytics.MobclickAgent;

class RingEditActivityDiy$28$1 extends Handler {
    final RingEditActivityDiy$28 outer;
    final String resInfo;

    RingEditActivityDiy$28$1(RingEditActivityDiy$28 outer, String resInfo) {

        this.outer = outer;
        this.resInfo = resInfo;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj only decides whether the toast appears; the text shown is always the captured
        // resInfo.
        if (msg.obj != null) {
            AppUtils.showToast(this.outer.this$0.context, this.resInfo);
        }
        if (msg.what == 0) {
        }
        MobclickAgent.onEvent(this.outer.this$0.context, "activity_diy_set_rbt", "小剪刀");
        CountlyAgent.onEvent(this.outer.this$0.context, "activity_diy_set_rbt", "小剪刀");
        this.outer.this$0.setRingWindow.show();
        super.handleMessage(msg);
    }
}
