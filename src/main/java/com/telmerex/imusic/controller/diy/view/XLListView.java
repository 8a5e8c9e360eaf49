/*
 * Adds a pull-down header and a pull-up footer to a ListView. onTouchEvent turns finger movement
 * into header height or footer bottom margin. On release it either starts a refresh or a load
 * through IXListViewListener, or lets a Scroller animate the area back, which computeScroll
 * applies frame by frame. mPullRefreshing and mPullLoading block repeat callbacks until they are
 * cleared. The view registers itself as the ListView's scroll listener and forwards events to the
 * listener that callers supply.
 */
package com.telmerex.imusic.controller.diy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表；刷新、加载完后由调用方 stopRefresh / stopLoadMore
 */
public class XLListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Each callback fires once per start. Another onRefresh or onLoadMore comes only after the
     * matching flag is cleared, by the stop methods or, for loading, by re-enabling pull load.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header uses all three states. The footer uses NORMAL and READY for the hint and LOADING
     * for the spinner.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /**
     * Stored in mScrollBack so computeScroll knows whether the Scroller's Y is a header height or
     * a footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** 上拉超过这么多像素松手即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /** 拖动距离与露出高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no previous Y is known. It is reset whenever a gesture ends.
     */
    private float mLastY = -1;
    private final Scroller mScroller;
    private int mScrollBack;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private final LinearLayout mHeaderView;
    private final View mHeaderContent;
    private final View mHeaderArrow;
    private final View mHeaderProgress;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private int mHeaderState = STATE_NORMAL;
    /**
     * Full height of the header content. It is the threshold for READY and the height kept while
     * refreshing, and it stays 0 until the first layout.
     */
    private int mHeaderViewHeight;
    private boolean mPullRefreshing = false;

    private final View mFooterView;
    private final View mFooterContent;
    private final View mFooterProgress;
    private final TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    private final Animation mRotateUp;
    private final Animation mRotateDown;

    public XLListView(Context context) {
        this(context, null);
    }

    public XLListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        // Registers on the superclass directly, because this class overrides setOnScrollListener
        // to store the caller's listener instead.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = new LinearLayout(context);
        View header = inflater.inflate(R.layout.diy_xlistview_header, mHeaderView, false);
        // The inner header starts at height 0, so it is hidden until a pull grows it.
        mHeaderView.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_sanglass);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_time);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        mHeaderProgress.setVisibility(INVISIBLE);
        addHeaderView(mHeaderView);
        // Measures the header content once after layout. Before that, a pull goes to READY as soon
        // as any height shows.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 头部内容应有固定高度；量不到时按60dp
                mHeaderViewHeight = mHeaderContent.getHeight() > 0 ? mHeaderContent.getHeight()
                        : (int) (60 * getResources().getDisplayMetrics().density);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // The footer content's parent in this layout must be a LinearLayout, because
        // setFooterVisible and the margin methods cast its LayoutParams to that type.
        mFooterView = inflater.inflate(R.layout.diy_xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_sanglass);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer stays collapsed until setPullLoadEnable(true).
        setFooterVisible(false);
        setFooterState(STATE_NORMAL);

        // Flips the arrow 180 degrees in 180 ms. fillAfter keeps it flipped while the header is
        // READY.
        mRotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUp.setDuration(180);
        mRotateUp.setFillAfter(true);
        mRotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDown.setDuration(180);
        mRotateDown.setFillAfter(true);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，且要在 setAdapter 之前加
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否可加载更多：可以时显示底部，上拉或点它都会加载
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            setFooterVisible(false);
            mFooterView.setOnClickListener(null);
        } else {
            // Re-enabling clears an unfinished load, so a load that never got stopLoadMore does
            // not block new ones.
            mPullLoading = false;
            setFooterVisible(true);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // Shows the time of the last finished refresh, such as 14:05, using the default
            // locale.
            mHeaderTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
            // mPullRefreshing is now false, so the header animates fully closed.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The caller's listener only receives forwarded events; this view stays the ListView's
        // real listener.
        mScrollListener = l;
    }

    private void setFooterVisible(boolean visible) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        // Height 0 together with GONE makes the hidden footer row take no space.
        lp.height = visible ? LayoutParams.WRAP_CONTENT : 0;
        mFooterContent.setLayoutParams(lp);
        mFooterContent.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setHeaderState(int state) {
        // The early return keeps the arrow animation from restarting on each move event within the
        // same state.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_LOADING) {
            mHeaderArrow.clearAnimation();
            mHeaderArrow.setVisibility(INVISIBLE);
            mHeaderProgress.setVisibility(VISIBLE);
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrow.setVisibility(VISIBLE);
            mHeaderProgress.setVisibility(INVISIBLE);
            if (state == STATE_READY) {
                mHeaderArrow.startAnimation(mRotateUp);
                mHeaderHint.setText(R.string.xlistview_header_hint_ready);
            } else {
                // The arrow is rotated back down only when leaving READY. Coming from LOADING,
                // clearAnimation resets it upright.
                if (mHeaderState == STATE_READY) {
                    mHeaderArrow.startAnimation(mRotateDown);
                } else {
                    mHeaderArrow.clearAnimation();
                }
                mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            }
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
        mFooterHint.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
        // In LOADING the hint text is set to normal but hidden behind the spinner.
        mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    private int getHeaderVisibleHeight() {
        // The visible height is the inner child's layout height, not the wrapper's.
        return ((LinearLayout.LayoutParams) mHeaderView.getChildAt(0).getLayoutParams()).height;
    }

    private void setHeaderVisibleHeight(int height) {
        View header = mHeaderView.getChildAt(0);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        // Clamped at zero, so pushing up past closed keeps the header closed.
        lp.height = Math.max(height, 0);
        header.setLayoutParams(lp);
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        // Clamped at zero, like the header height.
        lp.bottomMargin = Math.max(margin, 0);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The delta is added to the current height. With a full height of 120, a height of 100
        // plus 30 gives 130, which is READY.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list at its first row so the growing header stays in view.
        setSelection(0);
    }

    /**
     * 松手后收起：刷新中收到正好露出整个头部，否则全部收起
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // No animation when the header is closed. While refreshing, a header at or below full
        // height stays where it is.
        if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
            return;
        }
        int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        // Animates from the current height by the difference. For example, height 200 while
        // refreshing with a full height of 120 moves by -80 over 400 ms.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // The redraw leads to computeScroll, which applies each step.
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = getFooterBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // The threshold is 50 raw pixels of margin, not scaled by density.
            setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // Animates the margin back to 0.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Stops the footer click and the release handler from starting a second load while one is
        // running.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the last Y when no down event was seen, so the first delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates do not change when the list content shifts as the header
                // grows.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, a downward drag or any drag while the header shows resizes the
                // header. Dragging 90px down reveals 90 / 1.8 = 50px.
                if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped, so moving the finger up 90px adds 50px of footer
                    // margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any action other than down or move ends the gesture, including up and cancel.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only when none is running and the header is pulled past its
                    // full height.
                    if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // Animates to the full height while refreshing, otherwise closes the header.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // A load starts only when the footer margin is pulled past 50px and pull load
                    // is enabled.
                    if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always reaches ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation runs. Each frame applies the current Y and requests
        // another frame until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forwarded only when a caller has set a listener.
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            // Forwarded the same way as scroll state changes.
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
