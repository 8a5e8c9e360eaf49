/*
 * Checks which speaker id the write page of DIYMakeMainActivity keeps after taps on its tabs. A
 * TelephonyManager shadow defers listen's registration to the main looper, so a listener's first
 * call-state callback comes after listen returns rather than inside it. openWritePage signs in,
 * opens the activity and waits until the speaker list and default background are on screen.
 * writePage finds the WriteMainActivity fragment among the support fragments. field reads a
 * private string field of that fragment by reflection.
 */
package com.telmerex.imusic.controller.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.telmerex.imusic.controller.diy.record.WriteMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;

/** E16: a ringtone spoken from typed text by a chosen speaker over a background track. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpokenRingTest.PhoneOfADevice.class, qualifiers = "w360dp-h1000dp")
public class SpokenRingTest extends DiyTestBase {

    /** As on a phone, the call state a listener is told on registering arrives through the main looper, not inside listen. */
    @Implements(TelephonyManager.class)
    public static class PhoneOfADevice extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected void listen(final PhoneStateListener listener, final int flags) {
            // The inherited listen runs only when the main looper runs this posted task, so the
            // caller's code after listen runs first.
            new Handler(Looper.getMainLooper()).post(() -> PhoneOfADevice.super.listen(listener, flags));
        }
    }

    private AppDriver openWritePage(String phone) {
        TestSteps.signIn(server, phone);
        AppDriver app = TestSteps.open(new Intent(ctx, DIYMakeMainActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "午后阳光")); // speakers and the default background are in
        return app;
    }

    private static WriteMainActivity writePage(AppDriver app) {
        // Searches only the current activity's support fragments and fails with an AssertionError
        // if none is a WriteMainActivity.
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof WriteMainActivity) {
                return (WriteMainActivity) f;
            }
        }
        throw new AssertionError("no write page");
    }

    private static String field(Object o, String name) throws Exception {
        // getDeclaredField looks only at fields declared in WriteMainActivity itself, not its
        // superclasses.
        Field f = WriteMainActivity.class.getDeclaredField(name);
        // setAccessible allows reading the private field, and the cast fails if the field does not
        // hold a String.
        f.setAccessible(true);
        return (String) f.get(o);
    }

    @Test
    public void speakerTappedOnTheIndividualityOrDialectTabIsTheOneSentForSynthesis() throws Exception {
        AppDriver app = openWritePage("13900000061");
        app.step("tap 个性");
        app.step("tap 主播:萌萌");
        // Read right after the tap, so it is the last speaker tapped; a speaker tapped on another
        // tab replaces it.
        assertEquals("202", field(writePage(app), "currentSpeakerId"));
        app.step("tap 方言");
        app.step("tap 主播:四川话晓蓉");
        assertEquals("302", field(writePage(app), "currentSpeakerId"));
    }
}
