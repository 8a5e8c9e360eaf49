/*
 * Shows the rings in one gift package and lets the user claim them. onCreate reads the SpreePage
 * that toCringList placed in a nested Bundle, fills the header, and getDetails requests the
 * package detail, turning each returned Ring into a RingChooseItemData row in datas. Then
 * getMyCring marks rows whose ring the user already owns, using CRingManager's cached list or a
 * fetch whose result arrives through onGetCrListSuccess or onGetCrListError. Claiming a row opens
 * a purchase dialog and, once it finishes, refetches the owned list so the rows update again.
 */
package com.fenberen.ishang.more.gifts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSpreeDetail;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.SpreePage;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.mine.friend.RingChooseItemData;
import com.fenberen.ishang.util.CRingManager;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftsCringListActivity extends BaseActivity implements View.OnClickListener,CRingManager.OnCringGetListener{
	private CRingManager crm;
	private ListView ringList;
	private ListAdapter listAdapter;
	private TextView desc,name,getCount;
	private SimpleDraweeView img;
	
	/**
	 * Rows shown by listAdapter; every entry is a RingChooseItemData, which updateList and
	 * onGetCrListError cast to.
	 */
	private List<ListData> datas = new ArrayList<ListData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_gift_ringlist_detail);
		setTitle("礼包详情");
		Bundle bundle = getIntent().getBundleExtra("spree");
		SpreePage spree = (SpreePage) bundle.getSerializable("spree");
		// Without a spree in the extra the activity finishes without registering with CRingManager
		// or loading anything.
		if(spree == null){
			ToastUtil.showToast("礼包数据为空了");
			finish();
		}else{
			crm = CRingManager.getInstance();
			crm.addOnCringGetListener(this);
			setTitle(spree.spreeName);
			initViews(spree);
			getDetails(spree.spreeId);
		}
	}
	
	/**
	 * Wraps the spree in a Bundle stored under the same "spree" key that onCreate reads back with
	 * getBundleExtra.
	 */
	public static void toCringList(FragmentActivity activity,SpreePage spree){
		Intent intent = new Intent(activity,GiftsCringListActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("spree", spree);
		intent.putExtra("spree", b);
		activity.startActivity(intent);
	}
	
	private void initViews(SpreePage spree){
		ringList = (ListView) findViewById(R.id.gift_ring_list);
		desc = (TextView) findViewById(R.id.gift_desc);
		name = (TextView) findViewById(R.id.product_name);
		getCount = (TextView) findViewById(R.id.product_free_flowrate);
		img = (SimpleDraweeView) findViewById(R.id.r_item4_imgbg);
		
		name.setText(spree.spreeName);
		if(!TextUtils.isEmpty(spree.img))
			img.setImageURI(Uri.parse(spree.img));
	}
	
	private void getDetails(String id){
		// The adapter is attached before the request, so the list exists while loading; rows are
		// added only in networkEnd.
		listAdapter = new ListAdapter(this, datas, ringList);
		ringList.setAdapter(listAdapter);
		
		CmdGetSpreeDetail cmd = new CmdGetSpreeDetail();
		cmd.request.spreeId = id;
		final String progressFlag = LocalDialogManager.showProgressDialog(this, "正在获取礼包详情，请稍等...");
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			
			@Override
			protected void networkEnd(Object cmdObj) {
				LocalDialogManager.closeDialog(progressFlag);
				CmdGetSpreeDetail detail = (CmdGetSpreeDetail) cmdObj;
				String req = detail.response.requirement;
				// Null requirement and image fields become empty strings before Html.fromHtml and
				// Uri.parse.
				if(req == null) req = "";
				desc.setText(Html.fromHtml(req));
				getCount.setText(detail.response.useDesc);
				String imgU = detail.response.images;
				if(imgU == null) imgU = "";
				img.setImageURI(Uri.parse(imgU));
				List<Ring> rings = detail.response.rings;
				if(rings != null){
					for(Ring r:rings){
						RingChooseItemData itemData = new RingChooseItemData(r);
						itemData.onClick = GiftsCringListActivity.this;
						// Each row gets a claim label, plus a claimed label shown once updateList
						// sets isUse.
						itemData.btnTxt = "领取";
						itemData.isUseBtnTxt = "已领取";
						datas.add(itemData);
					}
				}
				listAdapter.setData(datas);
				// Mark the rings the user already owns
				getMyCring();
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				LocalDialogManager.closeDialog(progressFlag);
				ToastUtil.showToast(resInfo == null?"礼包详情请求错误！":resInfo);
			}
		});
	}
	
	private void getMyCring(){
		// A null cached list means nothing is loaded yet, so a fetch starts and rows are updated
		// later in onGetCrListSuccess.
		List<ColorRing> list = crm.getMyCRingList();
		if(list == null)
			crm.getCRingFromService(this);
		else updateList(list);
	}

	@Override
	public void onClick(View v) {
		RingChooseItemData tag = (RingChooseItemData) v.getTag();
		// When the purchase dialog finishes, the owned list is fetched again and the rows update
		// through onGetCrListSuccess.
		LocalDialogManager.cringPurchaseDialog(tag.ring, GiftsCringListActivity.this, null, new LocalDialogManager.LocalCallInterface() {
			
			@Override
			public void onFinished(String json) {
				crm.getCRingFromService(getBaseContext());
			}
			
			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		crm.removeOnCringGetListener(this);
		super.onDestroy();
	}

	@Override
	public void onGetCrListSuccess(CmdCrList.Response response) {
		List<ColorRing> rings = response.colorRingList;
		updateList(rings);
	}
	
	/**
	 * For each owned ring, scans the rows and marks the first one whose resId matches or whose
	 * contentId equals the owned colorRingId, then stops that scan. Each visited row gets the
	 * claim label, and rows passed over also get the click listener. A null list leaves rows
	 * untouched.
	 */
	private void updateList(List<ColorRing> rings){
		if(rings == null) return;
		for(ColorRing cr:rings){
			for(ListData data:datas){
				RingChooseItemData rdata = (RingChooseItemData) data;
				rdata.btnTxt = "领取";
				if(rdata.ring.resId == cr.resId || (rdata.ring.contentId!=null && rdata.ring.contentId.equals(cr.colorRingId))){
					rdata.isUse = true;
					break;
				}
				rdata.onClick = GiftsCringListActivity.this;
			}
		}
		listAdapter.setData(datas);
	}

	@Override
	public void onGetCrListError(String msg) {
		ToastUtil.showToast("我的彩铃数据获取失败。"+msg);
		for(ListData data:datas){
			RingChooseItemData item = (RingChooseItemData) data;
			item.btnTxt = "领取";
			item.onClick = GiftsCringListActivity.this;
			}
		listAdapter.setData(datas);
	}

}
