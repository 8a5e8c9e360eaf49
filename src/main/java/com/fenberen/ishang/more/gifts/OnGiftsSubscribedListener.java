/*
 * Callback through which GiftsSubscribeManager reports a successfully subscribed product.
 */
package com.fenberen.ishang.more.gifts;

import com.telmerex.net.imusic.CmdSubscribeProductInfo;

public interface OnGiftsSubscribedListener {
	void onGiftsSubscribeSuccess(CmdSubscribeProductInfo.Product pro);
}
