package com.fenberen.ishang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import standin.server.StandInServer;

/**
 * The start command (see README): starts the stand-in server, launches the app from the launcher
 * intent and plays the steps typed on standard input, printing the shown screen's text and saving
 * a PNG of it after each step. Not a test: surefire runs only *Test classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Starter {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        AppDriver.phone();
        com.fenberen.ishang.player.PlayerHost.bind();
        com.fenberen.ishang.mine.MediaStoreHost.install().stock();
        com.fenberen.ishang.mine.ContactsHost.install().stock();
        // the phone's user has granted what the manifest asks for, in the phone's settings
        Application phone = RuntimeEnvironment.getApplication();
        shadowOf(phone).grantPermissions(phone.getPackageManager().getPackageInfo(phone.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        try {
            String link = System.getProperty("link");
            AppDriver app = new AppDriver().launch(link == null ? null : android.net.Uri.parse(link));
            try {
                app.waitFor(1500);
            } catch (RuntimeException e) {
                System.out.println("app error: " + e);
            }
            show(app, dir, 0);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            int n = 1;
            System.out.println("steps: tap ID|TEXT [N], double ID|TEXT [N], hold ID|TEXT MS, type ID TEXT, pick PATH..., scroll, shade ID|TEXT, back, wait MS, quit");
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    app.step(line);
                } catch (RuntimeException e) {
                    System.out.println("app error: " + e);
                }
                show(app, dir, n++);
            }
        } finally {
            server.stop();
        }
    }

    private static void show(AppDriver app, File dir, int n) throws Exception {
        System.out.print(app.screenText());
        System.out.print(app.toasts());
        System.out.print(app.notifications());
        if (app.current() != null) {
            System.out.println("-> " + app.screenshot(new File(dir, String.format("step%02d.png", n))));
        }
    }
}
