// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: the background-music player of the edit kit.
package com.ksyun.media.streamer.capture;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

public class AudioPlayerCapture {
    private final KSYMediaPlayer player;

    public AudioPlayerCapture(KSYMediaPlayer player) {
        this.player = player;
    }

    /** 每首背景音乐就绪时回调 */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }
}
