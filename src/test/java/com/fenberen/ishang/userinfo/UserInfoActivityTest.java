/*
 * Robolectric tests that drive the profile editor through AppDriver steps against a server started
 * for each test. openUserInfo launches the app, signs in with the given number and goes through 我的
 * and btn_edit to UserInfoActivity. Choice screens are run through pick, after which the editor's
 * own text views are read. Saved values are checked twice: once after reopening the editor, and
 * once by sending CmdGetUserPage to the server. Other tests cover refused input, the last day of
 * February, and an avatar taken by camera, cropped and uploaded.
 */
package com.fenberen.ishang.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.mine.Members;
import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;
import com.telmerex.net.imusic.newcmd.CmdUpdateMemberPublicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.server.StandInServer;

/** F3: editing my profile from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Launches and waits for MainActivity before signing in, then pauses after the tab tap and
     * after the editor opens before handing back the driver.
     */
    private AppDriver openUserInfo(String phone) {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        TestSteps.signIn(server, phone);
        app.step("tap 我的");
        app.waitFor(800);
        app.step("tap btn_edit");
        assertTrue(app.waitForActivity(UserInfoActivity.class));
        app.waitFor(500);
        return app;
    }

    /** Taps the steps on the screen the row opens, which hands its result back. */
    private static Activity pick(AppDriver app, String row, Class<? extends Activity> screen, String... steps) {
        // The child activity is returned even after it has closed, so callers can still read its
        // result code.
        app.step("tap " + row);
        assertTrue(app.waitForActivity(screen));
        Activity child = app.current();
        for (String s : steps) {
            app.step(s);
        }
        // The message names the screen class, so a screen that fails to close is identifiable in
        // the failure.
        assertTrue(screen.getSimpleName() + " closes", app.waitForActivity(UserInfoActivity.class));
        return child;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> tags(Activity a) {
        // The RecyclerView is measured and laid out by hand at 1000 by 100 so getChildCount sees
        // bound rows; only rows fitting that area are read.
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.userinfo_tags_recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 100);
        List<String> names = new ArrayList<>();
        // Every child is cast to TextView, so each tag row must be a TextView.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void editsNameSexSignTagsFeelingAndBirthdayKeptByTheServer() {
        AppDriver app = openUserInfo("13900000011");
        Activity info = app.current();

        // Both the userinfo_sex and userinfo_xinzuo rows open SexSelectActivity, each offering its
        // own choices and saved with 保存.
        pick(app, "userinfo_sex", SexSelectActivity.class, "tap 萝莉", "tap 保存");
        assertEquals("萝莉", text(info, R.id.userinfo_sexcontent));
        pick(app, "userinfo_xinzuo", SexSelectActivity.class, "tap 天蝎座", "tap 保存");
        assertEquals("天蝎座", text(info, R.id.userinfo_xinzuocontent));
        // Tags are confirmed with tags_done and read back in the order 流行 then 民谣.
        pick(app, "userinfo_biaoqian", TagsSelectActivity.class, "tap 流行", "tap 民谣", "tap tags_done");
        assertEquals(java.util.Arrays.asList("流行", "民谣"), tags(info));
        pick(app, "userinfo_xinqing", FeelEditActivity.class, "tap 开心", "type feel_edit 今天很开心", "tap 保存");
        assertEquals("今天很开心", text(info, R.id.userinfo_xinqingcontent));

        app.step("tap userinfo_birth");
        // The birthday row shows the user_setbirth panel within the editor; no new activity opens
        // for it.
        assertEquals(View.VISIBLE, info.findViewById(R.id.user_setbirth).getVisibility());
        app.step("tap birth_year_up");
        app.step("tap birth_ok");
        app.waitFor(300);
        // One birth_year_up tap and birth_ok give the year 1991, which the server check below
        // confirms as 1991-1-1; in year Y the regex accepts (Y-1992)岁 or (Y-1991)岁.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1991;
        assertTrue(text(info, R.id.userinfo_birthcontent).matches("(" + (age - 1) + "|" + age + ")岁"));

        // The nickname is typed in place and saved on leaving with back; the main screen's
        // user_name is polled until it shows the new name.
        app.step("type userinfo_nickname 新名字");
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));
        assertTrue(Members.untilText(app, app.current(), R.id.user_name, "新名字"));

        // reopened: tags and feeling come back from the server
        app.step("tap btn_edit");
        assertTrue(app.waitForActivity(UserInfoActivity.class));
        // info is rebound to the reopened editor; the earlier activity is not read again.
        info = app.current();
        assertTrue(Members.untilText(app, info, R.id.userinfo_xinqingcontent, "今天很开心"));
        assertEquals("新名字", text(info, R.id.userinfo_nickname));
        assertEquals("萝莉", text(info, R.id.userinfo_sexcontent));
        assertEquals(java.util.Arrays.asList("流行", "民谣"), tags(info));

        // Reads the profile straight from the server, using the signed-in member's newMemeberId.
        CmdGetUserPage page = new CmdGetUserPage();
        page.request.userNewMemberId = UserInfoManager.getInstance().getUserInfo().newMemeberId;
        TestSteps.send(page);
        UserInfo kept = page.response.result;
        assertEquals("新名字", kept.nickName);
        assertEquals("萝莉", kept.sex);
        assertEquals("the chosen sex is not filed as the gender", null, kept.gender);
        assertEquals("天蝎座", kept.constellation);
        // The stored birthday has no zero padding in month or day.
        assertEquals("1991-1-1", kept.birthday);
        List<String> keptTags = new ArrayList<>();
        for (UserTag t : page.response.tags) {
            keptTags.add(t.tagName);
        }
        assertEquals(java.util.Arrays.asList("流行", "民谣"), keptTags);
    }

    @Test
    public void choicesAreCheckedBeforeAnythingIsSent() {
        AppDriver app = openUserInfo("13900000012");
        Activity info = app.current();

        // tags: none chosen, then more than five
        app.step("tap userinfo_biaoqian");
        assertTrue(app.waitForActivity(TagsSelectActivity.class));
        app.step("tap tags_done");
        assertEquals("您尚未选择标签", TestSteps.toast());
        // Six taps against a limit of five: the sixth brings the toast, and the hint reports 0
        // left.
        for (String tag : new String[] {"流行", "摇滚", "民谣", "电音", "古风", "说唱"}) {
            app.step("tap " + tag);
        }
        assertEquals("最多可以选择5个标签，不要太贪心哦", TestSteps.toast());
        assertEquals("您还可以选择0个", text(app.current(), R.id.hint_tv));
        app.step("back");
        assertTrue(app.waitForActivity(UserInfoActivity.class));

        // feeling: blank text stays on the screen
        app.step("tap userinfo_xinqing");
        assertTrue(app.waitForActivity(FeelEditActivity.class));
        // The typed text is only spaces, which the screen treats as blank.
        app.step("type feel_edit    ");
        app.step("tap 保存");
        assertEquals("编写心情内容不能为空！", TestSteps.toast());
        // The refusal keeps FeelEditActivity on top.
        assertTrue(app.current() instanceof FeelEditActivity);
        app.step("back");
        assertTrue(app.waitForActivity(UserInfoActivity.class));

        // sex: keeping the stored choice closes without a result
        Activity sex = pick(app, "userinfo_sex", SexSelectActivity.class, "tap 正太", "tap 保存");
        assertEquals("正太", text(info, R.id.userinfo_sexcontent));
        // Saving again without a tap keeps the stored 正太.
        Activity again = pick(app, "userinfo_sex", SexSelectActivity.class, "tap 保存");
        // A changed choice hands back result code 1000, an unchanged one RESULT_CANCELED.
        assertEquals(1000, shadowOf(sex).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());

        // birthday: a date in the future is refused
        app.step("tap userinfo_birth");
        // Forty birth_year_up taps push the year past the present, which birth_ok refuses.
        for (int i = 0; i < 40; i++) {
            app.step("tap birth_year_up");
        }
        app.step("tap birth_ok");
        assertEquals("朋友，你这是还不想出生的节奏呀！", TestSteps.toast());
        // The refused date leaves the birthday text empty.
        assertEquals("", text(info, R.id.userinfo_birthcontent));

        // a random nickname from the server
        String before = text(info, R.id.userinfo_nickname);
        // The wait accepts any non-empty nickname that differs from the one shown before the tap.
        app.step("tap userinfo_nickbtn");
        assertTrue(TestSteps.waitUntil(app, () -> !text(info, R.id.userinfo_nickname).isEmpty()
                && !text(info, R.id.userinfo_nickname).equals(before)));

        // a blank nickname leaves without saving
        app.step("type userinfo_nickname   ");
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));
        assertEquals(before, UserInfoManager.getInstance().getUserInfo().nickName);
    }

    @Test
    public void aFebruaryBirthdayOffersNoDayPastItsLast() {
        // The birthday is set by command before the editor opens, so the editor loads 2001-02-28.
        TestSteps.signIn(server, "13900000014");
        CmdUpdateMemberPublicInfo profile = new CmdUpdateMemberPublicInfo();
        profile.request.birthday = "2001-02-28";
        TestSteps.send(profile);
        AppDriver app = openUserInfo("13900000014");

        app.step("tap userinfo_birth");
        app.step("tap birth_day_up");
        // From 28 February 2001, a year without a 29th, one birth_day_up tap wraps the day to 1.
        assertEquals("1", text(app.current(), R.id.birth_day_edit));
    }

    @Test
    public void anAvatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        // External storage is reported mounted before the editor opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver app = openUserInfo("13900000013");
        Activity info = app.current();
        String before = UserInfoManager.getInstance().getUserInfo().headImage;

        app.step("tap userinfo_head");
        // The head tap shows a dialog, and its take-photo button is clicked on the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.head_btn_takephoto).performClick();
        // No camera app runs: the started intent is read from the shadow, writePicture fills its
        // output file, and receiveResult hands back RESULT_OK.
        IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writePicture(camera.intent); // the camera app
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A good camera result makes the editor start a crop intent next; it is handled the same
        // way, its result carrying an empty Intent.
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writePicture(crop.intent); // the crop screen
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(TestSteps.waitUntil(app, () -> "头像上传成功".equals(TestSteps.toast())));
        String head = UserInfoManager.getInstance().getUserInfo().headImage;
        // The new head URL must start with the server URL with /ishang swapped for /files/up/head,
        // and must differ from the old one.
        assertTrue(head, head.startsWith(server.url().replace("/ishang", "/files/up/head")) && !head.equals(before));
        CmdGetUserPage page = new CmdGetUserPage();
        page.request.userNewMemberId = UserInfoManager.getInstance().getUserInfo().newMemeberId;
        TestSteps.send(page);
        assertEquals("the server keeps it", head, page.response.result.headImage);
    }

    private static void writePicture(Intent request) throws Exception {
        // Writes a 64 by 64 JPEG at quality 90 to the path in EXTRA_OUTPUT, creating its
        // directories first.
        File out = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream s = new FileOutputStream(out)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, s);
        }
    }
}
