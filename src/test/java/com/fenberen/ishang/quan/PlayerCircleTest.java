/*
 * Follows a freshly saved DIY ring through the player circle screen. The ring must appear ahead of
 * the works already on the server, and its row's comment icon opens a comments screen. Tapping a
 * maker's name leads to a page of that maker's works only, and from there to the user's profile.
 * The screen is fixed at w360dp-h800dp.
 */
package com.fenberen.ishang.quan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.danmu.DanmuActivity;
import com.fenberen.ishang.userinfo.UserIndexActivity;
import com.telmerex.imusic.controller.diy.DiyTestBase;
import com.telmerex.net.imusic.CmdCrDiyEditSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** E14: the player circle lists the newest DIY rings; a maker's name opens that user's works. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayerCircleTest extends DiyTestBase {

    @Test
    public void newestDiyRingsLeadToTheirMakersWorks() throws Exception {
        TestSteps.signIn(server, "13900000031");
        // Saves the ring as the signed-in user, so it is the newest work when the circle loads.
        CmdCrDiyEditSave save = new CmdCrDiyEditSave();
        save.request.diyName = "DIY-夏日微风";
        save.request.resid = 600003;
        save.request.startTime = 3;
        save.request.endTime = 20;
        TestSteps.send(save);

        AppDriver app = TestSteps.open(new Intent(ctx, QuanFragmentActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "DIY-夏日微风"));
        // One snapshot is taken, so both positions come from the same text. If 夏日来电 is missing,
        // indexOf gives -1 and the order check fails as well.
        String circle = app.screenText();
        // the newest first, each with its maker; the seeded works of others follow
        assertTrue(circle, circle.indexOf("DIY-夏日微风") < circle.indexOf("夏日来电"));
        assertTrue(circle, circle.contains("阿杰的起床铃"));
        assertTrue(circle, circle.contains("阿杰"));

        app.step("tap quan_comment"); // the newest row's comment icon opens its comments
        assertTrue(app.waitForActivity(DanmuActivity.class));
        app.step("back");
        // Back from the comments must return to the circle itself, not to some other screen.
        assertTrue(app.waitForActivity(QuanFragmentActivity.class));

        app.step("tap 阿杰");
        assertTrue(app.waitForActivity(QuanUserProductsActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "阿杰的起床铃"));
        String works = app.screenText();
        assertTrue(works, works.contains("阿杰"));
        // The maker's page must not hold the signed-in user's new work.
        assertFalse(works, works.contains("DIY-夏日微风"));

        app.step("tap quan_user_head_img");
        assertTrue(app.waitForActivity(UserIndexActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "双鱼座"));
    }
}
