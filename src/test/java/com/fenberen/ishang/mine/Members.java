package com.fenberen.ishang.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import android.os.Looper;

import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdUgcUploadAndConfig;
import com.telmerex.net.imusic.newcmd.CmdNewMemberLogin;
import com.telmerex.net.imusic.newcmd.CmdNewMemberRegister;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import standin.server.StandInServer;

/**
 * Accounts on the stand-in server for the tests of the user pages: registered and signed in with
 * the app's own commands, the signed-in user handed to UserInfoManager as LoginActivity does.
 */
public final class Members {

    /** What a command's handler was told. */
    public static final class Answer {
        public Object end;
        public String code;
        public String info;
        boolean done;
    }

    private Members() {
    }

    /** Sends the command through NetworkManager and waits for its answer, the main looper running. */
    public static Answer send(Object cmd) {
        final Answer a = new Answer();
        Context ctx = RuntimeEnvironment.getApplication();
        NetworkManager.getInstance().connector(ctx, cmd, new QuietHandler(ctx) {
            @Override
            protected void networkEnd(Object cmdObj) {
                a.end = cmdObj;
                a.done = true;
            }

            @Override
            public void networkError(Object cmdObj, String resCode, String resInfo) {
                a.code = resCode;
                a.info = resInfo;
                a.done = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!a.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("no answer to " + cmd.getClass().getSimpleName(), a.done);
        return a;
    }

    /** Lets the app run until the condition holds, at most ten seconds; false if it never does. */
    public static boolean until(AppDriver app, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            app.waitFor(50);
        }
        return true;
    }

    /** Lets the app run until the view is there and shows the text, at most ten seconds. */
    public static boolean untilText(AppDriver app, Activity a, int id, String text) {
        return until(app, () -> a.findViewById(id) != null
                && text.equals(((TextView) a.findViewById(id)).getText().toString()));
    }

    /** Opens an account with an SMS code, as RegisterActivity does; the session is then signed in to it. */
    public static void register(StandInServer server, String phone, String password) {
        CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
        sms.request.phone = phone;
        sms.request.flag = 1;
        assertTrue(send(sms).end != null);
        CmdNewMemberRegister reg = new CmdNewMemberRegister();
        reg.request.phone = phone;
        reg.request.password = password;
        reg.request.verifycode = server.lastSmsCode(phone);
        assertTrue(send(reg).end != null);
    }

    /** Signs in with phone and password and keeps the user, as LoginActivity does on success; gives the server's answer. */
    public static UserInfo login(String phone, String password) {
        CmdNewMemberLogin cmd = new CmdNewMemberLogin();
        cmd.request.phone = phone;
        cmd.request.password = password;
        Answer a = send(cmd);
        assertTrue("login " + phone + ": " + a.info, a.end != null);
        UserInfoManager.getInstance().setUserInfo(cmd.response.result);
        shadowOf(Looper.getMainLooper()).idle();
        return cmd.response.result;
    }

    /** Posts a picture work of the signed-in member with the app's upload command (the JSON form). */
    public static Ugc post(String desc) {
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        CmdUgcUploadAndConfig cmd = new CmdUgcUploadAndConfig();
        cmd.request.resDesc = desc;
        cmd.request.file1 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        Answer a = send(cmd);
        assertTrue("post: " + a.info, a.end != null);
        return cmd.response.ugc;
    }

    /**
     * Hands the finished child's result to the activity that started it for a result, as the
     * system does (the test driver only drops finished activities).
     */
    public static void deliverResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast ToastUtil showed (its own view), or null. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return null;
        }
        return ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Forgets what the app keeps in static fields across tests of one JVM: the signed-in user and
     * its listeners, the followed ids, the EventBus subscribers, the recorder and its folder, the
     * Volley queue. Called before and after each test.
     */
    public static void forget() throws Exception {
        AppDriver.forgetAppState();
    }

}
