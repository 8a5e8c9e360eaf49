/*
 * start creates and starts an AudioRecord on the calling thread, then hands it to one worker
 * thread that reads 100 ms chunks and encodes them. The volatile recording flag is the only signal
 * between the two. stop clears the flag under the lock and joins the worker for up to five
 * seconds; if the worker takes longer, stop returns while it is still writing. The worker owns the
 * recorder, the encoder and the stream, and releases all of them in its finally block.
 */
package com.telmerex.imusic.controller.diy.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telmerex.imusic.controller.diy.utils.AppUtils;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 麦克风录音并边录边编码成MP3（单声道 44.1kHz、96kbps，纯Java的LAME移植 jump3r），写到 Settings.filePath。
 * start 开始（已在录时不重复开始），stop 停止并等编码写完，之后文件即可使用。
 */
public class Mp3EncodeClient {
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 96;

    /**
     * Read by the worker on each loop. Both stop and the worker's own exit clear it, which lets
     * start run again.
     */
    private volatile boolean recording;
    private Thread worker;

    public synchronized void start(Context context) {
        if (recording) {
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE * 2));
            // Construction can return a recorder that is not initialized, e.g. without record
            // permission. The catch below releases it.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            record.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            if (record != null) {
                record.release();
            }
            AppUtils.showToast(context, "无法录音，请检查录音权限");
            return;
        }
        final AudioRecord audioRecord = record;
        // Set only after recording has started, so a failed start leaves the client idle.
        recording = true;
        worker = new Thread("Mp3EncodeClient") {
            @Override
            public void run() {
                encode(audioRecord);
            }
        };
        worker.start();
    }

    public void stop() {
        Thread thread;
        // The flag and worker are swapped under the lock that start uses. The join happens outside
        // the lock, so start is not blocked meanwhile.
        synchronized (this) {
            if (!recording) {
                return;
            }
            recording = false;
            thread = worker;
            worker = null;
        }
        try {
            // Waits at most 5 s, and restores the interrupt status if the wait is interrupted.
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void encode(AudioRecord record) {
        Lame lame = newLame();
        // Mono CBR at 96 kbps and 44.1 kHz. Neither ID3 nor VBR tags are written, so the file
        // holds only MPEG frames.
        LameGlobalFlags gfp = lame.lame_init();
        gfp.num_channels = 1;
        gfp.in_samplerate = SAMPLE_RATE;
        gfp.mode = MPEGMode.MONO;
        gfp.brate = BIT_RATE;
        gfp.quality = 5;
        gfp.write_id3tag_automatic = false;
        gfp.bWriteVbrTag = false;
        // 4410 samples, i.e. 100 ms of audio per read.
        short[] pcm = new short[SAMPLE_RATE / 10];
        int[] samples = new int[pcm.length];
        // Sized as 1.25 × samples + 7200 bytes: 4410 * 5 / 4 + 7200 = 12712.
        byte[] mp3 = new byte[pcm.length * 5 / 4 + 7200];
        OutputStream out = null;
        try {
            if (lame.lame_init_params(gfp) < 0) {
                throw new IllegalStateException("lame_init_params failed");
            }
            File file = new File(Settings.filePath);
            // Creates missing parent folders; FileOutputStream then overwrites any existing file.
            file.getParentFile().mkdirs();
            out = new BufferedOutputStream(new FileOutputStream(file));
            while (recording) {
                // A blocking read. Negative values are AudioRecord error codes and end the loop.
                int n = record.read(pcm, 0, pcm.length);
                if (n < 0) {
                    break;
                }
                for (int i = 0; i < n; i++) {
                    // 16位样本放到int的高16位，是LAME要的整数格式
                    samples[i] = pcm[i] << 16;
                }
                // Mono input passes the same array as left and right. A zero-sample read skips the
                // encoder.
                int bytes = n == 0 ? 0 : lame.lame_encode_buffer_int(gfp, samples, samples, n, mp3, 0, mp3.length);
                if (bytes > 0) {
                    out.write(mp3, 0, bytes);
                }
            }
            // The flush writes the frames LAME still holds. It runs after stop clears the flag or
            // after a read error.
            int bytes = lame.lame_encode_flush(gfp, mp3, 0, mp3.length);
            if (bytes > 0) {
                out.write(mp3, 0, bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also resets the flag when the worker ends on its own, e.g. after an exception, so
            // start can record again.
            recording = false;
            try {
                // recorder stop can throw; catching it here lets release still run.
                record.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            record.release();
            lame.lame_close(gfp);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 接好LAME各模块（与 jump3r 自带的 LameEncoder 相同的接法）
     */
    private static Lame newLame() {
        // The modules refer to each other, so all of them are built before any setModules call
        // wires them together.
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);
        return lame;
    }
}
