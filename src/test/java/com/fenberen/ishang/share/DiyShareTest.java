package com.fenberen.ishang.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.TestSteps;
import com.telmerex.imusic.controller.diy.share.QQLogin;
import com.telmerex.imusic.controller.diy.share.ShareDialog;
import com.telmerex.imusic.controller.diy.share.SinaWeiboV2;
import com.telmerex.imusic.controller.diy.share.WXShareUtil;
import com.telmerex.imusic.controller.diy.tools.DiySharePopup2;
import com.telmerex.imusic.controller.diy.yxapi.YXShareUtil;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.newcmd.CmdCrDiyGetNewestRing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.server.StandInServer;

/**
 * I2: the DIY screens' share popup and the DIY share calls they make with a work from the server
 * (title, description, picture and share address). WeChat, Yixin and QQ are not installed and
 * Weibo's sign-in ends cancelled, so each call ends on the code's message.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyShareTest {

    private StandInServer server;
    private AppDriver app;
    private Activity host;
    private DiyProduct work;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        host = app.current();
        app.step("tap main_tab_more"); // leave the home tab: later sign-ins refresh its lists even after this test
        CmdCrDiyGetNewestRing newest = new CmdCrDiyGetNewestRing();
        newest.request.ringType = 1; // the ring works, as the DIY tab of the circle asks for them
        newest.request.pageNum = 1;
        newest.request.maxRows = 10;
        work = ((CmdCrDiyGetNewestRing) TestSteps.send(newest)).response.list.get(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void popupOffersTheTargetsAndHidesThoseAskedFor() {
        final View[] chosen = new View[1];
        HashMap<String, String> hide = new HashMap<String, String>();
        hide.put("layout_weibo", "1");
        DiySharePopup2 popup = new DiySharePopup2(host, true, 3, v -> chosen[0] = v, hide);
        popup.show();
        app.waitFor(200);
        assertEquals("已保存到相册，请分享至：", ((TextView) popup.findViewById(R.id.share_title)).getText().toString());
        assertFalse(popup.findViewById(R.id.layout_weibo).isShown());
        TestSteps.tapInDialog(null, "易信朋友圈");
        assertEquals(R.id.layout_yixin_friends, chosen[0].getId());
        TestSteps.tapInDialog(null, "取消");
        assertFalse(popup.isShowing());
    }

    @Test
    public void eachDiyShareEndsOnTheCodesMessage() {
        assertFalse(work.shareUrl.isEmpty());
        WXShareUtil.shareUrl(host, work.diyName, work.description, work.picUrl, work.shareUrl, false);
        assertEquals("未安装微信客户端！", TestSteps.toast());
        YXShareUtil.shareUrl(host, work.diyName, work.description, work.picUrl, work.shareUrl, true);
        assertEquals("未安装易信客户端！", TestSteps.toast());
        new QQLogin(host, null).shareMessage(host, work.diyName, work.description, work.picUrl, work.shareUrl);
        assertEquals("请先安装QQ客户端", TestSteps.toast());

        // Weibo first asks for the words to share, then signs in: the stand-in's sign-in is cancelled
        final String[] text = new String[1];
        ShareDialog.show(host, work.diyName, work.description, work.picUrl, new ShareDialog.OnShareListener() {
            @Override
            public void onShare(String content) {
                text[0] = content;
                SinaWeiboV2.toShare(host, "分享DIY作品" + work.shareUrl, work.picUrl);
            }

            @Override
            public void onDismiss() {
            }
        });
        app.waitFor(200);
        assertTrue(app.screenText().contains(work.diyName));
        TestSteps.tapInDialog(null, "分享");
        app.waitFor(800);
        assertEquals("分享失败，您已取消授权！", TestSteps.toast());
        assertEquals("", text[0]);
    }
}
