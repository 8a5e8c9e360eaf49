package com.fenberen.ishang;

import android.app.LoadedApk;
import android.content.pm.ApplicationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLoadedApk;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * On a phone every app has a folder for its native libraries (ApplicationInfo.nativeLibraryDir); Robolectric
 * leaves it null, and SoLoader, which Fresco.initialize starts, reads it. Here it is an empty folder.
 */
@Implements(value = LoadedApk.class, isInAndroidSdk = false)
public class NativeLibraryDir extends ShadowLoadedApk {

    @RealObject private LoadedApk realLoadedApk;

    @Implementation
    protected ApplicationInfo getApplicationInfo() {
        ApplicationInfo info = ReflectionHelpers.getField(realLoadedApk, "mApplicationInfo");
        if (info.nativeLibraryDir == null && info.dataDir != null) info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        return info;
    }
}
