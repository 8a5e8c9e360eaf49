// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: the camera of the record kit. No camera is opened here.
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {
    /** 相机未打开，返回 null */
    public Camera.Parameters getCameraParameters() {
        return null;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
    }
}
