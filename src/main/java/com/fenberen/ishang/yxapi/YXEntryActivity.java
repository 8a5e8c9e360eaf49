/*
 * Activity that the Yixin SDK calls back with responses and requests, using an API object created
 * from the app id. Responses to sent messages (type 1) and to authorization (type 2) are mapped by
 * error code to a toast or to ShareManager notifications for the Yixin target. The activity then
 * finishes. Incoming message requests only toast their title.
 */
package com.fenberen.ishang.yxapi;

import android.util.Log;
import android.widget.Toast;

import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.ToastUtil;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * 
 * 易信请求入口的Activity
 * 
 */
public class YXEntryActivity extends BaseYXEntryActivity {


	private static final String APPID = "YOUR_YIXIN_APP_ID";

	@Override
	protected IYXAPI getIYXAPI() {
		return YXAPIFactory.createYXAPI(this, YXEntryActivity.APPID);
	}

	/**
	 * 处理易信返回的响应
	 */
	@Override
	public void onResp(BaseResp resp) {
		System.out.println("Yixin.SDK.YXEntryActivity onResp called: errCode="
				+ resp.errCode + ",errStr=" + resp.errStr + ",transaction="
				+ resp.transaction);

		switch (resp.getType()) {
		case 1:// 回应发送消息

			SendMessageToYX.Resp smresp = (SendMessageToYX.Resp) resp;
			// Only codes 0, -1, -2 and -3 are handled. Any other code sends no notification to
			// ShareManager.
			switch (smresp.errCode) {
			case 0:// 发送成功
				ToastUtil.showToast("分享成功");
				ShareManager.notifyShareComplete(ShareModel.ShareTo.Yixin, null);
				break;
			case -1:
				ShareManager.notifyShareError(ShareModel.ShareTo.Yixin, null, "抱歉，分享失败，" + resp.errStr);
				break;
			case -2://用户取消 
				ShareManager.notifyShareError(ShareModel.ShareTo.Yixin, null, "您已取消分享");
				break;
			case -3://发送失败
				ShareManager.notifyShareError(ShareModel.ShareTo.Yixin, null, "消息发送失败");
				break;
			default:
				break;
			}

			break;
		case 2:// 回应授权消息
			SendAuthToYX.Resp authResp = (SendAuthToYX.Resp) resp;
			// Authorization success only shows a toast and reports no completion to ShareManager.
			// Codes -2 and -4 produce the same message.
			switch (authResp.errCode) {
			case 0:// 授权成功
				Toast.makeText(this, "已验证", Toast.LENGTH_LONG).show();
				break;
			case -1:
				ShareManager.notifyShareError(ShareModel.ShareTo.Yixin, null, "抱歉，分享失败，" + resp.errStr);
				break;
			case -2:
				ShareManager.notifyShareError(ShareModel.ShareTo.Yixin, null, "分享失败，拒绝验证");
				break;
			case -4:
				ShareManager.notifyShareError(ShareModel.ShareTo.Yixin, null, "分享失败，拒绝验证");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Runs after every response type, including unrecognised ones, so the activity always
		// closes once a response is handled.
		finish();
	}

	/**
	 * 处理易信发来的请求
	 */
	@Override
	public void onReq(BaseReq req) {
		Log.i("YX-SDK-Client", "onReq called: " + "transaction=" + req.transaction);
		switch (req.getType()) {
		case 1:
			// The cast relies on type 1 requests being SendMessageToYX.Req.
			SendMessageToYX.Req smresp = (SendMessageToYX.Req) req;
			Toast.makeText(this, smresp.message.title, Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

}
