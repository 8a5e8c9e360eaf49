// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: the camera recorder. This build has no camera capture or encoder: the preview stays black, starting the
// preview reports a camera error, and nothing is recorded.
package com.ksyun.media.shortvideo.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYRecordKit {
    /** 合并录制片段完成 */
    public interface MergeFilesFinishedListener {
        void onFinished(String filePath);
    }

    public interface OnLogEventListener {
        void onLogEvent(String log);
    }

    /** OnErrorListener 的 what：相机未知错误 */
    public static final int CAMERA_ERROR_UNKNOWN = -2001;
    /** getVideoEncodeMethod：软编 */
    private static final int ENCODE_METHOD_SOFTWARE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraCapture cameraCapture = new CameraCapture();
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private KSYStreamer.OnErrorListener errorListener;
    private KSYStreamer.OnInfoListener infoListener;
    private int encodeMethod = ENCODE_METHOD_SOFTWARE;

    public KSYRecordKit(Context context) {
    }

    /** 不用 GL 渲染：取下 GLSurfaceView 自己的 Surface 回调，视图保持黑色 */
    public void setDisplayPreview(GLSurfaceView view) {
        view.getHolder().removeCallback(view);
    }

    public void startCameraPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(CAMERA_ERROR_UNKNOWN, 0, 0);
                }
            }
        });
    }

    public void stopCameraPreview() {
    }

    /**
     * Does nothing in this stub; in the Kingsoft SDK it swaps between the front and back cameras.
     */
    public void switchCamera() {
    }

    public CameraCapture getCameraCapture() {
        return cameraCapture;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    /**
     * Camera settings are ignored here, because this stub opens no camera; in the Kingsoft SDK
     * they configure the capture.
     */
    public void setCameraFacing(int facing) {
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public void setPreviewResolution(int resolution) {
    }

    public void setPreviewFps(float fps) {
    }

    /**
     * Encoding targets are ignored here, because this stub records nothing; in the Kingsoft SDK
     * they configure the recorder's encoder.
     */
    public void setTargetResolution(int resolution) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int kBitrate) {
    }

    public void setAudioKBitrate(int kBitrate) {
    }

    public void setVideoCodecId(int codecId) {
    }

    public void setVideoEncodeProfile(int profile) {
    }

    /**
     * The value is only stored, so getVideoEncodeMethod returns it unchanged; in the Kingsoft SDK
     * it also chooses the encoder that records.
     */
    public void setEncodeMethod(int encodeMethod) {
        this.encodeMethod = encodeMethod;
    }

    public int getVideoEncodeMethod() {
        return encodeMethod;
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableRepeatLastFrame(boolean enable) {
    }

    /** 没有录制器，总是返回 false */
    public boolean startRecord(String url) {
        return false;
    }

    public void stopRecord() {
    }

    /** 没有录制的片段可合并，直接以目标路径回调（文件不存在） */
    public void stopRecord(final String outFile, final MergeFilesFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished(outFile);
                }
            }
        });
    }

    public boolean isRecording() {
        return false;
    }

    public boolean isFileRecording() {
        return false;
    }

    public int getRecordedFilesCount() {
        return 0;
    }

    /** 最后一个录制片段的路径，没有时为 null */
    public String getLastRecordedFiles() {
        return null;
    }

    public void deleteRecordFile(String filePath) {
    }

    public void setOnErrorListener(KSYStreamer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(KSYStreamer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnLogEventListener(OnLogEventListener listener) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
