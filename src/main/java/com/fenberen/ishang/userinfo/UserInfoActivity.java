/*
 * Shows and edits the signed-in user's profile: avatar, nickname, account bindings, tags, feeling,
 * sex, constellation, birthday, city and a recorded voice signature. onCreate binds the views and
 * fills them from the UserInfo cached in UserInfoManager. It then requests fresh member info,
 * whose callback stores binding flags, tags and feeling in fields and redraws everything through
 * updateUserInfo. Most edits open child screens for a result that onActivityResult applies, while
 * birthday and nickname changes are sent with CmdUpdateMemberPublicInfo. Voice signatures are
 * recorded through a dialog, uploaded when a RecordEvent arrives over EventBus, and played through
 * the shared PlayerManager while a 300 ms handler loop refreshes the play button and seek bar.
 */
package com.fenberen.ishang.userinfo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Feeling;
import com.telmerex.net.imusic.element.ThirdBindFlag;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;
import com.telmerex.net.imusic.newcmd.CmdGetNewMemberInfo;
import com.telmerex.net.imusic.newcmd.CmdGetRandomNickname;
import com.telmerex.net.imusic.newcmd.CmdUpdateMemberPublicInfo;
import com.telmerex.net.imusic.newcmd.CmdUploadVoiceSignature;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.event.RecordEvent;
import com.fenberen.ishang.login.ForgetPwdActivity;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.userinfo.dialog.VoiceSignDialog;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.DateUtil;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.HeadUtil;
import com.fenberen.ishang.util.LoadImage;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.RadiusImage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks for every clickable row and button itself, and is told by UserInfoManager when
 * the cached user changes so it can redraw; both registrations happen in init and onCreate and are
 * undone in onDestroy.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
        UserInfoManager.OnUserInfoChangeListener {
    private RadiusImage userHead;
    private EditText nickname;
    private Button nickNtn;
    private ImageView phone;
    private ImageView email;
    private ImageView qq;
    private ImageView weixin;
    private ImageView weibo;
    private TextView bindCount;
    private TextView xinqin;
    private TextView sex;
    private TextView xinzuo;
    private TextView birth;
    private TextView city;
    private TextView logout;
    private View logoutLay;
    private View passwordLay;
    private View cityLay;
    private LinearLayout biaoqian;
    private ImageView xinqinIcon;
    private LinearLayout bindLay;
    private View biaoqianLay;
    private View xinqinLay;
    private View sexLay;
    private View xinzuoLay;
    private View birthLay;
    private BirthView birview;

    private TextView recordTime;
    private SeekBar seekbar;

    private View recordBtn;
    private ImageView recordPlayBtn;
    private RecyclerView tagsRecycleView;

    private UserTagsAdapter adapter;

    /**
     * The PlayerManager singleton, fetched in onCreate; the seek bar listener and onDestroy rely
     * on it being set there.
     */
    PlayerManager playerManager;

    /**
     * Keeps playOrPause from treating a player that already holds this URL from elsewhere as this
     * screen's playback; the first tap on this screen always starts playback afresh through
     * playVoiceSign.
     */
    boolean hasPlayedVoice = false;// 是否播放过语音签名

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_layout);
        setTitle("我的资料");
        getBtnRight().setVisibility(View.INVISIBLE);

        // init must run first because setUserData and updateLogout write into the views it looks
        // up; getNewMemberInfo only starts an asynchronous request.
        init();
        setUserData();
        getNewMemberInfo();
        updateLogout();
        EventBus.getDefault().register(this);
        playerManager = PlayerManager.getInstance();
        // 4: 语音签名播放类型
        if (playerManager.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            // Pauses voice-signature audio left playing by another screen, so the player state
            // agrees with hasPlayedVoice still being false.
            PlayerManager.getInstance().pause();
        }
    }

    /**
     * Filled from the member-info response; thirdBindFlag stays null until that response arrives,
     * and the password row treats null as "no third-party binding".
     */
    public ThirdBindFlag thirdBindFlag;
    /**
     * Starts as an empty list so the tag row and setBiaoqian work before the response; the
     * response or a tag-selection result then replaces or rebuilds its contents.
     */
    public List<UserTag> myTags = new ArrayList<UserTag>();
    public Feeling feelingObj;// 心情

    /**
     * One tick of the playback poll: updatePlayerState reposts this runnable every 300 ms while
     * the player is playing, so the loop ends by itself once playback stops.
     */
    private Runnable updatePlayerStateRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayerState();
        }
    };

    /**
     * Created during activity construction, so it runs on the main thread; onDestroy sets it to
     * null, which the upload callback checks to see whether the screen still exists.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Sent 200 ms after a successful voice upload; passes the cached UserInfo, now holding
            // the new voiceSignature and playTimes, back through setUserInfo.
            case 1:
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                if (userInfo != null)
                    UserInfoManager.getInstance().setUserInfo(UserInfoManager.getInstance().getUserInfo());
                break;
            }
        };
    };

    /**
     * Requests the full member info and, in the callback, stores the bindings, tags and feeling in
     * fields, then redraws everything through updateUserInfo. Errors only show a toast, so the
     * screen keeps the cached data.
     */
    private void getNewMemberInfo() {
        CmdGetNewMemberInfo cmd = new CmdGetNewMemberInfo();
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object obj) {
                hiddenProgress();
                CmdGetNewMemberInfo cmd = (CmdGetNewMemberInfo) obj;
                thirdBindFlag = cmd.response.thirdBindFlag;
                myTags = cmd.response.myTags;
                feelingObj = cmd.response.feelingObj;

                // The try block catches the exception raised when no UserInfo is cached, so the
                // redraw below still runs with the new bindings, tags and feeling.
                try {
                    if (cmd.response.result != null) {
                        UserInfoManager.getInstance().getUserInfo().playTimes = cmd.response.result.playTimes;
                        UserInfoManager.getInstance().getUserInfo().voiceSignature = cmd.response.result.voiceSignature;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateUserInfo();
            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
            }
        });
    }

    /**
     * Redraws every section from the fields and the cached user; runs after the member-info
     * response and whenever UserInfoManager reports a change.
     */
    private void updateUserInfo() {
        updateBindInfo();
        updateBiaoqian();
        updateFeelInfo();
        setUserData();
        updateLogout();
        updateVoiceSign();
    }

    /**
     * Shows the signature length formatted by AppUtils.voiceTimeFormat and rewinds the seek bar to
     * 0, even when no user is cached.
     */
    private void updateVoiceSign() {
        UserInfo user = UserInfoManager.getInstance().getUserInfo();
        if (user != null)
            recordTime.setText(AppUtils.voiceTimeFormat(user.playTimes));
        seekbar.setProgress(0);
    }

    /**
     * Builds a new adapter over the current myTags list each time, so a refreshed or rebuilt list
     * appears only after this runs.
     */
    private void updateBiaoqian() {
        UserTagsAdapter adapter = new UserTagsAdapter(getBaseContext(), myTags);
        tagsRecycleView.setAdapter(adapter);
    }

    /**
     * Types 1 to 4 each pick a fixed icon; any other type keeps the previous icon but still shows
     * the text. A null feeling leaves both views untouched.
     */
    private void updateFeelInfo() {
        if (feelingObj != null) {
            switch (feelingObj.feelingType) {
            case 1:
                xinqinIcon.setImageResource(R.drawable.feel_chaokaixins);
                break;
            case 2:
                xinqinIcon.setImageResource(R.drawable.feel_kaixins);
                break;
            case 3:
                xinqinIcon.setImageResource(R.drawable.feel_zhenchangs);
                break;
            case 4:
                xinqinIcon.setImageResource(R.drawable.feel_bukaixins);
                break;
            }
            xinqin.setText(feelingObj.feelingContent);
        }
    }

    /**
     * Each flag equal to 1 shows the bound icon and adds one to the counter. For example, phone
     * and qq bound with the rest at 0 shows two bound icons and the count "2". A null flag object
     * leaves the icons as they were.
     */
    private void updateBindInfo() {
        if (thirdBindFlag != null) {
            int count = 0;
            if (thirdBindFlag.phoneFlag == 1) {
                phone.setImageResource(R.drawable.binded_phone);
                count++;
            } else {
                phone.setImageResource(R.drawable.bind_phone);
            }
            if (thirdBindFlag.emailFlag == 1) {
                email.setImageResource(R.drawable.binded_email);
                count++;
            } else {
                email.setImageResource(R.drawable.bind_email);
            }
            if (thirdBindFlag.qqFlag == 1) {
                qq.setImageResource(R.drawable.binded_qq);
                count++;
            } else {
                qq.setImageResource(R.drawable.bind_qq);

            }
            if (thirdBindFlag.weixinFlag == 1) {
                weixin.setImageResource(R.drawable.binded_weixin);
                count++;
            } else {
                weixin.setImageResource(R.drawable.bind_weixin);
            }
            if (thirdBindFlag.xinlangFlag == 1) {
                weibo.setImageResource(R.drawable.binded_weibo);
                count++;
            } else {
                weibo.setImageResource(R.drawable.bind_weibo);
            }
            bindCount.setText(String.valueOf(count));
        }
    }

    /**
     * Fills the header and detail rows from the cached user; without a cached user nothing
     * changes.
     */
    private void setUserData() {
        UserInfo user = UserInfoManager.getInstance().getUserInfo();
        if (user != null) {
            // Only an http(s) URL is loaded from the network through LoadImage; otherwise the
            // avatar is a drawable id kept in SettingsManager, falling back to login_default_head.
            if (user.headImage != null && user.headImage.startsWith("http")) {
                new LoadImage(userHead, user.headImage, null).execute();
            } else {
                userHead.setImageResource(SettingsManager.instance().getIntConfig(
                        SettingsManager.Settings.headImage, R.drawable.login_default_head));
            }
            setNickName(user.nickName);
            // The literal text "null" is treated like an empty value, so it is never shown as a
            // sex or constellation.
            if (!TextUtils.isEmpty(user.sex) && !"null".equals(user.sex)) {
                sex.setText(user.sex);
            } else {
                sex.setText("");
            }
            if (!TextUtils.isEmpty(user.constellation) && !"null".equals(user.constellation)) {
                xinzuo.setText(user.constellation);
            } else {
                xinzuo.setText("");
            }
            setAge(user.birthday);
            // An empty city shows a fixed placeholder text instead.
            if (!TextUtils.isEmpty(user.city)) {
                city.setText(user.city);
            } else {
                city.setText("快玩星球");
            }
        }
    }

    /**
     * Sets the text and moves the cursor to its end so typing appends. Names of one character or
     * fewer keep the default cursor; if setSelection throws, the cursor goes to 0.
     */
    private void setNickName(String nickName) {
        nickname.setText(nickName);
        if (!TextUtils.isEmpty(nickName) && nickName.length() > 1) {
            try {
                nickname.setSelection(nickName.length());
            } catch (Exception e) {
                e.printStackTrace();
                nickname.setSelection(0);
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd birthday and shows the age from DateUtil.getAge with a suffix. For
     * example, "1990-05-01" parses to a Date and is passed on, while null, "" or an unparsable
     * value such as "05/01/1990" leave the age text empty.
     */
    private void setAge(String birthString) {
        String age = "";
        try {
            if (birthString != null && !TextUtils.isEmpty(birthString)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(birthString);
                age = DateUtil.getAge(date) + "岁";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        birth.setText(age);
    }

    /**
     * Looks up every view by id, sets this activity as the click handler, registers with
     * UserInfoManager and sets up the seek bar; everything else assumes these fields are set.
     */
    private void init() {
        userHead = (RadiusImage) findViewById(R.id.userinfo_head);
        nickname = (EditText) findViewById(R.id.userinfo_nickname);
        nickNtn = (Button) findViewById(R.id.userinfo_nickbtn);
        phone = (ImageView) findViewById(R.id.userinfo_bindphone);
        bindCount = (TextView) findViewById(R.id.userinfo_bindcount);
        email = (ImageView) findViewById(R.id.userinfo_bindemail);
        qq = (ImageView) findViewById(R.id.userinfo_bindqq);
        weibo = (ImageView) findViewById(R.id.userinfo_bindweibo);
        weixin = (ImageView) findViewById(R.id.userinfo_bindweixin);
        bindLay = (LinearLayout) findViewById(R.id.userinfo_bindlay);
        biaoqian = (LinearLayout) findViewById(R.id.userinfo_biaoqiancontent);
        xinqinIcon = (ImageView) findViewById(R.id.userinfo_xinqingicon);
        xinqin = (TextView) findViewById(R.id.userinfo_xinqingcontent);
        sex = (TextView) findViewById(R.id.userinfo_sexcontent);
        xinzuo = (TextView) findViewById(R.id.userinfo_xinzuocontent);
        birth = (TextView) findViewById(R.id.userinfo_birthcontent);
        biaoqianLay = findViewById(R.id.userinfo_biaoqian);
        xinqinLay = findViewById(R.id.userinfo_xinqing);
        sexLay = findViewById(R.id.userinfo_sex);
        xinzuoLay = findViewById(R.id.userinfo_xinzuo);
        birthLay = findViewById(R.id.userinfo_birth);
        passwordLay = findViewById(R.id.userinfo_password);
        birview = (BirthView) findViewById(R.id.user_setbirth);
        logoutLay = findViewById(R.id.userinfo_login_out);
        logout = (TextView) findViewById(R.id.login_out_text_view);
        cityLay = findViewById(R.id.userinfo_city);
        city = (TextView) findViewById(R.id.userinfo_citycontent);

        recordBtn = findViewById(R.id.btn_record);
        recordPlayBtn = (ImageView) findViewById(R.id.btn_record_play_pause);
        recordTime = (TextView) findViewById(R.id.record_time_tv);
        seekbar = (SeekBar) findViewById(R.id.record_sb);

        tagsRecycleView = (RecyclerView) findViewById(R.id.userinfo_tags_recycler_view);
        // Tags scroll horizontally, and from API 17 the list is laid out right to left, so tags
        // start at the right edge.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagsRecycleView.setLayoutManager(linearLayoutManager);
        if (Build.VERSION.SDK_INT >= 17)
            tagsRecycleView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        userHead.setOnClickListener(this);
        nickNtn.setOnClickListener(this);
        bindLay.setOnClickListener(this);
        biaoqianLay.setOnClickListener(this);
        xinqinLay.setOnClickListener(this);
        sexLay.setOnClickListener(this);
        xinzuoLay.setOnClickListener(this);
        birthLay.setOnClickListener(this);
        passwordLay.setOnClickListener(this);
        logoutLay.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        recordPlayBtn.setOnClickListener(this);
        // Paired with removeUserInfoChangeListener in onDestroy.
        UserInfoManager.getInstance().setOnUserInfoChangeListener(this);

        initSeekBar();
    }

    /**
     * Seeking happens only when the thumb is released. Progress is a percentage of the duration,
     * and the buffer level is used the same way.
     */
    private void initSeekBar() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (playerManager.getCurrentRing() != null
                        && playerManager.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
                    // 只有已缓冲到的位置才允许拖动
                    int target = progress * playerManager.getDuration() / 100;
                    if (playerManager.getBuffer() * playerManager.getDuration() / 100 >= target)
                        playerManager.seekTo(target);
                } else {
                    // With nothing of this screen's kind playing, the thumb snaps back to 0.
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // While the birthday picker is open, any click only closes it and is otherwise ignored.
        if (birview.isShowing()) {
            birview.hidden();
            return;
        }
        switch (v.getId()) {
        case R.id.userinfo_biaoqian:
            setBiaoqian();
            break;
        case R.id.userinfo_xinqing:
            setFeeling();
            break;
        case R.id.userinfo_sex:
            setSex();
            break;
        case R.id.userinfo_xinzuo:
            setXinzuo();
            break;
        case R.id.userinfo_birth:
            setBirth();
            break;
        case R.id.userinfo_bindlay:
            doUserBind();
            break;
        case R.id.btn_record_play_pause:
            playOrPause();
            break;
        case R.id.btn_record:
            doRecordVoiceSignWithCheckPermission();
            break;
        case R.id.userinfo_head:
            HeadUtil.changeHead(this, userHead);
            break;
        case R.id.userinfo_nickbtn:
            getRandomNickName();
            break;
        case R.id.userinfo_password:
            // A user of type 6 with no mobile number cannot change the password.
            if (UserInfoManager.getInstance().getUserInfo().type == 6 && AppUtils.isEmptyMobileNum(UserInfoManager.getInstance().getUserInfo().mobile)) {
                ToastUtil.showToast("当前为第三方登录，无法修改密码");
                break;
            }

            // A QQ, weixin or xinlang binding blocks the password change, while phone and email
            // bindings do not; before the bindings load, the change screen opens.
            if (thirdBindFlag != null) {
                if (thirdBindFlag.qqFlag == 1 || thirdBindFlag.weixinFlag == 1 || thirdBindFlag.xinlangFlag == 1) {
                    ToastUtil.showToast("当前为第三方登录，无法修改密码");
                } else {
                    setPassword();
                }
            } else {
                setPassword();
            }

            break;
        case R.id.userinfo_login_out:
            // One row toggles between logging out and opening LoginActivity, with a separate
            // analytics event for each.
            if (UserInfoManager.getInstance().isLogin()) {
                UserInfoManager.getInstance().logout();
                CountlyHelper.recordEvent(this, "activity_user_page_logout", "点击注销登录");
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                CountlyHelper.recordEvent(this, "activity_user_page_login", "点击手机登录");
            }
            break;
        }
    }

    // 检查录音权限
    private void doRecordVoiceSignWithCheckPermission() {
        // Below Android M permissions are granted at install time, so a missing grant can only be
        // reported. From M both audio and storage access are requested with code 1, and
        // onRequestPermissionsResult finishes the flow.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ToastUtil.showToast("请检查是否打开者录音权限！");
            } else {
                String permissions[] = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        } else {
            doRecordVoiceSign();
        }
    }

    /**
     * Does nothing without a stored signature URL. If the player already holds this URL and this
     * screen started it, it toggles between pause and start and swaps the icon, but only while the
     * play type is voice signature; in every other case it starts fresh playback.
     */
    private void playOrPause() {
        String voiceSignature = UserInfoManager
                .getInstance().getUserInfo().voiceSignature;
        if (!TextUtils.isEmpty(voiceSignature)) {
            if (playerManager.getCurrentRing() != null
                    && playerManager.getCurrentRing().zlurl.equals(voiceSignature) && hasPlayedVoice) {
                if (playerManager.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
                    if (playerManager.isPlaying()) {
                        playerManager.pause();
                        recordPlayBtn.setImageResource(R.drawable.icon_record_play);
                    } else {
                        playerManager.start();
                        recordPlayBtn.setImageResource(R.drawable.icon_record_pause);
                    }
                }
            } else {
                playVoiceSign(voiceSignature);
            }
        }
    }

    /**
     * The dialog is only shown here; this screen reacts to a finished recording only through
     * onEvent(RecordEvent).
     */
    private void doRecordVoiceSign() {
        VoiceSignDialog voiceSignDialog = new VoiceSignDialog(this);
        voiceSignDialog.showDialog();
    }

    /**
     * The label follows the login state; the null checks allow calls made before init.
     */
    private void updateLogout() {
        if (UserInfoManager.getInstance().isLogin()) {
            if (logout != null)
                logout.setText("注销登录");
        } else {
            if (logout != null)
                logout.setText("手机快速登录");
        }
    }

    private void getRandomNickName() {
        // Returns early when EventHelper.isRubbish reports true for this key and the value 200.
        if (EventHelper.isRubbish(this, "getRandomNickName", 200)) {
            return;
        }
        CmdGetRandomNickname cmd = new CmdGetRandomNickname();
        showProgress("数据加载中，请稍等...");
        // The nickname field is locked while the random name loads and unlocked in both callbacks,
        // so it cannot stay disabled.
        nickname.setEnabled(false);
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object obj) {
                hiddenProgress();
                CmdGetRandomNickname cmd = (CmdGetRandomNickname) obj;
                setNickName(cmd.response.result);
                nickname.setEnabled(true);
            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
                nickname.setEnabled(true);
            }
        });
    }

    /**
     * Request code 1004 has no branch in onActivityResult; the binding icons change only when
     * updateBindInfo runs again through updateUserInfo.
     */
    private void doUserBind() {
        Intent intent = new Intent(this, BindingActivity.class);
        startActivityForResult(intent, 1004);
    }

    /**
     * Passes the current tags as one string with a comma after each name, for example "a,b," for
     * tags a and b; the extra is left out when there are no tags.
     */
    private void setBiaoqian() {
        if (EventHelper.isRubbish(this, "setTag", 700)) {
            return;
        }
        Intent intent = new Intent(this, TagsSelectActivity.class);
        if (myTags != null && myTags.size() > 0) {
            String tags = "";
            for (UserTag tag : myTags) {
                tags += tag.tagName + ",";
            }
            intent.putExtra("myTags", tags);
        }
        startActivityForResult(intent, 1003);
    }

    /**
     * Sex and constellation share SexSelectActivity and request code 1001, told apart by the type
     * extra (0 here, 1 in setXinzuo) and later by result code 1000 or 1001.
     */
    private void setSex() {
        Intent intent = new Intent(this, SexSelectActivity.class);
        intent.putExtra("type", 0);
        startActivityForResult(intent, 1001);
    }

    private void setFeeling() {
        Intent intent = new Intent(this, FeelEditActivity.class);
        startActivityForResult(intent, 1002);
    }

    private void setXinzuo() {
        Intent intent = new Intent(this, SexSelectActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 1001);
    }

    /**
     * Opens the picker on the cached birthday. On OK the age is shown at once, the cached birthday
     * changes only after the server accepts it, and on failure the age returns to the cached
     * value.
     */
    private void setBirth() {
        birview.show();
        birview.setBirth(UserInfoManager.getInstance().getUserInfo().birthday);
        birview.setOnOkClickListener(new BirthView.OnOkClickListener() {
            @Override
            public void onOkClick(final String date) {
                setAge(date);
                CmdUpdateMemberPublicInfo cmd = new CmdUpdateMemberPublicInfo();
                cmd.request.birthday = date;
                showProgress("数据加载中，请稍等...");
                NetworkManager.getInstance().connector(getBaseContext(), cmd,
                        new QuietHandler(getBaseContext()) {
                            @Override
                            protected void networkEnd(Object obj) {
                                hiddenProgress();
                                UserInfoManager.getInstance().getUserInfo().birthday = date;
                            }

                            @Override
                            protected void networkError(Object cmd, String resCode,
                                                        String resInfo) {
                                hiddenProgress();
                                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
                                // On failure the shown age returns to the saved birthday and
                                // the screen stays open.
                                setAge(UserInfoManager.getInstance().getUserInfo().birthday);
                            }
                        });
            }
        });
    }

    /**
     * Passes the mobile number only when AppUtils reports it as not empty.
     */
    private void setPassword() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        intent.putExtra("title", "修改密码");
        if (!AppUtils.isEmptyMobileNum(UserInfoManager.getInstance().getUserInfo().mobile)) {
            intent.putExtra("mobile", UserInfoManager.getInstance().getUserInfo().mobile);
        }
        startActivity(intent);
    }

    /**
     * The first chain applies profile results by request code; the switch below handles the three
     * avatar steps run by HeadUtil. Both parts see every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == 1000) {
                // Result code 1000 carries a sex and 1001 a constellation, both from the shared
                // request 1001.
                String csex = data.getStringExtra("sex");
                sex.setText(csex);
            } else if (resultCode == 1001) {
                String xzStr = data.getStringExtra("xingzuo");
                xinzuo.setText(xzStr);
            }
        } else if (requestCode == 1002) {
            if (resultCode == 1000) {
                if (feelingObj == null) {
                    feelingObj = new Feeling();
                }
                feelingObj.feelingContent = data.getStringExtra("feelContent");
                // Creates a feeling when none was loaded yet; a missing type extra falls back to
                // 1.
                feelingObj.feelingType = data.getIntExtra("feelType", 1);
                updateFeelInfo();
            }
        } else if (requestCode == 1003) {
            if (resultCode == 1000) {
                // Rebuilds the list in place from the returned string. String.split drops trailing
                // empty pieces, so "a,b," gives two tags, while "" gives one tag with an empty
                // name.
                myTags.clear();
                String[] tags = data.getStringExtra("tags").split(",");
                for (String tag : tags) {
                    UserTag tt = new UserTag();
                    tt.tagName = tag;
                    myTags.add(tt);
                }
                updateBiaoqian();
            }
        }

        switch (requestCode) {
        case 1:// 拍照获取图片回调
            if (HeadUtil.hasSdcard()) {
                if (resultCode == RESULT_OK) {
                    // The camera writes to HeadUtil.tempFile, which is then passed to cropping;
                    // this needs external storage.
                    HeadUtil.startCut(this, Uri.fromFile(HeadUtil.tempFile)); // 裁剪图片
                }
            } else {
                ToastUtil.showToast("未找到存储卡，无法存储照片！");
            }
            break;
        case 2:// 从相册获取图片回调
            // data is null when the picker is cancelled, so cropping is skipped.
            if (data != null)
                HeadUtil.startCut(this, data.getData());
            break;
        case 3:// 获取上传图片回调
            if (resultCode == RESULT_CANCELED) {
                Log.v("from==", "back");
            }

            if (resultCode == RESULT_OK) { // 这里的RESULT_OK是android OS规定的一个常量。其值是-1
                HeadUtil.showCutResult(this, userHead);
                Log.v("from==", "success and back");
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaving the screen is also where the nickname is saved. A blank or unchanged name leaves at
     * once; otherwise the change is sent and the screen closes in both callbacks, so on failure
     * the edit is dropped after a toast.
     */
    @Override
    public void onBackPressed() {
        // Returns early when EventHelper.isRubbish reports true for this key and the value 700;
        // otherwise an open birthday picker is closed first.
        if (EventHelper.isRubbish(this, "userInfo_click_back", 700)) {
            return;
        }
        if (birview.isShowing()) {
            birview.hidden();
            return;
        }
        AppUtils.hideInputKeyboard(this);

        final String nick = nickname.getText().toString();
        if (nick == null || nick.trim().length() == 0) {
            super.onBackPressed();
            return;
        }
        String currNick = UserInfoManager.getInstance().getUserInfo().nickName;
        // The comparison is exact: with "Ann" cached, a field holding "Ann " counts as changed and
        // is sent untrimmed.
        if (currNick != null && currNick.equals(nick)) {
            super.onBackPressed();
            return;
        }
        CmdUpdateMemberPublicInfo cmd = new CmdUpdateMemberPublicInfo();
        cmd.request.name = nick;
        showProgress("数据加载中，请稍等...");
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object obj) {
                hiddenProgress();
                // Updates the cache and notifies every listener before closing, so other screens
                // show the new name.
                UserInfoManager.getInstance().getUserInfo().nickName = nick;
                UserInfoManager.getInstance().notifyUserInfoChangeListener();
                finish();
            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
                finish();
            }
        });
    }

    /**
     * Redraws the whole screen, including the nickname field, so an unsaved nickname edit is
     * replaced by the cached name.
     */
    @Override
    public void change(UserInfo userInfo) {
        updateUserInfo();
    }

    /**
     * Undoes both registrations, stops playback only when it is a voice signature, ends the poll,
     * and then nulls the handler, which is how the upload callback sees that the screen is gone.
     */
    @Override
    protected void onDestroy() {
        UserInfoManager.getInstance().removeUserInfoChangeListener(this);
        EventBus.getDefault().unregister(this);
        if (playerManager.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            playerManager.stop();
        }
        mHandler.removeCallbacks(updatePlayerStateRunnable);
        mHandler = null;
        super.onDestroy();
    }

    /**
     * Recordings with a length of 0 or less are ignored.
     */
    public void onEvent(RecordEvent event) {
        if (event.recordTime > 0) {
            uploadVoiceSign(event.savePath, event.recordTime);
        }
    }

    /**
     * Reads the recording and Base64-encodes it on a new thread so file I/O stays off the main
     * thread. The returned dialog key is needed to close the dialog in both callbacks. The length
     * is cast from long to int and the suffix is fixed as aac.
     */
    private void uploadVoiceSign(final String savePath, final long recordTime) {
        final String flag = LocalDialogManager.showProgressDialog(this, "正在为您同步语音签名...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdUploadVoiceSignature uploadVoice = new CmdUploadVoiceSignature();
                uploadVoice.request.playTimes = (int) recordTime;
                uploadVoice.request.fileSuffix = "aac";
                File file = new File(savePath);
                byte[] bytes = FileUtils.readFileToBytes(file);
                uploadVoice.request.uploadFile = Base64.encodeToString(bytes, 0, bytes.length,
                        Base64.DEFAULT);
                NetworkManager.getInstance().connector(getBaseContext(), uploadVoice,
                        new QuietHandler(getBaseContext()) {
                            @Override
                            protected void networkEnd(Object obj) {
                                CmdUploadVoiceSignature cmd = (CmdUploadVoiceSignature) obj;
                                ToastUtil.showToast(cmd.response.resInfo);
                                // Stores the new URL and length in the cached user before any
                                // refresh, because updatePlayerState and updateVoiceSign read them
                                // from there.
                                UserInfoManager.getInstance().getUserInfo().voiceSignature = cmd.response.voiceSignature;
                                UserInfoManager.getInstance().getUserInfo().playTimes = (int) recordTime;
                                // With the screen alive it redraws and hands the user to
                                // setUserInfo through message 1 after 200 ms; otherwise
                                // setUserInfo is called at once.
                                if (mHandler != null) {
                                    updatePlayerState();
                                    updateVoiceSign();
                                    mHandler.sendEmptyMessageDelayed(1, 200);
                                } else {
                                    // The screen is gone; still store the new signature.
                                    UserInfoManager.getInstance().setUserInfo(UserInfoManager.getInstance().getUserInfo());
                                }
                                LocalDialogManager.closeDialog(flag);
                            }

                            @Override
                            protected void networkError(Object cmd, String resCode,
                                                        String resInfo) {
                                super.networkError(cmd, resCode, resInfo);
                                ToastUtil.showToast(resInfo);
                                LocalDialogManager.closeDialog(flag);
                            }
                        });
            }
        }).start();
    }

    /**
     * Marks playback as started here, so later taps on the same URL pause or resume instead of
     * restarting.
     */
    private void playVoiceSign(String voicePath) {
        PlayerManager.getInstance().playVoiceSign(voicePath);
        hasPlayedVoice = true;
    }

    /**
     * Reacts only when voice-signature playback of the cached URL changes state. If it is playing,
     * the 300 ms poll is reset so only one runnable is queued; the icon is then set either way.
     */
    public void onEvent(PlayStateChangeEvent event) {
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN
                && UserInfoManager.getInstance().getUserInfo().voiceSignature != null
                && playerManager.getCurrentRing().zlurl.equals(UserInfoManager.getInstance().getUserInfo().voiceSignature)) {
            if (PlayerManager.getInstance().isPlaying()) {
                mHandler.removeCallbacks(updatePlayerStateRunnable);
                mHandler.postDelayed(updatePlayerStateRunnable, 300);
            }
            updatePlayerState();
        }
    }

    /**
     * While playing, shows the pause icon, re-arms the poll and moves the seek bar; otherwise
     * shows the play icon and posts nothing, which ends the loop.
     */
    private void updatePlayerState() {
        if (PlayerManager.getInstance().isPlaying()) {
            recordPlayBtn.setImageResource(R.drawable.icon_record_pause);
            mHandler.removeCallbacks(updatePlayerStateRunnable);
            mHandler.postDelayed(updatePlayerStateRunnable, 300);
            updateSeekBar();
        } else {
            recordPlayBtn.setImageResource(R.drawable.icon_record_play);
        }
    }

    /**
     * Converts position to a whole percentage, for example 15000 of 60000 ms gives 25. A zero or
     * negative value, or a position past the duration, gives 0.
     */
    private void updateSeekBar() {
        int totalTime = PlayerManager.getInstance().getDuration();
        int currPoistion = PlayerManager.getInstance().getCurrentPosition();
        int progress = 0;
        if (currPoistion > 0 && totalTime > 0 && totalTime >= currPoistion) {
            progress = (currPoistion * 100) / totalTime;
        }
        seekbar.setProgress(progress);
    }

    /**
     * Only request code 1 is handled, and only the first result is checked, which is RECORD_AUDIO
     * given the request order; the storage result does not affect recording.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doRecordVoiceSign();
            } else {
                ToastUtil.showLongToast("录音权限被禁用，请在设置里打开!");
            }
        }
    }
}
