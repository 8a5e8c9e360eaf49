/*
 * Lets the user frame each of the up to five images passed in the launching intent inside a fixed
 * clip box, then passes the cropped files on to MakePostCardActivity. The intent's paths fill a
 * horizontal thumbnail strip, padded with empty strings to five slots. Tapping a thumbnail loads
 * that image through SDCardImageLoader; the first image adds the ClipView overlay and places the
 * picture, and each later switch first screenshots the clip region of the image being left and
 * saves it to a file. The shared matrix is moved by pinch and drag touches and snapped back to the
 * clip box on release. On the next button, images never framed get a centred crop and the path
 * list, with crops in place of originals, goes to the next screen.
 */
package com.welnodor.activity.cat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenberen.imusicdiy.R;
import com.welnodor.KKMusicFmApplication;
import com.welnodor.activity.postcard.SDCardImageLoader;
import com.welnodor.activity.postcard.ScreenUtils;
import com.welnodor.adapter.PreviewClipAdapter;
import com.welnodor.util.AndroidUtils;
import com.welnodor.util.FileUtils;
import com.welnodor.widget.ClipView;
import com.welnodor.widget.GradientTextView;
import com.welnodor.widget.HorizontalNewListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the touch listener for the picture view and the click listener for the title bar back
 * and next buttons.
 */
public class ClipPictureActivity extends Activity implements View.OnTouchListener, View.OnClickListener{

    private ImageView srcPic;
    private HorizontalNewListView preview_clip_listview;
    private PreviewClipAdapter adapter;
    private ClipView clipview;
    private Bitmap bitmap;
    
    private final int constantZero = 0;
    private final int smallRate = 1;

    private ArrayList<String> imagePathList;
    /**
     * Maps an original image path to the absolute path of its saved crop file; getSelectImagePaths
     * uses it to swap originals for crops.
     */
    private Map<String,String> mClipBitmaps = new HashMap<String, String>();
    private Map<String, Integer> mClipPositions = new HashMap<String, Integer>();
    
    /**
     * True until the ClipView overlay has been added to the window; getBitMap uses it to pick
     * between initClipView and initViewBitmap.
     */
    private boolean needAddClipView = true;
    private SDCardImageLoader loader;
    /**
     * Strip index of the image now on screen; paired with pathFlag, which holds that image's path.
     */
    private int isPosition = 0;
    /**
     * Set to 1 when the loader returns a bitmap at once, so the async callback for the same
     * request does not lay out the image a second time.
     */
    private int isShow = 0;

    private GradientTextView main_title_button;
    private GradientTextView main_title_message;
    private ImageButton main_title_user;
    
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String pathStr;
            switch (msg.what) {
            case 0:
                pathStr = (String) msg.obj;
                pathStrs.remove(pathStr);
                if (pathStrs.isEmpty()) {
                    loadMake();
                }
    
                break;
            case 1:
                pathStr = (String) msg.obj;
                pathStrs.remove(pathStr);
                if (pathStrs.isEmpty()) {
                    loadMake();
                }
                break;
            }
    
        };
    };
    Map<String, Boolean> selectMap;
    
    //屏幕宽度
    private int width;
    /** 矩阵 */
    private Matrix matrix = new Matrix();

    /** 缩放比例 */
    private float scaleSaved;

    /** 两指中点 */
    private PointF mid = new PointF();

    /** 标识 */
    private int mode = 0;
    /**
     * Touch gesture states kept in mode; ACTION_UP resets mode to 0, the NONE value.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /** 两指间距 */
    private float oldDist = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kkmusic_preview_clip);
        // Copied into the application's selectedMap when the next button is pressed.
        selectMap = (Map<String, Boolean>) getIntent().getSerializableExtra("curSelectMap");
        findView();
        setUpView();
        setListener();
    }

    private void findView() {
        srcPic = (ImageView) findViewById(R.id.src_pic);
        preview_clip_listview = (HorizontalNewListView) findViewById(R.id.preview_clip_listview);
        main_title_user = (ImageButton) findViewById(R.id.main_title_user);
        main_title_button = (GradientTextView) findViewById(R.id.main_title_button);
        main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
    }
    
    private void setUpView(){
        main_title_button.setText(getString(R.string.postcard_message_next));
        main_title_message.setText("编辑图片");
        //设置屏幕大小
        ScreenUtils.initScreen(this);
        int dip2px = AndroidUtils.dip2px(ClipPictureActivity.this, 10);
        // Screen width less 10dp; this field also sizes the strip height and the ClipView bottom
        // area, and feeds the vertical box sums in checkMatrixBounds.
        width = ScreenUtils.getScreenW() - dip2px;
        // The strip is one fifth of the width tall, and initClipView gives ClipView the same
        // bottom height.
        preview_clip_listview.setLayoutParams(new LinearLayout.LayoutParams(width, width/5));
        getBitMapDatas();
    }

    private void setListener() {
        srcPic.setOnTouchListener(this);
        preview_clip_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Tapping the thumbnail already shown, or an empty placeholder slot, does nothing.
                if (isPosition != position) {
                    String path = imagePathList.get(position);
                    if(!path.equals("")){
                        getBitMap(path,position);
                    }
                }
            }

        });
        
        main_title_user.setOnClickListener(this);
        main_title_button.setOnClickListener(this);
    }

    //本地图片的地址
    private String pathFlag = "";
    private void getBitMapDatas() {
        Intent intent = getIntent();
        if (loader == null) {
            loader = new SDCardImageLoader(500, 500);
        }
        // Paths are read only when the request code is 100; otherwise imagePathList stays null and
        // no adapter is set.
        if (intent.getIntExtra("code", -1) == 100) {
            imagePathList = new ArrayList<String>();
            //注意重复添加问题
            imagePathList.clear();
            ArrayList<String> paths = intent.getStringArrayListExtra("paths");
            imagePathList.addAll(0, paths);
            // Pads the list to five entries, so three paths get two empty slots; with five or more
            // paths no padding is added.
            for (int i = 0; i < 5-paths.size() ; i++) {
                imagePathList.add("");
            }
            adapter = new PreviewClipAdapter(this, imagePathList);
            preview_clip_listview.setAdapter(adapter);
                // The first path becomes the current image and is shown at strip position 0.
                if(paths.size()>0){
                    pathFlag = paths.get(0);
                    isPosition = 0;
                    getBitMap(pathFlag, isPosition);        
                }
        }

    }
    
    private void getBitMap(final String path,final int position) {
        isShow = 0;
        // The loader returns the bitmap at once when it has it, otherwise null, and later delivers
        // it through the callback.
        Bitmap cacheBitmap = loader.loadDrawable(
                smallRate, path,
                new SDCardImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Bitmap imageBitmap) {
                
                if(imageBitmap != null && isShow != 1){
                    bitmap = imageBitmap;
                    isShow = 0;
                    // needAddClipView stays true until the clip view has been added once, so the
                    // first image goes through initClipView and every later one through
                    // initViewBitmap.
                    if(!needAddClipView){
                        initViewBitmap(path,position);
                    }else{
                        initClipView();
                    }
                }
            }
        });
        // A returned bitmap is shown right away and isShow is set to 1, so a later callback for
        // this request is ignored.
        if (cacheBitmap != null) {
            bitmap = cacheBitmap;
            isShow = 1;
            if(needAddClipView){
                initClipView();
            }else{
                initViewBitmap(path,position);
            }
        }
    }
    /**
     * Loads a bundled drawable when no bitmap is set, sets the clip box bars, and adds the overlay
     * once; the image is only placed after ClipView finishes drawing, since the clip size and
     * margins are read in that callback.
     */
    private void initClipView() {
  
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.fankui);
        }
        if (clipview == null) {
            clipview = new ClipView(ClipPictureActivity.this);
        }
        // 自定义你的剪裁框的宽和高
        int dip2pxTop = AndroidUtils.dip2px(ClipPictureActivity.this, 50);
        clipview.setCustomTopBarHeight(dip2pxTop);
        clipview.setCustomBottomHeight(width/5);
        clipview.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {
            public void onDrawCompelete() {
            	// Removing the listener first keeps the matrix from being scaled and moved again
            	// on later draws.
            	clipview.removeOnDrawCompleteListener();
                // 清除监听
                int clipHeight = clipview.getClipHeight();
                int clipWidth = clipview.getClipWidth();
                int midX = clipview.getClipLeftMargin() + (clipWidth / 2);
                int midY = clipview.getClipTopMargin() + (clipHeight / 2);
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                // 按照截图的比例基础缩放
                float scale = (clipWidth * 1.0f) / imageWidth;
                // A landscape image is scaled by height and any other by width, so its shorter
                // side fills the clip box; a 1280x960 image in a 640x640 box gets scale 640/960 =
                // 0.667, which gives 853x640.
                if (imageWidth > imageHeight) {
                    scale = (clipHeight * 1.0f) / imageHeight;
                }
                // 缩放gai变bitmap在imageview当中的位置,本身的位置是以图片中心为中点，现在需要以整个布局为中心
                float imageMidX = (imageWidth * scale) / 2;
                // The top bar height is added to the image's half height, so the translation below
                // also moves the image up by that height when centring it on the clip box.
                float imageMidY = (imageHeight * scale) / 2 + clipview.getCustomTopBarHeight();
                srcPic.setScaleType(ImageView.ScaleType.MATRIX);
                // 缩放
                matrix.postScale(scale, scale);
                // 平移
                float tranX = midX - imageMidX;
                float tranY = midY - imageMidY;
                matrix.postTranslate(tranX, tranY);
                srcPic.setImageMatrix(matrix);
                srcPic.setImageBitmap(bitmap);
            }
        });
      if(needAddClipView){
          addContentView(clipview, new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)); 
          needAddClipView = false;
      }
    }

    /**
     * Called when switching images: saves a screenshot of the clip region under the old pathFlag
     * and isPosition, makes the new path current, then rescales the shared matrix for the new
     * bitmap.
     */
    private void initViewBitmap(final String path,final int position) {
        
        // getBitmap grabs what is on screen now, which is still the previous image, so this must
        // run before setImageBitmap below.
        File srcFile = FileUtils.saveImg(getBitmap(), FileUtils.getFileName(imagePathList.get(isPosition)));
        mClipBitmaps.put(pathFlag, srcFile.getAbsolutePath());
        mClipPositions.put(pathFlag, isPosition);
        isPosition = position;
        pathFlag = path;
        RectF mRect = getMatrixRectF();
        // These locals are the mapped image size and shadow the screen-width field.
        float width = mRect.width();
        float height = mRect.height();
        //以宽高为标准进行缩放
        float scale = (640*1.0f) / width;
        // Scales the shorter side to 640: if the old matrix maps the new bitmap to 800x640, scale
        // is 640/640 = 1.
        if (width > height) {
            scale = (640*1.0f) / height;
        } 
        // 缩放
        matrix.postScale(scale, scale);
        // 平移
        checkMatrixBounds();
        srcPic.setImageMatrix(matrix);
        srcPic.setImageBitmap(bitmap);

    }

    /**
     * Returns the part of the window inside the clip box, taken from the decor view's drawing
     * cache.
     */
    @SuppressWarnings("deprecation")
    private Bitmap getBitmap() {
        // 这个是存放过滤之后的图片的位图
        View iv = getWindow().getDecorView();
        iv.setDrawingCacheEnabled(true);
        iv.buildDrawingCache();
        System.out.println("clip===="+iv.getDrawingCache());
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // frame.top is the top of the visible frame; it is added to the clip top margin so the
        // crop lines up with the decor view's coordinates.
        int statusBarHeight = frame.top;
        Bitmap bmp = Bitmap.createBitmap(iv.getDrawingCache(), clipview.getClipLeftMargin(),
                statusBarHeight + clipview.getClipTopMargin(), clipview.getClipWidth(), clipview.getClipHeight());
        iv.destroyDrawingCache();
        return bmp;
    }

    /**
     * Builds a 640-pixel square, centred across the screen and placed between the top bar and the
     * strip, then moves the image so no edge of it sits inside that square.
     */
    private void checkMatrixBounds() {
        RectF rect = getMatrixRectF();
        float deltaX = 0, deltaY = 0;
        int dip2pxTop = AndroidUtils.dip2px(this, 50);
        // Holds the spare width, not the screen width; on a 1080-pixel screen it is 440, so the
        // box spans 220 to 860.
        int screenW = ScreenUtils.getScreenW() - 640;
        int screenH = (ScreenUtils.getScreenH()-dip2pxTop-width/5-640-13)/2;
        float right = screenW/2+640;
        float bottom = (screenH)+640;
        // 判断移动或缩放后，图片显示是否超出截图区域，如果超出则调整到截图区域
        if (rect.top > screenH) {
            deltaY = -rect.top + screenH;
        }

        if (rect.bottom < bottom) {
            deltaY = bottom - rect.bottom;
        }

        // An image whose left edge is at 300 with the box starting at 220 gets deltaX = -80.
        if (rect.left > (screenW/2)) {
            deltaX = -rect.left + (screenW/2);
        }

        if (rect.right < right) {
            deltaX = right - rect.right;
        }

        matrix.postTranslate(deltaX, deltaY);

    }

    /**
     * Maps the bitmap bounds through the current matrix to give the image's on-screen rectangle;
     * with no bitmap it is an empty rectangle at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        RectF rect = new RectF();
        if (bitmap != null) {
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
        }

        return rect;
    }

    /**
     * 计算两点之间的中点
     *
     * @param point 设置中点参数
     * @param event 事件
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /** 开始位置 */
    private PointF start = new PointF();
    /** 缩放之后 */
    private Matrix savedMatrix = new Matrix();

    /**
     * 计算两点之间的距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking keeps only the action, dropping the pointer index bits that ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP carry.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                // Drags and zooms rebuild the matrix from this snapshot on each move, so changes
                // don't pile up from event to event.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers 10 pixels or less apart don't start a zoom, which keeps the division by
                // oldDist in ACTION_MOVE well away from zero.
                if (oldDist <= 10f) {
                    break;
                }
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    RectF mRect = getMatrixRectF();
                    float width = mRect.width();
                    float height = mRect.height();
                    // After a pinch, an image smaller than 640 in either direction is scaled about
                    // the origin until its shorter side is 640; 500x400 gets scale 1.6, which
                    // gives 800x640.
                    if(width<640||height<640){
                        //以宽高为标准进行缩放
                        float scale = (640*1.0f) / width;
                        if (width > height) {
                            scale = (640*1.0f) / height;
                        } 
                        // 缩放
                        matrix.postScale(scale, scale);
                    }
                }
                // Runs after every release, drag or zoom, to pull the image back over the clip
                // box.
                checkMatrixBounds();
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist <= 10) {
                        break;
                    }
                    matrix.set(savedMatrix);
                    scaleSaved = newDist / oldDist;
                    // The scale is the ratio of current to starting finger spacing, taken around
                    // the starting midpoint.
                    matrix.postScale(scaleSaved, scaleSaved, mid.x, mid.y);
                }
                break;
        }
        view.setImageMatrix(matrix);

        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    /**
     * For the image on screen it saves the framed screenshot; for any other image it saves a
     * centred crop with the clip box's aspect, scaled to the clip size.
     */
    private void ClipBitmap(Bitmap srcBitmap,String path,int position) {
        int clipWidth = clipview.getClipWidth();
        int clipHeight = clipview.getClipHeight();
        // The larger ratio gives the biggest region that fits: with a 640x640 clip and a 1000x800
        // source, scale = max(0.64, 0.8) = 0.8, so w = h = 800, cut from x = 100, y = 0.
        float scale = Math.max((clipWidth * 1.0f) / srcBitmap.getWidth(), (clipHeight * 1.0f) / srcBitmap.getHeight());
        int w = Math.min(srcBitmap.getWidth(), Math.round(clipWidth / scale));
        int h = Math.min(srcBitmap.getHeight(), Math.round(clipHeight / scale));
        // The image still on screen keeps the crop the user framed in the clip box.
        Bitmap clipBitmap = path.equals(pathFlag) ? getBitmap() : Bitmap.createScaledBitmap(Bitmap.createBitmap(srcBitmap,
                (srcBitmap.getWidth() - w) / 2, (srcBitmap.getHeight() - h) / 2, w, h), clipWidth, clipHeight, true);
        File srcFile = FileUtils.saveImg(clipBitmap, FileUtils.getFileName(path));
        System.out.println("==========localFile.getAbsolutePath()====="+srcFile.getAbsolutePath());
        mClipBitmaps.put(path,srcFile.getAbsolutePath());
        mClipPositions.put(path,position);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MakePostCardActivity to the front and removes the
     * activities above it; this one then finishes.
     */
    private void loadMake(){
        ArrayList<String> selectImagePaths = getSelectImagePaths();
        Intent intent = new Intent();
        intent.setClass(this, MakePostCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int code = 0;
        if(selectImagePaths == null){
            code = 101;
        }else{
            code = 100;
        }
        intent.putExtra("code", code);
        intent.putStringArrayListExtra("paths", selectImagePaths);
        // Also passes the padded slot list, empty placeholders included.
        intent.putStringArrayListExtra("localPaths", imagePathList);
        startActivity(intent);
        finish();
    }

    /**
     * Walks the slots in strip order, putting a saved crop path in place of each original that has
     * one and dropping empty placeholders.
     */
    private ArrayList<String> getSelectImagePaths(){
        ArrayList<String> selectImagePathList = new ArrayList<String>();
        if(mClipBitmaps.size() != 0){
            for (int j = 0; j < imagePathList.size(); j++) {
                if(mClipBitmaps.get(imagePathList.get(j))==null){
                    if(!TextUtils.isEmpty(imagePathList.get(j))){
                        selectImagePathList.add(imagePathList.get(j));
                    }
                }else{
                    selectImagePathList.add(mClipBitmaps.get(imagePathList.get(j)));
                    System.out.println("==="+mClipBitmaps.get(imagePathList.get(j)));
                }
            }
        }else{
            for (String str : imagePathList) {
                if(!TextUtils.isEmpty(str)){
                    selectImagePathList.add(str);
                }
            }
        }
        return selectImagePathList;
    }
    
    /**
     * Filled by saveClipBitmaps with the non-empty paths that have no crop yet, and with a number
     * for each taken from its slot index.
     */
    private List<String> pathStrs = new ArrayList<String>();
    private List<Integer> pathPositions = new ArrayList<Integer>();
    /**
     * Loads each path not yet cropped straight from the loader and crops it; a path the loader
     * can't return is left out of mClipBitmaps, so its original path is sent instead.
     */
    private void saveClipBitmaps() {
    	for (int i = 0; i < imagePathList.size(); i++) {
    		String path = imagePathList.get(i);
    		if(mClipBitmaps.get(path)==null&&!path.equals("")){
    			pathStrs.add(path);
    			pathPositions.add(imagePathList.size()-i);
    		}
    	}
    	for (int i = 0; i < pathStrs.size(); i++) {
            System.out.println("==========pathStrs====="+i);
            final String str = pathStrs.get(i);
            System.out.println("==========str====="+str);
    		final int position = pathPositions.get(i);
    		Bitmap bitmap1 = loader.loadDrawable(smallRate, str);
            if (bitmap1 != null) {
                bitmap = bitmap1;
                ClipBitmap(bitmap, str,position);
            }
    	}
    	//表示所有的裁剪图片已经完成
        loadMake();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.main_title_user){
            finish();
        }else if(v.getId() == R.id.main_title_button){
            // Replaces the application-wide selection with the one received in the intent before
            // the crops are saved.
            KKMusicFmApplication.selectedMap.clear();
            KKMusicFmApplication.selectedMap.putAll(selectMap);
            saveClipBitmaps();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
