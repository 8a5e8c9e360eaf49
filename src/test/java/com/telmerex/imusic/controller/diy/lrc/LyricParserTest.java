package com.telmerex.imusic.controller.diy.lrc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lyrics as the cut editor scrolls them and the lyric picture lists them. */
public class LyricParserTest {

    @Test
    public void timedLinesAreOrderedAndInfoAndEmptyLinesLeftOut() {
        LyricParser p = new LyricParser();
        p.parser("[ti:晴天小调]\n[ar:林小夏]\n[00:09.00]风把心事轻轻唱\r\n[00:00.00]晴天小调\n\n"
                + "[00:04.5]阳光洒在窗台上\n[00:15.00][00:20.00]今天也要好好的\n没有时间的一句\n[00:30.00]", null, 0);
        assertEquals("[晴天小调, 阳光洒在窗台上, 风把心事轻轻唱, 今天也要好好的, 今天也要好好的, 没有时间的一句]",
                p.getAllLyric().toString());
        assertEquals(4500, p.getTime(1));
        assertEquals(20000, p.getTime(5)); // an untimed line keeps the time before it
    }

    @Test
    public void currentLineFollowsThePlayerPlusTheCutsOffset() {
        LyricParser p = new LyricParser();
        p.parser("[00:04.00]一\n[00:09.00]二\n[00:15.00]三", null, 0);
        assertEquals(-1, p.getLineIndex(3999));
        assertEquals(0, p.getLineIndex(4000));
        assertEquals(1, p.getLineIndex(14999));
        // the editor plays a cut from 10 s: the player's 0 is the song's 10 s
        p.setOffset(10000);
        assertEquals(1, p.getLineIndex(0));
        assertEquals(2, p.getLineIndex(5000));
    }
}
