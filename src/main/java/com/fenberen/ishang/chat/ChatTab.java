/*
 * Main-screen tab that hosts the IM conversation list. On initialize it inflates the layout, sizes
 * a top spacer to the status bar and posts a runnable that swaps the IM kit's conversation
 * fragment into the container. Because the runnable is posted, it runs after the current message
 * finishes. It shows an empty tip when no kit exists and ends by hiding the progress. A
 * login-success event sets userHasChanged, so a caller can call addConversation again.
 */
package com.fenberen.ishang.chat;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.mobileim.YWIMKit;
import com.fenberen.ishang.MainBaseView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.chat.utils.YWLoginHelper;
import com.fenberen.ishang.event.ChatSDKLoginSucceedEvent;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.Log;

import de.greenrobot.event.EventBus;

public class ChatTab extends MainBaseView {

	private FragmentActivity context;
	
	private Handler mhandler;
	// 记录当前的用户是否切换了
	public boolean userHasChanged = false;

	public ChatTab(Context context) {
		super(context);
		// The cast requires the context to be a FragmentActivity, whose support fragment manager
		// places the conversation fragment.
		this.context = (FragmentActivity) context;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.chat_main);
		findViewById(R.id.click_fresh).setVisibility(View.GONE);
		initStatusBarVisibility();
		mhandler = new Handler();
		addConversation();
	}

	public void addConversation() {
		hiddenEmptyTip();
		showProgress();
		this.mhandler.post(this.addConversionRunnable);
	}

	private void initStatusBarVisibility() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View top_blank = findViewById(R.id.top_blank);
			top_blank.getLayoutParams().height = AppUtils.getStatusBarHeight(getContext());
		}
	}

	private Runnable addConversionRunnable = new Runnable() {
		@Override
		public void run() {
			// With no logged-in user nothing is placed and no tip is shown, but the progress is
			// still hidden below.
			if (UserInfoManager.getInstance().isLogin()) {
				YWIMKit mIMKit = YWLoginHelper.getInstance().getIMKit();
				if (mIMKit != null) {
					if (mIMKit.getConversationFragment() != null) {
						context.getSupportFragmentManager().beginTransaction().replace(R.id.chat_container, mIMKit.getConversationFragment()).commitAllowingStateLoss();
					}
					userHasChanged = false;
				} else {
					Log.debug("chatFragment is null...");
					showEmptyTip();
				}
			}
			hiddenProgress();
		}
	};
	
	public void onEvent(ChatSDKLoginSucceedEvent event){
		userHasChanged = true;
	}

	/**
	 * Registered on the bus only while attached, so onEvent receives login events; userHasChanged
	 * stays true until a later run finds an IM kit.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

}
