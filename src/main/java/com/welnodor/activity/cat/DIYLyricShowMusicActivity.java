/*
 * Lets the user pick a background song for a lyric-show item and returns the pick to the calling
 * activity. initData asks DIYManager for a catalog list, and all results come back through one
 * handler. A catalog result (what 0) builds the style tabs and starts a second request for the
 * songs of every catalog. A song-list result (what 2) fills the ViewPager. A failure (what 1)
 * shows a dialog that closes the activity. onBgMusicSelect packs the chosen song into result
 * extras under the MSG_ keys and finishes.
 */
package com.welnodor.activity.cat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.net.imusic.CmdGetCatalogList;
import com.telmerex.net.imusic.CmdGetDIYLyricShowCatalogResList;
import com.telmerex.net.imusic.CmdGetIshangCatalogList;
import com.telmerex.net.imusic.element.CatalogBean;
import com.telmerex.net.imusic.element.MySong;
import com.fenberen.imusicdiy.R;

import java.util.List;

public class DIYLyricShowMusicActivity extends DIYMusicActivity {

    /**
     * Keys of the extras in the RESULT_OK intent built by onBgMusicSelect.
     */
    public static final String MSG_NAME="MSG_NAME";
    public static final String MSG_ID="MSG_ID";
    public static final String MSG_URL="MSG_URL";
    public static final String MSG_SINGER="MSG_SINGER";

    /**
     * The default constructor binds it to the looper of the thread that builds the activity. It is
     * the handler passed to each DIYManager request here, and it branches on msg.what: 0 means
     * catalogs, 1 means failure, 2 means song lists.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    System.out.println("=============11111");
                    // A null obj matches neither branch and changes nothing.
                    if (msg.obj instanceof CmdGetCatalogList) {
                        mViewPager.setVisibility(View.VISIBLE);
                        view_separate_line.setVisibility(View.VISIBLE);
                        mHorizontalScrollView
                                .setVisibility(View.VISIBLE);
                        CmdGetCatalogList cmd = (CmdGetCatalogList) msg.obj;
                        mStyleTabList = createStyleTabs(cmd.response.catalogBeanList);
                        if (mStyleTabList != null) {
                            for (StyleTabViewHolder holder : mStyleTabList) {
                                mLinearLayoutTabContainer
                                        .addView(holder.tab_container);
                            }
                        }
                        // Joins each catalog's resid with a fixed "_5_0_100" suffix. For resids 12
                        // and 34 the loop gives "12_5_0_100,34_5_0_100,", and the substring drops
                        // the trailing comma.
                        String catalog="";
                        if(cmd.response.catalogBeanList!=null){
                            if(cmd.response.catalogBeanList.size()>0){
                                for (CatalogBean cb:cmd.response.catalogBeanList ) {
                                    catalog+=cb.resid+"_5_0_100"+",";
                                }
                                catalog=catalog.substring(0,catalog.length()-1);
                            }
                        }
                        // The string stays empty when the bean list is null or empty, so no song
                        // request is sent and the view shows tabs only.
                        if (!"".equals(catalog)) {
                            DIYManager.getInstance().getLyricShowMusic(mContext, handler, catalog);
                        }
                    }else if(msg.obj instanceof CmdGetIshangCatalogList){
                        mViewPager.setVisibility(View.VISIBLE);
                        view_separate_line.setVisibility(View.VISIBLE);
                        mHorizontalScrollView
                                .setVisibility(View.VISIBLE);
                        CmdGetIshangCatalogList cmd = (CmdGetIshangCatalogList) msg.obj;
                        mStyleTabList = createStyleTabs(cmd.response.catalogBeanList);
                        if (mStyleTabList != null) {
                            for (StyleTabViewHolder holder : mStyleTabList) {
                                mLinearLayoutTabContainer
                                        .addView(holder.tab_container);
                            }
                        }
                        String catalog="";
                        if(cmd.response.catalogBeanList!=null){
                            if(cmd.response.catalogBeanList.size()>0){
                                for (CatalogBean cb:cmd.response.catalogBeanList ) {
                                    catalog+=cb.resid+"_5_0_100"+",";
                                }
                                catalog=catalog.substring(0,catalog.length()-1);
                            }
                        }
                        if (!"".equals(catalog)) {
                            DIYManager.getInstance().getLyricShowMusic(mContext, handler, catalog);
                        }
                    }

                    break;

                case 1:
                    if (mContext != null) {

                        // When msg.obj is null, as when initData sends what 1 itself, the dialog
                        // shows a fixed fallback text instead of msg.obj.toString().
                        DialogManager.showAlertDialog(
                                mContext,
                                "提示",
                                (msg.obj == null) ? "联网失败，请稍后再试"
                                        : msg.obj.toString(),
                                "确定", new DialogManager.IClickListener() {
                                    @Override
                                    public boolean click(Dialog dlg, View view) {
                                        // Returning true from the confirm button closes the whole
                                        // activity, not just the dialog.
                                        DIYLyricShowMusicActivity.this.finish();
                                        return true;
                                    }
                                }, null, null);
                        // Stops the loading hourglass and hides the loading panel, since no song
                        // list will arrive after a failure.
                        if (sandglassImg.getAnimation()!= null) {
                            sandglassImg.clearAnimation();
                        }
                        productions_loading_ll.setVisibility(View.GONE);
                    }
                    break;
                // Hides the loading views before checking the result type, so they are cleared
                // even when obj is not a song-list command.
                case 2:
                    if (productions_loading_ll != null)
                        productions_loading_ll.setVisibility(View.GONE);
                    if (sandglassImg != null && sandglassImg.getAnimation()!= null) {
                        sandglassImg.clearAnimation();
                    }
                    if (msg.obj instanceof CmdGetDIYLyricShowCatalogResList) {
                        CmdGetDIYLyricShowCatalogResList cmd = (CmdGetDIYLyricShowCatalogResList) msg.obj;
                        System.out.println("=============11111size="+cmd.response.catalogResList.size());
                        List<MySong> list = cmd.response.catalogResList.get(0);

                        // catalogResList holds one song list per catalog, and the whole outer list
                        // goes to the adapter as the pages of the ViewPager.
                        mAdapter = new BgMusicFragmentAdapter(
                                getSupportFragmentManager(),
                                cmd.response.catalogResList);

                        mViewPager.setAdapter(mAdapter);
                        // Selects the first tab so the tab bar matches the new adapter's first
                        // page.
                        setTabSelect(0);
                    }
                break;

            }
        }
    };



    @Override
    protected void initData() {
        // When isOnlyWifi() is true, no request is made and what 1 is posted with a null obj,
        // which leads to the failure dialog.
        if (!isOnlyWifi()) {
            // The catalog id depends on the running package name. If none of the three names
            // match, no request is sent and the loading views are not hidden by any of the
            // handler's cases.
            if("com.fenberen.iting".equals(getPackageName())){
                DIYManager.getInstance().getPhotoShowMusicCatalog(
                        this, handler, Long.parseLong("90027493"), 100, 1);
            }else if("com.telmerex.imusic.controller".equals(getPackageName())){
                DIYManager.getInstance().getPhotoShowMusicCatalog(
                        this, handler, Long.parseLong("63935992"), 100, 1);
            }else if("com.fenberen.ishang".equals(getPackageName())){
                DIYManager.getInstance().getPhotoShowMusicCatalog(
                        this, handler, Long.parseLong("90033802"), 100, 1);
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }



    @Override
    public void onBgMusicSelect(MySong music) {

        // Treats the item as empty only when both the name and the URL are null. In that case it
        // just sets RESULT_CANCELED.
        if (music.song_name == null && music.getUrl(this) == null) {
            setResult(RESULT_CANCELED);
        } else {
            Bundle bundle = new Bundle();

            // The extras hold id, name, URL and singer. getUrl(this) is called a second time here
            // rather than reusing the value from the check above.
            bundle.putLong(MSG_ID, music.song_id);
            bundle.putString(MSG_NAME, music.song_name);
            bundle.putString(MSG_URL, music.getUrl(this));
            bundle.putString(MSG_SINGER,music.singer_name);
            DIYLyricShowMusicActivity.this.setResult(RESULT_OK,
                    new Intent().putExtras(bundle));
            DIYLyricShowMusicActivity.this.finish();
            // Applies the fade-in and slide-down exit animation right after finish.
            overridePendingTransition(R.anim.kkmusic_alpha_in,
                    R.anim.kkmusic_slide_below_out);
        }

    }


}
