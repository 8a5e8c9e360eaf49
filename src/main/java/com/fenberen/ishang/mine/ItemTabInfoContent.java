/*
 * Builds a profile tab that inflates the user-info layout and shows the cached user's head image,
 * nickname, account bindings, tags, feeling, sex, constellation, age, city and voice signature,
 * sending each tap to an editing screen or a network command. updateUserInfo is the single refresh
 * path: it reads UserInfoManager's cached UserInfo plus the tag, feeling and binding fields that
 * getNewMemberInfo fills, and it runs again whenever change() reports an update. Voice-signature
 * playback goes through the shared PlayerManager, and PlayStateChangeEvent plus a 300 ms
 * self-reposting runnable keep the play button and seek bar in step while it plays. A finished
 * recording arrives as a RecordEvent, is encoded and uploaded on a background thread, and the
 * returned signature is written back into the cached user info.
 */
package com.fenberen.ishang.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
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
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.event.RecordEvent;
import com.fenberen.ishang.login.ForgetPwdActivity;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.userinfo.BindingActivity;
import com.fenberen.ishang.userinfo.BirthView;
import com.fenberen.ishang.userinfo.FeelEditActivity;
import com.fenberen.ishang.userinfo.SexSelectActivity;
import com.fenberen.ishang.userinfo.TagsSelectActivity;
import com.fenberen.ishang.userinfo.UserTagsAdapter;
import com.fenberen.ishang.userinfo.dialog.VoiceSignDialog;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.DateUtil;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.LoadImage;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.RadiusImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every tappable row and as the user-info change listener, so one
 * instance both drives edits and redraws itself when the cached profile changes.
 */
public class ItemTabInfoContent extends ItemBase implements View.OnClickListener, UserInfoManager.OnUserInfoChangeListener {
    /**
     * Starts as an empty list so updateBiaoqian has something to bind before any server response.
     * getNewMemberInfo replaces it with the server's list, and setBiaoqian joins it into the extra
     * passed to the tag picker.
     */
    public List<UserTag> myTags = new ArrayList<>();
    /**
     * Null until getNewMemberInfo sets it; while it is null, updateFeelInfo leaves the feeling
     * icon and text unchanged.
     */
    public Feeling feelingObj;
    /**
     * Read by updateBindInfo to draw the binding icons and by the password click rule. While it is
     * null, both skip their checks on it.
     */
    public ThirdBindFlag thirdBindFlag;
    private RadiusImage userHead;
    private EditText nickname;
    private Button nickNtn;
    private ImageView phone, email, qq, weibo, weixin;
    private TextView bindCount;
    private LinearLayout bindLay, biaoqian;
    private RecyclerView tagsRecycleView;
    private UserTagsAdapter adapter;
    private ImageView xinqinIcon;
    private TextView xinqin, sex, xinzuo, birth, city, logout;
    private View biaoqianLay, xinqinLay, sexLay, xinzuoLay, birthLay, passwordLay, recordBtn, logoutLay, cityLay;
    private Context context;
    private BirthView birview;

    private ImageView recordPlayBtn;
    private TextView recordTime;
    private SeekBar seekbar;
    /**
     * Holds the PlayerManager.getInstance() reference taken at construction. Other methods call
     * getInstance() directly, so both forms appear side by side.
     */
    PlayerManager playerManager = PlayerManager.getInstance();

    public ItemTabInfoContent(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns the view's own context, so calls that pass getBaseContext() and calls that pass
     * getContext() use the same context.
     */
    private Context getBaseContext() {
        return getContext();
    }

    /**
     * The layout must be inflated into this view before any findViewById call, or each lookup
     * returns null. The change listener is registered last, so a change() callback only ever runs
     * after every view is bound.
     */
    private void init(final Context context) {
        this.context = context;
        inflate(context, R.layout.userinfo_tab, this);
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagsRecycleView.setLayoutManager(linearLayoutManager);
        // setLayoutDirection exists only from API 17, so older devices keep the default
        // left-to-right order. From API 17 the horizontal tag list is laid out from the right
        // edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tagsRecycleView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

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
        initSeekBar();
        // After this call, UserInfoManager can call change() on this view, which redraws the whole
        // tab.
        UserInfoManager.getInstance().setOnUserInfoChangeListener(this);
    }

    /**
     * Dragging the thumb only moves the bar. The player is touched only when the drag ends.
     */
    private void initSeekBar() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //拖动时调用seekTo移动播放位置
                // Seeking applies only while a ring is loaded and the player is in the voice-sign
                // play type; any other state snaps the thumb back to 0.
                if ((playerManager.getCurrentRing() != null) && playerManager.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
                    // The bar shows a percentage, so it is turned into milliseconds. The seek
                    // happens only when the buffered share (buffer taken as a percentage of the
                    // duration) reaches that position; otherwise playback stays where it was.
                    int pos = seekBar.getProgress() * playerManager.getDuration() / 100;
                    // With progress 50 and a 200000 ms duration, pos is 100000. A buffer of 40
                    // gives 80000, which is below pos, so there is no seek, and the thumb stays
                    // where it was dropped rather than snapping back.
                    if (playerManager.getBuffer() * playerManager.getDuration() / 100 >= pos) {
                        playerManager.seekTo(pos);
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
        });
    }

    /**
     * The passed object is ignored. Content comes from UserInfoManager and from getNewMemberInfo
     * instead.
     */
    @Override
    public void setData(Object obj) {

    }

    /**
     * Requests the member details. On success it stores the bindings, tags and feeling in fields,
     * copies playTimes and voiceSignature into the cached UserInfo, then redraws everything
     * through updateUserInfo.
     */
    private void getNewMemberInfo() {
        CmdGetNewMemberInfo cmd = new CmdGetNewMemberInfo();
        NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                CmdGetNewMemberInfo cmd = (CmdGetNewMemberInfo) cmdObj;
                // These three fields are overwritten with whatever the response holds, null
                // included. A null binding flag or feeling then makes its update method skip, so
                // the old icons stay on screen.
                thirdBindFlag=cmd.response.thirdBindFlag;
                myTags = cmd.response.myTags;
                feelingObj = cmd.response.feelingObj;
                // The try block catches any exception thrown while copying result fields, for
                // example if getUserInfo() returns null. The redraw on the next line still runs in
                // that case.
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
            protected void networkError(Object cmdObj, String resCode,
                                        String resInfo) {
                hiddenProgress();
                // When the server gives no message, a generic retry prompt is shown. The same
                // fallback is used by every error callback in this class except the upload.
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
            }

        });
    }

    /**
     * Each section redraws independently in this fixed order. setUserData and updateVoiceSign both
     * read the cached UserInfo.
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
     * The duration label comes from the cached playTimes, formatted by AppUtils. The bar is reset
     * to 0 because a new or reloaded signature starts from the beginning.
     */
    private void updateVoiceSign() {
        recordTime.setText(AppUtils.voiceTimeFormat(UserInfoManager.getInstance().getUserInfo().playTimes));
        seekbar.setProgress(0);
    }

    /**
     * A fresh adapter is built on every refresh instead of updating the old one, so the list
     * always mirrors the current myTags reference.
     */
    private void updateBiaoqian() {
        tagsRecycleView.setAdapter(new UserTagsAdapter(getBaseContext(), myTags));
    }

    /**
     * Only feelingType values 1 to 4 choose an icon. Any other value keeps the previous icon,
     * while the feeling text is still replaced.
     */
    private void updateFeelInfo() {
        if (feelingObj != null) {
            switch (feelingObj.feelingType) {
                case 1:
                    xinqinIcon.setImageResource(R.drawable.feel_chaokaixins);//超开心
                    break;
                case 2:
                    xinqinIcon.setImageResource(R.drawable.feel_kaixins);//开心
                    break;
                case 3:
                    xinqinIcon.setImageResource(R.drawable.feel_zhenchangs);//正常
                    break;
                case 4:
                    xinqinIcon.setImageResource(R.drawable.feel_bukaixins);//不开心
                    break;
            }
            xinqin.setText(feelingObj.feelingContent);
        }
    }

    /**
     * Only a flag equal to 1 counts as bound; any other value shows the unbound icon. For example,
     * phone and QQ bound with the rest at 0 gives count 2, shown as "2".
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
     * Nothing is redrawn when no user is cached. The head image is fetched over the network only
     * when its value starts with "http"; otherwise it is a local resource id read from settings,
     * falling back to the default head drawable.
     */
    private void setUserData() {
        UserInfo user = UserInfoManager.getInstance().getUserInfo();
        if (user != null) {
            if (user.headImage != null && user.headImage.startsWith("http")) {
                new LoadImage(userHead, user.headImage, null)
                        .execute();
            } else {
                userHead.setImageResource(SettingsManager
                        .instance().getIntConfig(
                                SettingsManager.Settings.headImage,
                                R.drawable.login_default_head));
            }
            setNickName(user.nickName);
            // Both an empty value and the literal text "null" clear the label, so a server-side
            // null serialised as a string never shows up.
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
            // An empty city is replaced by a fixed placeholder label rather than left blank.
            if (!TextUtils.isEmpty(user.city)) {
                city.setText(user.city);
            } else {
                city.setText("快玩星球");
            }
        }
    }

    /**
     * The cursor moves to the end only for names longer than one character. If setSelection
     * throws, the cursor falls back to position 0.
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
     * The birthday must be in yyyy-MM-dd form. A null, empty or unparseable value leaves age as
     * "", so the label is cleared rather than kept. A parsed date shows DateUtil's age followed by
     * "岁", such as "18岁" when getAge returns 18.
     */
    private void setAge(String birthString) {
        String age = "";
        try {
            if (birthString != null && !TextUtils.isEmpty(birthString)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date birthDate = sdf.parse(birthString);
                age = DateUtil.getAge(birthDate) + "岁";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        birth.setText(age);
    }

    @Override
    public void onClick(View v) {
        // While the birthday picker is open, any tap only closes it and is otherwise swallowed, so
        // no other action starts from that tap.
        if (birview.isShowing()) {
            birview.hidden();
        } else {
            switch (v.getId()) {
                case R.id.btn_record_play_pause:
                    playOrPause();
                    break;
                case R.id.btn_record:
                    doRecordVoiceSign();
                    break;
                case R.id.userinfo_nickbtn:
                    getRandomNickName();
                    break;
                case R.id.userinfo_password:
                    // A user of type 6 with no mobile number is blocked from changing the
                    // password. So is any user with a QQ, WeChat or Weibo binding, as the next
                    // check shows. Phone and email bindings alone do not block.
                    if(UserInfoManager.getInstance().getUserInfo().type==6 && AppUtils.isEmptyMobileNum(UserInfoManager.getInstance().getUserInfo().mobile)){
                        ToastUtil.showToast("当前为第三方登录，无法修改密码");
                        break;
                    }
                    if(thirdBindFlag!=null && (thirdBindFlag.qqFlag == 1 || thirdBindFlag.weixinFlag == 1 || thirdBindFlag.xinlangFlag == 1)){
                        ToastUtil.showToast("当前为第三方登录，无法修改密码");
                        break;
                    }
                    setPassword();
                    break;
                case R.id.userinfo_bindlay:
                    doUserBind();
                    break;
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

            }
        }
    }

    /**
     * An empty signature does nothing. If the signature is already the loaded ring, this toggles
     * pause and start, but only in the voice-sign play type. Any other ring, or none, starts the
     * signature from the beginning.
     */
    @Override
    public void playOrPause() {
        String voiceSignature = UserInfoManager.getInstance().getUserInfo().voiceSignature;
        if (!TextUtils.isEmpty(voiceSignature)) {
            if (playerManager.getCurrentRing() != null && playerManager.getCurrentRing().zlurl.equals(voiceSignature)) {
                if (playerManager.getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
                    if (playerManager.isPlaying()) {
                        System.out.println("===>>>playOrPause pause");
                        playerManager.pause();
                        recordPlayBtn.setImageResource(R.drawable.icon_record_play);
                    } else {
                        System.out.println("===>>>playOrPause start");
                        playerManager.start();
                        recordPlayBtn.setImageResource(R.drawable.icon_record_pause);
                    }
                }
            } else {
                System.out.println("===>>>playOrPause playVoiceSign ");
                playVoiceSign(voiceSignature);
            }
        }
    }

    /**
     * 录音
     */
    private void doRecordVoiceSign() {
        new VoiceSignDialog(getContext()).showDialog();
    }

    /**
     * The label reflects the current login state each time the tab redraws. The null check keeps
     * the method harmless if the text view is absent from the layout.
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
        // The request is sent only when EventHelper.isRubbish returns false for this key and the
        // value 200. Otherwise the tap is ignored.
        if (!EventHelper.isRubbish(getContext(), "getRandomNickName", 200)) {
            CmdGetRandomNickname cmd = new CmdGetRandomNickname();
            // The nickname box stays disabled until the request ends.
            nickname.setEnabled(false);
            // Both callbacks re-enable the nickname box, so a failed request cannot leave it
            // locked.
            NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
                @Override
                protected void networkEnd(Object cmdObj) {
                    hiddenProgress();
                    CmdGetRandomNickname cmd = (CmdGetRandomNickname) cmdObj;
                    setNickName(cmd.response.result);
                    nickname.setEnabled(true);
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    hiddenProgress();
                    ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
                    nickname.setEnabled(true);
                }
            });
        }
    }

    private void doUserBind() {
        Intent intent = new Intent(getContext(), BindingActivity.class);
        getContext().startActivity(intent);
    }

    private void setBiaoqian() {
        // Tag names are joined with a trailing comma; tags "a" and "b" become "a,b,". The extra is
        // left out entirely when there are no tags.
        if (!EventHelper.isRubbish(getContext(), "setTag", 700)) {
            Intent intent = new Intent(getContext(), TagsSelectActivity.class);
            if (myTags != null && myTags.size() > 0) {
                String tags = "";
                for (UserTag tag : myTags) {
                    tags += tag.tagName + ",";
                }
                intent.putExtra("myTags", tags);
            }
            getContext().startActivity(intent);
        }
    }

    private void setSex() {
        // SexSelectActivity serves two pickers: type 0 here edits sex, and type 1 in setXinzuo
        // edits the constellation.
        Intent intent = new Intent(getContext(), SexSelectActivity.class).putExtra("type", 0);
        getContext().startActivity(intent);
    }

    private void setFeeling() {
        Intent intent = new Intent(getContext(), FeelEditActivity.class);
        getContext().startActivity(intent);
    }

    private void setXinzuo() {
        Intent intent = new Intent(getContext(), SexSelectActivity.class).putExtra("type", 1);
        getContext().startActivity(intent);
    }

    /**
     * 设置生日
     */
    private void setBirth() {
        // The picker is shown and seeded with the cached birthday before its OK listener is
        // attached.
        birview.show();
        birview.setBirth(UserInfoManager.getInstance().getUserInfo().birthday);
        birview.setOnOkClickListener(new BirthView.OnOkClickListener() {
            @Override
            public void onOkClick(final String date) {
                // The age label changes right away, before the server answers. The cached birthday
                // changes only on success, so after a failure the label and the cache can disagree
                // until the next refresh.
                setAge(date);
                CmdUpdateMemberPublicInfo cmd = new CmdUpdateMemberPublicInfo();
                cmd.request.birthday = date;
                NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        hiddenProgress();
                        UserInfoManager.getInstance().getUserInfo().birthday = date;
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode, String resInfo) {
                        hiddenProgress();
                        ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
                    }
                });
            }
        });
    }

    private void hiddenProgress() {
    }

    private void setPassword() {
        Intent intent = new Intent(getContext(), ForgetPwdActivity.class);
        intent.putExtra("title", "修改密码");
        // The mobile number is passed only when AppUtils does not consider it empty, so the
        // password screen gets no mobile extra for users without one.
        if (!AppUtils.isEmptyMobileNum(UserInfoManager.getInstance().getUserInfo().mobile)) {
            intent.putExtra("mobile", UserInfoManager.getInstance().getUserInfo().mobile);
        }
        getContext().startActivity(intent);
    }

    /**
     * Only a recording with a positive recordTime is uploaded; zero-length or negative results are
     * dropped here.
     */
    public void onEvent(RecordEvent event) {
        if (event.recordTime > 0) {
            uploadVoiceSign(event.savePath, event.recordTime);
        }
    }

    /**
     * The file is read and Base64-encoded on a new thread so that work stays off the caller's
     * thread. The request carries the duration cast to int and a fixed "aac" suffix.
     */
    private void uploadVoiceSign(final String savePath, final long recordTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CmdUploadVoiceSignature uploadVoice = new CmdUploadVoiceSignature();
                uploadVoice.request.playTimes = (int) recordTime;
                uploadVoice.request.fileSuffix = "aac";
                byte[] bytes = FileUtils.readFileToBytes(new File(savePath));
                uploadVoice.request.uploadFile = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
                NetworkManager.getInstance().connector(getBaseContext(), uploadVoice, new QuietHandler(getBaseContext()) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        CmdUploadVoiceSignature cmd = (CmdUploadVoiceSignature) cmdObj;
                        ToastUtil.showToast(cmd.response.resInfo);
                        // The cached user takes the server's signature and the recorded duration.
                        // The button, bar and label are then refreshed, and message 1 on mHandler
                        // hands the cached UserInfo back to setUserInfo 200 ms later.
                        UserInfoManager.getInstance().getUserInfo().voiceSignature = cmd.response.voiceSignature;
                        UserInfoManager.getInstance().getUserInfo().playTimes = (int) recordTime;
                        updatePlayerState();
                        updateVoiceSign();
                        mHandler.sendEmptyMessageDelayed(1,200);
                        // Both callbacks call closeDialog with the same message text, so the
                        // dialog is dismissed whether the upload succeeds or fails.
                        LocalDialogManager.closeDialog("正在为您同步语音签名...");
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode, String resInfo) {
                        // Unlike the other error handlers here, this one also runs QuietHandler's
                        // own error handling before showing the raw message.
                        super.networkError(cmdObj, resCode, resInfo);
                        ToastUtil.showToast(resInfo);
                        LocalDialogManager.closeDialog("正在为您同步语音签名...");
                    }
                });
            }
        }).start();
    }

    private void playVoiceSign(String voicePath) {
        PlayerManager.getInstance().playVoiceSign(voicePath);
    }

    /**
     * Reacts only when the player is in the voice-sign play type and the loaded ring's zlurl equals
     * the cached voice signature, so other audio never moves this tab's controls.
     */
    @Override
    public void onEvent(PlayStateChangeEvent event) {
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN && UserInfoManager.getInstance().getUserInfo().voiceSignature != null
                && playerManager.getCurrentRing().zlurl.equals(UserInfoManager.getInstance().getUserInfo().voiceSignature)) {
            if (PlayerManager.getInstance().isPlaying()) {
                // Any pending runnable is removed before a new one is posted, so at most one copy
                // of the 300 ms refresh is queued.
                mHandler.removeCallbacks(updatePlayerStateRunnable);
                mHandler.postDelayed(updatePlayerStateRunnable, 300);
            }
            updatePlayerState();
        }
    }

    /**
     * updatePlayerState reposts this runnable while playback continues, forming a 300 ms polling
     * loop that ends on the first check that finds the player stopped.
     */
    private Runnable updatePlayerStateRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayerState();
        }
    };

    /**
     * While playing, it shows the pause icon, schedules the next refresh and moves the bar. Once
     * stopped, it shows the play icon and schedules nothing, which ends the loop.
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
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this view. Only message 1 is handled; it re-sets the cached UserInfo through
	 * UserInfoManager.setUserInfo when one exists.
	 */
	private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    UserInfo userInfo=UserInfoManager.getInstance().getUserInfo();
                    if(userInfo!=null)
                        UserInfoManager.getInstance().setUserInfo(UserInfoManager.getInstance().getUserInfo());
                    break;
            }
        }
    };

    /**
     * Progress is a percentage of the duration; position 45000 of 180000 gives 25. A zero
     * position, zero duration or a position past the duration shows 0.
     */
    private void updateSeekBar() {
        int totalTime = PlayerManager.getInstance().getDuration();
        int currPoistion = PlayerManager.getInstance().getCurrentPosition();
        int progress = 0;
        if (currPoistion > 0 && totalTime > 0 && totalTime >= currPoistion) {
            progress = currPoistion * 100 / totalTime;
        }
        seekbar.setProgress(progress);
    }

    @Override
    public byte getType() {
        return 55;
    }

    /**
     * The passed userInfo is ignored; updateUserInfo reads the manager's cached copy instead.
     */
    @Override
    public void change(UserInfo userInfo) {
        updateUserInfo();
    }

}
