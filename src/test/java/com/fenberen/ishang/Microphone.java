package com.fenberen.ishang;

import android.media.MediaRecorder;

import com.telmerex.imusic.controller.diy.Songs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * The phone's microphone: a recorder writes what it heard (a tone, as long as the take) to the file
 * the app set. Robolectric's own recorder writes nothing.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            Songs.tone(new File(getOutputPath()), (System.currentTimeMillis() - started) / 1000.0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
