// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: the streamer's event callbacks, which the record kit uses.
package com.ksyun.media.streamer.kit;

public class KSYStreamer {
    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }
}
