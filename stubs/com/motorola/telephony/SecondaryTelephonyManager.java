// Stand-in for Motorola's dual-SIM framework classes (com.motorola.telephony), which only that device firmware has and no registry serves. There is no second SIM here, so no call state is ever reported.
package com.motorola.telephony;

import android.content.Context;

public class SecondaryTelephonyManager {
    public SecondaryTelephonyManager(Context context) {
    }

    public void listen(SecondaryPhoneStateListener listener, int events) {
    }
}
