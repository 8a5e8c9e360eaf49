package com.fenberen.ishang.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;

import com.telmerex.music.IPlayer;
import com.telmerex.music.service.MusicPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * The host's part of playing under Robolectric: the system creates the player service when the app
 * binds it, and the media player knows every data source (a 30 s track, prepared in 100 ms).
 */
public final class PlayerHost {

    private PlayerHost() {
    }

    public static ServiceController<MusicPlayerService> bind() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MusicPlayerService.class)
                .putExtra(MusicPlayerService.EXTRA_PLAYER_TYPE, com.telmerex.music.PlayerManager.MEDIA_PLAYER);
        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
                service.get().onBind(intent));
        return service;
    }

    /** The android.media.MediaPlayer under the service's player. */
    public static ShadowMediaPlayer mediaPlayer(MusicPlayerService service) throws Exception {
        Field p = MusicPlayerService.class.getDeclaredField("player");
        p.setAccessible(true);
        IPlayer proxy = (IPlayer) p.get(service);
        Field inner = Proxy.getInvocationHandler(proxy).getClass().getDeclaredField("iPlayer");
        inner.setAccessible(true);
        Object musicPlayer = inner.get(Proxy.getInvocationHandler(proxy));
        Field mp = musicPlayer.getClass().getDeclaredField("player");
        mp.setAccessible(true);
        return shadowOf((MediaPlayer) mp.get(musicPlayer));
    }

    /** The app keeps a copy of each played file at "sdcard/Android/data/..." relative to the working directory. */
    public static void removeFileCopies() {
        delete(new File("sdcard/Android/data/" + RuntimeEnvironment.getApplication().getPackageName()));
        for (File f = new File("sdcard/Android/data"); f != null && f.delete(); f = f.getParentFile()) {
            // empty parents go too
        }
    }

    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                delete(k);
            }
        }
        f.delete();
    }
}
