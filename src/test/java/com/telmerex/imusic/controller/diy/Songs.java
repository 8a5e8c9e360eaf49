/*
 * Makes MP3 test audio of a known length and loudness pattern, and decodes it back. tone builds
 * 16-bit little-endian mono PCM at 44.1 kHz and encodes it with jump3r's LameEncoder in chunks of
 * its PCM buffer size. It then flushes the encoder and writes the file, creating parent folders.
 * hear decodes frame by frame with JLayer, counts samples per channel and tracks the largest
 * absolute sample. It returns the length in seconds at the stream's own sample rate, plus that
 * peak. Tests write a file with tone and check it, or a cut made from it, with hear.
 */
package com.telmerex.imusic.controller.diy;

import de.sciss.jump3r.lowlevel.LameEncoder;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

/** Songs the tests make and hear: MP3 encoded with LAME (jump3r), decoded with JLayer. */
public final class Songs {

    public static final int RATE = 44100;

    private Songs() {
    }

    /**
     * A mono 128 kbit/s MP3 of the given length: a 440 Hz tone whose loudness changes every second
     * (loud, soft, loud, ...), so its waveform has a shape.
     */
    public static File tone(File file, double seconds) throws IOException {
        // The sample count truncates: 5.25 s gives 231525 samples, two bytes each.
        int n = (int) (seconds * RATE);
        byte[] pcm = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            // i / RATE is integer division, so this is the whole second: seconds 0, 2, 4 get 0.8
            // and 1, 3, 5 get 0.05; sample 50000 falls in second 1 and is soft.
            double amp = (i / RATE) % 2 == 0 ? 0.8 : 0.05;
            short s = (short) (amp * 32767 * Math.sin(2 * Math.PI * 440 * i / RATE));
            // Low byte first, matching the little-endian AudioFormat the encoder is given.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        // Signed 16-bit mono at 44100 Hz, little-endian, encoded at 128 kbit/s.
        LameEncoder enc = new LameEncoder(new AudioFormat(RATE, 16, 1, true, false), 128,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] out = new byte[enc.getMP3BufferSize()];
        int chunk = enc.getPCMBufferSize();
        // Each call takes at most one PCM buffer's worth, and the last chunk may be shorter.
        for (int off = 0; off < pcm.length; off += chunk) {
            int len = enc.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), out);
            mp3.write(out, 0, len);
        }
        // encodeFinish flushes frames still held by the encoder; without it the song's tail would
        // be missing.
        mp3.write(out, 0, enc.encodeFinish(out));
        enc.close();
        // Creates folders such as Music under external storage before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(mp3.toByteArray());
        }
        return file;
    }

    /** What a player hears: the decoded length in seconds and the loudest sample (0..32767). */
    public static double[] hear(File file) throws Exception {
        long samples = 0;
        int peak = 0;
        try (InputStream in = new FileInputStream(file)) {
            Bitstream bits = new Bitstream(in);
            Decoder decoder = new Decoder();
            Header h;
            // Stays RATE for a file with no frames, which then decodes to 0 seconds.
            int rate = RATE;
            while ((h = bits.readFrame()) != null) {
                SampleBuffer buf = (SampleBuffer) decoder.decodeFrame(h, bits);
                rate = buf.getSampleFrequency();
                short[] b = buf.getBuffer();
                for (int i = 0; i < buf.getBufferLength(); i++) {
                    peak = Math.max(peak, Math.abs((int) b[i]));
                }
                // The buffer interleaves channels, so dividing by the channel count counts each
                // moment once.
                samples += buf.getBufferLength() / buf.getChannelCount();
                // Each frame is closed before the next readFrame.
                bits.closeFrame();
            }
            return new double[] {(double) samples / rate, peak};
        }
    }
}
