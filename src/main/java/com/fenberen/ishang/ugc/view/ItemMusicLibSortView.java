/*
 * Shows a grid of up to eight category pictures for the music library. The pictures come from a
 * catalog that the constructor requests at once. The catalog id is read from network config, and a
 * successful response fills the cells in list order. Tapping a filled cell serialises its ResBase
 * to JSON and opens RecommendMusicActivity with it. setData only stores its argument, and the grid
 * content does not depend on it.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.ugc.RecommendMusicActivity;
import com.fenberen.ishang.ugc.itemdata.ItemMusicLibSortViewData;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FrescoUtil;

import java.util.List;

public class ItemMusicLibSortView extends ItemBase {

	private View mView;
	/** gridview对象 **/
	private SimpleDraweeView item1, item2, item3, item4, item5, item6, item7, item8;

	private ItemMusicLibSortViewData date;

	public ItemMusicLibSortView(Context context) {
		super(context);
		mView = View.inflate(context, R.layout.item_sort_grid_view, this);
		// findViews must run before init, since the network callback can write into the item
		// fields that findViews assigns.
		findViews();
		init();

	}

	private void findViews() {
		item1 = (SimpleDraweeView) this.findViewById(R.id.music_choose_item_1);
		item2 = (SimpleDraweeView) this.findViewById(R.id.music_choose_item_2);
		item3 = (SimpleDraweeView) this.findViewById(R.id.music_choose_item_3);
		item4 = (SimpleDraweeView) this.findViewById(R.id.music_choose_item_4);
		item5 = (SimpleDraweeView) this.findViewById(R.id.music_choose_item_5);
		item6 = (SimpleDraweeView) this.findViewById(R.id.music_choose_item_6);
		item7 = (SimpleDraweeView) this.findViewById(R.id.music_choose_item_7);
		item8 = (SimpleDraweeView) this.findViewById(R.id.music_choose_item_8);
	}

	@Override
	public byte getType() {
		return 53;
	}

	@Override
	public void setData(Object mData) {
		if (mData != null) {
			this.date = (ItemMusicLibSortViewData) mData;
		}

	}

	void init() {
		// With a missing or non-positive config value no request is sent, and the cells keep their
		// layout defaults.
		long categaryId = NetConfig.getLongConfig("kwCategaryPublishV3",0);
		if(categaryId > 0){
			CmdGetCatalog cmd = new CmdGetCatalog();
			cmd.request.resId = categaryId;
			NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
				@Override
				protected void networkEnd(Object cmdObj) {
					CmdGetCatalog cmd = (CmdGetCatalog) cmdObj;
					// An empty or null result list leaves every cell untouched.
					if (cmd.response.resList != null && cmd.response.resList.size() > 0) {
						setCatalogData(cmd.response.resList);
					}
				}
			});
		}
	}

	public void setCatalogData(List<ResBase> data){
		// Index i fills cell i+1. With 10 entries, cells 1 to 8 are filled and entries 8 and 9
		// match no case. With 3 entries, cells 4 to 8 keep what they had.
		for(int i=0;i<data.size();i++){
			switch (i) {
				case 0:
					updateItem(item1,data.get(0));
					break;
				case 1:
					updateItem(item2,data.get(1));
					break;
				case 2:
					updateItem(item3,data.get(2));
					break;
				case 3:
					updateItem(item4,data.get(3));
					break;
				case 4:
					updateItem(item5,data.get(4));
					break;
				case 5:
					updateItem(item6,data.get(5));
					break;
				case 6:
					updateItem(item7,data.get(6));
					break;
				case 7:
					updateItem(item8,data.get(7));
					break;
			}
		}
	}
	private void updateItem(SimpleDraweeView item,ResBase resBase){
		// The entry is kept as the view tag so the click handler reads the entry bound at click
		// time.
		item.setTag(resBase);
		// Images are resized to an 88dp square; an empty pic leaves the previous image in place.
		if(!TextUtils.isEmpty(resBase.pic)){
			FrescoUtil.loadResizeImg(item,resBase.pic, AppUtils.dip2px(88), AppUtils.dip2px(88));
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped entry is serialised with toJSON and passed as the "catalog" extra.
				String data = ((ResBase) item.getTag()).toJSON(null).toString();
				if(!TextUtils.isEmpty(data)){
					Intent intent = new Intent(ItemMusicLibSortView.this.getContext(), RecommendMusicActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context
					// is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("catalog", data);
					ItemMusicLibSortView.this.getContext().startActivity(intent);
				}
			}
		});
	}
}
