package com.fenberen.ishang.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdNewMemberRegister;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

/** Test helpers of the social area: a signed-in member as a finished log-in leaves it, the last toast, a dialog tap. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Opens an account with the phone at the stand-in server and keeps it as the signed-in user, as a log-in does. */
    public static UserInfo signIn(StandInServer server, String phone) {
        CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
        sms.request.phone = phone;
        sms.request.flag = 1;
        send(sms);
        CmdNewMemberRegister reg = new CmdNewMemberRegister();
        reg.request.phone = phone;
        reg.request.password = "secret1";
        reg.request.verifycode = server.lastSmsCode(phone);
        UserInfo me = ((CmdNewMemberRegister) send(reg)).response.result;
        UserInfoManager.getInstance().setUserInfo(me);
        return me;
    }

    /** Forgets the signed-in user in memory (the static manager outlives a test). */
    public static void signOut() {
        UserInfoManager.getInstance().setUserInfo(new UserInfo());
    }

    /** Sends a command through the app's network layer and waits for its answer; null on an error answer. */
    public static Object send(Object cmd) {
        final Object[] r = new Object[1];
        final boolean[] done = new boolean[1];
        NetworkManager.getInstance().connector(RuntimeEnvironment.getApplication(), cmd,
                new QuietHandler(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        r[0] = cmdObj;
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
        return r[0];
    }

    /** Clicks the view showing the text in a shown dialog, without running the looper afterwards. */
    public static void clickInDialog(String text) {
        View v = inDialog(text);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent(); // the row that holds the text
        }
        assertTrue("no " + text, v != null && v.performClick());
    }

    /** The view showing the text in a shown dialog, the latest first; null when none shows it. */
    public static View inDialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? findText(dialogs.get(i).getWindow().getDecorView(), text) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the last toast shown through ToastUtil, or "". */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return "";
        }
        TextView text = (TextView) t.getView().findViewById(R.id.toast_text);
        return text == null ? "" : text.getText().toString();
    }
}
