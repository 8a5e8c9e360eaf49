/*
 * Binds one bullet-comment row and handles its three click targets. setData copies author, text,
 * location and time, avatar, level icon, quoted reply, like count and like state from the comment
 * model. A tap on the avatar opens the author's page. A tap on the like count sends
 * CmdUpResComment, and the response is written back into the view and the model. A tap anywhere
 * else posts a ReplyDanmuCommentClickEvent. Every click path reads data, so setData must have run
 * first.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUpResComment;
import com.telmerex.net.imusic.element.Refer;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.ReplyDanmuCommentClickEvent;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.itemdata.ItemVideoShowCommentData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.TextViewClickable;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.LevelHeadView;

import de.greenrobot.event.EventBus;

public class ItemVideoShowComment extends ItemBase implements View.OnClickListener {
    private TextView refer;
	private TextView name, time, ding, content;
	private LevelHeadView headImg;
	private TextView sexAge;
	private ImageView levelIconImg;
	
	
	/**
	 * This is the row's current model. The like callbacks change it in place, so the count and
	 * hasZan survive a rebind.
	 */
	private ItemVideoShowCommentData data;

	public ItemVideoShowComment(Context context) {
		super(context);
		View.inflate(context, R.layout.video_show_danmu_comment_item, this);
		
		name = (TextView) findViewById(R.id.comment_item_name);
		time = (TextView) findViewById(R.id.comment_item_time);
		ding = (TextView) findViewById(R.id.comment_item_ding);
		content = (TextView) findViewById(R.id.comment_item_content);
		headImg = (LevelHeadView) findViewById(R.id.comment_item_headimg);
		sexAge = (TextView) findViewById(R.id.comment_item_sex_and_age);
		levelIconImg = (ImageView) findViewById(R.id.comment_item_level_img);
		refer = (TextView) findViewById(R.id.comment_item_refer);
		
		ding.setOnClickListener(this);
		headImg.setOnClickListener(this);
		this.setOnClickListener(this);
	}
	
	//点赞
	private void doUpComment() {
		CmdUpResComment cmd = new CmdUpResComment();
		// The request targets the comment that is bound when the like is tapped.
		cmd.request.commentId = this.data.comment.id;
		NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
			
			@Override
			protected void networkEnd(Object cmdObj) {
				// On success the count from the server replaces the shown count and the model
				// count, and the row is marked as liked.
				CmdUpResComment up = (CmdUpResComment) cmdObj;
				ding.setText(""+up.response.commentUpCount);
				data.comment.commentUpCount = up.response.commentUpCount;
				ding.setSelected(true);
				data.hasZan = true;
			}
			
			protected void networkError(Object cmdObj,
					String resCode, String resInfo) {
				super.networkError(cmdObj, resCode, resInfo);
				ToastUtil.showToast(resInfo);
				data.hasZan = false;
			}
			
		});
	}

	@Override
	public void setData(Object mData) {
		if (mData != null) {
			// One try covers all bindings. If any step throws, for example on a null comment, the
			// trace is printed and the views after it keep the previous row's values.
			try {
				this.data = (ItemVideoShowCommentData) mData;
				this.name.setText(this.data.comment.user);
				this.content.setText(this.data.comment.content);
				// An empty city shows only the date; otherwise the text reads "city . date", such
				// as "X . Y".
				if(AppUtils.isEmpty(this.data.comment.city)){
					this.time.setText(this.data.comment.createdDate);
				} else {
					this.time.setText(this.data.comment.city + " . " + this.data.comment.createdDate);
				}
				this.setHeadImg();
				this.setLevel();
				this.setRefer();
				this.ding.setText(""+data.comment.commentUpCount);
				// The selected state of the like view follows hasZan, which lets a recycled row
				// show the right state.
				ding.setSelected(data.hasZan);
				UITools.updateSexAndAge(sexAge, this.data.comment.gender, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void setRefer() {
		// Only the first refer entry is shown; a null or empty list hides the line.
		if(this.data.comment.refer != null && !this.data.comment.refer.isEmpty()) {
			refer.setVisibility(View.VISIBLE);
			final Refer mRefer = this.data.comment.refer.get(0);
			// The text is "@user", a tab, then the quoted content. Both spans cover "@user" only:
			// for user "abc" they run from 0 to 4.
			SpannableString ss = new SpannableString("@" + mRefer.user + "\t" + mRefer.content);
            ss.setSpan(new TextViewClickable(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityFuncManager.runToUserPage(getContext(), mRefer.memberId, "弹幕评论回复");
                }
            }), 0, ("@" + mRefer.user).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#99ffc000")), 0, ("@" + mRefer.user).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            refer.setText(ss);
            // Without LinkMovementMethod the clickable span would not receive taps.
            refer.setMovementMethod(LinkMovementMethod.getInstance()); 
		} else {
			refer.setVisibility(View.GONE);
		}
	}

	private void setLevel() {
		this.levelIconImg.setImageResource(LevelHeadView.getLevelIconResId(this.data.comment.userLevel));
	}
	
	private void setHeadImg() {
		headImg.setHeadImage(data.comment.headImage);
		headImg.setIsAuthor(data.comment.isAuthor);
	}


	@Override
	public byte getType() {
		return 61;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_item_headimg:
			ActivityFuncManager.runToUserPage(getContext(), this.data.comment.newMemberId, "视频动态评论列表");
			break;
		case R.id.comment_item_ding:
			doUpComment();
			break;
		// Only the like view, the avatar and the row itself have this listener, so the default
		// case is a tap on the row.
		default:
			EventBus.getDefault().post(new ReplyDanmuCommentClickEvent(this.data.comment.id, this.data.comment.user));
			break;
		}
		
	}

}
