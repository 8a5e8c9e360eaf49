package com.fenberen.ishang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.CmdUserSmsLogin;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdNewMemberRegister;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * The steps the tests share, beside AppDriver: a command sent as the app sends it, a member signed
 * in or out, the last toast, waiting, a tap in a dialog, a screen opened by its intent, a comment
 * row and a file the stand-in serves.
 */
public final class TestSteps {

    private TestSteps() {
    }

    /** Sends the command through the app's network layer and waits for its answer; null on an error answer. */
    public static Object send(Object cmd) {
        AppDriver.sign();
        final Object[] answer = new Object[1];
        final boolean[] done = new boolean[1];
        NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd,
                new QuietHandler(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        answer[0] = cmdObj;
                        done[0] = true;
                    }

                    @Override
                    public void networkError(Object cmdObj, String resCode, String resInfo) {
                        done[0] = true;
                    }
                });
        assertTrue("no answer to " + cmd.getClass().getSimpleName(), waitUntil(null, () -> done[0]));
        return answer[0];
    }

    /** Signs the phone in with the code the stand-in "sent" it, as the quick-login dialog does (a first sign-in opens the account). */
    public static UserInfo signIn(StandInServer server, String phone) {
        CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
        sms.request.phone = phone;
        send(sms);
        CmdUserSmsLogin login = new CmdUserSmsLogin();
        login.request.phone = phone;
        login.request.verifycode = server.lastSmsCode(phone);
        assertTrue("sign-in refused: " + phone, send(login) != null);
        UserInfoManager.getInstance().setUserInfo(login.response.userInfo);
        shadowOf(Looper.getMainLooper()).idle();
        return login.response.userInfo;
    }

    /** Opens an account with a password, as RegisterActivity does (the app is not told). */
    public static UserInfo register(StandInServer server, String phone, String password) {
        CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
        sms.request.phone = phone;
        sms.request.flag = 1;
        assertTrue(send(sms) != null);
        CmdNewMemberRegister reg = new CmdNewMemberRegister();
        reg.request.phone = phone;
        reg.request.password = password;
        reg.request.verifycode = server.lastSmsCode(phone);
        assertTrue(send(reg) != null);
        return reg.response.result;
    }

    /** Signs out as the logout answer does (a user without id). */
    public static void signOut() {
        UserInfoManager.getInstance().setUserInfo(new UserInfo());
    }

    /** The text of the last toast (ToastUtil shows it in its own view), or null. */
    public static String toast() {
        return toast(ShadowToast.getLatestToast());
    }

    /** The text of the toast, or null. */
    public static String toast(Toast t) {
        if (t == null) {
            return null;
        }
        View text = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
        return text instanceof TextView ? ((TextView) text).getText().toString()
                : org.robolectric.util.ReflectionHelpers.<String>getField(org.robolectric.shadow.api.Shadow.extract(t), "text");
    }

    /** Lets the app run (only the main looper when app is null) until the condition holds, at most 30 seconds. */
    public static boolean waitUntil(AppDriver app, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                if (app != null) {
                    app.waitFor(50);
                } else {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(5);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /** Runs the app until the shown screen has the text (or an id named so). */
    public static boolean waitForText(AppDriver app, String text) {
        return waitUntil(app, () -> app.screenText().contains(text));
    }

    /**
     * Taps the view (or the row that holds it) with the text in the shown dialogs, newest first,
     * without letting the app run: the test sees what the tap starts before an AppDriver follows it.
     */
    public static void tapInDialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? AppDriver.findShown(dialogs.get(i).getWindow().getDecorView(), 0, text) : null;
            if (v != null) {
                View row = v;
                while (row != null && !row.hasOnClickListeners()) {
                    row = row.getParent() instanceof View ? (View) row.getParent() : null;
                }
                (row != null ? row : v).performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no dialog view: " + text);
    }

    /** The shown comment row whose content is the text. */
    public static View commentRow(AppDriver app, String content) {
        ListView list = (ListView) app.current().findViewById(R.id.hotdetail_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.comment_item_content);
            if (t != null && content.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content + "\n" + app.screenText());
    }

    /** The bytes the url serves. */
    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Starts the intent from the application, as the app's entries do, and follows it in an AppDriver. */
    public static AppDriver open(Intent intent) {
        AppDriver.sign();
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppDriver app = new AppDriver();
        app.waitFor(300);
        return app;
    }
}
