/*
 * Hosts the editing screen for a recorded clip: KSYEditKit loops a preview of the file, and the
 * user adds a colour filter, background music, picture stickers and text stickers, picks a cover
 * frame and writes a description with an optional topic tag. A tap on the finish button composes a
 * new MP4. The kit's info callback then saves a copy of the file and a cover image, opens
 * MainActivity and hands the video, description, topic and ring to UgcUploadManager before
 * finishing. The bottom tabs share one currentTab value, and each choose method hides the other
 * panels. The handler runs delayed UI work, and onDestroy cancels all of it.
 */
package com.fenberen.ishang.ugc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.mine.MyTab;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.ugc.adapter.BgmPicAdapter;
import com.fenberen.ishang.ugc.adapter.ColorDotsAdapter;
import com.fenberen.ishang.ugc.adapter.VideoFilterAdapter;
import com.fenberen.ishang.ugc.audioseek.AudioSeekLayout;
import com.fenberen.ishang.ugc.model.FilterPicInfo;
import com.fenberen.ishang.ugc.model.MusicPicInfo;
import com.fenberen.ishang.ugc.model.VideoInfo;
import com.fenberen.ishang.ugc.sticker.ColorPicker;
import com.fenberen.ishang.ugc.sticker.StickerAdapter;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.BitmapUtil;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.shortvideo.kit.KSYEditKit;
import com.ksyun.media.shortvideo.utils.ProbeMediaInfoTools;
import com.ksyun.media.shortvideo.view.DrawTextParams;
import com.ksyun.media.shortvideo.view.KSYStickerView;
import com.ksyun.media.shortvideo.view.KSYTextView;
import com.ksyun.media.shortvideo.view.StickerHelpBoxInfo;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyProFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySpecialEffectsFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditVideoActivity extends FragmentActivity {
    private static final String TAG = "EditVideoActivity";
    public static final String SRC_URL = "src_url";
    @Bind(R.id.edit_surface_view)
    GLSurfaceView surfaceView;
    @Bind(R.id.filter_recycle_view)
    RecyclerView videoFilterRecyclerView;
    @Bind(R.id.publish_content_input_et)
    EditText publishEditText;
    @Bind(R.id.progress_layout)
    View progressLayout;
    @Bind(R.id.progressing_anim)
    ImageView progressAnim;
    @Bind(R.id.progressing_txt)
    TextView progressing_txt;
    @Bind(R.id.cover_seekbar)
    SeekBar coverSeekBar;
    @Bind(R.id.cover_img)
    ImageView coverImg;
    @Bind(R.id.publish_text_count_hint)
    TextView textCountHint;
    @Bind(R.id.cover_layout)
    View coverLayout;
    @Bind(R.id.color_filter)
    ImageView colorFilter;
    @Bind(R.id.filter_layout)
    View filterLayout;
    @Bind(R.id.music_layout)
    View musicLayout;
    @Bind(R.id.audio_origin_seekbar)
    SeekBar originSeekBar;
    @Bind(R.id.audio_bgm_seekbar)
    SeekBar bgmSeekBar;
    @Bind(R.id.audio_seek_layout)
    AudioSeekLayout mAudioSeekLayout;
    @Bind(R.id.filter_beauty_seek_bar_layout)
    View filterBeautyLayout;
    @Bind(R.id.filter_beauty_skin_grind_seek_bar)
    SeekBar beautyGrindSeekBar;
    @Bind(R.id.filter_beauty_whiten_seek_bar)
    SeekBar beautyWhitenSeekBar;
    @Bind(R.id.filter_beauty_ruddy_seek_bar)
    SeekBar beautyRuddySeekBar;
    @Bind(R.id.edit_title)
    View title;
    @Bind(R.id.item_tab_cover)
    View coverTab;
    @Bind(R.id.item_tab_lvjin)
    View lvjinTab;
    @Bind(R.id.item_tab_expression)
    View expressionTab;
    @Bind(R.id.item_tab_music)
    View musicTab;
    @Bind(R.id.adjust_layout)
    View tiaoZhengLayout;
    @Bind(R.id.item_tab_tiaozheng)
    View tiaozhengTab;
    @Bind(R.id.item_tab_text_sticker)
    View textStickerTab;
    @Bind(R.id.text_sticker_choose)
    View textStickerChooseLayout;
    @Bind(R.id.text_sticker_input_layout)
    View textStickerInputLayout;
    @Bind(R.id.edit_top_layout)
    View topTitleLayout;
    @Bind(R.id.edit_main_frame_layout)
    View mainFrameLayout;
    @Bind(R.id.edit_close_btn)
    ImageView closeBtn;
    @Bind(R.id.edit_finish_btn)
    View finishBtn;
    @Bind(R.id.publish_layout)
    View publishLayout;
    @Bind(R.id.btn_add_music)
    View addMusicBtn;
    @Bind(R.id.btn_add_topic)
    View addTopic;
    @Bind(R.id.music_recycler_view)
    RecyclerView mMusicRecyclerView;
    @Bind(R.id.colors_recycler_view)
    RecyclerView colorRecyclerView;
    @Bind(R.id.item_tab_sticker)
    View stickerTab;
    @Bind(R.id.sticker_choose)
    View mStickerLayout;

    /**
     * Single editing engine for this screen. It is created in initEditorKit, stopped and released
     * in onDestroy, and every filter, sticker, volume and compose call goes through it.
     */
    private KSYEditKit mEditKit;
    private ProbeMediaInfoTools mProbeMediaInfoTools;
    private String srcUrl;
    /**
     * Trim range passed in by the launcher, in milliseconds. Both default to 0 when absent, and
     * endTime stays 0 when the launcher passed -1, so a range only exists when endTime is
     * positive.
     */
    private long startTime;
    private long endTime;
    /**
     * Preview length in milliseconds, filled when the kit reports info event 1. The cover seek bar
     * scales its progress against it, so until that event arrives every cover position maps to
     * time 0.
     */
    private long mEditPreviewDuration;
    /**
     * Frame chosen as the cover. When the compose finishes, it is saved as the cover file if it is
     * non-null; otherwise the first frame of the composed file is used.
     */
    private Bitmap mBitmap;
    private boolean mPaused = false;
    private Timer mSeekTimer;
    /**
     * Written on the UI thread by the cover seek bar and read on the Timer thread, so it is
     * volatile so that the timer sees the latest position.
     */
    private volatile long mSeekTime = 0;
    /**
     * Which bottom panel is open. TAB_NONE means no panel is open and the publish area is shown;
     * the choose methods toggle between a tab and TAB_NONE.
     */
    private int currentTab = TAB_NONE;
    public static final int TAB_NONE = 0;
    public static final int TAB_COVER = 1;
    public static final int TAB_LVJIN = 2;
    public static final int TAB_EXPRESSION = 3;
    public static final int TAB_MUSIC = 4;
    public static final int TAB_TIAOZHENG = 5;
    public static final int TAB_TEXT_STICKER = 6;
    public static final int TAB_STICKER = 7;

    private Handler mHandler;
    private List<FilterPicInfo> filterPicInfos;
    private VideoFilterAdapter imgFilterAdapter;
    private BgmPicAdapter bgmPicAdapter;
    private ColorDotsAdapter colorDotAdapter;
    private float mAudioLength;
    private String mLogoPath = "assets://kwvideo/logo/logo.png";
    private KSYStickerView mKSYStickerView;
    private String mStickerPath = "Stickers";
    private String mTextStickerPath = "TextStickers";
    private RecyclerView mStickerList;
    private RecyclerView mTextStickerList;
    private Bitmap mStickerDeleteBitmap;
    private Bitmap mStickerRotateBitmap;
    private StickerHelpBoxInfo mStickerHelpBoxInfo;
    private StickerAdapter mStickerAdapter;
    private StickerAdapter mTextStickerAdapter;
    private ColorPicker mColorPicker;
    private KSYTextView mTextView;
    private EditText mTextInput;
    private ImageView mTextColorSelect;
    private List<MusicPicInfo> musicList = new ArrayList<>();
    private ImgBeautyProFilter mImgBeautyProFilter;
    private int mEffectFilterIndex = 0;
    /**
     * Filter names, parallel to IMAGE_ID. The position of an entry is also the effect index handed
     * to ImgBeautySpecialEffectsFilter, and index 0 equals FILTER_DISABLE, the entry that applies
     * no effect.
     */
    final String[] NAME_LIST = {"无", "小清新", "靓丽", "甜美可人", "怀旧", "蓝调",
            "老照片", "樱花", "红润", "红润(夜)", "阳光", "阳光(夜)"};
    /**
     * Preview thumbnails, one per NAME_LIST entry and in the same order; initFilter indexes both
     * arrays with the same counter, so they must keep the same length.
     */
    final int[] IMAGE_ID = {R.drawable.filter_original,
            R.drawable.filter_fresh, R.drawable.filter_beautiful,
            R.drawable.filter_sweet, R.drawable.filter_nostalgia,
            R.drawable.filter_blue, R.drawable.filter_old_photo,
            R.drawable.filter_sakura, R.drawable.filter_ruddy,
            R.drawable.filter_ruddy_night, R.drawable.filter_sunshine,
            R.drawable.filter_sunshine_night};
    private InputMethodManager mInputMethodManager;
    private AudioSeekLayout.OnAudioSeekChecked mAudioSeekListener;
    /**
     * Set back to true whenever a new BGM track starts, so that the next prepared callback lays
     * out the audio seek UI once for that track.
     */
    private boolean mFirstPlay = true;
    private Topic selectedTopic;
    public static final int REQUEST_CODE_CHOOSE_TOPIC = 1005;
    private Ring selectedRing;
    /**
     * The exact "#name#" tag last written into the description. It is used to strip the tag out
     * again when the topic changes and before the description is uploaded.
     */
    private String lastTopicString = "";
    /**
     * Posted with a delay by the colour controls, and removed and re-posted on each interaction,
     * so the colour strip only slides away after the user stops touching it.
     */
    private Runnable hieColorViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideColorView();
        }
    };
    private ShareModel.ShareTo shareTo = null;
    private boolean isExpression = false;
    private boolean saveSuccessful = false;
    private int saveType = 0;
    /**
     * Description text captured just before each edit. The afterTextChanged check compares against
     * it to detect a lone "#" being typed.
     */
    private String beforeText;

    /**
     * Wall-clock time at which startCompose ran; only used to log how long composing took.
     */
    long composeStartTime;

    /**
     * Builds the screen in a fixed order: the intent is read first because init needs srcUrl to
     * start the preview. The delayed filter list and recommended music load after the first
     * layout, and the topic tag is written last so it can use the topic read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//手机进入全屏
        setContentView(R.layout.activity_video_edit_layout);
        ButterKnife.bind(this);

        StatusBarUtil.StatusBarDarkMode(this);
        parseIntent();
        init();
        // mHandler only exists after init has run initHandler, so this message must stay below
        // init. Its 200 ms delay defers building the filter list.
        mHandler.sendEmptyMessageDelayed(INIT_FILTER, 200);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecommendMusic();
            }
        }, 100);
        // Writes the tag of a topic passed in the intent into the description box; it does nothing
        // when no topic was passed.
        updateTopic();

    }

    private void parseIntent() {
        // The static startActivity methods always put SRC_URL, so the extras bundle is present
        // when launched through them. Absent long extras read as 0.
        srcUrl = getIntent().getExtras().getString(SRC_URL);
        startTime = getIntent().getExtras().getLong("startTime");
        endTime = getIntent().getExtras().getLong("endTime");
        if (getIntent().getSerializableExtra("topic") != null) {
            selectedTopic = (Topic) getIntent().getSerializableExtra("topic");
        }
        if (getIntent().getSerializableExtra("ring") != null) {
            selectedRing = (Ring) getIntent().getSerializableExtra("ring");
        }
    }

    private void init() {
        // initSticker must run before initEditorKit, because the kit is given mTextView and
        // mKSYStickerView, which are looked up here. initEditorKit must run before initEvent,
        // which uses mProbeMediaInfoTools.
        initSticker();
        initEditorKit();
        initEvent();
        initHandler();
        initOriginSeekBar();
        initBGMSeekBar();
        initMusicRecyclerView();
        initColorRecyclerView();
        initPublishEditText();

        coverSeekBar.setProgress(0);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    private void initSticker() {

        mKSYStickerView = (KSYStickerView) findViewById(R.id.sticker_panel);
        mStickerList = (RecyclerView) findViewById(R.id.stickers_list);
        mTextView = (KSYTextView) findViewById(R.id.text_panel);
        mTextInput = (EditText) findViewById(R.id.text_input);
        // Every edit in the text input is pushed to the selected text sticker through
        // mTextInputChangedListener.
        mTextInput.addTextChangedListener(mTextInputChangedListener);
        mTextColorSelect = (ImageView) findViewById(R.id.text_color);
        initStickerHelpBox();
        //贴纸
        mTextStickerList = (RecyclerView) findViewById(R.id.text_stickers_list);
        // Text sticker styles come from the "TextStickers" assets folder; clicking one builds a
        // text sticker in mOnTextStickerItemClick.
        LinearLayoutManager textstickerListLayoutManager = new LinearLayoutManager(this);
        textstickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTextStickerList.setLayoutManager(textstickerListLayoutManager);
        mTextStickerAdapter = new StickerAdapter(this);
        mTextStickerList.setAdapter(mTextStickerAdapter);
        mTextStickerAdapter.addStickerImages(mTextStickerPath);
        mTextStickerAdapter.setOnStickerItemClick(mOnTextStickerItemClick);
        // Tapping an existing text sticker loads its text back into the input box (see
        // mTextRectSelected), and the input box is tied to the view for live editing.
        mTextView.setTextRectSelected(mTextRectSelected);
        mTextView.setEditText(mTextInput);

        // Starts text stickers with the first dot colour, matching the colour that
        // initColorRecyclerView marks as selected.
        changeTextColor(ColorDotsAdapter.colors[0]);

        LinearLayoutManager stickerListLayoutManager = new LinearLayoutManager(this);
        stickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mStickerList.setLayoutManager(stickerListLayoutManager);
        mStickerAdapter = new StickerAdapter(this);
        mStickerList.setAdapter(mStickerAdapter);
        // Picture stickers come from the "Stickers" assets folder and are placed on
        // mKSYStickerView by mOnStickerItemClick.
        mStickerAdapter.addStickerImages(mStickerPath);
        mStickerAdapter.setOnStickerItemClick(mOnStickerItemClick);

    }

    /**
     * Keeps the counter label current and turns a freshly typed "#" into a jump to the topic
     * search screen.
     */
    private void initPublishEditText() {
        publishEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                beforeText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 25, e.g. "12/25". No limit is enforced here.
                textCountHint.setText(editable.length() + "/25");

                //移除前和移除后添加了#
                if (editable.toString().replace(beforeText, "").trim().equals("#") && !beforeText.contains("#")) {
                    // Reached when removing the old text from the new text leaves just "#", and
                    // the old text had no "#". For example, "hello" becomes "hello#", which leaves
                    // "#", so the box is restored to "hello" and the topic picker opens. The
                    // restoring setText fires this watcher again, but "hello" with "hello#"
                    // removed is still "hello", so it does not loop.
                    publishEditText.setText("" + beforeText);
                    publishEditText.setSelection(publishEditText.getText().length());
                    toAddTopic();
                }
            }
        });
    }

    /**
     * Maps the original-audio slider to the kit's volume: progress is divided by 100, so 40 gives
     * 0.4. Only user drags apply, so programmatic setProgress calls in startPreview and
     * chooseTiaozhengTab do not change the audio.
     */
    private void initOriginSeekBar() {
        originSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float val = progress / 100.0f;
                    mEditKit.setOriginAudioVolume(val);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initBGMSeekBar() {
        // The BGM slider stays disabled until a track actually starts in musicItemClick, and is
        // disabled again when music is turned off or replaced.
        setEnableBgmEdit(false);
        bgmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same scale as the original-audio slider: progress 75 sets a BGM volume of
                    // 0.75.
                    float val = progress / 100.0f;
                    mEditKit.setBgmVolume(val);
                    bgmSeekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setEnableBgmEdit(boolean enable) {
        if (bgmSeekBar != null) {
            bgmSeekBar.setEnabled(enable);
        }
    }

    /**
     * Runs each time the kit's BGM player is prepared, that is, after every startBgm.
     */
    private void initAudioSeekBar() {
        mEditKit.getAudioPlayerCapture().setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // BGM length from the player, used to size the audio range selector.
                mAudioLength = iMediaPlayer.getDuration();

                // When the user releases the range selector, the chosen start and end become the
                // BGM range applied to the video.
                mAudioSeekListener = new AudioSeekLayout.OnAudioSeekChecked() {
                    @Override
                    public void onActionUp(long start, long end) {
                        mEditKit.setBGMRanges(start, end);
                    }
                };
                mAudioSeekLayout.setOnAudioSeekCheckedListener(mAudioSeekListener);
                // The range selector is laid out only once per started track, against the BGM
                // length and the preview length. Later prepared callbacks for the same track, such
                // as those from looping, leave the user's selection alone.
                if (mFirstPlay) {
                    mFirstPlay = false;
                    mAudioSeekLayout.updateAudioSeekUI(mAudioLength,
                            mEditPreviewDuration);
                }
            }
        });
    }

    private void initHandler() {
        // Handler bound to the main thread; the only message handled is INIT_FILTER, but it also
        // runs the posted runnables of this screen.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case INIT_FILTER:
                        initFilter();
                        break;
                }

            }
        };
    }

    private void initFilter() {
        // The list is built once; a later call only rebuilds the RecyclerView around the existing
        // entries and their selection.
        if (filterPicInfos == null) {
            filterPicInfos = new ArrayList<>();
            for (int i = 0; i < NAME_LIST.length; i++) {
                // Each entry carries the package name plus "/" plus the drawable id as its image
                // reference. Only index 0 (no effect) starts out selected.
                filterPicInfos.add(new FilterPicInfo(getApplicationContext().
                        getPackageName() + "/" + IMAGE_ID[i], i == FILTER_DISABLE, NAME_LIST[i]));
            }
        }
        initFilterRecyclerView();
    }

    private void initFilterRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoFilterRecyclerView.setLayoutManager(linearLayoutManager);
        // Filter tab list. A click marks exactly one entry as selected, logs its name and applies
        // that index as the effect.
        imgFilterAdapter = new VideoFilterAdapter(this, filterPicInfos);
        imgFilterAdapter.setOnItemClickListener(new VideoFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                for (int i = 0; i < filterPicInfos.size(); i++) {
                    filterPicInfos.get(i).setSelected(i == position);
                    if (i == position) {
                        CountlyHelper.recordEvent(EditVideoActivity.this, "activity_publish_filter", NAME_LIST[position]);
                    }
                }
                imgFilterAdapter.notifyDataSetChanged();
                // The position doubles as the effect index. For example, position 3 becomes
                // mEffectFilterIndex 3, and the filter chain is rebuilt with that effect.
                setEffectFilter(position);

            }
        });
        videoFilterRecyclerView.setAdapter(imgFilterAdapter);

    }

    /**
     * Colour dots for text stickers. The adapter starts on colors[0], which is the same colour
     * applied in initSticker.
     */
    private void initColorRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(linearLayoutManager);
        colorDotAdapter = new ColorDotsAdapter(getBaseContext(), ColorDotsAdapter.colors[0]);
        colorDotAdapter.setOnItemClickListener(new ColorDotsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int color) {
                // A dot click tints the colour button, restarts the 1.5 s auto-hide and recolours
                // text stickers from now on.
                colorFilter.setColorFilter(color);
                mHandler.removeCallbacks(hieColorViewRunnable);
                mHandler.postDelayed(hieColorViewRunnable, 1500);
                changeTextColor(color);
            }
        });
        colorRecyclerView.setAdapter(colorDotAdapter);
        // Any touch on the strip, scrolling included, pushes the auto-hide back by 1.5 s.
        // Returning false lets the RecyclerView still handle the touch.
        colorRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mHandler.removeCallbacks(hieColorViewRunnable);
                mHandler.postDelayed(hieColorViewRunnable, 1500);
                return false;
            }
        });

        colorFilter.setSelected(true);
    }

    /**
     * The background-music strip shows musicList directly, so any change to that list must be
     * followed by a notify call on bgmPicAdapter.
     */
    private void initMusicRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMusicRecyclerView.setLayoutManager(linearLayoutManager);
        bgmPicAdapter = new BgmPicAdapter(getBaseContext(), musicList);

        mMusicRecyclerView.setAdapter(bgmPicAdapter);
        bgmPicAdapter.setOnItemClickListener(new BgmPicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Single selection with toggle: every other entry is cleared and the tapped one is
                // flipped, so tapping the playing track again turns music off in musicItemClick.
                MusicPicInfo picInfo = musicList.get(position);
                for (MusicPicInfo musicPicInfo : musicList) {
                    if (!musicPicInfo.equals(picInfo)) {
                        musicPicInfo.setSelected(false);
                    }
                }
                picInfo.setSelected(!picInfo.isSelected());
                bgmPicAdapter.notifyDataSetChanged();

                musicItemClick(picInfo);
            }
        });
    }

    /**
     * Plays or stops background music for the tapped entry, depending on the selection that the
     * click has just set.
     */
    private void musicItemClick(MusicPicInfo picInfo) {
        // Stops the app-wide player first so that a track preview does not play over the video's
        // own BGM.
        PlayerManager.getInstance().stop();
        if (picInfo.isSelected()) {
            try {
                String filePath = null;
                // The zlurl link is preferred over fullUrl. Either one is turned into a local file
                // path by the adapter, which must already hold the downloaded file.
                if (!AppUtils.isEmpty(picInfo.getRing().zlurl)) {
                    filePath = bgmPicAdapter.getFilePath(picInfo.getRing().zlurl);
                } else if (!AppUtils.isEmpty(picInfo.getRing().fullUrl)) {
                    filePath = bgmPicAdapter.getFilePath(picInfo.getRing().fullUrl);
                }
                // If both links are empty, filePath stays null and this constructor throws; the
                // catch below absorbs that, and no music starts.
                File file = new File(filePath);
                if (file.exists()) {
                    // Re-arms the one-time seek UI layout so the prepared callback sizes the range
                    // selector for this new track.
                    mFirstPlay = true;
                    mEditKit.startBgm(filePath, true);
                    setEnableBgmEdit(true);
                    mAudioSeekLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The ring is recorded even when the file was missing; this ring is what the upload
            // receives.
            selectedRing = picInfo.getRing();
        } else {
            // Deselecting turns music off entirely; the upload then receives no ring.
            mEditKit.stopBgm();
            setEnableBgmEdit(false);
            mAudioSeekLayout.setVisibility(View.GONE);
            selectedRing = null;
        }
    }

    /**
     * 获取推荐歌曲   ugcRecommendSong
     */
    private void getRecommendMusic() {
        CmdGetCatalog cmd = new CmdGetCatalog();
        // The catalog id is read from remote config with a built-in fallback. The numeric resType
        // and page values are sent as they are.
        cmd.request.resId = NetConfig.getLongConfig("ugcRecommendSong", 90042062);// 硬编码目录Id
        cmd.request.resType = 3231;
        cmd.request.maxRows = 20;
        cmd.request.pageNum = 1;

        NetworkManager.getInstance().connector(this,
                cmd,
                new QuietHandler(this) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        try {
                            CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;

                            // Results are appended, so musicList keeps any ring that
                            // updateSelectedRing has already placed at its front.
                            if (cmdG.response.resList != null && cmdG.response.resList.size() > 0) {
                                for (int i = 0; i < cmdG.response.resList.size(); i++) {
                                    MusicPicInfo musicPicInfo = new MusicPicInfo((Ring) cmdG.response.resList.get(i), false);
                                    musicPicInfo.setSelected(false);
                                    musicList.add(musicPicInfo);
                                }
                            }
                            mMusicRecyclerView.getAdapter().notifyDataSetChanged();

                            // A ring passed in the intent is applied only after the list exists,
                            // so updateSelectedRing can put it in front of the recommendations and
                            // play it.
                            updateSelectedRing(selectedRing);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode, String resInfo) {
                        // Uses the server message when there is one, otherwise a fixed text.
                        ToastUtil.showToast(resInfo == null ? "背景歌曲获取失败！" : resInfo);
                    }
                });
    }

    /**
     * Syncs the beauty sliders with the beauty filter and wires all three sliders to it. The
     * filter is created only when the beauty panel is visible at the time of the call.
     */
    private void initBeautyUI() {
        if (filterBeautyLayout.getVisibility() == View.VISIBLE) {
            setBeautyFilter();
            beautyGrindSeekBar.setProgress((int) (mImgBeautyProFilter.getGrindRatio() * 100));
            beautyWhitenSeekBar.setProgress((int) (mImgBeautyProFilter.getWhitenRatio() * 100));
            // Ruddy is stored as -1..1 but shown on a 0..100 bar: ratio -1 gives 0, 0 gives 50 and
            // 0.5 gives 75.
            int ruddyVal = (int) (mImgBeautyProFilter.getRuddyRatio() * 50 + 50);
            beautyRuddySeekBar.setProgress(ruddyVal);
        }
        SeekBar.OnSeekBarChangeListener seekBarChangeListener =
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (fromUser) {
                            // Grind and whiten map progress straight to 0..1, so progress 30 gives
                            // 0.3.
                            float val = (float) progress / 100;
                            if (seekBar == beautyGrindSeekBar)
                                mImgBeautyProFilter.setGrindRatio(val);
                            else if (seekBar == beautyWhitenSeekBar)
                                mImgBeautyProFilter.setWhitenRatio(val);
                            else if (seekBar == beautyRuddySeekBar) {
                                // Inverse of the ruddy mapping in initBeautyUI: progress 75 gives
                                // 75/50 - 1 = 0.5, and progress 0 gives -1.
                                val = (float) progress / 50 - 1;
                                mImgBeautyProFilter.setRuddyRatio(val);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };

        beautyGrindSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        beautyWhitenSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        beautyRuddySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private void setBeautyFilter() {
        // Creates the beauty filter only once; after that, ratio changes go straight to the
        // existing instance.
        if (mImgBeautyProFilter == null) {
            mImgBeautyProFilter = new ImgBeautyProFilter(mEditKit.getGLRender(), this);
            addImgFilter();
        }
    }

    private void setEffectFilter(int type) {
        // Stores the index and rebuilds the whole chain, so the beauty filter, if any, keeps its
        // place in front of the effect.
        mEffectFilterIndex = type;
        addImgFilter();
    }

    /**
     * Rebuilds the kit's image filter chain from scratch every time: the beauty filter first when
     * one exists, then the colour effect unless the index is FILTER_DISABLE.
     */
    private void addImgFilter() {
        List<ImgFilterBase> filters = new LinkedList<ImgFilterBase>();

        // A fresh beauty filter is made and loaded with the current ratios, and it replaces the
        // field, so later slider changes reach the filter that is actually in the chain.
        if (mImgBeautyProFilter != null) {
            ImgBeautyProFilter proFilter = new ImgBeautyProFilter(mEditKit.getGLRender(), getApplicationContext());
            proFilter.setGrindRatio(mImgBeautyProFilter.getGrindRatio());
            proFilter.setRuddyRatio(mImgBeautyProFilter.getRuddyRatio());
            proFilter.setWhitenRatio(mImgBeautyProFilter.getWhitenRatio());
            mImgBeautyProFilter = proFilter;
            filters.add(proFilter);
        }

        if (mEffectFilterIndex != FILTER_DISABLE) {
            ImgBeautySpecialEffectsFilter specialEffectsFilter = new ImgBeautySpecialEffectsFilter(
                    mEditKit.getGLRender(), getApplicationContext(),
                    mEffectFilterIndex);
            filters.add(specialEffectsFilter);
        }

        // An empty list clears the chain, which is how choosing the first entry with no beauty
        // filter removes all processing.
        if (filters.size() > 0) {
            mEditKit.getImgTexFilterMgt().setFilter(filters);
        } else {
            mEditKit.getImgTexFilterMgt().setFilter((ImgTexFilterBase) null);
        }
    }

    private void clearImgFilter() {
        // Only the fields are reset; the kit's chain is not touched here. The next addImgFilter
        // call starts from this empty state.
        mImgBeautyProFilter = null;
        mEffectFilterIndex = FILTER_DISABLE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPaused mirrors the lifecycle; the kit is resumed and paused in step with the activity.
        mPaused = false;
        mEditKit.onResume();

        // The watermark is put back on every resume and removed on every pause, so it is present
        // while the screen is in the foreground.
        showLogo();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        hideLogo();
        mEditKit.onPause();

    }

    private void initStatusBarVisibility() {
        // Sizes the top spacer to the status bar height on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.top_blank);
            view.getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        }
    }

    public static void startActivity(Context context, String srcUrl) {
        // The overloads pass -1 for times that were not supplied. The full version leaves such
        // values out of the intent, so the screen sees 0 and treats the clip as untrimmed.
        startActivity(context, srcUrl, -1, -1, null);
    }

    public static void startActivity(Context context, String srcUrl, Topic topic, Ring ring) {
        startActivity(context, srcUrl, -1, -1, topic, ring);
    }

    public static void startActivity(Context context, String srcUrl, long startTime, long endTime) {
        startActivity(context, srcUrl, startTime, endTime, null);
    }

    public static void startActivity(Context context, String srcUrl, long startTime, long endTime, Topic topic) {
        startActivity(context, srcUrl, startTime, endTime, topic, null);
    }

    public static void startActivity(Context context, String srcUrl, long startTime, long endTime, Topic topic, Ring ring) {
        // Nothing is launched when the path is empty or no file exists there; the call simply
        // returns without any message.
        if (!TextUtils.isEmpty(srcUrl)) {
            File file = new File(srcUrl);
            if (file.exists()) {
                Intent intent = new Intent(context, EditVideoActivity.class);
                // NEW_TASK lets callers launch this screen from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(SRC_URL, srcUrl);
                // Start time 0 is kept but -1 is dropped; end time is only sent when positive. For
                // example, (2000, 8000) sends both values, and (-1, -1) sends neither.
                if (startTime >= 0) {
                    intent.putExtra("startTime", startTime);
                }
                if (endTime > 0) {
                    intent.putExtra("endTime", endTime);
                }
                if (topic != null) {
                    intent.putExtra("topic", topic);
                }
                if (ring != null) {
                    intent.putExtra("ring", ring);
                }
                context.startActivity(intent);
            }
        }
    }

    private void rangeLoopPreview() {
        // Only a positive end time sets a preview range; with startTime 2000 and endTime 8000, the
        // preview loops over that 6-second span.
        if (endTime > 0) {
            mEditKit.setEditPreviewRanges(startTime, endTime);
        }
    }

    private void initEditorKit() {
        // Kit setup order: display surface, error and info callbacks, then the two sticker layers,
        // which are composited into preview and output.
        mEditKit = new KSYEditKit(this);
        mEditKit.setDisplayPreview(surfaceView);
        mEditKit.setOnErrorListener(mOnErrorListener);
        mEditKit.setOnInfoListener(mOnInfoListener);
        mEditKit.addTextStickerView(mTextView);
        mEditKit.addStickerView(mKSYStickerView);
        mProbeMediaInfoTools = new ProbeMediaInfoTools();

        // With no source path, the activity finishes, although the rest of init still runs during
        // this onCreate.
        if (!TextUtils.isEmpty(srcUrl)) {
            mEditKit.setEditPreviewUrl(srcUrl);
            startPreview();
            rangeLoopPreview();
        } else {
            finish();
        }

    }

    private void startPreview() {
        // Preview starts at 40% original volume; the slider is then set from the kit, giving 40.
        mEditKit.setOriginAudioVolume(0.4f);
        mEditKit.setLooping(true);
        mEditKit.startEditPreview();
        originSeekBar.setProgress((int) (mEditKit.getOriginAudioVolume() * 100));
    }

    /**
     * Cover picking: the seek bar maps progress to a preview time, a timer refreshes the thumbnail
     * while dragging, and release takes the final frame.
     */
    private void initEvent() {
        coverSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float rate = progress / 100.0f;
                // For a 15000 ms preview, progress 40 gives a seek time of 6000 ms. The value is
                // stored for the timer thread to read and does not move playback.
                mSeekTime = (long) (mEditPreviewDuration * rate);
                coverSeekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Refreshes the thumbnail every 500 ms, after a 500 ms first delay, for as long as
                // the finger is down; the frames are grabbed off the UI thread.
                mSeekTimer = new Timer();
                mSeekTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Reads the position once so that the grab and any later use share the
                        // same time.
                        final long seekTime = mSeekTime;
                        final Bitmap bitmap;
                        // Grabs on this timer thread and on the UI thread at release both use the
                        // same probe object, so they are serialized on it.
                        synchronized (mProbeMediaInfoTools) {
                            bitmap = mProbeMediaInfoTools.getVideoThumbnailAtTime(srcUrl, seekTime, 0, 0, false);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A frame that finishes after release, when mSeekTimer is already
                                // null, is dropped so that it cannot replace the final frame
                                // chosen at release.
                                if (bitmap != null && mSeekTimer != null) {
                                    mBitmap = bitmap;
                                    coverImg.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }, 500, 500);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stops the refresh timer before the final grab so that no further periodic frames
                // are produced.
                if (mSeekTimer != null) {
                    mSeekTimer.cancel();
                    mSeekTimer = null;
                }
                // Final frame for the released position; this frame becomes the cover used when
                // composing finishes.
                synchronized (mProbeMediaInfoTools) {
                    mBitmap = mProbeMediaInfoTools.getVideoThumbnailAtTime(srcUrl, mSeekTime, 0, 0, false);
                }
                if (mBitmap != null) {
                    coverImg.setImageBitmap(mBitmap);
                }
            }
        });

    }

    private void showLogo() {
        // Draws the logo asset as a watermark using the fixed placement and size values given
        // here.
        mEditKit.showWaterMarkLogo(mLogoPath, 0.71f, 0.88f, 0.0f, 0.03f, 1.0f);
    }

    private void hideLogo() {
        mEditKit.hideWaterMarkLogo();
    }

    @OnClick({R.id.edit_close_btn, R.id.edit_finish_btn, R.id.item_tab_cover, R.id.item_tab_tiaozheng,
            R.id.item_tab_lvjin, R.id.item_tab_music, R.id.item_tab_sticker, R.id.item_tab_expression,
            R.id.item_tab_text_sticker, R.id.btn_add_topic, R.id.btn_add_music, R.id.color_filter,
            R.id.btn_add_music_local})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.edit_close_btn:
                // Close asks for confirmation before discarding the recording.
                doBackTip();
                break;
            case R.id.edit_finish_btn:
                // Closes any open panel first so the publish area is showing when validation runs.
                changeTabNone();

                // An empty description only shakes the publish box; nothing is composed.
                if (AppUtils.isEmpty(publishEditText.getText())) {
                    showEditorHintAnim();
                } else {
                    String videoDesc = publishEditText.getText().toString();
                    // The topic tag does not count as a description. For example, "#Dance#" alone
                    // is stripped to empty and rejected with a toast.
                    if (videoDesc.contains("#") && selectedTopic != null && !AppUtils.isEmpty(lastTopicString)) {
                        videoDesc = videoDesc.replace(lastTopicString, "").trim();
                    }
                    if (AppUtils.isEmpty(videoDesc)) {
                        ToastUtil.showToast("还是添加点描述吧~");
                        return;
                    }
                    AppUtils.hideInputKeyboard(this);
                    // While another upload is in progress (MyTab.isUploadingState), the tap does
                    // nothing further.
                    if(!MyTab.isUploadingState()) {
                        saveType = 0;
                        startCompose();
                        // Disabled until a compose error or abort re-enables it; on success the
                        // activity finishes instead.
                        finishBtn.setEnabled(false);

                        CountlyHelper.recordEvent(this,"activity_publish_cam_pub");
                    }
                }
                break;
            case R.id.btn_add_music:
                toMusicLib(false);

                break;
            case R.id.btn_add_topic:
                toAddTopic();

                break;
            case R.id.item_tab_cover:

                chooseCoverTab();

                break;
            case R.id.item_tab_lvjin:
                chooseVideoFilterTab();

                break;
            case R.id.item_tab_text_sticker:
                chooseTextStickerTab();
                break;
            case R.id.item_tab_music:
                chooseMusicTab();
                break;
            case R.id.item_tab_sticker:
                chooseStickerTab();
                break;
            case R.id.item_tab_expression:
                break;
            case R.id.item_tab_tiaozheng:
                chooseTiaozhengTab();
                break;
            case R.id.color_filter:
                // The colour strip slides in and auto-hides 3 s after this tap unless the user
                // touches it.
                showColorView();
                mHandler.removeCallbacks(hieColorViewRunnable);
                mHandler.postDelayed(hieColorViewRunnable, 3000);
                break;
            case R.id.btn_add_music_local:
                // Same music library as the add-music button, limited to local tracks.
                toMusicLib(true);
                break;

        }
    }

    private void toAddTopic() {
        Intent intent = new Intent(this, SearchTopicActivity.class);
        // The picked topic comes back through onActivityResult under REQUEST_CODE_CHOOSE_TOPIC.
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_TOPIC);
    }

    /**
     * Replaces the old topic tag in the description with the tag of the current topic, and moves
     * the cursor to the end.
     */
    private void updateTopic() {
        if (selectedTopic != null) {
            String text = publishEditText.getText().toString();
            // Removes the previous tag wherever it appears, so switching from "#A#" to "#B#"
            // leaves only "#B#".
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(lastTopicString) && text.contains(lastTopicString)) {
                text = text.replace(lastTopicString, "");
            }
            // Stored so that the finish button and the upload can strip exactly this tag again.
            lastTopicString = "#" + selectedTopic.resName + "#";
            // The tag follows the text in its colour, as on the publish screen.
            publishEditText.setText(UgcPublishActivity.withTopic(text, lastTopicString));
            publishEditText.setSelection(publishEditText.getText().length());
        }
    }


    private void showColorView() {
        colorRecyclerView.setVisibility(View.VISIBLE);
        // Slides in from 1000 px to the right and hides the text input meanwhile; hideColorView
        // reverses both.
        ObjectAnimator anim = ObjectAnimator.ofFloat(colorRecyclerView, "translationX", 1000f, 0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
        textStickerInputLayout.setVisibility(View.GONE);
    }

    private void hideColorView() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(colorRecyclerView, "translationX", 0f, 1000f);
        anim.setDuration(500);
        anim.start();
        // The strip is only set to GONE, and the input only restored, once the slide-out finishes.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                colorRecyclerView.setVisibility(View.GONE);
                textStickerInputLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Both music buttons open the library under request code 1004, and the chosen ring is handled
     * in onActivityResult.
     */
    private void toMusicLib(boolean showLocalOnly) {
        Intent it = new Intent(this, ChooseMusicActivity.class);
        it.putExtra("needDiyMusic", false);
        it.putExtra("showLocalOnly", showLocalOnly);
        startActivityForResult(it, 1004);
    }

    private void showEditorHintAnim() {
        // Shakes the publish area by one twentieth of its width to either side before it settles
        // back at 0.
        int width = publishLayout.getWidth() / 20;
        android.animation.ObjectAnimator anim = android.animation.ObjectAnimator.ofFloat(publishLayout, "translationX", -width, width, 0);
        anim.setInterpolator(new BounceInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Marks the tab button that matches currentTab and resets the shared look. The cover panel and
     * title are hidden here; chooseCoverTab shows them again after calling this.
     */
    private void updateTab() {
        coverTab.setSelected(currentTab == TAB_COVER);
        lvjinTab.setSelected(currentTab == TAB_LVJIN);
        expressionTab.setSelected(currentTab == TAB_EXPRESSION);
        musicTab.setSelected(currentTab == TAB_MUSIC);
        tiaozhengTab.setSelected(currentTab == TAB_TIAOZHENG);
        textStickerTab.setSelected(currentTab == TAB_TEXT_STICKER);
        stickerTab.setSelected(currentTab == TAB_STICKER);

        mainFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        topTitleLayout.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setImageResource(R.drawable.btn_close_nor);
        coverLayout.setVisibility(View.GONE);
        title.setVisibility(View.INVISIBLE);
    }

    private void chooseCoverTab() {

        // Tapping the open tab again closes it; any other tab switches to the cover panel.
        if (currentTab != TAB_COVER) {
            currentTab = TAB_COVER;
            updateTab();
            coverLayout.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            // The thumbnail is grabbed 50 ms later at the last chosen seek time, so the cover
            // preview shows the cover currently chosen.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mBitmap = mProbeMediaInfoTools.getVideoThumbnailAtTime(srcUrl, mSeekTime, 0, 0, false);
                    coverImg.setImageBitmap(mBitmap);
                }
            }, 50);

            filterLayout.setVisibility(View.GONE);
            tiaoZhengLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            textStickerChooseLayout.setVisibility(View.GONE);
            mStickerLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the publish area's space in the layout for the
            // cover and filter panels.
            publishLayout.setVisibility(View.INVISIBLE);
        } else {
            changeTabNone();
        }

        CountlyHelper.recordEvent(this,"activity_publish_cam_cover");
    }

    private void chooseVideoFilterTab() {

        if (currentTab != TAB_LVJIN) {
            currentTab = TAB_LVJIN;
            updateTab();
            filterLayout.setVisibility(View.VISIBLE);
            tiaoZhengLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            textStickerChooseLayout.setVisibility(View.GONE);
            mStickerLayout.setVisibility(View.GONE);
            publishLayout.setVisibility(View.INVISIBLE);
        } else {
            changeTabNone();
        }

        CountlyHelper.recordEvent(this,"activity_publish_cam_filter");
    }

    /**
     * Same toggle pattern as the other tabs; the expression button's click case does not call it.
     */
    private void chooseExpressionTab() {

        if (currentTab != TAB_EXPRESSION) {
            currentTab = TAB_EXPRESSION;
            updateTab();
            filterLayout.setVisibility(View.GONE);
            tiaoZhengLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            textStickerChooseLayout.setVisibility(View.GONE);
            publishLayout.setVisibility(View.GONE);
        } else {
            changeTabNone();
        }
    }

    /**
     * Opening the music tab hides the publish area completely. updateSelectedRing also calls this,
     * so a chosen ring always leaves the music panel open.
     */
    private void chooseMusicTab() {

        if (currentTab != TAB_MUSIC) {
            currentTab = TAB_MUSIC;
            updateTab();
            filterLayout.setVisibility(View.GONE);
            tiaoZhengLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.VISIBLE);
            textStickerChooseLayout.setVisibility(View.GONE);
            mStickerLayout.setVisibility(View.GONE);
            publishLayout.setVisibility(View.GONE);
        } else {
            changeTabNone();
        }

        CountlyHelper.recordEvent(this,"activity_publish_cam_music");
    }

    private void chooseTiaozhengTab() {
        if (currentTab != TAB_TIAOZHENG) {
            currentTab = TAB_TIAOZHENG;
            updateTab();
            filterLayout.setVisibility(View.GONE);
            tiaoZhengLayout.setVisibility(View.VISIBLE);
            musicLayout.setVisibility(View.GONE);
            textStickerChooseLayout.setVisibility(View.GONE);
            mStickerLayout.setVisibility(View.GONE);
            publishLayout.setVisibility(View.GONE);
            // Sliders are refreshed from the kit each time the panel opens, so they show the
            // volumes actually in use.
            bgmSeekBar.setProgress((int) (mEditKit.getBgmVolume() * 100));
            originSeekBar.setProgress((int) (mEditKit.getOriginAudioVolume() * 100));
        } else {
            changeTabNone();
        }

        CountlyHelper.recordEvent(this,"activity_publish_cam_sound");
    }

    private void chooseTextStickerTab() {
        if (currentTab != TAB_TEXT_STICKER) {
            currentTab = TAB_TEXT_STICKER;
            updateTab();
            filterLayout.setVisibility(View.GONE);
            tiaoZhengLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            textStickerChooseLayout.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
            mStickerLayout.setVisibility(View.GONE);
            publishLayout.setVisibility(View.GONE);
            // Builds the colour strip if it has not been built yet.
            if (colorRecyclerView == null) {
                initColorRecyclerView();
            }
        } else {
            changeTabNone();
        }
        CountlyHelper.recordEvent(this,"activity_publish_cam_caption");
    }

    private void chooseStickerTab() {
        if (currentTab != TAB_STICKER) {
            currentTab = TAB_STICKER;
            updateTab();
            filterLayout.setVisibility(View.GONE);
            tiaoZhengLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            textStickerChooseLayout.setVisibility(View.GONE);
            mStickerLayout.setVisibility(View.VISIBLE);
            // The sticker layer is made visible so stickers added from this panel can be seen.
            mKSYStickerView.setVisibility(View.VISIBLE);
            publishLayout.setVisibility(View.GONE);
        } else {
            changeTabNone();
        }

        CountlyHelper.recordEvent(this,"activity_publish_cam_expression");
    }

    /**
     * Back to the default state: no tab marked, every panel hidden and the publish area visible
     * again.
     */
    private void changeTabNone() {
        currentTab = TAB_NONE;
        publishLayout.setVisibility(View.VISIBLE);
        updateTab();
        filterLayout.setVisibility(View.GONE);
        tiaoZhengLayout.setVisibility(View.GONE);
        musicLayout.setVisibility(View.GONE);
        coverLayout.setVisibility(View.GONE);
        mStickerLayout.setVisibility(View.GONE);
        textStickerChooseLayout.setVisibility(View.GONE);
    }

    private void startCompose() {
        // Compose settings are fixed: 20 fps, 64 kbps audio and 1000 kbps video, with the
        // remaining numeric options passed to the kit as they are.
        composeStartTime = System.currentTimeMillis();

        mEditKit.setEncodeMethod(3);
        mEditKit.setVideoCodecId(1);
        mEditKit.setVideoEncodeProfile(0);
        mEditKit.setTargetResolution(1);
        mEditKit.setVideoFps(20);
        mEditKit.setAudioKBitrate(64);
        mEditKit.setVideoKBitrate(1000);

        // The output is written to the compose folder and named by the current time in
        // milliseconds, for example "<folder>/1700000000000.mp4".
        String fileFolder = AppUtils.getVideoComposeFileFolder();
        StringBuilder composeUrl = new StringBuilder(fileFolder).append("/")
                .append(System.currentTimeMillis());
        composeUrl.append(".mp4");
        Log.d(TAG, "compose Url:" + composeUrl);
        // Kept in a field because the info callback for a finished compose copies, describes and
        // uploads this same path.
        videoUrl = composeUrl.toString();
        mEditKit.startCompose(videoUrl);
    }

    /**
     * Copies a finished video into the save folder under the same file name. It returns without
     * doing anything for an empty path or a missing or zero-length file, and shows a toast only
     * when the copy succeeds.
     */
    private void saveVideo(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists() && file.length() > 0) {
                File targetFile = new File(AppUtils.getVideoSavePath() + file.getName());
                boolean copySuccess = FileUtils.copyFile(file, targetFile);
                if (copySuccess) {
                    ToastUtil.showToast("已保存本地相册");
                }
            }
        }
    }

    private void showComposeProgress() {
        // The label follows saveType; startCompose is always preceded by saveType = 0, the video
        // label.
        if (saveType == 0) {
            progressing_txt.setText("视频制作中");
        } else if (saveType == 1) {
            progressing_txt.setText("表情下载中");
        } else if (saveType == 2) {
            progressing_txt.setText("表情制作中");
        }
        progressLayout.setVisibility(View.VISIBLE);
        // A null listener still makes the overlay clickable, so taps on the controls underneath
        // are absorbed while composing.
        progressLayout.setOnClickListener(null);
        if (progressAnim != null) {
            // Assumes the progress image's drawable is an AnimationDrawable; any other type makes
            // this cast throw.
            AnimationDrawable animationDrawable = (AnimationDrawable) progressAnim.getDrawable();
            animationDrawable.start();
        }
    }

    private void hideComposeProgress() {
        progressLayout.setVisibility(View.GONE);

        if (progressAnim != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) progressAnim.getDrawable();
            animationDrawable.stop();
        }
    }

    /**
     * ***********************  回调处理  *****************************
     **/
    private KSYEditKit.OnErrorListener mOnErrorListener = new KSYEditKit.OnErrorListener() {
        @Override
        public void onError(int type, long msg) {
            // Routes kit errors: compose failures and auth failures close the overlay and
            // re-enable the finish button so the user can retry; the -3 upload case only closes
            // the overlay.
            switch (type) {
                // error for compose
                case -4004:
                case -4003:
                case -4002:
                case -4001:
                case -4000:
                    Log.d(TAG, "compose failed:" + type);
                    ToastUtil.showToast("视频合成失败:" + type);
                    hideComposeProgress();
                    finishBtn.setEnabled(true);
                    break;

                // error for auth
                case -1:
                    Log.d(TAG, "sdk auth failed:" + type);
                    ToastUtil.showToast("Auth failed can't start compose:" + type);
                    hideComposeProgress();
                    finishBtn.setEnabled(true);
                    break;

                // error for upload
                case -3:
                    Log.d(TAG, "ks3 upload token error, upload to ks3 failed");
                    ToastUtil.showToast("Auth failed can't start upload:" + type);
                    hideComposeProgress();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Output path of the current compose, set by startCompose.
     */
    String videoUrl;

    /**
     * Drives the screen from kit progress events: 1 means preview ready, 2 compose started, 3
     * compose finished and 4 compose aborted.
     */
    private KSYEditKit.OnInfoListener mOnInfoListener = new KSYEditKit.OnInfoListener() {
        @Override
        public Object onInfo(int type, String... msg) {
            Log.d(TAG, "on info:" + type);
            switch (type) {
                case 5:
                    ToastUtil.showToast("SHORTVIDEO_GET_KS3AUTH");
                    break;
                // An aborted compose clears the overlay and re-enables the finish button, as the
                // error paths do.
                case 4:
                    ToastUtil.showToast("SHORTVIDEO_COMPOSE_ABORTED");
                    hideComposeProgress();
                    finishBtn.setEnabled(true);
                    break;
                // case for preview
                case 1:
                    // The preview length is only known once the preview is running, so the cover
                    // seek mapping and the BGM seek setup wait for this event.
                    mEditPreviewDuration = mEditKit.getEditDuration(); // ms
                    // init seek bgm & origin audio UI
                    initAudioSeekBar();
                    break;
                // case for compose
                case 2:
                    // Event 2 is handled as "compose started". Preview is paused and the blocking
                    // progress overlay is shown until event 3, event 4 or a compose error hides it.
                    mEditKit.pauseEditPreview();
                    showComposeProgress();
                    break;
                case 3:
                    // Resets the filter fields after composing and before the file is copied and
                    // handed to upload.
                    clearImgFilter();
                    saveVideo(videoUrl);

                    System.out.println("===>>>useTime:"+(System.currentTimeMillis()-composeStartTime)/1000+"s");
                    // The user's chosen frame is saved as the cover; otherwise the frame at time 0
                    // of the output file (msg[0]) is used, and the cover stays null if that grab
                    // fails too.
                    String coverPath = null;
                    if (mBitmap != null) {
                        coverPath = BitmapUtil.saveBitmap(mBitmap, "/sdcard/ishang/cache/temps/", System.currentTimeMillis() + ".cover");
                    } else {
                        ProbeMediaInfoTools probeMediaInfoTools = new ProbeMediaInfoTools();
                        // The probe callback only logs the output's URL and duration; it does not
                        // affect the cover or the upload.
                        probeMediaInfoTools.probeMediaInfo(msg[0], new ProbeMediaInfoTools.ProbeMediaInfoListener() {
                            @Override
                            public void probeMediaInfoFinished(ProbeMediaInfoTools.MediaInfo mediaInfo) {
                                if (mediaInfo != null) {
                                    Log.e(TAG, "url:" + mediaInfo.url);
                                    Log.e(TAG, "duration:" + mediaInfo.duration);
                                }
                            }
                        });
                        Bitmap bitmap = probeMediaInfoTools.getVideoThumbnailAtTime(msg[0], 0, 0, 0, false);
                        if (bitmap != null) {
                            coverPath = BitmapUtil.saveBitmap(bitmap, "/sdcard/ishang/cache/temps/", System.currentTimeMillis() + ".cover");
                        }
                    }
                    final VideoInfo videoInfo = new VideoInfo();
                    videoInfo.filePath = videoUrl;
                    videoInfo.coverPath = coverPath;
                    // Length sent with the upload, in whole seconds: a trim of 2000 to 17500 ms
                    // gives 15500 ms, then 15. An untrimmed clip uses the kit's edit duration.
                    long duration = 0;
                    if (endTime > 0) {
                        duration = endTime - startTime;
                    } else {
                        duration = mEditKit.getEditDuration();
                    }
                    videoInfo.duration = (int) (duration / 1000);
                    I.log("EditVideoActivity setAction: jump_mine_ugc");
                    hideComposeProgress();

                    // MainActivity is opened with the jump_mine_ugc action before the upload
                    // starts.
                    Intent intent = new Intent(EditVideoActivity.this,MainActivity.class);
                    intent.setAction("jump_mine_ugc");
                    startActivity(intent);
                    // Uploading waits 200 ms after MainActivity is launched; the description still
                    // has the topic tag removed first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            I.log("EditVideoActivity uploadVideo");
                            // With an empty description the upload is skipped, but the activity
                            // still finishes.
                            if (publishEditText != null && !TextUtils.isEmpty(publishEditText.getText())) {
                                String videoDesc = publishEditText.getText().toString();
                                if (selectedTopic != null && videoDesc.contains(lastTopicString)) {
                                    videoDesc = videoDesc.replace(lastTopicString, "").trim();
                                }

                                UgcUploadManager.getInstance().uploadVideo(videoDesc, selectedTopic, selectedRing, videoInfo);
                            }
                            finish();
                        }
                    }, 200);
                    break;
                default:
                    break;
            }
            return null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Topic results rebuild the topic from the returned name and id; the id defaults to 0 when
        // absent. Only the presence of data is checked, not resultCode.
        if (requestCode == REQUEST_CODE_CHOOSE_TOPIC) {
            if (data != null) {
                String topicName = data.getStringExtra("topicName");
                long topicId = data.getLongExtra("topicId", 0);
                selectedTopic = new Topic();
                selectedTopic.resName = topicName;
                selectedTopic.resId = topicId;
                updateTopic();
            }
        } else if (requestCode == 1004 && data != null) {
            // Ring picked in the music library; updateSelectedRing ignores a null ring.
            Ring ring = (Ring) data.getSerializableExtra("selected_ring");
            updateSelectedRing(ring);
        }
    }

    /**
     * Puts a ring at the front of the music strip, without duplicates, and selects it there.
     */
    private void updateSelectedRing(Ring ring) {
        if (ring != null) {
            chooseMusicTab();
            // Pauses the app-wide player so it does not play over the video.
            PlayerManager.getInstance().pause();

            System.out.println("===>>>selectedRing:" + ring);
            selectedRing = ring;


            MusicPicInfo picInfo = new MusicPicInfo(ring, false);

            // Duplicates are found by resName; every entry is deselected along the way, and all
            // entries with the same name are removed.
            boolean hasInList = false;

            for (MusicPicInfo musicPicInfo : musicList) {
                if (musicPicInfo.getRing().resName.equals(ring.resName)) {
                    hasInList = true;
                }
                musicPicInfo.setSelected(false);
            }
            if (hasInList) {
                Iterator<MusicPicInfo> iterator = musicList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getRing().resName.equals(ring.resName)) {
                        iterator.remove();
                    }
                }
            }
            // Any current BGM stops and its controls are hidden; they return when the new entry is
            // clicked.
            mEditKit.stopBgm();
            setEnableBgmEdit(false);
            mAudioSeekLayout.setVisibility(View.GONE);
            // The new entry is inserted unselected at index 0, and the strip scrolls there.
            musicList.add(0, picInfo);
            bgmPicAdapter.notifyDataSetChanged();
            bgmPicAdapter.cancelDownload();
            mMusicRecyclerView.scrollToPosition(0);
            // After 1 s, by which time the strip has laid out row 0, that row is passed to the
            // adapter's onViewClick. If the row has no view holder yet, nothing happens.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BgmPicAdapter.ViewHolder viewHolder = (BgmPicAdapter.ViewHolder) mMusicRecyclerView.findViewHolderForAdapterPosition(0);
                    if (viewHolder != null) {
                        bgmPicAdapter.onViewClick(viewHolder);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Confirmation dialog for leaving. Only the second button finishes the activity; the first has
     * no listener.
     */
    void doBackTip() {
        DialogManager.IClickListener clickListener = new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dlg, View view) {
                EditVideoActivity.this.finish();
                return true;
            }
        };
        DialogManager.showCommonDialog(this, getSupportFragmentManager(),
                "提示", "视频已经录制完成，是否重录？", "否", DialogManager.ButtonStyle.White,
                null,
                "是", DialogManager.ButtonStyle.Default, clickListener,
                true);
    }

    @Override
    public void onBackPressed() {
        // Presses that EventHelper.isRubbish rejects for this key are ignored.
        if (!EventHelper.isRubbish(this, "ugc_video_create_back", 500)) {
            // Back first closes an open panel; only from the default state does it ask whether to
            // leave.
            if (currentTab != TAB_NONE) {

                changeTabNone();
            } else {
                doBackTip();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        // Drops all pending delayed work (filter init, music load, colour hide, auto-select), so
        // none of it runs against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        ButterKnife.unbind(this);
        // The preview is stopped before the kit is released.
        mEditKit.stopEditPreview();
        mEditKit.release();
    }

    /**
     * Shows the colour picker and, when its OK button is pressed, applies the chosen colour to
     * text stickers and closes the picker.
     */
    private void onTextColorSelected() {
        mColorPicker.show();

        Button okColor = (Button) mColorPicker.findViewById(R.id.okColorButton);
        okColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextColor(mColorPicker.getColor());
                mColorPicker.dismiss();
            }
        });
    }

    private void changeTextColor(int newColor) {
        // Updates both the swatch next to the input and the colour used for new text stickers.
        mTextColorSelect.setBackgroundColor(newColor);
        mTextView.setCurrentTextColor(newColor);
    }

    /**
     * Lazily builds the frame that selected stickers are drawn with: the delete and rotate icons,
     * plus a black, anti-aliased 4 px stroke. Picture stickers and text stickers share it.
     */
    private void initStickerHelpBox() {
        if (mStickerDeleteBitmap == null) {
            //贴纸移除图片
            mStickerDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        }
        if (mStickerRotateBitmap == null) {
            //贴纸旋转图
            mStickerRotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate);
        }
        if (mStickerHelpBoxInfo == null) {
            //初始化边框
            mStickerHelpBoxInfo = new StickerHelpBoxInfo();
            mStickerHelpBoxInfo.deleteBit = mStickerDeleteBitmap;
            mStickerHelpBoxInfo.rotateBit = mStickerRotateBitmap;
            Paint helpBoxPaint = new Paint();
            helpBoxPaint.setColor(Color.BLACK);
            helpBoxPaint.setStyle(Paint.Style.STROKE);
            helpBoxPaint.setAntiAlias(true);
            helpBoxPaint.setStrokeWidth(4f);
            mStickerHelpBoxInfo.helpBoxPaint = helpBoxPaint;
        }
    }

    private StickerAdapter.OnStickerItemClick mOnStickerItemClick = new StickerAdapter.OnStickerItemClick() {

        @Override
        public void selectedStickerItem(String path) {
            // A sticker path containing the character "0" clears all picture stickers instead of
            // adding one.
            if (path.contains("0")) {
                mKSYStickerView.removeStickers();
            } else {
                // Repeats the lazy setup of initStickerHelpBox, so the frame exists before a
                // sticker is added.
                if (mStickerDeleteBitmap == null) {
                    mStickerDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
                }
                if (mStickerRotateBitmap == null) {
                    mStickerRotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate);
                }
                if (mStickerHelpBoxInfo == null) {
                    mStickerHelpBoxInfo = new StickerHelpBoxInfo();
                    mStickerHelpBoxInfo.deleteBit = mStickerDeleteBitmap;
                    mStickerHelpBoxInfo.rotateBit = mStickerRotateBitmap;
                    Paint helpBoxPaint = new Paint();
                    helpBoxPaint.setColor(Color.BLACK);
                    helpBoxPaint.setStyle(Paint.Style.STROKE);
                    helpBoxPaint.setAntiAlias(true);
                    helpBoxPaint.setStrokeWidth(4f);
                    mStickerHelpBoxInfo.helpBoxPaint = helpBoxPaint;
                }
                // The asset is decoded fresh on every click; a failed decode passes a null bitmap.
                mKSYStickerView.addSticker(getImageFromAssetsFile(path), mStickerHelpBoxInfo);
            }
        }
    };

    private StickerAdapter.OnStickerItemClick mOnTextStickerItemClick = new StickerAdapter.OnStickerItemClick() {
        @Override
        public void selectedStickerItem(String path) {
            // As with picture stickers, a path containing "0" removes every text sticker.
            if (path.contains("0")) {
                mTextView.removeStickers();
            } else {
                DrawTextParams textParams = new DrawTextParams();
                textParams.textPaint = new TextPaint();
                // New text stickers are drawn at size 80 in the current text colour, left-aligned,
                // as a single line.
                textParams.textPaint.setTextSize(80);
                textParams.textPaint.setColor(mTextView.getCurrentTextColor());
                textParams.textPaint.setTextAlign(Paint.Align.LEFT);
                textParams.textPaint.setStyle(Paint.Style.FILL);
                textParams.textPaint.setAntiAlias(true);
                textParams.text = mTextInput.getText().toString().trim();
                textParams.autoNewLine = false;

                // Text insets are fractions of the sticker image, chosen by the digits in the
                // path. The checks run in turn, so a path containing several digits keeps the
                // values of the last match; a path with both "3" and "6" ends with the "6" insets.
                if (path.contains("3")) {
                    textParams.text_left_padding = 0.110f;
                    textParams.text_right_padding = 0.17f;
                    textParams.text_top_padding = 0.35f;
                    textParams.text_bottom_padding = 0.23f;
                }
                if (path.contains("6")) {
                    textParams.text_left_padding = 0.159f;
                    textParams.text_right_padding = 0.22f;
                    textParams.text_top_padding = 0.23f;
                    textParams.text_bottom_padding = 0.36f;
                }
                if (path.contains("2")) {
                    textParams.text_left_padding = 0.362f;
                    textParams.text_right_padding = 0.100f;
                    textParams.text_top_padding = 0.461f;
                    textParams.text_bottom_padding = 0.090f;
                }
                if (path.contains("4")) {
                    textParams.text_left_padding = 0.121f;
                    textParams.text_right_padding = 0.320f;
                    textParams.text_top_padding = 0.19f;
                    textParams.text_bottom_padding = 0.202f;
                }
                if (path.contains("5")) {
                    textParams.text_left_padding = 0.276f;
                    textParams.text_right_padding = 0.271f;
                    textParams.text_top_padding = 0.265f;
                    textParams.text_bottom_padding = 0.245f;
                }
                // A path containing "1" creates a plain text sticker with no background image; an
                // empty input is first filled with the default hint text.
                if (path.contains("1")) {
                    textParams.bitmap = null;
                    //输入框为空时自动设置默认内容
                    if (TextUtils.isEmpty(textParams.text)) {
                        // Setting the input also triggers mTextInputChangedListener, which passes
                        // the text to the current sticker.
                        mTextInput.setText(getString(R.string.text_sticker_input_hint));
                        textParams.text = mTextInput.getText().toString().trim();
                    }
                } else {
                    // Any other style uses its asset image as the background behind the text.
                    textParams.bitmap = getImageFromAssetsFile(path);
                }
                mTextView.addTextSticker(textParams, mStickerHelpBoxInfo);
            }
        }
    };
    private TextWatcher mTextInputChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString().trim();
            if (!TextUtils.isEmpty(text)) {
                if (!mTextView.setCurrentText(text)) {
                    ToastUtil.showToast(getResources().getString(R.string.please_choose_text_sticker_style));
                }
            }
        }
    };
    public KSYTextView.OnTextRectSelected mTextRectSelected = new KSYTextView.OnTextRectSelected() {
        @Override
        public void textRectSelected(String newText) {
            // Setting the text fires the input watcher, which writes the same text back to the
            // sticker.
            mTextInput.setText(newText);
            //设置EditText光标位置为文字末端
            mTextInput.setSelection(newText.length());
            mTextInput.requestFocus();
            // Forces the keyboard up so the tapped sticker can be edited at once.
            mInputMethodManager.showSoftInput(mTextInput, InputMethodManager.SHOW_FORCED);
        }
    };

    /**
     * Decodes an image from the app's assets by relative path, returning null if the file cannot
     * be opened or read.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Effect index that means no colour effect; it matches entry 0 of NAME_LIST.
     */
    private static final int FILTER_DISABLE = 0;
    private static final int FILTER_BEAUTY = 1;
    /**
     * The only message handled by mHandler; it builds the filter list.
     */
    private static final int INIT_FILTER = 1;

}
