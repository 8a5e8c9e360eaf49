/*
 * Turns accelerometer samples into shake callbacks. Samples closer than the minimum interval are
 * dropped, and each kept sample is compared with the previous kept one. The last kept values and
 * their time are the only state, and start() resets that time.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：监听加速度传感器，两次采样间的加速度变化速度超过阈值即算一次摇动。
 * start()开始监听，stop()停止（页面onResume/onPause里调用）。
 */
public class ShakeListener implements SensorEventListener {
    /** 变化速度阈值 */
    private static final int SPEED_THRESHOLD = 3000;
    /** 两次采样的最短间隔（毫秒） */
    private static final int UPDATE_INTERVAL = 70;

    private final SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    private float mLastX, mLastY, mLastZ;
    private long mLastUpdateTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    public void start() {
        // The sensor service or the accelerometer may be absent; start() then registers nothing
        // and no shake is ever reported.
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Zeroing the time marks the next sample as the first, so a reading left over from
            // before stop() is never compared with a fresh one.
            mLastUpdateTime = 0;
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - mLastUpdateTime;
        if (interval < UPDATE_INTERVAL) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The first sample only seeds mLastX/Y/Z; its interval is the whole clock value, so it is
        // never tested.
        boolean first = mLastUpdateTime == 0;
        float dx = x - mLastX, dy = y - mLastY, dz = z - mLastZ;
        mLastUpdateTime = now;
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        // Speed is the change in the acceleration vector per millisecond times 10000: a change of
        // magnitude 21 over 70 ms gives 21 / 70 * 10000 = 3000, just enough to count as a shake.
        if (!first && Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000 >= SPEED_THRESHOLD && mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
