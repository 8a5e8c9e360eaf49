/*
 * Shows a freshly recorded expression and lets the user publish, save, share or delete it. A
 * source path ending in ".gif" is shown as an animated Fresco image. Any other source plays on a
 * loop in a KSYEditKit preview, where effect filters, image stickers and text stickers can be
 * layered on top. For such a video, publish, save and share first compose an MP4. The
 * compose-finished callback then either uploads it directly or hands it to UgcUploadManager for
 * GIF conversion, whose result comes back as an EventBus event and is downloaded. Requests made
 * while a compose is running are queued in event_saveType and replayed when it ends.
 */
package com.fenberen.ishang.expression;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.BaseDialogFragment;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.event.MpToGifUploadStateChangeEvent;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.mine.MyTab;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.adapter.BgmPicAdapter;
import com.fenberen.ishang.ugc.adapter.ColorDotsAdapter;
import com.fenberen.ishang.ugc.adapter.VideoFilterAdapter;
import com.fenberen.ishang.ugc.audioseek.AudioSeekLayout;
import com.fenberen.ishang.ugc.model.FilterPicInfo;
import com.fenberen.ishang.ugc.model.VideoInfo;
import com.fenberen.ishang.ugc.sticker.StickerAdapter;
import com.fenberen.ishang.ugc.utils.DownloadAndHandleTask;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.BitmapUtil;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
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
import com.luck.picture.lib.tools.PictureFileUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class ExpressionFinishedActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The activity is started only when srcUrl is non-empty and names an existing file; otherwise
     * the call does nothing. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start
     * it.
     */
    public static void startActivity(final Context context, String srcUrl, boolean backToCreateExpression) {
        if (!TextUtils.isEmpty(srcUrl)) {
            File file = new File(srcUrl);
            if (file.exists()) {
                Intent intent = new Intent(context, ExpressionFinishedActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(SRC_URL, srcUrl);
                intent.putExtra(BACK_TO_CREATE_EXPRESSION, backToCreateExpression);
                context.startActivity(intent);
            }
        }
    }
    private static final String TAG = "ExpressionFinished";
    /**
     * The Message.what that makes mHandler build the filter list after a delay.
     */
    private static final int INIT_FILTER = 1;
    /**
     * Extra keys read back in onCreate. Both are required, since onCreate reads getExtras()
     * without a null check.
     */
    public static final String SRC_URL = "src_url";
    public static final String BACK_TO_CREATE_EXPRESSION = "backToExpression";

    /**
     * The ButterKnife-bound fields below are filled by the generated ViewBinder in onCreate and
     * nulled again in onDestroy.
     */
    @Bind(R.id.edit_surface_view)
    GLSurfaceView surfaceView;
    @Bind(R.id.progress_layout)
    View progressLayout;
    @Bind(R.id.progressing_anim)
    ImageView progressAnim;
    @Bind(R.id.progressing_txt)
    TextView progressing_txt;
    @Bind(R.id.bg_img)
    SimpleDraweeView bg_img;
    /**
     * Set only for GIF sources. startAni polls it until its animatable exists, and onDestroy stops
     * that animation.
     */
    private DraweeController draweeController;
    @Bind(R.id.edit_finish_btn)
    ImageView edit_finish_btn;
    @Bind(R.id.btn_back)
    ImageView btn_back;
    /**
     * These layouts are not bound by ButterKnife. init() finds them and points their clicks at
     * this activity's onClick.
     */
    private LinearLayout layout_del;
    private LinearLayout layout_download;
    private LinearLayout layout_share;
    private LinearLayout edit_bottom_layout;
    @Bind(R.id.layout_qq)
    LinearLayout layout_qq;
    @Bind(R.id.layout_wechat)
    LinearLayout layout_wechat;
    private LinearLayout layout_big_image;
    private LinearLayout layout_all;
    @Bind(R.id.layout_tools)
    View layout_tools;
    @Bind(R.id.item_tab_lvjin)
    View lvjinTab;

    @Bind(R.id.item_tab_text_sticker)
    View textStickerTab;
    @Bind(R.id.item_tab_sticker)
    View stickerTab;

    @Bind(R.id.filter_layout)
    View filterLayout;
    @Bind(R.id.sticker_choose)
    View mStickerLayout;
    @Bind(R.id.text_sticker_choose)
    View textStickerChooseLayout;
    @Bind(R.id.color_filter)
    ImageView colorFilter;
    @Bind(R.id.colors_recycler_view)
    RecyclerView colorRecyclerView;
    @Bind(R.id.text_sticker_input_layout)
    View textStickerInputLayout;
    @Bind(R.id.filter_recycle_view)
    RecyclerView videoFilterRecyclerView;

    private AudioSeekLayout.OnAudioSeekChecked mAudioSeekListener;
    private KSYStickerView mKSYStickerView;
    private KSYTextView mTextView;
    private ProbeMediaInfoTools mProbeMediaInfoTools;
    private StickerAdapter mStickerAdapter;
    private StickerAdapter mTextStickerAdapter;
    private RecyclerView mStickerList;
    private Bitmap mStickerDeleteBitmap;
    private Bitmap mStickerRotateBitmap;
    private ColorDotsAdapter colorDotAdapter;
    private BgmPicAdapter bgmPicAdapter;
    private VideoFilterAdapter imgFilterAdapter;
    private ImgBeautyProFilter mImgBeautyProFilter;
    private KSYEditKit  mEditKit;
    private RecyclerView mTextStickerList;
    private ImageView mTextColorSelect;
    private StickerHelpBoxInfo mStickerHelpBoxInfo;
    private EditText   mTextInput;
    private Timer      mSeekTimer;
    private View mRemoveStickers;

    private float mAudioLength;
    private long  mEditPreviewDuration;

    private List<FilterPicInfo> filterPicInfos;
    /**
     * 0 means no special effect (FILTER_DISABLE). Any other value is the position chosen in the
     * filter list, passed unchanged to ImgBeautySpecialEffectsFilter.
     */
    private int mEffectFilterIndex = 0;
    private static final int FILTER_BEAUTY = 1;
    private static final int FILTER_DISABLE = 0;
    /**
     * Parallel to IMAGE_ID: index i of each array describes filter row i, so both must keep the
     * same length of twelve. Index 0 is the entry initFilter marks selected and the value
     * setEffectFilter treats as no effect.
     */
    final String[] NAME_LIST = new String[] {"无","小清新","靓丽", "甜美可人", "怀旧", "蓝调", "老照片", "樱花", "红润", "红润(夜)", "阳光", "阳光(夜)"};
    final int[] IMAGE_ID = new int[]{R.drawable.filter_original,
            R.drawable.filter_fresh, R.drawable.filter_beautiful, R.drawable.filter_sweet, R.drawable.filter_nostalgia,
            R.drawable.filter_blue, R.drawable.filter_old_photo, R.drawable.filter_sakura, R.drawable.filter_ruddy,
            R.drawable.filter_ruddy_night,R.drawable.filter_sunshine, R.drawable.filter_sunshine_night};

    /**
     * Created on the main thread in initHandler. It carries the INIT_FILTER message, the startAni
     * polling and the colour-panel hide timer, and onDestroy clears all three.
     */
    Handler mHandler;
    private boolean mFirstPlay = true;
    private InputMethodManager mInputMethodManager;
    private String msgPath;
    /**
     * Timestamp id of the GIF last downloaded in onEvent. The file is found again as
     * UITools.getExpressionDir() + "/expression_" + savename + ".gif".
     */
    private long savename;
    private String saveUrl;
    /**
     * Set true only in onEvent's hide callback after a download. doPublish and doShare1 set it
     * back to false when the saved file has disappeared.
     */
    private boolean saveSuccessful = false;
    private boolean mPaused = false;
    private long mSeekTime = 0;
    /**
     * Holds a TAB_* value. This class only ever assigns TAB_NONE, TAB_LVJIN, TAB_TEXT_STICKER and
     * TAB_STICKER.
     */
    private int currentTab = 0;

    private String mLogoPath = "assets://kwvideo/logo/logo_min.png";
    private String mStickerPath = "Stickers";
    private String mTextStickerPath = "TextStickers";
    private String srcUrl;
    /**
     * Output path of the most recent startCompose. Both the direct upload and the GIF conversion
     * read it.
     */
    String videoUrl;
    private DownloadAndHandleTask mBgmLoadTask;



    public static final int TAB_NONE = 0;
    public static final int TAB_COVER = 1;
    public static final int TAB_LVJIN = 2;
    public static final int TAB_EXPRESSION = 3;
    public static final int TAB_MUSIC = 4;
    public static final int TAB_TIAOZHENG = 5;
    public static final int TAB_TEXT_STICKER = 6;
    public static final int TAB_STICKER = 7;

    /**
     * Request kind of the compose now running: 0 publish, 1 save to phone, 2 share, matching
     * setShowInfo. event_saveType holds a request queued during a compose, and -1 means nothing is
     * queued.
     */
    private int saveType = 0;
    private int event_saveType = 0;
    /**
     * Static, so it is shared by every instance. MpToGifUploadStateChangeEvent sets and clears it,
     * and onCreate resets it to false.
     */
    public static boolean isUploading = false;
    /**
     * isComposing spans startCompose to the end or error callback. isCanceled marks a compose
     * whose result the back key asked to drop.
     */
    boolean isCanceled = false;
    boolean isComposing = false;
    private boolean backToCreateExpression;

    /**
     * Decided once in onCreate from the source's extension. It guards every mEditKit call, because
     * the kit is never created for GIF sources.
     */
    private boolean isGifSrc = false;

    private StickerAdapter.OnStickerItemClick mOnStickerItemClick = new StickerAdapter.OnStickerItemClick() {
        @Override
        public void selectedStickerItem(String path) {
            // Any asset path containing the character '0' anywhere clears all image stickers
            // instead of adding one.
            if (path.contains("0")) {
                mKSYStickerView.removeStickers();
            } else {
                // initSticker already ran initStickerHelpBox before any item can be clicked, so
                // these lazy branches normally find everything built.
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
                    helpBoxPaint.setStrokeWidth(4.f);
                    mStickerHelpBoxInfo.helpBoxPaint = helpBoxPaint;
                }
                // The bitmap comes from the assets folder. getImageFromAssetsFile returns null
                // when the asset cannot be opened.
                mKSYStickerView.addSticker(getImageFromAssetsFile(path), mStickerHelpBoxInfo);
            }
        }
    };

    private StickerAdapter.OnStickerItemClick mOnTextStickerItemClick = new StickerAdapter.OnStickerItemClick() {
        @Override
        public void selectedStickerItem(String path) {
            // As with image stickers, a path containing '0' removes every text sticker.
            if (path.contains("0")) {
                mTextView.removeStickers();
            } else {
                DrawTextParams textParams = new DrawTextParams();
                textParams.textPaint = new TextPaint();
                // Size 80 and the colour last chosen through changeTextColor. The text is the
                // trimmed content of the input field.
                textParams.textPaint.setTextSize(80);
                textParams.textPaint.setColor(mTextView.getCurrentTextColor());
                textParams.textPaint.setTextAlign(Paint.Align.LEFT);
                textParams.textPaint.setStyle(Paint.Style.FILL);
                textParams.textPaint.setAntiAlias(true);
                textParams.text = mTextInput.getText().toString().trim();
                textParams.autoNewLine = false;
                // These are independent ifs run in the order 3, 6, 2, 4, 5, so a path holding
                // several of these digits keeps the last match's paddings. For example, a path
                // containing both "2" and "5" ends with left 0.276 and right 0.271. A path with
                // none of them keeps DrawTextParams' defaults.
                if (path.contains("3")) {
                    textParams.text_left_padding = 0.11f;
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
                    textParams.text_right_padding = 0.1f;
                    textParams.text_top_padding = 0.461f;
                    textParams.text_bottom_padding = 0.09f;
                }
                if (path.contains("4")) {
                    textParams.text_left_padding = 0.121f;
                    textParams.text_right_padding = 0.32f;
                    textParams.text_top_padding = 0.19f;
                    textParams.text_bottom_padding = 0.202f;
                }
                if (path.contains("5")) {
                    textParams.text_left_padding = 0.276f;
                    textParams.text_right_padding = 0.271f;
                    textParams.text_top_padding = 0.265f;
                    textParams.text_bottom_padding = 0.245f;
                }

                // A path containing '1' gives a text-only sticker with no background bitmap. Empty
                // input is replaced by the hint string so the sticker shows some text. Every other
                // path loads its background from assets.
                if (path.contains("1")) {
                    textParams.bitmap = null;
                    if (TextUtils.isEmpty(textParams.text)) {
                        mTextInput.setText(getString(R.string.text_sticker_input_hint));
                        textParams.text = mTextInput.getText().toString().trim();
                    }
                } else {
                    textParams.bitmap = getImageFromAssetsFile(path);
                }
                // Uses the same help box (delete and rotate icons, black outline) as the image
                // stickers.
                mTextView.addTextSticker(textParams, mStickerHelpBoxInfo);
            }

        }
    };

    /**
     * Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
     */
    private TextWatcher mTextInputChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Non-empty trimmed text is pushed into the selected text sticker. When setCurrentText
            // returns false, a toast asks the user to pick a style. Clearing the field leaves the
            // sticker's old text, because empty text is skipped.
            String text = editable.toString().trim();
            if (!TextUtils.isEmpty(text)) {
                if (!mTextView.setCurrentText(text)) {
                    ToastUtil.showToast(getResources().getString(R.string.please_choose_text_sticker_style));
                }
            }
        }
    };

    /**
     * Tapping a text sticker loads its text into the input with the caret at the end and forces
     * the keyboard open. Edits then flow back through mTextInputChangedListener.
     */
    public KSYTextView.OnTextRectSelected mTextRectSelected = new KSYTextView.OnTextRectSelected() {
        @Override
        public void textRectSelected(String text) {
            mTextInput.setText(text);
            mTextInput.setSelection(text.length());
            mTextInput.requestFocus();
            mInputMethodManager.showSoftInput(mTextInput, InputMethodManager.SHOW_FORCED);
        }
    };

    /**
     * Start time in ms of the running compose, used only for the elapsed-seconds printout on
     * completion.
     */
    long time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. ButterKnife.bind must come before any bound view is touched,
        // initHandler before mHandler is used, and the extras must be read before init() and the
        // GIF check use srcUrl.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.finished_expression);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initHandler();

        StatusBarUtil.StatusBarDarkMode(this);

        initTopView();

        srcUrl = getIntent().getExtras().getString(SRC_URL);
        backToCreateExpression = getIntent().getExtras().getBoolean(BACK_TO_CREATE_EXPRESSION);
        // The flag is static, so a new instance resets whatever an earlier one left set.
        isUploading = false;

        init();

        // True only when srcUrl ends in exactly ".gif". For "/x/a.gif" (length 8), lastIndexOf
        // returns 4 = 8 - 4. "/x/a.GIF" does not match and takes the video branch.
        if (srcUrl.lastIndexOf(".gif") == srcUrl.length() - 4){
            isGifSrc = true;
            layout_download.setVisibility(View.GONE);
            bg_img.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            edit_bottom_layout.setVisibility(View.GONE);
            Uri uri = Uri.parse("file://" + srcUrl);
            draweeController =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .build();
            bg_img.setController(draweeController);
            // Fresco exposes the animatable only once the image has loaded, so startAni is posted
            // to poll for it.
            mHandler.postDelayed(startAni,100);
        }else {
            isGifSrc = false;
            layout_download.setVisibility(View.VISIBLE);
            bg_img.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            // initSticker must run first because initEditorKit hands mTextView and
            // mKSYStickerView, found there, to the kit.
            initSticker();
            initEditorKit();
        }
        initColorRecyclerView();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The filter list is built 200 ms later through the INIT_FILTER message rather than
        // inline.
        mHandler.sendEmptyMessageDelayed(INIT_FILTER,200);
    }

    private void initTopView() {
    }

    private void initHandler() {
        // A Handler created here on the main thread delivers to the main looper, so initFilter
        // runs on the UI thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case INIT_FILTER:
                        initFilter();
                        break;
                   default:
                       break;
                }
            }
        };
    }

    private void init() {
        // These four layouts plus layout_all are looked up by hand. The first three send clicks to
        // onClick, which handles their ids alongside the ButterKnife ones.
        layout_del = (LinearLayout) findViewById(R.id.layout_del);
        layout_download = (LinearLayout) findViewById(R.id.layout_download);
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        edit_bottom_layout = (LinearLayout) findViewById(R.id.edit_bottom_layout);
        layout_all = (LinearLayout) findViewById(R.id.layout_all);
        layout_del.setOnClickListener(this);
        layout_download.setOnClickListener(this);
        layout_share.setOnClickListener(this);
    }

    private void initEditorKit() {
        // The kit renders into surfaceView and reports progress through mOnInfoListener and
        // failures through mOnErrorListener. The text and image sticker views are attached so
        // compose includes them. Speed is set to 2.0.
        mEditKit = new KSYEditKit(this);
        mEditKit.setDisplayPreview(surfaceView);
        mEditKit.setOnErrorListener(mOnErrorListener);
        mEditKit.setOnInfoListener(mOnInfoListener);
        mEditKit.addTextStickerView(mTextView);
        mEditKit.addStickerView(mKSYStickerView);
        mEditKit.setSpeed(2.0f);
        mProbeMediaInfoTools = new ProbeMediaInfoTools();
        if (!TextUtils.isEmpty(srcUrl)) {
            mEditKit.setEditPreviewUrl(srcUrl);
            startPreview();
        } else {
            // With no source there is nothing to preview, so the activity closes.
            finish();
        }
    }

    /**
     * Original audio at 0.4 volume, looping until compose pauses it or onDestroy stops it.
     */
    private void startPreview() {
        mEditKit.setOriginAudioVolume(0.4f);
        mEditKit.setLooping(true);
        mEditKit.startEditPreview();
    }

    /**
     * Returns the shared upload flag and also shows a toast when it is set, so callers can just
     * return on true.
     */
    public static boolean isUploadingState(){
        if(isUploading){
            ToastUtil.showToast("您还有文件正在上传，请稍后再试！");
        }
        return isUploading;
    }

    /**
     * A missing source file sends the user back through onBackPressed and returns false, so
     * callers skip their work.
     */
    private boolean checklocalGifIsExist() {
        boolean flag = true;
        File file = new File(srcUrl);
        if (!file.exists()) {
            onBackPressed();
            flag = false;
        }
        return flag;
    }

    /**
     * Movie.duration() is in ms, so 3000 becomes 3 s; an undecodable file gives 0. Control goes to
     * MainActivity first, and 200 ms later the upload is queued and this activity finishes.
     */
    private void pushLocalGif(){
        if (checklocalGifIsExist()){
            Movie movie = Movie.decodeFile(srcUrl);
            int duration = 0;
            if (movie != null){
                duration = movie.duration() / 1000;
            }
            final VideoInfo videoInfo = new VideoInfo();
            videoInfo.filePath = srcUrl;
            videoInfo.coverPath = srcUrl;
            videoInfo.duration = duration;
            hideComposeProgress();
            runToMineExp(ExpressionFinishedActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UgcUploadManager.getInstance().uploadExpression("", videoInfo, shareTo);
                    finish();
                }
            }, 200);


        }
    }

    /**
     * MainActivity receives the "jump_mine_exp" action, presumably handled there to show the
     * user's expressions.
     */
    public void runToMineExp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("jump_mine_exp");
        context.startActivity(intent);
    }

    private void showLogo() {
        // The logo comes from assets. onResume shows it for video sources and onPause hides it.
        mEditKit.showWaterMarkLogo(mLogoPath, 0.08f, 0.04f, 0.45f, 0f, 1.0f);
    }

    private void hideLogo() {
        if (!isGifSrc){
            mEditKit.hideWaterMarkLogo();
        }
    }

    /**
     * The shared click handler. btn_back through color_filter come from the generated binder;
     * layout_share, layout_download and layout_del come from init().
     */
    @Override
    @OnClick({R.id.btn_back, R.id.edit_finish_btn, R.id.layout_wechat, R.id.layout_qq,
            R.id.item_tab_lvjin, R.id.item_tab_text_sticker, R.id.item_tab_sticker
           , R.id.color_filter
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.edit_finish_btn://发布
                // Publishing clears any share target left from an earlier share, so the upload
                // carries none.
                shareTo = null;
                if (isGifSrc){
                    pushLocalGif();
                }else {
                    doPublish(0);
                }
                CountlyHelper.recordEvent(this,"activity_publish_gif_pub");
                break;
            case R.id.item_tab_lvjin:
                chooseVideoFilterTab();
                break;
            case R.id.item_tab_text_sticker:
                chooseTextStickerTab();
                break;
            case R.id.item_tab_sticker:
                chooseStickerTab();
                break;
            case R.id.layout_qq:
            case R.id.layout_wechat:
                // layout_qq and layout_wechat share one branch that picks ShareTo.QQ or
                // ShareTo.Weixin before doShare.
                if(v.getId()==R.id.layout_qq){
                    shareTo = ShareModel.ShareTo.QQ;
                } else {
                    shareTo = ShareModel.ShareTo.Weixin;
                }
                doShare();
                break;
            case R.id.layout_share:
                share(this);
                break;
            case R.id.layout_download:
                // If a GIF has already been downloaded, the tap only confirms it. Otherwise a
                // compose with saveType 1 produces one.
                if (saveSuccessful){
                    hideComposeProgress();
                    ToastUtil.showToast("已经保存到手机。");
                }else {
                    setComposing(1);
                }
                CountlyHelper.recordEvent(this,"activity_publish_gif_pre","下载");
                break;
            case R.id.layout_del:
                // Deletes the source and, when present, the downloaded GIF, then leaves through
                // the normal back path.
                PictureFileUtils.deleteFile(srcUrl);
                if (saveSuccessful){
                    PictureFileUtils.deleteFile(saveUrl);
                }
                CountlyHelper.recordEvent(this,"activity_publish_gif_pre","删除");
                onBackPressed();
                break;
            case R.id.color_filter:
                showColorView();
                // Removing first restarts the timer, so repeated taps keep the panel up for a full
                // 3 s after the last one.
                mHandler.removeCallbacks(hieColorViewRunnable);
                mHandler.postDelayed(hieColorViewRunnable, 3000);
                break;
        }
    }

    View.OnClickListener cancelModifyToolsView = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetLayout();
        }
    };

    /**
     * Returns true when an open tool panel was closed. onBackPressed uses that to consume the back
     * key.
     */
    private boolean resetLayout() {
        if (currentTab != TAB_NONE) {
            currentTab = TAB_NONE;
            updateTab();

            layout_tools.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            textStickerChooseLayout.setVisibility(View.GONE);
            mStickerLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }


    /**
     * Each tab toggles: tapping the open tab again calls resetLayout, which closes it and shows
     * layout_tools.
     */
    private void chooseVideoFilterTab() {
        if (currentTab != TAB_LVJIN) {
            currentTab = TAB_LVJIN;
            updateTab();

            filterLayout.setVisibility(View.VISIBLE);
            textStickerChooseLayout.setVisibility(View.GONE);
            mStickerLayout.setVisibility(View.GONE);
            layout_tools.setVisibility(View.GONE);
        } else {
            resetLayout();
        }
        CountlyHelper.recordEvent(this,"activity_publish_gif_filter");
    }

    private void chooseTextStickerTab() {
        if (currentTab != TAB_TEXT_STICKER) {
            currentTab = TAB_TEXT_STICKER;
            updateTab();
            textStickerChooseLayout.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            mStickerLayout.setVisibility(View.GONE);
            layout_tools.setVisibility(View.GONE);
            // colorRecyclerView is bound in onCreate, so this re-initialisation runs only if the
            // field was null.
            if (colorRecyclerView == null) {
                initColorRecyclerView();
            }
        } else {
            resetLayout();
        }
        CountlyHelper.recordEvent(this,"activity_publish_gif_caption");
    }

    private void chooseStickerTab() {
        if (currentTab != TAB_STICKER) {
            currentTab = TAB_STICKER;
            updateTab();
            mStickerLayout.setVisibility(View.VISIBLE);
            mKSYStickerView.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.GONE);
            textStickerChooseLayout.setVisibility(View.GONE);
            layout_tools.setVisibility(View.GONE);
        } else {
            resetLayout();
        }
        CountlyHelper.recordEvent(this,"activity_publish_gif_expression");
    }


    private Runnable hieColorViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideColorView();
        }
    };
    private void showColorView() {
        colorRecyclerView.setVisibility(View.VISIBLE);
        // Slides in from 1000 px right to its resting place over 500 ms. The text input is hidden
        // while the colours show.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(colorRecyclerView,"translationX",1000,0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
        textStickerInputLayout.setVisibility(View.GONE);
    }

    private void hideColorView(){
        // The list and input swap back only in onAnimationEnd, after the 500 ms slide-out
        // finishes.
        ObjectAnimator anim = ObjectAnimator.ofFloat(colorRecyclerView,"translationX",0,1000);
        anim.setDuration(500);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                colorRecyclerView.setVisibility(View.GONE);
                textStickerInputLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initColorRecyclerView() {
        // The starting colour ColorDotsAdapter.colors[0] matches the one initSticker passes to
        // changeTextColor, so the swatch and the text agree.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(linearLayoutManager);

        colorDotAdapter = new ColorDotsAdapter(getBaseContext(),ColorDotsAdapter.colors[0]);
        colorDotAdapter.setOnItemClickListener(new ColorDotsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int color) {
                colorFilter.setColorFilter(color);
                // Picking a colour or touching the list restarts a 1.5 s hide timer. onTouch
                // returns false so the list still scrolls.
                mHandler.removeCallbacks(hieColorViewRunnable);
                mHandler.postDelayed(hieColorViewRunnable,1500);
                changeTextColor(color);
            }
        });
        colorRecyclerView.setAdapter(colorDotAdapter);
        colorRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mHandler.removeCallbacks(hieColorViewRunnable);
                mHandler.postDelayed(hieColorViewRunnable,1500);
                return false;
            }
        });


        colorFilter.setSelected(true);
    }

    private void initSticker() {
        // The sticker and text panels are looked up by hand. initStickerHelpBox runs before the
        // adapters are wired, so mStickerHelpBoxInfo exists before any sticker can be added.
        mKSYStickerView = (KSYStickerView) this.findViewById(R.id.sticker_panel);
        mStickerList = (RecyclerView) this.findViewById(R.id.stickers_list);

        mTextView = (KSYTextView) this.findViewById(R.id.text_panel);
        mTextInput = (EditText) this.findViewById(R.id.text_input);
        mTextInput.addTextChangedListener(mTextInputChangedListener);
        mTextColorSelect = (ImageView) this.findViewById(R.id.text_color);
        initStickerHelpBox();

        mTextStickerList = (RecyclerView) this.findViewById(R.id.text_stickers_list);
        LinearLayoutManager textstickerListLayoutManager = new LinearLayoutManager(this);
        textstickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTextStickerList.setLayoutManager(textstickerListLayoutManager);
        mTextStickerAdapter = new StickerAdapter(this);
        mTextStickerList.setAdapter(mTextStickerAdapter);
        // The adapters list images from the asset folders "TextStickers" and "Stickers". The paths
        // they report back are opened by getImageFromAssetsFile.
        mTextStickerAdapter.addStickerImages(mTextStickerPath);
        mTextStickerAdapter.setOnStickerItemClick(mOnTextStickerItemClick);

        mTextView.setTextRectSelected(mTextRectSelected);
        mTextView.setEditText(mTextInput);
        changeTextColor(ColorDotsAdapter.colors[0]);

        LinearLayoutManager stickerListLayoutManager = new LinearLayoutManager(this);
        stickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mStickerList.setLayoutManager(stickerListLayoutManager);
        mStickerAdapter = new StickerAdapter(this);
        mStickerList.setAdapter(mStickerAdapter);
        mStickerAdapter.addStickerImages(mStickerPath);
        mStickerAdapter.setOnStickerItemClick(mOnStickerItemClick);
    }

    /**
     * The list is built once and kept across calls. Each entry gets "<package>/<drawable id>" as
     * its picture and is marked selected only at index 0.
     */
    private void initFilter(){
        if(filterPicInfos==null) {
            filterPicInfos = new ArrayList<>();
            for (int i = 0; i < NAME_LIST.length; i++) {
                filterPicInfos.add(new FilterPicInfo(getApplicationContext().getPackageName()
                        + "/" + IMAGE_ID[i], i == 0, NAME_LIST[i]));
            }
        }
        initFilterRecyclerView();
    }

    private void initFilterRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoFilterRecyclerView.setLayoutManager(linearLayoutManager);

        imgFilterAdapter = new VideoFilterAdapter(this,filterPicInfos);
        imgFilterAdapter.setOnItemClickListener(new VideoFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection is exclusive: only the tapped row ends up selected, and it alone is
                // recorded with its NAME_LIST name.
                for (int i = 0; i < filterPicInfos.size(); i++) {
                    filterPicInfos.get(i).setSelected(i == position);
                    if (i == position) {
                        CountlyHelper.recordEvent(ExpressionFinishedActivity.this, "activity_publish_filter", NAME_LIST[position]);
                    }
                }
                imgFilterAdapter.notifyDataSetChanged();
                setEffectFilter(position);
            }
        });
        videoFilterRecyclerView.setAdapter(imgFilterAdapter);
    }
    private void setEffectFilter(int type) {
        mEffectFilterIndex = type;
        addImgFilter();
    }
    /**
     * Rebuilds the whole chain on every choice. A beauty filter is recreated with the old ratios
     * only when one is already held, and a special effect is added for any non-zero index.
     * Choosing position 0 with no beauty filter leaves the list empty, so setFilter(null) removes
     * all filters.
     */
    private void addImgFilter() {
        List<ImgFilterBase> filters = new LinkedList<ImgFilterBase>();
        if(mImgBeautyProFilter != null) {
            ImgBeautyProFilter proFilter = new ImgBeautyProFilter(mEditKit.getGLRender(), getApplicationContext());
            proFilter.setGrindRatio(mImgBeautyProFilter.getGrindRatio());
            proFilter.setRuddyRatio(mImgBeautyProFilter.getRuddyRatio());
            proFilter.setWhitenRatio(mImgBeautyProFilter.getWhitenRatio());
            mImgBeautyProFilter = proFilter;
            filters.add(proFilter);
        }

        if(mEffectFilterIndex != FILTER_DISABLE) {
            ImgBeautySpecialEffectsFilter specialEffectsFilter = new ImgBeautySpecialEffectsFilter(
                    mEditKit.getGLRender(), getApplicationContext(), mEffectFilterIndex);
            filters.add(specialEffectsFilter);
        }
        if (filters.size()>0) {
            mEditKit.getImgTexFilterMgt().setFilter(filters);
        } else {
            mEditKit.getImgTexFilterMgt().setFilter((ImgTexFilterBase)null);
        }
    }
    /**
     * Runs after a compose finishes. It resets only these fields; the kit keeps whatever chain it
     * already has.
     */
    private void clearImgFilter() {
        mImgBeautyProFilter = null;
        mEffectFilterIndex = FILTER_DISABLE;
    }

    /**
     * Exactly one tab is shown selected, or none when currentTab is TAB_NONE.
     */
    private void updateTab() {
        lvjinTab.setSelected(currentTab == TAB_LVJIN);
        textStickerTab.setSelected(currentTab == TAB_TEXT_STICKER);
        stickerTab.setSelected(currentTab == TAB_STICKER);
    }

    ShareModel.ShareTo shareTo = null;
    /**
     * Builds a dialog with six share targets. Each target sets shareTo, closes the dialog and
     * calls doShare; an unlisted id leaves shareTo as it was.
     */
    @Deprecated
    private void share(final FragmentActivity context){
        final DialogManager.MyDialog dialog = DialogManager.createDialog(context);
        dialog.setTitle("分享到");
        View.OnClickListener onclick = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_wechat:
                        shareTo = ShareModel.ShareTo.Weixin;
                        break;
                    case R.id.layout_wechat_friends:
                        shareTo = ShareModel.ShareTo.WeixinFriend;
                        break;
                    case R.id.layout_weibo:
                        shareTo = ShareModel.ShareTo.Weibo;
                        break;
                    case R.id.layout_qq:
                        shareTo = ShareModel.ShareTo.QQ;
                        break;
                    case R.id.layout_qqzone:
                        shareTo = ShareModel.ShareTo.Qzone;
                        break;
                    case R.id.layout_yixin:
                        shareTo = ShareModel.ShareTo.Yixin;
                        break;
                    default:
                        break;
                }
                DialogManager.closeDialog(dialog.dialog_flag);
                doShare();
            }
        };

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_view, null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.layout_qq).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_qqzone).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_weibo).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_wechat).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_wechat_friends).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_yixin).setOnClickListener(onclick);

        final BaseDialogFragment baseDialogFragment = new BaseDialogFragment(context, dialog);
        baseDialogFragment.show(getSupportFragmentManager(), "showShareDialog");
    }

    /**
     * For a GIF, the source file goes to UITools with type 1 for ShareTo.QQ or 3 for any other
     * target. A video takes doShare1 with saveType 2.
     */
    private void doShare(){
        if (isGifSrc){
            if (checklocalGifIsExist()){
                int type = 3;
                if (shareTo == ShareModel.ShareTo.QQ){
                    type =1;
                }
                if (type == 1){
                    CountlyHelper.recordEvent(this, "activity_publish_gif_pre", "分享到QQ");
                }else {
                    CountlyHelper.recordEvent(this, "activity_publish_gif_pre", "分享到微信");
                }
                I.log(TAG,"doShare  downloadExpressionCallBack_share");
                UITools.getInstance().downloadExpressionCallBack_share(ExpressionFinishedActivity.this,null,type,srcUrl);
            }
        }else {
            doShare1(2);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Each step runs only when EventHelper.isRubbish returns false for this key and 500 ms. An
        // open panel closes first. A running compose is then cancelled: the queue is dropped and
        // isCanceled makes endComposFun_hasEvent discard the result. Otherwise the re-record
        // dialog appears.
        if (!EventHelper.isRubbish(this, "ugc_expression_create_back", 500L)) {
            if (!resetLayout()) {
                if (isComposing && !isCanceled) {
                    if (event_saveType != -1) {
                        //取消事件
                        event_saveType = -1;
                    }
                    isCanceled = true;
                    hideComposeProgress();
                } else {
                    doBackTip();
                }
            }
        }
    }

    /**
     * Only the second button has a listener. It finishes this activity and, when
     * backToCreateExpression is set, first reopens CreateExpressionActivity with fixed arguments.
     */
    void doBackTip(){
        DialogManager.IClickListener clickListener=new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dlg, View view) {
                if (backToCreateExpression){
                    CreateExpressionActivity.startActivity(ExpressionFinishedActivity.this,
                            20,1000,64,1,1,3,2);
                }
                ExpressionFinishedActivity.this.finish();
                return true;
            }
        };
        DialogManager.showCommonDialog(this,getSupportFragmentManager(),"提示",
                "表情已经录制完成，是否重录？","否", DialogManager.ButtonStyle.White,null,"是", DialogManager.ButtonStyle.Default,
                clickListener,true);
    }

    private void startCompose() {
        I.log(TAG,"startCompose 开始合成视频");
        // isComposing is set before the kit starts, so any request arriving from here on is queued
        // by setComposing.
        isComposing = true;
        time =System.currentTimeMillis();
        mEditKit.setEncodeMethod(3);
        mEditKit.setVideoCodecId(1);
        mEditKit.setVideoEncodeProfile(0);
        mEditKit.setTargetResolution(0);
        mEditKit.setVideoFps(20);//帧率20 fps
        mEditKit.setAudioKBitrate(0);
        mEditKit.setVideoKBitrate(1000); //视频码率1000kb/s
        System.out.println("===>>>new ccc 500-200");
        String fileFolder = AppUtils.getVideoComposeFileFolder();
        // Output file is <compose folder>/<current ms>.mp4, so each compose writes a new file.
        StringBuilder composeUrl = new StringBuilder(fileFolder)
                .append("/").append(System.currentTimeMillis());
        composeUrl.append(".mp4");
        Log.d(TAG, "compose Url:" + composeUrl);
        videoUrl = composeUrl.toString();

        mEditKit.startCompose(videoUrl);
    }

    /**
     * Returns true when the finished compose's result must be dropped. A queued request of the
     * same type is cleared, and the result is used. A different type starts a new compose, and
     * this result is dropped. For example, a publish (0) compose followed by a download tap (1)
     * recomposes for 1. A cancel just clears isCanceled and drops the result.
     */
    private boolean endComposFun_hasEvent(){
        isComposing = false;
        if (event_saveType!=-1) {
            if(event_saveType == saveType) {
                event_saveType = -1;
                return false;
            }else {
                setComposing(event_saveType);
                event_saveType = -1;
                return true;
            }
        }else if (isCanceled){
            isCanceled = false;
            return true;
        }
        return false;
    }

    private void doPublish(int saveType){
        // Nothing starts while any upload is running.
        if (MyTab.isUploadingState() || isUploadingState()){
            return;
        }

        // A GIF downloaded earlier is reused when its file still exists. If it is gone, the flag
        // is cleared and the call repeats, which then recomposes.
        if (saveSuccessful){
            String localUrl = UITools.getExpressionDir() + "/expression_" + savename + ".gif";
            File file = new File(localUrl);
            if (!file.exists()){
                saveSuccessful = false;
                doPublish(saveType);
            }else {
                publishToNet();
            }
        }else {
            setComposing(saveType);
        }
    }

    private void doShare1(final int saveType){
        I.log(TAG,"doShare1 1");
        if (MyTab.isUploadingState() || isUploadingState()){
            return;
        }
        I.log(TAG,"doShare1 2");
        // Same reuse check as doPublish. An existing GIF is re-downloaded through UITools with
        // resId savename and type 1 for ShareTo.QQ or 3 otherwise. The callbacks show and hide
        // this activity's progress overlay.
        if (saveSuccessful){
            I.log(TAG,"doShare1 3");
            String localUrl = UITools.getExpressionDir() + "/expression_" + savename + ".gif";
            File file = new File(localUrl);
            if (!file.exists()){
                I.log(TAG,"doShare1 4");
                saveSuccessful = false;
                doShare1(2);
            }else {
                I.log(TAG,"doShare1 5");
                final Ugc ugc=new Ugc();
                ugc.resId = savename;
                UITools.OnDownloadExpressionCallbackListener downloadExpressionCallbackListener = new UITools.OnDownloadExpressionCallbackListener() {
                    @Override
                    public void showComposeProgress() {
                        if (progressLayout == null){
                            I.log(TAG,"progressLayout == null 1");
                        }
                        ExpressionFinishedActivity.this.showComposeProgress();
                    }

                    @Override
                    public void hideComposeProgress() {
                        if (progressLayout == null){
                            I.log(TAG,"progressLayout == null 2");
                        }
                        ExpressionFinishedActivity.this.hideComposeProgress();
                    }
                };
                int type = 3;
                if (shareTo == ShareModel.ShareTo.QQ){
                    type =1;
                }
                mBgmLoadTask = UITools.getInstance().downloadExpression(this,ugc,type,mBgmLoadTask,downloadExpressionCallbackListener);
            }
        }else {
            I.log(TAG,"doShare1 6");
            setComposing(2);
        }
    }

    /**
     * The label is set first so the overlay shows the right text. During a compose the request is
     * queued and any pending cancel is cleared, so the queued request still runs; otherwise the
     * compose starts now with this saveType.
     */
    private void setComposing(int saveType) {
        setShowInfo(saveType);
        if (isComposing) {
            I.log(TAG,"setComposing 缓存合成事件");
            showComposeProgress();
            event_saveType = saveType;
            if (isCanceled) {
                isCanceled = false;
            }
        } else {
            I.log(TAG,"setComposing 立即合成");
            event_saveType = -1;
            isCanceled = false;
            this.saveType = saveType;
            startCompose();
        }
    }

    /**
     * Used directly for publish (saveType 0) and for reuse of a saved GIF. The overlay is hidden
     * and MainActivity opened before the upload is queued.
     */
    private void publishToNet(){
        hideComposeProgress();
        runToMineExp(ExpressionFinishedActivity.this);
        uploadExpression();
    }

    private void uploadExpression(){
        ProbeMediaInfoTools probeMediaInfoTools = new ProbeMediaInfoTools();
        // The probe result is only logged. The cover comes from the synchronous thumbnail call
        // below, taken from the composed file path msgPath.
        probeMediaInfoTools.probeMediaInfo(msgPath, new ProbeMediaInfoTools.ProbeMediaInfoListener() {

            @Override
            public void probeMediaInfoFinished(final ProbeMediaInfoTools.MediaInfo info) {
                if (info != null) {
                    Log.e(TAG, "url:" + info.url);
                    Log.e(TAG, "duration:" + info.duration);
                }
            }
        });

        Bitmap bitmap = probeMediaInfoTools.getVideoThumbnailAtTime(msgPath, 0, 0, 0, false);
        String coverPath = null;
        // No thumbnail means coverPath stays null and the upload goes without a cover.
        if (bitmap != null) {
            coverPath = BitmapUtil.saveBitmap(bitmap, "/sdcard/ishang/cache/temps/", System.currentTimeMillis() + ".cover");
        }

        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.filePath = videoUrl;
        videoInfo.coverPath = coverPath;
        // getEditDuration is in ms, so 4500 becomes 4 s after the integer division.
        videoInfo.duration = (int) (mEditKit.getEditDuration() / 1000);
        new Handler().postDelayed(new Runnable() {

            public void run() {
                UgcUploadManager.getInstance().uploadExpression("", videoInfo, shareTo);
                finish();
            }

        }, 200);
    }

    /**
     * Hands the MP4 to the GIF conversion. Its progress arrives later as
     * MpToGifUploadStateChangeEvent in onEvent.
     */
    private void uploadExpression1(){
        new Handler().postDelayed(new Runnable() {

            public void run() {
                UgcUploadManager.getInstance().uploadMp4ToGif(videoUrl);
            }

        }, 200);
    }
    /**
     * State 0 marks the conversion as running, 1 delivers the converted GIF's netUrl, and -1 ends
     * it and hides the overlay.
     */
    public void onEvent(MpToGifUploadStateChangeEvent mpToGifUploadStateChangeEvent) {
        I.log(TAG,"onEvent MpToGifUploadStateChangeEvent");
        if (mpToGifUploadStateChangeEvent.state == 0) {
            isUploading = true;
            I.log(TAG,"onEvent MpToGifUploadStateChangeEvent 1");
        } else if (mpToGifUploadStateChangeEvent.state == 1) {
            I.log(TAG,"onEvent MpToGifUploadStateChangeEvent 2");
            isUploading = false;
            // For a share (saveType 2) the type is 1 for ShareTo.QQ or 3 otherwise; save and
            // publish use 0.
            int type = 0;
            if (saveType == 2){
                if (shareTo == ShareModel.ShareTo.QQ){
                    type =1;
                }else {
                    type = 3;
                }
            }
            final Ugc ugc=new Ugc();
            ugc.url = mpToGifUploadStateChangeEvent.netUrl;
            // This timestamp becomes savename once the download finishes. A resId of 12345 is
            // saved as expression_12345.gif, which doPublish and doShare1 later look for.
            ugc.resId = System.currentTimeMillis();
            UITools.OnDownloadExpressionCallbackListener downloadExpressionCallbackListener = new UITools.OnDownloadExpressionCallbackListener() {
                @Override
                public void showComposeProgress() {
                    I.log(TAG,"onEvent MpToGifUploadStateChangeEvent 10");
                    if (progressLayout == null){
                        I.log(TAG,"progressLayout == null 3");
                    }
                    ExpressionFinishedActivity.this.showComposeProgress();
                    I.log(TAG,"onEvent MpToGifUploadStateChangeEvent 11");
                }

                @Override
                public void hideComposeProgress() {
                    if (progressLayout == null){
                        I.log(TAG,"progressLayout == null 4");
                    }
                    String localUrl = UITools.getExpressionDir() + "/expression_" + ugc.resId + ".gif";
                    saveUrl = localUrl;
                    savename = ugc.resId;
                    saveSuccessful = true;
                    ExpressionFinishedActivity.this.hideComposeProgress();
                }
            };
            I.log(TAG,"onEvent MpToGifUploadStateChangeEvent 3");
            mBgmLoadTask = UITools.getInstance().downloadExpression(this,ugc,type,mBgmLoadTask,downloadExpressionCallbackListener);
            I.log(TAG,"onEvent MpToGifUploadStateChangeEvent 4");
        }else if (mpToGifUploadStateChangeEvent.state == -1) {
            isUploading = false;
            hideComposeProgress();
        }
    }

    /**
     * Types 0 and 2 share a label and 1 has its own. Any other value leaves the text unchanged.
     */
    private void setShowInfo(int saveType) {
        if (saveType == 0) {
            progressing_txt.setText("表情制作中");
        } else if (saveType == 1) {
            progressing_txt.setText("表情下载中");
        } else if (saveType == 2) {
            progressing_txt.setText("表情制作中");
        }
    }
    private void showComposeProgress() {
        // Setting even a null listener makes the overlay clickable, so it takes touches meant for
        // the controls underneath.
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setOnClickListener(null);
        // The image's drawable must be an AnimationDrawable, because it is cast here and in
        // hideComposeProgress.
        if (progressAnim != null) {
            ((AnimationDrawable) progressAnim.getDrawable()).start();
        }
    }

    private void hideComposeProgress() {
        progressLayout.setVisibility(View.GONE);
        if (progressAnim != null) {
            ((AnimationDrawable) progressAnim.getDrawable()).stop();
        }

    }

    /**
     * Re-posts itself every 100 ms until Fresco's animatable exists, then starts the GIF.
     * onDestroy removes any pending post.
     */
    Runnable startAni = new Runnable() {
        @Override
        public void run() {
            if(draweeController.getAnimatable() == null){
                I.log("draweeController.getAnimatable() == null");
                mHandler.postDelayed(startAni,100);
            }else {
                I.log("draweeController.getAnimatable().start()");
                draweeController.getAnimatable().start();
            }
        }
    };
    /**
     * KSYEditKit合成出错时的回调
     */
    private KSYEditKit.OnErrorListener mOnErrorListener = new KSYEditKit.OnErrorListener() {
        // Handles KSYEditKit errors. The preview paused when compose began is resumed first. A
        // queued or cancelled request then takes precedence over reporting. Codes -4000 to -4004,
        // -1 and -3 toast their code and hide the overlay.
        @Override
        public void onError(int type, long msg1) {
            mEditKit.resumeEditPreview();
            if (endComposFun_hasEvent())
                return;
            switch (type) {
                case -4004:
                case -4003:
                case -4002:
                case -4001:
                case -4000:
                    Log.d(TAG, "compose failed:" + type);
                    ToastUtil.showToast("视频合成失败:" + type);
                    hideComposeProgress();
                    break;
                case -1:
                    Log.d(TAG, "sdk auth failed:" + type);
                    ToastUtil.showToast("Auth failed can't start compose:" + type);
                    hideComposeProgress();
                    break;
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
     * KSYEditKit开始合成视频后，该回调用于获取合成完成后的信息
     */
    private KSYEditKit.OnInfoListener mOnInfoListener = new KSYEditKit.OnInfoListener() {
        // Type 1 records the preview duration, and type 2 (compose started) pauses the preview and
        // shows the overlay. Type 3 (compose finished) gives the output path in msg[0]. Saves and
        // shares go to GIF conversion and publish uploads the MP4 directly, unless
        // endComposFun_hasEvent drops the result.
        @Override
        public Object onInfo(int type, String... msg) {
            Log.d(TAG, "on info:" + type);
            switch (type) {
                case 1:
                    mEditPreviewDuration = mEditKit.getEditDuration();
                    break;
                case 2:
                    mEditKit.pauseEditPreview();
                    showComposeProgress();
                    break;
                case 3:
                    mEditKit.resumeEditPreview();
                    clearImgFilter();
                    System.out.println("===>>>useTime:"+((System.currentTimeMillis()-time)/1000)+"s");
                    if (endComposFun_hasEvent())
                        return null;
                    msgPath = msg[0];
                    if (saveType == 1){
                        uploadExpression1();
                    } else if(saveType==2){
                        uploadExpression1();

                    } else {
                        publishToNet();
                    }
                    break;
                case 4:
                    ToastUtil.showToast("SHORTVIDEO_COMPOSE_ABORTED");
                    break;
                case 5:
                    ToastUtil.showToast("SHORTVIDEO_GET_KS3AUTH");
                    break;
                default:
                    break;
            }
            return null;
        }
    };

    @Override
    protected void onResume() {
        // mEditKit exists only for video sources, hence the guard.
        super.onResume();
        mPaused = false;
        if (!isGifSrc){
            mEditKit.onResume();
            showLogo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        // hideLogo carries its own GIF guard, so it can run before the check below.
        hideLogo();
        if (!isGifSrc){
            mEditKit.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending handler task, including startAni and the hide timer, before views
        // are unbound. The preview is stopped before the kit is released.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);

        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        if (!isGifSrc){
            mEditKit.stopEditPreview();
        }

        if (!isGifSrc){
            mEditKit.release();
        }

        if (isGifSrc){
            if (draweeController != null && draweeController.getAnimatable() != null){
                draweeController.getAnimatable().stop();
                draweeController = null;
            }
        }
    }


    /*********************************贴纸***********************************/

    private void changeTextColor(int newColor) {
        // Updates the swatch and the text panel's current colour. New text stickers pick it up in
        // mOnTextStickerItemClick.
        mTextColorSelect.setBackgroundColor(newColor);
        mTextView.setCurrentTextColor(newColor);
    }

    /**
     * Builds the delete and rotate icons and a black 4-px outline once. Image and text stickers
     * share the result.
     */
    private void initStickerHelpBox() {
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
            helpBoxPaint.setStrokeWidth(4.f);
            mStickerHelpBoxInfo.helpBoxPaint = helpBoxPaint;
        }
    }


    /**
     * Returns null when the asset cannot be opened, since the IOException is caught. It also
     * returns null when BitmapFactory cannot decode the stream.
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
}
