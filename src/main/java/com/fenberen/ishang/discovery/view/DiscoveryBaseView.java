/*
 * Base for discovery pages: it inflates a shared frame with a content container, a progress
 * animation and an empty tip, and subclasses fill the container through setContentView. Pages are
 * set up lazily. The first onSeleted posts initialize to the calling thread's Looper, and later
 * selections call updateUI only when isBlank reports an empty page. setCatalog must be called
 * before the first selection, since subclasses read topCatalog in initialize.
 */
package com.fenberen.ishang.discovery.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AnimaUtil;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.NetworkUtil;

import java.util.ArrayList;

public abstract class DiscoveryBaseView extends LinearLayout {

    /** 上下文 **/
    protected Context context;

    // 所有被添加的view
    private ArrayList<View> addedViews = new ArrayList<>();
    private LinearLayout mainLay;
    private View progress;
    private ImageView progress_anim;

    /**
     * Set only after initialize has run, inside the delayed message.
     */
    private boolean isInited = false;
    protected Catalog topCatalog;

    /**
     * 页面被选中时调用，首次调用时延迟执行initialize()，之后页面为空时刷新数据
     */
    public void onSeleted() {
        if (isInited) {
            if (isBlank()) {
                updateUI();
            }
        } else {
            // Bound to the calling thread's Looper, so initialize runs on that thread about 10 ms
            // later rather than inside onSeleted.
            Handler handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    initialize();
                    isInited = true;
                }
            };
            handler.sendEmptyMessageDelayed(0, 10);
        }
    }

    /**
     * 初始化，页面首次被选中时执行
     */
    protected abstract void initialize();

    protected abstract void updateUI();

    protected abstract boolean isBlank();

    public void setCatalog(Catalog catalog) {
        this.topCatalog = catalog;
    }

    public Catalog getCatalog() {
        return this.topCatalog;
    }

    public DiscoveryBaseView(Context context) {
        super(context);
        this.context = context;
        // The base layout is inflated before initView looks up its children, so those lookups can
        // find them.
        inflate(context, R.layout.view_main_base, this);
        initView();
    }

    /**
     * 显示空白提示
     */
    public void showEmptyTip() {
        View emptyTip = findViewById(R.id.base_empty_tip);
        if (emptyTip != null) {
            emptyTip.setVisibility(View.VISIBLE);
            TextView tipTextView = (TextView) findViewById(R.id.click_fresh);
            ImageView tipImg = (ImageView) findViewById(R.id.empty_tip_img);
            // Offline shows the no-network text and image; online shows a tap-to-refresh prompt.
            if (!NetworkUtil.isNetworkConnectivity(getContext())) {
                tipTextView.setText("似乎没有网络哦~(>_<)~");
                tipImg.setImageResource(R.drawable.empty_tip);
            } else {
                tipTextView.setText("点击刷新");
                tipImg.setImageResource(R.drawable.icon_empty_tips);
            }
            emptyTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while offline do nothing; otherwise the subclass reloads through
                    // updateUI.
                    if (NetworkUtil.isNetworkConnectivity(getContext())) {
                        updateUI();
                    }
                }
            });
        }
    }

    /**
     * 隐藏空白提示
     */
    public void hiddenEmptyTip() {
        View emptyTip = findViewById(R.id.base_empty_tip);
        if (emptyTip != null) {
            emptyTip.setVisibility(View.GONE);
        }
    }

    /**
     * 标题
     */
    public String title() {
        String title = "";
        if (topCatalog != null) {
            title = topCatalog.resName;
            // The catalog named "动态" is shown under the title "作品"; with no catalog the title is
            // an empty string.
            if ("动态".equals(topCatalog.resName)) {
                title = "作品";
            }
        }
        return title;
    }

    /**
     * 初始化基础控件
     */
    private void initView() {
        mainLay = (LinearLayout) this.findViewById(R.id.main_base_lay);
        progress = findViewById(R.id.main_progress);
        progress_anim = (ImageView) findViewById(R.id.progress_anim);
    }

    protected void setContentView(int layID) {
        setContentView(View.inflate(context, layID, null));
    }

    /**
     * 设置主内容区域
     */
    protected void setContentView(View contentView) {
        for (View view : addedViews) {
            mainLay.removeView(view);
        }
        // The new content fills the container and fades in; any view added by an earlier call has
        // just been removed.
        mainLay.addView(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentView.startAnimation(AnimaUtil.getInstance().getAlphalShown());
        // Only the new view is kept, so the next call removes exactly this one.
        addedViews.clear();
        addedViews.add(contentView);
        progress.setVisibility(View.GONE);
    }

    /**
     * 设置状态栏的高度
     */
    protected void setStatusBar(){
        // Only on API 19 and later is the status_bar view resized to the status bar height; older
        // versions keep the height from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View top = findViewById(R.id.status_bar);
            ViewGroup.LayoutParams lp = top.getLayoutParams();
            lp.height = AppUtils.getStatusBarHeight(getContext());
            top.setLayoutParams(lp);
        }
    }

    /**
     * 显示进度条，显示在数据加载的过程中
     */
    public void showProgress() {
        // The progress_anim background must be an AnimationDrawable, or the cast on the next line
        // fails.
        progress.setVisibility(View.VISIBLE);
        ((AnimationDrawable) progress_anim.getBackground()).start();
    }

    /**
     * 隐藏进度条，数据加载结束后调用
     */
    public void hiddenProgress() {
        progress.setVisibility(View.GONE);
        // Clears any running animation, then plays the fade-out animation on the now hidden view.
        progress.clearAnimation();
        progress.startAnimation(AnimaUtil.getInstance().getAlphalHidden());
    }
}
