// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: the receiver for Yixin's start broadcast, which never comes.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
    protected abstract String getAppId();

    protected void onAfterYixinStart(YXMessageProtocol protocol) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
