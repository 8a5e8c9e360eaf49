/*
 * Shows one user card. It has the nickname, publish and fan counts, sex and age, a head image with
 * level, an optional voice-signature button, a UGC preview and a follow button. setData stores the
 * data and update() refreshes every view from data.userInfo; most other methods read that field,
 * so they expect setData to have run first. The voice icon's frame animation follows the shared
 * PlayerManager state, through updateAuto and the open/close player overrides, which also set
 * data.isShowing. The follow state is read from focusList and refreshed after the network callback
 * of a toggle or a FocusChangeEvent.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.music.imp.MusicPlayer;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemFindUserData;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.view.UgcPreview;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.view.LevelHeadView;

/**
 * 找人
 */
public class ItemFindUser extends ItemBase implements View.OnClickListener{
	/**
	 * Set by casting the constructor's context, so each constructor needs a FragmentActivity or it
	 * throws ClassCastException.
	 */
	private FragmentActivity context;
	private ItemFindUserData data;
	private LevelHeadView headImg;
	private TextView name;
	private TextView cityAndTime;
	private View voiceBtn;
	private TextView voiceDuration;
	private ImageView voiceIcon;
	private TextView sexAge;
	private View mView;
	private TextView focusBtn;
	private UgcPreview ugcPreview;
	/**
	 * Recomputed from focusList on every updateFocusBtn call, not toggled locally.
	 */
	private boolean hasFocused;
    /**
     * Handed to UITools.toggleFocus on each follow tap. Its callbacks read data, so they rely on a
     * bound item.
     */
    private UITools.OnSetFocusCallbackListener onSetFocusCallbackListener;

	public ItemFindUser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	public ItemFindUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ItemFindUser(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = (FragmentActivity) context;
		mView =View.inflate(context, R.layout.item_find_user, this);
	
		findViews();
	}

	private void findViews() {
		headImg = (LevelHeadView) findViewById(R.id.head_img);
		name = (TextView) findViewById(R.id.name);
		cityAndTime = (TextView) findViewById(R.id.city_and_time);
		voiceBtn = findViewById(R.id.voice_btn);
		voiceDuration = (TextView) findViewById(R.id.voice_duration);
		voiceIcon = (ImageView) findViewById(R.id.voice_icon);
		sexAge = (TextView) findViewById(R.id.sex_age);
		focusBtn = (TextView) findViewById(R.id.focus_btn);
		ugcPreview = (UgcPreview) findViewById(R.id.ugc_preview_layout);

		// The head image, name, counts line and sex/age view share this listener and reach the
		// default branch of onClick, which opens the user page.
		voiceBtn.setOnClickListener(this);
		focusBtn.setOnClickListener(this);
		headImg.setOnClickListener(this);
		name.setOnClickListener(this);
		cityAndTime.setOnClickListener(this);
		sexAge.setOnClickListener(this);

        onSetFocusCallbackListener = new UITools.OnSetFocusCallbackListener() {

            @Override
            public void setFocus() {
            }

            @Override
            public void setLostFocus() {
                // Records the nickname only when setLostFocus is called; setFocus does nothing
                // here.
                CountlyHelper.recordEvent(getContext(), "activity_person_follow", data.userInfo.nickName);
            }

            @Override
            public void netCallback() {
                // Redraws the button after the follow request answers, from whatever focusList
                // then holds.
                updateFocusBtn();
            }

        };
    }

	/**
	 * Starts the icon animation right after the tap without waiting for updateAuto. It assumes the
	 * icon drawable is an AnimationDrawable.
	 */
	private void startAnim() {
		if (voiceIcon!=null&&voiceIcon.getDrawable()!=null) {
			AnimationDrawable playStateAnim = (AnimationDrawable) voiceIcon.getDrawable();
			playStateAnim.start();
		}
	}

	@Override
	public void updateAuto() {
		super.updateAuto();
		// Users without a voice signature leave the icon untouched.
		if (!TextUtils.isEmpty(data.userInfo.voiceSignature)) {
			AnimationDrawable playStateAnim = (AnimationDrawable) voiceIcon.getDrawable();
			// The icon animates only if the player is playing a voice signature whose zlurl equals
			// this user's signature. In every other case it goes back to frame 0 and stops, so the
			// idle frame shows.
			if (PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
				if (PlayerManager.getInstance().getCurrentRing().zlurl.equals(data.userInfo.voiceSignature)) {
					// The isRunning check avoids restarting an animation that is already playing
					// on each refresh.
					if(!playStateAnim.isRunning()){
						playStateAnim.start();
					}
				} else {
					playStateAnim.selectDrawable(0);
					playStateAnim.stop();
				}
			} else {
				playStateAnim.selectDrawable(0);
				playStateAnim.stop();
			}
		}
	}

	@Override
	public void closePlayer() {
		// Clears isShowing before the superclass close runs, then resets the icon to its first
		// frame.
		data.isShowing=false;
		super.closePlayer();
        android.graphics.drawable.AnimationDrawable playStateAnim = (android.graphics.drawable.AnimationDrawable) voiceIcon.getDrawable();
        if (playStateAnim != null) {
            playStateAnim.selectDrawable(0);
            playStateAnim.stop();
        }
    }

	@Override
	public void closePlayer(boolean needUpdate) {
		// This variant resets the icon before calling the superclass, passing needUpdate through.
		data.isShowing=false;
        android.graphics.drawable.AnimationDrawable playStateAnim = ( android.graphics.drawable.AnimationDrawable) voiceIcon.getDrawable();
        if (playStateAnim != null) {
            playStateAnim.selectDrawable(0);
            playStateAnim.stop();
        }
		super.closePlayer(needUpdate);
	}

	@Override
	public void openPlayer(int seekTo) {
		super.openPlayer(seekTo);
		// isShowing is set only after the superclass has opened the player.
		data.isShowing=true;

	}

	@Override
	public void openPlayer(int seekTo, boolean needUpdate) {
		super.openPlayer(seekTo, needUpdate);
		data.isShowing=true;
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemFindUserData) obj;
			update();
		}
	}

	private void update() {
		name.setText(data.userInfo.nickName);
		updateDesc();
		UITools.updateSexAndAge(sexAge, data.userInfo.gender, data.userInfo.birthday);
		updateHeadImg();
		// playTimes is divided by 1000 to get seconds. Only more than 60 whole seconds uses
		// musicTimeFormat; e.g. 45000 shows "45”" and 60999 gives 60, so it still shows "60”".
		// With no duration the button is hidden.
		if (data.userInfo.playTimes > 0) {
			voiceBtn.setVisibility(View.VISIBLE);
			if(data.userInfo.playTimes/1000>60){
				voiceDuration.setText(MusicPlayer.musicTimeFormat(data.userInfo.playTimes)+"”");
			}else {
				voiceDuration.setText(data.userInfo.playTimes /1000+ "”");
			}
		} else {
			voiceBtn.setVisibility(View.GONE);
		}
		updateUgcPreview();
		updateFocusBtn();
	}

	
	private void updateFocusBtn() {
		// The member id is turned into a string before the lookup, so focusList is matched by
		// string value.
		if(focusList.contains(data.userInfo.newMemeberId+"")){
			hasFocused=true;
		}else{
			hasFocused=false;
		}
		focusBtn.setSelected(hasFocused);
		// The current user never sees a follow button on their own card.
		if (UserInfoManager.getInstance().isCurrentUser(data.userInfo.newMemeberId)) {
			focusBtn.setVisibility(View.GONE);
		} else {
			focusBtn.setVisibility(View.VISIBLE);
		}
		// The label follows the selected state set just above: "已关注" when followed, "+关注"
		// otherwise.
		if (focusBtn.isSelected()) {
			focusBtn.setText("已关注");
		} else {
			focusBtn.setText("+" + "关注");
		}
	}

	private void updateUgcPreview() {
		ugcPreview.setUgcList(data.userInfo.ugcs);
	}

	private void updateHeadImg() {
		headImg.setHeadImage(data.userInfo.headImage);
		headImg.setLevel(data.userInfo.userLevel);
		headImg.setRoundParams("#ccf0f0f0");
	}

	void updateDesc() {
		if (!TextUtils.isEmpty(data.userInfo.city) && !"null".equals(data.userInfo.city)) {
			String city = data.userInfo.city;
		}

		// Shows the UGC count and the fan count in #ffc000, separated by three tab characters.
		cityAndTime.setText(Html.fromHtml("</font>" + "发布:"+"<font color='#ffc000'>" +  data.userInfo.ugcCount + "</font>"+"\t\t\t"
		+"粉丝:"+"<font color='#ffc000'>" +data.userInfo.fansCount + "</font>"));

	}

	@Override
	public byte getType() {
		return 51;
	}

	@Override
	public void onClick(View v) {
		// Each registered view other than voice_btn and focus_btn falls to the default branch.
		switch (v.getId()) {
		case R.id.voice_btn:
			if (data != null && !TextUtils.isEmpty(data.userInfo.voiceSignature)) {
				// Starts playback of the voice signature URL and starts the icon animation at
				// once. updateAuto later keeps it in step with the player.
				PlayerManager.getInstance().playVoiceSign(data.userInfo.voiceSignature);
				if(data.flag_um != null){
					CountlyHelper.recordEvent(getContext(), "activity_person_speaker", data.flag_um);

				}
				startAnim();
			}
			break;
		case R.id.focus_btn:
            if (data != null) {
                UITools.getInstance().toggleFocus(getContext(), data.userInfo.nickName, data.userInfo.newMemeberId,onSetFocusCallbackListener);
            }
            break;
		default:
			// "找人" is the source label when flag_um is absent. Otherwise flag_um is both recorded
			// and passed as the source.
			String formFlag = "找人";
			if (data.flag_um != null) {
				CountlyHelper.recordEvent(getContext(),"activity_person_re", data.flag_um);
				formFlag=data.flag_um;
			}
			ActivityFuncManager.runToUserPage(context,
					data.userInfo.newMemeberId, formFlag);
			break;
		}
	}

	/**
	 * 关注变化时更新关注按钮
	 * @param e
     */
	public void onEvent(FocusChangeEvent e){
		// Redraws the follow button from focusList whenever a FocusChangeEvent arrives.
		updateFocusBtn();
	}
	
}
