/*
 * Renders one ring as a list row: a cover part with name, singer, counts, tag images and rank
 * badge, plus a function panel with play progress and action buttons. setData stores an
 * ItemContentData in data, which the other methods read and update (isShowing, isPlaying,
 * progressPercent, favoriteFlag) so a rebound row can restore its panel. The player callbacks poll
 * PlayerManager to pick the play icon, progress ring, spinner and panel visibility. onClick routes
 * taps to playback, purchase, ringtone, favourite, DIY, products and danmu actions. Favourite
 * changes go to the server, then to the myFavourite preference, favList, listen history and a
 * RingFavEvent.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.RingTag;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.database.DBTableListenHistory;
import com.fenberen.ishang.discovery.ShowProductsActivity;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.event.RingFavEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AnimaUtil;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Methods that touch data (progress, panel, click and favourite handling) expect setData to have
 * bound an item first. The view registers itself as the click listener for its buttons.
 */
public class DiscoverItemContent extends ItemBase implements View.OnClickListener {

    private TextView itemName;
    private TextView itemSinger;
    private TextView itemFav;
    private TextView itemListenTimes;
    public View contentLay;    //封面部分布局
    public View functionLay;//功能部分布局
    private LinearLayout labelLay;
    private TextView cring;
    private TextView ring;
    private TextView favourite;
    private TextView diy;
    private TextView danmu;
    public ImageView playBtn;
    /**
     * Circular ring whose main value is the play percentage passed to setPlayProgress.
     */
    public CircleProgress progress;
    /**
     * Loading spinner, shown while the item is opened but the player is not yet playing.
     */
    private ProgressBar progressBar;

    /**
     * Marker made visible only when the ring's internetRingFlag equals 1.
     */
    public View internetFlag;
    /**
     * Rank badge views: the layout is hidden for negative positions, and the icon appears only for
     * the first three.
     */
    private TextView positionTv;
    private ImageView positionIcon;
    private LinearLayout postionLay;

    /**
     * Heart icon whose selected state mirrors favoriteFlag == 1. doFavourite flips it before the
     * server replies.
     */
    private ImageView favIcon;

    public View btnShow;

    /**
     * Because of the constructor cast, the view must be created with a FragmentActivity. The
     * ringtone dialog uses its support fragment manager.
     */
    private FragmentActivity context;
    /**
     * Item currently bound. It is replaced by each setData call with a non-null object, and
     * doFavourite captures it locally so late callbacks update the right item.
     */
    private ItemContentData data;
    /**
     * Number of tag images last added. setName uses it to shrink the title width, so labels must
     * be added before the name is set.
     */
    int tagNum = 0;
    private View playingIndicator;
    private TextView share;

    /**
     * Inflates the layout into this view and looks up the child views, then wires the click
     * listeners and prepares the favourite drawables. The cast throws ClassCastException for a
     * context that is not a FragmentActivity.
     */
    public DiscoverItemContent(Context context) {
        super(context);
        this.context = (FragmentActivity) context;
        inflate(context, R.layout.recommend_item_3, this);

        itemName = (TextView) findViewById(R.id.r_item3_name);
        itemSinger = (TextView) findViewById(R.id.r_item3_singer);
        itemFav = (TextView) findViewById(R.id.r_item3_favourite);
        itemListenTimes = (TextView) findViewById(R.id.r_item3_listen_times);
        contentLay = findViewById(R.id.r_item3_content_lay);
        functionLay = findViewById(R.id.r_item3_function_lay);
        labelLay = (LinearLayout) findViewById(R.id.r_item3_labels);
        cring = (TextView) findViewById(R.id.r_item3_func_setcr);
        ring = (TextView) findViewById(R.id.r_item3_func_setring);
        favourite = (TextView) findViewById(R.id.r_item3_func_addfav);
        diy = (TextView) findViewById(R.id.r_item3_func_to_diy);
        danmu = (TextView) findViewById(R.id.r_item3_func_danmu);
        playBtn = (ImageView) findViewById(R.id.r_item3_play);
        progress = (CircleProgress) findViewById(R.id.r_item3_play_progress);
        progressBar = (ProgressBar) findViewById(R.id.r_item3_progress);
        internetFlag = findViewById(R.id.internet_flag);
        positionTv = (TextView) findViewById(R.id.position_text);
        positionIcon = (ImageView) findViewById(R.id.position_icon);
        postionLay = (LinearLayout) findViewById(R.id.position_lay);
        favIcon = (ImageView) findViewById(R.id.r_item3_favourite_icon);
        btnShow = findViewById(R.id.r_item3_show_products);
        playingIndicator = findViewById(R.id.playing_indicator);
        setDefaultOnClick();
        initFavDrawable();
    }

    /**
     * Fixed type code 3 for this row kind, matching the recommend_item_3 layout it inflates.
     */
    @Override
    public byte getType() {
        return 3;
    }

    /**
     * 显示功能按钮动画
     */
    public void shownFuncAnima() {
        functionLay.setVisibility(VISIBLE);
        functionLay.startAnimation(AnimaUtil.getInstance().getForgShown());
        // Recording the flag lets setData restore the open panel when this item is bound again.
        data.isShowing = true;
    }

    /**
     * 隐藏功能按钮动画
     */
    public void hiddenFuncAnima() {
        // Clears both flags so a rebind shows the row closed. The view is set GONE before the hide
        // animation is started on it.
        data.isShowing = false;
        data.isPlaying = false;
        functionLay.setVisibility(GONE);
        functionLay.startAnimation(AnimaUtil.getInstance().getForgHidden());
    }


    /**
     * 添加labels
     */
    public void addLabels(List<RingTag> tags) {
        // A null list clears the label views in labelLay and resets tagNum.
        if (tags == null) {
            labelLay.removeAllViews();
            tagNum = 0;
        } else {
            // Old labels are removed first, so repeated calls never stack images. tagNum takes the
            // list size, which includes any null entries that addLabel skips.
            labelLay.removeAllViews();
            for (RingTag label : tags) {
                addLabel(label);
            }
            tagNum = tags.size();
        }
    }

    /**
     * For a non-null tag, adds a 25x14 dp image with a 3 dp right margin. Any exception while
     * building it is printed and that label is skipped.
     */
    private void addLabel(RingTag tag) {
        if (tag != null) {
            try {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dip2px(25), AppUtils.dip2px(14));
                lp.setMargins(0, 0, AppUtils.dip2px(3), 0);
                iv.setImageBitmap(getTagBmp(tag.name));
                labelLay.addView(iv, lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //第一次读取后缓存起来
    private Bitmap getTagBmp(String key) {
        // Looks up tagBmps by tag name. On a miss, the bitmap is decoded from the asset
        // tags/<name>.png and stored. If the asset cannot be opened, the IOException is printed,
        // nothing is cached and null is returned, so the next call tries again.
        Bitmap bmp = tagBmps.get(key);
        if (bmp == null) {
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open("tags/" + key + ".png");
                bmp = BitmapFactory.decodeStream(is);
                tagBmps.put(key, bmp);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing sits in finally so the asset stream is released on both the success path
                // and the IOException path.
                FileUtils.close(is);
            }
        }
        return bmp;
    }

    public void hiddenLoadProgress() {
        progressBar.setVisibility(GONE);
    }

    public void showLoadProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    //设置主圆点击显示进度条
    public void setPlayProgress(int persent) {
        // Also saves the percentage in data.progressPercent, which setData replays when the row is
        // rebound.
        progress.setMainProgress(persent);
        data.progressPercent = persent;
    }

    /**
     * hiddenFunction and showFunction switch between the cover and the panel without animation and
     * without touching data's flags.
     */
    public void hiddenFunction() {
        contentLay.setVisibility(VISIBLE);
        functionLay.setVisibility(GONE);
    }

    public void showFunction() {
        contentLay.setVisibility(GONE);
        functionLay.setVisibility(VISIBLE);
    }

    public void setBackGroundColor(int color) {
        contentLay.setBackgroundColor(color);
    }

    public void setName(String name) {
        itemName.setText(name);
        // screenWidth comes from NetConfig and falls back to 720 when unset; 100 dp is taken off
        // for the rest of the top row. With two tags, the name may use screenWidth - dip2px(100) -
        // 2 * dip2px(32) pixels.
        int topLayH = NetConfig.getIntConfig("screenWidth", 720) - AppUtils.dip2px(100);// top布局的宽度
        // 每个label占32dp
        itemName.setMaxWidth(topLayH - AppUtils.dip2px(32) * tagNum);
    }

    public void setSinger(String desc) {
        itemSinger.setText(desc);
    }

    /**
     * Counts above 9999 are shown in units of 万 using integer division, so 12345 and 19999 both
     * show as 1万, while 9999 shows in full.
     */
    public void setFavourite(long count) {
        String times = "";
        if (count > 9999) {
            times = count / 10000 + "万";
        } else {
            times += count;
        }
        itemFav.setText(times);
    }

    /**
     * Listen counts switch to 万 only above 99999. So 99999 shows in full, and 150000 shows as 15万
     * after truncating division.
     */
    public void setListenTimes(long count) {
        String times = "";
        if (count > 99999) {
            times = count / 10000 + "万";
        } else {
            times += count;
        }
        itemListenTimes.setText(times);
    }

    /**
     * Registers this view for every tappable child. The functionLay registration makes panel taps
     * land in onClick, where its id matches no case, so they do nothing.
     */
    public void setDefaultOnClick() {
        cring.setOnClickListener(this);
        ring.setOnClickListener(this);
        diy.setOnClickListener(this);
        favourite.setOnClickListener(this);
        danmu.setOnClickListener(this);
        functionLay.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        contentLay.setOnClickListener(this);
        favIcon.setOnClickListener(this);
        btnShow.setOnClickListener(this);
    }

    @Override
    public void setData(Object obj) {
        // A null argument leaves the previous binding untouched.
        if (obj == null) return;
        data = (ItemContentData) obj;

        updatePositionIcon();
        updateFav();

        // A row recorded as open gets its panel and saved progress back, with the spinner shown
        // while the player is not playing yet. A closed row also hides the playing indicator.
        if (data.isShowing) {
            functionLay.setVisibility(VISIBLE);
            setPlayProgress(data.progressPercent);
            if (PlayerManager.getInstance().isPlaying()) {
                hiddenLoadProgress();
            } else {
                showLoadProgress();
            }
        } else {
            functionLay.setVisibility(GONE);
            playingIndicator.setVisibility(GONE);
        }

        if (data.ring != null) {
            // Labels go in before the name because setName sizes the title from tagNum.
            addLabels(data.ring.tag);
            setName(data.ring.resName);
            setSinger(data.ring.singer);
            setListenTimes(data.ring.listenCount);
            setFavourite(data.ring.faviorCount);

            if (data.ring.flag.internetRingFlag == 1) {
                internetFlag.setVisibility(VISIBLE);
            } else {
                internetFlag.setVisibility(GONE);
            }
        }
    }

    /**
     * An id listed in favList forces favoriteFlag to 1, but its absence never clears the flag. The
     * icon then follows the flag.
     */
    private void updateFav() {
        if (favList.contains("" + data.ring.resId)) {
            data.ring.flag.favoriteFlag = 1;
        }
        favIcon.setSelected(data.ring.flag.favoriteFlag == 1 ? true : false);
    }

    /**
     * Positions are zero based. Position 0 shows "1" with the first-place icon and the highlight
     * color, and 1 and 2 work the same way. Position 4 shows "5" with no icon and the normal
     * color. Negative positions hide the badge.
     */
    private void updatePositionIcon() {
        if (data.position >= 0) {
            postionLay.setVisibility(VISIBLE);
            // The addition runs before the string append, so position 4 gives "5", not "41".
            String numStr = data.position + 1 + "";
            switch (data.position) {
                case 0:
                    positionIcon.setVisibility(VISIBLE);
                    positionIcon.setImageResource(R.drawable.icon_number_one);
                    positionTv.setTextColor(getResources().getColor(R.color.rank_highlight_text_color));
                    break;
                case 1:
                    positionIcon.setVisibility(VISIBLE);
                    positionIcon.setImageResource(R.drawable.icon_number_two);
                    positionTv.setTextColor(getResources().getColor(R.color.rank_highlight_text_color));
                    break;
                case 2:
                    positionIcon.setVisibility(VISIBLE);
                    positionIcon.setImageResource(R.drawable.icon_number_three);
                    positionTv.setTextColor(getResources().getColor(R.color.rank_highlight_text_color));
                    break;
                default:
                    positionIcon.setVisibility(GONE);
                    positionTv.setTextColor(getResources().getColor(R.color.rank_normal_text_color));
                    break;

            }
            positionTv.setText(numStr);
        } else {
            postionLay.setVisibility(GONE);
        }
    }

    /**
     * Any progress report makes the panel visible, picks the pause or play icon from the player
     * state and hides the spinner.
     */
    @Override
    public void updateProgress(int percent) {
        if (functionLay.getVisibility() != View.VISIBLE) {
            functionLay.setVisibility(View.VISIBLE);
        }

        if (PlayerManager.getInstance().isPlaying()) {
            playBtn.setImageResource(R.drawable.item_play_pause);
        } else {
            playBtn.setImageResource(R.drawable.item_play_on);
        }

        setPlayProgress(percent);
        hiddenLoadProgress();
    }

    @Override
    public void updateAuto() {
        super.updateAuto();
        PlayerManager playerManager = PlayerManager.getInstance();
        int currTime = playerManager.getCurrentPosition();
        int totalTime = playerManager.getDuration();
        // Percent stays 0 without a known duration or when the position is past it. Otherwise, for
        // example, 30000 of 60000 gives 30000*100/60000 + 1 = 51.
        int percent = 0;
        if (totalTime > 0 && currTime <= totalTime) {
            percent = (currTime * 100 / totalTime) + 1;
        }

        // While playing: pause icon, live progress, panel shown, indicator hidden.
        if (playerManager.isPlaying()) {
            playBtn.setImageResource(R.drawable.item_play_pause);
            setPlayProgress(percent);
            hiddenLoadProgress();
            if (functionLay.getVisibility() != View.VISIBLE) {
                functionLay.setVisibility(View.VISIBLE);
            }
            playingIndicator.setVisibility(View.GONE);
        } else {
            // Not playing but with a position: progress is kept. Only when the service reports
            // paused is the panel swapped for the playing indicator.
            if (currTime > 0) {
                setPlayProgress(percent);
                hiddenLoadProgress();
                if (MusicPlayerServiceManager.getPlayerStatus() == Status.paused) {
                    functionLay.setVisibility(View.GONE);
                    playingIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                // A position of 0 while not playing is treated as loading, so the panel is shown
                // with the spinner.
                playingIndicator.setVisibility(View.GONE);
                if (functionLay.getVisibility() != View.VISIBLE) {
                    functionLay.setVisibility(View.VISIBLE);
                }
                showLoadProgress();
            }
            // Both non-playing branches end with the play icon.
            playBtn.setImageResource(R.drawable.item_play_on);
        }

    }

    /**
     * Animates the panel in only when playback has already started. Otherwise just the spinner is
     * shown, and the panel appears later through updateProgress or updateAuto. isShowing is set in
     * both cases.
     */
    @Override
    public void openPlayer(int position) {
        if (PlayerManager.getInstance().isPlaying()) {
            shownFuncAnima();
            hiddenLoadProgress();
            playBtn.setImageResource(R.drawable.item_play_pause);
        } else {
            showLoadProgress();
        }
        data.isShowing = true;
    }

    /**
     * Hides the panel with animation only when it is visible. It then shows the playing indicator
     * if the player's current ring equals this row's ring.
     */
    @Override
    public void closePlayer() {
        super.closePlayer();

        if (functionLay.getVisibility() == View.VISIBLE) {
            hiddenFuncAnima();
        }

        if (PlayerManager.getInstance().getCurrentRing() != null && PlayerManager.getInstance().getCurrentRing().equals(data.ring)) {
            playingIndicator.setVisibility(VISIBLE);
        } else {
            playingIndicator.setVisibility(GONE);
        }
    }

    /**
     * With animation, this delegates to openPlayer(int). Without it, the panel is set visible
     * directly when playing. Either way, the playing indicator follows whether the current ring
     * equals data.ring.
     */
    @Override
    public void openPlayer(int position, boolean showAnimation) {
        if (showAnimation) {
            openPlayer(position);
        } else {
            if (PlayerManager.getInstance().isPlaying()) {
                hiddenLoadProgress();
                functionLay.setVisibility(View.VISIBLE);
            } else {
                showLoadProgress();
            }
            data.isShowing = true;
        }
        if (PlayerManager.getInstance().getCurrentRing() != null && PlayerManager.getInstance().getCurrentRing().equals(data.ring)) {
            playingIndicator.setVisibility(VISIBLE);
        } else {
            playingIndicator.setVisibility(GONE);
        }
    }

    /**
     * The non-animated path only clears the flags and hides the panel. Unlike closePlayer(), it
     * neither calls super.closePlayer nor updates the playing indicator.
     */
    @Override
    public void closePlayer(boolean showAnimi) {
        if (showAnimi) {
            closePlayer();
        } else {
            data.isShowing = false;
            data.isPlaying = false;
            functionLay.setVisibility(GONE);
        }
    }

    /**
     * pause and resume only swap the button icon; they change neither data nor the panel.
     */
    @Override
    public void pause() {
        try {
            playBtn.setImageResource(R.drawable.item_play_on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            playBtn.setImageResource(R.drawable.item_play_pause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless clickAble() returns true, then dispatches on the tapped view's id. Most
     * branches record an analytics event only when data.flag_um is set.
     */
    @Override
    public void onClick(View v) {
        if (clickAble()) {
            switch (v.getId()) {
                case R.id.r_item3_content_lay: // 播放
                    // myFavourite holds favourited ids as a comma-separated string, since each add
                    // appends resId and a comma. When present, it decides the favourite button's
                    // drawable and overwrites favoriteFlag; when absent, the existing flag is
                    // used.
                    String favStr = SPUtil.getStringConfig(context, "myFavourite", null);
                    if (favStr != null) {
                        try {// 如果收藏的集合中包含当前资源。
                            if (SPUtil.hasId(favStr, data.ring.resId)) {
                                favourite.setCompoundDrawables(null, favourited, null, null);
                                data.ring.flag.favoriteFlag = 1;
                            } else {
                                favourite.setCompoundDrawables(null, addfav, null, null);
                                data.ring.flag.favoriteFlag = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (data.ring != null && data.ring.flag != null && data.ring.flag.favoriteFlag == 1) {
                            favourite.setCompoundDrawables(null, favourited, null, null);
                        } else {
                            favourite.setCompoundDrawables(null, addfav, null, null);
                        }
                    }
                    // After the play state toggles, the source is reported with flag_um, or with
                    // the ring name when flag_um is null. The ring is then added to listen
                    // history.
                    playOrPause();
                    if (data.flag_um != null) {
                        System.out.println("===>>>data.flag:" + data.flag_um);
                        AppUtils.onUMengEvent(getContext(), "activity_source_online", data.flag_um);
                        CountlyHelper.recordEvent(getContext(), "activity_source_play", data.flag_um);
                    } else {
                        CountlyHelper.recordEvent(getContext(), "activity_source_play", data.ring.resName);
                    }
                    DBTableListenHistory.instance().addData(data.ring);
                    break;
                case R.id.r_item3_play:// 播放
                    // Status is read after playOrPause, so started records a play event and paused
                    // records a stop event.
                    playOrPause();
                    if (data.flag_um != null) {
                        if (MusicPlayerServiceManager.getPlayerStatus() == Status.started) {
                            CountlyHelper.recordEvent(getContext(), "activity_source_play", data.flag_um);
                        } else if (MusicPlayerServiceManager.getPlayerStatus() == Status.paused) {
                            CountlyHelper.recordEvent(getContext(), "activity_source_stop", data.flag_um);
                        }
                    }

                    break;
                case R.id.r_item3_func_setcr:// 设为彩铃
                    // Proceeds only when EventHelper.isRubbish returns false for this key and 700.
                    // A mobileSource of 3 without login leads to the login dialog.
                    if (!EventHelper.isRubbish(getContext(), "item_set_cr", 700)) {
                        UserInfo userinfo = UserInfoManager.getInstance().getUserInfo();
                        if (userinfo.mobileSource == 3 && !UserInfoManager.getInstance().isLogin()) {
                            ActivityFuncManager.runToLoginDialog(context);
                        } else {
                            // Third-party accounts (thirdAccountType above 0 or type 6) with no
                            // mobile number are sent to phone binding. The early return skips the
                            // purchase dialog and its events.
                            boolean isThirdLogin = userinfo.thirdAccountType > 0 || userinfo.type == 6;
                            if (isThirdLogin) {//三方登录
                                if (AppUtils.isEmptyMobileNum(userinfo.mobile)) {
                                    ActivityFuncManager.runtoBindPhone(context);
                                    return;
                                }
                            }
                            LocalDialogManager.cringPurchaseDialog(data.ring, context, data.flag_um);
                            if (data.flag_um != null) {
                                AppUtils.onUMengEvent(getContext(), "activity_source_order", data.flag_um);
                                CountlyHelper.recordEvent(getContext(), "activity_source_order", data.flag_um);
                            }
                        }
                    }
                    break;
                case R.id.r_item3_func_setring:// 设为铃声
                    synchronized (data.ring) {
                        DialogManager.showRingtonesDialog(context, data.ring, data.flag_um, null, context.getSupportFragmentManager());
                        if (data.flag_um != null) {
                            AppUtils.onUMengEvent(getContext(), "activity_source_set_ring", data.flag_um);
                            CountlyHelper.recordEvent(getContext(), "activity_source_ring", data.flag_um);
                        }
                    }
                    break;
                // Both the heart icon and the panel button toggle the favourite. Users who are not
                // logged in get the login dialog instead.
                case R.id.r_item3_favourite_icon: //收藏图标
                case R.id.r_item3_func_addfav: //收藏按钮
                    if (!EventHelper.isRubbish(getContext(), "item_set_fav", 700)) {
                        if (UserInfoManager.getInstance().isLogin()) {//已登录
                            doFavourite(data.ring);
                            if (data.flag_um != null) {
                                AppUtils.onUMengEvent(getContext(), "activity_source_favourite", data.flag_um);
                            }
                        } else {
                            ActivityFuncManager.runToLoginDialog(getContext());
                        }
                    }
                    break;
                case R.id.r_item3_show_products:
                    if (data.flag_um != null) {
                        CountlyHelper.recordEvent(getContext(), "activity_source_show_products", data.flag_um);
                    }
                    gotoShowProducts();
                    break;
                case R.id.r_item3_func_to_diy: // 跳转diy
                    goToDiy();
                    if (data.flag_um != null) {
                        CountlyHelper.recordEvent(getContext(), "activity_source_scissors", data.flag_um);
                    }
                    break;
                case R.id.r_item3_func_danmu: //点击弹幕按钮
                    if (data.flag_um != null) {
                        CountlyHelper.recordEvent(getContext(), "activity_source_barrage", data.flag_um);
                    }
                    gotoDanmu(true);
                    break;
            }
        }
    }

    /**
     * Only rings with a positive resId open ShowProductsActivity, which receives the ring under
     * the key "ring". Others get a toast.
     */
    private void gotoShowProducts() {
        if (data.ring.resId > 0) {
            Intent intent = new Intent(getContext(), ShowProductsActivity.class);
            intent.putExtra("ring", data.ring);
            context.startActivity(intent);
        } else {
            ToastUtil.showToast("此资源暂无相关秀作品");
        }
    }

    /**
     * DIY cutting also needs a positive resId; otherwise a toast is shown.
     */
    private void goToDiy() {
        synchronized (data) {
            if (data.ring.resId > 0) {
                CrDIYCutManager.jumpToDIY(getContext(), data.ring.resId);
            } else {
                ToastUtil.showToast("此资源不支持小剪刀");
            }
        }
    }

    /**
     * The current item is captured in a final local so server callbacks finish on the item that
     * was tapped, even if this view has since been bound to another. The icon flips right away,
     * and on error updateFav resets it from the flag.
     */
    private void doFavourite(Ring ring) {
        final ItemContentData data = this.data;
        if (ring != null && ring.flag != null) {
            // The flag on data.ring decides between deleting and adding.
            if (data.ring.flag.favoriteFlag == 1) {//已收藏，删除
                favIcon.setSelected(false);
                CmdDelFavorite cmd = new CmdDelFavorite();
                cmd.request.resId = ring.resId;
                cmd.request.resType = ring.resType;
                NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                    protected void networkEnd(Object cmdObj) {
                        ToastUtil.showToast(context.getString(R.string.del_fav_succeed));
                        data.ring.flag.favoriteFlag = 0;
                        // The count text changes only while this view still shows the same item.
                        // faviorCount itself is not changed here.
                        if (data == DiscoverItemContent.this.data) setFavourite(data.ring.faviorCount - 1);
                        DBTableListenHistory.instance().updateData(data.ring);
                        // The id is removed from the stored list only when such a list exists.
                        String str = SPUtil.getStringConfig(context, "myFavourite", null);
                        if (str != null) {
                            SPUtil.setConfig(context, "myFavourite", SPUtil.removeId(str, data.ring.resId));
                        }
                        CountlyHelper.recordEvent(context, "activity_source_collect_cancel", data.flag_um);
                        // favList must drop the id before the event is posted. Otherwise updateFav
                        // in onEvent would set the flag back to 1.
                        favList.remove("" + data.ring.resId);
                        EventBus.getDefault().post(new RingFavEvent(data.ring.resId, false));
                    }

                    protected void networkError(Object cmdObj, String resCode, String resInfo) {
                        ToastUtil.showToast(resInfo == null ? context.getString(R.string.del_fav_err) : resInfo);
                        // Result code 51, or a message containing 已收藏, is taken to mean the ring
                        // is already favourited. The flag is set to 1 and the id is appended to
                        // myFavourite if it is not there.
                        if ("51".equals(resCode) || (resInfo != null && resInfo.contains("已收藏"))) {
                            data.ring.flag.favoriteFlag = 1;
                            String str = SPUtil.getStringConfig(context, "myFavourite", "");
                            if (!SPUtil.hasId(str, data.ring.resId)) {
                                str += data.ring.resId + ",";
                            }
                            SPUtil.setConfig(context, "myFavourite", str);
                            DBTableListenHistory.instance().updateData(data.ring);
                        }
                        // Resyncs the icon of this view's current item with its flag, which undoes
                        // the early toggle for other errors.
                        updateFav();
                    }
                });
            } else {//添加
                favIcon.setSelected(true);
                CmdFavorite cmd = new CmdFavorite();
                cmd.request.resId = ring.resId;
                cmd.request.resType = ring.resType;
                NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                    protected void networkEnd(Object cmdObj) {
                        ToastUtil.showToast(context.getString(R.string.add_fav_succeed));
                        data.ring.flag.favoriteFlag = 1;
                        if (data == DiscoverItemContent.this.data) setFavourite(data.ring.faviorCount + 1);
                        DBTableListenHistory.instance().updateData(data.ring);
                        String str = SPUtil.getStringConfig(context, "myFavourite", "");
                        // Appends resId and a comma to the stored list, starting from an empty
                        // string when none is stored.
                        SPUtil.setConfig(context, "myFavourite", str + data.ring.resId + ",");
                        favList.add("" + data.ring.resId);
                        CountlyHelper.recordEvent(context, "activity_source_collect", data.flag_um);
                        EventBus.getDefault().post(new RingFavEvent(data.ring.resId, true));
                    }

                    protected void networkError(Object cmdObj, String resCode, String resInfo) {
                        ToastUtil.showToast(resInfo == null ? context.getString(R.string.add_fav_err) : resInfo);
                        // Handles an already-favourited reply the same way as the delete path.
                        if ("51".equals(resCode) || (resInfo != null && resInfo.contains("已收藏"))) {
                            data.ring.flag.favoriteFlag = 1;
                            String str = SPUtil.getStringConfig(context, "myFavourite", "");
                            if (!SPUtil.hasId(str, data.ring.resId)) {
                                str += data.ring.resId + ",";
                            }
                            SPUtil.setConfig(context, "myFavourite", str);
                            DBTableListenHistory.instance().updateData(data.ring);
                        }
                        updateFav();
                    }
                });
            }
        }
    }

    /**
     * Handles a posted RingFavEvent that names this item's resId. favoriteFlag and faviorCount
     * move by one in the event's direction, so true raises a count of 10 to 11, then the icon is
     * refreshed. The count text is left as is until the next setData. Other ids and unbound rows
     * are ignored.
     */
    public void onEvent(RingFavEvent event) {
        if (data != null && data.ring != null) {
            if (data.ring.resId == event.resId) {
                if (event.isFav) {
                    data.ring.flag.favoriteFlag = 1;
                    data.ring.faviorCount += 1;
                } else {
                    data.ring.flag.favoriteFlag = 0;
                    data.ring.faviorCount -= 1;
                }
                updateFav();
            }
        }
    }

    /**
     * 初始化收藏图标信息
     */
    Drawable favourited, addfav;

    /**
     * setCompoundDrawables uses a drawable's existing bounds, so both drawables get the add icon's
     * minimum size here. The favourite button switches between them in onClick.
     */
    private void initFavDrawable() {
        favourited = context.getResources().getDrawable(R.drawable.favourited);
        addfav = context.getResources().getDrawable(R.drawable.item_add_fav);
        Rect rect = new Rect(0, 0, addfav.getMinimumWidth(), addfav.getMinimumHeight());
        addfav.setBounds(rect);
        favourited.setBounds(rect);
    }

}
