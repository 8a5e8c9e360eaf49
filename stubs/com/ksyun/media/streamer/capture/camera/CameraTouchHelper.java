// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: touch focus and zoom on the
// camera preview. No camera is opened here, so touches are not consumed and no hint is shown.
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;

public class CameraTouchHelper implements View.OnTouchListener {
    /** 显示对焦框和缩放倍数的视图 */
    public interface CameraHintView {
        void updateZoomRatio(float val);

        /** rect 为对焦区域（该视图的坐标） */
        void startFocus(Rect rect);

        void setFocused(boolean success);

        void hideAll();
    }

    private CameraCapture cameraCapture;
    private CameraHintView cameraHintView;

    public void setCameraCapture(CameraCapture cameraCapture) {
        this.cameraCapture = cameraCapture;
    }

    public void setCameraHintView(CameraHintView cameraHintView) {
        this.cameraHintView = cameraHintView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
