package com.fenberen.ishang.mine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdUgcUploadAndConfig;

import java.io.ByteArrayOutputStream;

/** What the tests of the user pages share: a text awaited in a view, a picture work posted. */
public final class Members {

    private Members() {
    }

    /** Lets the app run until the view is there and shows the text. */
    public static boolean untilText(AppDriver app, Activity a, int id, String text) {
        return TestSteps.waitUntil(app, () -> a.findViewById(id) != null
                && text.equals(((TextView) a.findViewById(id)).getText().toString()));
    }

    /** Posts a picture work of the signed-in member with the app's upload command (the JSON form). */
    public static Ugc post(String desc) {
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        CmdUgcUploadAndConfig cmd = new CmdUgcUploadAndConfig();
        cmd.request.resDesc = desc;
        cmd.request.file1 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        assertTrue("post", TestSteps.send(cmd) != null);
        return cmd.response.ugc;
    }
}
