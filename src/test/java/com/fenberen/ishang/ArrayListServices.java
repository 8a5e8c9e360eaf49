package com.fenberen.ishang;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * On a device the running services come back from the system as an ArrayList, which AppUpgrade
 * casts to; Robolectric's own shadow hands out its internal list of another class.
 */
@Implements(ActivityManager.class)
public class ArrayListServices extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(maxNum));
    }
}
