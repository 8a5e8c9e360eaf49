package com.fenberen.ishang;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * On a phone a PendingIntent keeps the intent as it was made; Robolectric's keeps the Intent object,
 * which the app may change afterwards (the player's notification reuses one for its four buttons).
 */
@Implements(PendingIntent.class)
public class FrozenPendingIntents extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
    }
}
