/*
 * Tracks the length of a segmented recording and shows it in a RecordProgressView that it creates
 * and adds to the parent. The mClips list is shared with that view, and both sides synchronize on
 * it. start posts mTick to the main looper, which calls update every TICK_MS: update grows the
 * open clip from mClipStart and fires listener callbacks when a threshold is crossed.
 * startRecording and stopRecording open and close a clip, rollback drops the last one, and release
 * stops the loop, clears the clips and detaches the view.
 */
package com.fenberen.ishang.ugc.recordclip;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段录制的计时：startRecording/stopRecording 开始、结束一段，rollback 删掉最后一段。
 * 计时在主线程上每 TICK_MS 走一次，越过最短时长时回调 passMinPoint(true)（回退到最短以下时回调 false），
 * 到达最长时长时回调一次 passMaxPoint；回调都在主线程。
 */
public class RecordProgressController {
    /**
     * About 33 updates per second.
     */
    private static final long TICK_MS = 30;

    public interface RecordingLengthChangedListener {
        void passMinPoint(boolean pass);

        void passMaxPoint();
    }

    private final RecordProgressView mProgressView;
    private final List<RecordClipModel> mClips = new ArrayList<RecordClipModel>();
    /**
     * The main looper makes update and the listener callbacks run on the UI thread, whichever
     * thread posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecordingLengthChangedListener mListener;
    /**
     * Ten seconds in ms until setMaxDuration changes it.
     */
    private long mMaxDuration = 10 * 1000;
    private long mMinDuration;
    /** 当前片段开始时刻；-1 表示没在录 */
    private long mClipStart = -1;
    /**
     * Last reported threshold states; callbacks fire only when they change.
     */
    private boolean mPassMin;
    private boolean mPassMax;
    private boolean mRunning;

    /**
     * Posted once by rollback, so callbacks reflect the removal even when the tick loop is
     * stopped.
     */
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    /**
     * Reposts itself while mRunning, so clearing the flag ends the loop after the current tick.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            update();
            if (mRunning) {
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * 进度条以满宽、细条加入 parent
     */
    public RecordProgressController(ViewGroup parent) {
        mProgressView = new RecordProgressView(parent.getContext());
        // The same list instance is shared, so the view sums clip lengths directly, under the same
        // lock.
        mProgressView.setClips(mClips);
        // A 4 dp bar, converted to pixels.
        int height = (int) (parent.getResources().getDisplayMetrics().density * 4);
        parent.addView(mProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mProgressView.setDurations(mMaxDuration, mMinDuration);
    }

    public RecordProgressView getRecordProgressView() {
        return mProgressView;
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
        mProgressView.setDurations(mMaxDuration, mMinDuration);
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
        mProgressView.setDurations(mMaxDuration, mMinDuration);
    }

    public void setRecordingLengthChangedListener(RecordingLengthChangedListener listener) {
        mListener = listener;
    }

    /** 开始计时循环 */
    public void start() {
        if (!mRunning) {
            mRunning = true;
            mHandler.post(mTick);
        }
    }

    /** 停止计时循环（正在录的片段按此刻结算） */
    public void stop() {
        // Closes any open clip first, so its length matches the moment of stopping.
        stopRecording();
        mRunning = false;
        mHandler.removeCallbacks(mTick);
        // Also drops any pending one-shot update from rollback.
        mHandler.removeCallbacks(mUpdate);
    }

    public void release() {
        stop();
        mListener = null;
        synchronized (mClips) {
            mClips.clear();
        }
        if (mProgressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mProgressView.getParent()).removeView(mProgressView);
        }
    }

    /** 新开一段；已在录或已满最长时长时不动 */
    public void startRecording() {
        synchronized (mClips) {
            // Refuses while a clip is open or once the total has reached the maximum, so clips
            // never start beyond the end.
            if (mClipStart >= 0 || mProgressView.getTotalDuration() >= mMaxDuration) {
                return;
            }
            RecordClipModel clip = new RecordClipModel();
            clip.state = RecordProgressView.STATE_RECORDING;
            mClips.add(clip);
            mClipStart = SystemClock.uptimeMillis();
        }
        mProgressView.refresh();
    }

    /** 结束当前一段；没在录时不动（可重复调用） */
    public void stopRecording() {
        synchronized (mClips) {
            if (mClipStart < 0) {
                return;
            }
            // Gives the clip its final length before it leaves the recording state.
            growLastClip();
            mClips.get(mClips.size() - 1).state = RecordProgressView.STATE_NORMAL;
            mClipStart = -1;
        }
        mProgressView.refresh();
    }

    /** 删掉最后一段（正在录的也算） */
    public void rollback() {
        synchronized (mClips) {
            if (mClips.isEmpty()) {
                return;
            }
            mClips.remove(mClips.size() - 1);
            // Removing the last clip while recording also ends the open clip; without this reset,
            // growLastClip would stretch the previous clip instead.
            mClipStart = -1;
        }
        mProgressView.refresh();
        // 回调要在主线程，而出错时的回退可能来自录制库的线程
        mHandler.post(mUpdate);
    }

    public int getClipListSize() {
        return mClips.size();
    }

    /** 标记最后一段待删除（换色显示） */
    public void setLastClipPending() {
        setLastClipState(RecordProgressView.STATE_NORMAL, RecordProgressView.STATE_PENDING);
    }

    /** 取消待删除标记 */
    public void setLastClipNormal() {
        setLastClipState(RecordProgressView.STATE_PENDING, RecordProgressView.STATE_NORMAL);
    }

    private void setLastClipState(int from, int to) {
        synchronized (mClips) {
            // The state changes only if the last clip is in the expected state, so a clip still
            // recording is never marked pending.
            if (!mClips.isEmpty() && mClips.get(mClips.size() - 1).state == from) {
                mClips.get(mClips.size() - 1).state = to;
            }
        }
        mProgressView.postInvalidate();
    }

    /** 正在录的片段长到此刻，总长封顶于最长时长 */
    private void growLastClip() {
        RecordClipModel last = mClips.get(mClips.size() - 1);
        // Caps the open clip by what is left: with max 10000, others 7000 and 4000 elapsed, the
        // clip gets 3000.
        long others = mProgressView.getTotalDuration() - last.timeInterval;
        last.timeInterval = Math.max(0, Math.min(SystemClock.uptimeMillis() - mClipStart, mMaxDuration - others));
    }

    /** 主线程：更新正在录的片段并检查最短、最长两个点 */
    private void update() {
        long total;
        synchronized (mClips) {
            if (mClipStart >= 0 && !mClips.isEmpty()) {
                growLastClip();
            }
            total = mProgressView.getTotalDuration();
        }
        mProgressView.refresh();
        // total > 0 keeps a minimum of 0 from counting as passed before anything is recorded.
        boolean passMin = total >= mMinDuration && total > 0;
        if (passMin != mPassMin) {
            mPassMin = passMin;
            if (mListener != null) {
                mListener.passMinPoint(passMin);
            }
        }
        boolean passMax = total >= mMaxDuration;
        if (passMax != mPassMax) {
            mPassMax = passMax;
            // passMaxPoint fires only on the false-to-true change; a rollback below the maximum
            // clears mPassMax so it can fire again.
            if (passMax && mListener != null) {
                mListener.passMaxPoint();
            }
        }
    }
}
