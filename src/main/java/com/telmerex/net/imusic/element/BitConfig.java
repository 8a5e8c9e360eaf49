/*
 * Bit-rate option parsed from JSON, with a rate, name, description, display and subscription
 * flags, and an optional DialogElement. Tags embedded in the name mark VIP or HQ options: the
 * is...Special checks look for them, and getDisplayBitRateName strips them for display.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BitConfig implements JSONAble {
	public static final String BIT_RATE_VIP = "[VIP]";
	public static final String BIT_RATE_HQ = "[HQ]";
	public Integer bitRate;
	public String bitRateName;
	public String bitRateDesc;

	public Integer display;
	public Integer needSubscribe;
	public DialogElement dialog;
	
	public BitConfig() {

	}

	public boolean isVIPSpecial() {
		return isSpecial(BIT_RATE_VIP);
	}

	public boolean isCCGSpecial() {
		return isSpecial(BIT_RATE_HQ);
	}

	/**
	 * Copies references field by field, so the dialog object is shared with the source rather than
	 * duplicated.
	 */
	protected void copy(BitConfig bcf) {
		this.bitRate = bcf.bitRate;
		this.dialog = bcf.dialog;
		this.display = bcf.display;
	
		this.bitRateName = bcf.bitRateName;
		this.bitRateDesc = bcf.bitRateDesc;
		this.needSubscribe = bcf.needSubscribe;
	}

	/**
	 * Removes both tags wherever they appear; for example "[VIP]320K" becomes "320K", and a null
	 * name stays null.
	 */
	public String getDisplayBitRateName() {
		return null == bitRateName ? null : bitRateName.replace(BIT_RATE_VIP, "").replace(BIT_RATE_HQ, "");
	}

	/**
	 * Matches the tag anywhere in the name, not only as a prefix; a null name counts as not
	 * special.
	 */
	private boolean isSpecial(String special) {
		if (null != bitRateName && bitRateName.indexOf(special) != -1) {
			return true;
		}
		return false;
	}

	@Override
	public JSONObject toJSON(JSONObject jo) {
		if (null == jo) {
			jo = new JSONObject();
		}
		
		try {
			jo.put("bitRate", bitRate);
			jo.put("needSubscribe", needSubscribe);
			jo.put("display", display);
			jo.put("bitRateName", bitRateName);
			jo.put("bitRateDesc", bitRateDesc);			
			// The dialog key is omitted when there is no dialog.
			if(dialog != null) {
				jo.put("dialog", dialog.toJSON(null));
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	public void fromJSON(JSONObject jo) {
		this.bitRate = JSONUtil.getInt(jo, "bitRate", 0);
		this.needSubscribe = JSONUtil.getInt(jo, "needSubscribe", 0);
		// display is given a default of 1, while the other integers are given 0.
		this.display = JSONUtil.getInt(jo, "display", 1);
		this.bitRateName = JSONUtil.getString(jo, "bitRateName", null);
		this.bitRateDesc = JSONUtil.getString(jo, "bitRateDesc", null);
		// A new DialogElement is always created, even when the dialog key is absent, so after
		// parsing dialog is not null and toJSON will write it.
		this.dialog = new DialogElement();
		this.dialog.fromJSON(JSONUtil.getJSONObject(jo, "dialog"));
	}
}
