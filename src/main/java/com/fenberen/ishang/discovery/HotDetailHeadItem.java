/*
 * Renders the header row of a hot-detail list and drives playback from it. The constructor
 * inflates the layout and caches its views, setData copies a HotDetailHeadData's catalog into
 * them, and the play button toggles playback through PlayerManager based on the player's current
 * status. The player callbacks keep the button icon, circular progress and loading indicator in
 * step with playback. They also write isShowing, isPlaying and progressPercent back into the
 * shared data object, so setData must have run before any of them or the click handler.
 */
package com.fenberen.ishang.discovery;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemview.CircleProgress;
import com.fenberen.ishang.player.PlayerManager;

/**
 * 热门详情页头部Listview Item
 */
public class HotDetailHeadItem extends ItemBase implements View.OnClickListener {
    private SimpleDraweeView topBg;
    private TextView catalogDesc;
    private TextView comments;
    private TextView shareCount;
    private TextView hotCount;
    private TextView name;
    private TextView children;
    private TextView time;
    private ImageView playBtn;
    private HotDetailHeadData data;
    /**
     * Loading indicator shown by openPlayer and hidden again by updateProgress, updateAuto and
     * closePlayer.
     */
    private View progressBar;
    public CircleProgress progress;

    @Override
    public byte getType() {
        return 17;
    }

    @Override
    public void setData(Object obj) {
        if (obj != null) {
            // Any exception while binding, such as Color.parseColor rejecting a descColor value,
            // is caught and printed, and the views after the failing line keep their old content.
            try {
                data = (HotDetailHeadData) obj;
                topBg.setImageURI(Uri.parse(data.catalog.pic));
                comments.setText("吐槽：" + data.catalog.commentCount);
                shareCount.setText("分享：" + data.catalog.shareCount);
                name.setText(data.catalog.resName);
                children.setText("共" + data.catalog.childrenCount + "首");

                long count = data.catalog.listenCount;
                // Counts above 99999 are shown in units of 10000 with integer division, e.g.
                // 123456 becomes "12万"; 99999 is shown as is.
                hotCount.setText(count > 99999 ? count / 10000 + "万" : "" + count);

                String pUrl = null;
                // A description that is null, empty or the literal text "null" counts as missing,
                // and the catalog name is shown instead.
                if (data.catalog.resDesc != null && !data.catalog.resDesc.equals("null")
                        && !TextUtils.isEmpty(data.catalog.resDesc)) {
                    catalogDesc.setText(data.catalog.resDesc);
                } else {
                    catalogDesc.setText(data.catalog.resName);
                }
                if (data.catalog.property != null) {
                    String color = data.catalog.property.get("descColor");
                    if(color!=null){
                        catalogDesc.setTextColor(Color.parseColor(color));
                    }
                    // turnToMS also sets the time view's visibility, hiding it when
                    // fullResPlaytime is absent.
                    time.setText(turnToMS(data.catalog.property.get("fullResPlaytime")));
                    pUrl = data.catalog.property.get("fullResUrl");
                }else{
                    // Without a property map pUrl stays null, so the play layout is hidden below.
                    time.setVisibility(GONE);
                }
                // The play layout is shown only for a fullResUrl longer than 10 characters.
                if (pUrl != null && pUrl.length() > 10) {
                    findViewById(R.id.hotdetail_top_playlay).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.hotdetail_top_playlay).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public HotDetailHeadItem(Context context) {
        super(context, null);
        View.inflate(context, R.layout.hotdetail_item_top, this);
        topBg = (SimpleDraweeView) findViewById(R.id.hotdetail_top_imgbg);
        catalogDesc = (TextView) findViewById(R.id.hotdetail_top_desc);
        comments = (TextView) findViewById(R.id.hotdetail_top_comments);
        shareCount = (TextView) findViewById(R.id.hotdetail_top_sharecount);
        hotCount = (TextView) findViewById(R.id.hotdetail_top_hotcount);
        name = (TextView) findViewById(R.id.hotdetail_top_name);
        children = (TextView) findViewById(R.id.hotdetail_top_childrencount);
        time = (TextView) findViewById(R.id.hotdetail_top_time);
        playBtn = (ImageView) findViewById(R.id.hotdetail_top_play_btn);
        playBtn.setOnClickListener(this);
        progress = (CircleProgress) findViewById(R.id.hotdetail_top_play_progress);
        progressBar = findViewById(R.id.hotdetail_top_progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotdetail_top_play_btn:
                // isShowing is set by openPlayer. While it holds, the button pauses, resumes or
                // restarts according to the player status; otherwise it starts playback from this
                // row's position in listDatas.
                if (data.isShowing) {
                    Status mStatus = MusicPlayerServiceManager.getPlayerStatus();
                    PlayerManager playManager = PlayerManager.getInstance();
                    if (mStatus == Status.started) {
                        playBtn.setImageResource(R.drawable.new_play_on);
                        playManager.pause();
                    } else if (mStatus == Status.paused) {
                        playBtn.setImageResource(R.drawable.new_play_pause);
                        playManager.start();
                    } else if (mStatus == Status.preparing) {
                        // 什么都不做
                    } else {
                        if (data != null) {
                            playManager.playRing(listDatas, listDatas.indexOf(data));
                        }
                    }
                } else {
                    PlayerManager.getInstance().playRing(listDatas, listDatas.indexOf(data));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Formats a count of seconds as mm:ss with no hours field, e.g. "185" gives "03:05" and "3700"
     * gives "61:40". Empty input hides the time view and returns "00:00"; non-numeric input also
     * returns "00:00" but leaves the view visible.
     */
    private String turnToMS(String theTime) {
        try {
            if (TextUtils.isEmpty(theTime)) {
                time.setVisibility(View.GONE);
                return "00:00";
            }
            time.setVisibility(View.VISIBLE);
            int ms = Integer.valueOf(theTime);
            int m = ms / 60;
            int s = ms % 60;
            return (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "00:00";
        }
    }

    public void hiddenLoadProgress() {
        progressBar.setVisibility(GONE);
    }

    public void showLoadProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void setPlayProgress(int persent) {
        progress.setMainProgress(persent);
    }

    @Override
    public void updateProgress(int percent) {
        // Records the percent in the shared data object, then sets the icon from PlayerManager's
        // actual play state rather than from the percent.
        data.progressPercent = percent;
        if (PlayerManager.getInstance().isPlaying()) {
            playBtn.setImageResource(R.drawable.new_play_pause);
        } else {
            playBtn.setImageResource(R.drawable.new_play_on);
        }
        setPlayProgress(percent);
        hiddenLoadProgress();
    }

    @Override
    public void updateAuto() {
        super.updateAuto();
        PlayerManager playerManager = PlayerManager.getInstance();
        int currtime = playerManager.getCurrentPosition();
        int totaltime = playerManager.getDuration();
        if (playerManager.isPlaying()) {
            progress.setVisibility(VISIBLE);
            playBtn.setImageResource(R.drawable.new_play_pause);
            // Progress is current over total scaled to 0-100 plus 1, e.g. 30000 of 120000 gives
            // 25+1=26. The zero check keeps the division from running on a zero duration, and
            // positions past the end are not drawn.
            if (totaltime != 0 && currtime <= totaltime) {
                setPlayProgress(currtime * 100 / totaltime + 1);
            }
            hiddenLoadProgress();
        } else {
            // When paused mid-track (position above 0) the progress view stays visible; at
            // position 0 it keeps its current visibility.
            if (currtime > 0) {
                progress.setVisibility(VISIBLE);
                if (totaltime != 0 && currtime <= totaltime) {
                    setPlayProgress(currtime * 100 / totaltime + 1);
                }
                hiddenLoadProgress();
            }
            playBtn.setImageResource(R.drawable.new_play_on);
        }
    }

    @Override
    public void openPlayer(int position) {
        showLoadProgress();
        // Marks the row as the one the player shows, which switches onClick into pause and resume
        // mode.
        data.isShowing = true;
    }

    @Override
    public void closePlayer() {
        playBtn.setImageResource(R.drawable.new_play_on);
        setPlayProgress(0);
        data.progressPercent = 0;
        data.isShowing = false;
        data.isPlaying = false;
        hiddenLoadProgress();
    }

    @Override
    public void openPlayer(int position, boolean showAnimation) {
        if (showAnimation) {
            openPlayer(position);
        } else {
            // Without animation the spinner appears only if the player is not already playing.
            if (!PlayerManager.getInstance().isPlaying()) {
                showLoadProgress();
            }
            data.isShowing = true;
        }
    }

    @Override
    public void closePlayer(boolean showAnimimation) {
        closePlayer();
    }
}
