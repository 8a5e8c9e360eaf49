/*
 * Builds a square lyric card: the user picks a song, chooses up to six of its lyric lines and a
 * background picture, then saves the rendered card as a JPEG and shares it. The song choice comes
 * back through onActivityResult, which fetches the lyric text, cleans it, feeds it to LyricParser
 * and refreshes the SelectLyricAdapter. Each lyric click rebuilds the selected list on a worker
 * thread and hands it to the TextImageView. Backgrounds come either from the gallery through the
 * crop helpers or from a remote catalog that photoBackgroundHandler loads into the photo strip.
 * Saving runs off the main thread, then sharePicHandler opens the share popup, whose buttons pass
 * the saved file path to each share helper.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.cropphoto.BitmapUtil;
import com.telmerex.imusic.controller.diy.cropphoto.CropHandler;
import com.telmerex.imusic.controller.diy.cropphoto.CropHelper;
import com.telmerex.imusic.controller.diy.cropphoto.CropParams;
import com.telmerex.imusic.controller.diy.lrc.LyricParser;
import com.telmerex.imusic.controller.diy.share.QQLogin;
import com.telmerex.imusic.controller.diy.share.WXShareUtil;
import com.telmerex.imusic.controller.diy.tools.DiySharePopup2;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.NetworkUtil;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.yxapi.YXShareUtil;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalogList;
import com.telmerex.net.imusic.CmdGetIshangCatalogList;
import com.telmerex.net.imusic.CmdGetLyric;
import com.telmerex.net.imusic.element.CatalogBean;
import com.fenberen.imusicdiy.R;
import com.welnodor.activity.cat.DIYLyricShowMusicActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 歌词秀
 */
@SuppressLint("NewApi")
public class LyricShowActivity extends FragmentActivity implements NetworkUtil.NetworkConnectivityChangeListener {
    public final static String TAG = "LyricShowActivity";
    private LinearLayout llSelectPhoto;
    private ListView lvSelectLyric;
    private TextView tvSaveImage;
    /**
     * Square preview that draws the chosen background and the selected lyric lines; savePicture
     * captures this same view as the saved image.
     */
    private TextImageView tivSelectLyric;
    private ImageView ivBackClick;
    private FullScreenTransProgressDlg mProgressDialog;

    private QLAsyncImage asyncImage;
    private LyricParser lyricParser;
    private SelectLyricAdapter selectLyricAdapter;
    /**
     * View holders keyed by list position, read from the adapter after each lyric reload;
     * selectLyric walks keys 0..size-1 to collect checked lines, so this stays null until
     * resetSelectLyricAdapter has run.
     */
    private HashMap<Integer, SelectLyricAdapter.ViewHolder> selectLyricAdapterMap;

    private ViewGroup.LayoutParams tivSelectLyricLayoutParams;
    /**
     * Cleared and refilled on every lyric toggle inside the synchronized block, then handed to
     * tivSelectLyric.
     */
    private List<String> selectedLyricList = new ArrayList<>();

    /**
     * Lyric clicks are ignored while this is false; the rebuild thread clears it when its work
     * starts and sets it again when done.
     */
    private boolean hasThreadCompleted = true;// 判断上一个线程是否已经执行完成
    /**
     * Song details returned by the music picker under request code 0; name and singer must both be
     * set before lyrics are loaded into the adapter.
     */
    private long resultResId;
    private String resultMusicName;
    private String resultUrl;
    private String resultSinger;

    /**
     * Starts empty for the adapter and is replaced by the parser's lines after each successful
     * lyric fetch.
     */
    private List<String> lyricList = new ArrayList<>();
    /**
     * Remote background entries; entry i belongs to photo-strip child i+1, because child 0 opens
     * the gallery instead.
     */
    private List<CatalogBean> catalogBeanList = new ArrayList<>();
    /**
     * Never goes above 6 because selectLyric refuses new selections at that count, and it is reset
     * to 0 whenever a new lyric list is loaded.
     */
    private int checkedCount = 0;//用户选择的歌词数
    /**
     * Display width in pixels from initData; initView uses it for both the width and the height of
     * the preview, which makes it square.
     */
    private int screenWidth;
    /**
     * The strip child that carries the selection frame, so the next click can clear it;
     * currentSelectPhotoIndex records that child's position.
     */
    private View lastClickPhotoView;
    private int currentSelectPhotoIndex;

    /**
     * Set by savePicture before the file is written and read by every share button, so sharing
     * refers to the most recently saved card.
     */
    private String imageSavePath;
    /**
     * Created anew each time the gallery child is clicked and read back by the crop callbacks in
     * onActivityResult through getCropParams.
     */
    private CropParams mCropParams;

    /**
     * 异步加载图片专用Handler
     */
    Handler photoBackgroundHandler = new Handler() {

        // what 0 carries a finished catalog command in obj and fills the photo strip; what 1
        // reports a network failure with a toast; other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AppUtils.showToast(LyricShowActivity.this, "网络异常，请稍后再试");
                    break;
                case 0:
                    setBarrierPhotoBitmap(msg);
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * 设置背景图列表的缩略图
     *
     * @param msg
     */
    private void setBarrierPhotoBitmap(Message msg) {
        // Both branches do the same work for the two catalog command types: keep the returned
        // list, then load each entry's thumbnail into the strip child one position after it.
        // Because index is pre-incremented, entry k goes to child k+1 and entries with no child
        // are skipped; with four children and five entries, only the first three load. A null or
        // empty list leaves the strip and catalogBeanList unchanged.
        if (msg.obj instanceof CmdGetCatalogList) {//获取iting图片目录
            CmdGetCatalogList cmd = (CmdGetCatalogList) msg.obj;
            if (cmd.response.catalogBeanList != null
                    && cmd.response.catalogBeanList.size() > 0) {
                catalogBeanList = cmd.response.catalogBeanList;
                int index = 0;
                int childCount = llSelectPhoto.getChildCount();
                for (CatalogBean cb : cmd.response.catalogBeanList) {
                    if (++index < childCount) {
                        RelativeLayout photoViewRelativeLayout = (RelativeLayout) llSelectPhoto.getChildAt(index);
                        // Child 0 of each cell is the ImageView that shows the thumbnail.
                        final ImageView photoView = (ImageView) photoViewRelativeLayout.getChildAt(0);
                        final int finalIndex = index;
                        asyncImage.loadImage(cb.pic_url, photoView, new QLAsyncImage.ImageCallback() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                // A null bitmap leaves the cell blank; when child 1's thumbnail
                                // arrives, clicking it also loads that entry's large picture into
                                // the preview.
                                if (bitmap != null) {
                                    photoView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    if(finalIndex == 1) {//默认选择第一张图
                                        llSelectPhoto.getChildAt(finalIndex).performClick();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else if (msg.obj instanceof CmdGetIshangCatalogList) {//获取ishang壁纸列表
            // Same mapping as the branch above, for the other catalog command type.
            CmdGetIshangCatalogList cmd = (CmdGetIshangCatalogList) msg.obj;
            if (cmd.response.catalogBeanList != null
                    && cmd.response.catalogBeanList.size() > 0) {
                catalogBeanList = cmd.response.catalogBeanList;
                int index = 0;
                int childCount = llSelectPhoto.getChildCount();
                for (CatalogBean cb : cmd.response.catalogBeanList) {
                    if (++index < childCount) {
                        RelativeLayout photoViewRelativeLayout = (RelativeLayout) llSelectPhoto.getChildAt(index);
                        final ImageView photoView = (ImageView) photoViewRelativeLayout.getChildAt(0);
                        final int finalIndex = index;
                        asyncImage.loadImage(cb.pic_url, photoView, new QLAsyncImage.ImageCallback() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                if (bitmap != null) {
                                    photoView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    if(finalIndex == 1) {//默认选择第一张图
                                        llSelectPhoto.getChildAt(finalIndex).performClick();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lyric_show);
        // initData must come before initView, which sizes the preview from screenWidth and whose
        // catalog results are loaded through asyncImage; initEvent comes last because it attaches
        // listeners to the views initView looked up.
        initStatusbarVisibility();
        initData();
        initView();
        initEvent();
        // The page view is logged to two analytics services under the same event name.
        MobclickAgent.onEvent(this, "page_lyric_1");//友盟
        CountlyAgent.onEvent(this, "page_lyric_1");//Countly
    }

    /**
     * 设置statusbar占位的高度
     */
    private void initStatusbarVisibility() {
        // On API 19 and above the placeholder view's height is set to the status bar height; on
        // older versions it keeps the height from the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            View sBar = findViewById(R.id.view_statusbar_lay);
            RelativeLayout.LayoutParams sLP = (RelativeLayout.LayoutParams) sBar.getLayoutParams();
            sLP.height = AppUtils.getStatusBarHeight(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Removes the crop helper's cached files and unregisters the connectivity listener that
        // initEvent registered.
        CropHelper.clearCacheDir();
        NetworkUtil.unRegisterNetworkConnectivityChangeListener(this, this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only successful results are handled; a cancelled song pick or crop leaves the current
        // card as it is.
        if (resultCode == RESULT_OK) {
            // 127 is the request code selectPhoteClick uses for the gallery; CropHelper routes the
            // result to this handler, which may start further activities through handleIntent and
            // supplies mCropParams on request.
            if (requestCode == 127) {
                CropHelper.handleResult(new CropHandler() {
                    @Override
                    public void onPhotoCropped(Uri uri) {
                        Log.d(TAG, "Crop Uri in path: " + uri.getPath());
                        // selectPhoteClick sets compress to false, so this is the path that sets
                        // the preview background from the cropped image.
                        if (!mCropParams.compress) {
                            Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(LyricShowActivity.this, uri);
                            Drawable srcDrawable = new BitmapDrawable(bitmap);
                            tivSelectLyric.setSrcDrawable(srcDrawable);
                        }
                    }

                    @Override
                    public void onCompressed(Uri uri) {
                        Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(LyricShowActivity.this, uri);
                        Drawable srcDrawable = new BitmapDrawable(bitmap);
                        tivSelectLyric.setSrcDrawable(srcDrawable);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LyricShowActivity.this,"裁剪取消",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailed(String message) {
                        Toast.makeText(LyricShowActivity.this,"裁剪失败"+message,Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void handleIntent(Intent intent, int requestCode) {
                        startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public CropParams getCropParams() {
                        return mCropParams;
                    }
                }, requestCode, resultCode, data);
                return;
            } else if (requestCode==0) {
                resultResId = data.getLongExtra("MSG_ID", -1);
                resultMusicName = data.getExtras().getString("MSG_NAME");
                resultUrl = data.getExtras().getString("MSG_URL");
                resultSinger = data.getExtras().getString("MSG_SINGER");
                tivSelectLyric.setMusicNameAndSingerName(resultMusicName, resultSinger);
                getLyric(resultMusicName, resultSinger);
            }
        }
    }

    private void initView() {
        llSelectPhoto = (LinearLayout) findViewById(R.id.ll_select_photo);
        lvSelectLyric = (ListView) findViewById(R.id.lv_select_lyric);
        tvSaveImage = (TextView) findViewById(R.id.tv_save_image);
        // The save button's text color follows which of three package names the app runs under;
        // any other package name keeps the layout's color.
        if ("com.fenberen.iting".equals(this.getPackageName())) {
            tvSaveImage.setTextColor(getResources().getColorStateList(R.color.text_red_lyric_show_click));
        } else if ("com.telmerex.imusic.controller".equals(this.getPackageName())) {
            tvSaveImage.setTextColor(getResources().getColorStateList(R.color.text_green_lyric_show_click));
        } else if ("com.fenberen.ishang".equals(this.getPackageName())) {
            tvSaveImage.setTextColor(getResources().getColorStateList(R.color.text_yellow_lyric_show_click));
        }
        ivBackClick = (ImageView) findViewById(R.id.iv_back_click);
        // Indeterminate, cancelable dialog shown while savePicture writes the image.
        mProgressDialog = new FullScreenTransProgressDlg(this);
        mProgressDialog.setProgressStyle(0);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);

        tivSelectLyric = (TextImageView) findViewById(R.id.tiv_lyric_show);
        tivSelectLyricLayoutParams = tivSelectLyric.getLayoutParams();
        // Width and height are both set to screenWidth, so the captured image is a square as wide
        // as the screen.
        tivSelectLyricLayoutParams.width = screenWidth;
        tivSelectLyricLayoutParams.height = screenWidth;
        tivSelectLyric.setLayoutParams(tivSelectLyricLayoutParams);
        // The adapter starts on the empty lyricList; getLyric later swaps in real data through
        // resetSelectLyricAdapter.
        selectLyricAdapter = new SelectLyricAdapter(this, lyricList);
        lvSelectLyric.setAdapter(selectLyricAdapter);

        //加载背景图
        String id = "";
        // The catalog id is chosen by package name, the same chain networkConnectivityChange
        // repeats; the results are delivered to photoBackgroundHandler.
        if ("com.fenberen.iting".equals(this.getPackageName())) {
            id = "90027492";
        } else if ("com.telmerex.imusic.controller".equals(this.getPackageName())) {
            id = "63935993";
        } else if ("com.fenberen.ishang".equals(this.getPackageName())) {
            id = "90033751";
        }
        System.out.println("===getPackageName()===id=" + this.getPackageName() + "===" + id);
        DIYManager.getInstance().getPhotoShowMusicCatalog(this, photoBackgroundHandler, Long.parseLong(id), 30, 1);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void initData() {
        // Creates the image loader and lyric parser used by later callbacks and reads the display
        // width in pixels once.
        asyncImage = new QLAsyncImage(this);
        lyricParser = new LyricParser();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }


    private void initEvent() {
        lvSelectLyric.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item type 0 is the song-picker row and type 1 a lyric line; the picker is opened
                // only while connected and returns through onActivityResult with request code 0.
                int selectedType = selectLyricAdapter.getItemViewType(position);
                switch (selectedType) {
                    case 0: //选择歌曲
                        if (NetworkUtil.isNetworkConnectivity(LyricShowActivity.this)) {
                            startActivityForResult(new Intent(LyricShowActivity.this, DIYLyricShowMusicActivity.class), 0);
                            overridePendingTransition(R.anim.kkmusic_slide_below_in, R.anim.kkmusic_alpha_out);
                        } else {
                            Toast.makeText(LyricShowActivity.this, "请检查当前网络是否畅通",Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1: //选择了歌词
                        selectLyric(position);
                        break;
                    default:
                        break;
                }
            }
        });

        // The back arrow and the hardware back key both go through showExitTips.
        ivBackClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitTips();
            }
        });

        tvSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving starts only while connected; otherwise a toast asks the user to check the
                // network.
                if (NetworkUtil.isNetworkConnectivity(LyricShowActivity.this)) {
                    savePicture();
                } else {
                    Toast.makeText(LyricShowActivity.this, "请检查当前网络是否畅通",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Every strip child, including gallery child 0, gets a listener that moves the selection
        // frame and loads the matching background; setBarrierPhotoBitmap relies on these listeners
        // when it calls performClick on child 1.
        int llSelectPhotoChildCount = llSelectPhoto.getChildCount();
        for (int i = 0; i < llSelectPhotoChildCount; i++) {
            final int finalI = i;
            final View view = llSelectPhoto.getChildAt(finalI);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(View v) {
                    // Clearing the old frame first keeps a single child framed; the frame drawable
                    // depends on the package name, and for other package names no frame is drawn.
                    if (lastClickPhotoView != null) {
                        lastClickPhotoView.setBackgroundDrawable(null);
                    }
                    if("com.fenberen.iting".equals(getPackageName())) {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_box_red));
                    } else if("com.telmerex.imusic.controller".equals(getPackageName())) {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_box));
                    } else if("com.fenberen.ishang".equals(getPackageName())) {
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_box_yellow));
                    }
                    selectPhoteClick(finalI);
                    currentSelectPhotoIndex = finalI;
                    lastClickPhotoView = view;
                }
            });
        }
        // Registered here and released in onDestroy; a reconnect triggers a fresh catalog load.
        NetworkUtil.registNetworkConnectivityChangeListener(this, this);
    }

    private void selectPhoteClick(int finalI) {
        // Child 0 opens the system gallery with cropping enabled and without compression,
        // answering to request code 127 in onActivityResult.
        if(finalI == 0) { //打开系统图库选择图片
            mCropParams = new CropParams(this);
            mCropParams.refreshUri();
            mCropParams.enable = true;
            mCropParams.compress = false;
            Intent intent = CropHelper.buildGalleryIntent(mCropParams);
            startActivityForResult(intent, 127);
        } else {
            // Any other child loads the large picture of catalog entry finalI-1, so child 3 uses
            // entry 2; clicks on children past the end of the catalog do nothing.
            int size = catalogBeanList.size();
            if ((finalI-1) < size) {
                asyncImage.loadImage(catalogBeanList.get(finalI-1).big_pic_url, tivSelectLyric, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        if (bitmap != null) {
                            Drawable srcDrawable = new BitmapDrawable(bitmap);
                            tivSelectLyric.setSrcDrawable(srcDrawable);
                        }
                    }
                });
            }
        }
    }

    private void selectLyric(int position) {
        if (hasThreadCompleted) {

            // The new state is the inverse of the current one. Selecting is refused once six lines
            // are chosen: with checkedCount at 6 the test 6 > 5 shows the toast and leaves the row
            // unchanged, while at 5 the count rises to 6.
            boolean selectedState = !selectLyricAdapter.getLyricSelectedState(position);
            if (selectedState) {
                if (checkedCount > 5) {
                    Toast.makeText(LyricShowActivity.this, "最多只能选择6句歌词",Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    checkedCount++;
                }
            } else {
                checkedCount--;
            }

            // The row's visual state changes at once; the list drawn on the card is rebuilt
            // separately below.
            selectLyricAdapter.updateSingleView(position, selectedState);

            // The worker collects, in position order, every holder that has a lyric string and is
            // marked selected, hands the list to the preview, and posts invalidate through
            // photoBackgroundHandler so the redraw runs on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Synchronizing on the activity keeps two rebuild threads from clearing and
                    // filling selectedLyricList at the same time.
                    synchronized (LyricShowActivity.this) {
                        hasThreadCompleted = false;
                        selectedLyricList.clear();
                        int size = selectLyricAdapterMap.size();
                        for (int i = 0; i < size; i++) {
                            SelectLyricAdapter.ViewHolder viewHolder = selectLyricAdapterMap.get(i);
                            if (viewHolder.lyricStr != null && viewHolder.isSelected) {
                                selectedLyricList.add(viewHolder.lyricStr);
                            }
                        }
                        tivSelectLyric.setSelectedLyricsList(selectedLyricList);
                        hasThreadCompleted = true;
                        photoBackgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                tivSelectLyric.invalidate();
                            }
                        });
                    }
                }
            }).start();
        }

    }

    private void savePicture() {
        // The dialog is shown on the main thread before work moves to a background thread;
        // sharePicHandler dismisses it on success, and the posted error runnable dismisses it on
        // IOException.
        mProgressDialog.show();//显示进度条dialog
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Captures the preview as drawn and shrinks it with compressImage before writing.
                Bitmap bitmap = BitmapUitl.getMagicDrawingCache(tivSelectLyric);
                bitmap = compressImage(bitmap);//压缩
                FileOutputStream fos;
                try {
                    MobclickAgent.onEvent(LyricShowActivity.this, "activity_diy_lyric_save");
                    CountlyAgent.onEvent(LyricShowActivity.this, "activity_diy_lyric_save");
                    String filePath = BitmapUitl.getSDPath(LyricShowActivity.this);
                    // The file name is the current time in milliseconds, so each save creates a
                    // new file in the directory returned by getSDPath.
                    String imageName = System.currentTimeMillis() + ".jpg";
                    imageSavePath = filePath + "/" + imageName;
                    File destDir = new File(filePath);
                    if (!destDir.exists()) {
                        boolean mkdirSuccess = destDir.mkdirs();
                        if (!mkdirSuccess) {
                            AppUtils.showToast(LyricShowActivity.this, "创建目录失败");
                        }
                    }
                    File imageFile = new File(imageSavePath);
                    boolean createFileSuccess = imageFile.createNewFile();
                    if (!createFileSuccess) {
                        AppUtils.showToast(LyricShowActivity.this, "图片保存失败");
                    }
                    // The stream is closed in finally even if compress or flush throws.
                    fos = new FileOutputStream(imageFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    // The media-scanner broadcast asks the system to index the new JPEG so gallery
                    // apps can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(imageFile);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    // Message 0 returns to the main thread to close the dialog and open the share
                    // popup.
                    sharePicHandler.sendEmptyMessage(0);

                } catch (IOException e) {
                    e.printStackTrace();
                    sharePicHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(LyricShowActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();

    }

    Handler sharePicHandler = new Handler() {
        // Runs on the main thread; message 0 is sent only after a successful write, so
        // imageSavePath names the saved file when the popup appears.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0: //弹出分享框
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // A map keyed by two layout names is passed to the popup together with
                    // shareOnClick, which handles its buttons.
                    HashMap<String, String> hideResMap = new HashMap<>();
                    hideResMap.put("layout_weibo", "layout_weibo");
                    hideResMap.put("layout_qzone", "layout_qzone");

                    shareWindow = new DiySharePopup2(LyricShowActivity.this, true, 3, shareOnClick, hideResMap);
                    shareWindow.show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Kept as a field so shareOnClick can dismiss the popup it belongs to.
     */
    private DiySharePopup2 shareWindow;
    /**
     * Last quality compressImage used; each call resets it to 100 before compressing.
     */
    int quality = 100;

    private Bitmap compressImage(Bitmap image) {

        // Encodes at quality 100, then re-encodes 10 points lower while the size in KB, by integer
        // division, is over 200: 205,000 bytes gives 200 and stops, 205,824 gives 201 and tries
        // quality 90. The last encoding is decoded back into a new Bitmap, so the returned image
        // carries that step's JPEG loss.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        quality = 100;
        while (baos.toByteArray().length / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }

    private View.OnClickListener shareOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When EventHelper.isRubbish reports this click under its key and 700 ms window, the
            // click is ignored and the popup stays open.
            if (EventHelper.isRubbish(LyricShowActivity.this, "LyricShowActivity_share_click", 700L)) {
                return;
            }
            shareWindow.dismiss();
            // A general share event is logged for every accepted click, then a second event naming
            // the chosen target.
            MobclickAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "歌词秀");//友盟
            CountlyAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "歌词秀");//Countly
            // Each button id passes imageSavePath to its share helper; the boolean is false for
            // layout_wechat and layout_yixin and true for layout_friends and layout_yixin_friends.
            if (v.getId() == R.id.layout_wechat) {
                MobclickAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "微信");//友盟
                CountlyAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "微信");//Countly

                WXShareUtil.shareLocalImage(LyricShowActivity.this, imageSavePath, false);

            } else if (v.getId() == R.id.layout_friends) {
                MobclickAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "微信朋友圈");//友盟
                CountlyAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "微信朋友圈");//Countly

                WXShareUtil.shareLocalImage(LyricShowActivity.this, imageSavePath, true);

            } else if (v.getId() == R.id.layout_qq) {
                MobclickAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "QQ好友");//友盟
                CountlyAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "QQ好友");//Countly
                //QQ好友
                QQLogin qqLogin = new QQLogin(LyricShowActivity.this, null);
                qqLogin.shareLocalImage("title", "context", imageSavePath);
            } else if (v.getId() == R.id.layout_qzone) {
                MobclickAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "QQ空间");//友盟
                CountlyAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "QQ空间");//Countly
                //QQ空间
                QQLogin qqLogin1 = new QQLogin(LyricShowActivity.this, null);
                qqLogin1.shareLocalImageToQzone("title", "context", imageSavePath);

            } else if (v.getId() == R.id.layout_yixin) {
                MobclickAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "易信");//友盟
                CountlyAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "易信");//Countly
                YXShareUtil.sharePicture(LyricShowActivity.this, imageSavePath, false);
            } else if (v.getId() == R.id.layout_yixin_friends) {
                MobclickAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "易信朋友圈");//友盟
                CountlyAgent.onEvent(LyricShowActivity.this, "activity_lyric_shared", "易信朋友圈");//Countly
                YXShareUtil.sharePicture(LyricShowActivity.this, imageSavePath, true);
            } else if (v.getId() == R.id.layout_weibo) {
                // This button only shows a toast and shares nothing.
                Toast.makeText(LyricShowActivity.this, "等待下个版本更新",Toast.LENGTH_LONG).show();
            }
        }
    };


    public void getLyric(String musicName, String singer) {
        try {
            // Nothing is requested unless both name and singer are non-empty; the answer arrives
            // in networkEnd, and networkError does nothing, so a failed request leaves the old
            // lyrics in place.
            if (!TextUtils.isEmpty(musicName) && !TextUtils.isEmpty(singer)) {
                CmdGetLyric cmdGetLyric = new CmdGetLyric();
                cmdGetLyric.request.song_name = musicName;
                cmdGetLyric.request.singer_name = singer;
                NetworkManager.getInstance().connector(LyricShowActivity.this, cmdGetLyric, new QuietHandler(
                        LyricShowActivity.this) {
                    @Override
                    protected void networkEnd(Object cmd) {
                        try {
                            if (cmd instanceof CmdGetLyric) {
                                CmdGetLyric getLyric = (CmdGetLyric) cmd;
                                String lyric = getLyric.response.lyric;

                                //去掉只有时间标签的空行
                                String regex = "\\[\\d{2}(:)\\d{2}(.)\\d{2}(])(\\r\\n)";
                                Pattern pattern = Pattern.compile(regex);
                                Matcher matcher = pattern.matcher(lyric);
                                // Each match's text is removed everywhere in lyric with replace,
                                // while the matcher keeps scanning the original string.
                                while (matcher.find()) {
                                    lyric = lyric.replace(matcher.group(), "");
                                }

                                // An empty result after cleanup shows a toast; otherwise the
                                // parsed lines replace lyricList, and the adapter is refreshed
                                // only when at least one line came out.
                                if (TextUtils.isEmpty(lyric)) {
                                    Toast.makeText(LyricShowActivity.this, "该歌曲暂时找不到歌词: ",Toast.LENGTH_LONG).show();
                                } else {
                                    lyricParser.parser(lyric, null, 0);
                                    lyricList = lyricParser.getAllLyric();
                                    if (lyricList.size() > 0) {
                                        resetSelectLyricAdapter();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while cleaning or parsing, including a null lyric field,
                            // is printed and swallowed, leaving the list as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void networkError(Object cmd, String errorCode, String errorInfo) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetSelectLyricAdapter() {
        // Runs only once a song has been picked; it loads the new data, resets the selection count
        // to 0 and re-reads the holder map that selectLyric walks.
        if (!TextUtils.isEmpty(resultMusicName) && !TextUtils.isEmpty(resultSinger)) {
            selectLyricAdapter.setMusicNameAndSingerName(resultMusicName, resultSinger);
            selectLyricAdapter.updateDataList(lyricList);
            checkedCount = 0;
            selectLyricAdapter.notifyDataSetChanged();
            selectLyricAdapterMap = selectLyricAdapter.getAdapterViewHolderHashMap();
        }
    }

    @Override
    public void networkConnectivityChange(boolean isConnectivity) {
        // On reconnect the background catalog is requested again with the same package-based id as
        // initView; on loss of connectivity a toast is shown.
        if (isConnectivity) {
            //加载背景图
            String id = "";
            if ("com.fenberen.iting".equals(this.getPackageName())) {
                id = "90027492";
            } else if ("com.telmerex.imusic.controller".equals(this.getPackageName())) {
                id = "63935993";
            } else if ("com.fenberen.ishang".equals(this.getPackageName())) {
                id = "90033751";
            }
            DIYManager.getInstance().getPhotoShowMusicCatalog(this, photoBackgroundHandler, Long.parseLong(id), 30, 1);
        } else {
            Toast.makeText(this, "请检查当前网络是否畅通",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 通过反射调用ishang的退出确认对话框
     *
     * @throws Exception
     */
    private void showIshangDialog() throws Exception {
        Class<?> onclick;
        Object clazzInstance;
        // Loads a listener interface by class name and wraps a dynamic proxy around it whose click
        // method finishes this activity and returns true. Any missing class or method throws out
        // of this method; showExitTips catches and prints it, and no dialog appears.
        onclick = Class.forName("com.fenberen.ishang.blurdialog.DialogManager$IClickListener");

        clazzInstance = Proxy.newProxyInstance(onclick.getClassLoader(), new Class[]{onclick}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object obj;
                if (method.getName().equals("click")) {
                    LyricShowActivity.this.finish();
                    obj = true;
                } else {
                    obj = method.invoke(this, args);
                }
                return obj;
            }
        });

        // newInstance needs a public no-argument constructor, and getMethod must match all six
        // parameter types exactly, including the boxed Boolean; the call passes title, message, a
        // true flag, the exit label and the proxy.
        Class<?> util = Class.forName("com.fenberen.ishang.util.UserInfoUtil");
        Object obj = util.newInstance();

        Method method = util.getMethod("alertDialog", new Class[]{FragmentActivity.class, String.class, String.class, Boolean.class, String.class, onclick});
        method.invoke(obj, LyricShowActivity.this, "温馨提示", "您正在制作拼歌词，确定退出吗？", true, "退出", clazzInstance);
    }


    private void showExitTips() {
        // One package name uses the reflected dialog; every other uses DialogManager, where
        // confirm finishes with a slide-out animation and cancel returns true and does nothing
        // more.
        if ("com.fenberen.ishang".equals(this.getPackageName())) {
            try {
                showIshangDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogManager.showAlertDialog(LyricShowActivity.this,
                    "提示",
                    "确定退出拼歌词?",
                    "确定",
                    new DialogManager.IClickListener() {

                        @Override
                        public boolean click(Dialog dlg, View v) {
                            LyricShowActivity.this.finish();
                            overridePendingTransition(R.anim.kkmusic_slide_below_in, R.anim.kkmusic_slide_below_out);
                            return true;
                        }
                    },
                    "取消",
                    new DialogManager.IClickListener() {

                        @Override
                        public boolean click(Dialog dlg, View v) {
                            return true;
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the exit prompt, so the back key never closes the
        // activity directly; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitTips();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
