/*
 * Indexes a Layer III stream frame by frame. After any leading ID3v2 tag, readFile slides a 4-byte
 * window until frameLength accepts a header, then reads the whole frame. addFrame records its
 * offset, length, kbps and a gain from the side information into parallel arrays. Sample rate,
 * channels and samples per frame come from the first kept frame. getSeekableFrameOffset and
 * WriteFile then work purely from those offsets, and WriteFile copies frames byte for byte.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * MP3（MPEG 1/2/2.5 Layer III）：逐帧读帧头，帧的增益取边信息里各颗粒的global_gain（量化步长，
 * 每级1.5dB），没有主数据的颗粒按静音算。裁剪时原样拷贝帧，不重新编码。
 */
public class CheapMP3 extends CheapSoundFile {
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * MPEG-1 rates by 2-bit index; sampleRate halves them for MPEG-2 and quarters them for
     * MPEG-2.5.
     */
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000, 0};

    private int[] mFrameOffsets = new int[0];
    private int[] mFrameLens = new int[0];
    /**
     * Sum of per-frame kbps, so the average reflects variable-bitrate files.
     */
    private long mBitrateSum;
    private int mSamplesPerFrame = 1152;

    @Override
    public String getFiletype() {
        return "MP3";
    }

    @Override
    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    @Override
    public int getAvgBitrateKbps() {
        return mNumFrames == 0 ? 0 : (int) (mBitrateSum / mNumFrames);
    }

    @Override
    public int getSeekableFrameOffset(int frame) {
        // Clamps to the ends: frame 0 or earlier gives 0, so leading tag bytes are included, and
        // mNumFrames or later gives mFileSize.
        if (frame <= 0) {
            return 0;
        } else if (frame >= mNumFrames) {
            return mFileSize;
        }
        return mFrameOffsets[frame];
    }

    @Override
    protected void readFile(File inputFile) throws IOException {
        mFrameGains = new int[0];
        InputStream in = new BufferedInputStream(new FileInputStream(inputFile), 64 * 1024);
        try {
            byte[] buf = new byte[4096];
            int pos = skipId3(in, buf);
            int lastReport = 0;
            readFully(in, buf, 0, 4);
            while (true) {
                int len = frameLength(buf);
                if (len <= 0) {
                    // 不是帧头：向后移一个字节再找
                    System.arraycopy(buf, 1, buf, 0, 3);
                    if (in.read(buf, 3, 1) < 1) {
                        break;
                    }
                    pos++;
                    continue;
                }
                // A frame running past mFileSize is a truncated tail and ends the scan.
                if (pos + len > mFileSize) {
                    break;
                }
                readFully(in, buf, 4, len - 4);
                // Only while no frame has been kept yet is a Xing, Info or VBRI header frame
                // looked for and dropped.
                if (!(mNumFrames == 0 && isInfoFrame(buf))) {
                    addFrame(pos, len, buf);
                }
                pos += len;
                // Reports after each advance of more than 1% of mFileSize. A false return stops
                // reading and keeps the frames found so far.
                if (pos - lastReport > mFileSize / 100) {
                    lastReport = pos;
                    if (!reportProgress((double) pos / mFileSize)) {
                        break;
                    }
                }
                readFully(in, buf, 0, 4);
            }
        } catch (EOFException e) {
            // 文件末尾的残帧
        } finally {
            in.close();
        }
        // A file with no frame ends here, including one too short for the first 10-byte peek.
        if (mNumFrames == 0) {
            throw new IOException("no mp3 frames");
        }
        mFrameOffsets = copyOf(mFrameOffsets, mNumFrames);
        mFrameLens = copyOf(mFrameLens, mNumFrames);
        mFrameGains = copyOf(mFrameGains, mNumFrames);
    }

    /** 跳过开头的ID3v2标签，返回跳过的字节数 */
    private int skipId3(InputStream in, byte[] buf) throws IOException {
        in.mark(10);
        readFully(in, buf, 0, 10);
        if (buf[0] != 'I' || buf[1] != 'D' || buf[2] != '3') {
            in.reset();
            return 0;
        }
        // The size is syncsafe, 7 bits per byte: bytes 00 00 02 01 give 2 × 128 + 1 = 257, so 267
        // is returned. The footer flag adds 10 more.
        int size = ((buf[6] & 0x7f) << 21) | ((buf[7] & 0x7f) << 14) | ((buf[8] & 0x7f) << 7) | (buf[9] & 0x7f);
        if ((buf[5] & 0x10) != 0) {
            size += 10;
        }
        long left = size;
        while (left > 0) {
            long n = in.skip(left);
            if (n <= 0) {
                throw new EOFException();
            }
            left -= n;
        }
        return 10 + size;
    }

    /**
     * Fills exactly len bytes or throws EOFException, which readFile treats as a trailing partial
     * frame.
     */
    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    private static int version(byte[] h) {
        return (h[1] >> 3) & 3; // 3:MPEG1 2:MPEG2 0:MPEG2.5
    }

    private static int sampleRate(byte[] h) {
        int rate = SAMPLE_RATES_V1[(h[2] >> 2) & 3];
        int v = version(h);
        return v == 3 ? rate : v == 2 ? rate / 2 : rate / 4;
    }

    /** Layer III帧头的整帧长度；不是有效帧头时返回0 */
    private static int frameLength(byte[] h) {
        // Requires the 11-bit sync and layer III, and rejects the reserved version 1.
        if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0 || version(h) == 1 || ((h[1] >> 1) & 3) != 1) {
            return 0;
        }
        int brIndex = (h[2] >> 4) & 0x0f;
        // Free-format and invalid bitrate indexes, and the reserved rate index, have no computable
        // length.
        if (brIndex == 0 || brIndex == 15 || ((h[2] >> 2) & 3) == 3) {
            return 0;
        }
        boolean v1 = version(h) == 3;
        int bitrate = (v1 ? BITRATES_V1 : BITRATES_V2)[brIndex] * 1000;
        int padding = (h[2] >> 1) & 1;
        // Bytes = samples / 8 × bitrate / rate + padding, which is 144 for MPEG-1's 1152 samples
        // and 72 for 576. E.g. 128 kbps at 44100 Hz gives 417, or 418 when padded. The largest
        // possible result is 1441.
        return (v1 ? 144 : 72) * bitrate / sampleRate(h) + padding;
    }

    private static int sideInfoStart(byte[] h) {
        return (h[1] & 1) == 0 ? 6 : 4; // 有CRC时多2字节
    }

    private static int sideInfoSize(byte[] h) {
        boolean mono = ((h[3] >> 6) & 3) == 3;
        return version(h) == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);
    }

    /** 第一帧若是Xing/Info/VBRI信息帧（不含声音），不计入帧列表 */
    private static boolean isInfoFrame(byte[] f) {
        return hasTag(f, sideInfoStart(f) + sideInfoSize(f), "Xing") || hasTag(f, sideInfoStart(f) + sideInfoSize(f), "Info")
                || hasTag(f, 36, "VBRI");
    }

    private static boolean hasTag(byte[] f, int at, String tag) {
        for (int i = 0; i < 4; i++) {
            if (f[at + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int bits(byte[] b, int bitPos, int count) {
        int v = 0;
        for (int i = 0; i < count; i++, bitPos++) {
            v = (v << 1) | ((b[bitPos >> 3] >> (7 - (bitPos & 7))) & 1);
        }
        return v;
    }

    private void addFrame(int offset, int len, byte[] f) {
        boolean v1 = version(f) == 3;
        int channels = ((f[3] >> 6) & 3) == 3 ? 1 : 2;
        int granules = v1 ? 2 : 1;
        // 边信息：main_data_begin、private_bits、(MPEG1)scfsi，之后每颗粒每声道59位(MPEG1)/63位(MPEG2)
        int base = sideInfoStart(f) * 8 + (v1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + channels);
        int grBits = v1 ? 59 : 63;
        int gain = 0;
        for (int gr = 0; gr < granules; gr++) {
            for (int ch = 0; ch < channels; ch++) {
                // E.g. for MPEG-1 stereo without CRC, base is 4 × 8 + 9 + 3 + 4 × 2 = 52, so
                // granule 1, channel 0 starts at 52 + 2 × 59 = 170.
                int at = base + (gr * channels + ch) * grBits;
                if (bits(f, at, 12) > 0) { // part2_3_length为0即无数据
                    // global_gain follows the 12-bit part2_3_length and the 9-bit big_values. The
                    // frame keeps the largest value, or 0 when no granule has data.
                    gain = Math.max(gain, bits(f, at + 21, 8));
                }
            }
        }
        if (mNumFrames == mFrameOffsets.length) {
            int size = mNumFrames * 2 + 1024;
            mFrameOffsets = copyOf(mFrameOffsets, size);
            mFrameLens = copyOf(mFrameLens, size);
            mFrameGains = copyOf(mFrameGains, size);
        }
        if (mNumFrames == 0) {
            mSampleRate = sampleRate(f);
            mChannels = channels;
            mSamplesPerFrame = v1 ? 1152 : 576;
        }
        mFrameOffsets[mNumFrames] = offset;
        mFrameLens[mNumFrames] = len;
        mFrameGains[mNumFrames] = gain;
        mBitrateSum += (v1 ? BITRATES_V1 : BITRATES_V2)[(f[2] >> 4) & 0x0f];
        mNumFrames++;
    }

    private static int[] copyOf(int[] a, int size) {
        int[] b = new int[size];
        System.arraycopy(a, 0, b, 0, Math.min(a.length, size));
        return b;
    }

    @Override
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // A negative start shortens the span by the same amount, so start -3 with 10 frames copies
        // frames 0 to 6.
        if (startFrame < 0) {
            numFrames += startFrame;
            startFrame = 0;
        }
        int end = Math.min(startFrame + numFrames, mNumFrames);
        RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
        FileOutputStream out;
        try {
            out = new FileOutputStream(outputFile);
        } catch (IOException e) {
            // Closes the input before rethrowing when the output cannot be opened.
            in.close();
            throw e;
        }
        try {
            // 4096 bytes fit any frame, since frameLength never exceeds 1441.
            byte[] buf = new byte[4096];
            for (int i = startFrame; i < end; i++) {
                // Copies only recorded frames, so tags, the dropped info frame and bytes skipped
                // during resync are left out.
                in.seek(mFrameOffsets[i]);
                in.readFully(buf, 0, mFrameLens[i]);
                out.write(buf, 0, mFrameLens[i]);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
