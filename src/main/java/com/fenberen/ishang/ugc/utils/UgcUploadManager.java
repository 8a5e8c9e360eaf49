/*
 * Builds multipart POST requests for the same "ugc_upload_and_config" server method, for photo
 * posts, short videos, expressions and custom rings, plus a separate "mp42gif" conversion request,
 * and sends them with xUtils. Callers either stage a ring, photo list and optional GPU filter on
 * the single shared instance through the setters, or pass everything as arguments. Each upload
 * builds its request on a new thread, posts it asynchronously, and reports start, success and
 * error through an EventBus event or, for rings, through a listener interface. The volatile
 * isUploading flag is the only state shared between these upload kinds. After each post, the
 * request's string parameters are logged as JSON, with encoded image data replaced by the local
 * file paths.
 */
package com.fenberen.ishang.ugc.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.telmerex.net.Log;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Topic;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.SecurityUtil;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.event.MpToGifUploadStateChangeEvent;
import com.fenberen.ishang.event.UgcUploadStateChangeEvent;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.ugc.model.VideoInfo;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UgcUploadManager {
    /**
     * Local image paths staged by setPhotoList; the two upLoad overloads without ring and photo
     * arguments read this field and the ring field.
     */
    private List<String> photoList;
    /**
     * Optional filter applied to every photo in upLoad, read through its getter once per photo;
     * when null, photos are sent without a filter.
     */
    private GPUImageFilter gpuImageFilter;
    private Ring ring;
    /**
     * Lazily created by getInstance so that staged fields and the upload flag are shared by every
     * caller.
     */
    private static UgcUploadManager mInstance;
    private String desc;
    /**
     * Only set, read and cleared in the code shown; no upload method reads it.
     */
    private String recordPath;
    /**
     * This one flag is shared by every upload kind. It is set when an upload starts, and the
     * success and error callbacks reset it. Video, expression, ring and gif uploads refuse to
     * start while it is true.
     */
    private volatile boolean isUploading = false;

    private UgcUploadManager() {
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Ring getRing() {
        return ring;
    }

    public void setRing(Ring ring) {
        this.ring = ring;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public GPUImageFilter getGpuImageFilter() {
        return gpuImageFilter;
    }

    public void setGpuImageFilter(GPUImageFilter gpuImageFilter) {
        this.gpuImageFilter = gpuImageFilter;
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * values staged through the setters persist between screens until clear is called.
     */
    public static UgcUploadManager getInstance() {
        if (mInstance == null) {
            mInstance = new UgcUploadManager();
        }
        return mInstance;
    }

    public boolean isUploading() {
        return isUploading;
    }

    /**
     * Resets only the five staged values; the upload flag and the instance itself are left
     * untouched, so clearing during an upload does not affect a request already built.
     */
    public void clear() {
        gpuImageFilter =null;
        photoList =null;
        recordPath =null;
        ring =null;
        desc =null;
    }

    /**
     * Posts with a null share target. The error paths use this form, so only success events can
     * carry a share target.
     */
    public void notifyLoadStateChangeListener(Ugc mUgc, int state) {
        notifyLoadStateChangeListener(mUgc, state, null);
    }

    /**
     * The event carries the Ugc and state to any subscriber registered on the default EventBus;
     * the caller's thread may be the worker thread or an HTTP callback thread.
     */
    public void notifyLoadStateChangeListener(Ugc mUgc, int state, ShareModel.ShareTo shareTo) {
        EventBus.getDefault().post(new UgcUploadStateChangeEvent(mUgc, state, shareTo));
    }

    /**
     * On success, mp4Url holds the returned "url" value; on start and error, it is null.
     */
    public void notifyMpToGifUpLoadStateChangeListener(String sourceUrl, String mp4Url, int state) {
        EventBus.getDefault().post(new MpToGifUploadStateChangeEvent(sourceUrl, mp4Url, state));
    }

    /**
     * Uploads with no topic and no share target; the arguments take priority over any staged
     * fields.
     */
    public void upLoad(final String desc, final Ring ring, final List<String> photoList) {
        upLoad(desc, ring, photoList, null);
    }

    /**
     * Uses the staged ring and photoList fields but the desc argument, not the stored desc field.
     * If setRing or setPhotoList was never called, the five-argument form logs an error and
     * nothing is sent.
     */
    public void upLoad(final String desc, final ShareModel.ShareTo shareTo) {
        upLoad(desc, ring, photoList, null, shareTo);
    }

    /**
     * Same as the two-argument form, but the topic's resId is sent as topicId.
     */
    public void upLoad(final String desc, Topic topic, final ShareModel.ShareTo shareTo) {
        upLoad(desc, ring, photoList, topic, shareTo);
    }


    public void upLoad(final String desc, final Ring ring, final List<String> photoList, ShareModel.ShareTo shareTo) {
        upLoad(desc, ring, photoList, null, shareTo);
    }

    /**
     * Photo post upload. Unlike the other upload kinds, it does not check isUploading before
     * starting, so it can start while another upload is running.
     */
    public void upLoad(final String desc, final Ring ring, final List<String> photoList, final Topic topic, final ShareModel.ShareTo shareTo) {
        // Returns before any thread starts, so no STATE_START or STATE_ERROR event is posted for a
        // missing ring or photo list.
        if (ring == null || photoList == null) {
            Log.error("ring or photoList is null when upLoad in UgcUploadManager");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set on the worker thread, not before the thread starts, so for a short time
                // after this method returns, isUploading() can still report false.
                isUploading = true;

                // Local record shown to subscribers at start and on error: resId -1 and the
                // current time mark it as not yet saved on the server. On success, the server's
                // ugc replaces it.
                final Ugc mUgc = new Ugc();
                mUgc.songName = ring.resName;
                mUgc.resName = ring.resName;
                mUgc.resDesc = desc;
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                mUgc.userName = userInfo.nickName;
                mUgc.userCity = userInfo.city;
                mUgc.userGender = userInfo.gender;
                mUgc.headImage = userInfo.headImage;
                mUgc.resId = -1;
                mUgc.newMemberId = userInfo.newMemeberId;
                mUgc.ugcDate = System.currentTimeMillis();
                mUgc.imgs = photoList;
                mUgc.singer = ring.singer;
                // Posted before any image is read, so subscribers see the start even if encoding
                // takes a long time.
                notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_START);

                // Shared base parameters come from CommandRequestUtil; the fields below are added
                // to them.
                RequestParams params = CommandRequestUtil.getGeneralRequestParams(IShangApplication.getInstance());
                params.addBodyParameter("method", "ugc_upload_and_config");
                params.addBodyParameter("resDesc", desc);
                params.addBodyParameter("resId", "0");
                params.addBodyParameter("fileType", "1");
                params.addBodyParameter("songName", ring.resName);
                // String concatenation turns a null singer into the literal text "null", and resId
                // and playTime are sent in decimal form.
                params.addBodyParameter("songId", ring.resId + "");
                params.addBodyParameter("playTime", ring.playTime + "");
                params.addBodyParameter("singer", ring.singer + "");
                params.addBodyParameter("resType", "82");
                // Multipart is needed because uploadFile may carry a File part alongside the text
                // fields.
                params.setMultipart(true);



                // 只支持上传5张图片
                for (int i = 0; i < photoList.size(); i++) {

                    // A new GPUImage is made for each photo, and the source is loaded through
                    // BitmapUtils.getImage with the same 120 argument used on the unfiltered path.
                    GPUImage mGpuImage = null;
                    if (getGpuImageFilter() != null) {
                        mGpuImage = new GPUImage(IShangApplication.getInstance());
                        mGpuImage.setFilter(getGpuImageFilter());
                        mGpuImage.setImage(BitmapUtils.getImage(photoList.get(i), 120));
                    }

                    byte[] bytes;
                    if (mGpuImage != null) {
                        // If applying the filter throws, the photo is read again without the
                        // filter, so one bad filter run does not stop the upload.
                        try {
                            Bitmap mBitmap = mGpuImage.getBitmapWithFilterApplied();
                            bytes = BitmapUtils.compressImageBytes(mBitmap, 120);
                            mGpuImage.deleteImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                            bytes = BitmapUtils.getImageBytes(photoList.get(i), 120);
                        }
                    } else {
                        bytes = BitmapUtils.getImageBytes(photoList.get(i), 120);
                    }
                    // Base64.DEFAULT wraps lines with newlines; each photo's text is sent as a
                    // plain body field, not a file part.
                    String base64Str = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
                    // Photo index i maps to field file(i+1). A sixth or later photo is still
                    // filtered and encoded, but no field gets it. An empty list adds no file
                    // fields, and the request is still sent.
                    if (i == 0) {
                        params.addBodyParameter("file1", base64Str);
                    } else if (i == 1) {
                        params.addBodyParameter("file2", base64Str);
                    } else if (i == 2) {
                        params.addBodyParameter("file3", base64Str);
                    } else if (i == 3) {
                        params.addBodyParameter("file4", base64Str);
                    } else if (i == 4) {
                        params.addBodyParameter("file5", base64Str);
                    }

                }
                // Example: zlurl "null" with resId 12 falls back to fullUrl; the same zlurl with
                // resId 0 keeps "null", which the next check treats as having no audio.
                String musicPath = ring.zlurl;


                if (TextUtils.isEmpty(musicPath) || "null".equals(musicPath)) {
                    if (ring.resId > 0) {
                        musicPath = ring.fullUrl;
                    }
                }


                // 上传音频文件
                String suffix = "mp3";
                // Only a local path is attached as a file. An empty value, the text "null" or an
                // "http:" or "https:" URL sends an empty uploadFile and an empty md5, and the
                // request still goes out.
                if (TextUtils.isEmpty(musicPath) || "null".equals(musicPath) || musicPath.startsWith("http:") || musicPath.startsWith("https:")) {
                    params.addBodyParameter("uploadFile", "", null);
                    params.addBodyParameter("md5", "");
                    Log.debug("upload music url is null");
                } else {
                    System.out.println(">>>>>uploadFile musicPath:" + musicPath);
                    File file = new File(musicPath);
                    params.addBodyParameter("uploadFile", new File(musicPath), null);
                    // Only a local path ending in ".aac" changes the suffix; any other local file
                    // is reported as mp3.
                    if(musicPath.endsWith(".aac")){
                        suffix = "aac";
                    }
                    // The MD5 is computed over the whole file, read into memory; if reading fails,
                    // an empty md5 is sent and the upload still goes ahead.
                    try {
                        params.addBodyParameter("md5", SecurityUtil.getMD5String(FileUtils.readFileToBytes(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        params.addBodyParameter("md5", "");
                    }
                }
                params.addBodyParameter("fileSuffix", suffix);
                // topicId "0" stands for no topic; the server receives a topicId in every case.
                if (topic != null) {
                    params.addBodyParameter("topicId", topic.resId + "");
                } else {
                    params.addBodyParameter("topicId", "0");
                }
                // 60 * 1000 = 60000 milliseconds. This sets the connect timeout only.
                params.setConnectTimeout(60 * 1000);

                // post returns at once; the callbacks below run later, after this thread has moved
                // on to logging the request.
                x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.info("<<<<<< response ugc_upload_and_config:" + result);
                        Ugc ugc = new Ugc();
                        try {
                            // optInt gives 0 when resCode is absent, so a JSON reply without
                            // resCode counts as success; a reply that is not JSON throws here and
                            // goes to the catch block, which reports an error.
                            int resCode = new JSONObject(result).optInt("resCode");
                            if (resCode == 0) {
                                // The success event carries the server's ugc, filled from the
                                // "ugc" field, together with the caller's share target; error
                                // events carry the local record without it.
                                ugc.fromJSON(new JSONObject(result).optString("ugc"));
                                notifyLoadStateChangeListener(ugc, UgcUploadStateChangeEvent.STATE_SUCCEED, shareTo);
                            } else {
                                ToastUtil.showToast("上传失败 " + new JSONObject(result).optString("resInfo"));
                                notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                            }
                            isUploading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                            isUploading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Log.info("<<<<<<  ugc_upload_and_config onError:" + ex.getMessage());
                        // This text matches the standard HTTP 413 reason phrase, so an oversized
                        // body gets its own message instead of the raw error text.
                        if ("Request Entity Too Large".equals(ex.getMessage())) {
                            ToastUtil.showToast("上传文件过大(>_<)");
                        } else {
                            ToastUtil.showToast("上传失败 " + ex.getMessage());
                        }
                        notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                        isUploading = false;
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        Log.info("<<<<<<  ugc_upload_and_config onFinished:");
                    }
                });
                // Logging only: each encoded fileN value is swapped for its local path via the
                // same index mapping, so fileN always has a matching list entry. A local audio
                // path replaces uploadFile. The swap does not apply to a path starting with
                // "http:". Exceptions here are printed and do not affect the upload.
                try {
                    JSONObject json = new JSONObject();
                    List<KeyValue> keyValues = params.getStringParams();
                    for (KeyValue keyValue : keyValues) {
                        if ("file1".equals(keyValue.key)) {
                            json.put(keyValue.key, photoList.get(0));
                        } else if ("file2".equals(keyValue.key)) {
                            json.put(keyValue.key, photoList.get(1));
                        } else if ("file3".equals(keyValue.key)) {
                            json.put(keyValue.key, photoList.get(2));

                        } else if ("file4".equals(keyValue.key)) {
                            json.put(keyValue.key, photoList.get(3));
                        } else if ("file5".equals(keyValue.key)) {
                            json.put(keyValue.key, photoList.get(4));
                        } else if ("uploadFile".equals(keyValue.key) && !TextUtils.isEmpty(musicPath) && !musicPath.startsWith("http:")) {
                            json.put(keyValue.key, musicPath);
                        } else {
                            json.put(keyValue.key, keyValue.value);
                        }
                    }
                    Log.info(">>>>>> Request--" + params.getUri() + "--" + "POST" + "--" + params.getStringParameter("method") + ":" + json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Short video upload. It refuses silently while any upload is running, and sets the flag
     * before starting the thread so a second call straight after sees it.
     */
    public void uploadVideo(final String desc, final Topic topic, final Ring ring, final VideoInfo videoInfo) {
        if (isUploading) return;
        isUploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is set again inside the thread; the earlier assignment already covers
                // calls that arrive before the thread runs.
                isUploading = true;

                ToastUtil.showToast("开始上传文件");
                final Ugc mUgc = new Ugc();
                mUgc.songName = "";
                mUgc.resName = "";
                mUgc.resDesc = desc;
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                mUgc.userName = userInfo.nickName;
                mUgc.userCity = userInfo.city;
                mUgc.userGender = userInfo.gender;
                mUgc.headImage = userInfo.headImage;
                mUgc.resId = -1;
                mUgc.newMemberId = userInfo.newMemeberId;
                mUgc.ugcDate = System.currentTimeMillis();
                // The cover path is the only image on the local record, so subscribers can show a
                // preview before the server replies.
                List<String> imgsList = new ArrayList<String>();
                imgsList.add(videoInfo.coverPath);
                mUgc.imgs = imgsList;
                mUgc.singer = "";
                notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_START);

                RequestParams params = CommandRequestUtil.getGeneralRequestParams(IShangApplication.getInstance());
                params.addBodyParameter("method", "ugc_upload_and_config");
                params.addBodyParameter("resDesc", desc);
                params.addBodyParameter("resId", "0");
                params.addBodyParameter("fileType", "1");
                // Without a ring, songName and songId are sent as empty strings instead of being
                // left out.
                if (ring != null) {
                    params.addBodyParameter("songName", ring.resName);
                    params.addBodyParameter("songId", ring.resId + "");
                } else {
                    params.addBodyParameter("songName", "");
                    params.addBodyParameter("songId", "");
                }
                if (topic != null) {
                    params.addBodyParameter("topicId", topic.resId + "");
                } else {
                    params.addBodyParameter("topicId", "0");
                }
                // The duration comes from VideoInfo, and the singer is the uploader's nickname
                // rather than a song artist.
                params.addBodyParameter("playTime", videoInfo.duration + "");
                params.addBodyParameter("singer", mUgc.userName);
                params.addBodyParameter("resType", "83");//83 是短视频，84是 gif
                params.addBodyParameter("configType", "1");
                params.setMultipart(true);

                // 只支持上传1张图片
                byte[] bytes = BitmapUtils.getImageBytes(videoInfo.coverPath, 100);
                // The cover is read with BitmapUtils quality argument 100 and sent as file1, the
                // only image field.
                String base64Str = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
                params.addBodyParameter("file1", base64Str);

                // 上传视频文件
                System.out.println(">>>>>uploadFile Path---->>" + videoInfo.filePath);
                File file = new File(videoInfo.filePath);
                // The video goes as a File part; its MD5 below needs the whole file read into
                // memory first.
                params.addBodyParameter("uploadFile", file);
                try {
                    params.addBodyParameter("md5", SecurityUtil.getMD5String(FileUtils.readFileToBytes(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                    params.addBodyParameter("md5", "");
                }
                params.addBodyParameter("fileSuffix", "mp4");
                params.setConnectTimeout(60000);
                // ProgressCallback is used only so that onLoading can print progress; no progress
                // event is posted for videos.
                x.http().post(params, new org.xutils.common.Callback.ProgressCallback<String>() {

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Example: 512 of 2048 bytes gives 25.0. Float division by a total of 0
                        // does not throw; it yields NaN or Infinity.
                        float loadingPercentFloat = ((float) current / (float) total) * 100;
                        System.out.println("<<<<<< response ugc_upload_and_config upload progress: " + loadingPercentFloat + "%");
                    }

                    @Override
                    public void onSuccess(String result) {
                        System.out.println("<<<<<< response ugc_upload_and_config:" + result);
                        Ugc ugc = new Ugc();
                        try {
                            int resCode = new JSONObject(result).optInt("resCode");
                            if (resCode == 0) {
                                ugc.fromJSON(new JSONObject(result).optString("ugc"));
                                // No share target is passed for videos, so the success event's
                                // share target is null.
                                notifyLoadStateChangeListener(ugc, UgcUploadStateChangeEvent.STATE_SUCCEED, null);
                            } else {
                                ToastUtil.showToast("上传失败 " + new JSONObject(result).optString("resInfo"));
                                notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                            }
                            isUploading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                            isUploading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("<<<<<<  ugc_upload_and_config onError:" + ex.getMessage());
                        if ("Request Entity Too Large".equals(ex.getMessage())) {
                            ToastUtil.showToast("上传文件过大(>_<)");
                        } else {
                            ToastUtil.showToast("上传失败 " + ex.getMessage());
                        }
                        ex.printStackTrace();
                        notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                        isUploading = false;
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        System.out.println("<<<<<<  ugc_upload_and_config onFinished:");
                    }
                });
                // Logging only: file1 is replaced by the cover path and uploadFile by the video
                // path, so no encoded image data is logged.
                try {
                    JSONObject json = new JSONObject();
                    List<KeyValue> keyValues = params.getStringParams();
                    for (KeyValue keyValue : keyValues) {
                        if ("file1".equals(keyValue.key)) {
                            json.put(keyValue.key, imgsList.get(0));
                        } else if ("uploadFile".equals(keyValue.key) && !TextUtils.isEmpty(videoInfo.filePath)) {
                            json.put(keyValue.key, videoInfo.filePath);
                        } else {
                            json.put(keyValue.key, keyValue.value);
                        }
                    }
                    Log.info(">>>>>> Request--" + params.getUri() + "--" + "POST" + "--" + params.getStringParameter("method") + ":" + json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Expression upload, following the same steps as uploadVideo but with resType 84 on both the
     * request and the local record, no song or topic fields, and the caller's share target on
     * success.
     */
    public void uploadExpression(final String desc, final VideoInfo videoInfo, final ShareModel.ShareTo shareTo) {
        if (isUploading) return;
        isUploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isUploading = true;

                ToastUtil.showToast("开始上传文件");
                final Ugc mUgc = new Ugc();
                mUgc.songName = "";
                mUgc.resName = "";
                mUgc.resDesc = desc;
                // Set on the local record so subscribers can tell this upload apart from a photo
                // or video post while it is running.
                mUgc.resType = 84;
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                mUgc.userName = userInfo.nickName;
                mUgc.userCity = userInfo.city;
                mUgc.userGender = userInfo.gender;
                mUgc.headImage = userInfo.headImage;
                mUgc.resId = -1;
                mUgc.newMemberId = userInfo.newMemeberId;
                mUgc.ugcDate = System.currentTimeMillis();
                List<String> imgsList = new ArrayList<String>();
                imgsList.add(videoInfo.coverPath);
                mUgc.imgs = imgsList;
                mUgc.singer = "";
                notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_START);

                RequestParams params = CommandRequestUtil.getGeneralRequestParams(IShangApplication.getInstance());
                params.addBodyParameter("method", "ugc_upload_and_config");
                params.addBodyParameter("resDesc", desc);
                params.addBodyParameter("resId", "0");
                params.addBodyParameter("fileType", "1");
                params.addBodyParameter("songName", "");
                params.addBodyParameter("songId", "");
                params.addBodyParameter("playTime", videoInfo.duration + "");
                params.addBodyParameter("singer", mUgc.userName);
                params.addBodyParameter("resType", "84");//83 是短视频，84是 gif
                params.addBodyParameter("configType", "1");
                params.setMultipart(true);

                // 只支持上传1张图片
                byte[] bytes = BitmapUtils.getImageBytes(videoInfo.coverPath, 100);
                String base64Str = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
                params.addBodyParameter("file1", base64Str);

                // 上传视频文件
                System.out.println(">>>>>uploadFile Path---->>" + videoInfo.filePath);
                File file = new File(videoInfo.filePath);
                params.addBodyParameter("uploadFile", file);
                try {
                    params.addBodyParameter("md5", SecurityUtil.getMD5String(FileUtils.readFileToBytes(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                    params.addBodyParameter("md5", "");
                }
                // The suffix check is case-sensitive: "clip.mp4" sends mp4, while "clip.MP4" and
                // "anim.gif" both send gif.
                if (videoInfo.filePath.endsWith(".mp4")) {
                    params.addBodyParameter("fileSuffix", "mp4");
                } else {
                    params.addBodyParameter("fileSuffix", "gif");
                }
                params.setConnectTimeout(60000);
                // A plain CommonCallback, so no progress is reported for expressions.
                x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println("<<<<<< response ugc_upload_and_config:" + result);
                        Ugc ugc = new Ugc();
                        try {
                            int resCode = new JSONObject(result).optInt("resCode");
                            if (resCode == 0) {
                                ugc.fromJSON(new JSONObject(result).optString("ugc"));
                                // The success event carries the server's ugc and the caller's
                                // shareTo; errors post the local record through the two-argument
                                // notify form.
                                notifyLoadStateChangeListener(ugc, UgcUploadStateChangeEvent.STATE_SUCCEED, shareTo);
                            } else {
                                ToastUtil.showToast("上传失败 " + new JSONObject(result).optString("resInfo"));
                                notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                            }
                            isUploading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                            isUploading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("<<<<<<  ugc_upload_and_config onError:" + ex.getMessage());
                        if ("Request Entity Too Large".equals(ex.getMessage())) {
                            ToastUtil.showToast("上传文件过大(>_<)");
                        } else {
                            ToastUtil.showToast("上传失败 " + ex.getMessage());
                        }
                        ex.printStackTrace();
                        notifyLoadStateChangeListener(mUgc, UgcUploadStateChangeEvent.STATE_ERROR);
                        isUploading = false;
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        System.out.println("<<<<<<  ugc_upload_and_config onFinished:");
                    }
                });
                try {
                    JSONObject json = new JSONObject();
                    List<KeyValue> keyValues = params.getStringParams();
                    for (KeyValue keyValue : keyValues) {
                        if ("file1".equals(keyValue.key)) {
                            json.put(keyValue.key, imgsList.get(0));
                        } else if ("uploadFile".equals(keyValue.key) && !TextUtils.isEmpty(videoInfo.filePath)) {
                            json.put(keyValue.key, videoInfo.filePath);
                        } else {
                            json.put(keyValue.key, keyValue.value);
                        }
                    }
                    Log.info(">>>>>> Request--" + params.getUri() + "--" + "POST" + "--" + params.getStringParameter("method") + ":" + json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Custom ring upload. It reports through the given listener instead of EventBus; the listener
     * must be non-null, since it is called even when the upload is refused.
     */
    public void uploadDiyRingBody(final String ringName, final String filePath, final int duration, final NotifyUploadDiyRingListener notifyUploadDiyRingListener) {
        // A busy flag is reported through the listener's isUploading(), so the caller can tell a
        // refused start from a silent no-op.
        if (isUploading) {
            notifyUploadDiyRingListener.isUploading();
            return;
        }
        isUploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isUploading = true;

                ToastUtil.showToast("开始上传文件");
                // This record is never posted; it only supplies the nickname sent as singer.
                Ugc mUgc = new Ugc();
                mUgc.songName = ringName;
                mUgc.resName = "";
                mUgc.resDesc = "";
                mUgc.resType = 85;
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                mUgc.userName = userInfo.nickName;
                mUgc.userCity = userInfo.city;
                mUgc.userGender = userInfo.gender;
                mUgc.headImage = userInfo.headImage;
                mUgc.resId = -1;
                mUgc.newMemberId = userInfo.newMemeberId;
                mUgc.ugcDate = System.currentTimeMillis();
                mUgc.singer = "";
                // Called on the worker thread before the request is built; any UI work in the
                // listener must take that into account.
                notifyUploadDiyRingListener.uploadStart();

                RequestParams params = CommandRequestUtil.getGeneralRequestParams(IShangApplication.getInstance());
                params.addBodyParameter("method", "ugc_upload_and_config");
                params.addBodyParameter("resDesc", "");
                params.addBodyParameter("resId", "0");
                params.addBodyParameter("fileType", "1");
                params.addBodyParameter("songName", ringName);
                params.addBodyParameter("songId", "");
                params.addBodyParameter("playTime", duration + "");
                // The uploader's nickname is sent as singer, and the ring is always sent with the
                // mp3 suffix, whatever the file holds.
                params.addBodyParameter("singer", mUgc.userName);
                params.addBodyParameter("resType", "85");
                // configType is "0" here, while the video and expression uploads send "1".
                params.addBodyParameter("configType", "0");
                params.setMultipart(true);

                // 上传铃声文件
                System.out.println(">>>>>uploadFile Path---->>" + filePath);
                File file = new File(filePath);
                params.addBodyParameter("uploadFile", file);
                try {
                    params.addBodyParameter("md5", SecurityUtil.getMD5String(FileUtils.readFileToBytes(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                    params.addBodyParameter("md5", "");
                }
                params.addBodyParameter("fileSuffix", "mp3");
                params.setConnectTimeout(60000);
                // The progress callback forwards whole percentages to the listener, while the
                // other callbacks report the final result.
                x.http().post(params, new org.xutils.common.Callback.ProgressCallback<String>() {

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // The (int) cast truncates, so 99.7 becomes 99. A NaN from a zero total
                        // would become 0.
                        float loadingPercentFloat = ((float) current / (float) total) * 100;
                        System.out.println("<<<<<< response ugc_upload_and_config onLoading: " + (int) loadingPercentFloat + "%");
                        notifyUploadDiyRingListener.loadingProcess((int) loadingPercentFloat);
                    }

                    @Override
                    public void onSuccess(String result) {
                        System.out.println("<<<<<< response ugc_upload_and_config:" + result);
                        Ugc ugc = new Ugc();
                        try {
                            int resCode = new JSONObject(result).optInt("resCode");
                            if (resCode == 0) {
                                ugc.fromJSON(new JSONObject(result).optString("ugc"));
                                // The listener is notified before the local file is deleted; the
                                // file is deleted only when resCode is 0, so a failed upload
                                // leaves it in place for a retry.
                                notifyUploadDiyRingListener.uploadSucceed();
                                FileUtils.deleteFile(filePath);//删除文件
                            } else {
                                ToastUtil.showToast("上传失败 " + new JSONObject(result).optString("resInfo"));
                                notifyUploadDiyRingListener.uploadError();
                            }
                            isUploading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyUploadDiyRingListener.uploadError();
                            isUploading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("<<<<<<  ugc_upload_and_config onError:" + ex.getMessage());
                        if ("Request Entity Too Large".equals(ex.getMessage())) {
                            ToastUtil.showToast("上传文件过大(>_<)");
                        } else {
                            ToastUtil.showToast("上传失败 " + ex.getMessage());
                        }
                        ex.printStackTrace();
                        notifyUploadDiyRingListener.uploadError();
                        isUploading = false;
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        System.out.println("<<<<<<  ugc_upload_and_config onFinished:");
                    }
                });
                try {
                    JSONObject json = new JSONObject();
                    List<KeyValue> keyValues = params.getStringParams();
                    for (KeyValue keyValue : keyValues) {
                        if ("uploadFile".equals(keyValue.key) && !TextUtils.isEmpty(filePath)) {
                            json.put(keyValue.key, filePath);
                        } else {
                            json.put(keyValue.key, keyValue.value);
                        }
                    }
                    Log.info(">>>>>> Request--" + params.getUri() + "--" + "POST" + "--" + params.getStringParameter("method") + ":" + json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a local video to the "mp42gif" method and reports through
     * MpToGifUploadStateChangeEvent. It shares isUploading with the other uploads, so it refuses
     * to start while any of them is running.
     */
    public void uploadMp4ToGif(final String filePath) {
        if (isUploading) return;
        isUploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isUploading = true;

                ToastUtil.showToast("开始上传文件");
                // The source path identifies the request in every event this method posts, since
                // no Ugc record is built here.
                notifyMpToGifUpLoadStateChangeListener(filePath, null, MpToGifUploadStateChangeEvent.STATE_START);

                RequestParams params = CommandRequestUtil.getGeneralRequestParams(IShangApplication.getInstance());
                // Apart from the shared base parameters, only uploadFile and md5 are added; no
                // description, type or suffix is sent.
                params.addBodyParameter("method", "mp42gif");
                params.setMultipart(true);

                // 上传视频文件
                System.out.println(">>>>>uploadFile Path---->>" + filePath);
                File file = new File(filePath);
                params.addBodyParameter("uploadFile", file);
                try {
                    params.addBodyParameter("md5", SecurityUtil.getMD5String(FileUtils.readFileToBytes(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                    params.addBodyParameter("md5", "");
                }
                params.setConnectTimeout(60000);
                x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println("<<<<<< response ugc_upload_and_config:" + result);
                        try {
                            int resCode = new JSONObject(result).optInt("resCode");
                            if (resCode == 0) {
                                // optString gives an empty string if "url" is missing, so the
                                // success event may carry an empty URL, but never null.
                                String mGifUrl = new JSONObject(result).optString("url");
                                notifyMpToGifUpLoadStateChangeListener(filePath, mGifUrl, MpToGifUploadStateChangeEvent.STATE_SUCCEED);
                            } else {
                                ToastUtil.showToast("上传失败 " + new JSONObject(result).optString("resInfo"));
                                notifyMpToGifUpLoadStateChangeListener(filePath,null,MpToGifUploadStateChangeEvent.STATE_ERROR);
                            }
                            isUploading = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyMpToGifUpLoadStateChangeListener(filePath,null,MpToGifUploadStateChangeEvent.STATE_ERROR);
                            isUploading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        System.out.println("<<<<<<  ugc_upload_and_config onError:" + ex.getMessage());
                        if ("Request Entity Too Large".equals(ex.getMessage())) {
                            ToastUtil.showToast("上传文件过大(>_<)");
                        } else {
                            ToastUtil.showToast("上传失败 " + ex.getMessage());
                        }
                        ex.printStackTrace();
                        notifyMpToGifUpLoadStateChangeListener(filePath,null,MpToGifUploadStateChangeEvent.STATE_ERROR);
                        isUploading = false;
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        System.out.println("<<<<<<  mp42gif onFinished:");
                    }
                });
                try {
                    JSONObject json = new JSONObject();
                    List<KeyValue> keyValues = params.getStringParams();
                    for (KeyValue keyValue : keyValues) {
                        if ("uploadFile".equals(keyValue.key) && !TextUtils.isEmpty(filePath)) {
                            json.put(keyValue.key, filePath);
                        } else {
                            json.put(keyValue.key, keyValue.value);
                        }
                    }
                    Log.info(">>>>>> Request--" + params.getUri() + "--" + "POST" + "--" + params.getStringParameter("method") + ":" + json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Callbacks for uploadDiyRingBody. If the upload is refused, only isUploading() is called.
     * Otherwise uploadStart() comes first, loadingProcess may be called during the upload, and
     * either uploadSucceed() or uploadError() reports the end.
     */
    public interface NotifyUploadDiyRingListener {
        /**
         * Called synchronously on the caller's thread when another upload holds the flag; no
         * thread is started.
         */
        void isUploading();

        void uploadStart();

        /**
         * Receives the truncated whole percentage from the progress callback.
         */
        void loadingProcess(int percentage);

        /**
         * Called only when resCode is 0; the local ring file is deleted right after.
         */
        void uploadSucceed();

        /**
         * Called for a nonzero resCode, an unreadable reply, or a request error. The local file is
         * kept.
         */
        void uploadError();
    }

}
