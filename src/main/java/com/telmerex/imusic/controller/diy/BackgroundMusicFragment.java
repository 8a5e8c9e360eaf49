/*
 * Shows one category of background music as a list, leaving both selection and playback to the
 * host activity. The list comes from the "key" argument when the view is built. Clicks go to the
 * host through the callback interface it implements, and the host marks the playing item with
 * setPlayingMusic, which only refreshes the adapter. Rows reuse a layout that also has playback
 * controls; those are hidden, leaving a title and a playing icon whose colour follows
 * DIYMainActivity.mTheme.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.BackgroundMusic;
import com.fenberen.imusicdiy.R;

import java.util.List;

/**
 * 一类背景音乐的列表（BackgoundOnlineActivity每个分类一页）。参数"key"为List&lt;BackgroundMusic&gt;。
 * 点一项回调宿主的OnBgMusicSelectCallBack，由宿主试听；宿主再通过setPlayingMusic标出正在播放的一项。
 */
public class BackgroundMusicFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView, and null when there are no arguments; the adapter
     * shows null as an empty list.
     */
    private List<BackgroundMusic> mDataList;
    private BgMusicAdapter mAdapter;
    /**
     * Set in onAttach only when the activity implements the interface; otherwise clicks do
     * nothing.
     */
    private OnBgMusicSelectCallBack mCallBack;
    private BackgroundMusic mPlayingMusic; // 当前播放的一项，外部设置

    public interface OnBgMusicSelectCallBack {
        void onBgMusicSelect(BackgroundMusic music);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.diy_background_music_fragment, container, false);
        ListView listView = (ListView) v.findViewById(R.id.lv_background_music);
        // The arguments are read again each time the view is created, so a recreated view reloads
        // the same list.
        mDataList = getArguments() == null ? null : (List<BackgroundMusic>) getArguments().getSerializable("key");
        mAdapter = new BgMusicAdapter(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores out-of-range positions and null entries, so only a real item reaches the
                // host.
                if (mCallBack != null && mDataList != null && position >= 0 && position < mDataList.size()
                        && mDataList.get(position) != null) {
                    mCallBack.onBgMusicSelect(mDataList.get(position));
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach(Activity) receives only the activity, so a parent fragment cannot act as the
        // callback.
        if (activity instanceof OnBgMusicSelectCallBack) {
            mCallBack = (OnBgMusicSelectCallBack) activity;
        }
    }

    /** 设置正在播放的一项；界面还没建好时先记下，建好后显示 */
    public void setPlayingMusic(BackgroundMusic music) {
        mPlayingMusic = music;
        // Before onCreateView the adapter is null, so only the field is stored, and the first
        // getView calls read it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    class BgMusicAdapter extends BaseAdapter {
        private final Context context;

        BgMusicAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItem and getView are not called for it.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the root's layout attributes from the XML are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.kkmusic_diy_item_background_music, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_bg_music_title);
                holder.iv_playing = (ImageView) convertView.findViewById(R.id.iv_playing);
                // 背景音乐没有描述；试听由宿主页面负责，列表项里的播放控件不用
                int[] unused = {R.id.tv_bg_music_desc, R.id.imageview_play, R.id.imageview_stop, R.id.progressbar, R.id.roundProgressBar};
                // Hidden once, when the row is inflated; recycled rows keep them hidden because
                // nothing shows them again.
                for (int id : unused) {
                    View view = convertView.findViewById(id);
                    // The null check lets the row layout leave out any of these views.
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BackgroundMusic music = mDataList.get(position);
            holder.tv_title.setText(music.bgMusicName);
            // 按对象判断是否正在播放：宿主传回的就是列表里的对象
            if (music == mPlayingMusic) {
                holder.iv_playing.setVisibility(View.VISIBLE);
                // mTheme 0 selects the red icon, and any other value selects the green one.
                holder.iv_playing.setBackgroundResource(DIYMainActivity.mTheme == 0
                        ? R.drawable.diy_icon_bg_music_playing_red : R.drawable.diy_icon_bg_music_playing_green);
            } else {
                // Hiding the icon explicitly is needed because a recycled row may still show it
                // from the item it displayed before.
                holder.iv_playing.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_title;
        ImageView iv_playing;
    }
}
