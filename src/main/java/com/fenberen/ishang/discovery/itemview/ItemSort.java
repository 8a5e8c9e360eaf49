/*
 * Shows a catalog as a titled tile with six image slots laid out in three rows of two. setData
 * stores the ItemSortData, writes the catalog name into the title, then walks the catalog's
 * children and binds each of the first six to one slot. Each bound slot loads the child's picture
 * and, when tapped, opens the target that fits the child's resource type and records an analytics
 * event. Tapping the title opens the full sort screen for the whole catalog.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Advertise;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemSortData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;

public class ItemSort extends ItemBase implements View.OnClickListener {

	/**
	 * Holds the latest bound item; it is null until setData receives a non-null object, and the
	 * title click handler reads it at tap time.
	 */
	ItemSortData data;
	private View title;
	private SimpleDraweeView first_line_left_img;
	private SimpleDraweeView first_line_right_img;
	private SimpleDraweeView second_line_left_img;
	private SimpleDraweeView second_line_right_img;
	private SimpleDraweeView third_line_left_img;
	private SimpleDraweeView third_line_right_img;

	public ItemSort(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.discovery_sort_layout, this);
		findViews();
	}

	/**
	 * Reads data.catalog directly, so it expects a catalog to be present whenever data is set.
	 */
	private void setTitle() {
		if (data != null) {
			((TextView) this.findViewById(R.id.title_name)).setText(data.catalog.resName);
		}
	}

	private void findViews() {
		title = this.findViewById(R.id.title_lay);
		first_line_left_img = (SimpleDraweeView) this.findViewById(R.id.first_line_left_img);
		first_line_right_img = (SimpleDraweeView) this.findViewById(R.id.first_line_right_img);
		second_line_left_img = (SimpleDraweeView) this.findViewById(R.id.second_line_left_img);
		second_line_right_img = (SimpleDraweeView) this.findViewById(R.id.second_line_right_img);
		third_line_left_img = (SimpleDraweeView) this.findViewById(R.id.third_line_left_img);
		third_line_right_img = (SimpleDraweeView) this.findViewById(R.id.third_line_right_img);
		// Only the title gets a listener here; the image slots get theirs in setImgAndClick, and
		// only once they have a picture.
		title.setOnClickListener(this);
	}

	@Override
	public void setData(Object object) {
		if (object != null) {
			data = (ItemSortData) object;
			setTitle();
			updateImgs();
		}
	}

	/**
	 * Children beyond index 5 are passed on but fall through to the default case of
	 * setImgAndClick, so they are never shown.
	 */
	private void updateImgs() {
		if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 0) {
			for (int i = 0; i < data.catalog.childrens.size(); i++) {
				setImgAndClick(i, data.catalog.childrens.get(i));
			}
		}
	}

	/**
	 * Maps the child index to a slot in reading order: 0 and 1 fill the first row, 2 and 3 the
	 * second, 4 and 5 the third. For example, index 3 goes to second_line_right_img, and a tap
	 * there logs "4_" plus the child's name. When the child or its picture is null or empty, the
	 * slot is not touched and keeps whatever it showed before.
	 */
	private void setImgAndClick(int postion, final ResBase res) {
		if (res != null) {
			switch (postion) {
			case 0:
				if (!TextUtils.isEmpty(res.pic)) {
					first_line_left_img.setImageURI(Uri.parse(res.pic));
					first_line_left_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							setImgItemClick(postion, res);
						}
					});
				}

				break;
			case 1:
				if (!TextUtils.isEmpty(res.pic)) {
					first_line_right_img.setImageURI(Uri.parse(res.pic));
					first_line_right_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							setImgItemClick(postion, res);
						}
					});
				}

				break;
			case 2:
				if (!TextUtils.isEmpty(res.pic)) {
					second_line_left_img.setImageURI(Uri.parse(res.pic));
					second_line_left_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							setImgItemClick(postion, res);
						}
					});
				}
				break;
			case 3:
				if (!TextUtils.isEmpty(res.pic)) {
					second_line_right_img.setImageURI(Uri.parse(res.pic));
					second_line_right_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							setImgItemClick(postion, res);
						}
					});
				}

				break;
			case 4:
				if (!TextUtils.isEmpty(res.pic)) {
					third_line_left_img.setImageURI(Uri.parse(res.pic));
					third_line_left_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							setImgItemClick(postion, res);
						}
					});
				}
				break;
			case 5:
				if (!TextUtils.isEmpty(res.pic)) {
					third_line_right_img.setImageURI(Uri.parse(res.pic));
					third_line_right_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							setImgItemClick(postion, res);
						}
					});
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Catalog-column children open the catalog detail screen with the child serialized as JSON.
	 * For advertise children, an hrefOpenType of 1 opens the link in the in-app web screen, and
	 * any other value hands the link to doWebUrl. Other types open nothing, but both analytics
	 * events are still recorded, labelled with the one-based slot number.
	 */
	private void setImgItemClick(int position, ResBase data) {
		switch (data.resType) {
		case ResBase.RES_TYPE_CATALOG_COLUMN:
			ActivityFuncManager.runtoCatalogDetail(getContext(), ((Catalog) data).toJSON(null).toString(), data.resName);
			break;
		case ResBase.RES_TYPE_ADVERTISE:
			Advertise advertise = (Advertise) data;
			if (advertise.hrefOpenType == 1) {
				ActivityFuncManager.runtoWebActivty(getContext(), advertise.resName, advertise.href);
			} else {
				ActivityFuncManager.doWebUrl(getContext(), advertise.href);
			}
			break;
		default:
			break;
		}
		AppUtils.onUMengEvent(getContext(), "activity_featured", (position + 1) + "_" + data.resName);
		CountlyHelper.recordEvent(getContext(), "activity_featured", (position + 1) + "_" + data.resName);
	}

	@Override
	public byte getType() {
		// Returns the view-type code that identifies this tile; each of the three item views here
		// returns its own value (52, 21 and 22).
		return 52;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_lay:
			// Catches any exception, including one raised when data or its catalog is still null,
			// so a tap on an unbound title only prints a stack trace.
			try {
				ActivityFuncManager.runToAllSort(getContext(), data.catalog.toJSON(null).toString(), data.flag_um);
				AppUtils.onUMengEvent(getContext(), "activity_featured_more", "点击精选分类更多");
				CountlyHelper.recordEvent(getContext(), "activity_featured_more", "点击精选分类更多");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

}
