/*
 * Parses a PCM WAV file. readFile checks the RIFF/WAVE header, walks the chunks until it finds the
 * data chunk, and then readGains turns each 1024-sample frame into one gain. WriteFile reuses the
 * stored data offset, block alignment and format fields to copy whole frames of raw data behind a
 * newly built 44-byte header, so it depends on readFile having run.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * WAV（8/16位PCM）：每1024个采样点为一帧，增益为帧内所有声道的均方根幅度（对数刻度）。
 * 裁剪时写出带44字节头的PCM WAV。
 */
public class CheapWAV extends CheapSoundFile {
    private static final int SAMPLES_PER_FRAME = 1024;

    private int mBitsPerSample;
    private int mBlockAlign;
    private long mDataOffset;
    private int mDataLength;

    @Override
    public String getFiletype() {
        return "WAV";
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /**
     * Reads n bytes as little-endian: bytes 0x10 0x27 give 0x2710 = 10000. With n = 4, a top byte
     * of 0x80 or more gives a negative int.
     */
    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    @Override
    protected void readFile(File inputFile) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFile), 64 * 1024));
        try {
            byte[] head = new byte[12];
            in.readFully(head);
            if (le(head, 0, 4) != 0x46464952 || le(head, 8, 4) != 0x45564157) { // "RIFF" "WAVE"
                throw new IOException("not a wav file");
            }
            // pos tracks the file offset, so the start of the data chunk can be recorded for
            // WriteFile's seek.
            long pos = 12;
            byte[] chunk = new byte[8];
            while (mDataLength == 0) {
                in.readFully(chunk);
                pos += 8;
                String id = new String(chunk, 0, 4, "US-ASCII");
                int size = le(chunk, 4, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[size];
                    in.readFully(fmt);
                    int format = le(fmt, 0, 2);
                    mChannels = le(fmt, 2, 2);
                    mSampleRate = le(fmt, 4, 4);
                    mBlockAlign = le(fmt, 12, 2);
                    mBitsPerSample = le(fmt, 14, 2);
                    // Format tags other than the two accepted ones are rejected, and only 8- or
                    // 16-bit samples pass, because readGains decodes only those widths.
                    if ((format != 1 && format != 0xfffe) || (mBitsPerSample != 8 && mBitsPerSample != 16)) {
                        throw new IOException("unsupported wav format " + format + "/" + mBitsPerSample);
                    }
                } else if ("data".equals(id)) {
                    // Block alignment comes from the fmt chunk. Without it the frame size would be
                    // 0 and readGains would divide by zero.
                    if (mBlockAlign == 0) {
                        throw new IOException("wav data before fmt");
                    }
                    mDataOffset = pos;
                    // The size is read as unsigned and capped by the bytes left in the file.
                    // Example: a 10,000-byte file whose data starts at 44 and claims 20,000 bytes
                    // keeps 9,956.
                    mDataLength = (int) Math.min(size == 0 ? Long.MAX_VALUE : size & 0xffffffffL, mFileSize - pos); // 0为边录边写未回填
                    break;
                } else {
                    in.skipBytes(size);
                }
                // Chunks are padded to an even length, so an odd size is followed by one pad byte
                // that must be skipped to stay aligned.
                if ((size & 1) == 1) {
                    in.skipBytes(1);
                }
                pos += size + (size & 1);
            }
            readGains(in);
        } catch (EOFException e) {
            // An EOF after the data chunk was found is tolerated: the gains read so far are kept
            // and the rest stay 0.
            if (mDataLength == 0) {
                throw new IOException("no wav data");
            }
        } finally {
            in.close();
        }
    }

    private void readGains(DataInputStream in) throws IOException {
        int frameBytes = SAMPLES_PER_FRAME * mBlockAlign;
        // Rounds up so a partial last frame counts. Example: 16-bit stereo gives 4096-byte frames,
        // so 10,000 data bytes make 3 frames and the last one holds 1808 bytes.
        mNumFrames = (mDataLength + frameBytes - 1) / frameBytes;
        mFrameGains = new int[mNumFrames];
        byte[] buf = new byte[frameBytes];
        int bytesPerSample = mBitsPerSample / 8;
        for (int i = 0; i < mNumFrames; i++) {
            int len = Math.min(frameBytes, mDataLength - i * frameBytes);
            in.readFully(buf, 0, len);
            double sum = 0;
            // count includes the samples of all channels, so the RMS mixes the channels together.
            int count = len / bytesPerSample;
            for (int j = 0; j < count; j++) {
                // 8位为无符号，换到16位刻度
                int v = bytesPerSample == 2 ? (short) le(buf, j * 2, 2) : ((buf[j] & 0xff) - 128) << 8;
                sum += (double) v * v;
            }
            mFrameGains[i] = count == 0 ? 0 : gainOfRms(Math.sqrt(sum / count));
            // Progress is checked every 100 frames. When the listener stops parsing, the frame
            // count is cut to the frames already measured.
            if (i % 100 == 0 && !reportProgress((double) i / mNumFrames)) {
                mNumFrames = i + 1;
                break;
            }
        }
    }

    @Override
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int frameBytes = SAMPLES_PER_FRAME * mBlockAlign;
        // Byte range inside the data chunk. Example: startFrame 2 and numFrames 5 with 4096-byte
        // frames give start 8192 and at most 20480 bytes, cut to what remains. A start past the
        // end gives 0 bytes, so only the header is written.
        long start = Math.max(0, (long) startFrame * frameBytes);
        int length = (int) Math.max(0, Math.min((long) numFrames * frameBytes, mDataLength - start));
        RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            out.write(header(length));
            in.seek(mDataOffset + start);
            byte[] buf = new byte[64 * 1024];
            while (length > 0) {
                int n = in.read(buf, 0, Math.min(buf.length, length));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                length -= n;
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    private byte[] header(int dataLength) {
        byte[] h = new byte[44];
        // Each row is {offset, value, byte count}, and each value is written little-endian. The
        // RIFF size is 36 plus the data length because it excludes the first 8 bytes. The byte
        // rate is sample rate times block alignment.
        int[][] fields = {{0, 0x46464952, 4}, {4, 36 + dataLength, 4}, {8, 0x45564157, 4}, {12, 0x20746d66, 4},
                {16, 16, 4}, {20, 1, 2}, {22, mChannels, 2}, {24, mSampleRate, 4}, {28, mSampleRate * mBlockAlign, 4},
                {32, mBlockAlign, 2}, {34, mBitsPerSample, 2}, {36, 0x61746164, 4}, {40, dataLength, 4}};
        for (int[] f : fields) {
            for (int i = 0; i < f[2]; i++) {
                h[f[0] + i] = (byte) (f[1] >> (8 * i));
            }
        }
        return h;
    }
}
