/*
 * Shows a server-supplied list of recommended rings for the one sound kind a subclass picks
 * through type(), marks the entry that matches the device's current default sound, and lets the
 * user apply an entry. initialize() builds the list, requests the catalog and creates a
 * main-looper Handler. Download, set and error callbacks from RingToneSetManager each post a
 * message to that handler, which then updates dialogs, toasts and list state. The fragment
 * registers as a global set listener in initialize() and unregisters in onDestroy(). The
 * progressFlag string ties the progress dialog opened on click to the one closed on finish or
 * error.
 */
package com.fenberen.ishang.mine;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.mine.friend.RingChooseItemData;
import com.fenberen.ishang.util.RingToneSetManager;
import com.fenberen.ishang.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的
 */
public abstract class MineRingRecommendBaseFragment extends BaseFragment implements View.OnClickListener, RingToneSetManager.OnRingToneDownloadingAndSetListener, RingToneSetManager.OnRingToneSettedListener {

    /**
     * Message codes for uiHandler; each callback below posts one of these, and handleMessage
     * switches on the code.
     */
    private static final int updateProgress = 1; // 更新进度
    private static final int onDownloadFinish = 2; // 下载完成
    private static final int onDownloadError = 3; // 下载出错
    private static final int onNotifyData = 4; // 通知列表
    private static final int toast = 5; // 提示信息

    /**
     * Backing list shared with listAdapter; it is filled from the catalog response and its in-use
     * flags are recomputed in notifyData.
     */
    private List<ListData> datas = new ArrayList<>();
    private ListAdapter listAdapter;
    private Handler uiHandler;

    @Override
    public String title() {
        return "推荐";
    }

    /**
     * The subclass chooses alarm, notification or ring tone; this drives the system sound type,
     * the catalog config key and which set events are accepted.
     */
    protected abstract RingToneSetManager.RingToneType type();

    public MineRingRecommendBaseFragment() {
    }

    @Override
    protected void initialize() {
        setContentView(R.layout.discovery_listview);
        // Registered here and removed in onDestroy, so each initialize call must be matched by a
        // destruction.
        RingToneSetManager.addOnRingToneSettedListener(this);
        ListView listView = (ListView) findViewById(R.id.dis_listview);
        listAdapter = new ListAdapter(getActivity(), datas, listView);
        listView.setAdapter(listAdapter);
        // getData runs before uiHandler exists; its callbacks only touch datas and listAdapter,
        // never the handler.
        getData();
        // Bound to the main looper so that messages posted from download callbacks are handled on
        // the UI thread.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case onDownloadFinish:
                        if (progressFlag != null) {
                            LocalDialogManager.closeDialog(progressFlag);
                        }
                        ToastUtil.showToast(type().typeName() + "设置成功");
                        break;
                    case onDownloadError:
                        ToastUtil.showToast("铃声获取失败!");
                        if (progressFlag != null) {
                            LocalDialogManager.closeDialog(progressFlag);
                        }
                        break;
                    case onNotifyData:
                        notifyData((Ring) msg.obj);
                        break;
                    case toast:
                        ToastUtil.showToast((String) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Returns -1 in several cases: there is no default URI, no Ringtone for it, no id and path
     * mapping, a null path, or the file is missing on disk. Otherwise it returns the media id of
     * the current system sound of this kind. Example: if the default points to a media entry whose
     * file was deleted, -1 comes back and no list item is marked in use.
     */
    private long resetCurrentId() {
        long currentId = -1; // 当前选中铃声的id;
        // 获取当前正在使用的铃声
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), getRingtonType());
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
        if (uri != null && ringtone != null) {
            RingToneSetManager rtsm = RingToneSetManager.instance(getActivity());
            Pair<Long, String> idAndPath = rtsm.getRingtoneMediaIdAndPath(uri);
            if (idAndPath != null) {
                String path = idAndPath.second;
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        currentId = idAndPath.first;
                    }
                }
            }
        }
        return currentId;
    }

    /**
     * Maps the subclass type to a RingtoneManager constant; any value not listed falls back to
     * TYPE_RINGTONE.
     */
    private int getRingtonType() {
        int rt = RingtoneManager.TYPE_RINGTONE;
        switch (type()) {
            case alarm:
                rt = RingtoneManager.TYPE_ALARM;
                break;
            case notification:
                rt = RingtoneManager.TYPE_NOTIFICATION;
                break;
            case ringTone:
                rt = RingtoneManager.TYPE_RINGTONE;
                break;
        }
        return rt;
    }

    /**
     * Picks the NetConfig key that holds the catalog id for this kind; unlisted types use the
     * ring-tone key.
     */
    private String cmd() {
        String cmd = null;
        switch (type()) {
            case alarm:
                cmd = "wodeRecommendNz";
                break;
            case notification:
                cmd = "wodeRecommendDx";
                break;
            case ringTone:
                cmd = "wodeRecommendLd";
                break;
            default:
                cmd = "wodeRecommendLd";
                break;
        }
        return cmd;
    }

    private void getData() {
        // Captured before the request so the response callback can flag the item already in use.
        final long currentId = resetCurrentId();
        showProgress();
        CmdGetCatalog cmd = new CmdGetCatalog();
        // When the key is absent, "0" is parsed; a stored value that is not numeric makes
        // Long.parseLong throw.
        cmd.request.resId = Long.parseLong(NetConfig.getStringConfig(cmd(), "0"));
        cmd.request.resType = 32;
        NetworkManager.getInstance().connector(getActivity(), cmd, new QuietHandler(getActivity()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                // Cleared inside the callback so that a repeated request replaces the entries
                // instead of appending to them.
                datas.clear();
                CmdGetCatalog cmdG = (CmdGetCatalog) cmdObj;
                List<ResBase> list = cmdG.response.resList;
                // In the null or empty branch only a toast is shown, and the adapter is not given
                // the cleared list.
                if (list != null && list.size() > 0) {
                    for (ResBase rb : list) {
                        // 只保留铃声类型的资源
                        if (rb.resType == 5) {
                            RingChooseItemData itemData = new RingChooseItemData((Ring) rb);
                            itemData.onClick = MineRingRecommendBaseFragment.this;
                            // Only an exact id match counts, so with currentId -1 no item is
                            // marked.
                            if (itemData.ring.resId == currentId) {
                                itemData.isUse = true;
                            }
                            datas.add(itemData);
                        }
                    }
                    listAdapter.setData(datas);
                } else {
                    ToastUtil.showLongToast("未获取到数据！");
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showLongToast(resInfo == null ? "请求出错！" : resInfo);
            }
        });
    }
    //============================== 铃声设置 ================================================

    @Override
    public void onRingToneSetted(Ring ring, String localMusic, RingToneSetManager.RingToneType type) {
        // Events for other kinds are ignored, because fragments for different kinds can be
        // registered as listeners at the same time.
        if (type == type()) {
            if (uiHandler != null) {
                uiHandler.obtainMessage(onNotifyData, ring).sendToTarget();
            }
        }
    }

    @Override
    public void onRingToneSetFail(String msg, Ring ring, String localMusic, RingToneSetManager.RingToneType type) {
        // Failure messages are shown for every type, unlike success events, which are filtered by
        // type above.
        if (uiHandler != null) {
            uiHandler.obtainMessage(toast, msg).sendToTarget();
        }
    }

    /**
     * Reads the system default again instead of trusting the ring passed in, and recomputes every
     * item, so the previous in-use flag is cleared and the flags follow the actual current sound.
     */
    private void notifyData(Ring ring) {
        long currentId = resetCurrentId();
        for (ListData data : datas) {
            if (data instanceof RingChooseItemData) {
                RingChooseItemData itemData = (RingChooseItemData) data;
                if (itemData.ring.resId == currentId) {
                    itemData.isUse = true;
                } else {
                    itemData.isUse = false;
                }
            }
        }
        listAdapter.setData(datas);
    }

    @Override
    public void onClick(View view) {
        // Only the listen layout triggers setting; the cast requires the adapter to have stored a
        // RingChooseItemData as the view's tag.
        if (view.getId() == R.id.r_item3_listen_lay) {
            // 设置铃声
            RingChooseItemData item = (RingChooseItemData) view.getTag();
            // Opens the progress dialog before the set request starts, so that onFinish or onError
            // has a flag to close.
            setUse(item.ring);
            RingToneSetManager setManager = RingToneSetManager.instance(getActivity());
            setManager.setRingTone(item.ring, type(), this);
        }
    }

    /**
     * Handle returned by LocalDialogManager for the open progress dialog; it stays null until the
     * first click.
     */
    private String progressFlag;

    private void setUse(Ring ring) {
        progressFlag = LocalDialogManager.showProgressDialog(getActivity(), "铃声获取中，请稍等...");
    }

    @Override
    public void onFinish(RingToneSetManager.RingToneType type, Ring ring, String url, String savePath) {
        if (uiHandler != null) {
            uiHandler.obtainMessage(onDownloadFinish).sendToTarget();
        }
    }

    @Override
    public void onError(RingToneSetManager.RingToneType type, String error, String url, String savePath) {
        if (uiHandler != null) {
            uiHandler.obtainMessage(onDownloadError).sendToTarget();
        }
    }

    @Override
    public void onProgress(RingToneSetManager.RingToneType type, long total, long program) {
        if (uiHandler != null) {
            uiHandler.obtainMessage(updateProgress, (int) total, (int) program).sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so that no set events reach this fragment after it is
        // destroyed; messages already posted to uiHandler can still be delivered.
        RingToneSetManager.removeOnRingToneSettedListener(this);
        super.onDestroy();
    }
}
