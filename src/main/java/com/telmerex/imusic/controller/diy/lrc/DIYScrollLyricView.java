/*
 * Holds one LyricParser whose lines are wrapped to the view's inner width, and redraws on every
 * setMusicTime. The parse cache keys on both the text and the width, and onSizeChanged re-parses
 * after a resize. Drawing finds the current line from the parser's times plus its offset, and
 * before each change it shifts the whole list up by part of a line.
 */
package com.telmerex.imusic.controller.diy.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.imusicdiy.R;

/**
 * 随播放滚动的歌词：当前行居中高亮，其余行上下排开；两行时间之间平滑上移。
 * setLyric每次刷新都会被调用，内容没变时不重新解析。
 */
public class DIYScrollLyricView extends View {
    private final LyricParser mParser = new LyricParser();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mLyric;
    /**
     * The width the current lines were wrapped to; -1 means nothing has been parsed yet.
     */
    private int mParsedWidth = -1;
    private int mMusicTime;
    private float mSpacingAdd;
    private float mSpacingMult = 1f;

    public DIYScrollLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14sp converted to pixels, so the text follows the user's font scale.
        float textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(getResources().getColor(R.color.lyric_unselected_color));
        // Copies size and alignment; only the colour differs for the highlighted line.
        mCurrentPaint.set(mPaint);
        mCurrentPaint.setColor(getResources().getColor(R.color.lyric_selected_color));
    }

    public LyricParser getLyricParser() {
        return mParser;
    }

    public void setLyric(String lyric) {
        // A null lyric always goes on to reparse, which clears the parser.
        if (lyric != null && lyric.equals(mLyric) && mParsedWidth == getWidth()) {
            return;
        }
        mLyric = lyric;
        mParsedWidth = getWidth();
        // Before layout getWidth is 0, so the wrap width is not positive and no line is split.
        // onSizeChanged then reparses at the real width.
        mParser.parser(lyric, mPaint, getWidth() - getPaddingLeft() - getPaddingRight());
        invalidate();
    }

    /** 播放位置（毫秒），实际歌词时间还要加上解析器的offset */
    public void setMusicTime(int msec) {
        mMusicTime = msec;
        invalidate();
    }

    /** 行距同TextView：行高 = 字高 × mult + add */
    public void setLineSpacing(float add, float mult) {
        mSpacingAdd = add;
        mSpacingMult = mult;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mLyric != null) {
            // Passes the same text again; the width check inside setLyric makes it reparse.
            setLyric(mLyric);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mParser.size();
        if (count == 0) {
            return;
        }
        int current = Math.max(0, mParser.getLineIndex(mMusicTime));
        float lineHeight = mPaint.getFontSpacing() * mSpacingMult + mSpacingAdd;
        // 换到下一行前的最后400毫秒内逐渐上移一行
        float progress = 0;
        if (current + 1 < count) {
            int next = mParser.getTime(current + 1);
            // The slide takes 400 ms, or less if the gap is shorter. E.g. lines at 10000 and 10250
            // ms: move = 250, and at time 10125 progress = (10125 - 10000) / 250 = 0.5, half a
            // line up.
            int move = Math.min(400, next - mParser.getTime(current));
            int time = mMusicTime + mParser.getOffset();
            // A gap of zero, as between wrapped pieces that share a time, gives no slide.
            progress = move <= 0 ? 0 : Math.max(0f, Math.min(1f, (float) (time - (next - move)) / move));
        }
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Puts the vertical middle of the current line's glyphs at the view centre (ascent is
        // negative), then lifts it by the slide.
        float centerBaseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2 - progress * lineHeight;
        for (int i = 0; i < count; i++) {
            float y = centerBaseline + (i - current) * lineHeight;
            // Lines wholly above or below the view are not drawn.
            if (y + fm.descent < 0 || y + fm.ascent > getHeight()) {
                continue;
            }
            canvas.drawText(mParser.getLine(i), x, y, i == current ? mCurrentPaint : mPaint);
        }
    }
}
