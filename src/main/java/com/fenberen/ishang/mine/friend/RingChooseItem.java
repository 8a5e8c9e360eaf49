/*
 * Draws one ring row, with a collapsible player area and an action button. setData restores the
 * row from a RingChooseItemData: expanded or collapsed look, button text and state, name, singer,
 * tag icons and favourite count. The expanded flag and the play percent are written back into that
 * data object rather than kept in the view, so a reused row redraws the same way. openPlayer and
 * closePlayer switch the player area; updateProgress and updateAuto refresh the circular progress
 * from PlayerManager. Tag icons are PNGs read from assets under tags/ and cached in tagBmps.
 */
package com.fenberen.ishang.mine.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.net.imusic.element.RingTag;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemview.CircleProgress;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RingChooseItem extends ItemBase implements View.OnClickListener{
    protected LinearLayout labelLay;
    protected View favHeart;
    protected TextView itemName;
    protected TextView itemSinger;
    protected TextView itemFav;
    public ImageView playBtn;
    public CircleProgress progress;
    protected RingChooseItemData data;
    protected View contentLay;
    protected View playLay;
    protected ProgressBar progressBar;

    protected TextView btnRight;
    protected View leftBlank;

    public RingChooseItem(Context context) {
        super(context);
        // Inflates choose_ring into this view; every findViewById below depends on ids in that
        // layout.
        LinearLayout.inflate(context, R.layout.choose_ring, this);

        itemName = (TextView)findViewById(R.id.r_item3_name);
        itemSinger = (TextView)findViewById(R.id.r_item3_singer);
        itemFav = (TextView)findViewById(R.id.r_item3_favourite);
        labelLay = (LinearLayout)findViewById(R.id.r_item3_labels);
        favHeart = findViewById(R.id.r_item_favourite);
        playBtn = (ImageView) findViewById(R.id.r_item3_play);
        progress = (CircleProgress) findViewById(R.id.r_item3_play_progress);
        contentLay = findViewById(R.id.r_item3_content_lay);
        playLay = findViewById(R.id.r_item3_function_lay);
        progressBar = (ProgressBar) findViewById(R.id.r_item3_progress);
        // Its id, r_item3_listen_lay, is the one RingChooseForFriendActivity.onClick switches on.
        btnRight=(TextView)findViewById(R.id.r_item3_listen_lay);
        leftBlank=findViewById(R.id.choose_left_blank);
        setDefaultOnClick();
    }
    @Override
    public byte getType() {
        // Returns the same code as RingChooseItemData.getType.
        return 13;
    }
    @Override
    public void setData(Object obj) {
        if(obj!=null){
            // A null obj leaves the row showing what it had before; any other type than
            // RingChooseItemData fails the cast.
            data = (RingChooseItemData)obj;
            // When expanded, the load spinner stays visible until PlayerManager reports that
            // playback is running.
            if(data.isShowing){
                contentLay.setBackgroundColor(Color.parseColor("#f2f6f9"));
                playLay.setVisibility(View.VISIBLE);
                leftBlank.setVisibility(View.GONE);
                setPlayProgress(data.progressPercent);
                if(PlayerManager.getInstance().isPlaying()){
                    hiddenLoadProgress();
                }else{
                    showLoadProgress();
                }
            } else {
                contentLay.setBackgroundColor(Color.WHITE);
                playLay.setVisibility(View.GONE);
                leftBlank.setVisibility(View.VISIBLE);
            }
            // The tag and listener are replaced only when data has a listener; otherwise the
            // button keeps whatever it had.
            if(data.onClick!=null){
                btnRight.setTag(data);
                btnRight.setOnClickListener(data.onClick);
            }
            // A ring in use gets a disabled grey button with isUseBtnTxt; any other ring gets an
            // enabled red-bordered button with btnTxt. A null text leaves the current text on the
            // button.
            if(data.isUse){
                if(data.isUseBtnTxt!=null){
                    btnRight.setText(data.isUseBtnTxt);
                }
                btnRight.setTextColor(Color.parseColor("#555555"));
                btnRight.setBackgroundResource(R.drawable.btn_default);
                btnRight.setEnabled(false);
            }else{
                if(data.btnTxt!=null){
                    btnRight.setText(data.btnTxt);
                }
                btnRight.setTextColor(Color.parseColor("#f45463"));
                btnRight.setBackgroundResource(R.drawable.btn_red_border);
                btnRight.setEnabled(true);
            }
            if(data.ring!=null){
                // Labels and the favourite count are filled only when their views are visible in
                // the layout.
                if(labelLay.getVisibility()==View.VISIBLE){
                    addLabels(data.ring.tag);
                }
                setName(data.ring.resName);
                setSinger(data.ring.singer);
                if(itemFav.getVisibility()==View.VISIBLE){
                    setFavourite(data.ring.faviorCount + "");
                }
            }
        }
    }

    @Override
    public void updateProgress(int percent){
        playBtn.setImageResource(R.drawable.item_play_pause);
        setPlayProgress(percent);
        hiddenLoadProgress();
    }
    @Override
    public void updateAuto(){
        // Collapsed rows are left alone. The percent is currTime*100/totalTime+1 in integer math,
        // so 30000 of 60000 ms gives 51; with no duration yet, or a position past it, it stays 0.
        if(data.isShowing){
            PlayerManager playerManager = PlayerManager.getInstance();
            int currTime = playerManager.getCurrentPosition() ;
            int totalTime = playerManager.getDuration();
            int percent =0;
            if(totalTime>0&&currTime<=totalTime)percent=currTime*100/totalTime+1;
            if(playerManager.isPlaying()){
                playBtn.setImageResource(R.drawable.item_play_pause);
                setPlayProgress(percent);
                hiddenLoadProgress();
            }else{
                // While paused, progress is updated only if playback has moved past position 0.
                if(currTime > 0){
                    setPlayProgress(percent);
                    hiddenLoadProgress();
                }
                playBtn.setImageResource(R.drawable.item_play_on);
            }
        }
    }

    @Override
    public void openPlayer(int position){
        showPlayLay();
        showLoadProgress();
        // Stored on data so that setData shows the row expanded again after it is reused.
        data.isShowing=true;
    }
    @Override
    public void closePlayer(){
        hidePlayLay();
        // Also resets data.progressPercent through setPlayProgress.
        setPlayProgress(0);
        data.isShowing=false;
    }
    @Override
    public void openPlayer(int position, boolean showAnimation){
        openPlayer(position);
    }
    @Override
    public void closePlayer(boolean showAnimation){
        closePlayer();
    }

    public void setDefaultOnClick(){
        playLay.setOnClickListener(this);
        doClick();
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }
    private void doClick(){
        playBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both the play button and the content area are gated by clickAble() and lead to
                // playOrPause.
                if (!clickAble()) return;
                playOrPause();
            }
        });
        contentLay.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!clickAble()) return;
                playOrPause();
            }
        });
    }
    public void addLabels(List<RingTag> tags){
        // Cleared first so a recycled row does not keep the previous ring's labels, also for a
        // null list.
        labelLay.removeAllViews();
        if(tags!=null){
            for(RingTag label : tags){
                addLabel(label);
            }
        }
    }

    private Bitmap getTagBmp(String key){
        // Each tag name is decoded once and then served from tagBmps. On an IOException nothing is
        // cached and null is returned, so the next call tries the asset again.
        Bitmap bmp = tagBmps.get(key);
        if(bmp==null){
            InputStream is = null;
            try {
                is = getContext().getResources().getAssets().open("tags/"+key+".png");
                bmp = BitmapFactory.decodeStream(is);
                tagBmps.put(key, bmp);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.close(is);
            }
        }
        return bmp;
    }
    private void addLabel(RingTag tag){
        if(tag!=null){
            try {
                ImageView iv = new ImageView(getContext());
                // Each icon is 25x14 dp with a 7 dp right margin, converted to pixels by
                // AppUtils.dip2px.
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(AppUtils.dip2px(25),AppUtils.dip2px(14));
                lp.setMargins(0, 0, AppUtils.dip2px(7), 0);
                iv.setImageBitmap(getTagBmp(tag.name));
                labelLay.addView(iv, lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hiddenLoadProgress(){
        progressBar.setVisibility(View.GONE);
    }
    public void showLoadProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }
    public void hidePlayLay(){
        playLay.setVisibility(View.GONE);
        contentLay.setBackgroundColor(Color.WHITE);
        leftBlank.setVisibility(View.VISIBLE);
    }
    public void showPlayLay(){
        playLay.setVisibility(View.VISIBLE);
        contentLay.setBackgroundColor(Color.parseColor("#f2f6f9"));
        leftBlank.setVisibility(View.GONE);
    }

    /**
     * Also writes the percent into data, so data must already be set by setData.
     */
    public void setPlayProgress(int persent){
        progress.setMainProgress(persent);
        data.progressPercent=persent;
    }
    public void setName(String name){
        itemName.setText(name);
    }
    public void setSinger(String desc){
        itemSinger.setText(desc);
    }
    public void setFavourite(String text){
        itemFav.setText(text);
    }
}
