/*
 * An adapter for a list whose row 0 is a "change song" entry showing the current song and singer,
 * and whose later rows are lyric lines that can be marked selected. getView creates one ViewHolder
 * per position and caches it in a map keyed by position, and each holder carries that row's
 * selection flag. updateSingleView and getLyricSelectedState read that cache, so they only see
 * positions that getView has already built. updateDataList swaps in new lyrics and empties the
 * cache, which drops every selection.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectLyricAdapter extends BaseAdapter {

    /**
     * getViewTypeCount returns 2, so these two type values must stay 0 and 1, because ListView
     * expects view types in the range from zero up to the count.
     */
    public static final int CHANGE_MUSIC = 0;
    public static final int SELECTE_LYRIC = 1;

    private LayoutInflater inflater;
    private Context mContext;
    private List<String> lyricList = new ArrayList<String>();
    /**
     * Holders are keyed by adapter position, not by recycled view, so each position keeps its own
     * inflated view until updateDataList clears the map.
     */
    private HashMap<Integer, ViewHolder> viewHolderHashMap = new HashMap<Integer, ViewHolder>();

    private String musicName;
    private String singerName;

    public SelectLyricAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        lyricList = list;
    }

    @Override
    public int getCount() {
        // With three lyric lines the count is 4: position 0 is the change-song row and positions 1
        // to 3 map to lyric indexes 0 to 2.
        return lyricList.size() + 1;//多出一个“更换歌曲”的项
    }

    @Override
    public String getItem(int position) {
        if (position == 0) return "更换歌曲";
        else return lyricList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? CHANGE_MUSIC : SELECTE_LYRIC;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder viewHolder = null;

        // The convertView passed in by ListView is never reused. A position seen before gets back
        // its own cached root view, so inflated views build up with the number of distinct
        // positions shown.
        if (viewHolderHashMap.get(position) == null) {
            viewHolder = new ViewHolder(); // 声明单个页面的ViewHolder实例

            switch (type) {
                case CHANGE_MUSIC:
                    convertView = inflater.inflate(R.layout.adapter_change_music, null);
                    setViewHolder(convertView, viewHolder, CHANGE_MUSIC);
                    break;
                case SELECTE_LYRIC:
                    convertView = inflater.inflate(R.layout.adapter_select_lyric, null);
                    setViewHolder(convertView, viewHolder, SELECTE_LYRIC);
                    break;
            }
        } else {
            viewHolder = viewHolderHashMap.get(position);
            convertView = viewHolder.rootView;
        }

        switch (type) {
            case CHANGE_MUSIC:
                // The text is set only when both names are non-empty; otherwise the row keeps the
                // layout's default text.
                if (!TextUtils.isEmpty(musicName) && !TextUtils.isEmpty(singerName)) {
                    viewHolder.tvSwtichSong.setText(musicName + "-" + singerName);
                }
                break;
            case SELECTE_LYRIC:
                viewHolder.lyricStr = getItem(position);
                viewHolder.tvSelectLyric.setText(viewHolder.lyricStr);
                // Selection styling is reapplied on every bind because the holder's isSelected
                // flag outlives any single call to getView.
                initAdapterView(viewHolder);
                break;
        }

        viewHolderHashMap.put(position, viewHolder);

        return convertView;
    }

    public void updateDataList(List<String> list) {
        this.lyricList = list;
        viewHolderHashMap.clear();
    }

    /**
     * 返回指定歌词是否被选中
     */
    public boolean getLyricSelectedState(int position) {
        // Rows with no cached holder, including ones never shown, report false here.
        if (position == 0) return false;//表示第一个，即“更换歌曲”，没有判断的意义
        else {
            ViewHolder holder = viewHolderHashMap.get(position);
            return holder != null && holder.isSelected;
        }
    }

    /**
     * This returns the live map, so changes a caller makes to it change the adapter's cached
     * holders and selection state.
     */
    public HashMap<Integer, ViewHolder> getAdapterViewHolderHashMap() {
        return viewHolderHashMap;
    }

    /**
     * listview中的每个item的view
     */
    class ViewHolder {
        View rootView;

        boolean isSelected = false; //标记该歌词是否被选中

        /**
         * 切歌相关的控件
         */
        TextView tvSwtichSong;

        /**
         * 歌词相关的控件
         */
        ImageView ivSelectLyric;
        TextView tvSelectLyric;
        String lyricStr;
    }

    /**
     * 填充ViewHolder对象
     */
    private void setViewHolder(View convertView, ViewHolder currentHolder, int viewHolderType) {
        switch (viewHolderType) {
            case CHANGE_MUSIC:
                currentHolder.tvSwtichSong = (TextView) convertView.findViewById(R.id.tv_swtich_song);
                break;
            case SELECTE_LYRIC:
                currentHolder.ivSelectLyric = (ImageView) convertView.findViewById(R.id.iv_select_lyric);
                currentHolder.tvSelectLyric = (TextView) convertView.findViewById(R.id.tv_select_lyric);
                break;
        }

        // rootView is stored for both row types so a later cache hit in getView can return the
        // same view.
        currentHolder.rootView = convertView;
    }

    /**
     * 初始化歌词部分的相关布局
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initAdapterView(ViewHolder currentHolder) {

        if (currentHolder.isSelected) {
            // The selected style depends on the host package name. If none of the three names
            // matches, a selected row keeps whatever drawable and colour it already had.
            if ("com.fenberen.iting".equals(mContext.getPackageName())) {
                currentHolder.ivSelectLyric.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.diy_music_select));
                currentHolder.tvSelectLyric.setTextColor(mContext.getResources().getColor(R.color.lyric_selected_color));
            } else if ("com.telmerex.imusic.controller".equals(mContext.getPackageName())) {
                currentHolder.ivSelectLyric.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_checked));
                currentHolder.tvSelectLyric.setTextColor(mContext.getResources().getColor(R.color.diy_main_color));
            } else if ("com.fenberen.ishang".equals(mContext.getPackageName())) {
                currentHolder.ivSelectLyric.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.diy_music_select_yellow));
                currentHolder.tvSelectLyric.setTextColor(mContext.getResources().getColor(R.color.ishang_main_color));
            }
        } else {
            currentHolder.ivSelectLyric.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.diy_music_empty));
            currentHolder.tvSelectLyric.setTextColor(mContext.getResources().getColor(R.color.lyric_unselected_color));
        }
    }

    public void setMusicNameAndSingerName(String musicName, String singerName) {
        this.musicName = musicName;
        this.singerName = singerName;
    }

    /**
     * 更新某一项的数据
     */
    public void updateSingleView(int position, boolean isSelected) {
        // The position must already have been built by getView, since the holder comes only from
        // the cache; an unbuilt position gives null and the next line then throws.
        ViewHolder currentViewHolder = viewHolderHashMap.get(position);

        currentViewHolder.isSelected = isSelected;

        //更新界面
        initAdapterView(currentViewHolder);
        viewHolderHashMap.put(position, currentViewHolder);
    }

}
