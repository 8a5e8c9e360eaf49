/*
 * Acts as a base activity that sets a fixed frame layout holding a progress overlay and a content
 * container, then places each later layout inside that container instead of replacing the window
 * content. onCreate sets the frame, looks up its views, records the display size and registers the
 * activity with DIYManager. The overlay is shown or hidden through showPregress and closePregress.
 * It also offers a dip-to-pixel conversion and a switch for the translucent status bar.
 */
package com.telmerex.imusic.controller.diy.record;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.DIYManager;
import com.fenberen.imusicdiy.R;

public class ProgressActivity extends Activity {
    /**
     * Pixel size of the default display, filled in by getScreenInfo during onCreate, so both are
     * zero before then.
     */
    protected int screenHeight,screenWidth;
    private View hintImg;
    private View progress;
    private TextView progressTxt;
    private ProgressBar progressBar;
    private long clickTime = 0l;
    private LinearLayout contentContainer;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because the overridden setContentView(int) would try to
        // inflate into contentContainer, which is still null here, and the frame would never be
        // set.
        super.setContentView(R.layout.progress_base);
        // Must run after the frame layout is set, since every lookup searches that layout.
        initView();
        getScreenInfo();
        DIYManager.getInstance().addActivity(this);
    }
    private void initView() {
        progress = findViewById(R.id.base_progress);
        if (progress != null) {
            // On Android even a null listener makes the view clickable, so taps on the visible
            // overlay are consumed instead of reaching the content beneath it.
            progress.setOnClickListener(null);
        }
        progressTxt= (TextView) findViewById(R.id.base_progress_txt);
        progressBar = (ProgressBar) findViewById(R.id.base_progressbar);
        contentContainer = (LinearLayout) findViewById(R.id.content_layout);
        hintImg = findViewById(R.id.base_tipimg);

    }
    public void showPregress(String msg,boolean showbar){
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            // With showbar true the spinner replaces the hint image; with false the hint image is
            // shown beside the message and the spinner is hidden.
            hintImg.setVisibility(showbar?View.GONE:View.VISIBLE);
            progressBar.setVisibility(showbar?View.VISIBLE:View.GONE);
            progressTxt.setText(msg);
        }
    }
    public void closePregress() {
        progress.setVisibility(View.GONE);
    }



    public void setContentView(int layoutResID){
        // Only base_activity replaces the window content; any other layout becomes a child of the
        // content container, and if the container was not found the layout is silently dropped.
        if(R.layout.base_activity != layoutResID){
            if(contentContainer !=null){
                View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
                contentContainer.addView(contentView);
                // Layout params exist only after addView; forcing MATCH_PARENT makes the child
                // fill the container, since inflating with a null parent ignores the root's own
                // size attributes.
                contentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }    
        }else{
            super.setContentView(layoutResID);
        }
       
    }
    public void setContentView(View view){
        if(contentContainer != null){
            contentContainer.setBackgroundColor(Color.WHITE);
            contentContainer.addView(view);
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
    public int diptopx(int dip) {  
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dip gives
        // 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dip * scale + 0.5f);
    }
    private void getScreenInfo(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;       
        }
        win.setAttributes(winParams);
    } 
}
