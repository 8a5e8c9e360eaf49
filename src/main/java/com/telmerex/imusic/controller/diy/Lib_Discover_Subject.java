/*
 * A LinearLayout that shows subjects fetched page by page from the network in a pull-to-refresh
 * list, with a spinning hourglass until the first page arrives. The constructor inflates the
 * layout, and initView wires up the list, starts the spinner and asks for page 1. onRefresh resets
 * the page and onLoadMore advances it, and both go through getData to getSubjectData. The network
 * callback fills the shared diyList, passes it to the adapter and stops the list's indicators. It
 * turns load-more off at the last page, and on error it steps the page back so the next load
 * retries it.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.util.BitmapUtil;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.view.XLListView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyGetCatolog;
import com.telmerex.net.imusic.element.Subject;
import com.fenberen.imusicdiy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Discover_Subject
 * 
 */
public class Lib_Discover_Subject extends LinearLayout implements
		XLListView.IXListViewListener {

	private Activity m_context;

	public static int HOT_TYPE = 0x1;
	public static int NEW_TYPE = 0x2;

	/**
	 * All pages are gathered into this one list, and the adapter is handed this same reference, so
	 * clearing it for page 1 also empties what the adapter shows.
	 */
	private ArrayList<Subject> diyList;

	private Handler mHandler = new Handler();
	private XLListView xListView;
	private SubjectListAdapter mSubjectListAdapter;

	private QLAsyncImage asyncImage;
	/**
	 * The page number sent with each request starts at 1. onLoadMore increments it, onRefresh
	 * resets it and networkError decrements it when it is above 1.
	 */
	private int currentPage = 1;

	public Lib_Discover_Subject(Activity context) {
		super(context);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.discover_hot_lib, this,
				true);
		initView();
	}

	private void initView() {
		asyncImage = new QLAsyncImage(m_context);
		xListView = (XLListView) findViewById(R.id.xListView);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A true result from this check drops the click entirely.
				if (EventHelper.isRubbish(m_context, "diy_discover_subject", 1000)) {
					return;
				}
				// The position is shifted by one before indexing, so position 0 maps to no item
				// and position 3 opens diyList.get(2). Any position outside the list is ignored.
				if (diyList != null && diyList.size() > position - 1
						&& position -1 >= 0 && diyList.get(position - 1) != null) {
					Subject subject = diyList.get(position - 1);
					// Type "1" opens a web page built from href, and type "2" opens a detail
					// screen with title, description, id and large logo. A null type or any other
					// value does nothing.
					if (subject.type != null) {
						if (subject.type.equals("1")) {
							Intent intent = new Intent(m_context,
									DiySubjectWebActivity.class);
							intent.putExtra("name", subject.resName);
							intent.putExtra("url", subject.href);
							m_context.startActivity(intent);
						} else if (subject.type.equals("2")) {
							Intent intent = new Intent(m_context,
									SubjectDetailsActivity.class);
							intent.putExtra("tittle", subject.resName);
							intent.putExtra("desc", subject.resDesc);
							intent.putExtra("id", subject.resId);
							intent.putExtra("url", subject.bigLogo);
							m_context.startActivity(intent);
						}
					}
				}
			}
		});
		// Load-more starts enabled, and the response handler turns it off once currentPage equals
		// totalPage.
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		diyList = new ArrayList<Subject>();

		productions_loading_ll = (LinearLayout) findViewById(R.id.productions_loading_ll);
		sandglassImg = (ImageView) findViewById(R.id.sandglassImg);
		// The hourglass turns about its centre once per second and repeats without end, since -1
		// is an infinite repeat count. It stops only when a response or an error clears it.
		RotateAnimation animation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, // 相对自身
				0.5f, RotateAnimation.RELATIVE_TO_SELF, // 相对自身
				0.5f);
		animation.setRepeatCount(-1);
		animation.setDuration(1000);
		sandglassImg.setAnimation(animation);
		animation.start();

		// Page 1 is requested as soon as the view is built.
		getData();
	}

	private LinearLayout productions_loading_ll;
	private ImageView sandglassImg;

	private void getData() {
		// The adapter is created and attached on the first call only, and later refreshes reuse
		// it.
		if (mSubjectListAdapter == null) {
			mSubjectListAdapter = new SubjectListAdapter(m_context);
			xListView.setAdapter(mSubjectListAdapter);
		}

		getSubjectData();
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		getData();
	}

	class SubjectListAdapter extends BaseAdapter {
		List<Subject> diyList;

		private int persent = 0;
		Activity mContext;
		LayoutInflater inflate;

		public SubjectListAdapter(Activity context) {
			this.mContext = context;
			inflate = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setPersent(int persent) {
			this.persent = persent;
		}

		public void setData(List<Subject> diyList) {
			this.diyList = diyList;
		}

		@Override
		public int getCount() {
			return diyList == null ? 0 : diyList.size();
		}

		@Override
		public Object getItem(int position) {
			return diyList == null ? null : diyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			TextView subject_item_tittle_tv;
			TextView subject_item_content_tv;
			ImageView subject_item_img;

		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getCount is 0 while no list is set, so the list never calls getView and this
			// unchecked get is not reached in that state.
			Subject product = diyList.get(position);
			Holder holder = null;
			// On OutOfMemoryError the inflate is tried once more after System.gc. If it fails
			// again, the hosting activity is finished.
			if (convertView == null) {
				try {
					convertView = inflate.inflate(R.layout.subject_item_ll,
							parent, false);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					try {
						convertView = inflate.inflate(R.layout.subject_item_ll,
								parent, false);
					} catch (OutOfMemoryError e2) {
						mContext.finish();
					}
				}
				holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (product != null) {
				holder.subject_item_tittle_tv.setText(product.resName);
				holder.subject_item_content_tv.setText(product.resDesc);
				// The default background is set on every bind, before the image request, so it
				// shows while the image loads.
				holder.subject_item_img
						.setBackgroundResource(R.drawable.diy_discover_subject_default_bg);
				final Holder holder1 = holder;
				asyncImage.loadImage(product.logo,
						holder1.subject_item_img, new QLAsyncImage.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								// The loaded bitmap is scaled to a height of 158dp with its aspect
								// ratio kept, then shown centred without further scaling.
								if (bitmap != null) {
									Bitmap b = zoomImg(
											bitmap,
											BitmapUtil.dip2px(
													mContext, 158));
									holder1.subject_item_img
											.setScaleType(ImageView.ScaleType.CENTER);
									holder1.subject_item_img
											.setImageBitmap(b);
								}
							}
						});
			}

			return convertView;
		}

		void getHolder(View view, Holder holder) {
			holder.subject_item_tittle_tv = (TextView) view
					.findViewById(R.id.subject_item_tittle_tv);
			holder.subject_item_content_tv = (TextView) view
					.findViewById(R.id.subject_item_content_tv);
			holder.subject_item_img = (ImageView) view
					.findViewById(R.id.subject_item_img);

		}

		/**
		 * 压缩
		 * 
		 * @param bm
		 * @param newHeight
		 * @return
		 */
		public Bitmap zoomImg(Bitmap bm, int newHeight) {
			// 获得图片的宽高
			int width = bm.getWidth();
			// Both axes use the height ratio. For example, a 400x300 bitmap with newHeight 474
			// gives a scale of 1.58 and a 632x474 result.
			int height = bm.getHeight();
			// 利用计算缩放比例
			float scaleHeight = ((float) newHeight) / height;
			// 创建操作图片用的matrix对象
			Matrix matrix = new Matrix();
			// 缩放图片动作 等比例缩放
			matrix.postScale(scaleHeight, scaleHeight);
			// 创建新的图片
			Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
					true);
			return newbm;
		}
	}

	/**
	 * 获取专题数据
	 */
	private void getSubjectData() {

		CmdCrDiyGetCatolog myDiy = new CmdCrDiyGetCatolog();

		// Each request asks for the current page with 10 subjects per page.
		myDiy.request.page = currentPage;
		myDiy.request.size = 10;

		NetworkManager.getInstance().connector(m_context, myDiy,
				new QuietHandler(m_context) {
					@Override
					protected void networkEnd(Object cmdObj) {
						// Other command objects and null responses are ignored, leaving the list
						// and indicators untouched.
						if (cmdObj instanceof CmdCrDiyGetCatolog) {
							CmdCrDiyGetCatolog cmd = (CmdCrDiyGetCatolog) cmdObj;
							if (cmd.response != null) {
								// Page 1 replaces the content, while later pages append to it.
								if (currentPage == 1) {
									diyList.clear();
								}
								// A null or empty page leaves the load-more state as it was. The
								// adapter is told of every page, since page 1 clears the list it
								// shows.
								if (cmd.response.list != null
										&& cmd.response.list.size() > 0) {
									diyList.addAll(cmd.response.list);
									xListView.setPullLoadEnable(true);
								}
								mSubjectListAdapter.setData(diyList);
								mSubjectListAdapter.notifyDataSetChanged();
								if (currentPage == 1) {
									if (cmd.response.list != null && cmd.response.list.size() == 0) {
										//TODO 没有数据时
									}
								}
								// Both the refresh and load-more indicators are stopped, whichever
								// one started this request.
								onLoad();
								// With totalPage 3, load-more is disabled after the third page
								// loads. An empty page that is not the last leaves it enabled.
								if (cmd.response.totalPage == currentPage) {
									xListView.setPullLoadEnable(false);
								}
								// Only the first page swaps the loading panel for the list and
								// stops the spinner.
								if (currentPage == 1) {
									productions_loading_ll.setVisibility(View.GONE);
									xListView.setVisibility(View.VISIBLE);
									if (sandglassImg != null && sandglassImg.getAnimation() != null){
										try {
											sandglassImg.clearAnimation();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}

					@Override
					protected void networkError(Object cmdObj, String resCode,
							String resInfo) {
						// The spinner stops on any error, not only on page 1.
						if (sandglassImg.getAnimation() != null){
							sandglassImg.clearAnimation();
						}
						// This rolls back the increment from onLoadMore, so if page 3 fails the
						// counter returns to 2 and the next load-more asks for 3 again.
						if (currentPage > 1) {
							currentPage--;
						}
						onLoad();
						// The loading panel is hidden, but the list's visibility is left unchanged
						// here.
						productions_loading_ll.setVisibility(View.GONE);
						// Result code "-3" shows a message that the connection is limited to
						// Wi-Fi, worded "WLAN" on Samsung devices. Any other code, including an
						// empty one, shows a generic load failure.
						if (!TextUtils.isEmpty(resCode)
								&& resCode.equals("-3")) {
							if (android.os.Build.MANUFACTURER
									.contains("samsung")) {
								AppUtils.showToast(m_context, "仅限WLAN联网");
							} else {
								AppUtils.showToast(m_context, "仅限Wi-Fi联网");
							}
						} else {
							AppUtils.showToast(m_context, "数据加载失败！");
						}
					}
				});
	}

	/**
	 * Called after every response or error, so neither indicator is left spinning.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
}
