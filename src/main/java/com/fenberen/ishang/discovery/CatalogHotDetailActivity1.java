/*
 * Shows the detail screen for one catalog that arrives as JSON in the intent extra "catalog".
 * onCreate sets the layout and binds the header views, sizes the status bar spacer, then setAction
 * parses the catalog, fills the header, attaches the list adapter and calls getData. getData
 * requests the catalog's resources over the network and appends them to the datas list the adapter
 * shows. When the screen closes, finish releases the player if the last played item belongs to
 * this list.
 */
package com.fenberen.ishang.discovery;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogHotDetailActivity1 extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView topBg;
    private ImageView backBtn,shareBtn;
    private TextView name,hotCount;

    private ListAdapter listAdapter;
    /**
     * Shared with the adapter: getData appends to this same list in place, so the adapter only
     * needs notifyDataSetChanged rather than a new list.
     */
    private List<ListData> datas = new ArrayList<>();

    /**
     * Starts empty and is filled from the intent in setAction; getData reads its resId and
     * resType, so parsing must happen before the request.
     */
    private Catalog catalog = new Catalog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleVisiable(false);
        // Order matters: initialize sets the layout and binds the views that the next two calls
        // read.
        initialize();
        initStatusbarVisibility();
        setAction();
    }

    protected void initialize(){
        setContentView(R.layout.discovery_hotdetail);

        topBg = (SimpleDraweeView) findViewById(R.id.hotdetail_top_imgbg);

        backBtn = (ImageView) findViewById(R.id.hotdetail_title_back);
        shareBtn = (ImageView) findViewById(R.id.hotdetail_title_action);
        name = (TextView) findViewById(R.id.hotdetail_title__name);
        hotCount = (TextView) findViewById(R.id.hotdetail_title_hotcount);

    }

    private void initStatusbarVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View sBar = findViewById(R.id.hotdetail_top_blank);
            RelativeLayout.LayoutParams sLP = (RelativeLayout.LayoutParams) sBar.getLayoutParams();
            // On KitKat and above the blank top view takes the status bar's height; below that it
            // keeps its layout height.
            sLP.height = AppUtils.getStatusBarHeight(this);
        }
    }

    private void setAction() {

        // If parsing fails, only the stack trace is printed and catalog keeps its default fields,
        // which the header and request below still use.
        try {
            catalog.fromJSON(new JSONObject(getIntent().getStringExtra("catalog")));
        }catch (JSONException e){
            e.printStackTrace();
        }

        topBg.setImageURI(Uri.parse(catalog.pic));
        name.setText(catalog.resName);
        hotCount.setText(catalog.listenCount+"");

        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        ListView listView = (ListView)findViewById(R.id.hotdetail_listview);

        listAdapter = new ListAdapter(this,datas,listView);

        listView.setAdapter(listAdapter);

        // Runs after the adapter exists because the network callback calls notifyDataSetChanged on
        // it.
        getData();

    }


    private void getData() {
        showProgress("数据加载中，请稍等...");
        CmdGetCatalog cmd = new CmdGetCatalog();
        cmd.request.resId=catalog.resId;
        cmd.request.resType=catalog.resType;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {

            @Override
            protected void networkEnd(Object obj) {
                hiddenProgress();
                try {
                    CmdGetCatalog cmdG = (CmdGetCatalog) obj;

                    // Appends the returned resources to datas, tagged with the label "热点".
                    DataUtil.addDatatoList(datas,cmdG.response.resList,"热点");

                    listAdapter.notifyDataSetChanged();

                }catch (Exception e){
                    // A failed cast or conversion leaves the list as it was; the progress
                    // indicator is already hidden.
                    e.printStackTrace();
                }
            }

            @Override
            protected void networkError(Object e, String resCode, String resMessage) {
                hiddenProgress();
                // Falls back to a generic error text when the server sends no message.
                ToastUtil.showToast(resMessage == null ? "请求错误！" : resMessage);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hotdetail_title_back:
                finish();
                break;
            case R.id.hotdetail_title_action:
                ToastUtil.showToast("分享。。。。");
                break;
        }
    }



    @Override
    public void finish() {
        ListData data = PlayerManager.getInstance().getLastData();
        // The null checks cover a finish before setAction built the adapter; the player is
        // released only when its last item is found in this adapter's data.
        if(data!=null&&listAdapter!=null&&listAdapter.getData()!=null&&listAdapter.getData().contains(data)){
            PlayerManager.getInstance().release();
        }
        super.finish();
    }
}
