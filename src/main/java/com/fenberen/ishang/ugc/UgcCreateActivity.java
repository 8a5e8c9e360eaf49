/*
 * Builds a song post from up to five gallery photos, a caption and a music track. Picked photos go
 * into mPhotoList and are redrawn as thumbnails that the user can tap to remove. Music entries
 * come first from a recommended-catalog request and then from the music chooser result, and the
 * entry just chosen is moved to the front of musicList. The right title button hides the keyboard
 * and passes the first photo's path to the filter screen. onCreate must find views and attach the
 * adapter before any gallery or network callback touches them.
 */
package com.fenberen.ishang.ugc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.ugc.adapter.MyMusicPicsAdapter;
import com.fenberen.ishang.ugc.model.MusicPicInfo;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.fenberen.ishang.ugc.view.UgcSelectedPicItem;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UgcCreateActivity extends BaseActivity implements View.OnClickListener {
    private final int REQUEST_CODE_CAMERA = 1000;

    private final int REQUEST_CODE_GALLERY = 1001;

    private final int REQUEST_CODE_CROP = 1002;

    private final int REQUEST_CODE_EDIT = 1003;

    public final static int REQUEST_CODE_CHOOSE_MUSIC = 1004;

    /**
     * Caps the total number of photos, not the number per pick: openGallery asks the picker only
     * for the slots that are still free.
     */
    private final int MAX_PIC_SIZE = 5;

    private View btnAdd;

    private View btnAddMusic;

    private EditText inputEdit;

    private LinearLayout llPics;

    private Context context;
    /**
     * The gallery callback, thumbnail rendering, publish and upload all share this list, and its
     * order matters because publish sends only entry 0.
     */
    private List<PhotoInfo> mPhotoList = new ArrayList<>();
    /**
     * This is the adapter's backing list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<MusicPicInfo> musicList = new ArrayList<>();

    private RecyclerView mMusicRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_create);
        setTitle("创建歌曲");
        getBtnRight().setText("发布");
        getBtnRight().setTextColor(getResources().getColor(R.color.ishang_main_color));

        findViews();
        initEvent();
        // The picker opens as soon as the screen is created, and since the list is still empty it
        // offers all five slots.
        openGallery();
        initDatas();
        context = this;
    }

    private void findViews() {
        btnAdd = findViewById(R.id.btn_add);
        llPics = (LinearLayout) findViewById(R.id.ll_pics);
        inputEdit = (EditText) findViewById(R.id.et_input);
        btnAddMusic = findViewById(R.id.btn_add_music);
        mMusicRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_add_music);
    }

    private void initEvent() {
        btnAdd.setOnClickListener(this);
        btnAddMusic.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMusicRecyclerView.setLayoutManager(layoutManager);

        MyMusicPicsAdapter adapter = new MyMusicPicsAdapter(getBaseContext(), musicList);
        mMusicRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickLisener(new MyMusicPicsAdapter.OnItemClickLisener() {
            @Override
            public void onItemClick(View v, int position) {
                // Moves the tapped entry to the front: remove it, clear every other flag, toggle
                // its own flag, then reinsert it at 0. Tapping index 3 of [A*,B,C,D] gives
                // [D*,A,B,C]. Tapping the selected entry at 0 clears it and leaves nothing
                // selected.
                MusicPicInfo info = musicList.get(position);
                musicList.remove(position);
                for (MusicPicInfo musicPicInfo:musicList){
                    musicPicInfo.setSelected(false);
                }
                info.setSelected(!info.isSelected());
                musicList.add(0,info);
                mMusicRecyclerView.getAdapter().notifyDataSetChanged();
                mMusicRecyclerView.scrollToPosition(0);
            }
        });

    }

    /**
     * Returns at the first selected entry, and returns false for an empty list.
     */
    private boolean hasSelectedMusic(){
        for (MusicPicInfo musicPicInfo:musicList){
            if(musicPicInfo.isSelected()){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void btnRightClick() {
        super.btnRightClick();
        AppUtils.hideInputKeyboard(this);
        publish();
    }

    private void initDatas() {
        getRecommendData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                openGallery();
                break;
            case R.id.btn_add_music:
                // The chosen ring comes back through onActivityResult and is matched by this
                // request code.
                startActivityForResult(new Intent(this, ChooseMusicActivity.class), REQUEST_CODE_CHOOSE_MUSIC);
                break;
        }
    }

    private void openGallery() {
        // With 2 photos already picked, the picker allows 3 more; at 5 it shows a toast instead.
        if (mPhotoList.size() < MAX_PIC_SIZE) {
            GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, MAX_PIC_SIZE - mPhotoList.size(), mOnHanlderResultCallback);
        } else {
            ToastUtil.showToast("最多选择5张图片哦");
        }
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null result is ignored; new photos are added after the existing ones, keeping
            // their order.
            if (resultList != null) {
                mPhotoList.addAll(resultList);
                updatePics();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(UgcCreateActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHOOSE_MUSIC) {
            if(data != null){
                Ring ring = (Ring)data.getSerializableExtra("selected_ring");
                MusicPicInfo musicPicInfo = new MusicPicInfo(ring,true);
                boolean hasInList = false;

                // This single pass both finds an existing entry with the same resName and clears
                // every selection, so the new entry ends up the only selected one.
                for (MusicPicInfo info:musicList){
                    if(info.getRing().resName.equals(ring.resName)){
                        hasInList = true;
                    }

                    info.setSelected(false);
                }

                // 已在列表里面显示第一个
                if (hasInList) {
                    // The iterator's remove lets every entry with a matching resName be deleted
                    // during the walk without a ConcurrentModificationException. The fresh entry
                    // is then placed at position 0.
                    Iterator it = musicList.iterator();
                    while(it.hasNext()){
                        MusicPicInfo info = (MusicPicInfo)it.next();
                        if(info.getRing().resName.equals(ring.resName)){
                            it.remove();
                        }
                    }
                }

                musicList.add(0,musicPicInfo);
                mMusicRecyclerView.getAdapter().notifyDataSetChanged();
                mMusicRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thumbnails are rebuilt every time the screen returns to the foreground, for example
        // when coming back from the filter screen.
        updatePics();
    }

    private void updatePics() {
        // The thumbnail row is cleared and rebuilt from mPhotoList each time, so the views never
        // drift from the list.
        llPics.removeAllViews();

        if (mPhotoList.size() > 0) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                final UgcSelectedPicItem ugcSelectedPicItem = new UgcSelectedPicItem(getBaseContext());
                ugcSelectedPicItem.setUrl("file://" + mPhotoList.get(i).getPhotoPath());
                ugcSelectedPicItem.setTag(mPhotoList.get(i));
                ugcSelectedPicItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ugcSelectedPicItem.getTag() != null) {
                            // The photo is removed by its tagged PhotoInfo object rather than by
                            // index, so the closure never relies on a stale position before the
                            // row is rebuilt.
                            mPhotoList.remove(ugcSelectedPicItem.getTag());
                            updatePics();
                        }
                    }
                });
                llPics.addView(ugcSelectedPicItem);

            }
        }
    }

    private void publish() {
        // At least one photo is required. Only the first photo's path is forwarded; the caption
        // and music are not sent from here.
        if (mPhotoList.size() == 0) {
            ToastUtil.showToast(getString(R.string.empty_selected_tips));
        } else {
            Intent it = new Intent(this, PicFilterActivity.class);
            it.putExtra("pic", mPhotoList.get(0).getPhotoPath());
            startActivity(it);
        }
    }

    /**
     * Collects photo paths in list order and sends the ring at musicList position 0, which is
     * normally the selected entry. musicList must not be empty, or get(0) throws. After that it
     * opens MainActivity with the "jump_mine_ugc" action and closes this screen.
     */
    private void upload() {
        List<String> picList = new ArrayList<>();
        for (PhotoInfo photoInfo : mPhotoList) {
            picList.add(photoInfo.getPhotoPath());
        }

        UgcUploadManager.getInstance().upLoad(inputEdit.getText().toString(), musicList.get(0).getRing(), picList);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("jump_mine_ugc");
        startActivity(intent);
        finish();
    }


    private void getRecommendData(){
        CmdGetCatalog cmd = new CmdGetCatalog();
        // The catalog id is read from config under "ugcRecommendSong", with a built-in fallback
        // when the key is absent. The request asks for page 1 with at most 10 rows.
        cmd.request.resId = NetConfig.getLongConfig("ugcRecommendSong", 90042062L);
        cmd.request.resType = 3231;
        cmd.request.maxRows = 10;
        cmd.request.pageNum = 1;
        NetworkManager.getInstance().connector(this, cmd,
                new QuietHandler(this) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        try{
                            CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
                            // Each returned Ring is added after any existing entries, and only the
                            // first one returned (i == 0) starts selected.
                            if(cmdG.response.resList != null && cmdG.response.resList.size() >0){
                                for(int i=0;i<cmdG.response.resList.size();i++){
                                    MusicPicInfo musicPicInfo = new MusicPicInfo((Ring)cmdG.response.resList.get(i),false);
                                    musicPicInfo.setSelected(i == 0);
                                    musicList.add(musicPicInfo);
                                }
                            }
                            mMusicRecyclerView.getAdapter().notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode, String resInfo) {
                        // When the server gives no message, a fixed error text is shown instead.
                        ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
                    }
                });
    }

}
