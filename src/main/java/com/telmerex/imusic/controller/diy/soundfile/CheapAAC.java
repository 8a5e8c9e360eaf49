/*
 * Decodes the first audio track of an AAC file to 16-bit PCM with MediaExtractor and MediaCodec,
 * and stores an RMS-based gain per 1024-sample block. Sample rate and channels are taken from the
 * decoder once it reports them. openTrack sets mFormat, which both the muxer track and adtsHeader
 * use. WriteFile needs mSampleRate from readFile to map frames to microseconds. It then copies the
 * compressed samples in that window, as ADTS for .aac names and as MP4 otherwise.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * AAC（m4a/mp4容器或ADTS裸流）：用系统解码器解出PCM，每1024个采样点为一帧算均方根增益。
 * 裁剪时按时间拷贝压缩后的AAC帧，不重新编码：m4a/mp4经MediaMuxer写MP4（需Android 4.3），aac写ADTS。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CheapAAC extends CheapSoundFile {
    static final List<String> EXTENSIONS = Arrays.asList("m4a", "mp4", "aac");
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final long TIMEOUT_US = 10000;

    private MediaFormat mFormat;

    @Override
    public String getFiletype() {
        return "AAC";
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /**
     * Selects the first track whose MIME type starts with audio/. If there is none, the extractor
     * is released before throwing, so callers own it only on success.
     */
    private MediaExtractor openTrack(File file) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.getPath());
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                mFormat = format;
                return extractor;
            }
        }
        extractor.release();
        throw new IOException("no audio track");
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void readFile(File inputFile) throws IOException {
        MediaExtractor extractor = openTrack(inputFile);
        long durationUs;
        MediaCodec codec;
        // Set once the decoder exists, so this finally releases the extractor only if reading a
        // format key or creating the decoder threw. Past that point, the later finally frees both.
        boolean opened = false;
        try {
            mSampleRate = mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mChannels = mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            durationUs = mFormat.containsKey(MediaFormat.KEY_DURATION) ? mFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
            opened = true;
        } finally {
            if (!opened) {
                extractor.release();
            }
        }
        // Starts with room for 1024 gains; addGain doubles it as needed and the end of readFile
        // trims it.
        int[] gains = new int[1024];
        try {
            codec.configure(mFormat, null, null, 0);
            codec.start();
            ByteBuffer[] inputs = codec.getInputBuffers();
            ByteBuffer[] outputs = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // sum and count carry across output buffers, so a block split between two buffers
            // still yields one gain.
            double sum = 0;
            int count = 0;
            int reported = 0;
            int idle = 0;
            while (idle < 100) { // 输入读完后解码器迟迟不给结束标志时，1秒后放弃等待
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(inputs[index], 0);
                        // A negative size means no samples are left, and an empty END_OF_STREAM
                        // buffer tells the decoder to flush.
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // idle grows only while output is empty after all input is queued, and any other
                // result resets it. So 100 misses in a row, about a second at 10 ms each, end the
                // loop even without an end-of-stream buffer.
                idle = inputDone && index == MediaCodec.INFO_TRY_AGAIN_LATER ? idle + 1 : 0;
                if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputs = codec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // HE-AAC等解出的采样率/声道数可能与容器所写不同，以解码输出为准
                    MediaFormat out = codec.getOutputFormat();
                    mSampleRate = out.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mChannels = out.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (index >= 0) {
                    ByteBuffer pcm = outputs[index];
                    pcm.position(info.offset);
                    pcm.limit(info.offset + info.size);
                    ShortBuffer samples = pcm.slice().order(ByteOrder.nativeOrder()).asShortBuffer();
                    // PCM is interleaved, so a 1024-point block spans 1024 × channels shorts, e.g.
                    // 2048 in stereo, and the RMS covers all of them.
                    int frameSamples = SAMPLES_PER_FRAME * mChannels;
                    while (samples.hasRemaining()) {
                        short v = samples.get();
                        sum += (double) v * v;
                        if (++count == frameSamples) {
                            gains = addGain(gains, gainOfRms(Math.sqrt(sum / count)));
                            sum = 0;
                            count = 0;
                        }
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                    // Reports once per 100 new frames, as presentation time over duration; e.g.
                    // 5,000,000 of 20,000,000 µs gives 0.25. Progress is skipped when the duration
                    // is unknown. A false return stops decoding and keeps the gains found so far.
                    if (durationUs > 0 && mNumFrames - reported >= 100) {
                        reported = mNumFrames;
                        if (!reportProgress((double) info.presentationTimeUs / durationUs)) {
                            break;
                        }
                    }
                }
            }
            // A trailing partial block still gets a gain, computed from the samples it has.
            if (count > 0) {
                gains = addGain(gains, gainOfRms(Math.sqrt(sum / count)));
            }
        } finally {
            codec.stop();
            codec.release();
            extractor.release();
        }
        mFrameGains = Arrays.copyOf(gains, mNumFrames);
    }

    /**
     * Appends at mNumFrames and increments it, doubling a full array (1024, 2048, 4096…). Callers
     * must keep the returned array, since it may be a new one.
     */
    private int[] addGain(int[] gains, int gain) {
        if (mNumFrames == gains.length) {
            gains = Arrays.copyOf(gains, gains.length * 2);
        }
        gains[mNumFrames++] = gain;
        return gains;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // The container follows the name alone: a .aac ending in any case writes ADTS, and
        // anything else writes MP4.
        boolean adts = outputFile.getName().toLowerCase().endsWith(".aac");
        // MediaMuxer needs API 18, so on older systems only MP4 output fails.
        if (!adts && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new IOException("writing mp4 needs Android 4.3");
        }
        // A frame is 1024 samples, so frame 430 at 44100 Hz starts at 430 × 1024 × 1,000,000 /
        // 44100 = 9,984,580 µs. The long cast comes first because that product overflows an int.
        long startUs = (long) startFrame * SAMPLES_PER_FRAME * 1000000L / mSampleRate;
        long endUs = (long) (startFrame + numFrames) * SAMPLES_PER_FRAME * 1000000L / mSampleRate;
        MediaExtractor extractor = openTrack(mInputFile);
        FileOutputStream adtsOut = null;
        MediaMuxer muxer = null;
        try {
            int track = 0;
            if (adts) {
                adtsOut = new FileOutputStream(outputFile);
            } else {
                muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                track = muxer.addTrack(mFormat);
                muxer.start();
            }
            // Seeking to the previous sync sample may start the copy slightly before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buf = ByteBuffer.allocate(64 * 1024);
            byte[] bytes = new byte[buf.capacity() + 7];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            int size;
            // Ends at end of stream or at the first sample at or after endUs.
            while ((size = extractor.readSampleData(buf, 0)) >= 0 && extractor.getSampleTime() < endUs) {
                if (firstUs < 0) {
                    firstUs = extractor.getSampleTime();
                }
                if (adts) {
                    // The ADTS length includes the header, so a 371-byte sample gives 378.
                    adtsHeader(bytes, size + 7);
                    buf.get(bytes, 7, size);
                    adtsOut.write(bytes, 0, size + 7);
                } else {
                    // Times are shifted so the first copied sample sits at 0, and each sample is
                    // marked as a sync frame.
                    info.set(0, size, extractor.getSampleTime() - firstUs, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
                    muxer.writeSampleData(track, buf, info);
                }
                buf.clear();
                extractor.advance();
            }
        } finally {
            extractor.release();
            if (adtsOut != null) {
                adtsOut.close();
            }
            if (muxer != null) {
                muxer.stop();
                muxer.release();
            }
        }
    }

    /** 7字节ADTS头；编码参数取自AudioSpecificConfig（csd-0） */
    private void adtsHeader(byte[] h, int frameLength) throws IOException {
        // The first two csd-0 bytes hold a 5-bit object type, a 4-bit frequency index and a 4-bit
        // channel configuration, and ADTS stores the type minus 1 as its profile. E.g. bytes 0x12
        // 0x10 give type 2, so profile 1, frequency index 4 and channel configuration 2.
        ByteBuffer csd = mFormat.getByteBuffer("csd-0");
        if (csd == null || csd.limit() < 2) {
            throw new IOException("no aac config");
        }
        int b0 = csd.get(0) & 0xff, b1 = csd.get(1) & 0xff;
        int profile = (b0 >> 3) - 1;
        int freqIndex = ((b0 & 7) << 1) | (b1 >> 7);
        int channelConfig = (b1 >> 3) & 0x0f;
        // The 12-bit sync word is followed by MPEG-4, layer 0 and protection absent, so no CRC
        // follows and the header stays 7 bytes.
        h[0] = (byte) 0xff;
        h[1] = (byte) 0xf1;
        h[2] = (byte) ((profile << 6) | (freqIndex << 2) | (channelConfig >> 2));
        // The 13-bit frame length spans the low 2 bits of byte 3, all of byte 4 and the top 3 bits
        // of byte 5; e.g. 378 gives 0, 47 and 2.
        h[3] = (byte) (((channelConfig & 3) << 6) | (frameLength >> 11));
        h[4] = (byte) ((frameLength >> 3) & 0xff);
        h[5] = (byte) (((frameLength & 7) << 5) | 0x1f);
        h[6] = (byte) 0xfc;
    }
}
