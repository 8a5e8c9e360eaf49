/*
 * Records, replays and saves a voice signature inside a dialog. A long press on the record button
 * starts VoiceSignRecordManager, and lifting the finger stops it. The recorder's onStop callback
 * then stores the file path and duration and plays the file through the shared PlayerManager.
 * Playback changes arrive as PlayStateChangeEvent on EventBus, which either starts the 300 ms
 * polling runnable or does one refresh of the time label and play/pause icon; while isRecording is
 * set, those refreshes leave the views alone. Saving posts a RecordEvent, and cancel() tears down
 * listeners and playback before the slide-out animation dismisses the dialog.
 */
package com.fenberen.ishang.userinfo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.event.RecordEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.util.VoiceSignRecordManager;
import com.fenberen.ishang.view.DiffuseView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.io.File;

public class VoiceSignDialog extends Dialog implements View.OnClickListener {
    private View mView;
    private View btnClose;
    private ImageView btnRecord;
    private TextView btnSaveVoice;
    private TextView btnRerecord;
    private TextView voiceTime;
    private View dialogContent;
    /**
     * Path of the last finished recording, set in onStop and cleared when re-recording starts;
     * empty means there is nothing to play or save.
     */
    private String signaturePath;
    /**
     * Length reported by onStop; save() rejects zero.
     */
    private long voiceDuration;
    /**
     * True from a recording start until its stop; it decides whether a finger lift or tap ends a
     * recording and blocks player-driven view updates.
     */
    private boolean isRecording;
    private DiffuseView diffuseView;
    /**
     * Bound to the thread that builds the dialog; only used to post and remove the polling
     * runnable.
     */
    private Handler mHanlder = new Handler();
    // Keeps refreshing the time and button while the voice signature is playing
    private Runnable updatePlayerStateRunnable = new Runnable() {
        @Override
        public void run() {

            updatePlayerState();


            // Reschedules only while the voice signature is the active and playing item; removing
            // first keeps at most one pending copy, so an extra post from onEvent does not double
            // the refresh rate.
            if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN && PlayerManager.getInstance().isPlaying()) {
                mHanlder.removeCallbacks(updatePlayerStateRunnable);
                mHanlder.postDelayed(updatePlayerStateRunnable, 300);
            }
        }
    };

    public VoiceSignDialog(Context context) {
        super(context, R.style.Transparent);

        init();
    }

    private void init() {

        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_voice_signature, null, false);
        super.setContentView(mView);

        findViews();
        initEvent();


        // Pauses any other playback on the shared player before recording can begin.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
        // Balanced by the unregister in cancel(); from here onEvent receives play-state changes.
        EventBus.getDefault().register(this);
    }

    private void findViews() {
        dialogContent = findViewById(R.id.dialog_content);
        btnClose = findViewById(R.id.dialog_close);
        btnRecord = (ImageView) findViewById(R.id.btn_voice_record);
        voiceTime = (TextView) findViewById(R.id.voice_time);
        btnRerecord = (TextView) findViewById(R.id.btn_re_record);
        btnSaveVoice = (TextView) findViewById(R.id.btn_save_record);

        diffuseView = (DiffuseView) findViewById(R.id.diffuseView);
    }

    private void initEvent() {
        btnClose.setOnClickListener(this);
        btnRerecord.setOnClickListener(this);
        btnSaveVoice.setOnClickListener(this);
        // Returning false is enough because the touch listener below consumes the ACTION_UP that
        // ends the recording, so onClick does not also run and toggle it.
        btnRecord.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                VoiceSignRecordManager.getInstance().startRecord();
                voiceTime.setText("0:00");
                isRecording = true;
                startDiffuse();
                return false;
            }
        });
        // On finger lift during a recording, stops the recorder and ripple and consumes the event;
        // every other event returns false so normal click and long-press handling continues.
        btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isRecording) {
                        VoiceSignRecordManager.getInstance().stopRecord();
                        isRecording = false;
                        ret = true;
                        stopDiffuse();
                    }
                }
                return ret;
            }
        });

        // Taps that are not long presses land in onClick, which toggles playback of the saved
        // file.
        btnRecord.setOnClickListener(this);
        VoiceSignRecordManager.OnAudioStatusUpdateListener onAudioStatusUpdateListener = new VoiceSignRecordManager.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // Integer division skips updates before one full second; e.g. 999 gives 0 and
                // keeps the initial 0:00, 1500 gives 1 and shows the formatted time.
                if (time / 1000 >= 1) {
                    voiceTime.setText(AppUtils.voiceTimeFormat((int)time));
                }
            }

            @Override
            public void onStop(String filePath, long time) {
                // Keeps path and duration for save(), shows 0:00 against the total, then starts
                // playing the new recording straight away.
                signaturePath = filePath;
                voiceDuration = time;
                voiceTime.setText("0:00 / " + AppUtils.voiceTimeFormat((int)time));

                playVoiceSign(signaturePath);
                isRecording = false;
            }
        };
        // The recorder holds one listener; cancel() sets it back to null.
        VoiceSignRecordManager.getInstance().setOnAudioStatusUpdateListener(onAudioStatusUpdateListener);
    }

    private void playVoiceSign(String filePath) {
        PlayerManager.getInstance().playVoiceSign(filePath);
    }

    /**
     * EventBus delivers to this method by its name; it only reacts when the player's current type
     * is the voice signature, so other playback leaves these views untouched.
     */
    public void onEvent(PlayStateChangeEvent event) {
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            if (PlayerManager.getInstance().isPlaying()) {
                // While playing, hands off to the polling runnable; otherwise one refresh shows
                // the final time and the play icon.
                mHanlder.post(updatePlayerStateRunnable);
            } else {
                updatePlayerState();
            }
        }
    }

    private void updatePlayerState() {
        // Skipped while recording so playback progress does not overwrite the recording timer or
        // the record icon.
        if (!isRecording) {
            updateTime();
            if (PlayerManager.getInstance().isPlaying()) {
                btnRecord.setImageResource(R.drawable.voice_btn_pause);
            } else {
                btnRecord.setImageResource(R.drawable.voice_btn_play);
            }
        }
    }

    private void updateTime() {
        int totalTime = PlayerManager.getInstance().getDuration();
        int currPoistion = PlayerManager.getInstance().getCurrentPosition();
        // Needs a known duration and a position not past it; e.g. 3000 of 12000 shows both times,
        // while a duration of 0 leaves the label unchanged.
        if (totalTime > 0 && totalTime >= currPoistion) {
            voiceTime.setText(AppUtils.voiceTimeFormat(currPoistion) + " / " + AppUtils.voiceTimeFormat(totalTime));
        }
        System.out.println("===>>>updateTime:" + currPoistion + "  total:" + totalTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice_record:
                // After re-record removes the touch and long-press listeners, this tap is what
                // stops the recording.
                if (isRecording) {
                    VoiceSignRecordManager.getInstance().stopRecord();
                    stopDiffuse();
                    isRecording = false;
                } else {
                    if (!TextUtils.isEmpty(signaturePath)) {
                        PlayerManager playerManager = PlayerManager.getInstance();
                        File file = new File(signaturePath);
                        if (file.exists()) {
                            // If the player already holds this file, a tap pauses or resumes and
                            // swaps the icon directly, and does nothing when the player's type is
                            // not the voice signature; any other current item makes it load and
                            // play the file.
                            if (playerManager.getCurrentRing() != null && playerManager.getCurrentRing().zlurl.equals(signaturePath)) {
                                if (playerManager.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
                                    if (playerManager.isPlaying()) {
                                        playerManager.pause();
                                        btnRecord.setImageResource(R.drawable.voice_btn_play);
                                    } else {
                                        playerManager.start();
                                        btnRecord.setImageResource(R.drawable.voice_btn_pause);
                                    }
                                }
                            } else {
                                playVoiceSign(signaturePath);
                            }
                        }
                    }
                }
                break;
            case R.id.btn_re_record:
                // Starts recording without a press: the flag is set first so player updates stop
                // drawing, polling is cancelled, playback paused, and the old path cleared so
                // save() rejects it until onStop delivers a new one.
                isRecording = true;
                mHanlder.removeCallbacks(updatePlayerStateRunnable);

                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().pause();
                }

                voiceTime.setText("0:00");
                VoiceSignRecordManager.getInstance().startRecord();

                btnRecord.setImageResource(R.drawable.voice_btn_record);

                // From here on the record button works by taps only, routing the next tap to the
                // stop branch in onClick.
                btnRecord.setOnTouchListener(null);
                btnRecord.setOnLongClickListener(null);
                signaturePath = null;

                startDiffuse();
                break;
            case R.id.btn_save_record:
                save();
                break;
            case R.id.dialog_close:
                cancel();
                break;
        }
    }

    private void  save() {
        // Needs both a file path and a non-zero duration; otherwise shows a toast and keeps the
        // dialog open.
        if (TextUtils.isEmpty(signaturePath) || voiceDuration ==0) {
            ToastUtil.showLongToast("未录制语音签名");
            return;
        }
        // Subscribers receive the recording only through this event, as path and duration.
        EventBus.getDefault().post(new RecordEvent(signaturePath, voiceDuration));
        cancel();
    }

    public void showDialog() {
        show();
        // Close button rises from 500 px below with an overshoot over 1 s, while the content drops
        // in from 500 px above in 300 ms.
        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(btnClose, "translationY", 500, 1);
        closeAnimator.setInterpolator(new OvershootInterpolator());
        closeAnimator.setDuration(1000);
        closeAnimator.start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialogContent, "translationY", -500, 0);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    @Override
    public void cancel() {
        // Teardown runs before the animation so no event, recorder callback or polling touches the
        // views while they slide out.
        EventBus.getDefault().unregister(this);
        VoiceSignRecordManager.getInstance().setOnAudioStatusUpdateListener(null);
        VoiceSignRecordManager.getInstance().stopRecord();

        // Stops the player only when it holds the voice signature, leaving other playback types
        // alone.
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            PlayerManager.getInstance().stop();
        }
        mHanlder.removeCallbacks(updatePlayerStateRunnable);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialogContent, "translationY", 0, -2000);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(300);
        objectAnimator.start();
        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(btnClose, "translationY", 0, 1000);
        closeAnimator.setInterpolator(new DecelerateInterpolator());
        closeAnimator.setDuration(300);
        closeAnimator.start();

        // Real dismissal waits for the content animation to end; calling super.cancel() avoids
        // running this override's teardown again.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                VoiceSignDialog.super.cancel();
            }
        });
    }

    /**
     * Ripple shown for the length of a recording and hidden again by stopDiffuse.
     */
    private void startDiffuse() {
        diffuseView.setVisibility(View.VISIBLE);
        diffuseView.start();
    }

    private void stopDiffuse() {
        diffuseView.setVisibility(View.GONE);
        diffuseView.stop();
    }
}
