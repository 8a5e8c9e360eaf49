package com.fenberen.ishang;

import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * On a phone the shared storage is under /storage/, and MediaStore files what lies there on the external volume
 * (getContentUriForPath and the like take the volume from the path); Robolectric's storage is a host folder, which that
 * choice puts on the internal one. Here a path on the phone's storage (Environment.getExternalStorageDirectory()) is on
 * the external volume; other paths are chosen as on a phone.
 */
@Implements(MediaStore.class)
public class ExternalVolume extends ShadowMediaStore {

    @Implementation
    protected static String getVolumeName(File path) {
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        if (path.getAbsolutePath().startsWith(storage)) return MediaStore.VOLUME_EXTERNAL;
        return Shadow.directlyOn(MediaStore.class, "getVolumeName", ClassParameter.from(File.class, path));
    }
}
