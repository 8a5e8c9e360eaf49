// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: the video editor. The preview and the background music really play (through KSYMediaPlayer); filters,
// stickers and the watermark are not drawn into the video, and there is no encoder, so composing reports a failure.
package com.ksyun.media.shortvideo.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.shortvideo.view.KSYStickerView;
import com.ksyun.media.shortvideo.view.KSYTextView;
import com.ksyun.media.streamer.capture.AudioPlayerCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYEditKit {
    public interface OnErrorListener {
        void onError(int type, long msg);
    }

    public interface OnInfoListener {
        Object onInfo(int type, String... msgs);
    }

    /** OnInfoListener 的 type：预览已就绪 */
    public static final int INFO_PREVIEW_READY = 1;
    /** OnErrorListener 的 type：合成失败 */
    public static final int ERROR_COMPOSE_FAILED = -4000;
    private static final long RANGE_CHECK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final KSYMediaPlayer preview;
    private final KSYMediaPlayer bgm;
    private final AudioPlayerCapture audioPlayerCapture;
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private GLSurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private String editUrl;
    private boolean looping;
    private float originVolume = 1f;
    private float bgmVolume = 1f;
    private boolean bgmLooping;
    /** 预览与背景音乐的播放区间（毫秒），end 为 0 表示到结尾 */
    private long previewStart, previewEnd, bgmStart, bgmEnd;
    private boolean resumePreview, resumeBgm;

    private final Runnable rangeWatcher = new Runnable() {
        @Override
        public void run() {
            if (previewEnd > 0 && preview.isPlaying() && preview.getCurrentPosition() >= previewEnd) {
                if (looping) {
                    preview.seekTo(previewStart);
                } else {
                    preview.pause();
                }
            }
            if (bgmEnd > 0 && bgm.isPlaying() && bgm.getCurrentPosition() >= bgmEnd) {
                if (bgmLooping) {
                    bgm.seekTo(bgmStart);
                } else {
                    bgm.pause();
                }
            }
            handler.postDelayed(this, RANGE_CHECK_MS);
        }
    };

    public KSYEditKit(Context context) {
        preview = new KSYMediaPlayer.Builder(context).build();
        bgm = new KSYMediaPlayer.Builder(context).build();
        audioPlayerCapture = new AudioPlayerCapture(bgm);
        preview.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                preview.seekTo(previewStart);
                handler.removeCallbacks(rangeWatcher);
                handler.post(rangeWatcher);
                if (infoListener != null) {
                    infoListener.onInfo(INFO_PREVIEW_READY);
                }
            }
        });
    }

    /** 预览画面由播放器直接画到这个视图的 Surface 上，不经过 GL */
    public void setDisplayPreview(GLSurfaceView view) {
        if (view == previewView) {
            return;
        }
        previewView = view;
        SurfaceHolder holder = view.getHolder();
        holder.removeCallback(view);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                preview.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                preview.setDisplay(null);
            }
        });
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceHolder = holder;
            preview.setDisplay(holder);
        }
    }

    public void setEditPreviewUrl(String url) {
        editUrl = url;
    }

    public String getEditUrl() {
        return editUrl;
    }

    /** 打开失败（文件不存在、格式不支持）时不开始预览，也不回调 */
    public void startEditPreview() {
        if (editUrl == null) {
            return;
        }
        preview.reset();
        try {
            preview.setDataSource(editUrl);
            if (surfaceHolder != null) {
                preview.setDisplay(surfaceHolder);
            }
            preview.setLooping(looping);
            preview.setVolume(originVolume, originVolume);
            preview.prepareAsync();
        } catch (Exception e) {
            preview.reset();
        }
    }

    public void stopEditPreview() {
        handler.removeCallbacks(rangeWatcher);
        preview.stop();
    }

    public void pauseEditPreview() {
        preview.pause();
    }

    public void resumeEditPreview() {
        preview.start();
    }

    public void seekEditPreview(long msec) {
        preview.seekTo(msec);
    }

    public void setEditPreviewRanges(long start, long end) {
        previewStart = start;
        previewEnd = end;
        preview.seekTo(start);
    }

    public long getEditPreviewCurrentPosition() {
        return preview.getCurrentPosition();
    }

    /** 毫秒，预览就绪前为 0 */
    public long getEditDuration() {
        return preview.getDuration();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        preview.setLooping(looping);
    }

    public void setSpeed(float speed) {
        preview.setSpeed(speed);
    }

    public void setOriginAudioVolume(float volume) {
        originVolume = volume;
        preview.setVolume(volume, volume);
    }

    public float getOriginAudioVolume() {
        return originVolume;
    }

    public void startBgm(String path, boolean loop) {
        bgmLooping = loop;
        bgmStart = 0;
        bgmEnd = 0;
        bgm.reset();
        try {
            bgm.setDataSource(path);
            bgm.setLooping(loop);
            bgm.setVolume(bgmVolume, bgmVolume);
            bgm.prepareAsync();
        } catch (Exception e) {
            bgm.reset();
        }
    }

    public void stopBgm() {
        bgm.stop();
    }

    public void setBGMRanges(long start, long end) {
        bgmStart = start;
        bgmEnd = end;
        bgm.seekTo(start);
    }

    public void setBgmVolume(float volume) {
        bgmVolume = volume;
        bgm.setVolume(volume, volume);
    }

    public float getBgmVolume() {
        return bgmVolume;
    }

    public AudioPlayerCapture getAudioPlayerCapture() {
        return audioPlayerCapture;
    }

    /** 贴纸由视图自己显示；只有合成时才会画进视频 */
    public void addStickerView(KSYStickerView stickerView) {
    }

    public void addTextStickerView(KSYTextView textView) {
    }

    /** 水印只在合成时加入 */
    public void showWaterMarkLogo(String path, float x, float y, float w, float h, float alpha) {
    }

    public void hideWaterMarkLogo() {
    }

    /**
     * Output encoding settings are accepted and dropped here, because this stub encodes nothing;
     * in the Kingsoft SDK these setters configure the file that startCompose writes.
     */
    public void setTargetResolution(int resolution) {
    }

    public void setVideoFps(int fps) {
    }

    public void setVideoKBitrate(int kBitrate) {
    }

    public void setAudioKBitrate(int kBitrate) {
    }

    public void setVideoCodecId(int codecId) {
    }

    public void setVideoEncodeProfile(int profile) {
    }

    public void setEncodeMethod(int encodeMethod) {
    }

    /** 没有编码器：回调 ERROR_COMPOSE_FAILED */
    public void startCompose(String outputPath) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(ERROR_COMPOSE_FAILED, 0);
                }
            }
        });
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void onPause() {
        resumePreview = preview.isPlaying();
        resumeBgm = bgm.isPlaying();
        preview.pause();
        bgm.pause();
    }

    public void onResume() {
        if (resumePreview) {
            preview.start();
        }
        if (resumeBgm) {
            bgm.start();
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        preview.release();
        bgm.release();
    }
}
