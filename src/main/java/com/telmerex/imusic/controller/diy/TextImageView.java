/*
 * Draws a background image stretched over the view, an optional logo and a "song · singer" title
 * near the bottom, and the selected lyric lines as a centred block that can be dragged. Each
 * onDraw pass sizes the text in two stages. First, setFontSize(String, int) searches for a size
 * that makes the widest line about three quarters of the view width. If the block then reaches the
 * title, setFontSize(int) steps the size in 5 px increments until the block fits between the title
 * bar and the title. Both fits leave the block's edge positions in fields that the touch handlers
 * read to clamp drag offsets, and each touch move redraws.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telmerex.imusic.controller.diy.utils.ViewUtil;
import com.fenberen.imusicdiy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextImageView extends ImageView {
	private Context context;
	private Drawable srcDrawable;
	private Rect targetRect;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lyricBaseLine;
	private Bitmap logoBitmap;
	private Paint.FontMetricsInt fontMetrics;
	private int viewWidth; // 界面的宽
	private int viewHeight; // 界面的高
	/**
	 * Current lyric size in pixels; both fits change it in place, so each draw starts from the
	 * size the previous draw left.
	 */
	private float textSize = 100; // 歌词文字大小
	private List<String> selectedLyricList = new ArrayList<String>();
	private int lyricsCount; // 一共有多少条歌词
	private boolean isOddNumRows; // 所选歌词的条数是否为奇数，奇数--true；偶数--false
	private Rect lyricTextRect = new Rect();
	private Rect logoTextRect = new Rect();
	/**
	 * Widest line used by the last width fit; the fit reruns only when a different line becomes
	 * widest or the height fit has run.
	 */
	private String recordMaxStr;
	private int lyricTextRectHeight; // 歌词的高
	private boolean isSetFontSizeByHeight = false;// 根据高来设置字体大小
	private boolean isTouchMoving = false; // 是否已经滑动
	private int draggingOffsetX; // x值的偏移量
	private int draggingOffsetY; // y值的偏移量
	private int lastDraggingOffsetX; // 上一次x值的偏移量
	private int lastDraggingOffsetY; // 上一次y值的偏移量
	private int logoTextTopPosition; // 图标标题的顶部位置
	private String musicName; // 歌曲名
	private String singerName; // 歌手名
	private int logoPadding = 10; // 图片的底部空隙
	private int titleBarHeight = 50; // 标题栏的高度
	/**
	 * Step sizes of the width fit, used in the order 51, 50, 30, 10, 5; the step drops one level
	 * each time the search changes direction.
	 */
	private int textSizeOffsetOrigin = 51;
	private int textSizeOffset50 = 50;
	private int textSizeOffset30 = 30;
	private int textSizeOffset10 = 10;
	private int textSizeOffset5 = 5;
	private int textSizeRecord = textSizeOffsetOrigin; // 缩放的预设值
	private int mCurrentX;
	private int mCurrentY;
	// 记录触摸位置，用于计算和上个位置之间的偏移
	private int mPreviousX;
	private int mPreviousY;
	private int changeType = 0; // 1,上次放大; 2,上次缩小
	/**
	 * True until the width fit takes its first step; that step records the opposite direction so
	 * the step still drops from 51 to 50.
	 */
	private boolean isFirstTimeComing = true;
	private int allLyricsLeftLinePosition; // 歌词组的中心靠左位置
	private int allLyricsRightLinePosition; // 歌词组的中心靠右位置
	private int allLyricsTopLinePosition; // 歌词组顶部位置
	private int allLyricsBottomLinePosition; // 歌词组底部位置
	private int lyricHeightPadding; // 歌词组离下面图片或者上下边界的距离
	private int textSizeCount = 0;// 歌词自动缩放的计数
	/**
	 * Keys 0 to 2 hold the last three sizes tried; both fits stop when these read A, B, A with A
	 * larger than B, which marks an oscillation between two sizes.
	 */
	private HashMap<Integer, Float> recentTextSizeMap = new HashMap<Integer, Float>();// 记录最近几次缩放后的字体大小

	public TextImageView(Context context) {
		super(context);
		this.initAttribute(context, null);
	}

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttribute(context, attrs);
	}

	public TextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttribute(context, attrs);
	}

	private void initAttribute(Context context, AttributeSet attrs) {
		this.context = context;
		// Only an inflated view reads src; with the one-argument constructor srcDrawable stays
		// null, so setSrcDrawable must run before the first draw.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextImageView);
			// 获取图片资源和文本
			srcDrawable = typedArray.getDrawable(R.styleable.TextImageView_src);
			if (srcDrawable == null)
				srcDrawable = context.getResources().getDrawable(R.drawable.diy_bg);
			// 资源回收
			typedArray.recycle();
		}
		// The logo is chosen by host package name; any other package gets none, and drawLogo then
		// reserves no logo height.
		if ("com.fenberen.iting".equals(context.getPackageName())) {//爱听
			logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_show_logo_aiting);
		} else if ("com.telmerex.imusic.controller".equals(context.getPackageName())) {//爱音乐
			logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_show_logo_aiyinyue);
		} else if ("com.fenberen.ishang".equals(context.getPackageName())) {//爱上
			logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_show_logo_aishang);
		}
		// The converted value is the pixel top limit that resetDraggingOffsetXAndDraggingOffsetY
		// applies to the lyric block.
		titleBarHeight = ViewUtil.dip2px(context,titleBarHeight);
		initPaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Two percent of the height, kept as a gap between the block's bottom and the title.
		lyricHeightPadding = viewHeight / 50;
		if (targetRect == null || targetRect.width() != viewWidth || targetRect.height() != viewHeight)
			targetRect = new Rect(0, 0, viewWidth, viewHeight);
		srcDrawable.setBounds(targetRect);
		canvas.save();
		mPaint.setAlpha(255 * 4 / 5);
		srcDrawable.draw(canvas);
		canvas.restore();
		fontMetrics = mPaint.getFontMetricsInt();
		// Baseline that centres one line vertically in the view; odd counts draw their middle line
		// on it, and even counts draw the two middle lines half a line height above and below it.
		lyricBaseLine = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
		mPaint.setTextAlign(Paint.Align.CENTER);
		lyricsCount = selectedLyricList.size();
		isOddNumRows = lyricsCount % 2 != 0 ? true : false;
		// drawLogo runs first because it sets logoTextTopPosition, which the height check below
		// compares against, and it changes the paint's size and colour, which findMaxLyricString
		// and drawLyrics then set again.
		drawLogo(canvas);
		findMaxLyricString();
		int firstOrLastIndex;
		// For odd counts this is the number of lines on each side of the middle one, e.g. 5 lines
		// give 2; for even counts it is half the count, e.g. 4 lines give 2.
		if (isOddNumRows) { // 奇数
			firstOrLastIndex = (lyricsCount - 1) / 2;
			getOddAllLyricsTopLinePosition(firstOrLastIndex);
			getOddAllLyricsBottomLinePosition(firstOrLastIndex);
		} else { // 偶数
			firstOrLastIndex = lyricsCount / 2;
			getEvenAllLyricsTopLinePosition(firstOrLastIndex);
			getEvenAllLyricsBottomLinePosition(firstOrLastIndex);
		}
		// The width fit can leave the block too tall for the space above the title; the height fit
		// then takes over, and the flag makes the next draw rerun the width fit from the new size.
		if (allLyricsBottomLinePosition > logoTextTopPosition) {
			setFontSize(firstOrLastIndex);
			isSetFontSizeByHeight = true;
		}
		drawLyrics(canvas);
	}

	/**
	 * Width is judged by measureStringLength, not by pixels; on a tie the earlier line wins
	 * because the comparison is strict.
	 */
	private void findMaxLyricString() {
		String maxTextStr = "";
		for (int i = 0; i < lyricsCount; i++) {
			String currentLyric = selectedLyricList.get(i);// 获取每一行歌词
			if (measureStringLength(currentLyric) > measureStringLength(maxTextStr))
				maxTextStr = currentLyric;
		}
		// An empty or unchanged widest line skips the search and only restores textSize, which
		// drawLogo had replaced with the title size.
		if ((!TextUtils.isEmpty(maxTextStr) && !maxTextStr.equals(recordMaxStr))
				|| isSetFontSizeByHeight) {
			mPaint.setTextSize(textSize);
			mPaint.getTextBounds(maxTextStr, 0, maxTextStr.length(), lyricTextRect);
			setFontSize(maxTextStr, lyricTextRect.width());
			recordMaxStr = maxTextStr;
		} else
			mPaint.setTextSize(textSize);
	}

	private void drawLyrics(Canvas canvas) {
		mPaint.setColor(context.getResources().getColor(R.color.lyric_unselected_color));
		mPaint.setShadowLayer(3f, 2f, 2f, context.getResources().getColor(R.color.lyric_shawdow_color));
		// Outside a drag the stored offsets are clamped again, since a new size or new lines can
		// move the block's edges.
		if (!isTouchMoving)
			resetDraggingOffsetXAndDraggingOffsetY();
		int middleNum;
		if (isOddNumRows) {
			middleNum = (lyricsCount - 1) / 2;
			// The middle line (index middleNum) falls in the else branch with distance 0 and sits
			// on lyricBaseLine; the other lines step one line height per row above and below it.
			for (int i = 0; i < lyricsCount; i++) {
				int targetIndex = Math.abs(i - middleNum);
				if (i < middleNum) {
					int x = (viewWidth / 2 + draggingOffsetX);
					int y = lyricBaseLine - lyricTextRectHeight * targetIndex + draggingOffsetY;
					canvas.drawText(selectedLyricList.get(i), x, y, mPaint);
				} else {
					int x = (viewWidth / 2 + draggingOffsetX);
					int y = lyricBaseLine + lyricTextRectHeight * targetIndex + draggingOffsetY;
					canvas.drawText(selectedLyricList.get(i), x, y, mPaint);
				}
			}
		} else {
			// 偶数，整个歌词居中显示
			middleNum = lyricsCount / 2;
			for (int i = 0; i < lyricsCount; i++) {
				if (i < middleNum) {
					int targetIndex = middleNum - i - 1;
					int x = (viewWidth / 2 + draggingOffsetX);
					int y = lyricBaseLine - lyricTextRectHeight / 2 - lyricTextRectHeight * targetIndex + draggingOffsetY;
					canvas.drawText(selectedLyricList.get(i), x, y, mPaint);
				} else {
					int targetIndex = i - middleNum;
					int x = (viewWidth / 2 + draggingOffsetX);
					int y = lyricBaseLine + lyricTextRectHeight / 2 + lyricTextRectHeight * targetIndex + draggingOffsetY;
					canvas.drawText(selectedLyricList.get(i), x, y, mPaint);
				}
			}
		}
		// Clearing the shadow keeps it off the logo and title drawn at the start of the next pass.
		mPaint.setShadowLayer(0, 0, 0, 0);
	}

	private void drawLogo(Canvas canvas) {
		// Without a logo (a host package other than the three known ones) its height counts as 0.
		int logoHeight = logoBitmap == null ? 0 : logoBitmap.getHeight();
		if (logoBitmap != null)
			canvas.drawBitmap(logoBitmap, ((viewWidth - logoBitmap.getWidth()) / 2), (viewHeight - logoHeight - logoPadding), mPaint);
		// Title baseline, half a logo height above the logo's top; e.g. a 40 px logo in an 800 px
		// view with padding 10 gives 730.
		int titlePosition = viewHeight - logoHeight * 3 / 2 - logoPadding;
		// logoTextRect is measured further down, so this uses the title bounds from the previous
		// draw; on the first draw they are empty and the limit is the baseline itself.
		logoTextTopPosition = titlePosition - logoTextRect.height();// 设置最低高度位置记录
		if (!TextUtils.isEmpty(musicName) && !TextUtils.isEmpty(singerName)) {// 歌名歌手不为空
			canvas.save();
			// 将歌名和歌手重新设置大小显示
			float scale = context.getResources().getDisplayMetrics().density;
			// 12 dp converted to pixels and rounded.
			mPaint.setTextSize(12 * scale + 0.5f);
			String titleStr = musicName + " · " + singerName;

			mPaint.getTextBounds(titleStr, 0, titleStr.length(), logoTextRect);
			mPaint.setColor(context.getResources().getColor(R.color.white));
			mPaint.setAlpha(255 * 1/ 3);
			canvas.drawText(titleStr, targetRect.centerX(), titlePosition, mPaint);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mCurrentX = (int) event.getX();
		mCurrentY = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				onTouchUp();
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove();
				break;
		}
		// Returning true for every event consumes ACTION_DOWN, which makes the view receive the
		// following move and up events.
		return true;
	}

	void onTouchDown() {
		// 状态转移关系如下所示：
		// ACTION_DOWN--->isTouchMoving = false
		// ACTION_MOVE--->isTouchMoving = true
		// ACTION_UP--->isTouchMoving = false
		// onTouch{Down|Up}分别处理第一次触摸和抬起时的逻辑
		// onTouchMove处理在第一次触摸后的拖动
		isTouchMoving = false;
		mPreviousX = mCurrentX;
		mPreviousY = mCurrentY;
	}

	void onTouchMove() {
		if (isTouchMoving) {// 手指一直按在上面在拖动移动
			draggingOffsetX = mCurrentX - mPreviousX;
			draggingOffsetY = mCurrentY - mPreviousY;
		} else {// 手指刚点击上去，准备开始移动
			isTouchMoving = true;
			// The first move of a drag adds the offsets stored by the previous onTouchUp, so the
			// block continues from where it was dropped.
			draggingOffsetX = mCurrentX - mPreviousX + lastDraggingOffsetX;
			draggingOffsetY = mCurrentY - mPreviousY + lastDraggingOffsetY;
		}
		// 把歌词组限制在界面左右边界、标题栏和歌名歌手之间
		resetDraggingOffsetXAndDraggingOffsetY();
		// Setting the previous point to the current point minus the clamped offset makes the next
		// difference equal the total offset. For example, at x 130 with an offset clamped from 50
		// to 40, the previous point becomes 90, so pushing past an edge builds up no hidden
		// offset.
		mPreviousX = mCurrentX - draggingOffsetX;
		mPreviousY = mCurrentY - draggingOffsetY;
		invalidate();
	}

	/**
	 * Keeps the block's left edge at or right of 0, its right edge within viewWidth, its top at or
	 * below titleBarHeight and its bottom above the title minus lyricHeightPadding; the edges come
	 * from the last font fit.
	 */
	private void resetDraggingOffsetXAndDraggingOffsetY() {
		if (allLyricsLeftLinePosition + draggingOffsetX < 0) {
			draggingOffsetX = -allLyricsLeftLinePosition;
		}
		if (allLyricsRightLinePosition + draggingOffsetX > viewWidth)
			draggingOffsetX = viewWidth - allLyricsRightLinePosition;
		if (allLyricsTopLinePosition + draggingOffsetY < titleBarHeight)
			draggingOffsetY = -(allLyricsTopLinePosition - titleBarHeight);
		if (allLyricsBottomLinePosition + draggingOffsetY > (logoTextTopPosition - lyricHeightPadding))
			draggingOffsetY = (logoTextTopPosition - lyricHeightPadding) - allLyricsBottomLinePosition;
	}

	void onTouchUp() {
		isTouchMoving = false;
		lastDraggingOffsetX = draggingOffsetX;
		lastDraggingOffsetY = draggingOffsetY;
	}

	/**
	 * Keeps the caller's list itself and does not redraw; lines are read on the next onDraw.
	 */
	public void setSelectedLyricsList(List<String> selectedLyricList) {
		this.selectedLyricList = selectedLyricList;
	}

	/**
	 * 设置背景图片并重绘
	 */
	public void setSrcDrawable(Drawable srcDrawable) {
		this.srcDrawable = srcDrawable;
		invalidate();
	}

	private void initPaint() {
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textSize);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(255);
		mPaint.setDither(true);
		mPaint.setSubpixelText(true);
		mPaint.setFilterBitmap(false);
	}

	/**
	 * Searches recursively for a size at which textStr is no wider than three quarters of the view
	 * and at most 10 px narrower. Each call moves textSize by textSizeRecord toward that target,
	 * remeasures, and recurses until the line fits or the oscillation guard stops it;
	 * setAttrAfterSetFontSizeByWidth then stores the results.
	 */
	private void setFontSize(String textStr, int rectWidth) {
		int newViewWidth = (3 * viewWidth) / 4;
		int croppingCount = 10;
		if (!TextUtils.isEmpty(textStr)) {
			if (rectWidth > newViewWidth) {
				if (isFirstTimeComing) {
					changeType = 1;
					isFirstTimeComing = false;
				}
				// Continuing in the same direction keeps the step and reversing drops it one
				// level, e.g. shrinking from 100 to 50, growing by 30 to 80, then shrinking by 10
				// to 70.
				if (changeType != 2) {
					if (textSizeRecord > textSizeOffset50)
						textSizeRecord = textSizeOffset50;
					else if (textSizeRecord == textSizeOffset50)
						textSizeRecord = textSizeOffset30;
					else if (textSizeRecord == textSizeOffset30)
						textSizeRecord = textSizeOffset10;
					else if (textSizeRecord == textSizeOffset10)
						textSizeRecord = textSizeOffset5;
				}
				// A step that would bring the size to zero or below is not taken; the step drops a
				// level instead (it stays at 5 once there) and the next call retries.
				if ((textSize - textSizeRecord) > 0) {
					textSize = textSize - textSizeRecord;
				} else {
					if (textSizeRecord == textSizeOffset50)
						textSizeRecord = textSizeOffset30;
					else if (textSizeRecord == textSizeOffset30)
						textSizeRecord = textSizeOffset10;
					else if (textSizeRecord == textSizeOffset10)
						textSizeRecord = textSizeOffset5;
				}
				changeType = 2;
			} else {
				if (isFirstTimeComing) {
					changeType = 2;
					isFirstTimeComing = false;
				}
				if (changeType != 1) {
					if (textSizeRecord > textSizeOffset50)
						textSizeRecord = textSizeOffset50;
					else if (textSizeRecord == textSizeOffset50)
						textSizeRecord = textSizeOffset30;
					else if (textSizeRecord == textSizeOffset30)
						textSizeRecord = textSizeOffset10;
					else if (textSizeRecord == textSizeOffset10)
						textSizeRecord = textSizeOffset5;
				}
				textSize = textSize + textSizeRecord;
				changeType = 1;
			}
			mPaint.setTextSize(textSize);
			mPaint.getTextBounds(textStr, 0, textStr.length(), lyricTextRect);
			int newTextWidth = lyricTextRect.width();
			// Accepts a width not above the target and within 10 px of it, e.g. a 600 px target
			// accepts 590 to 600.
			if (!(newTextWidth <= newViewWidth && Math.abs(newTextWidth - newViewWidth) <= croppingCount)) {
				// The first three sizes only fill the history; later calls shift it and check the
				// three older sizes before recursing.
				if (textSizeCount > 2) {
					float firstElememt = recentTextSizeMap.get(0);
					float secondeElement = recentTextSizeMap.get(1);
					float thirdElement = recentTextSizeMap.get(2);
					recentTextSizeMap.put(0, secondeElement);
					recentTextSizeMap.put(1, thirdElement);
					recentTextSizeMap.put(2, textSize);
					if (firstElememt > secondeElement && firstElememt == thirdElement)
						// 防止歌词死循环
						setAttrAfterSetFontSizeByWidth();
					else {
						textSizeCount++;
						setFontSize(textStr, newTextWidth);
					}
				} else {
					recentTextSizeMap.put(textSizeCount, textSize);
					textSizeCount++;
					setFontSize(textStr, newTextWidth);
				}
			} else {
				setAttrAfterSetFontSizeByWidth();
			}
		}
	}

	/**
	 * Ends a width fit by resetting the search so the next fit starts again with step 51. It also
	 * derives line height, baseline and the block's left and right edges from the final paint size
	 * and the widest line's bounds.
	 */
	private void setAttrAfterSetFontSizeByWidth() {
		textSizeCount = 0;
		recentTextSizeMap.clear();
		textSizeRecord = textSizeOffsetOrigin;
		isFirstTimeComing = true;
		isSetFontSizeByHeight = false;
		fontMetrics = mPaint.getFontMetricsInt();
		lyricTextRectHeight = fontMetrics.bottom - fontMetrics.top;
		lyricBaseLine = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
		lyricTextRectHeight = fontMetrics.bottom - fontMetrics.top;
		allLyricsLeftLinePosition = (viewWidth - lyricTextRect.width()) / 2;
		allLyricsRightLinePosition = (viewWidth - lyricTextRect.width()) / 2 + lyricTextRect.width();
	}

	/**
	 * 根据歌词组的高度调整字体大小
	 */
	private void setFontSize(int targetIndex) {
		// The height fit moves in fixed 5 px steps. It grows while the group fits between the
		// title bar and the song title minus padding, and shrinks otherwise. It shares
		// textSizeCount and recentTextSizeMap with the width fit.
		if (allLyricsBottomLinePosition <= logoTextTopPosition - lyricHeightPadding && allLyricsTopLinePosition >= titleBarHeight) {
			textSize = textSize + textSizeOffset5;
		} else {
			textSize = textSize - textSizeOffset5;
		}
		mPaint.setTextSize(textSize);
		mPaint.getTextBounds(recordMaxStr, 0, recordMaxStr.length(), lyricTextRect);
		fontMetrics = mPaint.getFontMetricsInt();
		lyricTextRectHeight = fontMetrics.bottom - fontMetrics.top;
		if (isOddNumRows) {
			getOddAllLyricsTopLinePosition(targetIndex);
			getOddAllLyricsBottomLinePosition(targetIndex);
		} else {
			getEvenAllLyricsTopLinePosition(targetIndex);
			getEvenAllLyricsBottomLinePosition(targetIndex);
		}
		// Done only when both edges lie within 10 px inside their limits: the bottom at most 10 px
		// above the title limit and the top at most 10 px below the title bar.
		if (!(allLyricsBottomLinePosition <= logoTextTopPosition - lyricHeightPadding 
				&& Math.abs(allLyricsBottomLinePosition - (logoTextTopPosition - lyricHeightPadding)) <= 10
				&& allLyricsTopLinePosition >= titleBarHeight
				&& Math.abs(allLyricsTopLinePosition - titleBarHeight) <= 10)) {
			if (textSizeCount > 2) {
				float firstElememt = recentTextSizeMap.get(0);
				float secondeElement = recentTextSizeMap.get(1);
				float thirdElement = recentTextSizeMap.get(2);
				recentTextSizeMap.put(0, secondeElement);
				recentTextSizeMap.put(1, thirdElement);
				recentTextSizeMap.put(2, textSize);
				// On oscillation the loop keeps the current size and recomputes baseline, line
				// height and horizontal edges, as the end of a width fit does.
				if (firstElememt > secondeElement && firstElememt == thirdElement) {
					textSizeCount = 0;
					recentTextSizeMap.clear();
					fontMetrics = mPaint.getFontMetricsInt();
					lyricBaseLine = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
					lyricTextRectHeight = fontMetrics.bottom - fontMetrics.top;
					allLyricsLeftLinePosition = (viewWidth - lyricTextRect.width()) / 2;
					allLyricsRightLinePosition = (viewWidth - lyricTextRect.width()) / 2 + lyricTextRect.width();
					return;
				}
			} else
				recentTextSizeMap.put(textSizeCount, textSize);
			textSizeCount++;
			setFontSize(targetIndex);
		}
	}

	/**
	 * 偶数歌词组顶部位置
	 */
	private void getEvenAllLyricsTopLinePosition(int targetIndex) {
		// Ascent line of the topmost row: its baseline, lyricBaseLine minus h/2 minus h times
		// (targetIndex minus 1), plus fontMetrics.ascent, written using h = bottom minus top.
		allLyricsTopLinePosition = lyricBaseLine - lyricTextRectHeight / 2 - lyricTextRectHeight * targetIndex - (fontMetrics.top - fontMetrics.ascent) + fontMetrics.bottom;
	}

	/**
	 * 偶数歌词组底部位置
	 */
	private void getEvenAllLyricsBottomLinePosition(int firstOrLastIndex) {
		// Bottom of the lowest row: its baseline, h/2 plus h times (count/2 minus 1) below
		// lyricBaseLine, plus fontMetrics.bottom.
		allLyricsBottomLinePosition = lyricBaseLine + lyricTextRectHeight / 2 + lyricTextRectHeight * (firstOrLastIndex - 1) + fontMetrics.bottom;
	}

	/**
	 * 奇数歌词组底部位置
	 */
	private void getOddAllLyricsBottomLinePosition(int targetIndex) {
		// Bottom of the lowest row, targetIndex lines below the middle one, plus
		// fontMetrics.bottom.
		allLyricsBottomLinePosition = lyricBaseLine + lyricTextRectHeight * targetIndex + fontMetrics.bottom;
	}

	/**
	 * 奇数歌词组顶部位置
	 */
	private void getOddAllLyricsTopLinePosition(int firstOrLastIndex) {
		// Ascent line of the topmost row, firstOrLastIndex lines above the middle one; the extra h
		// and the top and ascent terms reduce to that baseline plus fontMetrics.ascent.
		allLyricsTopLinePosition = lyricBaseLine - lyricTextRectHeight * (firstOrLastIndex + 1) - (fontMetrics.top - fontMetrics.ascent) + fontMetrics.bottom;
	}

	/**
	 * 设置显示的歌曲名和歌手名
	 */
	public void setMusicNameAndSingerName(String musicName, String singerName) {
		// Both names must be non-empty for drawLogo to draw the title; nothing is redrawn here.
		this.musicName = musicName;
		this.singerName = singerName;
	}

	/**
	 * 测量文字长度，1个汉字占2个单位
	 */
	public int measureStringLength(String value) {
		int valueLength = 0;
		// Characters in the range U+0391 to U+FFE5, which covers CJK ideographs and full-width
		// forms, count 2 and all others count 1; e.g. two ideographs plus "ab" give 6.
		String chinese = "[\u0391-\uFFE5]";
		String character;
		for (int i = 0; i < value.length(); i++) {
			character = value.substring(i, i + 1);
			if (character.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}

}
