package com.fenberen.ishang.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.telmerex.imusic.controller.diy.DiyTestBase;
import com.telmerex.imusic.controller.diy.LyricShowActivity;
import com.welnodor.activity.cat.DIYLyricShowMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * I2: the share popup of the DIY screens, as the lyric picture editor shows it once a picture is
 * saved. WeChat, Yixin and QQ are not installed, so each target ends on the code's message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class DiyShareTest extends DiyTestBase {

    /** Saves the picture again; the popup then offers the targets. */
    private static Dialog save(AppDriver app) {
        app.step("tap 保存");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "已保存到相册，请分享至："));
        app.waitFor(800); // a share tap within 700 ms of the last one is dropped
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void savedLyricPictureIsOfferedToTheTargetsTheEditorKeeps() {
        TestSteps.signIn(server, "13900000801");
        AppDriver app = TestSteps.open(new Intent(ctx, LyricShowActivity.class));
        app.waitFor(1500);
        app.step("tap 选择歌曲");
        assertTrue(app.waitForActivity(DIYLyricShowMusicActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "夏日微风"));
        app.step("tap 夏日微风");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "微风吹过小河旁"));
        app.step("tap 微风吹过小河旁");
        app.waitFor(500);

        Dialog popup = save(app);
        assertEquals("已保存到相册，请分享至：", ((TextView) popup.findViewById(R.id.share_title)).getText().toString());
        assertFalse(popup.findViewById(R.id.layout_weibo).isShown());
        assertFalse(popup.findViewById(R.id.layout_qzone).isShown());
        app.step("tap 易信朋友圈");
        assertEquals("未安装易信客户端！", TestSteps.toast());
        assertFalse(popup.isShowing());
        save(app);
        app.step("tap 朋友圈");
        assertEquals("未安装微信客户端！", TestSteps.toast());
        save(app);
        app.step("tap QQ");
        assertEquals("请先安装QQ客户端", TestSteps.toast());
    }
}
