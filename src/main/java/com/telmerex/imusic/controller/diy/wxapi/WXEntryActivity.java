/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent hand the incoming intent to the shared
 * API from WXShareUtil, which calls back onReq or onResp on this activity. A request of type 3
 * forwards to DIYMainActivity with the action "wx_share_select". A response maps its error code to
 * a string resource shown as a toast. Both paths finish the activity.
 */
package com.telmerex.imusic.controller.diy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.telmerex.imusic.controller.diy.DIYMainActivity;
import com.telmerex.imusic.controller.diy.share.WXShareUtil;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.fenberen.imusicdiy.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler 
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set before any content, as Android requires for window features. The activity never sets
		// a layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WXShareUtil.getWXAPI(this).handleIntent(getIntent(), this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

    @Override
    public void onReq(BaseReq req) 
    {
    	Log.e("", "--------==------==--------onReq-----==---"+req.getType());
    	
    	// The extras of the current intent are saved with WXShareUtil before branching, so this
    	// happens for every request type.
    	WXShareUtil.setTransaction(getIntent().getExtras());
    	
		switch (req.getType()) 
		{ 
		case 3: // 微信请求获取消息
			Intent intent = new Intent(this, DIYMainActivity.class);
			intent.setAction("wx_share_select");
			startActivity(intent);  
			finish();
			break;
		default:
			break;
		}
    }

    @Override
    public void onResp(BaseResp rep) 
    {
        int result = 0;
        
        switch (rep.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			
			// Only a successful response unregisters the app through WXShareUtil.
			WXShareUtil.unregisterApp();
			
			break;
	    case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
        
        // Every branch sets result, so a resource string is always shown before the activity
        // finishes.
        AppUtils.showToast(this, getResources().getString(result));
        finish();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("TEST", "onNewIntent");
		
		// Replacing the stored intent before handleIntent makes onReq read extras from the new
		// intent, not from the one that started the activity.
		setIntent(intent);
        WXShareUtil.getWXAPI(this).handleIntent(intent, this);
	}
}
