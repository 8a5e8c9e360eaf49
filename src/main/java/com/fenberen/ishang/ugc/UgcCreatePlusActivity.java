/*
 * Builds a picture post from up to five local images, a GPUImage filter and a ring that comes from
 * recommended music, the music picker or the recording panel. onCreate wires the views and
 * filters, reads photos, topic and ring from the Intent, and opens the gallery when no photos
 * arrived. Gallery and music results come back through onActivityResult. A background thread
 * renders a thumbnail of the first photo through every filter and hands the previews to the
 * main-thread Handler, which also runs the preview slideshow. doNext passes the photo paths, the
 * filter and the ring to UgcUploadManager and opens UgcPublishActivity.
 */
package com.fenberen.ishang.ugc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.toolsfinal.DeviceUtils;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.ugc.adapter.ImgFilterAdapter;
import com.fenberen.ishang.ugc.adapter.MyMusicPicsAdapter;
import com.fenberen.ishang.ugc.model.FilterPicInfo;
import com.fenberen.ishang.ugc.model.MusicPicInfo;
import com.fenberen.ishang.ugc.utils.BitmapUtils;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.fenberen.ishang.ugc.view.RecordView;
import com.fenberen.ishang.ugc.view.UgcSelectedPicItem;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class UgcCreatePlusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code for ChooseMusicActivity. It differs from the 1000–1003 codes below and from
     * PictureConfig.CHOOSE_REQUEST, which onActivityResult tells apart.
     */
    public static final int REQUEST_CODE_CHOOSE_MUSIC = 1004;

    private TextView tabLvjin
            , tabRecord
            , tabMusic
            ,tabMine
            ,tabTiaozheng
    ;

    /**
     * Tab ids passed to selectTab. Only equality is checked, so the values just have to be
     * distinct.
     */
    private static final int TAB_LVJIN = 0, TAB_RECORD = 1, TAB_MUSIC = 2,TAB_MINE=3,TAB_TIAOZHENG = 4;

    private ImageView bgImg;
    private GPUImageView preImg;
    private TextView picSize;
    private View btnBack, btnFinish;

    private RecyclerView picsRecyclerView;
    private ImgFilterAdapter imgFilterAdapter;
    private List<FilterPicInfo> filterPicInfos = new ArrayList<>();
    /**
     * Maps each filter-preview adapter position to its index in filters. Previews whose render
     * returned null are skipped, so positions and indexes can drift apart: if filter 3 fails,
     * position 3 holds filter 4.
     */
    private final List<Integer> filterIndexes = new ArrayList<>();
    private RecyclerView mMusicRecyclerView;
    private List<MusicPicInfo> musicList = new ArrayList<>();

    private MyMusicPicsAdapter musicPicsAdapter;
    private RecordView recordView;

    private View onlineMusic;//添加音乐区域
    private Ring selectedRing;
    private Topic selectedTopic;

    private View btnAddMusic;
    private View btnAddPic;
    private LinearLayout llPics;
    private View tiaozhengContainer;
    private View mineContainer;




    public Ring getSelectedRing() {
        return selectedRing;
    }

    /**
     * Stores the ring and, when it is non-null, starts playing it. A recorded file clears every
     * music-list highlight. A catalog ring resets the recording panel instead. This keeps only one
     * source looking active. A null ring is stored without stopping playback, so callers stop the
     * player themselves.
     */
    public void setSelectedRing(Ring selectedRing,boolean isRecordFile) {
        this.selectedRing = selectedRing;
        if(selectedRing != null){
            PlayerManager.getInstance().playRing(selectedRing);
            if(isRecordFile){
                for(MusicPicInfo musicInfo: musicList){
                    musicInfo.setSelected(false);
                }
                musicPicsAdapter.notifyDataSetChanged();
                CountlyHelper.recordEvent(this, "activity_publish_recording");
            }else{
                CountlyHelper.recordEvent(this, "activity_publish_dub");
                recordView.reset();
            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. init creates the views, adapters and filters that handleIntent's
        // updatePicsAndFilters uses. handleIntent fills selectedRing before the catalog response
        // reaches updateSelectedRing. selectMusic then opens on the music panel.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_create_plus);
        setTitleHidden();
        init();
        handleIntent();
        initDatas();
        CountlyHelper.recordEvent(this, "activity_publish");
        selectMusic();
        StatusBarUtil.StatusBarDarkMode(this);
    }

    private void handleIntent() {
        parseData();
        // With no photos from the Intent, the gallery is opened at once. If it returns nothing,
        // onActivityResult finishes the activity.
        if (mPhotoList.size() == 0) {
            openGallery();
        } else {
            updatePicsAndFilters();
        }
    }

    private void parseData() {
        // Each path becomes a LocalMedia built with fixed remaining arguments, so those photos
        // come in the same form the gallery result uses.
        mPhotoList.clear();
        List<String> photoPaths = getIntent().getStringArrayListExtra("photoList");
        if (photoPaths != null && photoPaths.size() > 0) {
            for (String path : photoPaths) {
                mPhotoList.add(new LocalMedia(path,0,0,"image/jpeg"));
            }
        }
        // Topic and ring are optional extras. When absent, the fields keep their previous value.
        if (getIntent().getSerializableExtra("topic") != null) {
            selectedTopic = (Topic) getIntent().getSerializableExtra("topic");
        }
        if (getIntent().getSerializableExtra("ring") != null) {
            selectedRing = (Ring) getIntent().getSerializableExtra("ring");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        initViews();
        initEvents();
        initStatusBarVisibility();
        initFilters();
    }

    private void initViews() {
        tabLvjin = (TextView) findViewById(R.id.tab_lvjing);
        tabRecord = (TextView) findViewById(R.id.tab_record);
        tabMusic = (TextView) findViewById(R.id.tab_music);
        tabMine = (TextView) findViewById(R.id.tab_mine);
        tabTiaozheng = (TextView) findViewById(R.id.tab_tiaozheng);

        bgImg = (ImageView) findViewById(R.id.bg_img);
        preImg = (GPUImageView) findViewById(R.id.pre_img);
        // CENTER_CROP fills the preview area with the image and crops the overflow instead of
        // letterboxing.
        preImg.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        picSize = (TextView) findViewById(R.id.pic_size_tv);
        btnBack = findViewById(R.id.btn_back);
        btnFinish = findViewById(R.id.btn_finish);

        picsRecyclerView = (RecyclerView) findViewById(R.id.filter_recycle_view);
        recordView = (RecordView) findViewById(R.id.tab_record_container);
        onlineMusic = findViewById(R.id.online_music);

        mMusicRecyclerView = (RecyclerView) findViewById(R.id.add_music_recycler_view);
        btnAddMusic = findViewById(R.id.btn_add_music);
        btnAddPic = findViewById(R.id.btn_add_pic);
        llPics = (LinearLayout) findViewById(R.id.ugc_pics_ll);
        tiaozhengContainer = findViewById(R.id.tab_tiaozheng_container);
        mineContainer = findViewById(R.id.tab_mine_container);
    }

    private void initEvents() {
        tabLvjin.setOnClickListener(this);
        tabRecord.setOnClickListener(this);
        tabMusic.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        tabTiaozheng.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        btnAddMusic.setOnClickListener(this);
        btnAddPic.setOnClickListener(this);
        // Both RecyclerViews are set up here, after initViews, because their adapters need the
        // views found there.
        initPicRecyclerView();
        initMusicRecyclerView();

    }

    private void initPicRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picsRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter shares filterPicInfos by reference. initFilterPreViewImgs refills that same
        // list in place, then calls notifyDataSetChanged.
        imgFilterAdapter = new ImgFilterAdapter(this, filterPicInfos);
        imgFilterAdapter.setOnItemClickListener(new ImgFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is mapped to its filter index, which is kept for doNext.
                int filterIndex = filterIndexes.get(position);
                // currentFilterPostion holds the filter index, not the adapter position. doNext
                // treats 0 as no filter.
                currentFilterPostion = filterIndex;
                preImg.setFilter(filters.get(filterIndex));
                preImg.requestRender();
                for (int i = 0; i < filterPicInfos.size(); i++) {
                    // Exactly one preview is marked selected. The analytics event fires only for
                    // the clicked row, with the filter label from getDesc.
                    filterPicInfos.get(i).setSelected(i == position);
                    if (i == position) {
                        CountlyHelper.recordEvent(UgcCreatePlusActivity.this, "activity_publish_filter", getDesc(filterIndex));
                    }
                }

                imgFilterAdapter.notifyDataSetChanged();
            }
        });
        picsRecyclerView.setAdapter(imgFilterAdapter);
    }

    private void initMusicRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMusicRecyclerView.setLayoutManager(linearLayoutManager);

        musicPicsAdapter = new MyMusicPicsAdapter(this.getBaseContext(), musicList);
        mMusicRecyclerView.setAdapter(musicPicsAdapter);
        musicPicsAdapter.setOnItemClickLisener(new MyMusicPicsAdapter.OnItemClickLisener() {
            @Override
            public void onItemClick(View view, int position) {
                MusicPicInfo picInfo = musicList.get(position);
                for (MusicPicInfo musicPicInfo : musicList) {
                    // Clicking an item toggles it and clears every other one, so at most one
                    // recommended ring is selected. Clicking the selected ring again deselects it
                    // and stops playback.
                    if (!musicPicInfo.equals(picInfo)) {
                        musicPicInfo.setSelected(false);
                    }
                }
                picInfo.setSelected(!picInfo.isSelected());
                musicPicsAdapter.notifyDataSetChanged();

                if (picInfo.isSelected()) {
                    // false marks this as a catalog ring, so setSelectedRing resets the recording
                    // panel.
                    setSelectedRing(picInfo.getRing(),false);
                } else {
                    setSelectedRing(null,false);
                    PlayerManager.getInstance().stop();
                }
            }
        });
    }

    @SuppressLint("WrongViewCast")
    private void initStatusBarVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the top spacer is sized to the status bar height so content starts
            // below the status bar.
            findViewById(R.id.top_blank).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        }
    }


    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = REQUEST_CODE_CAMERA + 1;
    private final int REQUEST_CODE_CROP = REQUEST_CODE_CAMERA + 2;
    private final int REQUEST_CODE_EDIT = REQUEST_CODE_CAMERA + 3;
    /**
     * Upper limit on selected photos. openGallery and the picker's maxSelectNum both use it.
     */
    private final int MAX_PIC_SIZE = 5;
    private List<LocalMedia> mPhotoList = new ArrayList<>();
    /**
     * Folder for the rendered filter thumbnails. saveBitmap writes into it and onDestroy deletes
     * its contents.
     */
    private final String tempFloder = "/sdcard/ishang/cache/temps/";

    private void openGallery() {
        // The gallery opens only while fewer than MAX_PIC_SIZE photos are chosen. At five, a toast
        // is shown instead.
        if (mPhotoList.size() < MAX_PIC_SIZE) {
            if (!DeviceUtils.existSDCard()) {
                Toast.makeText(getBaseContext(), R.string.empty_sdcard, Toast.LENGTH_SHORT).show();
            } else {
                // The current list is passed as the preselection. The result replaces mPhotoList
                // entirely in onActivityResult rather than adding to it.
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(MAX_PIC_SIZE).imageSpanCount(3).selectionMedia(mPhotoList).forResult(PictureConfig.CHOOSE_REQUEST);
            }
        } else {
            ToastUtil.showToast("最多选择5张图片哦");
        }
    }


    private void updatePics() {
        // Rebuilds the thumbnail strip from mPhotoList each time. Each item is tagged with its
        // LocalMedia so a click can remove that exact entry.
        llPics.removeAllViews();
        if (mPhotoList.size() > 0) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                UgcSelectedPicItem ugcSelectedPicItem = new UgcSelectedPicItem(this.getBaseContext());
                ugcSelectedPicItem.setUrl("file://" + mPhotoList.get(i).getPath());
                ugcSelectedPicItem.setTag(mPhotoList.get(i));
                ugcSelectedPicItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last remaining photo cannot be removed. Otherwise the photo is
                        // removed and the strip is rebuilt recursively, which also restarts the
                        // slideshow and updates the count.
                        if (mPhotoList.size() == 1) {
                            ToastUtil.showLongToast("至少需要一张图片哦");
                        } else {
                            if (ugcSelectedPicItem.getTag() != null) {
                                mPhotoList.remove(ugcSelectedPicItem.getTag());
                                updatePics();
                            }
                        }
                    }
                });
                llPics.addView(ugcSelectedPicItem);
            }
            // The path argument is not used by updatePreImg. The slideshow always restarts from
            // index 0.
            updatePreImg(mPhotoList.get(0).getPath());
            picSize.setText("" + mPhotoList.size());
        } else {
            picSize.setText("0");
        }
    }

    private int preIndex = 0;

    private void updatePreImg(String path) {
        // Removing any pending runnable before posting keeps a single slideshow chain running. The
        // first frame shows after 100 ms and then every 3 s.
        if (mPhotoList.size() > 0) {
            preIndex = 0;
            mHandler.removeCallbacks(updatePreImgRunnable);
            mHandler.postDelayed(updatePreImgRunnable, 100);
        }
    }

    private void updatePicsAndFilters() {
        if (mPhotoList != null) {

            updatePics();
            // bgImg's tag works as a one-time guard. Filter previews are built only for the first
            // non-empty photo selection, and later gallery picks don't rebuild them. The tag is
            // set inside the posted runnable, so the check and the set happen on separate turns of
            // the main thread.
            if (mPhotoList.size() > 0
                    && bgImg.getTag() == null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bgImg.setTag(mPhotoList.get(0).getPath());
                        // flag keeps the handle of the progress dialog. handleMessage closes it
                        // when UPDATE_IMG_FILTERS arrives.
                        flag = LocalDialogManager.showProgressDialog(UgcCreatePlusActivity.this, "加载中，么么哒~");
                        initFilterPreViewImgs();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                doBackTip();
                break;
            }
            case R.id.btn_finish: {
                doNext();
                break;
            }
            case R.id.btn_add_music: {
                Intent chooseMusic = new Intent(UgcCreatePlusActivity.this, ChooseMusicActivity.class);
                startActivityForResult(chooseMusic, REQUEST_CODE_CHOOSE_MUSIC);
                break;
            }
            case R.id.btn_add_pic: {
                openGallery();
                break;
            }

            case R.id.tab_lvjing: {
                selectLvjing();
                break;
            }
            case R.id.tab_record: {
                // The record panel is shown only after the RECORD_AUDIO permission is confirmed,
                // either here or in onRequestPermissionsResult.
                selectRecordWithCheckPermission();
                break;
            }
            case R.id.tab_music: {
                selectMusic();
                break;
            }
            case R.id.tab_mine: {
                selectMine();
                break;
            }
            case R.id.tab_tiaozheng: {
                selectTiaoZheng();
                break;
            }
        }
    }

    /**
     * Each select method highlights its tab and shows exactly one of the five panels, hiding the
     * other four. A new panel must be added to all of them.
     */
    private void selectTiaoZheng(){
        selectTab(TAB_TIAOZHENG);
        picsRecyclerView.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        onlineMusic.setVisibility(View.GONE);
        tiaozhengContainer.setVisibility(View.VISIBLE);
        mineContainer.setVisibility(View.GONE);
        CountlyHelper.recordEvent(this, "activity_publish_adjustment", "点击选择调整");
    }

    private void selectMusic(){
        selectTab(TAB_MUSIC);
        picsRecyclerView.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        onlineMusic.setVisibility(View.VISIBLE);
        tiaozhengContainer.setVisibility(View.GONE);
        mineContainer.setVisibility(View.GONE);
        CountlyHelper.recordEvent(this, "activity_publish_music", "点击选择配乐");
    }

    private void selectLvjing(){
        selectTab(TAB_LVJIN);
        picsRecyclerView.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.GONE);
        onlineMusic.setVisibility(View.GONE);
        tiaozhengContainer.setVisibility(View.GONE);
        mineContainer.setVisibility(View.GONE);
    }


    private void selectMine(){
        selectTab(TAB_MINE);
        picsRecyclerView.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        onlineMusic.setVisibility(View.GONE);
        tiaozhengContainer.setVisibility(View.GONE);
        mineContainer.setVisibility(View.VISIBLE);
    }


    private void selectRecord(){
        selectTab(TAB_RECORD);
        picsRecyclerView.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);
        onlineMusic.setVisibility(View.GONE);
        tiaozhengContainer.setVisibility(View.GONE);
        mineContainer.setVisibility(View.GONE);
    }



    private void doNext() {

        // When not logged in, only the login dialog is shown. No photo, filter or ring checks run.
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(this);
        } else {
            if (mPhotoList.size() == 0) {
                ToastUtil.showLongToast("请选择至少一张图片");
                return;
            }

            // Only the file paths are handed on. The LocalMedia objects stay in this activity.
            List<String> picList = new ArrayList<>();
            for (LocalMedia photoInfo : mPhotoList) {
                picList.add(photoInfo.getPath());
            }

            UgcUploadManager ugcUploadManager= UgcUploadManager.getInstance();
            ugcUploadManager.setPhotoList(picList);

            // Index 0 is the saturation-1.0 filter, which leaves colours unchanged, so it is sent
            // as null and no filter is applied.
            if(currentFilterPostion == 0){
                ugcUploadManager.setGpuImageFilter(null);
            }else{
                ugcUploadManager.setGpuImageFilter(preImg.getFilter());
            }
            // A ring is required. Without one the user gets a toast and stays here. The analytics
            // event below is still recorded, including after finish() on success.
            if (selectedRing != null) {
                ugcUploadManager.setRing(selectedRing);
                Intent intent = new Intent(this, UgcPublishActivity.class);
                if (selectedTopic != null) {
                    intent.putExtra("topic", selectedTopic);
                }
                startActivity(intent);
                finish();
            } else {
                ToastUtil.showLongToast("还没选择音乐或录制语音哦~");
            }

            CountlyHelper.recordEvent(this,"activity_publish_making","点击完成");
        }
    }

    /**
     * Sets the selected state on every tab so exactly one tab looks active.
     */
    private void selectTab(int tab) {
        tabLvjin.setSelected(tab == TAB_LVJIN);
        tabRecord.setSelected(tab == TAB_RECORD);
        tabMusic.setSelected(tab == TAB_MUSIC);
        tabMine.setSelected(tab == TAB_MINE);
        tabTiaozheng.setSelected(tab == TAB_TIAOZHENG);

    }

    private void initFilterPreViewImgs(){
        // Rendering runs off the main thread. All list and view updates are posted back through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try{
                    // The thumbnail is taken from the first photo only, scaled to 65×70 dp and
                    // then compressed, so every preview shows the same small image.
                    Bitmap originalImage = BitmapUtils.getImageThumbnail(mPhotoList.get(0).getPath(), AppUtils.dip2px(65), AppUtils.dip2px(70));
                    originalImage = BitmapUtils.compressImage(originalImage,20);
                    final List<FilterPicInfo> builtInfos = new ArrayList<>();
                    final List<Integer> builtIndexes = new ArrayList<>();
                    // A single offscreen PixelBuffer and renderer are reused. Each loop pass swaps
                    // in the next filter and reads the rendered bitmap back.
                    GPUImageRenderer renderer = new GPUImageRenderer(filters.get(0));
                    renderer.setImageBitmap(originalImage, false);
                    PixelBuffer buffer = new PixelBuffer(originalImage.getWidth(), originalImage.getHeight());
                    buffer.setRenderer(renderer);
                    for (int i = 0; i < filters.size(); i++) {
                        final GPUImageFilter filter=filters.get(i);
                        renderer.setFilter(filter);
                        System.out.println("===>>>initFilterPreViewImgs filter_" + i);
                        Bitmap bitmap = null;
                        try{
                            bitmap=buffer.getBitmap();
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                        // A null read (including a caught NullPointerException) skips that filter.
                        // No preview or index entry is added for it, which is why filterIndexes
                        // exists.
                        if(bitmap==null){
                            System.out.println("===>>>initFilterPreViewImgs filter_" + i+" is null continue");
                            filter.destroy();
                            System.gc();
                            continue;
                        }
                        String filterPic = saveBitmap(bitmap, "filter_" + System.currentTimeMillis() + ".png");
                        // Only the preview for filter 0 starts selected. If filter 0 itself fails,
                        // no preview is selected initially.
                        builtInfos.add(new FilterPicInfo(filterPic, i == 0,getDesc(i)));
                        builtIndexes.add(i);
                        filter.destroy();
                    }
                    renderer.deleteImage();
                    buffer.destroy();
                    // The lists are replaced on the main thread. The runnable is queued before the
                    // UPDATE_IMG_FILTERS message on the same Handler, so the adapter is notified
                    // only after the new data is in place.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (filterPicInfos != null) {
                                filterPicInfos.clear();
                                filterPicInfos.addAll(builtInfos);
                                filterIndexes.clear();
                                filterIndexes.addAll(builtIndexes);
                            }
                        }
                    });
                    mHandler.sendEmptyMessage(UPDATE_IMG_FILTERS);
                }catch (Exception oe){
                    oe.printStackTrace();
                    finish();
                }
            }
        }.start();
    }

    private List<GPUImageFilter> filters;

    /**
     * Filter order is significant. Index 0 is treated as no filter in doNext, and getDesc labels
     * filters by these same indexes, so both must change together.
     */
    public void initFilters() {
        filters=new ArrayList<>();
        filters.add(new GPUImageSaturationFilter(1f));
        filters.add(new GPUImageSaturationFilter(0.7f));
        filters.add(new GPUImageSaturationFilter(1.2f));
        filters.add(new GPUImageGrayscaleFilter());
        filters.add(new GPUImageSepiaFilter());
        filters.add(new GPUImageSaturationFilter(1.8f));
        filters.add(new GPUImageRGBFilter(0.8f, 0.8f, 1.0f));
        filters.add(new GPUImageRGBFilter(1f, 1f, 0.7f));
        filters.add(new GPUImageSobelEdgeDetection());
        filters.add(new GPUImageSketchFilter());
        filters.add(new GPUImageEmbossFilter());
        filters.add(new GPUImageSmoothToonFilter());
    }

    /**
     * Index into filters of the last clicked preview, not an adapter position.
     */
    private int currentFilterPostion = 0;

    private void initDatas() {
        getRecommendMusic();
    }

    private static final int UPDATE_IMG_FILTERS = 7;
    private String flag;
    /**
     * Created during activity construction on the main thread, so its messages and posted
     * runnables run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == UPDATE_IMG_FILTERS){
                // Closes the loading dialog opened in updatePicsAndFilters, then redraws the
                // previews that were already swapped in.
                LocalDialogManager.closeDialog(flag);
                imgFilterAdapter.notifyDataSetChanged();
                hasInitFilterImgs = true;
            }
        }
    };

    /**
     * Takes a filter index (0–11, matching initFilters), not an adapter position. Any other value
     * gets the same label as index 0.
     */
    String getDesc(int position){
        String name = "原图";
        switch (position){
            case 0: {
                name = "原图";
                break;
            }
            case 1: {
                name = "清凉";
                break;
            }
            case 2: {
                name = "甜美";
                break;
            }
            case 3: {
                name = "黑白";
                break;
            }
            case 4: {
                name = "泛黄";
                break;
            }
            case 5: {
                name = "艳丽";
                break;
            }
            case 6: {
                name = "蓝调";
                break;
            }
            case 7: {
                name = "浅茶";
                break;
            }
            case 8: {
                name = "高级黑";
                break;
            }
            case 9: {
                name = "素描";
                break;
            }
            case 10: {
                name = "浮雕";
                break;
            }
            case 11: {
                name = "卡通";
                break;
            }
        }
        return name;
    }

    /**
     * Writes the bitmap into tempFloder, replacing any file with the same name, and returns its
     * absolute path. It returns null when writing fails, and that null is then stored in the
     * FilterPicInfo.
     */
    public String saveBitmap(Bitmap bitmap, String picName) {
        File f = null;
        File folder = new File(tempFloder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        f = new File(tempFloder, picName);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // JPEG at quality 90. The bitmap is recycled right after compressing, so the caller
            // must not use it again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            bitmap.recycle();
            out.flush();
            out.close();
            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(out);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_MUSIC) {
            if(data != null){
                Ring ring = (Ring) data.getSerializableExtra("selected_ring");
                updateSelectedRing(ring);
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // The gallery result replaces mPhotoList entirely. An empty or null result finishes
            // the activity, including when the picker is cancelled on first launch.
            mPhotoList = PictureSelector.obtainMultipleResult(data);
            if (mPhotoList == null || mPhotoList.size() == 0) {
                finish();
            } else {
                updatePicsAndFilters();
            }
        }
    }

    /**
     * Puts the chosen ring at the front of the music list, selected, and removes any earlier entry
     * with the same resName. Example: with [A, B, C], choosing B gives [B (selected), A, C]. A
     * ring not in the list gives [new, A, B, C].
     */
    private void updateSelectedRing(Ring ring) {
        if (ring != null) {
            MusicPicInfo picInfo = new MusicPicInfo(ring, true);

            //查找是否已经有这条音乐
            boolean find = false;
            for (MusicPicInfo musicPicInfo : musicList) {
                if (musicPicInfo.getRing().resName.equals(ring.resName)) {
                    find = true;
                }
                // Every existing item is deselected in this loop, so only the inserted item ends
                // up selected.
                musicPicInfo.setSelected(false);
            }

            if (find) {
                for (Iterator itera = musicList.iterator(); itera.hasNext(); ) {
                    MusicPicInfo musicPicInfo = (MusicPicInfo) itera.next();
                    if (musicPicInfo.getRing().resName.equals(ring.resName)) {
                        itera.remove();
                    }
                }
            }
            musicList.add(0, picInfo);
            musicPicsAdapter.notifyDataSetChanged();
            mMusicRecyclerView.scrollToPosition(0);


            // Passing false treats this as a catalog ring, so the recording panel is reset and the
            // ring starts playing.
            setSelectedRing(picInfo.getRing(),false);
        }
    }

    private void getRecommendMusic() {
        CmdGetCatalog cmd = new CmdGetCatalog();
        // The catalog id comes from NetConfig, with the literal as fallback. The response is
        // capped at the first page of 10 rows.
        cmd.request.resId = NetConfig.getLongConfig("ugcRecommendSong", 90042062);
        cmd.request.resType = 3231;
        cmd.request.maxRows = 10;
        cmd.request.pageNum = 1;

        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                try {
                    CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
                    // Recommended rings are appended after any entries already in musicList, all
                    // unselected.
                    if (cmdG.response.resList != null && cmdG.response.resList.size() > 0) {

                        MusicPicInfo musicPicInfo;
                        for (int i = 0; i < cmdG.response.resList.size(); i++) {
                            musicPicInfo = new MusicPicInfo((Ring) cmdG.response.resList.get(i), false);
                            musicPicInfo.setSelected(false);
                            musicList.add(musicPicInfo);
                        }
                    }
                    mMusicRecyclerView.getAdapter().notifyDataSetChanged();

                    // A ring set earlier from the Intent or the music picker is moved to the front
                    // and highlighted once the catalog has loaded.
                    if(selectedRing != null){
                        updateSelectedRing(selectedRing);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                // Shows the server's message, or a generic one when it is null.
                ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PlayerManager playerManager = PlayerManager.getInstance();
        // Playback stops only when the player is still playing the ring chosen here, compared by
        // resId. Other rings keep playing.
        if (selectedRing != null && playerManager.isPlaying()) {
            if (selectedRing.resId == playerManager.getCurrentRing().resId) {
                playerManager.stop();
            }
        }
        // Deletes the rendered filter previews. The lists are then cleared and nulled, and the
        // slideshow runnable checks mPhotoList for null before using it.
        FileUtils.delAllFile(tempFloder);
        filterPicInfos.clear();
        filterPicInfos = null;
        mPhotoList.clear();
        musicList.clear();
        recordView.clear();
        mPhotoList = null;
        musicList = null;
        // Stops the 3-second slideshow loop, which would otherwise keep rescheduling itself.
        mHandler.removeCallbacks(updatePreImgRunnable);
        GalleryFinal.removeCallback();
        System.gc();
    }

    /**
     * Asks for confirmation before leaving. Only the confirm button finishes the activity, and the
     * cancel button has no listener.
     */
    void doBackTip() {
        DialogManager.IClickListener clickListener = new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dlg, View view) {
                finish();
                return true;
            }
        };

        DialogManager.showCommonDialog(this, this.getSupportFragmentManager(), "提示"
                , "作品还未完成，确定要取消吗？", "取消", DialogManager.ButtonStyle.White, null, "确定"
                , DialogManager.ButtonStyle.Default, clickListener, true);

    }


    @Override
    public void onBackPressed() {
        // doBackTip runs only when EventHelper.isRubbish returns false for this key with 500.
        // Otherwise the back press is ignored, and super.onBackPressed is never called.
        if (!EventHelper.isRubbish(this, "ugc_create_back", 500)) {
            doBackTip();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("===>>>UgcCreate onLowMemory...");
        System.gc();
    }

    /**
     * Set to true by handleMessage once the filter previews are shown.
     */
    private boolean hasInitFilterImgs = false;
    private boolean hasOpenedGallery;

    // 每 3 秒轮播一张预览图
    private Runnable updatePreImgRunnable = new Runnable() {
        @Override
        public void run() {
            // preIndex wraps to 0 when it runs past the list, which also covers photos removed
            // since the last tick. Example: with 3 photos, the indexes go 0, 1, 2, 0.
            String path = null;
            if (mPhotoList != null && mPhotoList.size() > 0) {
                if (preIndex >= mPhotoList.size()) {
                    preIndex = 0;
                }
                path = mPhotoList.get(preIndex).getPath();
            }
            if (preImg != null && path != null) {
                // The image is reloaded only when the path differs from the one tagged on the
                // view, so a single-photo list isn't decoded again every 3 s.
                if (preImg.getTag() == null || !preImg.getTag().equals(path)) {
                    // The rotation degree is read only for logging. It is not applied to the
                    // image.
                    int degree = BitmapUtils.readPictureDegree(path);
                    System.out.println("===>>>degree:" + degree + " " + path);
                    preImg.setImage(Uri.parse("file://" + path));
                    preImg.requestRender();
                    preImg.setTag(path);
                }
            }
            preIndex += 1;
            mHandler.removeCallbacks(updatePreImgRunnable);
            // The runnable reschedules itself every 3000 ms until onDestroy removes it.
            mHandler.postDelayed(updatePreImgRunnable, 3000);
        }
    };

    private void selectRecordWithCheckPermission(){
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Before Android M, runtime requests aren't available, so the user only gets a toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ToastUtil.showToast("请检查是否打开者录音权限！");
            } else {
                // Both permissions go in one request with code 1. onRequestPermissionsResult
                // checks only the first result, RECORD_AUDIO.
                String[] requestedPermissions = {
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };

                ActivityCompat.requestPermissions(
                        this,
                        requestedPermissions,
                        1
                );
            }
        }else{
            selectRecord();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches selectRecordWithCheckPermission. The record panel opens only when
        // RECORD_AUDIO, the first entry, is granted.
        if(requestCode == 1){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectRecord();
            } else {
                ToastUtil.showToast("需要录音权限！");
            }
        }
    }

}
