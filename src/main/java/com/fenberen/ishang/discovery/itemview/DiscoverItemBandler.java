/*
 * Shows a row with two banner images taken from the first two children of a bound catalog. A click
 * on either image routes by that child's resource type to a detail page, a toast or a web page,
 * and then records two analytics events. Clicks do nothing until setData has stored data, because
 * onClick reads the stored catalog. With fewer than two children, any image without a child keeps
 * whatever it showed before.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Advertise;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemBandlerData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;

public class DiscoverItemBandler extends ItemBase implements View.OnClickListener {

	private SimpleDraweeView img1, img2;

	private ItemBandlerData data;

	/**
	 * Fixed row-type code; the item views in this package return 1, 6, 4 and 14.
	 */
	public byte getType() {
		return 1;
	}

	public DiscoverItemBandler(Context context) {
		super(context, null);

		inflate(context, R.layout.recommend_item_1, this);

		img1 = (SimpleDraweeView) findViewById(R.id.r_item1_img1);
		img2 = (SimpleDraweeView) findViewById(R.id.r_item1_img2);

		img1.setOnClickListener(this);
		img2.setOnClickListener(this);

	}

	/**
	 * The cast throws if obj is not ItemBandlerData. Children beyond index 1 are ignored, and an
	 * empty child list leaves both images untouched.
	 */
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemBandlerData) obj;

			if (data != null && data.catalog != null) {
				if (data.catalog.childrens.size() > 0)
					setImgItemAction(img1, data.catalog.childrens.get(0));

				if (data.catalog.childrens.size() > 1)
					setImgItemAction(img2, data.catalog.childrens.get(1));

			}
		}

	}

	/**
	 * A null child leaves the image as it was.
	 */
	private void setImgItemAction(SimpleDraweeView img, ResBase data) {
		if (data != null) {
			img.setImageURI(Uri.parse(data.pic));
		}
	}

	/**
	 * position is the 1-based slot (1 or 2), used only in analytics labels such as "2_name". The
	 * Catalog and Advertise casts depend on resType matching the object's real class. The events
	 * at the end are recorded for every type, including the toast cases.
	 */
	private void setImgItemClick(int position, ResBase data) {

		switch (data.resType) {
		case ResBase.RES_TYPE_CATALOG_COLUMN:
			ActivityFuncManager.runtoHotDetail(getContext(), ((Catalog) data).toJSON(null).toString(), data.resName);
			break;
		case ResBase.RES_TYPE_RING_BOX:
			ToastUtil.showToast("音乐盒:" + data.resName);
			break;
		case ResBase.RES_TYPE_ADVERTISE:
			Advertise ad = (Advertise) data;
			// An hrefOpenType of 1 opens the link in an in-app web page; any other value passes
			// the URL to doWebUrl.
			if (ad.hrefOpenType == 1)
				// 应用内
				ActivityFuncManager.runtoWebActivty(getContext(), ad.resName, ad.href);
			else
				// 应用外
				ActivityFuncManager.doWebUrl(getContext(), ad.href);
			break;
		default:
	        ToastUtil.showToast("Name:"+data.resName+ " "+"resType:"+data.resType);
			break;
		}

		AppUtils.onUMengEvent(getContext(), "page_banner", position + "_" + data.resName);
		CountlyHelper.recordEvent(getContext(), "activity_album", position + "_" + data.resName);
	}

	@Override
	public void onClick(View v) {

		// Any exception, such as a failed cast in setImgItemClick, is printed and swallowed, so a
		// click never escapes to the caller.
		try {
			if (data != null && data.catalog != null) {
				switch (v.getId()) {
				case R.id.r_item1_img1:
					// These size checks match the ones in setData, so a click only acts on an
					// image that a child was shown for.
					if (data.catalog.childrens.size() > 0)
						setImgItemClick(1, data.catalog.childrens.get(0));
					break;
				case R.id.r_item1_img2:
					if (data.catalog.childrens.size() > 1)
						setImgItemClick(2, data.catalog.childrens.get(1));
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
