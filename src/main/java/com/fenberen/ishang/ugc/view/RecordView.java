/*
 * Drives the record step of a voice-signature screen: a long press on the record button starts
 * recording and a pulsing scale animation, and releasing or tapping the button stops it. The
 * record manager's listener updates the elapsed-time label. On stop, that listener stores the path
 * and duration and saves the take as a Ring in the hosting activity. Later taps play or pause that
 * take through the shared PlayerManager, and PlayStateChangeEvent keeps the button icon in step
 * with playback. The isRecording, recordPath and recordTime fields are shared by all these
 * handlers; init registers with EventBus and the record manager, and clear() undoes both.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.R;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.ugc.UgcCreatePlusActivity;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.util.VoiceSignRecordManager;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 创建声音签名-录制声音步骤
 */
public class RecordView extends RelativeLayout implements View.OnClickListener {
    /**
     * 删除按钮
     */
    private ImageView btnDel;
    /**
     * 录制按钮
     */
    private ImageView btnRecord;
    /**
     * 完成按钮
     */
    private ImageView btnFinish;
    /**
     * 录制的声音时长显示
     */
    TextView voiceTime;
    /**
     * 录音文件路径
     */
    private String recordPath;
    /**
     * 录音时长
     */
    private long recordTime;
    /**
     * 是否正在录音
     */
    private boolean isRecording;

    /**
     * Pulse played on the record button while recording; ended on stop, delete and reset.
     */
    AnimatorSet animator;

    public RecordView(Context context) {
        super(context);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation must come first because initViews looks up the child views, and both the listeners
     * and the animation target the buttons it finds.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.record_view_layout, this);
        initViews();
        initEvent();
        initRecord();
        initRecordAnim();
        EventBus.getDefault().register(this);
    }

    private void initRecordAnim() {
        animator = new AnimatorSet();
        ObjectAnimator largeX = ObjectAnimator.ofFloat(btnRecord, "scaleX", 1f, 1.5f);
        largeX.setDuration(500);
        largeX.setRepeatCount(36);
        largeX.setRepeatMode(-1);
        largeX.setInterpolator(new LinearInterpolator());
        ObjectAnimator largeY = ObjectAnimator.ofFloat(btnRecord, "scaleY", 1f, 1.5f);
        largeY.setDuration(500);
        largeY.setRepeatCount(36);
        largeY.setRepeatMode(-1);
        largeY.setInterpolator(new LinearInterpolator());
        ObjectAnimator smallX = ObjectAnimator.ofFloat(btnRecord, "scaleX", 1.5f, 1f);
        smallX.setDuration(500);
        smallX.setRepeatCount(36);
        smallX.setRepeatMode(-1);
        smallX.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator smallY = ObjectAnimator.ofFloat(btnRecord, "scaleY", 2f, 1f);
        smallY.setDuration(500);
        smallY.setRepeatCount(36);
        smallY.setRepeatMode(-1);
        smallY.setInterpolator(new DecelerateInterpolator());

        // The growing scaleX and scaleY pair start together, and both shrinking animations start
        // once the growing scaleX animation ends.
        animator.play(largeX).with(largeY).before(smallX).before(smallY);
        // Duration set on the set is applied to every child animation, replacing the 500 ms given
        // to each one above.
        animator.setDuration(1000);
    }

    private void initRecord() {
        VoiceSignRecordManager.OnAudioStatusUpdateListener onAudioStatusUpdateListener = new VoiceSignRecordManager.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                //录音时间大于1秒更新录制时间UI
                if (time / 1000 >= 1) {
                    // The time check above relies on integer division, so it passes only from 1000
                    // ms on; 999 ms gives 0 and leaves the 0:00 set by the long press.
                    if (voiceTime != null) {
                        voiceTime.setText(AppUtils.voiceTimeFormat((int) time));
                    }
                }
            }

            @Override
            public void onStop(String filePath, long time) {
                // 录音结束
                recordPath = filePath;
                // Path, duration and a cleared isRecording must be in place before saveRecord,
                // which returns early on an empty path or while recording.
                recordTime = time;
                isRecording = false;
                //保存录音
                saveRecord();
                animator.end();
                // 更新录音操作按钮
                btnDel.setImageResource(R.drawable.ugc_record_delete_nor);
                btnFinish.setImageResource(R.drawable.ugc_record_finish_nor);
                btnRecord.setImageResource(R.drawable.btn_ugc_record_stop);
            }
        };
        // clear() later passes null here to detach this view.
        VoiceSignRecordManager.getInstance().setOnAudioStatusUpdateListener(onAudioStatusUpdateListener);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        btnDel.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        btnRecord.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //开始录制
                VoiceSignRecordManager.getInstance().startRecord();
                voiceTime.setText("0:00");
                isRecording = true;
                btnRecord.setImageResource(R.drawable.btn_ugc_recording);
                //停止播放声音签名
                PlayerManager.getInstance().pause();
                animator.start();
                return false;
            }
        });

        btnRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the finger after a long-press start stops recording. Returning true
                // consumes this ACTION_UP, so the button's own click handling does not also run
                // the stop branch in onClick. Every other event returns false and goes on to the
                // normal click and long-click handling.
                if ((event.getAction() == MotionEvent.ACTION_UP) && isRecording) {
                    //停止录制
                    VoiceSignRecordManager.getInstance().stopRecord();
                    isRecording = false;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        btnDel = (ImageView) findViewById(R.id.btn_record_del);
        btnRecord = (ImageView) findViewById(R.id.btn_record);
        btnFinish = (ImageView) findViewById(R.id.btn_record_finish);
        voiceTime = (TextView) findViewById(R.id.record_time_tips);

    }

    public void setVoiceTimeView(TextView voiceTime) {}

    private void playVoiceSign(String voicePath) {
        PlayerManager.getInstance().playVoiceSign(voicePath);
    }

    @Override
    public void onClick(View v) {
        // A tap on the record button does one of three things, checked in order: it stops an
        // ongoing recording, toggles playback of the saved take, or does nothing when there is no
        // take with a positive duration.
        switch (v.getId()) {
            // 录音按钮
            case R.id.btn_record:
                // 点击时停止录音
                if (isRecording) {
                    VoiceSignRecordManager.getInstance().stopRecord();
                    animator.end();
                    btnRecord.setImageResource(R.drawable.btn_ugc_record_stop);
                    isRecording = false;
                    return;
                }

                // 未正在录音时，点击播放或暂停录音
                if (!TextUtils.isEmpty(recordPath) && (recordTime > 0)) {
                    //当前播放的是本次录音
                    if (PlayerManager.getInstance().getCurrentRing().zlurl.equals(recordPath)) {
                        // The player already holds this take, so it is paused or resumed in place
                        // rather than reloaded from the start.
                        if (PlayerManager.getInstance().isPlaying()) {
                            PlayerManager.getInstance().pause();
                            // 显示播放按钮状态（改为暂停图标）
                            btnRecord.setImageResource(R.drawable.btn_ugc_record_play);
                            return;
                        }

                        PlayerManager.getInstance().start();
                        // 显示播放按钮状态（改为播放图标）
                        btnRecord.setImageResource(R.drawable.btn_ugc_record_stop);
                        return;
                    }

                    // Another ring is loaded, so this take is started from its path; the icon is
                    // left to updatePlayerState on the next PlayStateChangeEvent.
                    playVoiceSign(recordPath);
                    return;
                }

                break;

            // 删除按钮
            case R.id.btn_record_del:
                deleteVoice();
                break;

            // 完成按钮,保存录音
            case R.id.btn_record_finish:
                saveRecord();
                break;
        }
    }

    /**
     * 将录音信息传递给上一个页面
     */
    private void saveRecord() {
        // Saves only a finished take: nothing happens with no path, while recording, or when the
        // file is missing or empty.
        if (TextUtils.isEmpty(recordPath) || isRecording) {
            return;
        }
        File file = new File(recordPath);
        if (!file.exists() || (file.length() <= 0)) {
            return;
        }
        //生成Ring文件
        String userName = UserInfoManager.getInstance().getUserInfo().nickName;
        Ring ring = new Ring();
        ring.resId = 0l;
        ring.resName = userName + "的录音";
        // The cast applies to recordTime before the division, so milliseconds become whole seconds
        // rounded down; 5300 becomes 5.
        ring.playTime = (int) recordTime / 1000;
        ring.singer = userName;
        ring.zlurl = recordPath;
        // The label switches from running time to the take's name and seconds. The Ring is then
        // handed to the host, which must be a UgcCreatePlusActivity or the cast throws
        // ClassCastException.
        voiceTime.setText(ring.resName + "(" + ring.playTime + "s)");
        ((UgcCreatePlusActivity) getContext()).setSelectedRing(ring, true);
        ToastUtil.showToast("录音保存成功");
    }

    /**
     * 删除录音
     */
    private void deleteVoice() {
        // Refuses while recording or with no take. The player is stopped only if it holds this
        // take, so a different ring keeps playing.
        if (TextUtils.isEmpty(recordPath) || isRecording) {
            return;
        }
        // 若正在播放则停止播放，并删除文件
        if (PlayerManager.getInstance().getCurrentRing().zlurl.equals(recordPath)) {
            PlayerManager.getInstance().stop();
        }
        //删除录音文件
        File file = new File(recordPath);
        // UI and fields are reset only when the file is really deleted; if deletion fails or the
        // file is already gone, path and duration stay set.
        if (file.exists()) {
            boolean hasDel = file.delete();
            if(hasDel){
                //更新UI
                btnDel.setImageResource(R.drawable.ugc_record_delete_ban);
                btnFinish.setImageResource(R.drawable.ugc_record_finish_ban);
                btnRecord.setImageResource(R.drawable.btn_ugc_record);
                //清除录音显示数据
                voiceTime.setText(R.string.record_tips);
                recordPath = null;
                recordTime = 0;
            }
        }
        animator.end();
    }

    /**
     * 重置录音界面，用于重新创作
     */
    public void reset() {
        //取消录音
        VoiceSignRecordManager.getInstance().cancelRecord();

        //清除录音显示数据
        isRecording = false;
        // Unlike deleteVoice, this only forgets the path and leaves the file on disk.
        recordPath = null;
        recordTime = 0;
        //重置操作按钮状态
        btnDel.setImageResource(R.drawable.ugc_record_delete_ban);
        btnFinish.setImageResource(R.drawable.ugc_record_finish_ban);
        btnRecord.setImageResource(R.drawable.btn_ugc_record);
        voiceTime.setText(R.string.record_tips);
        animator.end();
    }

    /**
     * Pairs with init: detaches the record listener and unregisters from EventBus so this view
     * stops receiving callbacks; call it when the view is discarded.
     */
    public void clear() {
        VoiceSignRecordManager.getInstance().setOnAudioStatusUpdateListener(null);
        EventBus.getDefault().unregister(this);
        recordFile = null;
    }

    /**
     * Created lazily from the first non-empty recordPath in updatePlayerState and reused after
     * that; only clear() sets it back to null.
     */
    private File recordFile;

    /**
     * Shows the stop icon while the player plays this take and the play icon otherwise. Does
     * nothing during recording, without a path, or when the player holds another ring.
     */
    private void updatePlayerState() {
        if (TextUtils.isEmpty(recordPath)){
            return;
        }
        if (recordFile == null) {
            recordFile = new File(recordPath);
        }

        if(recordFile.exists() && !isRecording &&
                PlayerManager.getInstance().getCurrentRing().zlurl.equals(recordPath)){
                if (PlayerManager.getInstance().isPlaying()) {
                    btnRecord.setImageResource(R.drawable.btn_ugc_record_stop);
                } else {
                    btnRecord.setImageResource(R.drawable.btn_ugc_record_play);
                }
            }

    }

    /**
     * EventBus finds this by its onEvent name and calls it for each posted PlayStateChangeEvent
     * while the view is registered.
     */
    public void onEvent(PlayStateChangeEvent event) {
        updatePlayerState();

    }
}
