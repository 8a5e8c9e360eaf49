// Stand-in for the China Telecom in-app pay SDK (com.ffcs.inapppaylib), which no registry serves. There is no pay
// service here, so every payment is refused and nothing is charged.
package com.ffcs.inapppaylib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ffcs.inapppaylib.bean.response.BaseResponse;

public class PayHelper {
    /** Handler 消息 what：292 支付成功，293 支付失败，294 取消 */
    public static final int PAY_FAILED = 293;
    public static final String RES_CODE_UNAVAILABLE = "-1";

    private static PayHelper instance;

    private PayHelper() {
    }

    public static synchronized PayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    public void init(String appId, String appPwd) {
    }

    /** 总是回复未支付：handler 收到 PAY_FAILED，obj 为 BaseResponse */
    public void pay(Activity activity, String payCode, Handler handler, Object extra) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(PAY_FAILED,
                    new BaseResponse(RES_CODE_UNAVAILABLE, "支付服务不可用，未支付")));
        }
    }
}
