/*
 * Gets ring audio onto the device and applies it. It can set a system default sound (ringtone,
 * notification, alarm or all three), set one contact's custom ringtone, or run a one-key bundle
 * flow that buys a color ring over the network and then sets call, SMS and alarm sounds in
 * sequence. A ring file is taken from the rings folder if it is already there, else copied from a
 * ".done" cache file, else downloaded. The file is then registered or updated in the MediaStore
 * audio table by ringToneUri, and the resulting content URI is written into system settings or the
 * contact row. State is shared through a lazily created singleton holding the first Context it was
 * given, and through two static listener lists that are notified with snapshot copies. The bundle
 * flow must run in order: setWildRingtones, then requestWildRingtones, then showWildDialog, then
 * the purchase request, then the ringTone, notification and alarm chain, and finally
 * showWildResultDialog.
 */
package com.fenberen.ishang.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrPurchaseBatch;
import com.telmerex.net.imusic.CmdCrPurchaseBatchOk;
import com.telmerex.net.imusic.CmdCrPurchaseVerifycode;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.WildRing;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.BaseDialogFragment;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.DialogManager.ButtonStyle;
import com.fenberen.ishang.blurdialog.DialogManager.IClickListener;
import com.fenberen.ishang.blurdialog.DialogManager.MyDialog;
import com.fenberen.ishang.blurdialog.DialogManager.OnCrOpenListener;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager.LocalProgressDialog;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ContactUtil.Contactor;

import im.yixin.sdk.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RingToneSetManager {

    /**
     * Receives the Contactor whose ring fields just changed; it is called on the thread that did
     * the contact update, which in the AsyncTask branches is a background thread.
     */
    public static interface OnContactorRingToneChangedListener {
        void onContactorRingToneChanged(ContactUtil.Contactor c);
    }

    /**
     * Global listeners told by setRingToneAfterDownload whether a system default was replaced;
     * they run on whichever thread called it, which is the AsyncTask worker in setRingTone's file
     * and cache branches.
     */
    public static interface OnRingToneSettedListener {
        void onRingToneSetted(Ring ring, String path, RingToneType type);
        void onRingToneSetFail(String msg, Ring ring, String path, RingToneType type);
    }

    /**
     * Each constant carries a display label, and the code builds user-facing error messages by
     * appending a suffix to that label.
     */
    public static enum RingToneType {
        ringTone("来电铃声"),
        notification("短信铃声"),
        alarm("闹钟铃声"),
        all("通用铃声");

        private String typeName;

        private RingToneType(String typeName) {
            this.typeName = typeName;
        }

        public String typeName() {
            return this.typeName;
        }
    }

    /**
     * Per-call callback. onProgress fires only when the file has to be downloaded; the
     * file-present and cache-copy branches report just onFinish or onError.
     */
    public static interface OnRingToneDownloadingAndSetListener {
        void onProgress(RingToneType type, long totalLength, long currentLength);

        void onFinish(RingToneType type, Ring ring, String url, String savePath);

        void onError(RingToneType type, String msg, String url, String savePath);
    }

    /**
     * Both lists are guarded by synchronizing on the list object itself; every add, remove and
     * snapshot goes through that lock.
     */
    private static List<OnContactorRingToneChangedListener> contactorlisteners = new ArrayList<OnContactorRingToneChangedListener>();
    private static List<OnRingToneSettedListener> listeners = new ArrayList<OnRingToneSettedListener>();
    /**
     * Lazily created and kept for the life of the process, together with the Context passed on
     * first use.
     */
    private static RingToneSetManager instance = null;
    private Context context;

    private RingToneSetManager(Context context) {
        this.context = context;
    }

    /**
     * The Context argument is used only when the instance is first built; later calls get the
     * existing instance with its original Context.
     */
    public static RingToneSetManager instance(Context context) {
        if (instance == null)
            instance = new RingToneSetManager(context);
        return instance;
    }

    /**
     * Adding a listener that is already registered has no effect, so each listener is held at most
     * once.
     */
    public static void addOnContactorRingToneChanged(OnContactorRingToneChangedListener l) {
        synchronized (contactorlisteners) {
            if (!contactorlisteners.contains(l))
                contactorlisteners.add(l);
        }
    }

    public static void removeOnContactorRingToneChanged(OnContactorRingToneChangedListener l) {
        synchronized (contactorlisteners) {
            if (contactorlisteners.contains(l))
                contactorlisteners.remove(l);
        }
    }

    /**
     * Copies the list under the lock and calls listeners outside it, so a listener may add or
     * remove itself during the callback without touching the list being iterated.
     */
    private void notifyOnContactorRingToneChanged(Contactor c) {
        OnContactorRingToneChangedListener[] ls;
        synchronized (contactorlisteners) {
            ls = contactorlisteners.toArray(new OnContactorRingToneChangedListener[0]);
        }
        for (OnContactorRingToneChangedListener l : ls)
            l.onContactorRingToneChanged(c);
    }

    /**
     * 重置默认系统铃声
     */
    public void resetDefaultRingTone() {
        // Writes the URI returned by getDefaultUri for TYPE_RINGTONE as the actual default
        // ringtone setting.
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
    }

    public static void addOnRingToneSettedListener(OnRingToneSettedListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l))
                listeners.add(l);
        }
    }

    public static void removeOnRingToneSettedListener(OnRingToneSettedListener l) {
        synchronized (listeners) {
            if (listeners.contains(l))
                listeners.remove(l);
        }
    }

    private void notifyListener(Ring ring, String path, RingToneType type) {
        OnRingToneSettedListener[] ls;
        synchronized (listeners) {
            ls = listeners.toArray(new OnRingToneSettedListener[0]);
        }
        for (OnRingToneSettedListener l : ls)
            l.onRingToneSetted(ring, path, type);
    }

    private void notifyRintoneSetFailListener(String msg, Ring ring, String path, RingToneType type) {
        OnRingToneSettedListener[] ls;
        synchronized (listeners) {
            ls = listeners.toArray(new OnRingToneSettedListener[0]);
        }
        for (OnRingToneSettedListener l : ls)
            l.onRingToneSetFail(msg, ring, path, type);
    }

    /**
     * 设置联系人来电铃声
     *
     * @param c
     * @param ringToneUri
     */
    private void setContactorRingTone(Contactor c, Uri ringToneUri) {
        // Updates CUSTOM_RINGTONE on the contact row whose _ID equals c.contactId. It then
        // notifies contact listeners on the current thread, which is the AsyncTask worker when
        // called from the file or cache branches.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringToneUri.toString());
        cr.update(ContactsContract.Contacts.CONTENT_URI,
                values,
                ContactsContract.Contacts._ID + "=?",
                new String[]{String.valueOf(c.contactId)});
        notifyOnContactorRingToneChanged(c);
    }

    /**
     * 获取url文件扩展名
     *
     * @param url
     * @return
     */
    private String getUrlFilePrefix(String url) {
        String prefix = null;
        if (url != null && !url.equals("null") && !TextUtils.isEmpty(url)) {
            if (url.indexOf("?") == -1) {
                prefix = url.substring(url.lastIndexOf("."));

            } else {
                String tmpPrefix = url.substring(0, url.indexOf("?"));
                prefix = tmpPrefix.substring(tmpPrefix.lastIndexOf("."));
            }

        }
        return prefix;
    }

    /**
     * 判断文件路径是否位于指定目录之下
     *
     * @param base
     * @param path
     * @return
     */
    private static boolean isWithinDir(String base, String path) {
        // Compares canonical paths, so ".." segments and symlinks are resolved before the prefix
        // test. For example, base "/sdcard/ishang/rings/" and path "/sdcard/ishang/rings/../x.mp3"
        // gives "/sdcard/ishang/x.mp3", which fails. The separator is re-added because
        // getCanonicalPath drops a trailing slash; without it, "/sdcard/ishang/ringsX/a" would
        // pass. An IOException counts as outside.
        try {
            String canonicalBase = new File(base).getCanonicalPath();
            if (base.endsWith("/"))
                canonicalBase += File.separator;
            return new File(path).getCanonicalPath().startsWith(canonicalBase);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 设置联系人来电铃声
     *
     * @param contactor
     * @param ring
     * @param get
     */
    public void setContactorRingTone(final Contactor contactor, final Ring ring, final OnRingToneDownloadingAndSetListener get) {
        // Sets only the contact's ringtone and leaves every system default unchanged. The type is
        // fixed to ringTone, and the ring is tried as an existing file, then a cached copy, then a
        // download. The contact's ring and ringName are updated only after a MediaStore URI has
        // been obtained.
        final String url = ring.zlurl;
        String prefix = getUrlFilePrefix(url);
        if (prefix == null) {
            // An unusable url reports an error with null url and path, and nothing else happens.
            if (get != null) get.onError(RingToneType.ringTone, "来电铃声资源地址无效", null, null);

        } else {
            final String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
            // This path names the file by resId. For example, resId 123 with ".mp3" gives
            // "<sd>/ishang/rings/123.mp3", and the cache file checked next is
            // "<cacheDir>123.mp3.done".
            final String filePath = sd + "/ishang/rings/" + ring.resId + prefix;
            final String cacheDir = sd + "/" + context.getResources().getString(R.string.path_cache_rings);
            final String cache = cacheDir + ring.resId + prefix + ".done";
            // Both the target and cache paths must stay inside their folders after
            // canonicalisation, because resId and prefix come from the ring data and end up in
            // file names.
            if (!isWithinDir(sd + "/ishang/rings/", filePath) || !isWithinDir(cacheDir, cache)) {
                if (get != null) get.onError(RingToneType.ringTone, "来电铃声资源地址无效", null, null);
                return;
            }
            final File f = new File(filePath);
            // The file is already in the rings folder, so it is registered with MediaStore and
            // written to the contact off the main thread. get is told the outcome in
            // onPostExecute.
            if (f.exists()) {
                new AsyncTask<Void, Void, Uri>() {

                    @Override
                    protected Uri doInBackground(Void... params) {
                        Uri savedUri = ringToneUri(filePath, ring, RingToneType.ringTone);
                        if (savedUri == null)
                            savedUri = null;
                        else {
                            // The contact's ring fields are set before setContactorRingTone so
                            // that listeners notified inside it already see the new ring.
                            contactor.ring = ring;
                            contactor.ringName = ring.resName;
                            setContactorRingTone(contactor, savedUri);
                        }
                        return savedUri;
                    }

                    @Override
                    protected void onPostExecute(Uri result) {
                        // A null URI means the MediaStore lookup and insert both failed; the
                        // message is the type label plus a failure suffix.
                        if (result == null) {
                            if (get != null)
                                get.onError(RingToneType.ringTone, RingToneType.ringTone.typeName() + "设置失败", url, filePath);
                        } else {
                            if (get != null)
                                get.onFinish(RingToneType.ringTone, ring, url, filePath);
                        }
                    }
                }.execute();
            } else {

                final File cacheF = new File(cache);
                if (cacheF.exists()) {

                    new AsyncTask<Void, Void, Uri>() {

                        @Override
                        protected Uri doInBackground(Void... params) {
                            // Copies the cached download into the rings folder first, so the
                            // MediaStore row is created for the file under the rings folder, not
                            // the cache file.
                            FileUtils.copyFile(cacheF, f);
                            Uri savedUri = ringToneUri(filePath, ring, RingToneType.ringTone);
                            if (savedUri == null)
                                savedUri = null;
                            else {
                                contactor.ring = ring;
                                contactor.ringName = ring.resName;
                                setContactorRingTone(contactor, savedUri);
                            }
                            return savedUri;
                        }

                        @Override
                        protected void onPostExecute(Uri result) {
                            if (result == null) {
                                if (get != null)
                                    get.onError(RingToneType.ringTone, RingToneType.ringTone.typeName() + "设置失败", url, filePath);
                            } else {
                                if (get != null)
                                    get.onFinish(RingToneType.ringTone, ring, url, filePath);
                            }
                        }
                    }.execute();
                } else {
                    // Downloads straight to filePath. The progress callback returns true only when
                    // current equals total, for example 5000 of 5000 bytes.
                    HttpDownloader.asyncDownLoadFile(ring.zlurl, filePath, new HttpDownloader.DownFileListener(context) {
                        protected boolean onProgress(String url, long total, long current) {
                            if (get != null)
                                get.onProgress(RingToneType.ringTone, total, current);
                            return (total == current);
                        }

                        protected void onFinished(String url, String savePath) {
                            // Uses the savePath handed back by the downloader rather than filePath
                            // for the MediaStore registration and for the callbacks.
                            Uri savedUri = ringToneUri(savePath, ring, RingToneType.ringTone);
                            if (savedUri == null) {
                                if (get != null)
                                    get.onError(RingToneType.ringTone, RingToneType.ringTone.typeName() + "设置失败", url, savePath);
                            } else {
                                contactor.ring = ring;
                                contactor.ringName = ring.resName;
                                setContactorRingTone(contactor, savedUri);
                                if (get != null)
                                    get.onFinish(RingToneType.ringTone, ring, url, savePath);
                            }
                        }

                        // Download failures pass the downloader's own message through, with
                        // ringTone as the type.
                        protected void onError(String msg, String url, String savePath) {
                            if (get != null)
                                get.onError(RingToneType.ringTone, msg, url, savePath);
                        }
                    });
                }
            }
        }
    }

    /**
     * Tells get how setting the ring ended: onFinish when it was set, onError when the media store
     * refused it. A null get hears nothing.
     */
    private void notifySetResult(OnRingToneDownloadingAndSetListener get, boolean set, RingToneType type, Ring ring,
                                 String url, String path) {
        if (get != null) {
            if (set)
                get.onFinish(type, ring, url, path);
            else
                get.onError(type, type.typeName() + "设置失败", url, path);
        }
    }

    /**
     * 直接设置为本地铃声（无需下载）
     *
     * @param ring
     * @param type
     */
    public void setLocalRingTone(Ring ring, RingToneType type) {
        // Passes ring.zlurl itself as the file path, so for this call zlurl must already be a
        // local file path. The boolean result is dropped; only the global listeners learn the
        // outcome.
        setRingToneAfterDownload(ring.zlurl, ring, type);
    }

    /**
     * 设置铃声，先下载铃声文件，后设置手机铃声.（写入数据库）
     *
     * @param ring
     * @param type
     * @param get
     */
    public void setRingTone(final Ring ring, final RingToneType type, final OnRingToneDownloadingAndSetListener get) {
        // A null ring returns without calling get. Unlike setContactorRingTone, the target file is
        // named "快玩铃声_" plus resName, while the cache file is still keyed by resId, so a file
        // already present under that name is used as it stands.
        if (ring != null) {
            final String url = ring.zlurl;
            String prefix = getUrlFilePrefix(url);
            if (prefix == null) {
                if (get != null)
                    get.onError(type, type.typeName + "资源地址无效", null, null);
            } else {
                final String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String filePath = sd + "/ishang/rings/快玩铃声_" + ring.resName + prefix;
                final String cacheDir = sd + "/" + context.getResources().getString(R.string.path_cache_rings);
                final String cache = cacheDir + ring.resId + prefix + ".done";
                // resName is part of the file name, so the folder check rejects a name that
                // resolves outside the rings folder and reports an invalid address.
                if (!isWithinDir(sd + "/ishang/rings/", filePath) || !isWithinDir(cacheDir, cache)) {
                    if (get != null)
                        get.onError(type, type.typeName + "资源地址无效", null, null);
                    return;
                }
                final File f = new File(filePath);
                // In every branch get hears onFinish only when the ring was registered and set;
                // a failed registration gives onError.
                if (f.exists()) {
                    // setRingToneAfterDownload runs on the worker thread, which is where its
                    // global listeners are notified; get is told on the main thread in
                    // onPostExecute.
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return setRingToneAfterDownload(filePath, ring, type);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            notifySetResult(get, result, type, ring, url, filePath);
                        }
                    }.execute();
                } else {

                    final File cacheF = new File(cache);
                    if (cacheF.exists()) {

                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                // Copies the cached file into the rings folder, then registers and
                                // applies the copy.
                                FileUtils.copyFile(cacheF, f);
                                return setRingToneAfterDownload(filePath, ring, type);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                notifySetResult(get, result, type, ring, url, filePath);
                            }
                        }.execute();
                    } else {
                        // On download completion the ring is registered and applied inside the
                        // downloader's finish callback, and get gets onFinish or onError from the
                        // boolean result.
                        HttpDownloader.asyncDownLoadFile(ring.zlurl, filePath, new HttpDownloader.DownFileListener(context) {
                            protected boolean onProgress(String url, long total, long current) {
                                if (get != null)
                                    get.onProgress(type, total, current);
                                return (total == current);
                            }

                            protected void onFinished(String url, String savePath) {
                                notifySetResult(get, setRingToneAfterDownload(savePath, ring, type), type, ring, url, savePath);
                            }

                            protected void onError(String msg, String url, String savePath) {
                                if (get != null)
                                    get.onError(type, msg, url, savePath);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 直接设置为来电铃声
     *
     * @param ring
     */
    public void setRingtoneImmediate(final Ring ring) {
        // Does nothing when the ring or its url is missing. Otherwise it sets the call ringtone
        // and only shows a toast for success or failure; progress is ignored.
        if (ring != null && !TextUtils.isEmpty(ring.zlurl)) {
            RingToneSetManager.OnRingToneDownloadingAndSetListener get = new RingToneSetManager.OnRingToneDownloadingAndSetListener() {
                @Override
                public void onProgress(RingToneType type, long totalLength, long currentLength) {
                }

                @Override
                public void onFinish(RingToneType type, Ring ring, String url, String savePath) {
                    ToastUtil.showToast("振铃设置成功");
                }

                @Override
                public void onError(RingToneType type, String msg, String url, String savePath) {
                    ToastUtil.showToast("振铃设置失败");
                }
            };
            setRingTone(ring, RingToneSetManager.RingToneType.ringTone, get);
        }
    }

    /**
     * 重置联系人来电铃声
     *
     * @param c
     */
    public void resetContactorRingTone(Contactor c) {
        // setContactorRingTone already notifies once while c.ring still holds the old ring.
        // Clearing the fields and notifying again means listeners hear twice, and the last call
        // carries null ring fields.
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        setContactorRingTone(c, ringtoneUri);
        c.ring = null;
        c.ringName = null;
        notifyOnContactorRingToneChanged(c);
    }

    /**
     * 设置铃声后导入数据库
     *
     * @param path
     * @param ring
     * @param type
     */
    private boolean setRingToneAfterDownload(String path, Ring ring, RingToneType type) {
        // An unmatched type falls back to the phone ringtone.
        int rt = RingtoneManager.TYPE_RINGTONE;
        // Maps the enum to the RingtoneManager type whose default will be replaced. The all type
        // maps to TYPE_ALL.
        switch (type) {
            case ringTone:
                rt = RingtoneManager.TYPE_RINGTONE;
                break;
            case notification:
                rt = RingtoneManager.TYPE_NOTIFICATION;
                break;
            case alarm:
                rt = RingtoneManager.TYPE_ALARM;
                break;
            case all:
                rt = RingtoneManager.TYPE_ALL;
                break;
        }

        // The system default is only replaced once the file has a MediaStore URI. Listeners hear
        // success or failure from here, in the caller's thread; the result says which.
        Uri newUri = ringToneUri(path, ring, type);
        if (newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(context, rt, newUri);
            notifyListener(ring, path, type);
        } else {
            notifyRintoneSetFailListener(type.typeName() + "设置失败", ring, path, type);
        }
        return newUri != null;
    }

    /**
     * 获得当前铃声名称
     *
     * @param type
     * @return
     */
    public String getActualRingToneName(RingToneType type) {
        // The all type keeps the default and reports the phone ringtone's name.
        int rt = RingtoneManager.TYPE_RINGTONE;
        // Picks which default URI to read. The SMS setting read below is the one ringToneUri
        // writes for notification and all types.
        switch (type) {
            case ringTone:
                rt = RingtoneManager.TYPE_RINGTONE;
                break;
            case notification:
                rt = RingtoneManager.TYPE_NOTIFICATION;
                break;
            case alarm:
                rt = RingtoneManager.TYPE_ALARM;
                break;
        }
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, rt);
        // For notification, a non-empty "sms_received_sound" setting takes precedence over the
        // notification default, matching the key ringToneUri writes.
        String smsUriString = android.provider.Settings.System.getString(context.getContentResolver(),
                "sms_received_sound");
        Uri smsUri = null;
        if (!TextUtils.isEmpty(smsUriString)) {
            smsUri = Uri.parse(smsUriString);
        }
        Ringtone r = RingtoneManager.getRingtone(context, uri);
        if (type == RingToneType.notification && smsUri != null)
            r = RingtoneManager.getRingtone(context, smsUri);
        String name = "";
        // If no Ringtone can be built from the current setting, the name comes from the built-in
        // system file. If that also fails, a fixed unknown-name placeholder is returned.
        if (r == null) {
            uri = getSysRingtoneUri(type);
            r = RingtoneManager.getRingtone(context, uri);
            if (r != null)
                name = r.getTitle(context);
            else
                name = "<未知>";
        } else {
            name = r.getTitle(context);
        }
        return name;
    }

    public Uri getSysRingtoneUri(RingToneType type) {
        // Builds the path of the build's stock sound from the system property "ro.config." plus
        // the settings key. For example, notification reads "ro.config.notification_sound" and
        // looks in "/system/media/audio/notifications/". The ringTone and all types use the
        // ringtones folder.
        String rtn = Settings.System.RINGTONE;
        String folder = "ringtones";
        switch (type) {
            case notification:
                folder = "notifications";
                rtn = Settings.System.NOTIFICATION_SOUND;
                break;
            case alarm:
                folder = "alarms";
                rtn = Settings.System.ALARM_ALERT;
                break;
        }
        String pro = SystemProperties.get("ro.config." + rtn);
        String sysPath = "/system/media/audio/" + folder + "/" + pro;
        Uri uri = Audio.Media.getContentUriForPath(sysPath);
        ContentResolver cr = context.getContentResolver();
        String where = Media.DATA + "=?";
        String[] params = new String[]{sysPath};
        // Looks up the MediaStore row whose DATA equals that path and takes column 0 as its id.
        // With no cursor or no matching row, the bare table URI is returned with no id appended.
        Cursor cursor = cr.query(uri, null, where, params, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String _id = cursor.getString(0);
                cursor.close();
                uri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
            } else {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * 设置铃声到数据库
     *
     * @param path
     * @param ring
     * @param type
     * @return
     */
    private Uri ringToneUri(String path, Ring ring, RingToneType type) {
        // Finds or creates the MediaStore audio row for path and flags it for the given type; the
        // all type sets the ringtone, notification and alarm flags together. An existing row is
        // updated in place, and the returned URI is the table URI plus the id read from column 0.
        ContentResolver cr = context.getContentResolver();
        Uri uri = Media.getContentUriForPath(path);
        Uri newUri = null;
        String where = Media.DATA + "=?";
        String[] params = new String[]{path};
        Cursor cursor = cr.query(uri, null, where, params, null);
        ContentValues cv = new ContentValues();
        switch (type) {
            case ringTone:
                cv.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                break;
            case notification:
                cv.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                break;
            case alarm:
                cv.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                break;
            case all:
                cv.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                cv.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                cv.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                break;
        }
        // A match on DATA means the file was registered before, so only the type flags and
        // IS_MUSIC change. The other columns keep their stored values.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String _id = cursor.getString(0);
            cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            cr.update(uri, cv, where, params);
            cursor.close();
            newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
        } else {
            if (cursor != null)
                cursor.close();
            // No row exists, so a new one is built from the ring's metadata with its _ID set to
            // ring.resId and a generic audio MIME type.
            cv.put(MediaStore.MediaColumns.DATA, path);

            cv.put(MediaStore.MediaColumns.DATA, path);
            cv.put(MediaStore.MediaColumns.TITLE, ring.resName);
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, ring.resName);
            cv.put(MediaStore.MediaColumns._ID, ring.resId);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

            cv.put(MediaStore.Audio.AudioColumns.ARTIST, ring.singer);
            cv.put(MediaStore.Audio.AudioColumns.TITLE, ring.resName);
            cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            // Any exception from insert is printed and leaves newUri null, and callers report that
            // as a set failure.
            try {
                newUri = context.getContentResolver().insert(uri, cv);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 同时写入短信铃声的各项系统设置
        if (newUri != null && (RingToneType.notification == type || RingToneType.all == type)) {
            android.provider.Settings.System.putString(context.getContentResolver(), "sms_received_sound", newUri.toString());
            android.provider.Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_1", newUri.toString());
            android.provider.Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_2", newUri.toString());
            android.provider.Settings.System.putString(context.getContentResolver(), "mtk_audioprofile_default_sms_received", newUri.toString());
        }

        return newUri;
    }

    /**
     * 获取Ringtone的_id, 以及绝对路径
     *
     * @param uri content://media/internal/audio/media/15
     * @return 返回以<_id, path>组成的Pair，不存在则为null
     */
    public Pair<Long, String> getRingtoneMediaIdAndPath(Uri uri) {
        // Returns the first row's _ID and DATA for the given content URI. A null cursor, an empty
        // result or any exception yields null, and the cursor is closed in finally even when the
        // pair is returned.
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA},
                    null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    return new Pair<Long, String>(cursor.getLong(0), cursor.getString(1));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Groups one Ring per slot: color ring, call ringtone, notification and alarm.
     */
    public static class Wild {
        public Ring cring;
        public Ring ringtone;
        public Ring notification;
        public Ring alarm;
    }

    /**
     * Requests the ring bundle for wildId behind a progress dialog that is closed on both
     * outcomes. Success posts what=1 with the response to ringHandle, and failure posts what=-1.
     */
    private void requestWildRingtones(final FragmentActivity activity, long wildId, final Handler ringHandle) {
        CmdCrPurchaseBatch cmd = new CmdCrPurchaseBatch();
        cmd.request.resId = wildId;
        final String flag = LocalDialogManager.showProgressDialog(activity, "正在获取百搭铃声信息，请稍等...");
        NetworkManager.getInstance().connector(context, cmd,
                new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        DialogManager.closeDialog(flag);
                        CmdCrPurchaseBatch cmd = (CmdCrPurchaseBatch) cmdObj;
                        if (ringHandle != null)
                            ringHandle.obtainMessage(1, cmd.response).sendToTarget();
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode,
                                                String resInfo) {
                        DialogManager.closeDialog(flag);
                        if (ringHandle != null)
                            ringHandle.sendEmptyMessage(-1);
                    }
                });
    }

    /**
     * A user who is not logged in is sent to login. A third-party account with no mobile number is
     * sent to bind a phone. Only otherwise is the bundle requested.
     */
    public void setWildRingtones(long wildId, final FragmentActivity activity, final String albumTitle) {
        final UserInfo info = UserInfoManager.getInstance().getUserInfo();
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(context);
        } else if (info.thirdAccountType > 0 && AppUtils.isEmptyMobileNum(info.mobile)) {
            ActivityFuncManager.runtoBindPhone(context);
        } else {
            // Bound to the main looper, so the dialogs below are shown on the UI thread whatever
            // thread the network callback used.
            Handler ringHandle = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        final CmdCrPurchaseBatch.Response res = (CmdCrPurchaseBatch.Response) msg.obj;

                        final OnCrOpenListener run = new OnCrOpenListener() {

                            @Override
                            public void crOpenSuccess() {
                                showWildDialog(activity, res, albumTitle);
                            }

                            @Override
                            public void crOpenFail(String flag, String msg) {
                                DialogManager.showAlertDialog(activity, "提示", "开通彩铃失败，请重试。");
                            }
                        };
                        // When both networkFlag and crOpen are 0, the color ring service is
                        // offered first. showWildDialog runs only if opening succeeds, and a
                        // failure shows an alert instead.
                        if (res.networkFlag == 0 && res.crOpen == 0) {
                            DialogManager.showCringOpenTipDialog(activity, run);
                        } else {
                            showWildDialog(activity, res, albumTitle);
                        }
                    } else if (msg.what == -1) {
                        DialogManager.showAlertDialog(activity, "提示", "获取百搭一键设铃数据失败，请重试。");
                    }

                }
            };
            requestWildRingtones(activity, wildId, ringHandle);
        }

    }

    @SuppressLint("InflateParams")
    private void showWildResultDialog(FragmentActivity activity, List<WildRing> ok, List<WildRing> fail) {
        MyDialog dialog = DialogManager.createDialog(activity);
        dialog.setTitle("提示");
        LayoutInflater inflater = LayoutInflater.from(context);
        View wildView = inflater.inflate(R.layout.dialog_wild_result_view, null);

        View okT = wildView.findViewById(R.id.wild_ring_result_ok);
        View failT = wildView.findViewById(R.id.wild_ring_result_fail);

        LinearLayout setOk = (LinearLayout) wildView.findViewById(R.id.wild_ring_set_ok);
        if (ok != null) {
            setOk.removeAllViews();
            if (ok.size() == 0) {
                okT.setVisibility(View.GONE);
            }
            for (WildRing wr : ok) {
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.wild_ring_set_ok_item, setOk, false);
                TextView tv = (TextView) ll.findViewById(R.id.wild_ring_set_name);
                tv.setText(getWrName(wr));
                setOk.addView(ll);
            }
        }

        LinearLayout setFail = (LinearLayout) wildView.findViewById(R.id.wild_ring_set_fail);
        if (fail != null) {
            setFail.removeAllViews();
            if (fail.size() == 0) {
                failT.setVisibility(View.GONE);
            }
            for (WildRing wr : fail) {
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.wild_ring_set_fail_item, setFail, false);
                TextView tv = (TextView) ll.findViewById(R.id.wild_ring_set_name);
                tv.setText(getWrName(wr));
                setFail.addView(ll);
            }
        }
        dialog.setContentView(wildView);
        dialog.setCenterButton("确认", null, null);
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment(activity, dialog);
        baseDialogFragment.show(activity.getSupportFragmentManager(), "showWildResultDialog");
    }

    /**
     * useType codes map to label prefixes: 1 color ring, 2 incoming call, 3 alarm, 4 SMS. Any
     * other code gets no prefix. For example, useType 3 with resName "X" gives "闹钟：X".
     */
    private String getWrName(WildRing wr) {
        int wut = wr.useType;
        String label = "";
        if (wut == 1)
            label = "彩铃：";
        else if (wut == 2)
            label = "来电：";
        else if (wut == 3)
            label = "闹钟：";
        else if (wut == 4)
            label = "短信：";
        return label + wr.resName;
    }

    @SuppressLint("InflateParams")
    private void showWildDialog(final FragmentActivity activity, final CmdCrPurchaseBatch.Response res, final String albumTitle) {

        WildRing cring = null;
        WildRing ringt = null;
        WildRing notify = null;
        WildRing alarm = null;

        // Picks one ring per useType; a later entry with the same code replaces an earlier one.
        // Note that code 3 is the alarm and 4 is the SMS sound.
        for (WildRing wr : res.ringList) {
            int wut = wr.useType;
            if (wut == 1)
                cring = wr;
            else if (wut == 2)
                ringt = wr;
            else if (wut == 3)
                alarm = wr;
            else if (wut == 4)
                notify = wr;
        }

        // All four slots are required. The first missing one shows a toast, and no dialog is
        // built.
        if (cring == null) {
            ToastUtil.showToast("彩铃没有数据，无法完成一键设铃");
            return;
        }
        if (ringt == null) {
            ToastUtil.showToast("来电铃声没有数据，无法完成一键设铃");
            return;
        }
        if (notify == null) {
            ToastUtil.showToast("短信铃声没有数据，无法完成一键设铃");
            return;
        }
        if (alarm == null) {
            ToastUtil.showToast("闹钟铃声没有数据，无法完成一键设铃");
            return;
        }
        // Final copies are needed because the listener, handler and runnables below capture them.
        final WildRing colorWr = cring;
        final WildRing ringtoneWr = ringt;
        final WildRing smsWr = notify;
        final WildRing alarmWr = alarm;

        final MyDialog dialog = DialogManager.createDialog(activity);

        // The progress dialog is prepared now but shown only once the user confirms. It cannot be
        // cancelled, so it stays until the chain closes it.
        final LocalProgressDialog lpd = LocalProgressDialog.getDialog(activity);
        final String lpdFlag = lpd.flag;
        lpd.setProgressText("正在设置彩铃...");
        lpd.setCancel(false);
        lpd.setCanceledOnTouchOutside(false);

        final String flag = dialog.dialog_flag;
        dialog.setTitle("一键设铃");
        dialog.setLeftButton("取消", ButtonStyle.White, null);
        View wildView = LayoutInflater.from(context).inflate(R.layout.dialog_wild_view, null);
        dialog.setContentView(wildView);

        // 初始化需要验证码的情况
        boolean needCode = false;
        // A non-zero networkFlag means the purchase needs an SMS code, so the code row is shown
        // and the confirm click later rejects a blank code.
        if (res.networkFlag != 0) {
            needCode = true;
            wildView.findViewById(R.id.textview_verification_layout).setVisibility(View.VISIBLE);
            final Button getCode = (Button) wildView.findViewById(R.id.btn_get_verify);
            // Countdown driven by self-posted messages. seconds starts at 60, and each message
            // decrements it and reposts after 1 s, showing 59, 58 and so on down to 0. The next
            // message then resets it to 60 and re-enables the button, about 60 s after the code
            // was sent.
            final Handler timer = new Handler(Looper.getMainLooper()) {

                private int seconds = 60;

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            if (seconds == 0) {
                                seconds = 60;
                                getCode.setText("获取验证码");
                                getCode.setEnabled(true);
                            } else if (seconds > 0 && seconds <= 60) {
                                --seconds;
                                getCode.setText(seconds + "秒后重新获取");
                                sendEmptyMessageDelayed(1, 1000);
                            }
                            break;
                    }
                }

            };
            // The button is disabled before the request so repeated taps send nothing. A network
            // error re-enables it at once, while success hands control to the countdown.
            getCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getCode.setEnabled(false);
                    CmdCrPurchaseVerifycode cmd = new CmdCrPurchaseVerifycode();
                    NetworkManager.getInstance().connector(activity, cmd,
                            new QuietHandler(activity) {
                                @Override
                                protected void networkEnd(Object cmdObj) {
                                    timer.sendEmptyMessage(1);
                                    ToastUtil.showToast("验证码已发送，请注意查收.");
                                }

                                @Override
                                protected void networkError(Object cmdObj, String resCode,
                                                            String resInfo) {
                                    getCode.setEnabled(true);
                                    ToastUtil.showToast("验证码获取失败，请重试.");
                                }
                            });
                }
            });
        }

        final boolean needCodeFinal = needCode;
        final EditText code = (EditText) wildView.findViewById(R.id.textview_verification_code);
        final TextView cring_ = (TextView) wildView.findViewById(R.id.dialog_wild_cring_name);
        cring_.setText(cring.resName);
        final TextView cring_price = (TextView) wildView.findViewById(R.id.dialog_wild_cring_price);
        // The price string is parsed as an int and divided by 100 with integer division. For
        // example, "500" shows 5 and "250" shows 2.
        int price = Integer.valueOf(cring.price);
        cring_price.setText(Html.fromHtml("彩铃资费" + (price / 100) + "元(<font color='#ffac00'>由运营商收取</font>)"));

        final TextView cring_validity = (TextView) wildView.findViewById(R.id.dialog_wild_cring_validity);
        cring_validity.setText("有效期：" + cring.validity);

        final TextView rt = (TextView) wildView.findViewById(R.id.dialog_wild_ringtone_name);
        rt.setText("来电：" + ringt.resName);
        final TextView sms = (TextView) wildView.findViewById(R.id.dialog_wild_sms_name);
        sms.setText("短信：" + notify.resName);
        final TextView al = (TextView) wildView.findViewById(R.id.dialog_wild_alarm_name);
        al.setText("闹钟：" + alarm.resName);

        // Outcome lists filled as each step finishes and read by the result dialog at message 5.
        final List<WildRing> setFail = new ArrayList<WildRing>();
        final List<WildRing> setSuccess = new ArrayList<WildRing>();

        // Message codes: 4 follows the color ring purchase and records its result from arg1. Codes
        // 1 and 2 follow the call and SMS steps (arg1 1 success, 0 failure) and only update text.
        // Code 3 follows the alarm step and schedules 5, which a second later closes both dialogs
        // and shows the result lists.
        final Handler uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // 来电铃声后toast
                        ToastUtil.showToast((String) msg.obj);
                        if (msg.arg1 == 0)
                            lpd.setProgressText("来电铃声设置失败，设置短信铃声...");
                        else
                            lpd.setProgressText("正在设置短信铃声...");
                        break;
                    case 2: // 短信铃声后toast
                        ToastUtil.showToast((String) msg.obj);
                        if (msg.arg1 == 0)
                            lpd.setProgressText("短信铃声设置失败，设置闹钟铃声...");
                        else
                            lpd.setProgressText("正在设置闹钟铃声...");
                        break;
                    case 3: // 闹钟铃声后toast
                        lpd.setProgressText((String) msg.obj);
                        ToastUtil.showToast((String) msg.obj);
                        sendEmptyMessageDelayed(5, 1000);
                        break;
                    case 4: // 设彩铃后toast
                        if (msg.arg1 == 1)
                            setSuccess.add(colorWr);
                        else if (msg.arg1 == 0)
                            setFail.add(colorWr);
                        ToastUtil.showToast((String) msg.obj);
                        lpd.setProgressText("正在设置来电铃声...");
                        break;
                    case 5:
                        DialogManager.closeDialog(lpdFlag);
                        DialogManager.closeDialog(dialog);
                        showWildResultDialog(activity, setSuccess, setFail);
                        break;
                }
            }
        };

        IClickListener set = new IClickListener() {
            @Override
            public boolean click(Dialog dialog, View v) {

                // Records the confirm tap with the album title before any validation, so
                // blank-code attempts are counted too.
                CountlyHelper.recordEvent(context, "activity_onekey_ok", "Tab套装_" + albumTitle);

                if (needCodeFinal) {
                    String codeStr = code.getText().toString().trim();
                    if (StringUtil.isBlank(codeStr)) {
                        ToastUtil.showToast("请输入彩铃订购的短信验证码");
                        return false;
                    }
                }

                // Shows the progress dialog and closes the chooser dialog by its flag, so that
                // from here on only the progress dialog is on screen until message 5.
                lpd.showDialog();
                DialogManager.closeDialog(flag);

                // Drives the chain ringTone, notification, alarm by reusing itself as the listener
                // for each next setRingTone. Success and failure both advance, so one failed sound
                // does not stop the rest. The call and SMS outcomes are recorded inside a 500 ms
                // delayed runnable that also starts the next step.
                final OnRingToneDownloadingAndSetListener onset = new OnRingToneDownloadingAndSetListener() {

                    @Override
                    public void onProgress(RingToneType type, long totalLength,
                                           long currentLength) {
                    }

                    @Override
                    public void onFinish(RingToneType type, Ring ring, String url,
                                         String savePath) {
                        final OnRingToneDownloadingAndSetListener self = this;
                        switch (type) {
                            case ringTone:
                                uiHandler.obtainMessage(1, 1, 1, "来电铃声设置成功").sendToTarget();
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setSuccess.add(ringtoneWr);
                                        setRingTone(convert(smsWr), RingToneType.notification, self);
                                    }
                                }, 500);
                                break;
                            case notification:
                                uiHandler.obtainMessage(2, 1, 1, "短信铃声设置成功").sendToTarget();
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setSuccess.add(smsWr);
                                        setRingTone(convert(alarmWr), RingToneType.alarm, self);
                                    }
                                }, 500);
                                break;
                            // The last step records its result immediately and posts message 3.
                            // Because message 5 is delayed a further second, both lists are
                            // complete before the result dialog reads them.
                            case alarm:
                                setSuccess.add(alarmWr);
                                uiHandler.obtainMessage(3, 1, 1, "闹钟铃声设置成功").sendToTarget();
                                break;
                        }
                    }

                    @Override
                    public void onError(RingToneType type, String msg, String url,
                                        String savePath) {
                        final OnRingToneDownloadingAndSetListener self = this;
                        switch (type) {
                            case ringTone:
                                uiHandler.obtainMessage(1, 0, 0, msg).sendToTarget();
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFail.add(ringtoneWr);
                                        setRingTone(convert(smsWr), RingToneType.notification, self);
                                    }
                                }, 500);
                                break;
                            case notification:
                                uiHandler.obtainMessage(2, 0, 0, msg).sendToTarget();
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFail.add(smsWr);
                                        setRingTone(convert(alarmWr), RingToneType.alarm, self);
                                    }
                                }, 500);
                                break;
                            case alarm:
                                setFail.add(alarmWr);
                                uiHandler.obtainMessage(3, 0, 0, msg).sendToTarget();
                                break;
                        }
                    }
                };

                // The code field is sent even when no code was required, in which case it is
                // whatever the hidden field holds after trimming. The phone falls back to an empty
                // string when there is no user info or mobile number.
                CmdCrPurchaseBatchOk cmd = new CmdCrPurchaseBatchOk();
                cmd.request.resId = colorWr.resId;
                cmd.request.code = code.getText().toString().trim();
                UserInfo info = UserInfoManager.getInstance().getUserInfo();
                String mobile = "";
                if (info != null && info.mobile != null)
                    mobile = info.mobile;

                cmd.request.phone = mobile;
                NetworkManager.getInstance().connector(activity, cmd,
                        new QuietHandler(activity) {
                            @Override
                            protected void networkEnd(Object cmdObj) {
                                // A successful purchase records the color ring as set and starts
                                // the call ringtone step.
                                uiHandler.obtainMessage(4, 1, 1, "彩铃设置成功").sendToTarget();
                                setRingTone(convert(ringtoneWr), RingToneType.ringTone, onset);
                            }

                            @Override
                            protected void networkError(Object cmdObj, String resCode,
                                                        String resInfo) {
                                // Code "808" closes the progress dialog and shows a toast. The
                                // ringtone chain is not started and no result dialog follows.
                                if ("808".equals(resCode)) {
                                    DialogManager.closeDialog(lpdFlag);
                                    ToastUtil.showToast(resInfo == null ? "彩铃请求错误，请重试" : resInfo);
                                } else {
                                    // Any other error records the color ring as failed but still
                                    // runs the three device sounds, using resInfo or a default
                                    // text for the toast.
                                    uiHandler.obtainMessage(4, 0, 0, resInfo == null ? "彩铃设置失败" : resInfo).sendToTarget();
                                    setRingTone(convert(ringtoneWr), RingToneType.ringTone, onset);
                                }
                            }
                        });
                return false;
            }
        };

        // The green confirm button runs the click handler above.
        dialog.setRightButton("一键设铃", ButtonStyle.Green, set);

        BaseDialogFragment baseDialogFragment = new BaseDialogFragment(activity, dialog);
        baseDialogFragment.show(activity.getSupportFragmentManager(), "showWildDialog");

    }

    /**
     * Copies only the four fields the set path reads: id, name, singer and url. Price, validity
     * and useType are not carried over, and other Ring fields keep their defaults.
     */
    private Ring convert(WildRing wr) {
        Ring ring = new Ring();
        ring.resId = wr.resId;
        ring.resName = wr.resName;
        ring.singer = wr.singer;
        ring.zlurl = wr.zlurl;
        return ring;
    }

}
