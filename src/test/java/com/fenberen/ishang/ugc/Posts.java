package com.fenberen.ishang.ugc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.newcmd.CmdNewMemberLogin;
import com.telmerex.net.imusic.newcmd.CmdNewMemberRegister;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** What the post tests share: a member signed in as the login screen does, picked files, waiting. */
public final class Posts {

    private Posts() {
    }

    /** Registers the phone with the stand-in and signs in as LoginActivity does (setUserInfo of the answer). */
    public static void signIn(StandInServer server, String phone) {
        CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
        sms.request.phone = phone;
        sms.request.flag = 1;
        send(sms);
        CmdNewMemberRegister reg = new CmdNewMemberRegister();
        reg.request.phone = phone;
        reg.request.password = "secret1";
        reg.request.verifycode = server.lastSmsCode(phone);
        send(reg);
        CmdNewMemberLogin login = new CmdNewMemberLogin();
        login.request.phone = phone;
        login.request.password = "secret1";
        UserInfoManager.getInstance().setUserInfo(((CmdNewMemberLogin) send(login)).response.result);
    }

    /** Signs out as the logout answer does (a user without id); static state outlives the test. */
    public static void signOut() {
        UserInfoManager.getInstance().setUserInfo(new com.telmerex.net.imusic.element.UserInfo());
    }

    public static Object send(Object cmd) {
        final Object[] end = new Object[2];
        NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd,
                new QuietHandler(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        end[0] = cmdObj;
                        end[1] = Boolean.TRUE;
                    }

                    @Override
                    public void networkError(Object cmdObj, String resCode, String resInfo) {
                        end[1] = resCode + " " + resInfo;
                    }
                });
        waitUntil(() -> end[1] != null);
        assertTrue("command failed: " + end[1], end[0] != null);
        return end[0];
    }

    /** The visible texts of the activity's window, one a line. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** A person's tap: the click, then a moment for what it posted (ButterKnife takes one click per turn). */
    public static void tap(android.view.View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The child of the list (or group) that shows the text, or null. */
    public static android.view.View row(android.view.ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(list.getChildAt(i), sb);
            if (sb.toString().contains(text + "\n")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((android.widget.TextView) activity.findViewById(id)).getText());
    }

    /** The text of the last toast (ToastUtil shows its own view). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : String.valueOf(((android.widget.TextView) t.getView()
                .findViewById(com.fenberen.ishang.R.id.toast_text)).getText());
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    public static boolean waitUntil(Callable<Boolean> condition) {
        return waitUntil(condition, 10000);
    }

    public static boolean waitUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A JPEG picture of the colour in the app's cache, as a gallery holds one. */
    public static File picture(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A small animated GIF (two frames) in the app's cache. */
    public static File gif(String name) throws Exception {
        // a 2x2 frame of colour 0: graphic control (delay), image descriptor, LZW data (clear, 0 x4, end)
        byte[] frame = {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 4, 0, 5, 0};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write("GIF89a".getBytes("US-ASCII"));
        out.write(new byte[]{2, 0, 2, 0, (byte) 0x80, 0, 0, (byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF});
        out.write(frame);
        frame[4] = 20;
        out.write(frame);
        out.write(0x3B);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(f.toPath(), out.toByteArray());
        return f;
    }
}
