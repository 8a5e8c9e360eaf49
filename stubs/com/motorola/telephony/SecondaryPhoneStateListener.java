// Stand-in for Motorola's dual-SIM framework classes (com.motorola.telephony), which only that device firmware has and no registry serves: second-SIM call states.
package com.motorola.telephony;

public class SecondaryPhoneStateListener {
    /** state 同 TelephonyManager.CALL_STATE_* */
    public void onCallStateChanged(int state, String incomingNumber) {
    }
}
