// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which no registry serves; Weibo is not available here: following.
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;

public class FriendshipsAPI extends AbsOpenAPI {
    public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void create(long uid, String screenName, RequestListener listener) {
        reportUnavailable("/2/friendships/create.json", listener);
    }
}
