/*
 * Shows one recommended catalog as a tappable row with name, description, listen count and icon,
 * plus a divider that callers can hide. setData fills the views from the bound catalog. The click
 * listener reads the same data field later, so taps before setData, or with no catalog, do
 * nothing. A tap opens the catalog detail page. When flag_um is set, the tap also records a UMeng
 * event and a Countly event.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemCommentForYouChildData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;

/**
 * 
 * @desc 关键字耳朵推荐卡片
 * 
 */
public class ItemCommentForyouChild extends ItemBase {
	private ItemCommentForYouChildData data;
	private TextView itemName;
	private TextView itemDesc;
	private TextView itemListen;
	private SimpleDraweeView itemIcon;
	private View divider;
	
	/**
	 * Only hides the divider; nothing in this class shows it again.
	 */
	public void hiddennDivider() {
		divider.setVisibility(GONE);
	}

	@Override
	public byte getType() {
		return 25;
	}

	public ItemCommentForyouChild(Context context) {
		super(context);
		LinearLayout.inflate(context,R.layout.item_commentforyouchild,this);
		itemName =(TextView) findViewById(R.id.commentfychild_name);
		itemDesc =(TextView) findViewById(R.id.commentfychile_desc);
		itemListen =(TextView) findViewById(R.id.commentfychild_listen);
		itemIcon = (SimpleDraweeView)findViewById(R.id.commentfychild_icon);
		divider=findViewById(R.id.divider);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (data!=null&&data.catalog!=null){
					// The catalog is passed to the detail page as its JSON string, along with
					// flag_um, which may be null here.
					ActivityFuncManager.runtoCatalogDetail(context, data.catalog.toJSON(null).toString(),data.flag_um);
					if(data.flag_um != null){
						//友盟统计
						AppUtils.onUMengEvent(getContext(), "page_commentforyouchild", data.flag_um);
						// The Countly label joins flag_um and the catalog name with an underscore,
						// e.g. flag "a" and name "b" give "a_b".
						CountlyHelper.recordEvent(getContext(), "activity_foryou", data.flag_um+"_"+data.catalog.resName);

					}
				}
			}
		});
	}

	public void setName(String name) {
		if (name!=null){
			itemName.setText(name);
		}
	}
	
	/**
	 * Counts above 99999 are shown in units of 万 (ten thousand), using integer division that drops
	 * the remainder. For example, 123456 shows "12万" and 99999 shows "99999".
	 */
	public void setListenTimes(long times) {
		String listenTimes = "";
		if(times > 99999){
			listenTimes = (times/10000)+"万";
		}else{
			listenTimes += times;
		}
		itemListen.setText(listenTimes);
	}
	@Override
	public void setData(Object obj) {
		if (obj!=null){
			data=(ItemCommentForYouChildData)obj;
			if (data.catalog!=null){
				setName(data.catalog.resName);
				setListenTimes(data.catalog.listenCount);
				itemDesc.setText(data.catalog.resDesc);
				// The icon is only replaced when pic is present; otherwise the view keeps its
				// previous image.
				if (data.catalog.pic!=null){
					itemIcon.setImageURI(Uri.parse(data.catalog.pic));
				}
			}
		}
	}

}
