/*
 * Tests CheapSoundFile directly on files made in a temporary folder. MP3 input comes from
 * Songs.tone, whose even seconds are loud and odd seconds soft, so frame gains can be compared
 * second by second. WAV input is written by hand as a 44-byte RIFF header followed by 16-bit PCM.
 * create chooses a reader by file kind. WriteFile(file, start frame, frame count) writes a cut
 * that is read back with create to count its frames. MP3 lengths turn frames into seconds at 1152
 * samples per frame and 44100 Hz, or are decoded with Songs.hear.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmerex.imusic.controller.diy.Songs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** The editor's reading of a song (frames and their gains for the waveform) and its cuts. */
public class CheapSoundFileTest {

    /**
     * A fresh folder for each test, removed afterwards, so file names can repeat.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static double meanGain(CheapSoundFile f, double fromSec, double toSec) {
        // Frames per second: 44100 / 1152 ≈ 38.28 for these MP3s.
        double perSec = (double) f.getSampleRate() / f.getSamplesPerFrame();
        // Truncated to frame indices: 2.2 s gives 84 and 2.8 s gives 107, so frames 84 to 106 are
        // averaged.
        int from = (int) (fromSec * perSec), to = (int) (toSec * perSec);
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += f.getFrameGains()[i];
        }
        // toSec must reach at least one frame past fromSec, or this divides by zero.
        return sum / (to - from);
    }

    @Test
    public void mp3FramesTimeTheSongAndTheirGainsFollowItsLoudness() throws Exception {
        File song = Songs.tone(dir.newFile("a.mp3"), 6); // loud, soft, loud, soft, loud, soft seconds
        CheapSoundFile f = CheapSoundFile.create(song.getPath(), null);
        assertEquals("MP3", f.getFiletype());
        assertEquals(44100, f.getSampleRate());
        // Converts the frame count to seconds at 1152 samples per MPEG-1 Layer III frame.
        assertEquals(6.0, f.getNumFrames() * 1152.0 / 44100, 0.1);
        assertEquals(128, f.getAvgBitrateKbps());
        // frames well inside the loud seconds draw higher than those inside the soft ones
        assertTrue(meanGain(f, 2.2, 2.8) > meanGain(f, 3.2, 3.8) + 10);
        // The same check for the fifth and sixth seconds; the margin of 10 asks for a clear gap,
        // not just an order.
        assertTrue(meanGain(f, 4.2, 4.8) > meanGain(f, 5.2, 5.8) + 10);
    }

    @Test
    public void mp3CutCopiesTheChosenFramesAndStaysInsideTheSong() throws Exception {
        CheapSoundFile f = CheapSoundFile.create(Songs.tone(dir.newFile("a.mp3"), 6).getPath(), null);
        int n = f.getNumFrames();

        File cut = dir.newFile("cut.mp3");
        // The third argument is a frame count, so frames 50 to 149 are written.
        f.WriteFile(cut, 50, 100);
        CheapSoundFile c = CheapSoundFile.create(cut.getPath(), null);
        assertEquals(100, c.getNumFrames());
        // The cut's size equals the byte distance from frame 50 to frame 150, so it is those
        // frames copied as they are.
        assertEquals(f.getSeekableFrameOffset(150) - f.getSeekableFrameOffset(50), cut.length());
        // a decoder drops at most the first two frames, whose bit reservoir stayed behind
        assertEquals(100 * 1152.0 / 44100, Songs.hear(cut)[0], 0.06);

        // The end is not moved: −10 + 30 leaves frames 0 to 19.
        f.WriteFile(cut, -10, 30); // a start before the song starts at its first frame
        assertEquals(20, CheapSoundFile.create(cut.getPath(), null).getNumFrames());
        // Integer math gives 2072700 / 1152 = 1799 frames, about 47 s, but only the last 10 frames
        // of the song exist.
        f.WriteFile(cut, n - 10, 47 * 44100 / 1152); // a window past the end stops at the last frame
        assertEquals(10, CheapSoundFile.create(cut.getPath(), null).getNumFrames());
    }

    @Test
    public void cutEndingBeforeItsStartWritesNothingAndIsRefusedWhenReadBack() throws Exception {
        CheapSoundFile f = CheapSoundFile.create(Songs.tone(dir.newFile("a.mp3"), 3).getPath(), null);
        File cut = dir.newFile("cut.mp3");
        // A count of 40 − 80 = −40, an end at frame 40 before the start at 80.
        f.WriteFile(cut, 80, 40 - 80);
        assertEquals(0, cut.length());
        try {
            CheapSoundFile.create(cut.getPath(), null); // saveRingtone reads every cut back
            fail("an empty cut was accepted");
        } catch (IOException e) {
            // A frameless MP3 is reported with an IOException whose exact message is checked.
            assertEquals("no mp3 frames", e.getMessage());
        }
    }

    @Test
    public void wavGainsAndCutsKeepItsFormat() throws Exception {
        File wav = dir.newFile("a.wav");
        int rate = 8000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            // 16000 samples at 8000 Hz: the first 8000 are a 440 Hz sine at amplitude 20000 and
            // the rest are zero.
            int n = rate * 2; // one loud second, one silent
            out.write(new byte[] {'R', 'I', 'F', 'F'});
            // DataOutputStream writes big-endian, so each value is byte-reversed into WAV's
            // little-endian; the RIFF size is the 36 header bytes after this field plus the data.
            out.writeInt(Integer.reverseBytes(36 + n * 2));
            out.write(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 (PCM), then one channel.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            // Byte rate is the sample rate × 2 bytes, followed by block align 2 and 16 bits per
            // sample.
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.write(new byte[] {'d', 'a', 't', 'a'});
            out.writeInt(Integer.reverseBytes(n * 2));
            for (int i = 0; i < n; i++) {
                short s = i < rate ? (short) (20000 * Math.sin(2 * Math.PI * 440 * i / rate)) : 0;
                out.writeShort(Short.reverseBytes(s));
            }
        }
        CheapSoundFile f = CheapSoundFile.create(wav.getPath(), null);
        assertEquals("WAV", f.getFiletype());
        assertEquals(16, f.getNumFrames()); // 16000 samples in frames of 1024
        // Frame 3 holds samples 3072 to 4095, inside the loud second; frame 12 holds 12288 to
        // 13311, all zero, so its gain is exactly 0.
        assertTrue(f.getFrameGains()[3] > 100);
        assertEquals(0, f.getFrameGains()[12]);

        File cut = dir.newFile("cut.wav");
        f.WriteFile(cut, 2, 4);
        // A 44-byte header plus 4 frames × 1024 samples × 2 bytes, 8236 bytes in all.
        assertEquals(44 + 4 * 1024 * 2, cut.length());
        CheapSoundFile c = CheapSoundFile.create(cut.getPath(), null);
        assertEquals(4, c.getNumFrames());
        // The cut keeps the source's 8000 Hz rate.
        assertEquals(rate, c.getSampleRate());
    }

    @Test
    public void songsTheEditorCannotReadAreToldApart() throws Exception {
        // Two distinct outcomes: null for a file kind create does not handle, and
        // FileNotFoundException for a path that does not exist.
        assertNull("unknown kind: the editor shows its bad-extension error",
                CheapSoundFile.create(dir.newFile("a.flac").getPath(), null));
        try {
            CheapSoundFile.create(new File(dir.getRoot(), "gone.mp3").getPath(), null);
            fail();
        } catch (FileNotFoundException e) {
            // the editor's read error
        }
    }
}
