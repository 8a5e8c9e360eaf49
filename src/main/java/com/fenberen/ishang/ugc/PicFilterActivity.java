/*
 * Shows a picture given by path and produces a labelled thumbnail for each of a fixed list of GPU
 * image filters. init reads the path from the "pic" intent extra, loads the preview and builds the
 * filter list. It then hands path and filters to the adapter and shows a progress dialog before
 * starting a background thread. That thread renders a downscaled copy through each filter
 * offscreen, writes each result to a temp directory and records it in filterPicInfos. A message to
 * mHandler then closes the dialog and refreshes the list on the main thread, and onDestroy clears
 * the temp directory through FileUtils.
 */
package com.fenberen.ishang.ugc;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.ugc.adapter.PicFilterAdapter;
import com.fenberen.ishang.ugc.model.FilterPicInfo;
import com.fenberen.ishang.ugc.utils.BitmapUtils;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class PicFilterActivity extends BaseActivity {
    GPUImageView imageView;
    RecyclerView recyclerView;
    private PicFilterAdapter adapter;
    private long lastTime;
    String path;
    private Bitmap bitmap;
    String flag;
    /**
     * The Handler is created during field initialisation on the main thread, so handleMessage runs
     * on the main looper. The worker thread posts here because the dialog and adapter are touched
     * from the UI thread. flag already holds the dialog id when the message arrives, because init
     * shows the dialog before starting initMaps.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocalDialogManager.closeDialog(flag);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Index order here is the order of the thumbnails and must stay aligned with the labels in
     * getDesc.
     */
    List<GPUImageFilter> filters;
    List<Bitmap> bitmaps = new ArrayList<>();
    List<FilterPicInfo> filterPicInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Order matters here. path must be read before initPreView and the adapter use it. filters
     * must exist before the adapter receives them and before the initMaps thread reads them.
     */
    private void init() {
        setContentView(R.layout.activity_pic_filter);
        imageView = ((GPUImageView) findViewById(R.id.preview_surface_view));
        recyclerView = ((RecyclerView) findViewById(R.id.filter_recycle_view));
        path = getIntent().getStringExtra("pic");
        initPreView();
        initFilters();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new PicFilterAdapter(this, path, filters);
        recyclerView.setAdapter(adapter);
        flag = LocalDialogManager.showProgressDialog(this, "加载中...");


        initMaps();

    }

    // Renders a thumbnail for every filter in the background, then notifies the handler.
    private void initMaps() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Decodes a small copy sized from 65dp so each offscreen render stays cheap. If
                // getImage returns null, the getWidth call below throws on this worker thread.
                Bitmap smallPic = BitmapUtils.getImage(path, 20, AppUtils.dip2px(65), AppUtils.dip2px(65));
                lastTime = System.currentTimeMillis();
                filterPicInfos.clear();
                // One renderer and one PixelBuffer are reused for every filter, and only the
                // filter is swapped each iteration. The buffer is sized to the thumbnail, so each
                // getBitmap returns a thumbnail-sized image.
                GPUImageRenderer renderer = new GPUImageRenderer(filters.get(0));
                renderer.setImageBitmap(smallPic, false);
                PixelBuffer buffer = new PixelBuffer(smallPic.getWidth(),smallPic.getHeight());
                buffer.setRenderer(renderer);
                for (int i = 0; i<filters.size(); i++) {
                    GPUImageFilter filter = filters.get(i);
                    renderer.setFilter(filter);
                    // This local path is the saved thumbnail file and shadows the source-picture
                    // field. The timestamp plus the index keeps file names distinct within a run.
                    // saveBitmap returns null on a write error, and that null is stored in the
                    // FilterPicInfo as is.
                    String path = saveBitmap(buffer.getBitmap( ),"filter_" + System.currentTimeMillis() + "_" + i + ".png");
                    // The boolean is true only for index 0, the first entry in the list.
                    filterPicInfos.add(new FilterPicInfo(path,i == 0,getDesc(i)));
                    filter.destroy();
                }
                renderer.deleteImage();
                buffer.destroy();
                // This is sent only after every filter has been rendered and saved, so the dialog
                // stays up until the whole list is ready.
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Maps a filter index from initFilters to its display label. Cases 0 to 10 cover all eleven
     * filters; for example, index 3 is the grayscale filter. Any other index falls back to the
     * same label as index 0.
     */
    String getDesc(int position) {
        String name = "原图";
        switch (position) {
            case 0:
                name = "原图";
                break;
            case 1:
                name = "清凉";
                break;
            case 2:
                name = "甜美";
                break;
            case 3:
                name = "黑白";
                break;
            case 4:
                name = "泛黄";
                break;
            case 5:
                name = "艳丽";
                break;
            case 6:
                name = "蓝调";
                break;
            case 7:
                name = "浅茶";
                break;
            case 8:
                name = "x光";
                break;
            case 9:
                name = "素描";
                break;
            case 10:
                name = "浮雕";
                break;
        }
        return name;
    }


    /**
     * Writes the bitmap as JPEG at quality 90 into the temp directory, replacing any file of the
     * same name. It returns the file's absolute path, or null if opening or writing the stream
     * throws.
     */
    public String saveBitmap(Bitmap bitmap, String picName) {
        File file = new File("/sdcard/ishang/cache/temps/");
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = null;
        File f = new File("/sdcard/ishang/cache/temps/", picName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            path= f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;

    }

    private void initPreView() {
        imageView.setImage(Uri.parse("file://" + path));

    }

    private void initPreViewImags() {

    }
    public void initFilters(){
        filters = new ArrayList<>();
        filters.add(new GPUImageSaturationFilter(1));
        filters.add(new GPUImageSaturationFilter(0.7f));
        filters.add(new GPUImageSaturationFilter(1.2f));
        filters.add(new GPUImageGrayscaleFilter());
        filters.add(new GPUImageSepiaFilter());
        filters.add(new GPUImageSaturationFilter(1.8f));
        filters.add(new GPUImageRGBFilter(0.8f,0.8f,1f));
        filters.add(new GPUImageRGBFilter(1f,1f,0.7f));
        filters.add(new GPUImageSobelEdgeDetection());
        filters.add(new GPUImageSketchFilter());
        filters.add(new GPUImageEmbossFilter());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the thumbnails that saveBitmap wrote into this directory when the screen closes.
        FileUtils.delAllFile("/sdcard/ishang/cache/temps/");
        System.gc();

    }
}
