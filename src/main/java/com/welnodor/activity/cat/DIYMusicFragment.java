/*
 * Shows a list of songs passed in through the fragment arguments and lets the user preview one at
 * a time through a single shared MediaPlayer. Tapping a row reports that song to a host activity
 * that implements the select callback. The play and stop buttons on each row call play and
 * releasePlayer. Once the stream is prepared, a Handler message loop reads the position every
 * second and pushes a percentage into the adapter. The per-song isPlaying and isLoading flags, the
 * mediaPlayer field and mPlayingMusic together decide which controls each row shows, so every
 * change to them is followed by notifyDataSetChanged. Audio focus is requested in play and
 * abandoned on completion, on permanent focus loss and in both teardown callbacks.
 */
package com.welnodor.activity.cat;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.DIYMainActivity;
import com.telmerex.imusic.controller.diy.view.RoundProgressBar;
import com.telmerex.net.imusic.element.MySong;
import com.fenberen.imusicdiy.R;

import java.io.IOException;
import java.util.List;

public class DIYMusicFragment extends  Fragment {
    private ListView mListView;
    private List<MySong> mDataList;
    private BgMusicListViewAdapter mAdapter;
    private OnBgMusicSelectCallBack mCallBack;
    private MediaPlayer mediaPlayer;
    /**
     * getView compares this by reference, so only the very object held in the list marks a row as
     * playing; an equal copy would not.
     */
    private MySong mPlayingMusic; //当前播放的缓存对象，外部可以设置
    /**
     * Cleared when play starts and when stop runs, and set again only in onPrepared; the buffering
     * listener and updateTime read position and duration only while it is true.
     */
    private boolean isValid = true;
    private AudioManager mAm;
    private long resId;// 资源id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.diy_background_music_fragment, container, false);
        mListView = (ListView) v.findViewById(R.id.lv_background_music);

        mAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The "key" argument must hold a serializable List of MySong; this same list instance is
        // handed to the adapter, so flag changes made through either one are seen by both.
        mDataList = (List<MySong>) getArguments().getSerializable("key");
        mAdapter = new BgMusicListViewAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.setDatas(mDataList);
        mAdapter.notifyDataSetChanged();
        //设置Item监听器
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against out-of-range positions; when the host does not implement the
                // callback, mCallBack stays null and taps on a row do nothing.
                if (position >= 0 && mDataList != null && position < mDataList.size()) {
                    if (mDataList.get(position) != null && mCallBack != null) {
                        mCallBack.onBgMusicSelect(mDataList.get(position));//回调
                    }
                }
            }
        });
        return v;
    }

    //设置当前播放的 music
    public void setPlayingMusic(MySong music) {
        mPlayingMusic = music;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host activity that implements the interface receives selections; any other host
        // leaves mCallBack null.
        if (activity instanceof OnBgMusicSelectCallBack) {
            mCallBack = (OnBgMusicSelectCallBack) activity;//获取回调
        }
    }

    //Activity回调接口
    interface OnBgMusicSelectCallBack {
        public void onBgMusicSelect(MySong music);
    }

    /**
     * Binds each MySong to a row. persent is one progress value shared by all rows but drawn only
     * on a row that is in the playing state.
     */
    class BgMusicListViewAdapter extends BaseAdapter {
        private List<MySong> mList;//数据

        public BgMusicListViewAdapter(Context context) {
            this.context = context;
        }

        /**
         * Expected in 0 to 100, as computed by setPlayProgress.
         */
        private int persent = 0;
        private Context context;

        public void setPersent(int persent) {
            this.persent = persent;
        }

        public void setDatas(List<MySong> data) {
            mList = data;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows rather than an exception.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kkmusic_diy_item_background_music, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_bg_music_title);//歌名
                holder.iv_playing = (ImageView) convertView.findViewById(R.id.iv_playing);//正在播放icon
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_bg_music_desc);//描述
                holder.imageview_play = (ImageView) convertView.findViewById(R.id.imageview_play);
                holder.imageview_stop = (ImageView) convertView.findViewById(R.id.imageview_stop);
                holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
                holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                // Three package names each get their own colored play and stop backgrounds; any
                // other package keeps the layout's defaults.
                if ("com.fenberen.iting".equals(context.getPackageName())) {
                    holder.imageview_play.setBackgroundResource(R.drawable.diy_play_red);
                    holder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_red);
                } else if ("com.telmerex.imusic.controller".equals(context.getPackageName())) {
                    holder.imageview_play.setBackgroundResource(R.drawable.diy_play_green);
                    holder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_green);
                } else if ("com.fenberen.ishang".equals(context.getPackageName())) {
                    holder.imageview_play.setBackgroundResource(R.drawable.diy_play_yellow);
                    holder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_yellow);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MySong music = mList.get(position);
            //谁和当前播放的 music相等,显示正在播放icon，否则隐藏
            if (music == mPlayingMusic) {
                holder.iv_playing.setVisibility(View.VISIBLE);
                // mTheme 0 selects the red playing icon, and any other value selects green.
                if (DIYMainActivity.mTheme == 0) {
                    holder.iv_playing.setBackgroundResource(R.drawable.diy_icon_bg_music_playing_red);
                } else {
                    holder.iv_playing.setBackgroundResource(R.drawable.diy_icon_bg_music_playing_green);
                }
            } else {
                holder.iv_playing.setVisibility(View.GONE);
            }

            holder.tv_title.setText(music.song_name);//歌名
            holder.tv_desc.setText(music.singer_name);//描述
            // Sets the base state from isLoading: a spinner plus a stop button while loading,
            // otherwise just the play button. The playing check below can still override it.
            if (music.isLoading) {
                holder.progressbar.setVisibility(View.VISIBLE);
                holder.imageview_play.setVisibility(View.INVISIBLE);
                holder.roundProgressBar.setVisibility(View.GONE);
                holder.imageview_stop.setVisibility(View.VISIBLE);
            } else {
                holder.progressbar.setVisibility(View.GONE);
                holder.imageview_play.setVisibility(View.VISIBLE);
                holder.roundProgressBar.setVisibility(View.GONE);
                holder.imageview_stop.setVisibility(View.GONE);
            }
            // The playing state wins when the player is running and this song is flagged playing
            // or is the externally set one. The row then shows the ring with the shared percent
            // and a stop button.
            if (mediaPlayer != null && mediaPlayer.isPlaying() && (music.isPlaying ||
                     music == mPlayingMusic)) {
                holder.roundProgressBar.setProgress(persent);
                holder.roundProgressBar.setVisibility(View.VISIBLE);
                holder.imageview_stop.setVisibility(View.VISIBLE);
                holder.imageview_play.setVisibility(View.GONE);

            } else if (mediaPlayer != null && !mediaPlayer.isPlaying() && !music.isPlaying && !music.isLoading) {
                holder.roundProgressBar.setVisibility(View.GONE);
                holder.imageview_stop.setVisibility(View.GONE);
                holder.imageview_play.setVisibility(View.VISIBLE);

            }
            holder.imageview_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("~~~music~" + music.url);
                    // A tap on play for the song already playing stops it instead of restarting.
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && music.isPlaying) {
                        System.out.println("~~~stop~~");
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        music.isPlaying = false;
                        music.isLoading = false;
                        holder.roundProgressBar.setVisibility(View.GONE);
                        holder.imageview_play.setVisibility(View.VISIBLE);
                    } else {
                        // play releases any earlier player first. The loop then clears every
                        // song's flags so only this one is marked. If setup failed, play leaves
                        // mediaPlayer null, so both flags stay false and the refresh redraws the
                        // row with its play button.
                        play(music, holder);
                        for (MySong r : mList) {
                            r.isPlaying = false;
                            r.isLoading = false;
                        }
                        music.isPlaying = mediaPlayer != null;
                        music.isLoading = mediaPlayer != null;
                        holder.progressbar.setVisibility(View.VISIBLE);
                        holder.roundProgressBar.setVisibility(View.VISIBLE);
                        holder.imageview_stop.setVisibility(View.VISIBLE);
                        holder.imageview_play.setVisibility(View.GONE);
                    }
                    // Rebinding redraws every row from the flags, replacing the direct visibility
                    // changes above wherever they disagree.
                    notifyDataSetChanged();
                }
            });
            holder.imageview_stop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Acts only when a player exists and this row's song is flagged playing.
                    // Because play sets isPlaying right away, this also covers a song that is
                    // still loading.
                    if (mediaPlayer != null && music.isPlaying) {
                        System.out.println("~~~stop~~");
                        releasePlayer();
                        music.isPlaying = false;
                        music.isLoading = false;
                        holder.roundProgressBar.setVisibility(View.GONE);
                        holder.imageview_play.setVisibility(View.VISIBLE);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the teardown from onDestroyView; the null check lets it run when the player is
        // already gone.
        mAm.abandonAudioFocus(afChangeListener);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAm.abandonAudioFocus(afChangeListener);
        // releasePlayer handles a player in any state, including one still preparing.
        releasePlayer();
    }

    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // True only when the system grants focus for music playback.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    // 处理音频焦点
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Transient losses stop playback but keep the focus request registered. A permanent
            // loss also abandons it.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                stop();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAm.abandonAudioFocus(afChangeListener);
                stop();
            }
        }
    };

    /**
     * 播放音频
     */
    void play(final MySong data, final ViewHolder holder) {
        // Releasing first keeps a single player alive. Clearing isValid blocks progress reads
        // until onPrepared sets it again.
        releasePlayer();
        isValid = false;
        requestAudioFocus();

        mediaPlayer = new MediaPlayer();
        try {

            mediaPlayer.setDataSource(data.url);

            // prepareAsync returns at once. onPrepared later starts playback and sends message 1,
            // which begins the once-a-second progress loop.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isValid = true;
                    mp.start();
                    holder.imageview_stop.setVisibility(View.VISIBLE);
                    holder.progressbar.setVisibility(View.GONE);
                    data.isLoading = false;
                    data.isPlaying = true;
                    if (crHandler != null) {
                        crHandler.sendEmptyMessage(1);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    System.out.println("onCompletion==");
                    // stop clears the player, the timer message and every song's flags; focus is
                    // then abandoned and the rows redrawn.
                    stop();
                    mAm.abandonAudioFocus(afChangeListener);
                    mAdapter.notifyDataSetChanged();
                    if (crHandler != null) {
                        crHandler.removeMessages(1);
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // The buffering percentage itself is not used; progress is derived from
                    // playback position over duration.
                    if (isValid) {
                        int currtime = mp.getCurrentPosition();
                        int totaltime = mp.getDuration();
                        setPlayProgress(currtime, totaltime);
                    }
                }
            });

        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // On setup failure the player is released and set to null, which the play click
            // handler reads to decide the song's flags.
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        }
    }

    /**
     * Re-sends message 1 every 1000 ms. The loop ends once stop clears isValid or removes the
     * pending message, or once the player becomes null.
     */
    protected void updateTime() {
        if (crHandler != null && mediaPlayer != null && isValid) {
            int currtime = mediaPlayer.getCurrentPosition();
            int totaltime = mediaPlayer.getDuration();
            setPlayProgress(currtime, totaltime);
            crHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void setPlayProgress(int currtime, int totaltime) {
        // A zero position or duration skips the update, avoiding a divide by zero. For example,
        // 45000 ms of 180000 ms gives 4500000 / 180000 = 25. The product is int arithmetic and
        // fits for positions up to 21474836 ms.
        if (totaltime != 0 && currtime != 0) {
            int persent = currtime * 100 / totaltime;
            mAdapter.setPersent(persent);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 停止音频
     */
    /**
     * Releases the player, if there is one. MediaPlayer accepts stop() only from a started, paused
     * or prepared state, while reset() is accepted in any state, so a player still preparing is
     * reset instead; either path releases and nulls it.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shared teardown for completion and focus loss. Errors while releasing are only logged, and
     * the flags on every song are then cleared so all rows show play.
     */
    void stop() {
        isValid = false;
        try {
            if (crHandler != null) {
                crHandler.removeMessages(1);
            }
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mDataList != null) {
            if (mAdapter != null) {
                for (MySong r : mDataList) {
                    r.isPlaying = false;
                    r.isLoading = false;
                }
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public ImageView iv_playing;
        public TextView tv_desc;
        public TextView tv_title;
        public RoundProgressBar roundProgressBar;
        public ProgressBar progressbar;
        public ImageView imageview_play;
        public ImageView imageview_stop;
    }

    /**
     * Created without a Looper argument, so it runs on the thread that creates the fragment.
     * Message 1 is the only code handled, and it drives the progress loop through updateTime.
     */
    private Handler crHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateTime();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
