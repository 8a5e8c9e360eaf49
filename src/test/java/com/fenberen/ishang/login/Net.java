package com.fenberen.ishang.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.newcmd.CmdGetNewMemberInfo;
import com.telmerex.net.imusic.newcmd.CmdNewMemberRegister;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.StandInServer;

/** What the login tests share: commands sent as the app sends them, and the shown toast. */
final class Net {

    private Net() {
    }

    /** Sends the command through the app's network layer; returns the answered command, or null on an error answer. */
    static Object send(Object cmd) {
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
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("no answer", done[0]);
        return answer[0];
    }

    /** Opens an account on the stand-in server with the SMS code it logged. */
    static void register(StandInServer server, String phone, String password) {
        CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
        sms.request.phone = phone;
        sms.request.flag = 1;
        assertNotNull(send(sms));
        CmdNewMemberRegister reg = new CmdNewMemberRegister();
        reg.request.phone = phone;
        reg.request.password = password;
        reg.request.verifycode = server.lastSmsCode(phone);
        assertNotNull(send(reg));
    }

    /** The signed-in member of this session as the server knows it, or null when nobody is signed in. */
    static CmdGetNewMemberInfo me() {
        return (CmdGetNewMemberInfo) send(new CmdGetNewMemberInfo());
    }

    /** The text of the last toast (ToastUtil shows it in its own view). */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
