/*
 * A list row that holds one DiyProduct, with per-row flags for edit mode and selection. It builds
 * a share link and defines equality by the product's diyId and diyUrl. getShareUrl appends
 * session, network, device, signature and user fields to the product's shareUrl on every call, so
 * each link carries a fresh timestamp.
 */
package com.fenberen.ishang.quan;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.service.UserInfoManager;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public abstract class DiyItemData extends ListData {
	public DiyProduct diyProduct;
	/**
	 * The owning screen sets this on every row at once when it enters or leaves edit mode.
	 */
	public boolean isEditing = false;
	public boolean isChecked = false;

	public DiyItemData(DiyProduct diy) {
		diyProduct = diy;
	}

	public String getShareUrl() {
		String diyUrl = null;
		// Returns null when no product is held; otherwise shareUrl must already carry a query
		// string, since every field is appended with "&".
		if(diyProduct == null) return diyUrl;
		diyUrl =  diyProduct.shareUrl;
		int sid =  NetConfig.getIntConfig("sid", 0);
		String sessionId = NetConfig.getStringConfig("sessionId","0");
		String networkType = NetworkUtil.getNetworkType(IShangApplication
				.getInstance());
		String imsi = NetConfig.getIMSI(IShangApplication.getInstance());
		SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyyMMddhhmmss");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The same timestamp string is passed to getSign and sent as the timestamp field, so the
		// two always match.
		String timestamp = myFmt2.format(now);
		String sign = NetworkManager.getInstance().getSign(
				IShangApplication.getInstance(), timestamp);
		String newMemeberId = UserInfoManager.getInstance().getUserInfo().newMemeberId;
		String phone = UserInfoManager.getInstance().getUserInfo().mobile;
		return diyUrl + "&sid=" + sid + "&sessionId=" + sessionId + "&networkType=" + networkType
				+ "&timestamp=" + timestamp + "&imsi=" + imsi +"&sign=" +sign+"&phone="+phone+"&newMemeberId="+newMemeberId;

	}
	//判断内容相等时 判断diyProduct内容相等
	@Override
	public boolean equals(Object object) { 
		// A null product on either side, or a null diyId on this side, throws inside the try; the
		// exception is caught and the result falls back to ListData's equals.
		try {
			if(object instanceof DiyItemData) {
				DiyItemData data = (DiyItemData) object;
				return diyProduct.diyId.equals(data.diyProduct.diyId) && diyProduct.diyUrl.equals(data.diyProduct.diyUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.equals(object);
	}
}
