/*
 * Shows the comments on one resource, named by the launching intent, and lets the user post a new
 * comment or a reply from one input box. onCreate reads the intent, binds the list and then asks
 * for page 1; each page response is merged into listData, and updateListViewUI rebinds the
 * adapter. When more pages remain, a placeholder CommentData is kept at the end of the list, and
 * the scroll listener asks for nextPage once the last row is visible. Keyboard and
 * expression-panel changes go through inputHander messages, some of them delayed. fromHtml turns
 * "[em:" markers into image tags that imgGetter resolves.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.util.BitmapUtil;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.tools.CircleImageView;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.ResNotificationCenter;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetResComments;
import com.telmerex.net.imusic.CmdReplyResComment;
import com.telmerex.net.imusic.CmdSendResComment;
import com.telmerex.net.imusic.element.Comment;
import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.util.FileUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DIYComment extends ProgressActivity {
	/**
	 * The activity itself, used as the context for every network call and inflation in this class.
	 */
	private Context comContext = this;
	
	private CommentAdapter commentAdapter;
	private PopupWindow popuWindow;
	private EditText replyBox;
	private InputMethodManager inputmanager;
	private ListView commentListView;
	
	private long resId;
	private String resName;
	private int resType;
	private String singer;
	private TextView title;
	
	/**
	 * Resource id sent with a reply; it is copied from resId when the input box is touched.
	 */
	private Long commentResID;
	private CommentData currData;
	private TextView currDing;
	// 点屏幕的x和y坐标
	private int rawX;
	private int rawY;
	private String copyContent;
	// 输入框在屏幕上的Y坐标
	private int replyBoxLocationY = 0;
	// 弹窗是否显示
	private boolean popuShowing = false;
	// 数据源
	private List<CommentData> listData = new ArrayList<CommentData>();
	private GridView expressionGv;// 表情框
	private List<ExpressionItemData> expressionDatas = new ArrayList<ExpressionItemData>();
	
	// 是否正在回复别人的评论
	private boolean isReplyComment = false;
	/**
	 * True while a page request is in flight; it stops the scroll listener from asking for the
	 * same page twice.
	 */
	private boolean updatingData = false;
	private boolean firstPage = true;
	public DIYComment() {
		
	}
	/**
	 * Message 1 hides the keyboard if it seems open, then shows the panel 100 ms later.
	 */
	protected void showExpression() {
		inputHander.sendEmptyMessage(1);
	}

	/**
	 * @param beScrol
	 *            == 2 关闭表情框并弹出键盘
	 *            beScrol==6 只关闭表情框
	 */
	protected void closeExpression(int beScrol) {
		// Only 2 and 6 are forwarded; any other value is ignored.
		switch (beScrol) {
		case 2:
			inputHander.sendEmptyMessage(2);
			break;
		case 6:
			inputHander.sendEmptyMessage(6);
			break;
		}
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// A missing extra gives resId 0 and resType 0. resName is dereferenced below, so the
		// intent must carry it.
		resId = intent.getLongExtra("resId", 0l);
		resName = intent.getStringExtra("resName");
		singer = intent.getStringExtra("singer");
		resType = intent.getIntExtra("resType", 0);
		if (singer != null && singer.trim().length() > 0) {
			// Every ".mp3" in the name is removed; for example, "song.mp3" with singer "A" gives
			// the title "song-A".
			title.setText(resName.replace(".mp3", "") + "-" + singer);
		} else {
			title.setText(resName.replace(".mp3", ""));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_comment);
		// The title must be found before getIntentData runs, because getIntentData writes into it.
		title = (TextView)findViewById(R.id.title);
		((ImageView)findViewById(R.id.diy_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getIntentData();
		
		Button commentSend = (Button) findViewById(R.id.comment_button);
		commentSend.setText("发表");// 发送评论
		commentSend.setOnClickListener(onClickListener);
		
		commentListView = (ListView) findViewById(R.id.commment_listView);
		commentAdapter = new CommentAdapter(listData);
		commentListView.setAdapter(commentAdapter);
		commentListView.setOnScrollListener(new CommentOnScrollListener());
		if(listData != null && listData.size()>0){
			closePregress();
		}
		replyBox = (EditText) this.findViewById(R.id.comment_editview);
		replyBox.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Touching the box targets the current resource and closes the panel in favour
					// of the keyboard; the call on the next line refreshes the baseline Y.
					commentResID = resId;
					closeExpression(2);
					isSoftKeyboardOpen();
				}
				return false;
			}
		});
		// 获取界面必备数据
		getListData();
	}
	
	/**
	 * Attached here to the send button; the expression branch only runs for a view that is given
	 * this listener.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			int buttonId = view.getId();
			if (buttonId == R.id.comment_button) {// 评论,回复评论 按钮
				commentOrReply();
			} else if (buttonId == R.id.comment_expression_btn) {
				showExpression();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 回复别人
	 */
	private void showSoftKeyboardReplyComment() {
		// A canReply of 0 blocks replying. Otherwise reply mode is set, so the next send goes to
		// replyComments with currData as the target.
		if (currData.canReply == 0) {
			AppUtils.showToast(getApplicationContext(), "该评论不能回复！");
		} else {
			replyBox.requestFocus();
			replyBox.setHint("回复：" + currData.user);
			isReplyComment = true;
			if (inputmanager == null) {
				inputmanager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
			}
			inputmanager.showSoftInput(replyBox, 0);
		}
	}

	/**
	 * @return true软键盘已弹出 false未弹出
	 */
	private boolean isSoftKeyboardOpen() {
		// Compares the box's current screen Y with the stored baseline. For example, if the
		// baseline is 1700 and the keyboard lifts the box to 900, then 910 < 1700 and the method
		// returns true; if the box is still near the baseline, the method records the new Y and
		// returns false.
		boolean soft = true;
		int locationS[] = new int[2];
		replyBox.getLocationOnScreen(locationS);
		Log.i("", "------------===---locationS: --Y:" + locationS[1] + "--replyBoxY:" + replyBoxLocationY);
		if (locationS[1] + 10 >= replyBoxLocationY) {
			replyBoxLocationY = locationS[1];
			soft = false;
		}
		return soft;
	}

	/**
	 * 关闭键盘
	 */
	private void hiddenInputView(View view) {
		if (inputmanager == null) {
			inputmanager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		}
		// Besides hiding the keyboard, this also leaves reply mode and restores the default hint.
		inputmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		replyBox.setHint("我来说两句");
		isReplyComment = false;
	}
	
	/**
	 * Sends a reply or a new comment depending on reply mode. The keyboard and panel close only
	 * when a request was actually sent, so validation failures leave the text in place for
	 * editing.
	 */
	private void commentOrReply() {
		boolean isCompletedSend = false;
		if (isReplyComment) {
			if (replyComments()) {
				isReplyComment = false;
				isCompletedSend = true;
			}
		} else {
			isCompletedSend = musicComment();
		}
		// 发送后关闭键盘和表情框
		if (isCompletedSend) {
			hiddenInputView(replyBox);
			closeExpression(6);
		}
	}

	/**
	 * 回复评论
	 */
	private boolean replyComments() {
		String comment = null;
		if (replyBox.getText() == null) {
			comment = null;
		} else {
			// Input is trimmed, so whitespace alone counts as empty.
			comment = replyBox.getText().toString().trim();
		}
		boolean isSendComment = true;
		if (TextUtils.isEmpty(comment)) {
			AppUtils.showToast(getApplicationContext(), "请输入歌曲评论");
			isSendComment = false;
		} else if (comment != null && comment.length() > 140) {
			AppUtils.showToast(getApplicationContext(), "输入评论不能超过140字！");
			isSendComment = false;
		} else {
			CmdReplyResComment replyResComment = new CmdReplyResComment();
			replyResComment.request.resId = commentResID;
			replyResComment.request.commentId = currData.commentId;
			replyResComment.request.content = comment;
			replyResComment.request.resType = resType;

			if (comContext == null) {
				AppUtils.showToast(getApplicationContext(), "未成功！");
				isSendComment = false;
			} else {
				// The box is cleared before the request goes out, so the text is gone even if the
				// server rejects it.
				replyBox.setText(null);
				NetworkManager.getInstance().connector(comContext, replyResComment,
						new QuietHandler(comContext) {
							@Override
							protected void networkEnd(Object cmdObj) {
								if (cmdObj instanceof CmdReplyResComment) {
									CmdReplyResComment replyResComment = (CmdReplyResComment) cmdObj;
									String info = replyResComment.response.resInfo;
									// The server's resInfo is preferred; a resCode of "0" picks
									// the success fallback, and any other code picks the failure
									// fallback.
									if (TextUtils.isEmpty(info)) {
										if ("0".equals(replyResComment.response.resCode)) {
											info = "回复评论发送成功";
										} else {
											info = "回复评论发送失败";
										}
									}
									AppUtils.showToast(getApplicationContext(), info);
									// Reloads page 1 so the new reply shows, which also resets the
									// placeholder and paging state.
									getOnePageData(1, ONE_PAGE_ROWS);
									ResNotificationCenter.getInstance().notifyObservers(replyResComment.response.resObject, 0l, 2);
								}
							}
							
							@Override
							protected void networkError(Object cmdObj, String resCode, String resInfo) {
								AppUtils.showToast(getApplicationContext(), resInfo);
							}
						});
			}
		}
		return isSendComment;
	}

	/**
	 * @return true评论已发送
	 */
	private boolean musicComment() {
		String comment = null;
		if (replyBox.getText() == null) {
			comment = null;
		} else {
			comment = replyBox.getText().toString().trim();
		}
		boolean isSendComment = true;
		if (TextUtils.isEmpty(comment)) {
			AppUtils.showToast(getApplicationContext(), "请输入歌曲评论");
			isSendComment = false;
		} else if (comment != null && comment.length() > 140) {
			AppUtils.showToast(getApplicationContext(), "输入评论不能超过140字！");
			isSendComment = false;
		} else {
			replyBox.setText(null);
			CmdSendResComment sendResComment = new CmdSendResComment();
			sendResComment.request.resId = resId;
			sendResComment.request.content = comment;
			sendResComment.request.resType = resType;

			if (comContext == null) {
				AppUtils.showToast(getApplicationContext(), "未成功！");
				isSendComment = false;
			} else {
				NetworkManager.getInstance().connector(comContext, sendResComment,
						new QuietHandler(comContext) {
							@Override
							protected void networkEnd(Object cmdObj) {
								if (cmdObj instanceof CmdSendResComment) {
									CmdSendResComment sendResComment = (CmdSendResComment) cmdObj;
									String info = sendResComment.response.resInfo;
									if (TextUtils.isEmpty(info)) {
										if ("0".equals(sendResComment.response.resCode)) {
											info = "歌曲评论发送成功";
										} else {
											info = "歌曲评论发送失败";
										}
									}
									AppUtils.showToast(getApplicationContext(), info);
									getOnePageData(1, ONE_PAGE_ROWS);
									ResNotificationCenter.getInstance().notifyObservers(sendResComment.response.resObject, 0l, 2);
								}
							}
							
							@Override
							protected void networkError(Object cmdObj, String resCode, String resInfo) {
								AppUtils.showToast(getApplicationContext(), resInfo);
							}
						});
			}
		}
		return isSendComment;
	}

	/**
	 * 复制到粘贴界面
	 * @param content
	 * @param context
	 */
	private void copy(String content, Context context) {
		// A null context makes this do nothing; the content must not be null, because it is
		// trimmed.
		if (context != null) {
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content.trim());
		}
	}

	/**
	 * Page 1 sets the adapter again, which jumps the list back to the top, while later pages only
	 * notify so the scroll position is kept. An empty list shows a toast instead. Either way,
	 * updatingData is cleared so paging can continue.
	 */
	public void updateListViewUI() {
		if (listData != null && listData.size() > 0) {
			closePregress();
			commentAdapter.setData(listData);
			if(firstPage){
				commentListView.setAdapter(commentAdapter);
			}else{
				commentAdapter.notifyDataSetChanged();
			}
		} else {
			AppUtils.showToast(this, "暂未获取到评论！");
		}
		updatingData = false;
	}
	
	public void getListData(){
		// The progress dialog is shown only when nothing is displayed yet.
		if(listData.size() <= 0){
			showPregress("数据加载中，请稍等...", true);
		}
		getOnePageData(1, ONE_PAGE_ROWS);
	}
	
	/**
	 * -1 means there are no more pages. Because the field is static, its value is shared with
	 * later instances of this activity until a page response sets it again.
	 */
	private static int nextPage = 1;
	private final int ONE_PAGE_ROWS = 10;
	private void getOnePageData(final int thePage, int maxRows){
		Log.e("", "---===---===thePage:"+thePage+"---maxRows:"+maxRows);
		// firstPage is read later by updateListViewUI to decide between resetting the list and
		// appending to it.
		if(thePage == 1){
			firstPage = true;
		}else{
			firstPage = false;
		}
		CmdGetResComments cmdgetrescomments = new CmdGetResComments();
		cmdgetrescomments.request.resId = resId;
		cmdgetrescomments.request.resType = resType;
		cmdgetrescomments.request.pageNum = thePage;
		cmdgetrescomments.request.maxRows = maxRows;
		if (comContext != null) {
			updatingData = true;
			NetworkManager.getInstance().connector(comContext, cmdgetrescomments, new QuietHandler(comContext) {
				@Override
				protected void networkEnd(Object cmdObj) {
					closePregress();
					if (cmdObj instanceof CmdGetResComments) {
						CmdGetResComments getResComments = (CmdGetResComments) cmdObj;
						if(getResComments.response != null && getResComments.response.list != null && !getResComments.response.list.isEmpty()){
							CommentData temp = null;
							// Page 1 clears the list and creates a fresh placeholder; later pages
							// first take the existing placeholder off the end so the new rows go
							// before it.
							if(thePage == 1){
								listData.clear();
								temp = new CommentData();
								temp.isLast = true;
							}else{
								temp = listData.remove(listData.size()-1);
							}
							for(Comment commentTemp:getResComments.response.list){
								listData.add(copyCommentData(commentTemp));
							}
							// Example: with totalPage 3, page 1 leaves 10 rows plus the
							// placeholder and sets nextPage to 2. Page 3 adds its rows without the
							// placeholder and sets nextPage to -1.
							if(getResComments.response.pageNum < getResComments.response.totalPage){
								listData.add(temp);
								nextPage = getResComments.response.pageNum+1;
							}else{
								nextPage = -1;
							}
						}else{
							// An empty later page keeps the rows already shown; an empty page 1
							// clears the list.
							if(thePage == 1){
								listData.clear();
							}
						}
						updateListViewUI();
					}
				}
				
				@Override
				public void networkError(Object cmdObj, String resCode, String resInfo) {
					// The flag is cleared here because updateListViewUI is not called on errors.
					closePregress();
					updatingData = false;
					AppUtils.showToast(getApplicationContext(), resInfo);
				}
			});
		}
	}
	
	/**
	 * Copies one server comment, and through recursion its whole parent chain, into view data; a
	 * null input gives null, which ends the chain.
	 */
	private CommentData copyCommentData(Comment commentTemp){
		CommentData commentData = null;
		if(commentTemp != null){
			commentData = new CommentData();
			try {
				commentData.content = commentTemp.content;
				commentData.createdDate = commentTemp.createdDate;
				commentData.source = commentTemp.source;
				commentData.user = commentTemp.user;
				commentData.userId = commentTemp.userId;
				commentData.loginAccountId = commentTemp.loginAccountId;
				commentData.commentUpCount = commentTemp.commentUpCount;
				commentData.commentId = (int)commentTemp.id;
				commentData.canUp = commentTemp.canUp;
				commentData.canReply = commentTemp.canReply;
				commentData.parent = copyCommentData(commentTemp.parent);
				commentData.headImage = commentTemp.headImage;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return commentData;
	}

	/**
	 * Loads a PNG from the assets "expression" folder and scales it to 1/16 of the screen width.
	 * For example, a 72 px image on a 1080 px screen gets a scale of 67.5 / 72 = 0.9375. Any
	 * failure returns null.
	 */
	private Bitmap getExpressionFromAssets(String expName) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getAssets().open("expression/" + expName + ".png");
			Bitmap exp = BitmapFactory.decodeStream(is);
			Matrix matrix = new Matrix();
			int width = exp.getWidth();
			int height = exp.getHeight();
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// 按屏幕宽度的1/16缩放表情
			float scale = metrics.widthPixels / 16.0f / width;
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(exp, 0, 0, width, height, matrix, true);
			// The unscaled source is recycled once the scaled copy exists.
			if (exp != null && !exp.isRecycled()) {
				exp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			FileUtils.close(is);
		}
		return bitmap;
	}
	
	/**
	 * View data for one comment row; isLast marks the placeholder that sits at the end while more
	 * pages remain.
	 */
	class CommentData {
		// 评论所属者ID
		long userId;
		// 登陆账号信息
		long loginAccountId;
		// 评论时间 (格式：yyyy-MM-dd HH:mm:ss)
		String createdDate;
		// 评论来源
		String source;
		// 评论者
		String user;
		// 评论内容
		String content;
		// 评论顶的数量
		long commentUpCount;
		// 评论是否已被使用户顶过
		int canUp;
		// 该评论是否可以回复(0不能回复)
		int canReply;
		// 该评论被评论中的实体
		CommentData parent;
		// 评论者头像url
		String headImage;
		
		long commentId;//评论id
		
		boolean isLast = false;
	}
	
	class CommentAdapter extends BaseAdapter {
		private Bitmap bm;

		private QLAsyncImage asyncImage;

		/**
		 * The adapter holds the same list object as the activity, so changes to listData show up
		 * on the next notify.
		 */
		public CommentAdapter(List<CommentData> listData) {
			data = listData;
			asyncImage = new QLAsyncImage(DIYComment.this);
			// A default avatar scaled to 48 dp square, shared by every row until a real head image
			// loads.
			bm = BitmapUtil.zoomImg(BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.diy_default_photo_icon)),
					BitmapUtil.dip2px(DIYComment.this, 48), BitmapUtil.dip2px(
							DIYComment.this, 48));
		}

		private List<CommentData> data;

		public void setData(List<CommentData> listData) {
			data = listData;
		}

		@Override
		public int getCount() {
			return data != null ? data.size(): 0;
		}

		@Override
		public CommentData getItem(int position) {
			return data != null ? data.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		private ViewHolder initHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.author=(TextView) convertView
					.findViewById(R.id.comment_item_auther);
			holder.content=(TextView) convertView
					.findViewById(R.id.comment_item_cotent);
			holder.comefrom=(TextView) convertView
					.findViewById(R.id.comment_item_comefrom);
			holder.userImg = (CircleImageView) convertView.findViewById(R.id.userImg);
			convertView.setTag(holder);
			return holder;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// An out-of-range position still returns a row, which is inflated or reused without
			// any data bound to it.
			if (getCount() == 0 || position >= getCount()) {
				convertView = convertView == null ? LayoutInflater.from(
						comContext).inflate(R.layout.diy_comment_item, parent,
						false) : convertView;
			}
			else {
				CommentData data = getItem(position);
				ViewHolder holder = null;
				// A convertView that is a RelativeLayout is not reused; a fresh row is inflated
				// instead.
				if(convertView == null || convertView instanceof RelativeLayout){
					convertView = LayoutInflater.from(comContext).inflate(R.layout.diy_comment_item, null);
					holder = initHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
					if(holder == null){
						holder = initHolder(convertView);
					}
				}
				holder.author.setText(data.user != null&& data.user.trim().length() > 0 ? data.user : "匿名");
				holder.content.setText(fromHtml(data.content != null ? data.content : ""));
				if(data.createdDate != null && !"".equals(data.createdDate)){
					// Keeps the text between the first '-' and the last ':', which drops the
					// leading year and the trailing seconds of the stored format.
					String date=data.createdDate.substring(data.createdDate.indexOf("-")+1, data.createdDate.lastIndexOf(":"));
					holder.comefrom.setText(date);
				}
				final CircleImageView icon = holder.userImg;
				// The default avatar is set first, so a recycled row does not show the previous
				// user's picture while the new one loads.
				icon.setImageBitmap(bm);
				if (data.headImage != null && !"".equals(data.headImage)) {
					asyncImage.loadImage(data.headImage, icon,
							new QLAsyncImage.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bitmap,
										String imageUrl) {
									if (bitmap != null) {
										bitmap = BitmapUtil.zoomImg(bitmap,
												BitmapUtil.dip2px(
														DIYComment.this, 48),
												BitmapUtil.dip2px(
														DIYComment.this, 48));
										icon.setImageBitmap(bitmap);
									}
								}
							});

				}
			}
			return convertView;
		}

		/**
		 * Fills the layout with the given comment and nests its parent inside it recursively, with
		 * i as the depth. Before Ice Cream Sandwich the nesting stops at depth 4; a null comment
		 * hides the layout.
		 */
		private void createOldCommentView(FrameLayout oldcommentLayout,
				CommentData data, int i) {
			if (data == null || comContext == null) {
				oldcommentLayout.setVisibility(View.GONE);
			} else {
				oldcommentLayout.setVisibility(View.VISIBLE);
				View oldview = LayoutInflater.from(comContext).inflate(
						R.layout.diy_comment_item_old, null);
				TextView auther = (TextView) oldview
						.findViewById(R.id.comment_item_old_auther);
				auther.setText(data.user != null
						&& data.user.trim().length() > 0 ? data.user : "匿名");
				auther.setBackgroundColor(0xFFF9F8E8);
				TextView content = (TextView) oldview
						.findViewById(R.id.comment_item_old_cotent);
				content.setText(fromHtml(data.content != null ? data.content : ""));
				content.setBackgroundColor(0xFFF9F8E8);
				FrameLayout oldviewLayout = (FrameLayout) oldview
						.findViewById(R.id.comment_item_oldcomment);

				// 为兼容用
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
						&& i == 4) {
					oldviewLayout.setVisibility(View.GONE);
				} else {
					createOldCommentView(oldviewLayout, data.parent, i + 1);
				}
				oldcommentLayout.removeAllViews();
				oldcommentLayout.addView(oldview);
			}
		}

		class ViewHolder {
			TextView author;
			TextView content;
			TextView comefrom;
			CircleImageView userImg;
		}

	}
	
	/**
	 * Messages 1/3 swap the keyboard for the panel and 2/4 swap the panel for the keyboard, each
	 * with a 100 ms gap between the two steps. Message 5 hides the keyboard, and message 6 hides
	 * the panel only.
	 */
	private Handler inputHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 表情框
				if (isSoftKeyboardOpen()) {
					if (inputmanager == null) {
						inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					}
					inputmanager.hideSoftInputFromWindow(replyBox.getWindowToken(), 0);
				}
				inputHander.sendEmptyMessageDelayed(3, 100);
				break;
			case 2:// 关闭表情框后弹出键盘
				if (expressionGv != null) {
					expressionGv.setVisibility(View.GONE);
				}
				inputHander.sendEmptyMessageDelayed(4, 100);
				break;
			case 3:
				expressionGv.setVisibility(View.VISIBLE);
				break;
			case 4:// 键盘
				if (inputmanager == null) {
					inputmanager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
				}
				inputmanager.showSoftInput(replyBox, 0);
				break;
			case 5:
				hiddenInputView(replyBox);
				break;
			case 6:
				if (expressionGv != null) {
					expressionGv.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

	};
	
	class ExpressionItemData{
		public String imgName;
		public String exName;
		public Bitmap exImg;
	}
	
	/**
	 * The text is HTML-escaped first, so user text cannot add tags; only the img tags inserted
	 * here remain as markup. Each marker is taken as the 7 characters starting at "[em:", for
	 * example "[em:ab]". When it matches an entry's exName, every copy of that marker is replaced.
	 */
	public Spanned fromHtml(String source) {
		source = TextUtils.htmlEncode(source);
		int indexOfExpression = source.indexOf("[em:", 0);
		String temp;
		int endIndex;
		while(indexOfExpression >= 0){
			endIndex = indexOfExpression+7;
			try {
				// A marker too close to the end makes substring throw; the catch stops the scan
				// and leaves the rest of the text unchanged.
				temp = source.substring(indexOfExpression, endIndex);
				for(ExpressionItemData ectemp:expressionDatas){
					if(ectemp.exName.equals(temp)){
						source = source.replace(temp, "<img src=\""+ectemp.imgName+"\" />");
						break;
					}
				}
				// Searching resumes after the current "[em:", so an unmatched marker is skipped
				// rather than found again.
				indexOfExpression = source.indexOf("[em:", indexOfExpression+4);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		
		}
		return Html.fromHtml(source, imgGetter, null);
	}

	/**
	 * Names starting with "zemoji_" are read from the assets "expression" folder and sized
	 * diptopx(18) on both sides. Any other source is opened as a URL on the calling thread and
	 * shown at its natural size. A failure gives a null drawable.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (null == source) {
				return null;
			}
			InputStream is = null;
			try {
				if (source.startsWith("zemoji_")) {
					is = getAssets().open("expression/"+source+".png");
					drawable = Drawable.createFromStream(is, "");
					if (null == drawable) {
						return null;
					}
					drawable.setBounds(0, 0, diptopx(18), diptopx(18));
				} else {
					URL url = new URL(source);
					drawable = Drawable.createFromStream(url.openStream(), "");
					if (null == drawable) {
						return null;
					}
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtils.close(is);
			}

			return drawable;
		}
	};
	
	private PopupWindow.OnDismissListener popuDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Only the popuShowing flag is reset here.
			popuShowing = false;
		}
	};
	
	class CommentOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount,
				int totalItemCount) {
			// The first row index equals total minus visible only when the last row is on screen.
			// For example, with 11 rows and 6 visible, the next page loads when the first visible
			// row is 5. The total of 0 check keeps an empty list from triggering a load.
			if(!updatingData && nextPage > 0){
				if(firstVisibleItem == totalItemCount - visibleItemCount && totalItemCount != 0){
					// Set before the request so that the scroll events that follow cannot start a
					// second load.
					updatingData = true;
					getOnePageData(nextPage, ONE_PAGE_ROWS);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.e("", "------===---scrollState:"+scrollState);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hides the keyboard and leaves reply mode before the normal back handling finishes the
		// activity.
		hiddenInputView(replyBox);
		super.onBackPressed();
	}
}
