/*
 * Builds a LinearLayout that inflates an icon and a label and can add press feedback. The
 * setClickEffect overloads install a touch listener. On ACTION_DOWN it shows the selected image
 * with white text. On ACTION_UP or ACTION_CANCEL it restores the normal image and dark text. It
 * fires the DoClick callback only when the release lands inside the view. The single-bitmap
 * overloads derive the selected image by painting the normal image's alpha mask in white.
 * setOnClickListener overloads View's method to take a DoClick, which it stores for the listeners
 * to call.
 */
package com.fenberen.ishang.sort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.ishang.R;

public class SortItemHead extends LinearLayout {

	private Context context;
	private ImageView imageView;
	private TextView textView;
	/**
	 * Stays null until setOnClickListener(DoClick) is called; while null, a release does nothing
	 * beyond restoring the look.
	 */
	private DoClick click;

	/**
	 * Every public constructor chains here first, so the views are inflated and found before any
	 * setter touches imageView or textView.
	 */
	private SortItemHead(Context context) {
		super(context);
		initView(context);
	}

	public SortItemHead(Context context, Bitmap bmp, CharSequence text) {
		this(context);
		this.setImageBitmap(bmp);
		this.setText(text);
	}

	public SortItemHead(Context context, int bmpid, CharSequence text) {
		this(context);
		this.setImageResource(bmpid);
		this.setText(text);
	}

	public SortItemHead(Context context, final Bitmap selected,
			final Bitmap normal, CharSequence text) {
		this(context);
		this.setImageBitmap(normal);
		this.setText(text);
		this.setClickEffect(selected, normal);
	}

	public SortItemHead(final Context context, final int selected,
			final int normal, CharSequence text) {
		this(context);
		this.setImageResource(normal);
		this.setText(text);
		this.setClickEffect(selected, normal);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.sort_item_head, this);
		imageView = (ImageView) this.findViewById(R.id.sort_item_icon);
		textView = (TextView) this.findViewById(R.id.sort_item_text);
	}

	public void setImageResource(int resid) {
		imageView.setImageResource(resid);
	}

	public void setImageBitmap(Bitmap bmp) {
		imageView.setImageBitmap(bmp);
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public void setText(int resid) {
		textView.setText(resid);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/**
	 * Calling setOnTouchListener replaces any earlier touch listener, so the last setClickEffect
	 * call wins.
	 */
	public void setClickEffect(final int selected, final int normal) {
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						SortItemHead.this.setImageResource(selected);
						SortItemHead.this.setTextColor(Color
								.parseColor("#ffffff"));
						// Returning true for ACTION_DOWN is what keeps the later events of the
						// same gesture coming to this listener.
						return true;
					case MotionEvent.ACTION_UP : {
						SortItemHead.this.setImageResource(normal);
						SortItemHead.this.setTextColor(Color
								.parseColor("#222222"));

						// The coordinates are local to the view. A release at x = -5, or beyond
						// getWidth(), restores the look but skips the callback.
						if (event.getX() <= SortItemHead.this.getWidth()
								&& event.getX() >= 0
								&& event.getY() <= SortItemHead.this.getHeight()
								&& event.getY() >= 0) {
							if (SortItemHead.this.click != null)
								SortItemHead.this.click.onClick();
						}
					}
						break;
					case MotionEvent.ACTION_CANCEL :
						SortItemHead.this.setImageResource(normal);
						SortItemHead.this.setTextColor(Color
								.parseColor("#222222"));
						break;
				}
				// Every action except DOWN returns false, so those events still reach the view's
				// own touch handling.
				return false;
			}
		});
	}

	public void setClickEffect(final Bitmap selected, final Bitmap normal) {
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						SortItemHead.this.setTextColor(Color
								.parseColor("#ffffff"));
						SortItemHead.this.setImageBitmap(selected);
						return true;
					case MotionEvent.ACTION_UP : {
						SortItemHead.this.setImageBitmap(normal);
						SortItemHead.this.setTextColor(Color
								.parseColor("#222222"));
						if (event.getX() <= SortItemHead.this.getWidth()
								&& event.getX() >= 0
								&& event.getY() <= SortItemHead.this.getHeight()
								&& event.getY() >= 0) {
							if (SortItemHead.this.click != null)
								SortItemHead.this.click.onClick();
						}
					}
						break;
					case MotionEvent.ACTION_CANCEL : {
						SortItemHead.this.setImageBitmap(normal);
						SortItemHead.this.setTextColor(Color
								.parseColor("#222222"));
					}
						break;
				}
				return false;
			}
		});
	}

	/**
	 * The selected image is the normal image recoloured solid white wherever it is not
	 * transparent.
	 */
	public void setClickEffect(final Bitmap normal) {
		Bitmap selected = getAlphaBitmap(normal, Color.parseColor("#ffffff"));
		setClickEffect(selected, normal);
	}

	/**
	 * Decodes the resource into a Bitmap and then goes through the Bitmap overload, so the
	 * selected state is generated rather than loaded.
	 */
	public void setClickEffect(int bmpid) {
		setClickEffect(BitmapFactory.decodeResource(context.getResources(),
				bmpid));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public interface DoClick {
		void onClick();
	}

	/**
	 * Creates a blank ARGB_8888 bitmap the same size as the source. It then draws the source's
	 * alpha mask onto it with a paint of mColor. Each pixel ends up as mColor at the source
	 * pixel's alpha, and the original colours are lost.
	 */
	public static Bitmap getAlphaBitmap(Bitmap mBitmap, int mColor) {
		Bitmap mAlphaBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas mCanvas = new Canvas(mAlphaBitmap);
		Paint mPaint = new Paint();
		mPaint.setColor(mColor);

		Bitmap alphaBitmap = mBitmap.extractAlpha();

		mCanvas.drawBitmap(alphaBitmap, 0, 0, mPaint);

		return mAlphaBitmap;
	}

	/**
	 * Overloads View.setOnClickListener with a DoClick parameter; it does not register a
	 * View.OnClickListener.
	 */
	public void setOnClickListener(DoClick click) {
		this.click = click;
	}

}
