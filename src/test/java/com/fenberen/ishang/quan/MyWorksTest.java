/*
 * Checks a signed-in user's list of DIY works against what the server holds. Each test signs in,
 * saves works through CmdCrDiyEditSave, opens a screen with AppDriver, and compares the screen
 * text with the names CmdCrDiyGetMydiysNew returns. The first test renames a work, then deletes
 * it, through the UI, and rereads the server list after each step. The second test opens the other
 * DIY list and taps its colour-ring action on a saved work.
 */
package com.fenberen.ishang.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.mine.diy.MineDiyActivity;
import com.telmerex.imusic.controller.diy.DiyTestBase;
import com.telmerex.net.imusic.CmdCrDiyEditSave;
import com.telmerex.net.imusic.CmdCrDiyGetMydiysNew;
import com.telmerex.net.imusic.element.DiyProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** E13: my works are listed from the server, renamed and deleted there. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest extends DiyTestBase {

    /**
     * Saves a clip of resource resId from 1 to 11 as a work called name; the server then lists it
     * under that name.
     */
    private void cut(String name, int resId) {
        CmdCrDiyEditSave save = new CmdCrDiyEditSave();
        save.request.diyName = name;
        save.request.resid = resId;
        save.request.startTime = 1;
        save.request.endTime = 11;
        TestSteps.send(save);
    }

    /**
     * Keeps the server's order, so comparing toString() checks the order as well as the names.
     */
    private List<String> worksOnServer() {
        CmdCrDiyGetMydiysNew cmd = (CmdCrDiyGetMydiysNew) TestSteps.send(new CmdCrDiyGetMydiysNew());
        List<String> names = new ArrayList<String>();
        for (DiyProduct p : cmd.response.list) {
            names.add(p.diyName);
        }
        return names;
    }

    @Test
    public void myWorksAreListedRenamedAndDeleted() throws Exception {
        TestSteps.signIn(server, "13900000011");
        cut("DIY-晴天小调", 600001);
        cut("DIY-清晨闹钟", 600002);
        AppDriver app = TestSteps.open(new Intent(ctx, MymadeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "DIY-晴天小调"));
        assertTrue(app.screenText().contains("DIY-清晨闹钟"));

        // 编辑 turns on edit mode; by the comment below, the 重命名 tapped next is the newest work's,
        // 清晨闹钟, because it was saved second.
        app.step("tap 编辑");
        app.step("tap 重命名"); // the newest work comes first
        app.step("type diyedit 起床铃");
        app.step("tap 确定");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "起床铃"));
        assertEquals("修改成功", TestSteps.toast());
        // The renamed work keeps its place at the head of the server list, ahead of the older
        // DIY-晴天小调.
        assertEquals("[起床铃, DIY-晴天小调]", worksOnServer().toString());

        app.step("tap 编辑");
        // The first 删除 belongs to the top row, which is now 起床铃.
        app.step("tap 删除");
        app.step("tap 删除"); // the confirm dialog's button
        // Gives the delete request time to finish before the toast and the server list are
        // checked.
        app.waitFor(1000);
        assertEquals("删除成功", TestSteps.toast());
        assertEquals("[DIY-晴天小调]", worksOnServer().toString());
        assertFalse(app.screenText().contains("起床铃"));
        assertFalse("the rest leave edit mode", app.screenText().contains("重命名"));
    }

    @Test
    public void aWorkInTheOlderDiyListIsOfferedAsAColourRing() {
        TestSteps.signIn(server, "13900000012");
        cut("DIY-晴天小调", 600001);
        AppDriver app = TestSteps.open(new Intent(ctx, MineDiyActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "DIY-晴天小调"));
        app.step("tap 设彩铃");
        assertTrue("the order ends on the stand-in's answer", TestSteps.waitForText(app, "暂未开通该业务，无法订购。"));
    }
}
