package com.fenberen.ishang.danmu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.CmdUserSmsLogin;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * Test steps the area's jobs start from: a command sent the way the app sends it, a screen opened
 * by the intent its callers send, and a phone
 * signed in by SMS code as the app's quick-login dialog does it (DialogManager.showLoginDialog).
 */
public final class Steps {

    private Steps() {
    }

    /** What the handler was told: the answered command, or the error code and text. */
    public static final class Answer {
        public Object cmd;
        public String code;
        public String info;
        boolean done;
    }

    /** Sends the command through NetworkManager and runs the main looper until it is answered. */
    public static Answer send(Object cmd) {
        AppDriver.sign();
        final Answer a = new Answer();
        NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd,
                new QuietHandler(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        a.cmd = cmdObj;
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
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return a;
    }

    /**
     * Starts the intent from the application as the app's callers do (by action through the
     * manifest, or by class) and returns the driver once the activity shows.
     */
    public static AppDriver open(Intent intent, Class<? extends Activity> cls) {
        AppDriver.sign();
        AppDriver app = new AppDriver();
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (!app.waitForActivity(cls)) {
            throw new IllegalStateException("not shown: " + cls.getSimpleName() + ", shown: " + app.current());
        }
        return app;
    }

    /**
     * Finishes the shown activities, so none stays registered (EventBus, listeners) into the next
     * test.
     */
    public static void close(AppDriver app) {
        for (int i = 0; i < 20 && app != null && app.current() != null; i++) {
            app.current().finish();
            app.waitFor(50);
        }
    }

    /** The text of the last toast the app showed (ToastUtil shows its own view), or null. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return null;
        }
        TextView text = (TextView) t.getView().findViewById(R.id.toast_text);
        return text == null ? null : text.getText().toString();
    }

    /** Signs the phone in with the code the stand-in "sent" it; the app then holds that user. */
    public static void as(StandInServer server, String phone) {
        CmdGetSmsVerifycode code = new CmdGetSmsVerifycode();
        code.request.phone = phone;
        send(code);
        CmdUserSmsLogin login = new CmdUserSmsLogin();
        login.request.phone = phone;
        login.request.verifycode = server.lastSmsCode(phone);
        Answer a = send(login);
        if (a.cmd == null) {
            throw new IllegalStateException("sign-in refused: " + a.code + " " + a.info);
        }
        UserInfoManager.getInstance().setUserInfo(((CmdUserSmsLogin) a.cmd).response.userInfo);
    }
}
