/*
 * Renders one comment row in the list and handles its two actions. setData binds a CommentItemData
 * into the name, floor number, time, vote count, avatar, official badge, content and quoted-reply
 * views. The vote label sends an up-vote for the bound comment and shows the returned count, and a
 * tap on the row posts a ReplyCommentClickEvent with the comment's id and user on the default
 * EventBus. Row instances are rebound to other comments, so both listeners read the data field at
 * click time.
 */
package com.fenberen.ishang.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUpResComment;
import com.telmerex.net.imusic.element.Refer;
import com.telmerex.net.util.GSONUtil;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.ReplyCommentClickEvent;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论Item
 *
 */
public class CommentItem extends ItemBase{

	private TextView name;
	private SimpleDraweeView headImg;
	private TextView row, time;
	private TextView content;
	private TextView itemUp;
	private TextView officialIcon;
	private TextView referTv;

	private CommentItemData data;


	/**
	 * Inflates comment_item into this view and caches its children once, so each bind only sets
	 * their contents.
	 */
	public CommentItem(final Context context) {
		super(context, null);
		inflate(context, R.layout.comment_item, this);
		name       = (TextView)findViewById(R.id.comment_item_name);
		time       = (TextView)findViewById(R.id.comment_item_time);
		row        = (TextView)findViewById(R.id.comment_item_row);
		content    = (TextView)findViewById(R.id.comment_item_content);
		itemUp     = (TextView)findViewById(R.id.comment_item_ding);
		officialIcon = (TextView) findViewById(R.id.comment_official_icon);
		headImg    = (SimpleDraweeView)findViewById(R.id.comment_item_headimg);
		referTv = (TextView) findViewById(R.id.comment_item_refer);

		// data is read at click time, so the vote goes to the comment bound now. Only the label
		// takes the new count, and only while the row still shows that comment; data.comment
		// keeps the old value for later binds.
		itemUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CommentItemData itemData = data;
				CmdUpResComment cmd = new CmdUpResComment();
				cmd.request.commentId = itemData.comment.id;
				cmd.request.resId     = itemData.resId;
				cmd.request.resType   = itemData.resType;
				NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
					@Override
					protected void networkEnd(Object cmdObj) {
						try {
							CmdUpResComment cmd = (CmdUpResComment)cmdObj;
							if (itemData == data) {
								itemUp.setText(String.valueOf(cmd.response.commentUpCount));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					@Override
					protected void networkError(Object cmdObj, String resCode,String resInfo) {
						ToastUtil.showToast(resInfo==null?"请求失败!":resInfo);
					}
				});
			}
		});

		// Posts the id and user of whichever comment is bound at click time to the default
		// EventBus; the row itself does nothing else on a tap.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ReplyCommentClickEvent(data.comment.id, data.comment.user));
			}
		});
	}

	@Override
	public byte getType() {
		return 20;
	}

	@Override
	public void setData(Object obj) {
		if(obj != null){
			try {
				data = (CommentItemData)obj;
				name.setText(data.comment.user);
				// Shows rowNum with the floor suffix, for example 3 becomes "3楼".
				row.setText(data.comment.rowNum + "楼");
				time.setText(data.comment.createdDate);
				itemUp.setText(String.valueOf(data.comment.commentUpCount));

				// Only avatars starting with http are loaded by URL; any other value, null
				// included, has headID mapped back to a bundled drawable through getIdbyIndex,
				// then decoded and rounded.
				if (data.comment.headImage != null && data.comment.headImage.startsWith("http")) {
					headImg.setImageURI(Uri.parse(data.comment.headImage));
				} else {
					headImg.setImageBitmap(getCircelImg(CommentItemData.getIdbyIndex(data.comment.headID)));
				}

				// 1 表示官方评论
				if (data.comment.isOfficial == 1)
					officialIcon.setVisibility(VISIBLE);
				else
					officialIcon.setVisibility(GONE);

				content.setText(data.comment.content);
				if (AppUtils.isEmpty(data.comment.refer)) {
					referTv.setVisibility(GONE);
				} else {
					referTv.setVisibility(VISIBLE);
					try {
						// refer is parsed as a JSON array of Refer, and only the first entry is
						// shown as @user, a tab, then its content.
						Type listType = new TypeToken<List<Refer>>() {
						}.getType();
						ArrayList<Refer> list = (ArrayList<Refer>) GSONUtil.getGsonInstence().fromJson(data.comment.refer, listType);
						referTv.setText("@" +list.get(0).user + "\t" + list.get(0).content);
					} catch (JsonSyntaxException jsonE) {
						jsonE.printStackTrace();
						referTv.setText("@" + data.comment.refer);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取圆形的图片
	 */
	private Bitmap getCircelImg(int id){
		// Decodes the resource at full size on every call before AppUtils.getRoundImg rounds it.
		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), id);
		return AppUtils.getRoundImg(bmp);
	}
}
