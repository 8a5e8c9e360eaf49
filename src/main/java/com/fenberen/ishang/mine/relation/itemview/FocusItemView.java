/*
 * Draws one row of a following or fans list from a FocusItemData and lets the user follow or
 * unfollow that person, open their page or play their voice signature. setData stores the item,
 * then update fills in the name, counts, voice length, gender icon and avatar, and updateFocusBtn
 * picks the button label from isMyLike. The follow button sends CmdConcernUser or
 * CmdConcernUserCancel. When the request ends, the handler changes isMyLike, the "myFocus" config
 * string and focusList, posts a FocusChangeEvent and redraws the button. updateFocusBtn forces
 * isMyLike to 1 for any id in focusList, so that list must change before the redraw.
 */
package com.fenberen.ishang.mine.relation.itemview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.music.imp.MusicPlayer;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdConcernUserCancel;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.ugc.utils.GenderUtil;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.LevelHeadView;

import de.greenrobot.event.EventBus;

public class FocusItemView extends ItemBase implements View.OnClickListener {

    /**
     * Root of the inflated row layout, attached to this view. It gets the click listener, so taps
     * outside the child controls reach the default branch of onClick.
     */
    private View mView;

    private LevelHeadView headImg;
    private TextView name;
    private TextView fabu_count;
    private TextView fensi_count;
    private ImageView sexImg;

    private ImageView voiceIcon;
    private View voiceBtn;
    private TextView voiceDuration;

    private TextView focusBtn;

    /**
     * Item last passed to setData; it must be set before any click or network callback reads it.
     */
    private FocusItemData data;
    public FocusItemView(Context context) {
        super(context);
        mView = View.inflate(context, R.layout.item_focus_and_fans_content, this);
        init();
    }

    private void init() {
        findViews();
        initEvents();
    }

    private void initEvents() {
        focusBtn.setOnClickListener(this);
        headImg.setOnClickListener(this);
        mView.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
    }

    private void cancelFocus() {
        CmdConcernUserCancel cmdConcernUserCancel = new CmdConcernUserCancel();
        cmdConcernUserCancel.request.userNewMemberId = data.userRelation.newMemeberId;
        // The server call runs through QuietHandler. Reaching networkEnd is treated as a finished
        // unfollow, and the row is then updated in place.
        NetworkManager.getInstance().connector(getContext(), cmdConcernUserCancel, new QuietHandler(getContext()){
            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showToast("取消关注成功！");

                // The "myFocus" config holds followed ids as a comma-terminated string; the result
                // of SPUtil.removeId for this id is written back.
                String str = SPUtil.getStringConfig(context, "myFocus", "");
                if(str != null){
                    SPUtil.setConfig(context, "myFocus", SPUtil.removeId(str, data.userRelation.newMemeberId));
                }
                data.userRelation.isMyLike = 0;
                EventBus.getDefault().post(new FocusChangeEvent(false));
                // The id must leave focusList before updateFocusBtn runs. Otherwise that method
                // would find it there, set isMyLike back to 1 and leave the button on 取消.
                focusList.remove(data.userRelation.newMemeberId);
                updateFocusBtn();
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast(resInfo == null ? "取消失败":resInfo);
            }
        });
    }

    /**
     * Follows the row's user. The local state changes only when the response code is "0", and the
     * server's resInfo is shown whenever it is not empty.
     */
    private void addFocus(){
        CmdConcernUser cmdConcernUser = new CmdConcernUser();
        cmdConcernUser.request.userNewMemberId = data.userRelation.newMemeberId;
        NetworkManager.getInstance().connector(getContext(), cmdConcernUser, new QuietHandler(getContext()){
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdConcernUser cmd = (CmdConcernUser) cmdObj;
                if(!TextUtils.isEmpty(cmd.response.resInfo)){
                    ToastUtil.showToast(cmd.response.resInfo);
                }
                if(cmd.response.resCode.equals("0")){
                    data.userRelation.isMyLike = 1;
                    String str = SPUtil.getStringConfig(context, "myFocus", "");
                    // Appends the id and a comma, so "12,34," becomes "12,34,56," for id 56,
                    // keeping the comma-terminated form that cancelFocus edits.
                    SPUtil.setConfig(context, "myFocus", str + data.userRelation.newMemeberId + ",");
                    focusList.add(data.userRelation.newMemeberId);
                    EventBus.getDefault().post(new FocusChangeEvent(true));
                }
                // Redraws the button even when the code is not "0", so the label matches whatever
                // isMyLike now holds.
                updateFocusBtn();
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                // Falls back to 关注失败 when the server message is null or empty; the unfollow path
                // falls back only on null.
                ToastUtil.showToast((TextUtils.isEmpty(resInfo) ? "关注失败" : resInfo));
            }
        });
    }

    private void findViews() {
        headImg = (LevelHeadView) findViewById(R.id.head_img);
        name = (TextView) findViewById(R.id.name);
        fabu_count = (TextView) findViewById(R.id.fabu_count);
        fensi_count = (TextView) findViewById(R.id.fensi_count);
        sexImg = (ImageView) findViewById(R.id.sex_img);
        voiceIcon = (ImageView) findViewById(R.id.voice_icon);
        voiceBtn = findViewById(R.id.voice_btn);
        voiceDuration = (TextView) findViewById(R.id.voice_duration);
        focusBtn = (TextView) findViewById(R.id.btn_focus);
    }

    @Override
    public void setData(Object obj) {
        if(obj != null){
            // A null argument is ignored, and the row keeps showing its previous item.
            data = (FocusItemData) obj;
            update();
        }
    }

    private void update() {
        // Button state is set first; the remaining steps only fill text, icons and avatar from
        // data.userRelation.
        updateFocusBtn();

        name.setText(data.userRelation.nickName);

        fabu_count.setText(data.userRelation.ugcCount + "");

        fensi_count.setText(data.userRelation.fansCount + "");

        // playTimes is divided by 1000 and marked with ”. A quotient up to 60 is shown directly,
        // while a larger one, such as 90 from 90000, goes through MusicPlayer.musicTimeFormat. A
        // value of zero or below hides the voice button.
        if(data.userRelation.playTimes > 0){
            voiceBtn.setVisibility(View.VISIBLE);
            if(data.userRelation.playTimes / 1000 > 60){
                voiceDuration.setText(MusicPlayer.musicTimeFormat(data.userRelation.playTimes) + "”");
            }else {
                voiceDuration.setText((data.userRelation.playTimes / 1000) + "”");
            }

        }else {
            voiceBtn.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.userRelation.city)){
            if("null".equals(data.userRelation.city)){
                //不显示城市
            }else {
            }
        }else {
        }

        // A null gender hides the icon, and 女 or 男 picks the female or male drawable. Any other
        // non-null string shows the icon with whatever image it already held.
        String gender  = GenderUtil.getGender(data.userRelation.gender);
        if(gender != null){
            if("女".equals(gender)){
                sexImg.setImageResource(R.drawable.icon_female);
            }else if("男".equals(gender)){
                sexImg.setImageResource(R.drawable.icon_male);
            }
            sexImg.setVisibility(VISIBLE);
        }else {
            sexImg.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(data.userRelation.headImage)){
            headImg.setHeadImage(data.userRelation.headImage);
            headImg.setLevel(data.userRelation.userLevel);
            headImg.setRoundParams("#ccf0f0f0");
        }else {
            headImg.setHeadImage(Uri.parse("res://" + getContext().getPackageName() + "/" + R.drawable.default_avatar));
        }

    }

    private void updateFocusBtn() {
        // An id found in focusList overrides the item's own isMyLike, so ids recorded there always
        // show as followed.
        if(focusList.contains(data.userRelation.newMemeberId)){
            data.userRelation.isMyLike = 1;
        }

        // isMyLike 1 means followed and 0 not followed, and -1 hides the button; any other value
        // leaves label and visibility as they were.
        if(data.userRelation.isMyLike == 1){
            //已关注
            focusBtn.setText("取消");
            focusBtn.setVisibility(View.VISIBLE);
        }else if(data.userRelation.isMyLike == 0){
            //未关注
            focusBtn.setText("+关注");
            focusBtn.setVisibility(View.VISIBLE);
        }else if(data.userRelation.isMyLike == -1){
            focusBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public byte getType() {
        // 0x2f is 47, the same code FocusItemData.getType returns.
        return (byte) 0x2f;
    }

    private void startAnim(){
        // Starts only if the icon has a drawable. The cast needs voice_icon's drawable to be an
        // AnimationDrawable, or a ClassCastException is thrown.
        if(voiceIcon == null || voiceIcon.getDrawable() == null){
            return;
        }
        ((AnimationDrawable) voiceIcon.getDrawable()).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_img:
                // Avatar taps and whole-row taps both open the user's page with the same 关注列表
                // source label.
                ActivityFuncManager.runToUserPage(getContext(), data.userRelation.newMemeberId, "关注列表");
                break;
            case R.id.btn_focus:
                // Toggles on isMyLike: 1 unfollows and any other value follows. The button is
                // hidden for -1, so that case is not reached by tapping.
                if(data.userRelation.isMyLike == 1){
                    cancelFocus();
                }else {
                    addFocus();
                }
                break;
            case R.id.voice_btn:
                // Nothing plays without a voice signature. Otherwise playback starts, an analytics
                // event is recorded only when flag_um is set, and the icon animation starts.
                if(data == null || TextUtils.isEmpty(data.userRelation.voiceSignature)){
                    //do nothing

                }else {
                    PlayerManager.getInstance().playVoiceSign(data.userRelation.voiceSignature);
                    if(data.flag_um != null){
                        CountlyHelper.recordEvent(getContext(), "activity_person_speaker", data.flag_um);
                    }
                    startAnim();
                }

                break;
            default:
                ActivityFuncManager.runToUserPage(getContext(), data.userRelation.newMemeberId, "关注列表");
                break;
        }
    }
}
