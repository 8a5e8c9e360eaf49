/*
 * Customizes the IM chat page: it handles taps on messages and links, and renders custom messages
 * of sub type 66 whose JSON content names a messageType. getCustomViewType maps messageType "0" to
 * "4" onto view types 0 to 4, and getCustomView builds or reuses a holder-tagged row for that
 * type. needHideHead and needHideName hide the avatar and name for the card types 0 and 4. In the
 * view methods, any case not handled here falls back to the superclass.
 */
package com.fenberen.ishang.chat.custom;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.LoadingActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;

import org.json.JSONObject;

public class ChattingOperationCustom extends IMChattingPageOperateion {
	/**
	 * View type indexes for custom messages; getCustomViewType returns them and getCustomView
	 * compares its index against them.
	 */
	private static int type_ugc = 0;
	private static int type_msg = 1;
	private static int type_reply = 2;
	private static int type_catalog = 3;
	private static int type_pic_msg = 4;

	/**
	 * Number of custom view types given to the chat list, kept one above the largest index,
	 * type_pic_msg = 4.
	 */
	private static int typeCount = 5;

	/**
	 * 点击消息
	 * 
	 * @param fragment
	 * @param message
	 * @return 是否已消费事件
	 */
	@Override
	public boolean onMessageClick(Fragment fragment, YWMessage message) {
		// Set to true only for location messages and messageType "0"; replies and link cards still
		// open a page but report the click as unconsumed.
		boolean consumeEvent = false;
		if (message.getSubType() != 0) {
			if (message.getSubType() == 8) {
				// 地理位置消息
				consumeEvent = true;
				IMNotificationUtils.getInstance().showToast(fragment.getActivity(), "你点击了地理位置消息");

			} else if (message.getSubType() == 66 || message.getSubType() == 17) {
				// 自定义扩展消息
				try {
					String content = message.getMessageBody().getContent();
					// Content that is not JSON or has no messageType throws here; the catch below
					// logs it and the click stays unconsumed.
					JSONObject contentObj = new JSONObject(content);
					String messageType = contentObj.getString("messageType");
					if ("0".equals(messageType)) {
						// 动态
						consumeEvent = true;
						ActivityFuncManager.runToUgcPage(fragment.getContext(), contentObj.optString("messageData"), "chat");
					} else if ("2".equals(messageType)) {
						// 有回复
						ActivityFuncManager.runtoReplyDetail(fragment.getContext(), contentObj.optString("messageData"), "chat_reply");
					} else if ("3".equals(messageType) || "4".equals(messageType)) {
						// For types "3" and "4", messageData must be a JSON object with a url;
						// when either is missing, nothing is launched.
						JSONObject messageData = contentObj.optJSONObject("messageData");
						if (messageData != null) {
							String uri = messageData.optString("url");
							if (uri != null && !TextUtils.isEmpty(uri)) {
								// URIs starting with ishang go to LoadingActivity as intent data
								// in a new task, http links open the web page, and any other
								// scheme is ignored.
								if (uri.startsWith("ishang")) {
									Intent intent = new Intent(fragment.getContext(), LoadingActivity.class);
									intent.setData(Uri.parse(uri));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									fragment.getContext().startActivity(intent);
								} else if (uri.startsWith("http")) {
									// The page title defaults to the message summary and is
									// replaced by resName when that field is present.
									String title = message.getMessageBody().getSummary();
									if (!TextUtils.isEmpty(messageData.optString("resName"))) {
										title = messageData.optString("resName");
									}
									ActivityFuncManager.runtoWebActivty(fragment.getContext(), title, uri);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return consumeEvent;
	}

	public ChattingOperationCustom(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public String getCustomTimeString(Fragment fragment, YWConversation conversation, String originTimeString) {
		return super.getCustomTimeString(fragment, conversation, originTimeString);
	}

	/**
	 * 点击链接
	 * 
	 * @param fragment
	 * @param message
	 * @param url
	 * @param conversation
	 * @return 是否已消费事件
	 */
	@Override
	public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
		// The link is also passed as the page title, and every link click is reported as consumed.
		ActivityFuncManager.runtoWebActivty(fragment.getContext(), url, url);
		return true;
	}

	// <--------自定义消息显示------->
	@Override
	public int getCustomViewTypeCount() {
		return typeCount;
	}

	@Override
	public int getCustomViewType(YWMessage message) {
		message.getMessageBody().getContent();
		// Only sub type 66 gets custom types; for example, content {"messageType":"2"} maps to
		// type_reply (2), while an unknown value such as "7" falls through to the superclass.
		if (message.getSubType() == 66) {
			String messageType = null;
			try {
				String content = message.getMessageBody().getContent();
				JSONObject contentObj = new JSONObject(content);
				messageType = contentObj.getString("messageType");
			} catch (Exception e) {
				messageType = null;
			}
			if (TextUtils.isEmpty(messageType)) {
				return super.getCustomViewType(message);
			}
			if (messageType.equals("0")) {
				return type_ugc;
			} else if (messageType.equals("1")) {
				return type_msg;
			} else if (messageType.equals("2")) {
				return type_reply;
			} else if (messageType.equals("3")) {
				return type_catalog;
			} else if (messageType.equals("4")) {
				return type_pic_msg;
			}
		}
		return super.getCustomViewType(message);
	}

	@Override
	public View getCustomView(Fragment fragment, YWMessage message, View convertView, int index, YWContactHeadLoadHelper contactHeadLoadHelper) {
		// A reused convertView is cast to the holder for the index's type, which relies on the
		// list reusing rows only within the same view type.
		if (message.getSubType() == 66) {
			ViewHolderUGC viewHolderUgc;
			ViewHolderReply holderReply;
			if (index == type_ugc) {
				// If the JSON cannot be built, ugc stays null and the superclass renders the row;
				// if only parsing messageData fails, a blank Ugc is still shown.
				Ugc ugc = null;
				try {
					String content = message.getMessageBody().getContent();
					JSONObject contentObj = new JSONObject(content);
					ugc = new Ugc();
					ugc.parse(contentObj.optString("messageData"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ugc != null) {
					if (convertView == null) {
						viewHolderUgc = new ViewHolderUGC();
						convertView = View.inflate(fragment.getContext(), R.layout.chat_custom_ugc_zans_item, null);
						viewHolderUgc.ugcNameTV = (TextView) convertView.findViewById(R.id.ugc_name);
						viewHolderUgc.msgTv = (TextView) convertView.findViewById(R.id.tips);
						viewHolderUgc.preImg = (SimpleDraweeView) convertView.findViewById(R.id.img);
						// A view inflated without a parent may have no layout params, so they are
						// created at 320 by 80 dp; when params exist, only the width is set.
						if (convertView.getLayoutParams() != null) {
							convertView.getLayoutParams().width = AppUtils.dip2px(320f);
						} else {
							AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtils.dip2px(320f), AppUtils.dip2px(80f));
							convertView.setLayoutParams(layoutParams);
						}
						convertView.setTag(viewHolderUgc);
					} else {
						viewHolderUgc = (ViewHolderUGC) convertView.getTag();
					}
					// The first image, if any, becomes the preview.
					if (ugc.imgs != null && !ugc.imgs.isEmpty()) {
						viewHolderUgc.preImg.setImageURI(Uri.parse(ugc.imgs.get(0)));
					}
					viewHolderUgc.ugcNameTV.setText("动态：" + ugc.resName);
					viewHolderUgc.msgTv.setText(message.getMessageBody().getSummary());
					return convertView;
				}
				// 回复、消息、目录类型只显示摘要文字
			} else if (index == type_reply || index == type_msg || index == type_catalog) {
				// An empty summary skips this text row and falls back to the superclass view.
				String summary = message.getMessageBody().getSummary();
				if (!TextUtils.isEmpty(summary)) {
					if (convertView == null) {
						holderReply = new ViewHolderReply();
						TextView tv = new TextView(fragment.getContext());
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						tv.setLayoutParams(layoutParams);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						// The padding is 10 pixels at top and bottom, not dp.
						tv.setPadding(0, 10, 0, 10);
						holderReply.msg = tv;
						convertView = tv;
						convertView.setTag(holderReply);
					} else {
						holderReply = (ViewHolderReply) convertView.getTag();
					}
					String userId = UserInfoManager.getInstance().getUserInfo().newMemeberId;
					// Own messages get white text, others grey; the colour is set on every bind.
					if (message.getAuthorUserId().equals(userId)) {
						holderReply.msg.setTextColor(Color.parseColor("#ffffff"));
					} else {
						holderReply.msg.setTextColor(Color.parseColor("#555555"));
					}
					holderReply.msg.setText(summary);
					return convertView;
				}
			} else if (index == type_pic_msg) {
				try {
					String content = message.getMessageBody().getContent();
					JSONObject contentObj = new JSONObject(content);
					// getJSONObject and getString throw when messageData or its text is missing;
					// the catch logs it and the superclass view is returned instead.
					JSONObject messageData = contentObj.getJSONObject("messageData");
					if (convertView == null) {
						viewHolderUgc = new ViewHolderUGC();
						convertView = View.inflate(fragment.getContext(), R.layout.chat_custom_ugc_zans_item, null);
						viewHolderUgc.ugcNameTV = (TextView) convertView.findViewById(R.id.ugc_name);
						viewHolderUgc.msgTv = (TextView) convertView.findViewById(R.id.tips);
						viewHolderUgc.preImg = (SimpleDraweeView) convertView.findViewById(R.id.img);
						convertView.setTag(viewHolderUgc);
					} else {
						viewHolderUgc = (ViewHolderUGC) convertView.getTag();
					}
					// Unlike the UGC branch, the size is applied on every bind, reused rows
					// included.
					if (convertView.getLayoutParams() != null) {
						convertView.getLayoutParams().width = AppUtils.dip2px(320f);
					} else {
						AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AppUtils.dip2px(320f), AppUtils.dip2px(80f));
						convertView.setLayoutParams(layoutParams);
					}
					// 图片url、内容
					String iconUrl = messageData.optString("icon");
					if (!TextUtils.isEmpty(iconUrl)) {
						viewHolderUgc.preImg.setImageURI(Uri.parse(iconUrl));
					}
					viewHolderUgc.ugcNameTV.setText(message.getMessageBody().getSummary());
					viewHolderUgc.msgTv.setText(messageData.getString("text"));
					return convertView;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.getCustomView(fragment, message, convertView, index, contactHeadLoadHelper);
	}

	@Override
	public boolean needHideHead(int type) {
		// Types 0 and 4 share the card layout and show no avatar; needHideName below hides the
		// sender name for the same two types.
		if (type == type_ugc || type == type_pic_msg)
			return true;
		else
			return super.needHideHead(type);
	}

	@Override
	public boolean needHideName(int type) {
		if (type == type_ugc || type == type_pic_msg) {
			return true;
		} else {
			return super.needHideName(type);
		}
	}

	/**
	 * Holder for the card layout used by type_ugc and type_pic_msg, stored as the row's tag.
	 */
	public static class ViewHolderUGC {
		TextView ugcNameTV;
		TextView msgTv;
		SimpleDraweeView preImg;
	}

	/**
	 * Holder for the plain TextView row used by the reply, message and catalog types.
	 */
	public static class ViewHolderReply {
		TextView msg;
	}

}
