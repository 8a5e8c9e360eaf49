/*
 * Builds a transparent bottom action sheet for a piece of content, offering favorite, follow,
 * report, share targets, cancel and optional extra text rows. init inflates the layout and caches
 * its views, and it must run before initItems and updateItems, which fill and configure those
 * views. Fixed items report a fixed key string through ItemClickCallBack and extra rows report
 * their own label, after which the sheet closes. showDialog slides the content in, and cancel
 * slides it out before the dialog actually closes, so both opening and closing are animated.
 */
package com.fenberen.ishang.ugc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.util.EventHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class MoreDialog extends Dialog implements View.OnClickListener {
	/**
	 * The panel that the slide-in and slide-out animations move.
	 */
	private View dialogContent;
	private ViewGroup itemsContainer;
	private TextView favBtn, focusBtn;
	private View shareOptionView;
	
	/**
	 * Root of the inflated layout; touches on it close the sheet.
	 */
	private View mView;
	
	private Boolean showShareOptions;
	
	private ItemClickCallBack callBack;



    /**
     * Neither adds extra rows nor calls updateItems, so the favorite and follow labels stay as the
     * layout defines them.
     */
    public MoreDialog(Context context, ItemClickCallBack callBack) {
        super(context, R.style.Transparent);
        this.callBack = callBack;
        init();
    }

    public MoreDialog(Context context, ResBase res,List<String> buttons,ItemClickCallBack callBack) {
		super(context,R.style.Transparent);
		init();
		this.callBack = callBack;
		initItems(buttons);
		updateItems(res);
	}

	/**
	 * Same as the list constructor, but it also shows or hides the share row; the other
	 * constructors leave the share row at its layout visibility.
	 */
	public MoreDialog(Context context, ResBase res,List<String> buttons,boolean showShareOptions,ItemClickCallBack callBack){
		super(context,R.style.Transparent);
		init();
		this.callBack = callBack;
		initItems(buttons);
		updateItems(res);
		setShowShareOptions(showShareOptions);
	}
	public MoreDialog(Context context, ResBase res,ItemClickCallBack callBack) {
		super(context,R.style.Transparent);
		this.callBack = callBack;
		init();
		updateItems(res);
	}

	private void init(){
		mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ugc_more_layout, null,false);
		super.setContentView(mView);
		findViews();
		// A touch on the root closes the sheet unless EventHelper.isRubbish flags it under the key
		// more_dialog_touch with 700. Returning false leaves the event to other handlers.
		mView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!EventHelper.isRubbish(getContext(), "more_dialog_touch", 700))
					MoreDialog.this.cancel();
				return false;
			}
		});
	}

	public void hiddenLayout_userPage(){
		findViewById(R.id.layout_share).setVisibility(View.GONE);
		favBtn.setVisibility(View.GONE);
	}
	private void setShowShareOptions(boolean show){
		if (show)
			shareOptionView.setVisibility(View.VISIBLE);
		else shareOptionView.setVisibility(View.GONE);
	}

	/**
	 * Adds one inflated row per label, in list order. A null or empty list adds nothing, and
	 * duplicate labels give duplicate rows that the callback cannot tell apart, since only the
	 * text is reported.
	 */
	private void initItems(List<String> btns){
		if (btns != null && btns.size() > 0){
			for (String name : btns) {
				View view = View.inflate(getContext(), R.layout.more_dailog_list_item_layout, null);
				TextView listTx = (TextView) view.findViewById(R.id.item_name);
				listTx.setText(name); 
				listTx.setOnClickListener(MoreDialog.this); 
				itemsContainer.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the dynamic rows reach this handler, because they alone are wired to it; the fixed
		// items go through clickListener instead.
		if (v.getId() == R.id.item_name && v instanceof TextView){
			TextView tv = (TextView) v;
			callBack.onItemClick(v, tv.getText().toString());
			cancel();
		}
	}

	/**
	 * Does nothing unless resId is positive, and in that case it treats res as a Ugc.
	 */
	private void updateItems(ResBase res){ 
		if (res.resId > 0){
			Ugc ugc = (Ugc) res;
			String favBtnStr = "收藏";
			if (ugc.isMyLike == 1){
				favBtnStr = "取消收藏";
			}
			favBtn.setText(favBtnStr);
			String focusStr = "关注";
			// The follow state is recomputed from UITools and written back into the Ugc, so the
			// object passed in is updated as a side effect.
			if (UITools.getInstance().isFocusUserByNewMemberId(getContext(), ugc.newMemberId)) {
				ugc.isConcernedUser = 1;
			}else{
				ugc.isConcernedUser = 0;
			}
			if (ugc.isConcernedUser == 1){ 
				focusStr = "取消关注";
			}
			focusBtn.setText(focusStr);
			// When the content belongs to the signed-in user, the report, favorite and follow
			// items and their divider lines are hidden.
			if(ugc.newMemberId.equals(UserInfoManager.getInstance().getUserInfo().newMemeberId)){
				findViewById(R.id.item_jubao).setVisibility(View.GONE);
				findViewById(R.id.item_jubao_line).setVisibility(View.GONE);
				findViewById(R.id.item_fav).setVisibility(View.GONE);
				findViewById(R.id.item_fav_line).setVisibility(View.GONE);
				findViewById(R.id.item_focus).setVisibility(View.GONE);
				findViewById(R.id.item_focus_line).setVisibility(View.GONE);
			}
			// For fileType 2, only the favorite item and its line are hidden.
			if(ugc.fileType == 2){
				findViewById(R.id.item_fav).setVisibility(View.GONE);
				findViewById(R.id.item_fav_line).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks views up through the dialog, which works because init has already set the content
	 * view.
	 */
	private void findViews() {
		dialogContent = findViewById(R.id.more_dialog_content);
		itemsContainer = (ViewGroup) findViewById(R.id.more_dialog_list_lay);
		findViewAndSetClickListener(R.id.item_fav);
		findViewAndSetClickListener(R.id.item_jubao);
		findViewAndSetClickListener(R.id.item_focus);
		findViewAndSetClickListener(R.id.share_item_qq);
		findViewAndSetClickListener(R.id.share_item_weibo);
		findViewAndSetClickListener(R.id.share_item_qzone);
		findViewAndSetClickListener(R.id.share_item_weixin);
		findViewAndSetClickListener(R.id.share_item_weixin_friends);
		findViewAndSetClickListener(R.id.cancel);
		
		favBtn = (TextView) findViewById(R.id.item_fav);
		focusBtn = (TextView) findViewById(R.id.item_focus);
		
		shareOptionView = findViewById(R.id.layout_share);
	}

	private void findViewAndSetClickListener(final int id) {
		findViewById(id).setOnClickListener(clickListener);
	}

	/**
	 * With no callback, any fixed item just closes the sheet. Otherwise each id maps to a key
	 * string, with the friends share reporting share_item_weixin_quan; unknown ids report nothing
	 * but still close the sheet.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (callBack == null)
				cancel();
			else{
				switch (v.getId()) {
				case R.id.share_item_weibo:
					callBack.onItemClick(v, "share_item_weibo");
					break;
				case R.id.share_item_qq:
					callBack.onItemClick(v, "share_item_qq");
					break;
				case R.id.share_item_weixin:
					callBack.onItemClick(v, "share_item_weixin");
					break;
				case R.id.share_item_weixin_friends:
					callBack.onItemClick(v, "share_item_weixin_quan");
					break;
				case R.id.share_item_qzone:
					callBack.onItemClick(v, "share_item_qzone");
					break;
				case R.id.item_focus:
					callBack.onItemClick(v, "item_focus");
					break;
				case R.id.item_fav:
					callBack.onItemClick(v, "item_fav");
					break;
				case R.id.item_jubao:
					callBack.onItemClick(v, "item_jubao");
					break;
				case R.id.item_lahei:
					callBack.onItemClick(v, "item_lahei");
					break;
				default:
					break;
				}
				cancel();
			}
		}
	};

	public interface ItemClickCallBack {
		void onItemClick(View v, String str);
	}

	/**
	 * Shows the dialog first, then slides the panel up from 1200 px below its resting position to
	 * 0 over 300 ms.
	 */
	public void showDialog() {
		show();
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialogContent, "translationY", new float[]{1200f, 0f});
		objectAnimator.setInterpolator(new DecelerateInterpolator());
		objectAnimator.setDuration(300);
		objectAnimator.start();
	}

	/**
	 * Slides the panel down 2000 px over 300 ms and only then calls Dialog.cancel, so the window
	 * stays open during the animation. Every close made by this class goes through here.
	 */
	@Override
	public void cancel() {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialogContent, "translationY", new float[]{0, 2000f});
		objectAnimator.setInterpolator(new DecelerateInterpolator());
		objectAnimator.setDuration(300);
		objectAnimator.start();
		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				MoreDialog.super.cancel();
			}
		});
	}
}
