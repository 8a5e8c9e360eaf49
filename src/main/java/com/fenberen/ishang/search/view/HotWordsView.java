/*
 * Lays out hot-search words as clickable text items that wrap into horizontal rows inside the
 * inflated container. setHotWords measures each word with a Paint and fills rows left to right,
 * optionally stopping once maxLines rows exist. Each item passes clicks to the registered
 * HotWordClickListener and records an analytics event. setMaxLines applies from the next
 * setHotWords call, while the listener is read at click time.
 */
package com.fenberen.ishang.search.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;

import java.util.List;

public class HotWordsView extends LinearLayout {

    private ViewGroup container;
    private int itemMargins;
    private int lineMargins;
    private List<String> hotWords;
    private HotWordClickListener hotWordClickListener;
    /**
     * A value of 0 or less means no row limit; only a positive value makes setHotWords count rows.
     */
    private int maxLines = -1;//最大显示的行数

    public HotWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HotWordsView);
        // Reads index 0 of the HotWordsView styleable as the row limit, falling back to -1 when
        // the attribute is absent.
        maxLines = typedArray.getInt(0, -1);//默认-1
        typedArray.recycle();
        init(context);
    }

    public HotWordsView(Context context) {
        super(context);
        init(context);
    }

    public void setOnHotWordClickLisener(HotWordClickListener hotWordClickListener) {
        this.hotWordClickListener = hotWordClickListener;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    private void init(Context context) {
        View.inflate(context, R.layout.hot_search_view, this);
        container = (ViewGroup) findViewById(R.id.container);
        // These are pixel values converted from dp: itemMargins is the gap right of each word, and
        // lineMargins is the gap above every row after the first.
        itemMargins = AppUtils.dip2px(9);
        lineMargins = AppUtils.dip2px(15);
    }

    public void setHotWords(final List<String> hotWords) {
        this.hotWords = hotWords;
        // The width is read at call time, so the container must already be measured; before layout
        // getWidth() is 0 and each word ends up on its own row.
        final int maxWidth = container.getWidth() - container.getPaddingRight()
                - container.getPaddingLeft();
        int leftWidth = maxWidth;
        int linesCount = 1;
        Paint paint = new Paint();

        // A throwaway item inflated from the same layout as real items supplies the text size and
        // horizontal padding, so measurement matches what is drawn.
        TextView tempTextView = (TextView) View.inflate(this.getContext(), R.layout.hot_text_view, null);
        final int widthPadding = tempTextView.getCompoundPaddingLeft() + tempTextView.getCompoundPaddingRight();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, itemMargins, 0);
        paint.setTextSize(tempTextView.getTextSize());

        // Clearing first makes a repeated call replace the words instead of appending to them.
        container.removeAllViews();
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(linearLayout);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, lineMargins, 0, 0);

        for (String hotWord : hotWords) {
            float itemWidth = paint.measureText(hotWord) + widthPadding;
            // With itemMargins of 9 px and 300 px free, a 100 px word fits and leaves
            // (int)(300-100+0.5)-9 = 191; a 120 px word then leaves 62; an 80 px word fails this
            // test and starts a new row.
            if (leftWidth > itemWidth) {
                addItemView(linearLayout, params, hotWord);
            } else {
                //限制热词行数
                if (maxLines > 0) {
                    // The first row counts as one, so with maxLines 2 the word that would open a
                    // third row ends the loop and all later words are dropped.
                    linesCount++;
                    if (linesCount > maxLines) break;
                }
                //修改前一个的margins
                resetTextViewMarginsRight(linearLayout);
                //新行
                linearLayout = new LinearLayout(this.getContext());
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                addItemView(linearLayout, params, hotWord);
                container.addView(linearLayout);

                leftWidth = maxWidth;
            }
            // This rounds the remaining width and reserves the word's right margin.
            leftWidth = (int) (leftWidth - itemWidth + 0.5F) - itemMargins;
        }
        //重置一下结尾textview的margin，保持居左
        resetTextViewMarginsRight(linearLayout);
    }

    /**
     * @param parentViewGroup 需要重新设置子view的
     */
    private void resetTextViewMarginsRight(ViewGroup parentViewGroup) {
        // ViewGroup.getChildAt returns null for index -1, so an empty row is left untouched.
        TextView tempTextView = (TextView) parentViewGroup.getChildAt(parentViewGroup.getChildCount() - 1);
        if (tempTextView != null) {
            // Fresh WRAP_CONTENT params replace the shared ones, clearing the right margin for
            // this item only.
            tempTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

    }

    private void addItemView(ViewGroup parentViewGroup, LayoutParams params, String hotWord) {
        TextView tvItem = (TextView) View.inflate(this.getContext(), R.layout.hot_text_view, null);
        tvItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotWordClickListener != null) {
                    String word = tvItem.getText().toString();
                    hotWordClickListener.onHotWordClick(word);
                    // The event value is the 1-based position of the first matching entry in
                    // hotWords plus the word, e.g. "3_foo"; a word missing from the list gives
                    // "0_".
                    CountlyHelper.recordEvent(getContext(), "activity_search_hotword", (hotWords.indexOf(word) + 1) + "_" + word);
                }
            }
        });
        tvItem.setText(hotWord);
        parentViewGroup.addView(tvItem, params);
    }

    public static interface HotWordClickListener {
        public void onHotWordClick(String text);
    }
}
