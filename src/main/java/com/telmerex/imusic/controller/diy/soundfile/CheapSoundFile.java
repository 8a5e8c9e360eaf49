/*
 * Picks a parser by file extension, gives it the listener, file and size, then runs its readFile,
 * which fills the shared protected fields (frame count, per-frame gains, sample rate, channels).
 * Callers then read frame data through the getters and call WriteFile to cut out a range of
 * frames. The protected helpers reportProgress and gainOfRms are there for subclass parsing.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * 音频文件的轻量解析：不整段解码播放，只按帧取出每帧的增益（画波形用）和帧位置，
 * 并能把一段连续的帧写成新文件（裁剪铃声用）。
 * 按扩展名选用子类：mp3 → {@link CheapMP3}，wav → {@link CheapWAV}，m4a/mp4/aac → {@link CheapAAC}。
 * 各子类的增益都是对数刻度（约每级0.75~1.5dB），画波形时再按本文件的分布归一化。
 */
public abstract class CheapSoundFile {

    /** 解析进度回调，fractionComplete为0~1；返回false时停止解析 */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    protected ProgressListener mProgressListener;
    protected File mInputFile;
    protected int mFileSize;
    protected int mNumFrames;
    protected int[] mFrameGains;
    protected int mSampleRate;
    protected int mChannels;

    /**
     * 解析文件。扩展名不支持时返回null；文件读不了或格式不对时抛异常。
     * 监听器中途返回false时，返回只解析了一部分的对象。
     */
    public static CheapSoundFile create(String fileName, ProgressListener listener) throws IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        String name = f.getName().toLowerCase(Locale.US);
        // With no dot, lastIndexOf gives -1 and the whole lowercased name is compared, so a name
        // with no extension falls through to null.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        CheapSoundFile soundFile;
        if ("mp3".equals(ext)) {
            soundFile = new CheapMP3();
        } else if ("wav".equals(ext)) {
            soundFile = new CheapWAV();
        } else if (CheapAAC.EXTENSIONS.contains(ext)) {
            soundFile = new CheapAAC();
        } else {
            return null;
        }
        // These fields are set before readFile because parsing uses mFileSize and reports progress
        // through the listener.
        soundFile.mProgressListener = listener;
        soundFile.mInputFile = f;
        soundFile.mFileSize = (int) f.length();
        soundFile.readFile(f);
        return soundFile;
    }

    protected abstract void readFile(File inputFile) throws IOException;

    /** 把从startFrame起的numFrames帧写到outputFile，格式与源文件相同 */
    public abstract void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException;

    /** 类型名，如"MP3" */
    public abstract String getFiletype();

    public abstract int getSamplesPerFrame();

    /** 报告进度，返回false表示调用方要求停止 */
    protected boolean reportProgress(double fraction) {
        // With no listener, parsing always continues.
        return mProgressListener == null || mProgressListener.reportProgress(fraction);
    }

    /** 均方根幅度（16位刻度）换成对数增益：每8级约6dB，满幅约为120 */
    protected static int gainOfRms(double rms) {
        // Computes 8·log2(rms): rms 256 gives 64 and rms 32767 gives 119. Anything under 1 gives
        // 0, which also keeps log of 0 out.
        return rms < 1 ? 0 : (int) (8 * Math.log(rms) / Math.log(2));
    }

    /**
     * 帧在文件中的字节位置，可直接从该处交给播放器播放；不支持按字节截取的格式返回-1
     */
    public int getSeekableFrameOffset(int frame) {
        return -1;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /** 平均码率：文件大小除以时长 */
    public int getAvgBitrateKbps() {
        if (mSampleRate == 0 || mNumFrames == 0) {
            return 0;
        }
        // Example: 441 frames of 1024 samples at 44100 Hz last 10.24 s, so a 1,806,336-byte file
        // gives 1,806,336·8/10.24/1000 = 1411 kbps.
        double seconds = (double) mNumFrames * getSamplesPerFrame() / mSampleRate;
        return (int) ((long) mFileSize * 8 / seconds / 1000);
    }
}
