/*
 * A list page, built as a LinearLayout, that shows DIY products either by popularity or by
 * recency, chosen by the libType given to the constructor. The constructor inflates the layout,
 * wires the listeners, then calls getData, which installs the matching adapter and requests page
 * 1; pull-to-refresh resets currentPage to 1, load-more raises it, and each response fills the
 * shared diyList that the adapter reads. Both adapters share one MediaPlayer field: play creates
 * it, and stop releases it after focus loss, completion, refresh or stopAll, while crHander polls
 * it each second to feed a percentage into the playing row. Ringtone and alarm actions download on
 * a worker thread and report to downloadHandler, which applies the ringType set just before. The
 * host must call setProgressImpl before any download or colouring action, because those paths call
 * progressImpl without a null check.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.util.BitmapUtil;
import com.telmerex.imusic.controller.diy.record.PTTJDownLoadUtil;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.share.QQLogin;
import com.telmerex.imusic.controller.diy.share.ShareDialog;
import com.telmerex.imusic.controller.diy.share.SinaWeiboV2;
import com.telmerex.imusic.controller.diy.share.WXShareUtil;
import com.telmerex.imusic.controller.diy.tools.CircleImageView;
import com.telmerex.imusic.controller.diy.tools.DiyCompletedDialogHelper;
import com.telmerex.imusic.controller.diy.tools.DiySharePopup2;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.FunctionUtil;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.view.RoundProgressBar;
import com.telmerex.imusic.controller.diy.view.XLListView;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyGetHot;
import com.telmerex.net.imusic.CmdCrDiyGetNew;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DIY 分类
 */

public class Lib_Discover_Hot extends LinearLayout implements
        XLListView.IXListViewListener, View.OnClickListener {
    private RelativeLayout rlTopSearch;
    private ImageView ivShhake;
    private EditText etSearchBox;
    private XLListView xListView;
    /**
     * The adapter's setData stores this same list object, so appending here and calling
     * notifyDataSetChanged is enough to show a new page without handing the list over again.
     */
    private List<DiyProduct> diyList;
    private NewListAdapter mNewListAdapter;
    private HotListAdapter mHotListAdapter;
    /**
     * Compared against HOT_TYPE and NEW_TYPE in every branch; a value matching neither leaves both
     * adapters null and loads nothing.
     */
    private int libType;
    /**
     * Public, static and not final, so the branches compare against whatever values these hold, 1
     * and 2 as initialised.
     */
    public static int HOT_TYPE = 1;
    public static int NEW_TYPE = 2;

    private QLAsyncImage asyncImage;
    private Activity m_context;
    /**
     * At most one player exists at a time; null means nothing is loaded, which the adapters'
     * getView and the play-button handlers test before touching it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * One-based page number sent with every request: onRefresh sets it to 1, onLoadMore adds 1
     * before requesting, and loadFailed subtracts 1 again when it is above 1.
     */
    private int currentPage = 1;
    private AudioManager mAm;
    private PTTJDownLoadUtil downloadUtil;
    private ProgressImpl progressImpl;
    private String filePath = "";
    /**
     * Read by downloadHandler only when a download finishes, so the set-ringtone and set-alarm
     * listeners assign it before calling setRing.
     */
    private int ringType = RingtoneManager.TYPE_ALARM;
    /**
     * Loading overlay with a spinning image; it is hidden when the first page arrives or when any
     * load fails.
     */
    private LinearLayout productions_loading_ll;
    private ImageView sandglassImg;

    /**
     * A permanent loss abandons focus and stops playback; a transient or duckable loss only stops,
     * keeping the focus request registered; regaining focus does nothing, so playback never
     * resumes on its own.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    mAm.abandonAudioFocus(afChangeListener);
                    // Stop playback
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    stop();
                    break;
            }
        }
    };
    /**
     * Guards every read of the player's position: it is false from the start of preparation until
     * onPrepared and again after stop, so the timer and buffering callbacks never query a player
     * that is unprepared or released.
     */
    private boolean isValid = true;
    /**
     * Message 1 runs updateTime, which reposts message 1 after 1000 ms, forming a once-a-second
     * loop that ends when removeMessages(1) is called or when updateTime's conditions fail.
     */
    public Handler crHander = new Handler() {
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
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread constructing
     * this view; the worker thread in downloadFile posts here and the result is handled on that
     * thread. what 0 means success with the saved file path in obj.
     */
    Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog is closed before either outcome, so both success and failure
            // dismiss it.
            progressImpl.closePregressImpl();
            if (msg.what == 0) { // 下载成功
                System.out.println("~~~~~~msg.obj:" + msg.obj);
                filePath = msg.obj.toString();
                File file = new File(msg.obj.toString());
                DiyCompletedDialogHelper helper = new DiyCompletedDialogHelper();
                // Uses ringType as it stands when the download finishes, so the most recent
                // ringtone or alarm click decides which kind is set.
                helper.setRingtone(m_context, ringType, file);
            } else {
                AppUtils.showToast(m_context, "抱歉，铃音下载失败");
            }
        }
    };
    /**
     * Passed to FunctionUtil for the ring-back-tone flow. what 0 carries a DialogElement shown as
     * a DIY dialog whose success callback shows the returned text in an alert; any other what
     * shows obj's text in a dialog with one back button.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                System.out.println("~~~~~~~~~~~"+msg.obj);
                DialogManager.showDIYDialog(m_context, (DialogElement)msg.obj,false,true,
                        new DialogManager.LocalCallInterface() {
                            @Override
                            public void onFinished(String json) {
                                try {
                                    // Both buttons only dismiss the alert, so the message is
                                    // informational.
                                    DialogManager.showAlertDialog(m_context, "DIY提示", json.toString(), "确定", new DialogManager.IClickListener() {
                                        @Override
                                        public boolean click(Dialog dlg, android.view.View clickView) {
                                            dlg.dismiss();
                                            return true;
                                        }
                                    }, "取消", new DialogManager.IClickListener() {
                                        @Override
                                        public boolean click(Dialog dlg, android.view.View clickView) {
                                            dlg.dismiss();
                                            return true;
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed() {
                                AppUtils.showToast(m_context, "开通失败");
                            }

                        });
            } else {
                System.out.println("~~~~~~~~~"+msg.obj.toString());
                DialogManager.MyDialog dialog = DialogManager.createDialog(m_context);
                dialog.setTitle("DIY提示");
                dialog.setMessage(msg.obj.toString());
                dialog.setCancelButton("返回", null);
                dialog.show();

            }


        }
    };

    /**
     * Receives the outcome of the colouring flow: it closes the progress dialog and toasts obj's
     * text, so the sender must supply a non-null obj.
     */
    Handler setDiyHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressImpl.closePregressImpl();
            AppUtils.showToast(m_context, msg.obj.toString());
        }
    };

    /**
     * The order is required: initView binds the views that initEvent uses, initEvent creates
     * diyList and mAm, and getData then calls stop, which walks diyList, before requesting data.
     */
    public Lib_Discover_Hot(Activity context, int libTypes) {
        super(context);
        this.m_context = context;
        libType = libTypes;

        initView(context);
        initEvent();
        getData();
    }

    /**
     * Runs none of the setup above, so views stay unbound, libType stays 0 and diyList stays null;
     * only the two-argument Activity constructor produces a working list.
     */
    public Lib_Discover_Hot(Activity context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressImpl getProgressImpl() {
        return progressImpl;
    }

    /**
     * Must be set by the host before the user can download or set a ring-back tone, since setRing,
     * downloadFile, downloadHandler and setDiyHandler call it directly.
     */
    public void setProgressImpl(ProgressImpl progressImpl) {
        this.progressImpl = progressImpl;
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.discover_hot_lib,
                this, true);
        asyncImage = new QLAsyncImage(m_context);
        downloadUtil = new PTTJDownLoadUtil(m_context);

        rlTopSearch = (RelativeLayout) findViewById(R.id.rl_top_search);
        ivShhake = (ImageView) findViewById(R.id.iv_shake);
        etSearchBox = (EditText) findViewById(R.id.et_search_box);
        xListView = (XLListView) findViewById(R.id.xListView);
        productions_loading_ll = (LinearLayout) findViewById(R.id.productions_loading_ll);
        sandglassImg = (ImageView) findViewById(R.id.sandglassImg);

        // Theme 0 uses the red shake icon and any other value the green one; the hot adapter's
        // getHolder follows the same rule.
        if (DIYMainActivity.mTheme == 0) {
            ivShhake.setImageResource(R.drawable.ic_shake_red);
        } else {
            ivShhake.setImageResource(R.drawable.ic_shake_green);
        }
        // Rotates about the image centre (0.5 of its own width and height), one full turn per
        // second, repeating forever until a page arrives or loadFailed clears it.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        sandglassImg.setAnimation(animation);
        animation.start();
    }

    private void initEvent() {
        ivShhake.setOnClickListener(this);
        // TYPE_NULL stops the soft keyboard from opening, so the search box acts only as a button
        // that onClick turns into a search screen launch.
        etSearchBox.setInputType(InputType.TYPE_NULL);
        etSearchBox.setOnClickListener(this);

        // Load-more starts enabled; networkEnd turns it off once the last page arrives and turns
        // it back on whenever a page returns items.
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        mAm = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
        diyList = new ArrayList<DiyProduct>();

        // The list's position counts the header row as 0, so each data index is position - 1;
        // tapping the first product gives position 1 and index 0.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when EventHelper flags this tap under the "diy_play_mini" key with
                // the 400 value, which keeps rapid repeat taps from toggling playback twice.
                if (EventHelper.isRubbish(m_context, "diy_play_mini", 400)) {
                    return;
                }
                // Rejects the header (position 0) and anything past the data, such as the footer
                // at position size + 1, before any get call.
                if (null == diyList || position - 1 >= diyList.size() || position - 1 < 0) {
                    return;
                }
                // An item that is still preparing ignores taps, so a second play cannot start
                // while the first prepareAsync is pending.
                if (null != diyList && diyList.size() >= position && position > 0 && diyList.get(position - 1).isLoading) {
                    return;
                }
                // Type 5 is a slideshow: it records a listen, then opens the web view activity by
                // class name with the item's URL, title and share fields instead of playing audio
                // here.
                if (diyList.get(position - 1).diyType == 5) {
                    DIYManager.getInstance().listenDiy(m_context, diyList.get(position - 1).diyId);
                    Intent intent = new Intent();
                    intent.setClassName(m_context, "com.telmerex.imusic.controller.webview.WebViewActivity");
                    intent.putExtra("web_view_url_extra", diyList.get(position - 1).diyUrl);
                    intent.putExtra("web_view_title_extra", "幻灯片-" + diyList.get(position - 1).diyName);
                    intent.putExtra("share_name", diyList.get(position - 1).diyName);
                    intent.putExtra("share_desc", diyList.get(position - 1).description);
                    intent.putExtra("share_pic", diyList.get(position - 1).picUrl);
                    intent.putExtra("share_url", diyList.get(position - 1).shareUrl);

                    System.out.println("~~web_view_url_extra~~" + diyList.get(position - 1).diyUrl);
                    System.out.println("~~share_url~~" + diyList.get(position - 1).shareUrl);
                    m_context.startActivity(intent);
                } else {
                    // Other types toggle the expanded row: tapping the open row collapses it to
                    // -1, tapping any other row opens that one instead.
                    if (libType == HOT_TYPE) {
                        if (mHotListAdapter == null) {
                            return;
                        }
                        if (mHotListAdapter.getOnclickPositon() == position - 1) {
                            mHotListAdapter.setOnclickPositon(-1);
                        } else {
                            mHotListAdapter.setOnclickPositon(position - 1);
                        }
                        mHotListAdapter.notifyDataSetChanged();
                    } else if (libType == NEW_TYPE) {
                        if (mNewListAdapter == null) {
                            return;
                        }
                        if (mNewListAdapter.getOnclickPositon() == position - 1) {
                            mNewListAdapter.setOnclickPositon(-1);
                        } else {
                            mNewListAdapter.setOnclickPositon(position - 1);
                        }
                        mNewListAdapter.notifyDataSetChanged();
                    }
                    // The tag is the Holder the adapter stored when inflating the row;
                    // performClick on its play button means a row tap both expands the row and
                    // toggles playback.
                    if (view != null && view.getTag() instanceof Holder) {
                        Holder holder = (Holder) view.getTag();
                        if (holder.play_img_in != null)
                            holder.play_img_in.performClick();
                    }
                }
            }
        });
    }

    /**
     * 获取数据
     */
    void getData() {
        // Stops playback first so no player outlives the list it belongs to; on the very first
        // call the adapter is still null, which is why stop checks it before notifying.
        stop();
        if (libType == HOT_TYPE) {
            // A fresh adapter starts with no data, no expanded row and zero progress; the list
            // stays empty until the response calls setData.
            mHotListAdapter = new HotListAdapter(m_context);
            xListView.setAdapter(mHotListAdapter);
            rlTopSearch.setVisibility(View.VISIBLE);
            getHotData();
        } else if (libType == NEW_TYPE) {
            mNewListAdapter = new NewListAdapter(m_context);
            xListView.setAdapter(mNewListAdapter);
            rlTopSearch.setVisibility(View.VISIBLE);
            getNewData();
        }
    }

    /**
     * 刷新数据
     */
    void refreshData() {
        // Requests currentPage without recreating the adapter, so the expanded row and the list
        // object survive a refresh or load-more.
        if (libType == HOT_TYPE) {
            getHotData();
        } else if (libType == NEW_TYPE) {
            getNewData();
        }
    }

    // 获取最新数据
    private void getNewData() {
        CmdCrDiyGetNew myDiy = new CmdCrDiyGetNew();
        // Asks for the current page with ten rows per page.
        myDiy.request.pageNum = currentPage;
        myDiy.request.maxRows = 10;
        NetworkManager.getInstance().connector(m_context, myDiy,new QuietHandler(m_context) {

            @Override
            protected void networkEnd(Object cmdObj) {
                if (cmdObj instanceof CmdCrDiyGetNew) {
                    CmdCrDiyGetNew cmd = (CmdCrDiyGetNew) cmdObj;
                    if (cmd.response != null) {
                        // Page 1 replaces the list contents; any later page is appended to what is
                        // already shown.
                        if (currentPage == 1) {
                            diyList.clear();
                        }
                        // Every response passes the same list to the adapter again, notifies it
                        // and stops the refresh and load-more indicators, even for an empty page.
                        if (cmd.response.list != null
                                && cmd.response.list.size() > 0) {
                            diyList.addAll(cmd.response.list);
                            xListView.setPullLoadEnable(true);
                        }
                        // Handing over the same list again is harmless because it is the same
                        // object the adapter already holds.
                        mNewListAdapter.setData(diyList);
                        mNewListAdapter.notifyDataSetChanged();
                        onLoad();
                        // Disables load-more once the page just received equals the total; with
                        // totalPage 3, the arrival of page 3 hides the pull-up footer.
                        if (cmd.response.totalPage == currentPage) {
                            xListView.setPullLoadEnable(false);
                        }
                        // Only the first page removes the overlay and reveals the list, since
                        // later pages arrive while the list is already visible.
                        if (currentPage == 1) {
                            productions_loading_ll.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            if (sandglassImg != null
                                    && sandglassImg.getAnimation() != null) {
                                try {
                                    sandglassImg.clearAnimation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
            @Override
            protected void networkError(Object cmdObj, String resCode,
                                        String resInfo) {
                // Failures go to loadFailed, which also undoes the page step taken by onLoadMore.
                loadFailed(resCode);
            }
        });
    }

    // 获取热门数据
    private void getHotData() {
        // Same paging as the recent list, but setData is called only for page 1; later pages
        // append to the list object the adapter already holds, so notifyDataSetChanged alone shows
        // them.
        CmdCrDiyGetHot myDiy = new CmdCrDiyGetHot();
        myDiy.request.pageNum = currentPage;
        myDiy.request.maxRows = 10;
        NetworkManager.getInstance().connector(m_context, myDiy,
            new QuietHandler(m_context) {

            @Override
            protected void networkEnd(Object cmdObj) {
                if (cmdObj instanceof CmdCrDiyGetHot) {
                    CmdCrDiyGetHot cmd = (CmdCrDiyGetHot) cmdObj;
                    if (cmd.response != null) {
                        if (currentPage == 1) {
                            diyList.clear();
                        }

                        if (currentPage == 1) {
                            mHotListAdapter.setData(diyList);
                        }
                        if (cmd.response.list != null
                                && cmd.response.list.size() > 0) {
                            diyList.addAll(cmd.response.list);
                            xListView.setPullLoadEnable(true);
                        }
                        mHotListAdapter.notifyDataSetChanged();

                        if (currentPage == 1
                                && cmd.response.list != null
                                && cmd.response.list.size() == 0) {
                        }
                        onLoad();
                        if (cmd.response.totalPage == currentPage) {
                            xListView.setPullLoadEnable(false);
                        }
                        if (currentPage == 1) {
                            productions_loading_ll.setVisibility(View.GONE);
                            xListView.setVisibility(View.VISIBLE);
                            if (sandglassImg != null
                                    && sandglassImg.getAnimation() != null) {
                                try {
                                    sandglassImg.clearAnimation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }

            @Override
            protected void networkError(Object cmdObj, String resCode,
                                        String resInfo) {
                loadFailed(resCode);
            }
        });
    }

    /**
     * On a failed page the loading overlay and both indicators stop, the page number steps back
     * and the list stays as it was. Result code "-3" gets a network-restriction message, worded
     * "WLAN" on Samsung devices and "Wi-Fi" elsewhere. Every other error gets a generic failure
     * message.
     */
    private void loadFailed(String resCode) {
        if (sandglassImg.getAnimation() != null) {
            sandglassImg.clearAnimation();
        }
        productions_loading_ll.setVisibility(View.GONE);
        onLoad();
        // Undoes the increment from onLoadMore, so a retry requests the same page: if page 4
        // fails, currentPage returns to 3 and the next pull-up asks for 4 again.
        if (currentPage > 1) {
            currentPage = currentPage - 1;
        }
        // The result code is compared as text, so "-3" selects the network-restriction message and
        // any other code, including null or empty, shows the generic one.
        if (!TextUtils.isEmpty(resCode) && resCode.equals("-3")) {
            if (Build.MANUFACTURER.contains("samsung")) {
                AppUtils.showToast(m_context,"仅限WLAN联网");
            }else{
                AppUtils.showToast(m_context,"仅限Wi-Fi联网");
            }
        }else{
            AppUtils.showToast(m_context,"数据加载失败！" );
        }
    }

    /**
     * Ends both indicators regardless of which one started the request, so one call serves
     * refresh, load-more and failure.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Resets paging before stopping playback and collapsing the expanded row, because the
        // page-1 response will clear the list these rows belong to.
        currentPage = 1;
        stop();
        if (libType == HOT_TYPE) {
            mHotListAdapter.setOnclickPositon(-1);
        } else if (libType == NEW_TYPE) {
            mNewListAdapter.setOnclickPositon(-1);
        }
        refreshData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request is sent; loadFailed steps it back if the request fails.
        currentPage = currentPage + 1;
        refreshData();
    }

    /**
     * Asks for permanent focus on the music stream; the listener above reacts to later losses, and
     * the returned flag is true only when the request is granted.
     */
    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Releases any existing player, marks progress reads invalid, takes focus, then prepares the
     * new URL asynchronously; onPrepared starts playback, updates the row and begins the
     * one-second progress loop. The play-button handlers call this first and then set the
     * product's loading and playing flags, which onPrepared later changes to not loading and
     * playing.
     */
    void play(String url, final Holder holder, final DiyProduct p) {

        onUmengClickSongFeedBack(p.diyType, "播放");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isValid = false;
        requestAudioFocus();
        mediaPlayer = new MediaPlayer();
        try {
            System.out.println("diyurl:" + url);
            mediaPlayer.setDataSource(url);
            // MediaPlayer delivers its callbacks through the creating thread's looper, so
            // listeners registered after prepareAsync still receive onPrepared once this method
            // returns.
            mediaPlayer.prepareAsync();// prepare之后自动播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Progress reads become valid only here, once the player is prepared and its
                    // position and duration are defined.
                    isValid = true;
                    mp.start();
                    holder.playingpb_bg.setVisibility(View.VISIBLE);
                    holder.pb.setVisibility(View.GONE);
                    p.isLoading = false;
                    p.isPlaying = true;
                    // Starts the loop that updateTime keeps alive by reposting message 1.
                    if (crHander != null)
                        crHander.sendEmptyMessage(1);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    System.out.println("onCompletion==");
                    // At the end of a track the player is released, focus is given back, the
                    // expanded row collapses and the pending timer message is removed.
                    stop();
                    mAm.abandonAudioFocus(afChangeListener);
                    if (libType == HOT_TYPE) {
                        mHotListAdapter.setOnclickPositon(-1);
                        mHotListAdapter.notifyDataSetChanged();
                    } else if (libType == NEW_TYPE) {
                        mNewListAdapter.setOnclickPositon(-1);
                        mNewListAdapter.notifyDataSetChanged();
                    }
                    if (crHander != null)
                        crHander.removeMessages(1);
                }
            });

            mediaPlayer
                    .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                        @Override
                        public void onBufferingUpdate(MediaPlayer mp,
                                                      int percent) {
                            // Buffering updates also push progress, but only while isValid says
                            // the player is prepared and not yet stopped.
                            if (isValid) {
                                int currtime = mp.getCurrentPosition();
                                int totaltime = mp.getDuration();
                                setPlayProgress(currtime, totaltime);
                            }

                        }
                    });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (IOException e) {
            // Only an I/O failure from setDataSource releases the player here; the listen is still
            // recorded below when the product has a non-zero id.
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        }
        if (p != null && p.diyId != 0) {
            DIYManager.getInstance().listenDiy(m_context, p.diyId);
        }

    }

    /**
     * Reposts itself every 1000 ms only while a player exists and isValid is true, so setting
     * either condition false ends the loop without removing messages.
     */
    protected void updateTime() {
        if (crHander != null && mediaPlayer != null && isValid) {
            int currtime = mediaPlayer.getCurrentPosition();
            int totaltime = mediaPlayer.getDuration();
            setPlayProgress(currtime, totaltime);
            crHander.sendEmptyMessageDelayed(1, 1000);
        }

    }

    private void setPlayProgress(int currtime, int totaltime) {
        // Skips the update when either value is zero, which avoids division by zero and leaves the
        // ring unchanged at the very start of playback.
        if (totaltime == 0 || currtime == 0) {
            return;
        }

        // Integer percentage: 45,000 ms played of 180,000 ms gives 4,500,000 / 180,000 = 25. The
        // product currtime * 100 stays within int range up to about 21,474,836 ms.
        int cur = currtime * 100 / totaltime;
        if (libType == HOT_TYPE) {
            mHotListAdapter.setPersent(cur);
            mHotListAdapter.notifyDataSetChanged();
        } else if (libType == NEW_TYPE) {
            mNewListAdapter.setPersent(cur);
            mNewListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops playback, giving focus back only if a player existed, collapses the expanded row and
     * clears every product's flags; the adapter for libType must already exist, as it does after
     * getData.
     */
    void stopAll() {
        if (crHander != null) {
            crHander.removeMessages(1);
        }
        if (mediaPlayer != null) {
            stop();
            mAm.abandonAudioFocus(afChangeListener);
        }
        if (libType == HOT_TYPE) {
            mHotListAdapter.setOnclickPositon(-1);
            mHotListAdapter.notifyDataSetChanged();
        } else if (libType == NEW_TYPE) {
            mNewListAdapter.setOnclickPositon(-1);
            mNewListAdapter.notifyDataSetChanged();
        }
        for (DiyProduct p : diyList) {
            p.isPlaying = false;
            p.isLoading = false;
        }
    }

    void stop() {
        // Marked invalid first so the timer and any buffering callback skip the player while it is
        // being torn down.
        isValid = false;
        try {
            if (crHander != null) {
                crHander.removeMessages(1);
            }
            if (mediaPlayer != null) {
                // A player that is not playing is reset before release and a playing one is
                // stopped; any exception is printed and swallowed so the flag clearing below still
                // runs.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the flags and redraws only when the list and adapter exist, which matters on the
        // first getData call, made before an adapter is installed. Audio focus is not given back
        // here; callers that end playback for good call abandonAudioFocus themselves.
        if (libType == HOT_TYPE) {
            if (diyList != null && mHotListAdapter != null) {
                for (DiyProduct p : diyList) {
                    p.isPlaying = false;
                    p.isLoading = false;
                }
                mHotListAdapter.notifyDataSetChanged();
            }
        } else if (libType == NEW_TYPE) {
            if (diyList != null && mNewListAdapter != null) {
                for (DiyProduct p : diyList) {
                    p.isPlaying = false;
                    p.isLoading = false;
                }
                mNewListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons log the same event name to the two analytics agents before launching their
        // screens; the shake screen also receives the current theme.
        int id = v.getId();
        if (id == R.id.iv_shake) {
            MobclickAgent.onEvent(m_context, "activity_diy_shaking");
            CountlyAgent.onEvent(m_context, "activity_diy_shaking");
            final Intent intent = new Intent(m_context, ShakeActivity.class);
            intent.putExtra("theme", DIYMainActivity.mTheme);
            m_context.startActivity(intent);
        } else if (id == R.id.et_search_box) {
            MobclickAgent.onEvent(m_context, "activity_diy_search");
            CountlyAgent.onEvent(m_context, "activity_diy_search");
            final Intent intent = new Intent();
            // Tells the search screen which page opened it.
            intent.putExtra("className", "Lib_Discover_Hot");
            intent.setClass(m_context, DIYSearchActivity.class);
            m_context.startActivity(intent);
        }
    }



    /**
     * Proceeds only for URLs containing an http or https scheme; otherwise nothing happens and no
     * progress is shown. If a file exists at filePath, the set-as dialog opens at once without
     * downloading.
     */
    void setRing(String filePath, String diyUrl, String diyName) {
        if (diyUrl != null && (diyUrl.contains("http://") || diyUrl.contains("https://"))) {
            try {
                final File file = new File(filePath);
                //判断文件是存在，存在则设置铃音
                if (file.exists()) {
                    System.out.println("~~~~~file.path:" + file.getPath());
                    DiyCompletedDialogHelper helper = new DiyCompletedDialogHelper();
                    helper.setDiyTipDialog(m_context, file, "设置为");
                } else {
                    // The extension is ".mp3" when the URL contains ".mp3" anywhere, otherwise
                    // ".wav"; a URL ending in "a.mp3" with name "x" targets x.mp3 in the ringtone
                    // folder.
                    String fix = diyUrl.contains(".mp3") ? ".mp3" : ".wav";
                    File ringtoneFile = new File(Settings.getRingtonePath(m_context) + diyName + fix);
                    // A file already present under the target name is deleted first, and both
                    // branches then show progress and download, so the result is always a fresh
                    // copy.
                    if (ringtoneFile.isFile()) {
                        ringtoneFile.delete();
                        progressImpl.showPregressImpl("下载中，请稍等...", true);
                        downloadFile(diyUrl, fix, downloadHandler, diyName);
                    } else {
                        progressImpl.showPregressImpl("下载中，请稍等...", true);
                        downloadFile(diyUrl, fix, downloadHandler, diyName);
                    }
                }
            } catch (Exception ex) {
                // Any exception on this path becomes a warning toast carrying its message.
                AppUtils.showToastWarn(m_context, ex.getMessage());
            }
        }
    }

    /**
     * Shows progress, then downloads on a new thread; Looper.prepare gives that thread a message
     * queue before the download call, Looper.loop then runs that queue, and the outcome reaches
     * the UI through the handler passed in, downloadHandler for ringtones.
     */
    private void downloadFile(final String path, final String fix, final Handler handler, final String diyName) {
        progressImpl.showPregressImpl("请稍等...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                downloadUtil.downFiletoSDCard(path, Settings.getRingtonePath(m_context), diyName + fix, handler);
                Looper.loop();
            }
        }).start();
    }

    // 点击回调
    void onUmengClickSongFeedBack(int songType, String clickType) {
        String type = "";
        String onclickType = "";
        if (libType == HOT_TYPE) {
            type = "热门";
        } else if (libType == NEW_TYPE) {
            type = "最新";
        }
        if (clickType.equals("播放")) {
            onclickType = "activity_diy_play";
        } else if (clickType.equals("停止")) {
            onclickType = "activity_diy_stop";
        } else if (clickType.equals("设彩铃")) {
            onclickType = "activity_diy_set_rbt";
        } else if (clickType.equals("设来电")) {
            onclickType = "activity_diy_set_ringtone";
        } else if (clickType.equals("设闹钟")) {
            onclickType = "activity_diy_set_alarmtone";
        } else if (clickType.equals("设彩铃1")) {
            onclickType = "activity_diy_set_rbt_1";
        } else if (clickType.equals("设彩铃2")) {
            onclickType = "activity_diy_set_rbt_2_ok";
        }

        if (songType == 1) {
            MobclickAgent.onEvent(m_context, onclickType, type + "|小剪刀");
            CountlyAgent.onEvent(m_context, onclickType, type + "|小剪刀");
        } else if (songType == 2) {
            MobclickAgent.onEvent(m_context, onclickType, type + "|录一段");
            CountlyAgent.onEvent(m_context, onclickType, type + "|录一段");
        } else if (songType == 3) {
            MobclickAgent.onEvent(m_context, onclickType, type + "|写一段");
            CountlyAgent.onEvent(m_context, onclickType, type + "|写一段");
        }

    }

    /**
     * Supplied by the host to show a progress message, with a flag saying whether it can be
     * cancelled, and to close it; the download and colouring handlers call close when their work
     * ends.
     */
    public interface ProgressImpl {
        void showPregressImpl(String message, boolean cancel);

        void closePregressImpl();
    }

    /**
     * Rows for the recent list. It holds the shared product list, the playback percentage drawn on
     * the playing row, and the index of the row whose action menu is open, with -1 meaning none.
     */
    class NewListAdapter extends BaseAdapter {

        List<DiyProduct> diyList;
        private int persent = 0;
        private DiySharePopup2 shareWindow;
        Bitmap defaultBitmap = null;
        private int onclickPositon = -1;
        int iPxCommont = 0;
        int iPxReHeight = 0;

        Activity mContext;
        LayoutInflater inflate;

        public NewListAdapter(Activity mContext) {
            super();
            this.mContext = mContext;
            inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The default avatar is decoded once per adapter and scaled to 28 dp square, then
            // reused for every row until the user's own picture loads.
            defaultBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.diy_default_user_icon));
            defaultBitmap = BitmapUtil.zoomImg(defaultBitmap, BitmapUtil.dip2px(mContext, 28), BitmapUtil.dip2px(mContext, 28));

            inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // applyDimension converts dp to pixels using the screen density, for example 110 dp at
            // density 2.0 gives 220 px.
            float fPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    110, getResources()
                            .getDisplayMetrics());
            iPxCommont = Math.round(fPx);
            float fPx1 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    155, getResources()
                            .getDisplayMetrics());
            iPxReHeight = Math.round(fPx1);
        }

        public void setPersent(int persent) {
            this.persent = persent;
        }

        public int getOnclickPositon() {
            return onclickPositon;
        }

        public void setOnclickPositon(int onclickPositon) {
            this.onclickPositon = onclickPositon;
        }

        public void setData(List<DiyProduct> diyList) {
            this.diyList = diyList;
        }

        @Override
        public int getCount() {
            return diyList == null ? 0 : diyList.size();
        }

        @Override
        public Object getItem(int position) {
            return diyList == null ? null : diyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the Holder tag, so every branch below must reset each view
            // it uses, or a recycled row keeps the previous product's state.
            final DiyProduct product = diyList.get(position);
            Holder holder;
            ImageView photoView;

            if (convertView == null) {
                convertView = inflate.inflate(R.layout.lib_new_item_ll,
                        parent, false);
                holder = new Holder();
                getHolder(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (product != null) {
                // The avatar is reset to the default before the async load so a recycled row never
                // shows the previous user's picture.
                holder.user_circleimageview.setImageBitmap(defaultBitmap);
                if (product.userImg != null && !product.userImg.equals("")) {
                    final Holder holder1 = holder;
                    asyncImage.loadImage(product.userImg,
                            holder.user_circleimageview,
                            new QLAsyncImage.ImageCallback() {
                                public void imageLoaded(Bitmap bitmap,
                                                        String imageUrl) {
                                    if (bitmap != null) {

                                        // The loaded bitmap is scaled to the same 28 dp size as
                                        // the default, and the list is redrawn to show it.
                                        holder1.user_circleimageview
                                                .setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(mContext, 28), BitmapUtil.dip2px(mContext, 28)));
                                        notifyDataSetChanged();
                                    }

                                }
                            });
                }
                holder.head_rl.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Debounced under its own key with the 1000 value so repeated taps do not
                        // open the user page twice.
                        if (EventHelper.isRubbish(m_context, "diy_discover_start_user", 1000)) {
                            return;
                        }
                        Intent intent = new Intent(m_context,
                                DiyMyActivity.class);
                        intent.putExtra("USERID", product.userId);
                        intent.putExtra("IS_OTHER_USER", true);
                        intent.putExtra("IS_OPEN_CR_DIY", product.openCrDiyFlag);
                        intent.putExtra("USER_NAME", product.userName);
                        m_context.startActivity(intent);
                    }
                });

                holder.username.setText(product.userName);

                if (product.date != null) {
                    // Keeps the text between the first '-' and the last ':'; for "a-bc:d" that is
                    // "bc". A value lacking ':' gives an end index of -1 and substring throws.
                    String time = product.date.substring(
                            product.date.indexOf("-") + 1,
                            product.date.lastIndexOf(":"));
                    holder.time.setText(time);
                } else {
                    holder.time.setText(product.date);
                }
                // Audio items show the player layout; type 5 slideshows use the photo layout in
                // the else branch.
                if (product.diyType != 5) {
                    holder.layout_play.setVisibility(View.VISIBLE);
                    holder.layout_photo.setVisibility(View.GONE);
                    // The action menu is visible only on the row matching onclickPositon, which
                    // the item click listener toggles.
                    if (position == onclickPositon) {
                        holder.layout_menu.setVisibility(View.VISIBLE);
                    } else {
                        holder.layout_menu.setVisibility(View.GONE);
                    }
                    if (product.diyName != null) {
                        // Removes every ".mp3" and then one leading "DIY-", so "DIY-Song.mp3"
                        // displays as "Song"; without the prefix only ".mp3" is removed.
                        if (product.diyName.startsWith("DIY-")) {
                            holder.songName.setText(product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""));
                        } else {
                            holder.songName.setText(product.diyName.replace(".mp3", ""));
                        }
                    }

                    // While preparing, the spinner replaces the play icon and the progress ring
                    // stays hidden.
                    if (product.isLoading) {
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.diy_play.setVisibility(View.INVISIBLE);
                        holder.playingPb.setVisibility(View.GONE);
                        holder.playingpb_bg.setVisibility(View.GONE);
                    } else {
                        holder.pb.setVisibility(View.GONE);
                        holder.diy_play.setVisibility(View.VISIBLE);
                        holder.playingPb.setVisibility(View.GONE);
                        holder.playingpb_bg.setVisibility(View.GONE);
                    }

                    // The playing row shows its ring at the current percentage; when a player
                    // exists but is idle, idle rows show the play icon, and otherwise the states
                    // set just above remain.
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && product.isPlaying) {
                        holder.playingPb.setProgress(persent);
                        holder.playingPb.setVisibility(View.VISIBLE);
                        holder.playingpb_bg.setVisibility(View.VISIBLE);
                        holder.diy_play.setVisibility(View.GONE);
                    } else if (mediaPlayer != null && !mediaPlayer.isPlaying() && !product.isPlaying && !product.isLoading) {
                        holder.playingPb.setVisibility(View.GONE);
                        holder.playingpb_bg.setVisibility(View.GONE);
                        holder.diy_play.setVisibility(View.VISIBLE);
                    }
                    final Holder holder1 = holder;
                    holder.play_img_in.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping the row that is playing releases the player directly; any
                            // other case starts this product and marks it as the only loading and
                            // playing row, since every other product's flags are cleared first.
                            if (mediaPlayer != null
                                    && mediaPlayer.isPlaying()
                                    && product.isPlaying) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                product.isPlaying = false;
                                product.isLoading = false;
                                holder1.pb.setVisibility(View.GONE);
                                holder1.diy_play.setVisibility(View.VISIBLE);
                                onUmengClickSongFeedBack(product.diyType, "停止");
                            } else {
                                play(product.diyUrl, holder1, product);
                                for (DiyProduct p : diyList) {
                                    p.isPlaying = false;
                                    p.isLoading = false;
                                }
                                product.isPlaying = true;
                                product.isLoading = true;
                                holder1.pb.setVisibility(View.VISIBLE);
                                holder1.playingpb_bg
                                        .setVisibility(View.VISIBLE);
                                holder1.playingPb.setVisibility(View.VISIBLE);
                                holder1.diy_play.setVisibility(View.GONE);
                            }
                            notifyDataSetChanged();

                        }
                    });

                    holder.setring_ll.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {


                            // Hands the product to the colouring flow with a source label chosen
                            // by libType; results come back through dialogHandler and
                            // setDiyHandler.
                            if (libType == HOT_TYPE) {

                                FunctionUtil functionUtil = new FunctionUtil();
                                functionUtil.functionDiyColouring(
                                        mContext,
                                        product, progressImpl, dialogHandler, setDiyHandler, "热门"
                                );

                            } else if (libType == NEW_TYPE) {

                                FunctionUtil functionUtil = new FunctionUtil();
                                functionUtil.functionDiyColouring(
                                        mContext,
                                        product, progressImpl, dialogHandler, setDiyHandler, "最新"
                                );


                            }


                        }

                    });

                    holder.setphone_ll.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onUmengClickSongFeedBack(product.diyType, "设来电");
                            // ringType must be set before setRing, because the download handler
                            // reads it later to choose the kind of ringtone.
                            ringType = RingtoneManager.TYPE_RINGTONE;
                            setRing(product.diyUrl, product.diyUrl,
                                    product.diyName);

                        }
                    });

                    holder.setalarm_ll.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The alarm type is stored before setRing for the same reason as in
                            // the ringtone listener.
                            onUmengClickSongFeedBack(product.diyType, "设闹钟");
                            ringType = RingtoneManager.TYPE_ALARM;
                            setRing(product.diyUrl, product.diyUrl,
                                    product.diyName);

                        }
                    });

                } else {
                    holder.layout_play.setVisibility(View.GONE);
                    holder.layout_photo.setVisibility(View.VISIBLE);
                    holder.photoName.setText(product.diyName);
                    // Converts seconds to minutes and seconds: 75 gives 1 and 15. "%2d" pads with
                    // a space, not a zero, so 65 shows as " 1: 5" followed by a quote mark.
                    int seconds = product.playTime;
                    int mm = seconds / 60;
                    int ss = seconds % 60;
                    holder.photo_dis.setText(String.format("%2d:%2d\"", mm, ss));
                    photoView = holder.photo_image;
                    // A placeholder is set first so a recycled row does not show the previous
                    // picture while the new one loads.
                    photoView.setImageResource(R.drawable.diy_danchu);
                    asyncImage.loadImage(product.picUrl, photoView,
                            new QLAsyncImage.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap bitmap,
                                                        String imageUrl) {
                                    if (bitmap != null)
                                        photoView.setImageBitmap(bitmap);
                                }
                            });

                    holder.photo_share_ll
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Each target uses the cleaned name, without ".mp3" and a
                                    // leading "DIY-", as both title and description, plus the
                                    // picture and share URL; the popup dismisses itself before
                                    // sharing.
                                    shareWindow = new DiySharePopup2(m_context, false, 1, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shareWindow.dismiss();
                                            if (v.getId() == R.id.layout_wechat) {
                                                WXShareUtil.shareUrl(m_context, product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""),
                                                        product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""),
                                                        product.picUrl, product.shareUrl, false);
                                            } else if (v.getId() == R.id.layout_friends) {
                                                WXShareUtil.shareUrl(m_context, product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""),
                                                        product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""),
                                                        product.picUrl, product.shareUrl, true);
                                            } else if (v.getId() == R.id.layout_qq) {
                                                new QQLogin(m_context, null).shareMessage(m_context,
                                                        product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""),
                                                        product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""),
                                                        product.picUrl, product.shareUrl);
                                            } else if (v.getId() == R.id.layout_weibo) {
                                                ShareDialog.show(m_context, product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""),
                                                        product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""),
                                                        product.picUrl, new ShareDialog.OnShareListener() {
                                                            @Override
                                                            public void onShare(String shareText) {
                                                                // Empty user text falls back to a default caption,
                                                                // and the share URL is appended to whatever text is
                                                                // sent.
                                                                shareText = TextUtils.isEmpty(shareText) ? "分享DIY作品" : shareText;
                                                                SinaWeiboV2.toShare(m_context, shareText + product.shareUrl, product.picUrl);
                                                            }

                                                            @Override
                                                            public void onDismiss() {
                                                            }
                                                        });
                                            }
                                        }
                                    });

                                    shareWindow.show();
                                }
                            });
                }
                int times = product.listens;
                // Counts of 10,000 or more are shown in units of 万 by integer division: 25,300
                // shows as 2万. Both counters are set because the row may show either layout.
                if (times >= 10000) {
                    holder.play_times.setText("播放:" + (times / 10000) + "万");
                    holder.photoListen.setText("播放:" + (times / 10000) + "万");
                } else {
                    holder.play_times.setText("播放:" + times);
                    holder.photoListen.setText("播放:" + times);
                }
                // Members of the DIY service get a highlighted name colour and a badge; others get
                // the default colour and no badge.
                if (product.openCrDiyFlag) {
                    holder.username.setTextColor(Color.rgb(255, 0, 102));
                    holder.diy_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.username.setTextColor(Color.rgb(51, 51, 51));
                    holder.diy_vip.setVisibility(View.GONE);
                }

                // Only types 1 and 4 offer the ring-back-tone action; when it is hidden the alarm
                // button is centred instead of right-aligned.
                if (product.diyType == 1 || product.diyType == 4) {
                    holder.setring_ll.setVisibility(View.VISIBLE);
                    holder.setalarm_ll.setGravity(Gravity.RIGHT);
                } else {
                    holder.setring_ll.setVisibility(View.GONE);
                    holder.setalarm_ll.setGravity(Gravity.CENTER);
                }
            }
            return convertView;
        }

        /**
         * Binds each view once per inflated row; the colour set depends on the app's package name
         * rather than the theme field the hot adapter uses.
         */
        void getHolder(View view, Holder holder) {
            holder.songName = (TextView) view.findViewById(R.id.songName);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.photoName = (TextView) view.findViewById(R.id.photo_name);
            holder.photo_dis = (TextView) view.findViewById(R.id.photo_dis);
            holder.photoListen = (TextView) view.findViewById(R.id.photo_times);
            holder.photo_share_ll = view.findViewById(R.id.photo_share_ll);
            holder.photo_share = (ImageView) view.findViewById(R.id.photo_share);
            holder.photo_image = (ImageView) view.findViewById(R.id.photo_image);
            holder.diy_play = (ImageView) view.findViewById(R.id.diy_play);
            holder.layout_play = view.findViewById(R.id.player_layout);
            holder.layout_menu = view.findViewById(R.id.menu_layout);
            holder.layout_photo = view.findViewById(R.id.photo_layout);
            holder.pb = (ProgressBar) view.findViewById(R.id.progressbar);
            holder.play_times = (TextView) view.findViewById(R.id.play_times);
            holder.playingPb = (RoundProgressBar) view.findViewById(R.id.playingpb);
            holder.playingpb_bg = (ImageView) view.findViewById(R.id.playingpb_bg);
            holder.point_dot_img = (ImageView) view.findViewById(R.id.point_dot_img);
            holder.user_circleimageview = (CircleImageView) view.findViewById(R.id.user_circleimageview);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.root = (RelativeLayout) view.findViewById(R.id.root);
            holder.head_rl = (RelativeLayout) view.findViewById(R.id.head_rl);

            holder.setring_ll = (LinearLayout) view.findViewById(R.id.setring_ll);
            holder.setphone_ll = (LinearLayout) view.findViewById(R.id.setphone_ll);
            holder.setalarm_ll = (LinearLayout) view.findViewById(R.id.setalarm_ll);
            holder.diy_vip = (ImageView) view.findViewById(R.id.diy_vip);
            holder.play_img_in = (ImageView) view.findViewById(R.id.play_img_in);
            holder.iv_setring = (ImageView) view.findViewById(R.id.iv_setring);
            holder.iv_ring = (ImageView) view.findViewById(R.id.iv_ring);
            holder.iv_alarm = (ImageView) view.findViewById(R.id.iv_alarm);

            if ("com.fenberen.iting".equals(m_context.getPackageName())) {
                holder.point_dot_img.setImageResource(R.drawable.diy_listview_timepoint_red);
                holder.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_main_color));
                holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_red);
                holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_red);
                holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_red);

                holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_red);
                holder.diy_play.setBackgroundResource(R.drawable.diy_play_red);
                holder.photo_share.setImageResource(R.drawable.ic_diy_ring_share_red);

            } else {
                holder.point_dot_img.setImageResource(R.drawable.diy_listview_timepoint_green);
                holder.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_title_green_color));
                holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_green);
                holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_green);
                holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_green);
                holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_green);
                holder.diy_play.setBackgroundResource(R.drawable.diy_play_green);
                holder.photo_share.setImageResource(R.drawable.ic_diy_ring_share);

            }

        }

    }

    /**
     * Rows for the popular list. Instead of toggling a menu's visibility, it expands the tapped
     * row's height to reveal the actions, and it marks the top three ranks.
     */
    class HotListAdapter extends BaseAdapter {

        List<DiyProduct> diyList;
        private int persent = 0;
        private int onclickPositon = -1;
        int iPxCommont = 0;
        int iPxReHeight = 0;

        Activity mContext;
        LayoutInflater inflate;

        public HotListAdapter(Activity mContext) {
            super();
            this.mContext = mContext;
            inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Collapsed and expanded row heights in pixels: at density 3.0, 70 dp gives 210 px and
            // 115 dp gives 345 px.
            float fPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    70, getResources()
                            .getDisplayMetrics());
            iPxCommont = Math.round(fPx);

            float fPx1 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    115, getResources()
                            .getDisplayMetrics());
            iPxReHeight = Math.round(fPx1);
        }

        public void setPersent(int persent) {
            this.persent = persent;
        }

        public int getOnclickPositon() {
            return onclickPositon;
        }

        public void setOnclickPositon(int onclickPositon) {
            this.onclickPositon = onclickPositon;
        }

        public void setData(List<DiyProduct> diyList) {
            this.diyList = diyList;
        }

        @Override
        public int getCount() {
            return diyList == null ? 0 : diyList.size();
        }

        @Override
        public Object getItem(int position) {
            return diyList == null ? null : diyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DiyProduct product = diyList.get(position);
            Holder holder;
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.lib_hot_item_ll,
                        parent, false);
                holder = new Holder();
                getHolder(convertView, holder);
                convertView.setTag(holder);
                // The badge is made visible only when the row is inflated; its image is then
                // chosen per product further down.
                holder.diy_vip.setVisibility(View.VISIBLE);
            } else {
                holder = (Holder) convertView.getTag();
            }

            if (product != null) {
                // The expanded row gets the taller height, and every other row is set back to the
                // collapsed one, since a recycled view may still carry the expanded height.
                if (position == onclickPositon) {
                    AbsListView.LayoutParams paramsB = (AbsListView.LayoutParams) holder.root
                            .getLayoutParams();
                    paramsB.height = iPxReHeight;
                    holder.root.setLayoutParams(paramsB);
                } else {
                    AbsListView.LayoutParams paramsB = (AbsListView.LayoutParams) holder.root
                            .getLayoutParams();
                    paramsB.height = iPxCommont;
                    holder.root.setLayoutParams(paramsB);
                }
                if (product.userName != null) {
                    holder.singerName.setText(product.userName);
                }

                if (product.diyName != null) {
                    if (product.diyName.startsWith("DIY-")) {
                        holder.songName.setText(product.diyName.replace(".mp3", "").replaceFirst("DIY-", ""));
                    } else {
                        holder.songName.setText(product.diyName.replace(".mp3", ""));
                    }
                }

                // Rank badges for the first three positions, zero-based: 0 shows one, 1 shows two,
                // 2 shows three; all later rows hide the badge.
                if (position <= 2) {
                    holder.list_index.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        holder.list_index.setBackgroundResource(R.drawable.diy_icon_list_index_one);
                    } else if (position == 1) {
                        holder.list_index.setBackgroundResource(R.drawable.diy_icon_list_index_two);
                    } else {
                        holder.list_index.setBackgroundResource(R.drawable.diy_icon_list_index_three);
                    }

                } else {
                    holder.list_index.setVisibility(View.GONE);
                }

                // Same state rules as the recent list, except the play icon is removed from layout
                // rather than made invisible while loading.
                if (product.isLoading) {
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.diy_play.setVisibility(View.GONE);
                    holder.playingPb.setVisibility(View.GONE);
                    holder.playingpb_bg.setVisibility(View.GONE);
                } else {
                    holder.pb.setVisibility(View.GONE);
                    holder.diy_play.setVisibility(View.VISIBLE);
                    holder.playingPb.setVisibility(View.GONE);
                    holder.playingpb_bg.setVisibility(View.GONE);
                }

                if (mediaPlayer != null && mediaPlayer.isPlaying() && product.isPlaying) {
                    holder.playingPb.setProgress(persent);
                    holder.playingPb.setVisibility(View.VISIBLE);
                    holder.playingpb_bg.setVisibility(View.VISIBLE);
                    holder.diy_play.setVisibility(View.GONE);
                } else if (mediaPlayer != null && !mediaPlayer.isPlaying() && !product.isPlaying && !product.isLoading) {
                    holder.playingPb.setVisibility(View.GONE);
                    holder.playingpb_bg.setVisibility(View.GONE);
                    holder.diy_play.setVisibility(View.VISIBLE);
                }
                final Holder holder1 = holder;
                holder.play_img_in.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same toggle as the recent list: stop the playing product, or start this
                        // one and clear every other product's flags first.
                        if (mediaPlayer != null
                                && mediaPlayer.isPlaying()
                                && product.isPlaying) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            product.isPlaying = false;
                            product.isLoading = false;
                            holder1.pb.setVisibility(View.GONE);
                            holder1.diy_play.setVisibility(View.VISIBLE);
                            onUmengClickSongFeedBack(product.diyType, "停止");
                        } else {
                            play(product.diyUrl, holder1, product);
                            for (DiyProduct p : diyList) {
                                p.isPlaying = false;
                                p.isLoading = false;
                            }
                            product.isPlaying = true;
                            product.isLoading = true;
                            holder1.pb.setVisibility(View.VISIBLE);
                            holder1.playingpb_bg
                                    .setVisibility(View.VISIBLE);
                            holder1.playingPb.setVisibility(View.VISIBLE);
                            holder1.diy_play.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();

                    }
                });

                int times = product.listens;
                if (times >= 10000) {
                    holder.play_times.setText("播放:" + (times / 10000) + "万");
                } else {
                    holder.play_times.setText("播放:" + times);
                }
                holder.setring_ll.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (libType == HOT_TYPE) {

                            FunctionUtil functionUtil = new FunctionUtil();
                            functionUtil.functionDiyColouring(
                                    mContext,
                                    product, progressImpl, dialogHandler, setDiyHandler, "热门"
                            );

                        } else if (libType == NEW_TYPE) {

                            FunctionUtil functionUtil = new FunctionUtil();
                            functionUtil.functionDiyColouring(
                                    mContext,
                                    product, progressImpl, dialogHandler, setDiyHandler, "最新"
                            );


                        }


                    }

                });
                holder.setphone_ll.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onUmengClickSongFeedBack(product.diyType, "设来电");
                        ringType = RingtoneManager.TYPE_RINGTONE;
                        setRing(product.diyUrl, product.diyUrl,
                                product.diyName);

                    }
                });

                holder.setalarm_ll.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onUmengClickSongFeedBack(product.diyType, "设闹钟");
                        ringType = RingtoneManager.TYPE_ALARM;
                        setRing(product.diyUrl, product.diyUrl,
                                product.diyName);
                    }
                });
                // Membership decides both the badge image and the name colour on every bind, so
                // recycled rows never keep the previous product's badge.
                if (product.openCrDiyFlag) {
                    holder.diy_vip.setImageResource(R.drawable.diy_icon_vip);
                    holder.singerName.setTextColor(Color.rgb(255, 0, 102));
                } else {
                    holder.diy_vip.setImageResource(R.drawable.diy_icon_no_vip);
                    holder.singerName.setTextColor(Color.rgb(128, 128, 128));
                }
                // Same rule as the recent list: only types 1 and 4 show the ring-back-tone action.
                if (product.diyType == 1 || product.diyType == 4) {
                    holder.setring_ll.setVisibility(View.VISIBLE);
                    holder.setalarm_ll.setGravity(Gravity.RIGHT);
                } else {
                    holder.setring_ll.setVisibility(View.GONE);
                    holder.setalarm_ll.setGravity(Gravity.CENTER);
                }
            }
            return convertView;
        }

        /**
         * Binds each view once per inflated row; theme 0 selects red assets and any other value
         * green.
         */
        void getHolder(View view, Holder holder) {
            holder.list_index = (ImageView) view.findViewById(R.id.list_index);
            holder.singerName = (TextView) view.findViewById(R.id.singerName);
            holder.songName = (TextView) view.findViewById(R.id.songName);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.diy_play = (ImageView) view.findViewById(R.id.diy_play);
            holder.layout_play = view.findViewById(R.id.player_layout);
            holder.pb = (ProgressBar) view.findViewById(R.id.progressbar);
            holder.play_times = (TextView) view.findViewById(R.id.play_times);
            holder.playingPb = (RoundProgressBar) view.findViewById(R.id.playingpb);
            holder.playingpb_bg = (ImageView) view.findViewById(R.id.playingpb_bg);
            holder.root = (RelativeLayout) view.findViewById(R.id.root);

            holder.setring_ll = (LinearLayout) view.findViewById(R.id.setring_ll);
            holder.setphone_ll = (LinearLayout) view.findViewById(R.id.setphone_ll);
            holder.setalarm_ll = (LinearLayout) view.findViewById(R.id.setalarm_ll);
            holder.diy_vip = (ImageView) view.findViewById(R.id.diy_vip);
            holder.play_img_in = (ImageView) view.findViewById(R.id.play_img_in);
            holder.iv_setring = (ImageView) view.findViewById(R.id.iv_setring);
            holder.iv_ring = (ImageView) view.findViewById(R.id.iv_ring);
            holder.iv_alarm = (ImageView) view.findViewById(R.id.iv_alarm);

            if (DIYMainActivity.mTheme == 0) {
                holder.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_main_color));
                holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_red);
                holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_red);
                holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_red);
                holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_red);
                holder.diy_play.setBackgroundResource(R.drawable.diy_play_red);
            } else {
                holder.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_title_green_color));
                holder.iv_setring.setImageResource(R.drawable.ic_diy_setring_green);
                holder.iv_ring.setImageResource(R.drawable.ic_diy_ring_green);
                holder.iv_alarm.setImageResource(R.drawable.ic_diy_alarm_green);
                holder.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_green);
                holder.diy_play.setBackgroundResource(R.drawable.diy_play_green);
            }
        }

    }

    /**
     * One holder class serves both row layouts; each getHolder fills only the fields its layout
     * has, so a field used by just one adapter stays null in the other's rows.
     */
    class Holder {
        RoundProgressBar playingPb;
        ImageView iv_setring;
        ImageView iv_ring;
        CircleImageView user_circleimageview;
        TextView username;
        ImageView play_img_in, diy_vip;
        View layout_play;
        View layout_menu;
        View layout_photo;
        TextView singerName, songName, time, play_times;
        ImageView diy_play;
        ProgressBar pb;
        ImageView playingpb_bg;
        ImageView point_dot_img;
        TextView photoName, photo_dis, photoListen;
        View photo_share_ll;
        ImageView photo_share;
        ImageView photo_image;
        ImageView list_index;
        RelativeLayout root;
        RelativeLayout head_rl;
        LinearLayout setring_ll;
        LinearLayout setphone_ll;
        LinearLayout setalarm_ll;
        ImageView iv_alarm;
    }


}
