/*
 * Shows a paged list of DIY works for the signed-in user, or for another user when the intent says
 * so, and lets each audio work be streamed, set as a ringtone, shared or renamed. onResume clears
 * the list and requests page 1, and scrolling onto the footer row requests the next page; each
 * response is appended to diyList, which the inner adapter draws through Holder objects. One
 * MediaPlayer field is shared by the adapter's play toggle, the progress handler and the stop
 * paths. The isPlay and isValid flags and each item's isPlaying and isLoading flags decide what
 * starts and what each row shows. Pausing, stopping or destroying the activity releases the player
 * and gives up audio focus.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.util.BitmapUtil;
import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.record.PTTJDownLoadUtil;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.share.QQLogin;
import com.telmerex.imusic.controller.diy.share.ShareDialog;
import com.telmerex.imusic.controller.diy.share.SinaWeiboV2;
import com.telmerex.imusic.controller.diy.share.WXShareUtil;
import com.telmerex.imusic.controller.diy.tools.CircleImageView;
import com.telmerex.imusic.controller.diy.tools.DiyCompletedDialogHelper;
import com.telmerex.imusic.controller.diy.tools.DiySetRingPopup2;
import com.telmerex.imusic.controller.diy.tools.DiySharePopup2;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.FunctionUtil;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.imusic.controller.diy.view.RoundProgressBar;
import com.telmerex.imusic.controller.diy.yxapi.YXShareUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyGetMydiys;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.CmdCrDiyUpdateName;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the media callback so DIYMainActivity can stop or finish playback here through its
 * static miniImpl reference. onCreate sets that reference and onDestroy clears it.
 */
public class DiyMyActivity extends ProgressActivity implements DIYMainActivity.MediaControllCallBack {

    /**
     * Intent extra keys: the id of the user whose works are listed, whether that user is someone
     * other than the viewer, the name to show for them, and whether the vip badge is shown from
     * the start.
     */
    public static final String EXTRA_USERID = "USERID";
    public static final String EXTRA_IS_OTHER_USER = "IS_OTHER_USER";
    public static final String EXTRA_USER_NAME = "USER_NAME";
    public static final String EXTRA_IS_OPEN_CR_DIY = "IS_OPEN_CR_DIY";
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private ListView mDiyListView;
    MyDiyAdapter diyadapter;
    private ImageView backImg;
    private QLAsyncImage asyncImage;
    private TextView title;
    private TextView userName;
    private ImageView userMember;
    private TextView diyOrderCancel;
    private CircleImageView userImg;
    private RelativeLayout userinfo_ll;
    /**
     * Forwards show and close requests to this activity's progress dialog; it is handed to
     * FunctionUtil when a row's set-ring button is pressed.
     */
    private Lib_Discover_Hot.ProgressImpl progressImpl;
    private int prepos = -1;
    private RelativeLayout all_null_rl;//全部DIY作品为空的时候显示
    private View loadMoreView;
    /**
     * Page number of the most recent request. onResume resets it to 1 and the scroll listener
     * increments it before each load-more call.
     */
    private int index = 1;
    /**
     * Adapter position of the last visible row, footer included, kept current by onScroll and
     * compared against getCount() to detect the footer.
     */
    private int visibleLastIndex = 0;
    private String userId = "";
    /**
     * Set by the scroll listener before a load-more request and cleared by both network callbacks,
     * so scrolling triggers at most one page fetch at a time.
     */
    private boolean isLoading = false;
    private String filePath = "";
    private PTTJDownLoadUtil downloadUtil;
    /**
     * Chosen by the ring popup just before setRing (1 for the call button, 4 for clock, 2 for
     * message) and read later by downloadHandler when the file arrives.
     */
    private int ringType = 4;
    /**
     * False from onPause or a long click until the next onResume; play() and onPrepared both check
     * it, so no player starts while the screen is hidden.
     */
    private Boolean isPlay = true;
    private Boolean isOtherUser = false;
    private LinearLayout productions_loading_ll;
    private ImageView sandglassImg;
    private RelativeLayout title_ll;
    private ImageView ivTips;
    private ImageView vipImg;

    /**
     * Both kinds of transient loss only stop playback. A permanent loss also unregisters this
     * listener, because the focus will not come back on its own.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                stop();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                stop();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAm.abandonAudioFocus(afChangeListener);
                stop();
            }
        }
    };
    MediaPlayer mediaPlayer;

    /**
     * Requests lasting focus on the music stream through afChangeListener, returning true only
     * when the AudioManager grants it.
     */
    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetched in initAllView; every stop path uses it to abandon focus held through
     * afChangeListener.
     */
    private AudioManager mAm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_my_activity);
        downloadUtil = new PTTJDownLoadUtil(this);
        // May be null when the extra is absent; getData then sends "0" as the user id.
        userId = getIntent().getStringExtra(EXTRA_USERID);
        isOtherUser = getIntent().getBooleanExtra(EXTRA_IS_OTHER_USER, false);
        System.out.println("~~~~~~EXTRA_USERID" + userId);
        // initAllView must run before initTheme, because it assigns the views that initTheme
        // recolours and also creates the adapter.
        initAllView(isOtherUser);
        initTheme();
        progressImpl = new Lib_Discover_Hot.ProgressImpl() {
            @Override
            public void showPregressImpl(String msg, boolean showbar) {
                showPregress(msg, showbar);
            }

            @Override
            public void closePregressImpl() {
                closePregress();
            }
        };
        // Registers this screen as the target of DIYMainActivity's media callbacks.
        DIYMainActivity.miniImpl = this;
        if (!isOtherUser) {
            // Only the owner's own list asks the server about DIY status; a crDiyOpen of 1 shows
            // the badge. This can only turn the badge on, never hide one already shown from the
            // intent extra.
            DIYManager.getInstance().DiyOpenCheck(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj instanceof CmdCrDiyIsOpen) {
                        CmdCrDiyIsOpen cmd = (CmdCrDiyIsOpen) msg.obj;
                        if (cmd.response.crDiyOpen == 1 && vipImg != null) {
                            vipImg.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    //初始化界面配色
    private void initTheme() {
        // Theme 0 uses the red backgrounds and tip image; every other value uses the green set.
        if (DIYMainActivity.mTheme == 0) {
            userinfo_ll.setBackgroundResource(R.color.iting_v2_red_bg);
            title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
            backImg.setBackgroundResource(R.drawable.tilte_menu_drawable);
            ivTips.setImageResource(R.drawable.diy_press_to_diy_red);
        } else {
            userinfo_ll.setBackgroundResource(R.color.diy_title_green_color);
            title_ll.setBackgroundResource(R.color.diy_title_green_color);
            backImg.setBackgroundResource(R.drawable.diy_titlebar_selector);
            ivTips.setImageResource(R.drawable.diy_press_to_diy_green);
        }
    }

    private void initAllView(boolean isOtherUser) {
        findViewById(R.id.lineview).setVisibility(View.GONE);
        userImg = (CircleImageView) findViewById(R.id.userImg);
        // The placeholder avatar is decoded from a raw resource and scaled to a 72dp square. The
        // stream is closed in finally even if decoding throws, and bm is kept as a field.
        InputStream defaultIconStream = getResources().openRawResource(R.drawable.diy_default_user_icon);
        try {
            bm = BitmapUtil.zoomImg(BitmapFactory.decodeStream(defaultIconStream), BitmapUtil.dip2px(this, 72), BitmapUtil.dip2px(this, 72));
        } finally {
            FileUtils.close(defaultIconStream);
        }
        userImg.setImageBitmap(bm);
        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early whenever EventHelper.isRubbish reports true for this key and the
                // 400 value.
                if (EventHelper.isRubbish(DiyMyActivity.this, "diy_my_user_img", 400)) {
                    return;
                }
                final UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(DiyMyActivity.this);
                // Only a stored user with a positive loginAccountId opens the account page; guests
                // tap without effect.
                if (userInfo != null && userInfo.loginAccountId > 0) {
                    Intent intent = new Intent();
                    intent.setClassName(DiyMyActivity.this, "com.telmerex.iting.musiclib.LoginUserInfoActivity");
                    startActivity(intent);
                }
            }

        });
        backImg = (ImageView) findViewById(R.id.diy_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiyMyActivity.this.finish();
            }
        });
        vipImg = (ImageView) findViewById(R.id.vipImg);
        // The badge can be shown at once from the extra; the server check in onCreate may show it
        // later as well.
        boolean isVip = getIntent().getBooleanExtra(EXTRA_IS_OPEN_CR_DIY, false);
        if (isVip) {
            vipImg.setVisibility(View.VISIBLE);
        }
        diyOrderCancel = (TextView) findViewById(R.id.diy_finish);
        userName = (TextView) findViewById(R.id.userName);
        userMember = (ImageView) findViewById(R.id.user_member_flag);
        ivTips = (ImageView) findViewById(R.id.iv_tips);
        title = (TextView) findViewById(R.id.title);
        title.setText("");
        userinfo_ll = (RelativeLayout) findViewById(R.id.userinfo_ll);
        all_null_rl = (RelativeLayout) findViewById(R.id.all_null_rl);
        title_ll = (RelativeLayout) findViewById(R.id.title_ll);

        productions_loading_ll = (LinearLayout) findViewById(R.id.productions_loading_ll);
        sandglassImg = (ImageView) findViewById(R.id.sandglassImg);

        // Spins the sandglass about its centre, one full turn per second, forever, until the first
        // page arrives or the request fails.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        sandglassImg.setAnimation(animation);
        animation.start();

        diyList = new ArrayList<>();
        asyncImage = new QLAsyncImage(DiyMyActivity.this);
        mDiyListView = (ListView) findViewById(R.id.diy_listview);

        // Footer shown while more pages may exist. onResume adds it back, and it is removed once
        // every row is loaded or after a network error.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.diy_loading_more, null, false);
        loadMoreView.setOnClickListener(null);
        mDiyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int visibleItemCount;

            // Last visible position = first visible + visible count - 1, and this position
            // includes the footer row.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.visibleItemCount = visibleItemCount;
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }

            // Loads the next page when scrolling stops with the footer as the last visible row.
            // With 10 rows at positions 0 to 9 the footer sits at 10: first visible 4 with 7
            // visible gives 4 + 7 - 1 = 10 = getCount(), so page 2 is requested.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLoading) {
                    return;
                }
                int lastIndex = diyadapter.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
                    isLoading = true;
                    index++;
                    getData(index);
                }
            }
        });

        mDiyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores the tap whenever EventHelper.isRubbish reports true for this key and
                // interval.
                if (EventHelper.isRubbish(DiyMyActivity.this, "diy_play_mini", 400)) {
                    return;
                }
                // Taps on rows whose audio is still loading, or on positions past the list such as
                // the footer, do nothing.
                if (diyList != null && diyList.size() > position && !diyList.get(position).isLoading) {
                    // Type 5 works are not played here: a listen is reported and a web page
                    // activity, looked up by class name, opens with the work's URL, title and
                    // share fields.
                    if (diyList.get(position).diyType == 5) {
                        DIYManager.getInstance().listenDiy(DiyMyActivity.this, diyList.get(position).diyId);
                        Intent i = new Intent();
                        i.setClassName(DiyMyActivity.this, "com.telmerex.imusic.controller.webview.WebViewActivity");
                        i.putExtra("web_view_url_extra", diyList.get(position).diyUrl);
                        i.putExtra("web_view_title_extra", diyList.get(position).diyName);
                        i.putExtra("web_view_show_title_extra", true);
                        i.putExtra("share_name", diyList.get(position).diyName);
                        i.putExtra("share_desc", diyList.get(position).description);
                        i.putExtra("share_pic", diyList.get(position).picUrl);
                        i.putExtra("share_url", diyList.get(position).shareUrl);
                        startActivity(i);
                    } else {
                        // Tapping the open row collapses its menu, and tapping any other row moves
                        // the menu there. The row's play button click then runs, so every play or
                        // stop toggle goes through playList.
                        if (diyadapter.getOnclickPositon() == position) {
                            diyadapter.setOnclickPositon(-1);
                        } else {
                            diyadapter.setOnclickPositon(position);
                        }
                        diyadapter.notifyDataSetChanged();
                        if (view != null) {
                            Holder holder = (Holder) view.getTag();
                            holder.play_img_in.performClick();
                        }
                    }
                }
            }
        });

        if (!isOtherUser) {
            // The long click exists only on the owner's list. isPlay is cleared before stopAll so
            // a player still preparing cannot start, and onResume reloads the list when the user
            // returns from the manager screen.
            mDiyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    isPlay = false;
                    stopAll();
                    Intent intent = new Intent(DiyMyActivity.this, ManagerPersonDiyActivity.class);
                    intent.putExtra(EXTRA_USERID, userId);
                    DiyMyActivity.this.startActivity(intent);
                    return true;
                }
            });
        }
        // The rename button is shown only on the owner's own list.
        if (isOtherUser) {
            diyadapter = new MyDiyAdapter(this, false);
        } else {
            diyadapter = new MyDiyAdapter(this, true);
        }
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // For another user's list: the header is shown and the list's bottom margin set to 0 (the
        // cast is wrapped in case the params are of another type). The avatar is not clickable,
        // the empty placeholder stays hidden, the name comes from the extra and the member flag is
        // hidden.
        if (isOtherUser) {
            findViewById(R.id.rl_diy_header).setVisibility(View.VISIBLE);
            try {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDiyListView.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mDiyListView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            userImg.setClickable(false);
            all_null_rl.setVisibility(View.GONE);
            String name = getIntent().getStringExtra(EXTRA_USER_NAME);
            if (name != null) {
                userName.setText(name);
            }
            userMember.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of 10 works for userId, or "0" when it is null. The response is appended
     * to diyList rather than replacing it, so page 1 must be requested only after the list is
     * cleared, as onResume does.
     */
    private void getData(int index) {
        CmdCrDiyGetMydiys myDiy = new CmdCrDiyGetMydiys();
        if (userId != null) {
            myDiy.request.userId = userId;
        } else {
            myDiy.request.userId = "0";
        }
        myDiy.request.pageNum = index;
        myDiy.request.maxRows = 10;
        NetworkManager.getInstance().connector(this, myDiy, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                // Cleared first so a later scroll can fetch again whatever this response contains.
                isLoading = false;
                if (cmdObj instanceof CmdCrDiyGetMydiys) {
                    CmdCrDiyGetMydiys cmd = (CmdCrDiyGetMydiys) cmdObj;
                    // On the owner's list the name comes from the response and the member flag
                    // from the member type: 1 shows the senior drawable, 2 the diamond drawable,
                    // and 0 or any other value hides it.
                    if (!isOtherUser) {
                        userName.setText(cmd.response.userName);
                        int type = UserInfoManager.getInstance().getMemberType();
                        switch (type) {
                            case 0:
                                userMember.setVisibility(View.GONE);
                                break;
                            case 1:
                                userMember.setBackgroundResource(R.drawable.diy_member_senior);
                                userMember.setVisibility(View.VISIBLE);
                                break;
                            case 2://钻石
                                userMember.setBackgroundResource(R.drawable.diy_member_diamond);
                                userMember.setVisibility(View.VISIBLE);
                                break;
                            default:
                                userMember.setVisibility(View.GONE);
                                break;
                        }
                    }
                    diyList.addAll(cmd.response.list);
                    // Another user's avatar always comes from the response. For the owner, the
                    // response image is used when logged in, else the stored head image if any,
                    // else the default stays; every loaded image is rescaled to 72dp.
                    if (isOtherUser) {
                        asyncImage.loadImage(cmd.response.userImg, userImg, new QLAsyncImage.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                if (imageDrawable != null) {
                                    userImg.setImageBitmap(BitmapUtil.zoomImg(imageDrawable, BitmapUtil.dip2px(DiyMyActivity.this, 72), BitmapUtil.dip2px(DiyMyActivity.this, 72)));
                                }
                            }
                        });
                    } else {
                        UserInfo user = UserInfoManager.getInstance().getUserInfo(DiyMyActivity.this);
                        if (user != null && user.loginAccountId > 0) {
                            asyncImage.loadImage(cmd.response.userImg, userImg, new QLAsyncImage.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                    if (imageDrawable != null) {
                                        userImg.setImageBitmap(BitmapUtil.zoomImg(imageDrawable, BitmapUtil.dip2px(DiyMyActivity.this, 72), BitmapUtil.dip2px(DiyMyActivity.this, 72)));
                                    }
                                }
                            });
                        } else if (user != null && user.headImage != null) {
                            asyncImage.loadImage(user.headImage, userImg, new QLAsyncImage.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                    if (imageDrawable != null) {
                                        userImg.setImageBitmap(BitmapUtil.zoomImg(imageDrawable, BitmapUtil.dip2px(DiyMyActivity.this, 72), BitmapUtil.dip2px(DiyMyActivity.this, 72)));
                                    }
                                }
                            });
                        }
                    }
                    // The adapter receives this same list object, so later appends show after a
                    // notify without another setData.
                    diyadapter.setData(diyList);
                    diyadapter.notifyDataSetChanged();
                    // Once the loaded count reaches totalRows the footer goes. With 23 rows, pages
                    // 1 to 3 hold 10, 20 and 23; after page 3 the last index tops out at 22, one
                    // below getCount(), so scrolling fetches no more.
                    if (diyList.size() >= cmd.response.totalRows) {
                        if (mDiyListView.getFooterViewsCount() > 0)
                            mDiyListView.removeFooterView(loadMoreView);
                    }
                    // index here is this method's parameter, the page this response answers, not
                    // the field.
                    if (index == 1) {
                        productions_loading_ll.setVisibility(View.GONE);
                        try {
                            if (sandglassImg.getAnimation() != null)
                                sandglassImg.clearAnimation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty first page hides the list; the "no works" placeholder shows only on
                    // the owner's own list.
                    if (index == 1 && diyList.size() == 0) {
                        mDiyListView.setVisibility(View.GONE);
                        if (!isOtherUser)
                            all_null_rl.setVisibility(View.VISIBLE);
                    } else {
                        mDiyListView.setVisibility(View.VISIBLE);
                        all_null_rl.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resultCode, String resultInfo) {
                // On failure the footer is dropped and the spinner stopped. No further scroll
                // fetch happens until onResume adds the footer again.
                isLoading = false;
                mDiyListView.removeFooterView(loadMoreView);

                if (sandglassImg.getAnimation() != null)
                    sandglassImg.clearAnimation();
                productions_loading_ll.setVisibility(View.GONE);

                // A "-3" result code gets a network-only message whose wording depends on whether
                // the manufacturer string contains "samsung"; any other code gets a generic load
                // failure toast.
                if (!TextUtils.isEmpty(resultCode) && resultCode.equals("-3")) {
                    if (Build.MANUFACTURER.contains("samsung")) {
                        AppUtils.showToast(DiyMyActivity.this, "仅限WLAN联网");
                    } else {
                        AppUtils.showToast(DiyMyActivity.this, "仅限Wi-Fi联网");
                    }
                } else {
                    AppUtils.showToast(DiyMyActivity.this, "数据加载失败！");
                }
            }

        });
    }

    private List<DiyProduct> diyList;


    /**
     * Message 1 calls updateTime, which re-posts message 1 every 1000 ms while a prepared player
     * is current; the completion handler removes pending ones.
     */
    public Handler crHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    updateTime();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    int duration = 0;

    /**
     * Replaces any current player with a new one streaming url. It sets listeners for start,
     * completion and buffering progress, then reports the listen. Nothing happens while isPlay is
     * false.
     */
    void play(String url, Holder holder, DiyProduct p) {
        if (isPlay) {
            // Cleared until the new player is prepared, which stops the progress loop and
            // buffering updates from reading the old or an unprepared player.
            isValid = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Focus is requested before the new player starts streaming.
            this.requestAudioFocus();
            mediaPlayer = new MediaPlayer();
            try {
                System.out.println("diyurl:" + url);
                mediaPlayer.setDataSource(url);
                // Preparation is asynchronous; playback begins only in onPrepared below.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // isPlay is checked again because the activity may have paused while the
                        // stream was preparing.
                        if (isPlay) {
                            isValid = true;
                            mp.start();
                            holder.playingpb_bg.setVisibility(View.VISIBLE);
                            holder.pb.setVisibility(View.GONE);
                            p.isLoading = false;
                            p.isPlaying = true;
                            // Starts the once-a-second progress loop through crHander.
                            if (crHander != null) {
                                crHander.sendEmptyMessage(1);
                            }
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        System.out.println("onCompletion");
                        // At the end of a track the player is released, the open menu collapsed,
                        // every item's flags cleared, focus given up and the progress loop
                        // cancelled.
                        stop();
                        diyadapter.setOnclickPositon(-1);
                        diyadapter.notifyDataSetChanged();
                        for (DiyProduct p : diyList) {
                            p.isPlaying = false;
                            p.isLoading = false;
                        }
                        diyadapter.notifyDataSetChanged();
                        mAm.abandonAudioFocus(afChangeListener);
                        if (crHander != null) {
                            crHander.removeMessages(1);
                        }
                    }
                });
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Buffering callbacks also refresh the progress ring, but only while
                        // isValid marks this player as prepared.
                        if (isValid) {
                            System.out.println("onBufferingUpdate getDuration");
                            int currtime = mediaPlayer.getCurrentPosition();
                            int totaltime = mediaPlayer.getDuration();

                            setPlayProgress(currtime, totaltime);
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Only an IOException from setDataSource releases and drops the new player; the
                // other exceptions only print their stack trace.
                mediaPlayer.release();
                mediaPlayer = null;
                e.printStackTrace();
            }
            try {
                // The listen is reported only for a product with a non-zero diyId, and any
                // exception from it is printed rather than thrown.
                if (p != null && p.diyId != 0) {
                    DIYManager.getInstance().listenDiy(this, p.diyId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips updates while either time is 0, which also prevents division by zero. Times in ms are
     * turned into a whole percentage: 30000 of 120000 gives 25. One shared percent is stored, and
     * only the row whose item is playing draws it.
     */
    private void setPlayProgress(int currtime, int totaltime) {
        if (totaltime == 0 || currtime == 0) {
            return;
        }
        int progress = currtime * 100 / totaltime;
        diyadapter.setPersent(progress);
        diyadapter.notifyDataSetChanged();
    }

    /**
     * Runs only while a prepared player exists, then posts itself again one second later; stop()
     * clears isValid, which ends the loop.
     */
    protected void updateTime() {
        if (crHander != null && mediaPlayer != null && isValid == true) {
            int currtime = mediaPlayer.getCurrentPosition();
            int totaltime = mediaPlayer.getDuration();
            setPlayProgress(currtime, totaltime);
            crHander.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * True only while the current player has been prepared and not stopped; guards every call that
     * reads the player's position or duration.
     */
    private boolean isValid = true;

    /**
     * Releases the player whichever state it is in: stopped first if playing, reset otherwise. It
     * then clears every item's flags and redraws; the list and adapter may be null early on, hence
     * the guard.
     */
    void stop() {
        System.out.println("stop");
        isValid = false;
        if (mediaPlayer != null) {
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
        if (null == diyList || diyadapter == null) {
            return;
        }
        for (DiyProduct p : diyList) {
            p.isPlaying = false;
            p.isLoading = false;
        }
        diyadapter.notifyDataSetChanged();
    }

    private Bitmap bm;

    /**
     * Draws each DiyProduct either as a photo work (type 5) or as an audio row with play, ring,
     * share and rename controls. It reads the activity's player and flags to pick which play icons
     * show.
     */
    class MyDiyAdapter extends BaseAdapter {
        LayoutInflater inflate;
        List<DiyProduct> diyList;
        DiyMyActivity mContext;
        QLAsyncImage qlAsyncImage;

        /**
         * Converts 110 and 163 dp to whole pixels for this screen's density and creates its own
         * image loader for row pictures.
         */
        public MyDiyAdapter(DiyMyActivity context, boolean isRenameable) {
            mContext = context;
            isRenable = isRenameable;
            this.inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, DiyMyActivity.this.getResources().getDisplayMetrics());
            iPxCommont = Math.round(fPx);
            float fPx2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 163, DiyMyActivity.this.getResources().getDisplayMetrics());
            iPxReHeight = Math.round(fPx2);
            qlAsyncImage = new QLAsyncImage(context);
        }

        private DiySetRingPopup2 setRingWindow;
        private DiySharePopup2 shareWindow;
        private int persent = 0;
        private boolean isRenable = false;
        /**
         * Position whose menu row is expanded; -1 means none.
         */
        private int onclickPositon = -1;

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
            // A null list counts as empty so ListView can be attached before the first page
            // arrives.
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

        int iPxCommont = 0;
        int iPxReHeight = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DiyProduct p = diyList.get(position);
            Holder holder;
            // Views are recycled through the Holder tag. Rename visibility is set only when
            // inflating, since isRenable is fixed for the adapter's life.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.diy_my_list_item, parent, false);
                holder = new Holder();
                getHolder(convertView, holder);
                if (isRenable) {
                    holder.rename_ll.setVisibility(View.VISIBLE);
                } else {
                    holder.rename_ll.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Photo works hide the audio layout and show name, length, picture and a share button
            // instead.
            if (p.diyType == 5) {
                holder.layout_play.setVisibility(View.GONE);
                holder.layout_photo.setVisibility(View.VISIBLE);
                holder.photoName.setText(p.diyName);
                int playDis = p.playTime;
                int min = playDis / 60;
                int sec = playDis % 60;
                // playTime is in seconds and each field is padded to width 2 with spaces, so 125
                // seconds shows as " 2: 5" followed by a quote.
                holder.photo_dis.setText(String.format("%2d:%2d\"", min, sec));
                final ImageView photoView = holder.photo_image;
                // The placeholder is set before the async load so a recycled view does not keep
                // another row's picture.
                photoView.setImageResource(R.drawable.diy_danchu);
                qlAsyncImage.loadImage(p.picUrl, photoView, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        if (imageDrawable != null) {
                            photoView.setImageBitmap(imageDrawable);
                        }
                    }
                });
                holder.photo_share_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup calls back with the clicked view; its id picks the share
                        // target. Title and description are both the name with every ".mp3"
                        // removed and the first "DIY-" removed.
                        shareWindow = new DiySharePopup2(DiyMyActivity.this, false, 1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareWindow.dismiss();
                                if (v.getId() == R.id.layout_wechat) {
                                    WXShareUtil.shareUrl(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl, false);
                                } else if (v.getId() == R.id.layout_friends) {
                                    WXShareUtil.shareUrl(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl, true);
                                } else if (v.getId() == R.id.layout_qq) {
                                    new QQLogin(DiyMyActivity.this, null).shareMessage(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl);
                                } else if (v.getId() == R.id.layout_qzone) {
                                    MobclickAgent.onEvent(DiyMyActivity.this, "activity_diy_share", "QQ空间");
                                    new QQLogin(DiyMyActivity.this, null).shareMessageToQzone(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl);
                                } else if (v.getId() == R.id.layout_weibo) {
                                    ShareDialog.show(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, new ShareDialog.OnShareListener() {

                                        @Override
                                        public void onShare(String content) {
                                            // An empty entry is replaced by a default text, and
                                            // the share URL is appended to whatever text is sent.
                                            String comment = TextUtils.isEmpty(content) ? "分享DIY作品" : content;
                                            SinaWeiboV2.toShare(DiyMyActivity.this, comment + p.shareUrl, p.picUrl);
                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                } else if (v.getId() == R.id.layout_yixin) {
                                    MobclickAgent.onEvent(DiyMyActivity.this, "activity_diy_share", "易信");
                                    YXShareUtil.shareUrl(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl, false);
                                } else if (v.getId() == R.id.layout_yixin_friends) {
                                    MobclickAgent.onEvent(DiyMyActivity.this, "activity_diy_share", "易信朋友圈");
                                    YXShareUtil.shareUrl(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl, true);
                                }
                            }
                        });
                        shareWindow.show();
                    }
                });
            } else {
                // Audio rows: the action menu shows only on the row matching onclickPositon.
                holder.layout_play.setVisibility(View.VISIBLE);
                holder.layout_photo.setVisibility(View.GONE);
                if (position == onclickPositon) {
                    holder.layout_menu.setVisibility(View.VISIBLE);
                } else {
                    holder.layout_menu.setVisibility(View.GONE);
                }
                if (p.diyName != null) {
                    // "DIY-song.mp3" shows as "song" and "song.mp3" as "song"; a null name leaves
                    // the recycled view's old text.
                    if (p.diyName.startsWith("DIY-")) {
                        holder.songName.setText(p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""));
                    } else {
                        holder.songName.setText(p.diyName.replace(".mp3", ""));
                    }
                }
                // First sets the base icons from isLoading alone, then the block below overrides
                // them from the live player state.
                if (p.isLoading) {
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
                // The progress ring shows only on the row whose item is playing while the player
                // is actually playing.
                if (mediaPlayer != null && mediaPlayer.isPlaying() && p.isPlaying) {
                    holder.playingPb.setProgress(persent);
                    holder.playingPb.setVisibility(View.VISIBLE);
                    holder.playingpb_bg.setVisibility(View.VISIBLE);
                    holder.diy_play.setVisibility(View.GONE);
                } else if (mediaPlayer != null && !mediaPlayer.isPlaying() && !p.isPlaying && !p.isLoading) {
                    holder.playingPb.setVisibility(View.GONE);
                    holder.playingpb_bg.setVisibility(View.GONE);
                    holder.diy_play.setVisibility(View.VISIBLE);
                }

                final Holder finalHolder = holder;
                holder.play_img_in.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // playList also updates the holder directly; the notify then
                                // redraws every row so other rows drop their playing state.
                                playList(p, finalHolder);
                                diyadapter.notifyDataSetChanged();
                            }
                        }
                );
                holder.setring_ll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // FunctionUtil does the work and reports back through dialogHandler and
                        // setDiyHandler, using progressImpl for the waiting dialog.
                        new FunctionUtil().functionDiyColouring(mContext, p, progressImpl, dialogHandler, setDiyHandler, "个人");
                    }
                });
                holder.setphone_ll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setRingWindow = new DiySetRingPopup2(DiyMyActivity.this, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is dismissed first, then the chosen button stores
                                // ringType before setRing. diyUrl is passed both as the local path
                                // to check and as the download URL.
                                setRingWindow.dismiss();
                                if (v.getId() == R.id.layout_call) {
                                    ringType = 1;
                                    setRing(p.diyUrl, p.diyUrl, p.diyName);
                                } else if (v.getId() == R.id.layout_clock) {
                                    ringType = 4;
                                    setRing(p.diyUrl, p.diyUrl, p.diyName);
                                } else if (v.getId() == R.id.layout_message) {
                                    ringType = 2;
                                    setRing(p.diyUrl, p.diyUrl, p.diyName);
                                }
                            }
                        });
                        setRingWindow.show();
                    }
                });
                // Only type 4 rows show setalarm_ll, which opens the share popup. Its clicks
                // return early whenever EventHelper.isRubbish reports true for the 700 value.
                if (p.diyType == 4) {
                    holder.setalarm_ll.setVisibility(View.VISIBLE);
                    holder.setalarm_ll.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareWindow = new DiySharePopup2(DiyMyActivity.this, false, 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (EventHelper.isRubbish(DiyMyActivity.this, "DiyMyActivity_share_click", 700)) {
                                        return;
                                    }
                                    shareWindow.dismiss();
                                    if (v.getId() == R.id.layout_wechat) {
                                        WXShareUtil.shareUrl(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl, false);
                                    } else if (v.getId() == R.id.layout_friends) {
                                        WXShareUtil.shareUrl(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl, true);
                                    } else if (v.getId() == R.id.layout_qq) {
                                        new QQLogin(DiyMyActivity.this, null).shareMessage(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl);
                                    } else if (v.getId() == R.id.layout_qzone) {
                                        MobclickAgent.onEvent(DiyMyActivity.this, "activity_diy_share", "QQ空间");
                                        new QQLogin(DiyMyActivity.this, null).shareMessageToQzone(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl);
                                    } else if (v.getId() == R.id.layout_weibo) {
                                        ShareDialog.show(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, new ShareDialog.OnShareListener() {

                                            @Override
                                            public void onShare(String content) {
                                                String comment = TextUtils.isEmpty(content) ? "分享DIY作品" : content;
                                                SinaWeiboV2.toShare(DiyMyActivity.this, comment + p.shareUrl, p.picUrl);
                                            }

                                            @Override
                                            public void onDismiss() {

                                            }
                                        });
                                    } else if (v.getId() == R.id.layout_yixin) {
                                        MobclickAgent.onEvent(DiyMyActivity.this, "activity_diy_share", "易信");
                                        YXShareUtil.shareUrl(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl, false);
                                    } else if (v.getId() == R.id.layout_yixin_friends) {
                                        MobclickAgent.onEvent(DiyMyActivity.this, "activity_diy_share", "易信朋友圈");
                                        YXShareUtil.shareUrl(DiyMyActivity.this, p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.diyName.replace(".mp3", "").replaceFirst("DIY-", ""), p.picUrl, p.shareUrl, true);
                                    }
                                }
                            });
                            shareWindow.show();
                        }
                    });
                } else {
                    holder.setalarm_ll.setVisibility(View.GONE);
                }
                final Holder finalHolder1 = holder;
                holder.rename_ll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updatDiyProductName(p, finalHolder1.songName);
                    }
                });
                // On another user's list the set-ring button stays only for types 1 and 4.
                if (isOtherUser) {
                    if (p.diyType == 1 || p.diyType == 4) {
                        holder.setring_ll.setVisibility(View.VISIBLE);
                        holder.setalarm_ll.setGravity(Gravity.CENTER);
                    } else {
                        holder.setring_ll.setVisibility(View.GONE);
                        holder.setalarm_ll.setGravity(Gravity.CENTER);
                    }
                }
            }
            // Counts of 10000 or more are shown in units of 万 with integer division, so 25000
            // shows as 2万. Both labels are set because the same view may show either layout.
            int listens = p.listens;
            if (listens >= 10000) {
                holder.play_times.setText("播放:" + (listens / 10000) + "万");
                holder.photoListen.setText("播放:" + (listens / 10000) + "万");
            } else {
                holder.play_times.setText("播放:" + listens);
                holder.photoListen.setText("播放:" + listens);
            }
            // The month is the text between the first and last hyphen, the day the text between
            // the last hyphen and the first space. A value shaped like year-03-07 followed by a
            // time gives "03" and "07"; a month outside 1 to 12 leaves the label unchanged.
            if (!TextUtils.isEmpty(p.date)) {
                String month = p.date.substring(p.date.indexOf("-") + 1, p.date.lastIndexOf("-"));
                String day = p.date.substring(p.date.lastIndexOf("-") + 1, p.date.indexOf(" "));
                holder.day.setText(day);
                if (("1").equals(month) || ("01").equals(month)) {
                    holder.month.setText("一月");
                } else if (("2").equals(month) || ("02").equals(month)) {
                    holder.month.setText("二月");
                } else if (("3").equals(month) || ("03").equals(month)) {
                    holder.month.setText("三月");
                } else if (("4").equals(month) || ("04").equals(month)) {
                    holder.month.setText("四月");
                } else if (("5").equals(month) || ("05").equals(month)) {
                    holder.month.setText("五月");
                } else if (("6").equals(month) || ("06").equals(month)) {
                    holder.month.setText("六月");
                } else if (("7").equals(month) || ("07").equals(month)) {
                    holder.month.setText("七月");
                } else if (("8").equals(month) || ("08").equals(month)) {
                    holder.month.setText("八月");
                } else if (("9").equals(month) || ("09").equals(month)) {
                    holder.month.setText("九月");
                } else if (("10").equals(month)) {
                    holder.month.setText("十月");
                } else if (("11").equals(month)) {
                    holder.month.setText("十一月");
                } else if (("12").equals(month)) {
                    holder.month.setText("十二月");
                }
            }
            return convertView;
        }

        /**
         * If this item is the one playing, the player is stopped and released and the row shows
         * the play icon. Otherwise playback starts for it, every item's flags are cleared, and
         * this item is marked playing and loading until onPrepared clears isLoading.
         */
        void playList(final DiyProduct p, Holder finalHolder) {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && p.isPlaying) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                p.isPlaying = false;
                p.isLoading = false;
                finalHolder.pb.setVisibility(View.GONE);
                finalHolder.diy_play.setVisibility(View.VISIBLE);
            } else {
                play(p.diyUrl, finalHolder, p);
                for (DiyProduct item : diyList) {
                    item.isPlaying = false;
                    item.isLoading = false;
                }
                p.isPlaying = true;
                p.isLoading = true;
                finalHolder.pb.setVisibility(View.VISIBLE);
                finalHolder.playingpb_bg.setVisibility(View.VISIBLE);
                finalHolder.playingPb.setVisibility(View.VISIBLE);
                finalHolder.diy_play.setVisibility(View.GONE);
            }
        }
    }

    /**
     * View references for one list row, stored as the row view's tag so recycled rows skip the
     * lookups.
     */
    class Holder {
        TextView songName;
        TextView photoName;
        TextView photo_dis;
        TextView photoListen;
        TextView day;
        TextView month;
        View layout_play;
        View layout_menu;
        View layout_photo;
        View photo_share_ll;
        ImageView photo_share;
        ImageView photo_image;
        ImageView diy_play;
        TextView play_times;
        ProgressBar pb;
        RoundProgressBar playingPb;
        RelativeLayout root;
        LinearLayout setring_ll;
        LinearLayout setphone_ll;
        LinearLayout setalarm_ll;
        LinearLayout rename_ll;
        ImageView play_img_in;
        ImageView stop_img_in;
        ImageView playingpb_bg;
        ImageView iv_setring;
        ImageView iv_ring;
        ImageView iv_alarm;
        ImageView iv_edit;
    }

    /**
     * Looks up every row view by id, then recolours the ring, icons and play/stop backgrounds by
     * the running package name. A package matching none of the three names keeps the layout's
     * defaults.
     */
    void getHolder(View view, Holder h) {
        h.songName = (TextView) view.findViewById(R.id.songName);
        h.photoName = (TextView) view.findViewById(R.id.photo_name);
        h.photo_dis = (TextView) view.findViewById(R.id.photo_dis);
        h.photoListen = (TextView) view.findViewById(R.id.photo_times);
        h.day = (TextView) view.findViewById(R.id.day);
        h.month = (TextView) view.findViewById(R.id.month);
        h.photo_image = (ImageView) view.findViewById(R.id.photo_image);
        h.diy_play = (ImageView) view.findViewById(R.id.diy_play);
        h.layout_play = view.findViewById(R.id.player_layout);
        h.layout_menu = view.findViewById(R.id.menu_layout);
        h.layout_photo = view.findViewById(R.id.photo_layout);
        h.photo_share_ll = view.findViewById(R.id.photo_share_ll);
        h.photo_share = (ImageView) view.findViewById(R.id.photo_share);
        h.pb = (ProgressBar) view.findViewById(R.id.progressbar);
        h.play_times = (TextView) view.findViewById(R.id.play_times);
        h.playingPb = (RoundProgressBar) view.findViewById(R.id.playingpb);
        h.playingpb_bg = (ImageView) view.findViewById(R.id.playingpb_bg);
        h.root = (RelativeLayout) view.findViewById(R.id.root);
        h.setring_ll = (LinearLayout) view.findViewById(R.id.setring_ll);
        h.setphone_ll = (LinearLayout) view.findViewById(R.id.setphone_ll);
        h.setalarm_ll = (LinearLayout) view.findViewById(R.id.setalarm_ll);
        h.rename_ll = (LinearLayout) view.findViewById(R.id.rename_ll);
        h.play_img_in = (ImageView) view.findViewById(R.id.play_img_in);
        h.stop_img_in = (ImageView) view.findViewById(R.id.stop_img_in);
        h.iv_setring = (ImageView) view.findViewById(R.id.iv_setring);
        h.iv_ring = (ImageView) view.findViewById(R.id.iv_ring);
        h.iv_alarm = (ImageView) view.findViewById(R.id.iv_alarm);
        h.iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
        if ("com.fenberen.iting".equals(getPackageName())) {
            h.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_main_color));
            h.iv_setring.setImageResource(R.drawable.ic_diy_setring_red);
            h.iv_ring.setImageResource(R.drawable.ic_diy_ring_red);
            h.iv_alarm.setImageResource(R.drawable.ic_diy_ring_share_red);
            h.iv_edit.setImageResource(R.drawable.ic_diy_edit_red);
            h.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_red);
            h.diy_play.setBackgroundResource(R.drawable.diy_play_red);
            h.photo_share.setImageResource(R.drawable.ic_diy_ring_share_red);
        } else if ("com.telmerex.imusic.controller".equals(getPackageName())) {
            h.playingPb.setCricleProgressColor(getResources().getColor(R.color.diy_title_green_color));
            h.iv_setring.setImageResource(R.drawable.ic_diy_setring_green);
            h.iv_ring.setImageResource(R.drawable.ic_diy_ring_green);
            h.iv_alarm.setImageResource(R.drawable.ic_diy_ring_share);
            h.iv_edit.setImageResource(R.drawable.ic_diy_edit_green);
            h.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_green);
            h.diy_play.setBackgroundResource(R.drawable.diy_play_green);
            h.photo_share.setImageResource(R.drawable.ic_diy_ring_share);
        } else if ("com.fenberen.ishang".equals(getPackageName())) {
            h.playingPb.setCricleProgressColor(getResources().getColor(R.color.ishang_main_color));
            h.iv_setring.setImageResource(R.drawable.ic_diy_setring_yellow);
            h.iv_ring.setImageResource(R.drawable.ic_diy_ring_yellow);
            h.iv_alarm.setImageResource(R.drawable.ic_diy_ring_share);
            h.iv_edit.setImageResource(R.drawable.ic_diy_edit_yellow);
            h.playingpb_bg.setBackgroundResource(R.drawable.diy_stop_yellow);
            h.diy_play.setBackgroundResource(R.drawable.diy_play_yellow);
            h.photo_share.setImageResource(R.drawable.ic_diy_ring_share);
        }
    }

    /**
     * Receives the download result: what 0 carries the saved file path, which is set as a ringtone
     * using the ringType picked earlier. Any other value shows a failure toast. The progress
     * dialog is closed in both cases.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            closePregress();
            if (msg.what == 0) {
                System.out.println("~~~~~~msg.obj:" + msg.obj);
                filePath = msg.obj.toString();
                File file = new File(msg.obj.toString());
                DiyCompletedDialogHelper helper = new DiyCompletedDialogHelper();
                helper.setRingtone(DiyMyActivity.this, ringType, file);

            } else {
                AppUtils.showToast(DiyMyActivity.this, "抱歉，铃音下载失败");
            }
        }

        ;
    };

    /**
     * what 0 carries a DialogElement shown as the DIY dialog, whose success text is shown again in
     * a plain alert. Any other value shows msg.obj as a message with a back button.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                System.out.println("~~~~~~~~~~~" + msg.obj);
                DialogManager.showDIYDialog(DiyMyActivity.this, ((DialogElement) msg.obj), false, true, new DialogManager.LocalCallInterface() {
                    @Override
                    public void onFinished(String info) {
                        try {
                            DialogManager.showAlertDialog(DiyMyActivity.this, "DIY提示", info.toString(), "确定", new DialogManager.IClickListener() {
                                @Override
                                public boolean click(Dialog dlg, View v) {
                                    dlg.dismiss();
                                    return true;
                                }
                            }, "取消", new DialogManager.IClickListener() {
                                @Override
                                public boolean click(Dialog dlg, View v) {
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
                        AppUtils.showToast(DiyMyActivity.this, "开通失败");
                    }
                });
            } else {
                System.out.println("~~~~~~~~~" + msg.obj.toString());
                DialogManager.MyDialog alertDialog = DialogManager.createDialog(DiyMyActivity.this);
                alertDialog.setTitle("DIY提示");
                alertDialog.setMessage(msg.obj.toString());
                alertDialog.setCancelButton("返回", null);
                alertDialog.show();
            }
        }
    };
    /**
     * Closes the progress dialog and shows the text in msg.obj as a toast.
     */
    Handler setDiyHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            closePregress();
            AppUtils.showToast(DiyMyActivity.this, msg.obj.toString());
        }
    };

    //重命名
    private void updatDiyProductName(final DiyProduct mDiyProduct, final TextView tv) {
        // Opens a rename dialog pre-filled with the row's shown title, cursor at the end. On
        // confirm it renames the local file, updates the local table row and sends the new name to
        // the server; the row's name changes only when the server answers status 1.
        MobclickAgent.onEvent(this, "activity_diy_edit", "铃声");
        View view = LayoutInflater.from(this).inflate(R.layout.cut_save_as, null);
        final EditText et = (EditText) view.findViewById(R.id.txtFileName);
        et.setText(tv.getText());
        et.setSelection(et.getText().length());
        DialogManager.showDialog(this, "重命名", "", view, "确定", new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dlg, View v) {
                final String newName = et.getText().toString().trim();
                // An empty or blank name shows a toast and returns false, while the success path
                // below dismisses the dialog itself and returns true.
                if (newName.equals(null) || newName.equals("")) {
                    AppUtils.showToast(DiyMyActivity.this, "名称不能为空，请重新输入");
                    closePregress();
                    return false;
                }

                showPregress("改名中...", true);
                String exFileName;
                File exFile;
                // Type 3 works are named with ".wav" under the TTS path; every other type gets
                // ".mp3" under the recording path.
                if (mDiyProduct.diyType == 3) {
                    exFileName = DIYManager.getInstance().makeRingtoneFilename(DiyMyActivity.this, newName, ".wav");
                    exFile = new File(Settings.getTTSPath(DiyMyActivity.this) + exFileName);
                } else {
                    exFileName = DIYManager.getInstance().makeRingtoneFilename(DiyMyActivity.this, newName, ".mp3");
                    exFile = new File(Settings.getRecordingPath(DiyMyActivity.this) + exFileName);
                }
                File oleFile = new File(mDiyProduct.diyUrl);
                // diyUrl is switched to the new path only when the file rename succeeds; the table
                // row and the server are updated either way.
                if (oleFile.renameTo(exFile)) {
                    mDiyProduct.diyUrl = exFile.getPath();
                }

                ContentValues cv = new ContentValues();
                cv.put("name", exFileName);

                // The row is keyed by the old file name, extension included, whatever the type.
                DIYCoRingTable.update(new IMusicDataBase(DiyMyActivity.this).getReadableDatabase(), cv, "name=?", new String[]{oleFile.getName()});
                DIYManager.getInstance().updateDiyName(DiyMyActivity.this, mDiyProduct.diyId, newName, new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        closePregress();
                        if (msg.obj instanceof CmdCrDiyUpdateName) {
                            CmdCrDiyUpdateName cmd = (CmdCrDiyUpdateName) msg.obj;
                            // A response with status 1 updates the shown name; any response's
                            // resInfo is shown as a toast. A plain string object, or a what of 1,
                            // is also shown as a toast.
                            if (cmd.response != null && cmd.response.status == 1) {
                                mDiyProduct.diyName = newName;
                                if (diyadapter != null) {
                                    diyadapter.notifyDataSetChanged();
                                }
                            }
                            if (cmd.response != null) {
                                AppUtils.showToast(DiyMyActivity.this, cmd.response.resInfo);
                            }
                        } else if (msg.obj instanceof String) {
                            AppUtils.showToast(DiyMyActivity.this, (String) msg.obj);
                        } else if (msg.what == 1) {
                            AppUtils.showToast(DiyMyActivity.this, msg.obj.toString());
                        }
                    }
                });
                dlg.dismiss();
                return true;
            }
        }, "取消", new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dlg, View v) {
                // Cancel only returns true.
                return true;
            }
        }, null);
    }

    @Override
    protected void onStop() {
        // Stopping the activity releases the player through stop() before the framework's own stop
        // work.
        stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Every return to this screen starts over: isPlay is re-enabled, the list cleared, the
        // footer restored and page 1 requested.
        super.onResume();
        isPlay = true;
        if (null != diyList) {
            diyList.clear();
        } else {
            diyList = new ArrayList<>();
        }
        // The footer is added before setAdapter, which ListView required before API 19; the count
        // check keeps it from being added twice.
        if (mDiyListView.getFooterViewsCount() == 0) {
            mDiyListView.addFooterView(loadMoreView);
        }
        index = 1;
        mDiyListView.setAdapter(diyadapter);
        getData(index);
    }

    /**
     * Does everything stop() does, and also collapses the open menu and abandons focus, so it
     * serves pause, long click and the external stopAllMedia call.
     */
    void stopAll() {
        System.out.println("stopAll");
        stop();
        if (diyadapter != null) {
            diyadapter.setOnclickPositon(-1);
            diyadapter.notifyDataSetChanged();
            for (DiyProduct p : diyList) {
                p.isPlaying = false;
                p.isLoading = false;
            }
            diyadapter.notifyDataSetChanged();
        }
        mAm.abandonAudioFocus(afChangeListener);
    }

    @Override
    protected void onPause() {
        // isPlay is cleared before stopAll so a stream still preparing is not started by
        // onPrepared after the screen is left.
        isPlay = false;
        stopAll();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        finishAllMedia();
        // Clears the static reference only if it still points here, so a newer instance's
        // registration is kept.
        if (DIYMainActivity.miniImpl == this) {
            DIYMainActivity.miniImpl = null;
        }
        super.onDestroy();
    }

    /**
     * Acts only on http or https URLs. If a file exists at filePath the "set as" dialog opens.
     * Otherwise any earlier ringtone file of the same name is deleted and a fresh copy downloaded,
     * which ends in downloadHandler. Exceptions become warning toasts.
     */
    void setRing(String filePath, final String diyUrl, String diyName) {
        if (diyUrl != null && (diyUrl.contains("http://") || diyUrl.contains("https://"))) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    System.out.println("~~~~~file.path:" + file.getPath());
                    DiyCompletedDialogHelper helper = new DiyCompletedDialogHelper();
                    helper.setDiyTipDialog(DiyMyActivity.this, file, "设置为");

                } else {
                    // The saved file gets ".mp3" when the URL contains ".mp3" anywhere, otherwise
                    // ".wav".
                    String fix = diyUrl.contains(".mp3") ? ".mp3" : ".wav";
                    File ringtoneFile = new File(Settings.getRingtonePath(DiyMyActivity.this) + diyName + fix);
                    if (ringtoneFile.isFile()) {
                        ringtoneFile.delete();
                        showPregress("下载中，请稍等...", true);
                        downloadFile(diyUrl, fix, downloadHandler, diyName);
                    } else {
                        showPregress("下载中，请稍等...", true);
                        downloadFile(diyUrl, fix, downloadHandler, diyName);
                    }
                }
            } catch (Exception ex) {
                AppUtils.showToastWarn(this, ex.getMessage());
            }
        }
    }

    /**
     * Downloads on a new thread into the ringtone folder as diyName plus fix; the result is
     * delivered to handler, which is always downloadHandler in this class.
     */
    private void downloadFile(final String path, final String fix, final Handler handler, final String diyName) {
        showPregress("请稍等...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a Looper and message queue before the download helper
                // runs, then enters that loop after the call returns.
                Looper.prepare();
                downloadUtil.downFiletoSDCard(path, Settings.getRingtonePath(DiyMyActivity.this), diyName + fix, handler);
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void stopAllMedia() {
        System.out.println("stopAllMedia");
        stopAll();
    }

    @Override
    public void finishAllMedia() {
        System.out.println("finishAllMedia");
        if (diyadapter != null) {
            diyadapter.setOnclickPositon(-1);
            diyadapter.notifyDataSetChanged();
            for (DiyProduct p : diyList) {
                p.isPlaying = false;
                p.isLoading = false;
            }
            diyadapter.notifyDataSetChanged();
        }
        if (mediaPlayer != null) {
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
        if (null != diyList && diyadapter != null) {
            for (DiyProduct p : diyList) {
                p.isPlaying = false;
                p.isLoading = false;
            }
            diyadapter.notifyDataSetChanged();
        }
        mAm.abandonAudioFocus(afChangeListener);
    }
}
