// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk), which no registry serves; Weibo is not available here: posting statuses.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI extends AbsOpenAPI {
    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * Unlike the Weibo SDK, nothing is sent here: each call fails at once, on the caller's thread.
     */
    public void update(String content, String lat, String lon, RequestListener listener) {
        reportUnavailable("/2/statuses/update.json", listener);
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        reportUnavailable("/2/statuses/upload.json", listener);
    }

    public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
                              RequestListener listener) {
        reportUnavailable("/2/statuses/upload_url_text.json", listener);
    }
}
