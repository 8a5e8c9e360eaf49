/*
 * Shows a themed screen for cancelling a VIP subscription. initView sets the title bar, hides its
 * completed button, makes back finish the screen and applies the theme. The cancel button opens a
 * confirmation dialog; confirming shows a progress indicator and calls DIYManager.DiyOrderCancel
 * with a Handler. That Handler treats message what 0 as success and 1 as failure, reading a
 * CmdCrDiyCancelOrder from msg.obj in both cases.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.net.imusic.CmdCrDiyCancelOrder;
import com.fenberen.imusicdiy.R;

public class DIYOrderCancelActivity extends ProgressActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_order_cancel);
        initView();
    }

    private void initView(){
        TextView title_name = (TextView) findViewById(R.id.textview_diy_titlebar_title);
        title_name.setText("超级彩铃VIP特权");
        findViewById(R.id.textview_diy_titlebar_completed).setVisibility(View.GONE);
        imageview_diy_titlebar_back = (ImageView) findViewById(R.id.imageview_diy_titlebar_back);
        title_ll= (RelativeLayout) findViewById(R.id.title_ll);
        imageview_diy_titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after title_ll and the back image have been looked up, since initTheme sets
        // backgrounds on both.
        initTheme();
        findViewById(R.id.diy_cancel_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showAlertDialog(DIYOrderCancelActivity.this, "超级彩铃VIP",
                        "确定退订超级彩铃VIP?", "退订", new DialogManager.IClickListener() {
                            @Override
                            public boolean click(Dialog dlg, View view) {
                                // The progress indicator is closed first thing in the Handler, for
                                // every message value.
                                showPregress("数据加载中，请稍后...",true);
                                DIYManager.getInstance().DiyOrderCancel(DIYOrderCancelActivity.this, new Handler(){
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // Success shows the server's resInfo, or a default text
                                        // when it is null, and closes the screen; failure shows
                                        // resInfo or a default text and closes only when resCode
                                        // is "10", otherwise the user stays to try again. Any
                                        // other what value only hides the progress indicator.
                                        closePregress();
                                        switch (msg.what) {
                                            case 0:
                                                CmdCrDiyCancelOrder cmd=(CmdCrDiyCancelOrder) msg.obj;
                                                AppUtils.showToast(DIYOrderCancelActivity.this,cmd.response.resInfo!=null?cmd.response.resInfo:"退订成功");
                                                DIYOrderCancelActivity.this.finish();
                                                break;
                                            case 1:
                                                cmd=(CmdCrDiyCancelOrder) msg.obj;
                                                AppUtils.showToast(DIYOrderCancelActivity.this,cmd.response.resInfo!=null?cmd.response.resInfo:"退订失败，请稍后再试");
                                                if (cmd.response.resCode.equals("10")){
                                                    DIYOrderCancelActivity.this.finish();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                return true;
                            }
                        }, "取消", null);

            }
        });
    }

    private RelativeLayout title_ll;
    private ImageView imageview_diy_titlebar_back;
    /**
     * Theme 0 from DIYMainActivity gives a red title bar and back drawable; any other value gives
     * green.
     */
    private void initTheme(){
        if (DIYMainActivity.mTheme == 0){
            title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
            imageview_diy_titlebar_back.setBackgroundResource(R.drawable.tilte_menu_drawable);
        }else {
            title_ll.setBackgroundResource(R.color.diy_title_green_color);
            imageview_diy_titlebar_back.setBackgroundResource(R.drawable.diy_titlebar_selector);
        }
    }
}
