// Stand-in for the WeChat SDK (com.tencent.mm.sdk; Central serves only the renamed com.tencent.mm.opensdk); WeChat is not available here: WeChat asking the app for content.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class GetMessageFromWX {
    public static class Req extends BaseReq {
        /** 从微信带来的 extras 里取 transaction；bundle 为 null 时为 null */
        public Req(Bundle bundle) {
            if (bundle != null) {
                transaction = bundle.getString("_wxapi_basereq_transaction");
            }
        }

        @Override
        public int getType() {
            return 3;
        }
    }
}
