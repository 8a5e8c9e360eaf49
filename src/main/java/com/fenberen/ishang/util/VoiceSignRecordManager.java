/*
 * Records a microphone voice clip to one fixed AAC file under external storage and reports its
 * loudness and elapsed time while it runs. A single lazily created instance holds one
 * MediaRecorder, the output path and the start time, so start, stop and cancel all act on the same
 * recording. startRecord begins a polling loop on a Handler that calls updateMicStatus every SPACE
 * ms. That loop feeds onUpdate and ends the recording after MAX_LENGTH. stopRecord or cancelRecord
 * releases the recorder, and stopRecord reports the file and duration through onStop.
 */
package com.fenberen.ishang.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceSignRecordManager {
	private final static String TAG = "VoiceSignRecordManager";
	/**
	 * Also passed to setMaxDuration, so the recorder itself caps the clip at 36 s.
	 */
	public final static int MAX_LENGTH = 36000;// 最大录音时长[单位:ms]
	  
	private static VoiceSignRecordManager instance;
	/**
	 * Replaced with an absolute external-storage path by initFilePath when the first instance is
	 * created.
	 */
	private static String recordPath = "/Android/data/com.fenberen.ishang/record/";
	
	private MediaRecorder mMediaRecorder;
	private OnAudioStatusUpdateListener audioStatusUpdateListener;
	private long startTime;
	private long endTime;
	
	/**
	 * Divisor for the raw amplitude in updateMicStatus; at 1 the decibel value is relative to an
	 * amplitude of 1.
	 */
	private int BASE = 1;
    private int SPACE = 300;// 间隔取样时间  
    
    private String filePath;
  
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * instance, so getInstance must first run on a thread with a Looper, such as the main thread.
     */
    private final Handler mHandler = new Handler();  
    private Runnable mUpdateMicStatusTimer = new Runnable() {  
        public void run() {  
            updateMicStatus();  
        }  
    };  
  
    /** 
     * 文件存储 
     */  
    private static void initFilePath(){
        // Creates the directories so that setOutputFile in startRecord can write into them.
        recordPath = Environment.getExternalStorageDirectory() + "/Android/data/com.fenberen.ishang/record/";  
        File recordPathFile = new File(recordPath);	
        if (!recordPathFile.exists()) {
        	recordPathFile.mkdirs();
        }
    }
    
    /**
     * Not synchronized; initFilePath runs only on the call that creates the instance.
     */
    public static VoiceSignRecordManager getInstance() {
    	if (instance == null) {
    		instance = new VoiceSignRecordManager();
            initFilePath();			
		}
        return instance;  
    }
    
    private VoiceSignRecordManager() {
    }
    
    public void startRecord() {
    	//开始录音
    	if (mMediaRecorder == null) {
    		mMediaRecorder = new MediaRecorder();
		}  
    	
        if (mMediaRecorder == null) {
        	mMediaRecorder = new MediaRecorder();
        }  
        // MediaRecorder needs source, then format, then encoder, then output file, then prepare
        // and start; calling them in another order throws IllegalStateException.
        try {  
        	mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风  
        	mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);  
        	mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);  
        	// Every recording reuses the same name, so an old clip is deleted first and each new
        	// one overwrites it.
        	filePath = recordPath + "sign_temp" + ".aac";  
            File file = new File(filePath);
            if(file.exists()){
                file.delete();
            }  
            mMediaRecorder.setOutputFile(filePath);  
            //设置录音的最大持续时间
            mMediaRecorder.setMaxDuration(MAX_LENGTH);  
            mMediaRecorder.prepare();  
            mMediaRecorder.start(); 
            startTime = System.currentTimeMillis(); 
            // Starts the polling loop right away; later polls are posted every SPACE ms.
            updateMicStatus();
            Log.d("fan","startTime" + startTime);
        } catch (IllegalStateException e) {  
        	Log.e(TAG, "call startAmr(File mRecAudioFile) failed!"  
                    + e.getMessage());  
        	mMediaRecorder.reset();
        	mMediaRecorder.release();
        	mMediaRecorder = null;
        } catch (IOException e) {  
        	Log.e(TAG, "call startAmr(File mRecAudioFile) failed!"  
                    + e.getMessage());  
        	mMediaRecorder.reset();
        	mMediaRecorder.release();
        	mMediaRecorder = null;
        }  
    }
    
    /**
     * 停止录音
     * @return
     */
    public long stopRecord(){
    	// Returns 0 and does nothing when no recording is active.
    	if(mMediaRecorder == null)
            return 0L;
        endTime = System.currentTimeMillis();
        // The duration is measured before stop() so that teardown time is not counted.
        final long interval = endTime - startTime;
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (audioStatusUpdateListener != null) {
            	audioStatusUpdateListener.onStop(filePath, interval);
            }
            filePath = "";
            return interval;
        } catch (RuntimeException e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            mMediaRecorder  = null;
            File file = new File(filePath);
            if (file.exists()) {  
                file.delete();  
            }  
            filePath = "";
            return interval;
        }
    }
    
    /** 
     * 取消录音 
     */  
    public void cancelRecord() {    	
        // Unlike stopRecord, this always deletes the output file and never notifies the listener.
        try {  
            if (mMediaRecorder != null) {    
                mMediaRecorder.stop();  
                mMediaRecorder.reset();
                mMediaRecorder.release();    
                File file = new File(filePath);  
                if (file.exists()) {  
                    file.delete();  
                }
                filePath = "";
            }
            mMediaRecorder = null;  
        } catch (RuntimeException e) {    
        	mMediaRecorder.reset();
        	mMediaRecorder.release();
        	new File(filePath).delete();
        	filePath = "";
        	mMediaRecorder = null;  
        }
    }  
    /** 
     * 更新录制状态 
     */  
    private void updateMicStatus() {
    	if (mMediaRecorder != null) {   
            // getMaxAmplitude gives the peak since the previous call, so each poll measures one
            // SPACE window; for example, a peak of 1000 gives 20·log10(1000) = 60 dB.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            long nowTime = System.currentTimeMillis();
            double db = 0;// 分贝  
            final long interval = nowTime - startTime;
            // An amplitude of 0 or 1 reports nothing, which avoids log10 of zero.
            if (ratio > 1) {  
                db = 20 * Math.log10(ratio);  
                if (audioStatusUpdateListener != null) {
                	// Both the timeout stop and the per-tick onUpdate run only when a listener is
                	// set.
                	if(interval > MAX_LENGTH) {
                		stopRecord();
                	} else {
                		audioStatusUpdateListener.onUpdate(db, interval);
                	}
                } 
            }  
            // Removing the pending callback first keeps only one poll queued, even when
            // startRecord triggered this call directly.
            mHandler.removeCallbacks(mUpdateMicStatusTimer);
            // The loop stops rescheduling after MAX_LENGTH, and also once stopRecord or
            // cancelRecord has nulled the recorder.
            if(interval < MAX_LENGTH){
            	mHandler.postDelayed(mUpdateMicStatusTimer, (long)SPACE);
            }
        }  
    }   
    
    /** 
     * 录制状态，录制分贝，录制时长 
     */  
    public interface OnAudioStatusUpdateListener {  
        public void onUpdate(double db, long time);//录音时长，每隔SPACE执行一次  
        /**
         * Called only when stopRecord ends without an exception, with the output path and the
         * elapsed milliseconds.
         */
        public void onStop(String filePath, long time);
    }  
    
    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
    	this.audioStatusUpdateListener = audioStatusUpdateListener;
    }
}
