package com.fenberen.ishang.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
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

    private void cut(String name, int resId) {
        CmdCrDiyEditSave save = new CmdCrDiyEditSave();
        save.request.diyName = name;
        save.request.resid = resId;
        save.request.startTime = 1;
        save.request.endTime = 11;
        TestSteps.send(save);
    }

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

        app.step("tap 编辑");
        app.step("tap 重命名"); // the newest work comes first
        app.step("type diyedit 起床铃");
        app.step("tap 确定");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "起床铃"));
        assertEquals("修改成功", TestSteps.toast());
        assertEquals("[起床铃, DIY-晴天小调]", worksOnServer().toString());

        app.step("tap 编辑");
        app.step("tap 删除");
        app.step("tap 删除"); // the confirm dialog's button
        app.waitFor(1000);
        assertEquals("删除成功", TestSteps.toast());
        assertEquals("[DIY-晴天小调]", worksOnServer().toString());
        assertFalse(app.screenText().contains("起床铃"));
    }

    private List<String> cutsOnServer() {
        List<String> names = new ArrayList<String>();
        for (com.telmerex.net.imusic.element.Ugc u : ((com.telmerex.net.imusic.newcmd.CmdUgcMyCutList) TestSteps.send(
                new com.telmerex.net.imusic.newcmd.CmdUgcMyCutList())).response.resList) {
            names.add(u.songName);
        }
        return names;
    }

    @Test
    public void aPublishedCutIsRenamedAndDeletedUnderItsPostsId() throws Exception {
        // the data file's member who has published a cut (a post of resType 85)
        com.telmerex.net.imusic.newcmd.CmdNewMemberLogin login = new com.telmerex.net.imusic.newcmd.CmdNewMemberLogin();
        login.request.phone = "13312345678";
        login.request.password = "123456";
        com.fenberen.ishang.service.UserInfoManager.getInstance().setUserInfo(
                ((com.telmerex.net.imusic.newcmd.CmdNewMemberLogin) TestSteps.send(login)).response.result);
        AppDriver app = TestSteps.open(new Intent(ctx, MymadeActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "晴天小调"));
        app.step("tap 编辑");
        app.step("tap 重命名"); // the published cut comes first
        app.step("type diyedit 我的晴天");
        app.step("tap 确定");
        app.waitFor(1000);
        assertEquals("修改成功", TestSteps.toast());
        assertEquals("[我的晴天]", cutsOnServer().toString());
        app.current().finish();

        app = TestSteps.open(new Intent(ctx, MymadeActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "我的晴天"));
        app.step("tap 编辑");
        app.step("tap 删除");
        app.step("tap 删除"); // the confirm dialog's button
        app.waitFor(1000);
        assertEquals("删除成功", TestSteps.toast());
        assertEquals("[]", cutsOnServer().toString());
        assertEquals("[夏日来电]", worksOnServer().toString());
    }
}
