/*
 * Shows one list row with a recommendation title and background image taken from the catalog in an
 * ItemRecommendData, and turns a tap on the row into navigation. setData stores the data and fills
 * the views, and the click listener built in the constructor reads that stored data later, so a
 * tap before setData does nothing. The tap looks only at the catalog's first child and branches on
 * its resource type: it opens a web page for an advertisement or an album with an h5url property,
 * opens the hot-detail screen for other albums, or shows a toast for anything else. The tap also
 * records analytics events.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Advertise;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemRecommendData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;

public class DiscoverItemRecommend extends ItemBase {

	private ItemRecommendData data;

	private TextView name;
	private SimpleDraweeView imgBg;

	@Override
	public byte getType() {
		// Row type code that sets this view apart from the other item views.
		return 5;
	}

	public void setRecommendName(String name) {
		if (name != null) {
			this.name.setText(name);
		}
	}

	public void setImgBg(String url) {
		if (url != null) {
			// A url that cannot be parsed gives a null Uri here, and a null url is skipped
			// entirely, so the previous image stays in place.
			imgBg.setImageURI(UriUtil.parseUriOrNull(url));
		}
	}

	public DiscoverItemRecommend(Context context) {
		super(context);
		View.inflate(context, R.layout.recommend_item_5, this);
		name = (TextView) findViewById(R.id.r_item5_songname);
		imgBg = (SimpleDraweeView) findViewById(R.id.r_item5_imgbg);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Returns early when clickAble() is false, so no navigation or analytics happen on
                // that tap.
                if(!clickAble()) {
                    return;
                }
				try {
					if (data != null && data.catalog != null) {
						if (data.catalog.childrens != null) {
							// Only the first child decides the action; an empty list throws here
							// and the outer catch swallows it, so the tap does nothing.
							ResBase rb = data.catalog.childrens.get(0);
							switch (rb.resType) {
								case ResBase.RES_TYPE_ADVERTISE:// 广告
									Advertise advertise = (Advertise) rb;
									// An advertisement opens only when entry equals 1 and it has a
									// non-empty href; otherwise the tap only records the event
									// below.
									if (advertise.entry == 1 && !TextUtils.isEmpty(advertise.href)) {
										ActivityFuncManager.runtoWebActivty(getContext(), advertise.resName, advertise.href);
									}
									break;
								case ResBase.RES_TYPE_CATALOG_COLUMN:// 专辑
									Catalog catalog = (Catalog) rb;
									try {
										// An h5url in the parent catalog's properties takes
										// priority over the album detail screen, and h5title falls
										// back to the catalog's resName when it is empty.
										if (data.catalog.property != null && !TextUtils.isEmpty(data.catalog.property.get("h5url"))) {
											String h5title = data.catalog.property.get("h5title");
											if (TextUtils.isEmpty(h5title)) {
												h5title = data.catalog.resName;
											}
											ActivityFuncManager.runtoWebActivty(getContext(), h5title, data.catalog.property.get("h5url"));
										} else {
											runtoHotDetail(catalog);
										}
										if (listDatas != null) {
											// The event label is the row's one-based position in
											// listDatas, then the catalog name and id, for example
											// "3_Name_1001" for the third row.
											CountlyHelper.recordEvent(getContext(), "activity_banner", listDatas.indexOf(data) + 1 + "_" + data.catalog.resName + "_" + data.catalog.resId);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case ResBase.RES_TYPE_RING_BOX:// 音乐盒
									ToastUtil.showToast("音乐盒:" + rb.resName);
									break;
								default:
									ToastUtil.showToast("Name:" + rb.resName + " resType:" + rb.resType);
									break;
							}
							// Fires for every child type once the switch finishes, including the
							// toast branches.
							AppUtils.onUMengEvent(getContext(), "page_special", data.flag_um);
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemRecommendData) obj;
			if (data.catalog != null) {
				setRecommendName(data.catalog.resName);
				setImgBg(data.catalog.pic);
			}
		}
	}

	/**
	 * Starts the detail screen through an implicit intent named by its action string and passes
	 * the catalog as a JSON string extra.
	 */
	private void runtoHotDetail(Catalog catalog){
		if (data != null){
			Intent intent = new Intent("com.fenberen.ishang.discovery.CatalogHotDetailActivity");
			intent.putExtra("catalog", catalog.toJSON(null).toString());
			getContext().startActivity(intent);
		}
	}
}
