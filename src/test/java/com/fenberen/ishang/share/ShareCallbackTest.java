/*
 * Calls the share SDKs' callback activities directly and checks their toasts, listeners and
 * whether they finish. Each activity is built with Robolectric and handed responses whose errCode
 * selects the outcome. The ishang Yixin entry reports to ShareManager's listeners. This test's
 * listener records each call as text in heard, and it is removed after each test. The DIY WeChat
 * and Yixin entries only show toasts, and a WeChat request makes the WeChat entry start the DIY
 * screen.
 */
package com.fenberen.ishang.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.yxapi.YXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.telmerex.imusic.controller.diy.DIYMainActivity;
import com.telmerex.imusic.controller.diy.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import im.yixin.sdk.api.SendMessageToYX;

/**
 * I3: the entry points the share SDKs call back. The SDK stand-ins never call them, so each is
 * started as the SDK starts it and handed the SDK's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCallbackTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * In call order: "done <target>" for a completed share and "<target> <error>" for an error.
     */
    private final List<String> heard = new ArrayList<String>();
    private final ShareManager.OnShareCompleteListener listener = new ShareManager.OnShareCompleteListener() {
        @Override
        public boolean onShareComplete(ShareModel.ShareTo to, ShareModel.ShareType type) {
            heard.add("done " + to);
            return true;
        }

        @Override
        public void onShareError(ShareModel.ShareTo to, ShareModel.ShareType type, String error) {
            heard.add(to + " " + error);
        }
    };

    /**
     * Removed after every test, even one that never added it, so it hears no shares from later
     * tests.
     */
    @After
    public void stop() {
        ShareManager.removeOnShareCompleteListener(listener);
    }

    /**
     * Builds a Yixin send answer carrying the given errCode.
     */
    private static SendMessageToYX.Resp yixin(int errCode) {
        SendMessageToYX.Resp resp = new SendMessageToYX.Resp();
        resp.errCode = errCode;
        resp.errStr = "";
        return resp;
    }

    @Test
    public void yixinShareAnswersReachTheShareListeners() {
        ShareManager.addOnShareCompleteListener(listener);
        YXEntryActivity entry = Robolectric.buildActivity(YXEntryActivity.class,
                new Intent().setComponent(new ComponentName(context, YXEntryActivity.class))).create().get();
        // Four answers produce three entries: the -2 cancel, one send failure and the success. The
        // toast checked afterwards is the one the last answer, code 0, left.
        entry.onResp(yixin(-2));
        entry.onResp(yixin(-3));
        entry.onResp(yixin(7));
        entry.onResp(yixin(0));
        assertEquals("分享成功", TestSteps.toast());
        assertEquals("[Yixin 您已取消分享, Yixin 消息发送失败, done Yixin]", heard.toString());
        // Answering marks the entry activity as finishing.
        assertTrue(entry.isFinishing());
    }

    /**
     * Builds an anonymous BaseResp whose getType is fixed at 2, carrying the given errCode.
     */
    private static BaseResp weixin(final int errCode) {
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return 2;
            }
        };
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void diyCallbacksShowTheirMessagesAndOpenTheDiyShareChoice() {
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        wx.onResp(weixin(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("分享已取消", TestSteps.toast());
        wx.onResp(weixin(BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals("分享被拒绝", TestSteps.toast());
        assertTrue("the answered callback screen goes", wx.isFinishing());

        // WeChat asking for content opens the DIY screen to pick it
        shadowOf(context).clearNextStartedActivities();
        wx.onReq(new BaseReq() {
            @Override
            public int getType() {
                return 3;
            }
        });
        Intent pick = shadowOf(context).getNextStartedActivity();
        assertEquals(DIYMainActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("wx_share_select", pick.getAction());

        com.telmerex.imusic.controller.diy.yxapi.YXEntryActivity yx = Robolectric.buildActivity(
                com.telmerex.imusic.controller.diy.yxapi.YXEntryActivity.class).create().get();
        // This DIY Yixin entry is a different class from the one above, and it shows its own
        // cancel text.
        yx.onResp(yixin(-2));
        assertEquals("分享取消", TestSteps.toast());
        // The earlier getNextStartedActivity took the pick intent off the queue, so null here
        // means the Yixin entry started nothing.
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
