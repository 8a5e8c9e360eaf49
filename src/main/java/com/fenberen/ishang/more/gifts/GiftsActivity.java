/*
 * Shows a list of gift packages fetched from the server and lets the user open or claim each one.
 * onCreate registers with GiftsSubscribeManager and calls getProducts, which fills listData and
 * the adapter; for entries with spreeType 1, getDiy sends a second request whose product decides
 * that row's claim button. The adapter is rebuilt from listData whenever a product arrives or a
 * subscription succeeds. Taps on a row's image or button go through GiftsAdapter.onClick to jumpTo
 * or subscribe, and onDestroy removes the listener added in onCreate.
 */
package com.fenberen.ishang.more.gifts;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSpreeList;
import com.telmerex.net.imusic.CmdSubscribeProductInfo;
import com.telmerex.net.imusic.element.SpreePage;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftsActivity extends BaseActivity implements OnGiftsSubscribedListener{
	private ListView listView;
	private GiftsAdapter adapter;
	/**
	 * Holds the spree entries last received; the adapter is cleared and refilled from this list
	 * after each update, so rows reflect changes made to its elements.
	 */
	private List<SpreePage> listData = new ArrayList<SpreePage>();
	/**
	 * Text-size and colour spans shared by every button label the adapter builds, always applied
	 * to the part after the first space; created in onCreate before the adapter exists.
	 */
	private AbsoluteSizeSpan size;
	private ForegroundColorSpan color;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_listview);
		size = new AbsoluteSizeSpan(AppUtils.dip2px(12));
		color = new ForegroundColorSpan(Color.parseColor("#F5F000"));
		// Registered so claims made through GiftsSubscribeManager update this list; onDestroy
		// removes it again.
		GiftsSubscribeManager.addOnGiftsSubscribedListener(this);
		listView = (ListView) findViewById(R.id.dis_listview);
		adapter = new GiftsAdapter(this);
		listView.setAdapter(adapter);
		setTitle("快玩礼包");
		setActionVisibility(View.INVISIBLE);
		getProducts();
	}
	
	private void getProducts(){
		// This progress is closed by hiddenProgress in networkEnd and by hiddenProgressTop in
		// networkError.
		showProgress("正在获取礼包数据，请稍等...");
		CmdGetSpreeList cmd = new CmdGetSpreeList();
		NetworkManager.getInstance().connector(GiftsActivity.this, cmd, new QuietHandler(
				GiftsActivity.this) {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void networkEnd(Object cmdObj) {
				GiftsActivity.this.hiddenProgress();
				CmdGetSpreeList cmd = ((CmdGetSpreeList) cmdObj);
				List<SpreePage> result = cmd.response.spreeLists;
				
				// A null or empty response leaves listData and the adapter as they were and only
				// shows a toast.
				if(result == null)
					ToastUtil.showToast("暂无礼包数据！");
				else if(result.size() == 0)
					ToastUtil.showToast("暂无礼包数据！");
				else{
					// The response is copied into listData before the adapter is touched, because
					// getDiy callbacks later rebuild the adapter from listData.
					listData.clear();
					for(SpreePage sp: result)
						listData.add(sp);
					
					if (adapter != null) {
						adapter.clear();
					}
					
					// Gifts of type 1 need their product info loaded separately
					for(SpreePage pro: listData){
						// getDiy runs asynchronously; until its product arrives, getView shows
						// this row's button disabled with a loading label.
						if(pro.spreeType == 1)
							getDiy(pro);
						if(adapter != null)
							adapter.add(pro);
					}
					
				}
			}
			
			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				GiftsActivity.this.hiddenProgressTop();
				ToastUtil.showToast(resInfo == null?"请求错误":resInfo);
			}
		});
	}
	
	private void getDiy(final SpreePage spree){
		CmdSubscribeProductInfo cmd = new CmdSubscribeProductInfo();
		// Asks for product info of type 3; the response's result becomes the pro of the captured
		// spree.
		cmd.request.productType = 3;
		NetworkManager.getInstance().connector(GiftsActivity.this, cmd, new QuietHandler(GiftsActivity.this) {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void networkEnd(Object cmdObj) {
				CmdSubscribeProductInfo cmd = ((CmdSubscribeProductInfo) cmdObj);
				CmdSubscribeProductInfo.Product product = cmd.response.result;
				// Sets the product on the captured entry, then rebuilds the adapter from listData
				// so getView redraws the buttons; the loop also assigns it to any type-1 entry
				// with the same spreeId.
				spree.pro = product;
				if(adapter != null){
					adapter.clear();
					for(SpreePage sp: listData){
						if(sp.spreeId == spree.spreeId && sp.spreeType == 1)
							sp.pro = product;
						adapter.add(sp);
					}
				}
			}
			
			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				ToastUtil.showToast(resInfo == null?"请求错误":resInfo);
			}
		});
	}
	
	/**
	 * Array adapter over SpreePage rows, given layout id 0 because getView inflates
	 * more_gifts_item itself; it also handles clicks on each row's image and button, which carry
	 * their SpreePage as the view tag.
	 */
	private class GiftsAdapter extends ArrayAdapter<SpreePage> implements View.OnClickListener{
		
		public GiftsAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below is set on each call to keep a reused
			// row from showing a previous entry's image, text or enabled state.
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.more_gifts_item, parent, false);
			
			SpreePage pro = getItem(position);
			SimpleDraweeView pic = (SimpleDraweeView) convertView.findViewById(R.id.r_item4_imgbg);
			if(pro.img != null)
				pic.setImageURI(Uri.parse(pro.img));
			else
				pic.setImageResource(R.drawable.mobg);
			pic.setTag(pro);
			pic.setOnClickListener(this);
			
			Button btn = (Button)convertView.findViewById(R.id.btn_subscribe);
			btn.setTag(pro);
			// Type 1 has three button states: product not loaded yet (disabled, loading label),
			// already subscribed (isSubscribe 1, disabled) or claimable (enabled with listener).
			// Other types always get an enabled button built from the spree's own texts.
			if(pro.spreeType == 1){
				if(pro.pro != null){
					btn.setText(btnTxt(pro.pro));
					if(pro.pro.isSubscribe == 1)
						btn.setEnabled(false);
					else{
						btn.setEnabled(true);
						btn.setOnClickListener(this);
					}
				}else{
					btn.setText("加载中...");
					btn.setEnabled(false);
				}
			}else{
				btn.setText(btnTxt(pro));
				btn.setEnabled(true);
				btn.setOnClickListener(this);
			}
			
			return convertView;
		}
		
		/**
		 * Builds the claim label from a product: the fixed claim word, a space, then the price
		 * with a per-use unit when priceType is 1 and a per-month unit otherwise. The spans cover
		 * only the price part, from get.length()+1; for price 5 and priceType 1 the text has 9
		 * characters and the spans cover 5 to 9.
		 */
		private SpannableString btnTxt(CmdSubscribeProductInfo.Product pro){
			SpannableString span = null;
			if(pro.isSubscribe == 1){
				span = new SpannableString("已领取");
			}else{
				String get = "马上领取";
				String btnTxt = get + " " + (pro.priceType == 1?pro.price+"元/次":pro.price + "元/月");
				span = new SpannableString(btnTxt);
				span.setSpan(size, get.length()+1, btnTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(color, get.length()+1, btnTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			return span;
		}
		
		/**
		 * Joins buttonTextW and buttonTextY with a space, using a single space for either one when
		 * null, and styles the part after the first text. With both null the text is three spaces,
		 * start is 2 and end is 3.
		 */
		private SpannableString btnTxt(SpreePage spree){
			String btw = spree.buttonTextW;
			String bty = spree.buttonTextY;
			btw = btw == null?" ":btw;
			bty = bty == null?" ":bty;
			String btnTxt = btw + " " + bty;
			int end = btnTxt.length();
			int start = btw.length()+1;
			SpannableString span = new SpannableString(btnTxt);
			span.setSpan(size, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(color, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}
		
		@Override
		public void onClick(View v) {
			// The button path claims the loaded product for type 1 and navigates otherwise; the
			// image path logs an analytics event and always navigates.
			if(v.getId() == R.id.btn_subscribe){
				SpreePage pro = (SpreePage) v.getTag();
				if(pro.spreeType == 1 && pro.pro != null)
					subscribe(pro.pro);
				else
					jumpTo(pro);
			}else if(v.getId() == R.id.r_item4_imgbg){
				SpreePage pro = (SpreePage) v.getTag();
				AppUtils.onUMengEvent(getContext(), "activity_package_pic", "点击礼包列表页的图片");
				jumpTo(pro);
			}
		}
		
	}
	
	/**
	 * Chooses a destination by spreeType: 1 with a loaded product opens GiftDetailActivity, 0
	 * opens h5Url through doWebUrl when h5Type is 1 or in the in-app web screen otherwise, and 2
	 * opens GiftsCringListActivity; any other case does nothing.
	 */
	private void jumpTo(SpreePage pro){
		if(pro.spreeType == 1 && pro.pro != null){
			GiftDetailActivity.showDetail(GiftsActivity.this, pro.pro);
		}else if(pro.spreeType == 0){
			if(pro.h5Type == 1)
				ActivityFuncManager.doWebUrl(GiftsActivity.this, pro.h5Url);
			else
				ActivityFuncManager.runtoWebActivty(GiftsActivity.this, pro.spreeName, pro.h5Url, pro.canShare, pro.img);
		}else if(pro.spreeType == 2){
			GiftsCringListActivity.toCringList(GiftsActivity.this, pro);
		}
	}
	
	/**
	 * Claims only when the current user has a mobile number; otherwise a login dialog is shown,
	 * and a successful login calls subscribe again with the same product, which rechecks the user.
	 */
	private void subscribe(final CmdSubscribeProductInfo.Product product){
		final UserInfo info = UserInfoManager.getInstance().getUserInfo();
		DialogManager.OnPhoneLoginListener onLogin = new DialogManager.OnPhoneLoginListener() {
			
			@Override
			public void onLoginSuccess(UserInfo data) {
				subscribe(product);
			}
			
			@Override
			public void onLoginError(String code,String msg) {
				ToastUtil.showToast(msg);
			}
		};
		if(info != null && !TextUtils.isEmpty(info.mobile)){
			AppUtils.onUMengEvent(this, "activity_package_list_button", "点击礼包列表页的领取按钮");
			GiftsSubscribeManager.giftsSubscribe(GiftsActivity.this, product);
		}
		else
			DialogManager.showLoginDialog(this, onLogin);
	}
	
	@Override
	protected void onDestroy() {
		GiftsSubscribeManager.removeOnGiftsSubscribedListener(this);
		super.onDestroy();
	}

	/**
	 * Called by GiftsSubscribeManager after a successful claim: every type-1 entry in listData
	 * gets this product, marked subscribed, and the adapter is rebuilt so those buttons render
	 * disabled.
	 */
	@Override
	public void onGiftsSubscribeSuccess(CmdSubscribeProductInfo.Product pro) {
		if(adapter != null){
			adapter.clear();
			for(SpreePage p:listData){
				if(p.spreeType == 1){
					p.pro = pro;
					p.pro.isSubscribe = 1;
				}
				adapter.add(p);
			}
				
		}
	}
}
