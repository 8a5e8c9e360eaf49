/*
 * Callback entry activity for the Yixin SDK. The base class gets its API from getIYXAPI, which
 * chooses an app ID from YXShareUtil by the running package name. The base class then routes
 * responses to onResp and incoming requests to onReq. A response of type 1 is cast to
 * SendMessageToYX.Resp and shown as a toast chosen by its error code, and then the activity
 * finishes. A request of type 1 only toasts the message title.
 */
package com.telmerex.imusic.controller.diy.yxapi;

import android.util.Log;
import android.widget.Toast;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * 使用易信SDK时的回调入口
 *
 */
public class YXEntryActivity extends BaseYXEntryActivity {

    /**
     * 实现需要返回IYXAPI接口
     *
     * @return
     */
    @Override
    protected IYXAPI getIYXAPI() {
    	// A new API object is created on every call. Any package other than the three listed gets
    	// null.
    	IYXAPI api = null;
		if ("com.fenberen.iting".equals(getPackageName())) {
			api = YXAPIFactory.createYXAPI(this, YXShareUtil.YX_APP_ID_ITING);
			
		} else if ("com.telmerex.imusic.controller".equals(getPackageName())) {
			api = YXAPIFactory.createYXAPI(this, YXShareUtil.YX_APP_ID_IMUSIC);

		} else if ("com.fenberen.ishang".equals(getPackageName())) {
			api = YXAPIFactory.createYXAPI(this, YXShareUtil.YX_APP_ID_ISHANG);
			
		}
        return api;
    }

    /**
     * 第三方应用发送到易信的请求处理后的响应结果，会回调到该方法
     *
     * @param resp
     */
    // 从易信返回第三方，成功或失败时情况处理
    @Override
    public void onResp(BaseResp resp) {
    	Log.i("Yixin.SDK.YXEntryActivity", "onResp called: errCode=" + resp.errCode + ",errStr=" + resp.errStr + ",transaction=" + resp.transaction);
		// Only responses of type 1 with codes 0, -1, -2 or -3 show a toast. Any other type or code
		// finishes silently, and finish runs for every response.
		switch (resp.getType()) {
		case 1: // 发送消息
			final SendMessageToYX.Resp sendMessageResp = (SendMessageToYX.Resp)resp;
			switch (sendMessageResp.errCode) {
			case 0:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case -1:
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
				break;
			case -3:
				Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
				break;
			}
			break;
		}
        finish();
    }

    /**
     *
     * 易信主动请求应用时回调方法
     *
     * @param req
     */
    @Override
    public void onReq(BaseReq req) {
    	Log.i("YX-SDK-Client", "onReq called: transaction=" + req.transaction);
        switch (req.getType()) {
            case 1: // 发送消息
                final SendMessageToYX.Req sendMessageReq=(SendMessageToYX.Req)req;
                try{
                    // A null message or title makes this throw; the exception is caught and
                    // printed. Unlike onResp, this method does not finish the activity.
                    Toast.makeText(this, sendMessageReq.message.title, Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
