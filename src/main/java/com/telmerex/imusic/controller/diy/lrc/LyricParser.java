/*
 * Turns LRC text into two parallel lists, times and lines, kept sorted by time through insertion,
 * which the view reads by index. Each parser call replaces all earlier content. getLineIndex scans
 * from the start for the last line whose time does not exceed the adjusted position. Optional
 * wrapping splits long text into several entries that share one time.
 */
package com.telmerex.imusic.controller.diy.lrc;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC歌词解析：每行可带一个或多个时间标签[mm:ss.xx]，按时间排序；[ti:]等信息标签行忽略，
 * 没有时间标签的文字沿用上一行的时间；空行不收。
 * offset为播放器位置相对歌曲的起点（毫秒），查找当前行时加到播放位置上。
 */
public class LyricParser {
    /**
     * Up to 3 minute digits and 2 second digits, plus an optional fraction after '.' or ':'.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    /**
     * Needs letters before the colon, so time tags, which start with digits, never match it.
     */
    private static final Pattern INFO_TAG = Pattern.compile("^\\[[A-Za-z]+:.*\\]$");

    private final List<Integer> mTimes = new ArrayList<Integer>();
    private final List<String> mLines = new ArrayList<String>();
    private int mOffset;

    /**
     * 解析歌词。paint不为null且maxWidth大于0时，超出宽度的行拆成几行（时间相同）。
     */
    public void parser(String lrc, Paint paint, int maxWidth) {
        mTimes.clear();
        mLines.clear();
        if (lrc == null) {
            return;
        }
        int lastTime = 0;
        for (String raw : lrc.split("\\r?\\n|\\r")) {
            String line = raw.trim();
            if (line.length() == 0 || INFO_TAG.matcher(line).matches()) {
                continue;
            }
            Matcher m = TIME_TAG.matcher(line);
            List<Integer> times = new ArrayList<Integer>();
            int textStart = 0;
            // Only tags packed at the very front count. A tag found later stays part of the text
            // and ends the loop.
            while (m.find() && m.start() == textStart) {
                String frac = m.group(3) == null ? "0" : m.group(3);
                // Scales the fraction by its digit count: .5 gives 500, .45 gives 450, .456 gives
                // 456 ms.
                int ms = Integer.parseInt(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
                // E.g. [01:02.45] gives (1*60 + 2) * 1000 + 450 = 62450 ms.
                times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000 + ms);
                textStart = m.end();
            }
            String text = line.substring(textStart).trim();
            // A line with tags but no text adds nothing and leaves lastTime as it was.
            if (text.length() == 0) {
                continue;
            }
            if (times.isEmpty()) {
                // Untimed text takes the time of the last stored line, or 0 at the start.
                times.add(lastTime);
            }
            for (int time : times) {
                for (String piece : wrap(text, paint, maxWidth)) {
                    insert(time, piece);
                }
                // With several tags, lastTime ends at the tag listed last, not at the latest one.
                lastTime = time;
            }
        }
    }

    /** 按时间插入，同一时间的保持原顺序 */
    private void insert(int time, String text) {
        int i = mTimes.size();
        // Steps back only past strictly later times, so equal times keep their input order, and
        // input that is already in order costs no steps.
        while (i > 0 && mTimes.get(i - 1) > time) {
            i--;
        }
        mTimes.add(i, time);
        mLines.add(i, text);
    }

    private static List<String> wrap(String text, Paint paint, int maxWidth) {
        List<String> pieces = new ArrayList<String>();
        if (paint == null || maxWidth <= 0) {
            pieces.add(text);
            return pieces;
        }
        while (text.length() > 0) {
            // breakText can return 0 when even one character is wider than maxWidth. Forcing at
            // least 1 keeps the loop moving.
            int n = Math.max(1, paint.breakText(text, true, maxWidth, null));
            pieces.add(text.substring(0, n));
            text = text.substring(n);
        }
        return pieces;
    }

    public List<String> getAllLyric() {
        // Returns a copy, so callers cannot change the parser's lines.
        return new ArrayList<String>(mLines);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getOffset() {
        return mOffset;
    }

    public int size() {
        return mLines.size();
    }

    public String getLine(int index) {
        return mLines.get(index);
    }

    public int getTime(int index) {
        return mTimes.get(index);
    }

    /** 播放位置playMsec（加上offset后）所在的行，还没到第一行时为-1 */
    public int getLineIndex(int playMsec) {
        // E.g. times 0, 5000 and 9000 with offset 0: playMsec 6000 gives index 1, and -500 gives
        // -1.
        int time = playMsec + mOffset;
        int i = -1;
        while (i + 1 < mTimes.size() && mTimes.get(i + 1) <= time) {
            i++;
        }
        return i;
    }
}
