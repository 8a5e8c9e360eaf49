/*
 * Tests the SMS-code login dialog that DialogManager.showLoginDialog opens, giving it a fake
 * device: SmsInbox stands for the SMS content provider, and TelephonyManager is given a line
 * number. The server records each code it sends, so the test can read it with lastSmsCode, copy it
 * into the inbox and notify the resolver, as an arriving SMS would. The dialog's listener
 * callbacks are collected in results and compared as a list string. startApp sets up the inbox and
 * the line number before launching the app, so both are in place before the dialog reads them.
 */
package com.fenberen.ishang.login;

import com.fenberen.ishang.TestSteps;
import com.telmerex.net.imusic.newcmd.CmdGetNewMemberInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.imusic.element.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** A7 quick log-in with an SMS code in the dialog that the colour-ring, gift and VIP screens show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialog blurs a picture of the screen, the home feed's grid included
public class QuickLoginTest {

    /** The phone's SMS inbox: the messages that arrived, newest last. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, and the test only
         * reaches it through the class; startApp clears it so each test starts with an empty
         * inbox.
         */
        static final List<String> bodies = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {"body"});
            // Adding the rows back to front puts the newest first. projection, selection and
            // sortOrder are ignored, and every row has the single column body.
            for (int i = bodies.size() - 1; i >= 0; i--) { // date desc
                c.addRow(new Object[] {bodies.get(i)});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StandInServer server;
    private AppDriver app;
    private Dialog dialog;
    /**
     * One entry per listener callback: "ok <mobile>" on success or "error <info>" on failure, in
     * the order they arrive.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        server = AppDriver.startServer();
        SmsInbox.bodies.clear();
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The number is given with its +86 prefix; the dialog shows it without the prefix (see the
        // first assertion of logInWithTheCodeReadFromTheInbox).
        shadowOf(tm).setLine1Number("+8613500000001");
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
    }

    @After
    public void stopServer() {
        TestSteps.signOut();
        server.stop();
    }

    /** Opens the dialog as its callers do (e.g. VipUtil.orderVip for a user without a phone). */
    private void showLoginDialog() {
        // DialogManager takes a FragmentActivity, and the current activity at this point is
        // MainActivity.
        DialogManager.showLoginDialog((FragmentActivity) app.current(), new DialogManager.OnPhoneLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo loginResult) {
                results.add("ok " + loginResult.mobile);
            }

            @Override
            public void onLoginError(String errorCode, String errorInfo) {
                results.add("error " + errorInfo);
            }
        });
        app.waitFor(300);
        // getLatestDialog returns the most recently shown dialog, so the 300 ms wait above has to
        // come first.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private EditText field(int id) {
        return (EditText) dialog.findViewById(id);
    }

    private void tap(View v) {
        v.performClick();
        // Clicks the view directly rather than through AppDriver.step, then waits a second for the
        // server's answer and the UI update.
        app.waitFor(1000);
    }

    private void tapLogin() {
        app.step("tap 登录");
        app.waitFor(700);
    }

    @Test
    public void logInWithTheCodeReadFromTheInbox() {
        showLoginDialog();
        assertEquals("the phone's own number, without +86", "13500000001", field(R.id.textview_phoneNum).getText().toString());
        tap(dialog.findViewById(R.id.btn_get_verify));
        assertEquals("验证码已发送，请注意查收.", TestSteps.toast());
        // The code the server issued for this number, or null if it sent none.
        String code = server.lastSmsCode("13500000001");
        assertNotNull(code);

        SmsInbox.bodies.add("您的登录验证码是" + code + "，十分钟内有效。");
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        app.waitFor(300);
        assertEquals("filled from the SMS", code, field(R.id.textview_verification_code).getText().toString());

        // Advances the main looper's clock by 61 seconds with no real waiting, so the get-code
        // button's countdown has finished and the button accepts a second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown ends: a second code
        tap(dialog.findViewById(R.id.btn_get_verify));
        code = server.lastSmsCode("13500000001");
        SmsInbox.bodies.add("您的登录验证码是" + code + "，十分钟内有效。");
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        app.waitFor(300);
        assertEquals(code, field(R.id.textview_verification_code).getText().toString());
        // A second code request still leaves exactly one observer, so requesting again does not
        // register another watcher.
        assertEquals("one inbox watcher", 1, inboxObservers());

        tapLogin();
        assertEquals("登录成功", TestSteps.toast());
        assertFalse(dialog.isShowing());
        assertEquals("[ok 13500000001]", results.toString());
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals("13500000001", ((CmdGetNewMemberInfo) TestSteps.send(new CmdGetNewMemberInfo())).response.result.mobile);
        // The count drops to zero once the successful login has closed the dialog.
        assertEquals("the closed dialog no longer watches the inbox", 0, inboxObservers());
    }

    private int inboxObservers() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size();
    }

    @Test
    public void theDialogNeedsAPhoneAndTheRightCode() {
        showLoginDialog();
        // Clears the number the dialog prefilled from the line number, so both buttons meet an
        // empty phone.
        field(R.id.textview_phoneNum).setText("");
        tap(dialog.findViewById(R.id.btn_get_verify));
        assertEquals("请输入手机号码", TestSteps.toast());
        tapLogin();
        assertEquals("请输入手机号码", TestSteps.toast());

        field(R.id.textview_phoneNum).setText("13500000002");
        tapLogin();
        assertEquals("请输入验证码", TestSteps.toast());
        tap(dialog.findViewById(R.id.btn_get_verify));
        assertFalse("counting down", dialog.findViewById(R.id.btn_get_verify).isEnabled());
        String code = server.lastSmsCode("13500000002");
        // Chooses a code that cannot match the issued one: 111111 if the server happened to send
        // 000000, otherwise 000000.
        field(R.id.textview_verification_code).setText(code.equals("000000") ? "111111" : "000000");
        tapLogin();
        assertEquals("验证码错误或已过期", TestSteps.toast());
        assertTrue("stays open for another try", dialog.isShowing());
        // The failure reached the listener through onLoginError with the server's message, and
        // onLoginSuccess was never called.
        assertEquals("[error 验证码错误或已过期]", results.toString());
        assertFalse(UserInfoManager.getInstance().isLogin());
        assertNull(((CmdGetNewMemberInfo) TestSteps.send(new CmdGetNewMemberInfo())));
    }
}
