/*
 * Shows a list dialog of actions for one DIY ring record and carries out the chosen action.
 * setDiyTipDialog chooses the option labels and puts them in the static adItems array. It then
 * builds a ListView backed by AdListAdapter and keeps the dialog in the static OpenDialog.
 * OnAdItemClicklster closes that dialog and, depending on position and mode, sets the file as a
 * local ringtone, sends an opening request through DIYSetManager, or deletes the database row and
 * file. Replies to requests arrive at the listener's Handler, which closes the progress dialog and
 * shows the reply in an alert.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.crdiy_0.util.DIYSetManager;
import com.telmerex.imusic.controller.diy.crdiy_0.util.Ringertone;
import com.telmerex.imusic.controller.diy.db.DIYCoRing;
import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.net.imusic.CmdCrDiyConfig;
import com.telmerex.net.imusic.element.DialogElement;
import com.fenberen.imusicdiy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AlertDialogHelper {

    static AdListAdapter adAdapter;
    ListView adList;
    /**
     * Option labels shared by setDiyTipDialog and every AdListAdapter; each call to
     * setDiyTipDialog overwrites them, so any adapter shows the labels of the latest call.
     */
    static String[] adItems = null;
    /**
     * Holds the dialog most recently shown by setDiyTipDialog; onItemClick dismisses this shared
     * reference, so a click closes whichever dialog was opened last.
     */
    private static DialogManager.MyDialog OpenDialog = null;

    /**
     * 对话框回调
     */
    public interface DeleteDIYFileCallBack {
        /**
         * Called once, after a delete option has removed the ring's database rows and its file.
         */
        void exec();
    }

    /**
     * 彩蛹资源弹出对话框
     *
     * @param context 上下文
     * @param diyring 彩蛹资源
     * @param haveBtn 是否从列表进入
     * @param title 标题
     * @param c 回调
     */
    public void setDiyTipDialog(Context context, DIYCoRing diyring, boolean haveBtn,String title, DeleteDIYFileCallBack c){
        // Detail mode starts from the upload array and list mode from the array that includes
        // delete; local rings replace either choice below.
        adItems = context.getResources().getStringArray(R.array.dir_upload_optr);
        if (haveBtn) {
            adItems = context.getResources().getStringArray(R.array.dir_upload_optr_del);
        }
        // allOptions is always the delete array, so the local-ring menu takes its entries from it
        // in both modes.
        String[] allOptions = context.getResources().getStringArray(R.array.dir_upload_optr_del);
        String[] options = new String[1];
        if(haveBtn){
            options = new String[2];
        }
        // Local rings get a shorter menu: entries 0 and 2 of the delete array in list mode, only
        // entry 2 otherwise. Position 1 (list) or 0 (detail) then means "set as local ring" in
        // onItemClick.
        if (diyring.resid == 0 && diyring.ringStyle==0) {
            // resid=0表示是本地的对应本地文件的彩蛹,（下载的资源彩蛹的resid>0）
            if(haveBtn){
                options[0] = allOptions[0];
                options[1] = allOptions[2];
            }else{
                options[0] = allOptions[2];
            }
            adItems = options;
        }
        ListView ll = new ListView(context);
        ll.setDividerHeight(0);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The adapter reads the static adItems each time it draws, so adItems must already hold
        // this dialog's labels.
        ll.setAdapter(new AdListAdapter(context));
        ll.setOnItemClickListener(new OnAdItemClicklster(context, diyring, c,haveBtn));
        OpenDialog = DialogManager.createDialog(context);
        OpenDialog.setTitle(title);
        OpenDialog.setContentView(ll);
        OpenDialog.setCancelButton("取消", null);
        OpenDialog.show();
    }

    /**
     * 对话框选项点击处理
     */
    static class OnAdItemClicklster implements android.widget.AdapterView.OnItemClickListener {
        Context context;
        DIYCoRing diyring;
        private FullScreenTransProgressDlg mProgressDialog;
        DeleteDIYFileCallBack c;
        /**
         * True when opened with haveBtn set; it decides which action each position stands for.
         */
        boolean isList;
        /**
         * Built with the no-argument constructor, so it handles messages on the Looper of the
         * thread that constructs this listener, the one running setDiyTipDialog; replies from
         * DIYSetManager arrive here.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // mProgressDialog is created before any request that passes this handler, so it is
                // non-null here; it is closed before any alert is shown.
                mProgressDialog.dismiss();
                switch (msg.what) {
                    case 0:
                    case 1: {
                        // Upload-style rings expect a HashMap in msg.obj with uploadFilePath,
                        // uploadStatus, configStatus and resInfo keys; a missing key makes its
                        // toString call throw NullPointerException.
                        if(diyring.ringStyle==1){
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                            ContentValues cv = new ContentValues();
                            cv.put("wavLoc", data.get("uploadFilePath").toString());
                            // Saves the returned upload path into the wavLoc column of every row
                            // whose name equals this ring's name.
                            DIYCoRingTable.update(new IMusicDataBase(context)
                                    .getReadableDatabase(), cv, "name=?", new String[] { diyring.name });
                            // 上传文件参数信息
                            final String uploadStatus = data.get("uploadStatus").toString();
                            final String configStatus = data.get("configStatus").toString();
                            final String resInfo = data.get("resInfo").toString();
                            // Every status combination shows resInfo in the same alert; the
                            // branches differ only in the values they test.
                            if ("1".equals(uploadStatus)) {
                                if ("1".equals(configStatus)) {
                                    DialogManager.showAlertDialog(context, "提示", resInfo, "确定", null, null, null);
                                } else {
                                    DialogManager.showAlertDialog(context, "提示", resInfo, "确定", null, null, null);
                                }
                            }else{
                                DialogManager.showAlertDialog(context, "提示", resInfo, "确定", null,null, null);
                            }
                            break;
                        }

                    }
                    // When ringStyle is not 1, cases 0 and 1 fall through to here and show msg.obj
                    // as text; a null obj shows nothing.
                    case 2:
                    {
                        if (msg.obj != null) {
                            DialogManager.showAlertDialog(context, "提示", msg.obj.toString(), "确定", null, null, null);
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        };

        public OnAdItemClicklster(Context context, DIYCoRing diyring, DeleteDIYFileCallBack c,boolean isList){
            this.context = context;
            this.diyring = diyring;
            this.c = c;
            this.isList = isList;
        }

        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // The options dialog is closed first on every click, including clicks that only set a
            // local ring.
            OpenDialog.dismiss();
            //原友信彩蛹手机本地的，不进行彩蛹设置。
            if (diyring.resid == 0 && diyring.ringStyle == 0 && (isList?(position==1):(position==0))) {
                //isList 表示是从列表过来，否则是从彩蛹详情进来
                System.out.println("diy-path:" + diyring.resurl);
                // The local-ring branch sends no request and shows no progress dialog; resurl is
                // passed as the file path.
                Ringertone.setLocalMusicRing(context, diyring.resurl);

            } else {
                // Carries the resource id and the ring's begin and end as start and end times; it
                // is built on each non-local click, even when the chosen case never sends it.
                CmdCrDiyConfig cmdCrDiyConfig = new CmdCrDiyConfig();
                cmdCrDiyConfig.request.resId = diyring.resid;
                cmdCrDiyConfig.request.startTime = diyring.begin;
                cmdCrDiyConfig.request.endTime = diyring.end;
                // Created once per listener and reused across clicks; it cannot be cancelled, so
                // it stays up until the handler dismisses it.
                if (mProgressDialog == null) {
                    mProgressDialog = new FullScreenTransProgressDlg(context);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setTitle(R.string.cr_open_loading);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                }

                // In list mode, 1 opens, 2 sets a local ring, and 3 sets a local ring and then
                // opens; in detail mode, 0 opens, 1 sets a local ring, 2 sets one and then opens,
                // and 3 deletes; 4 deletes in either mode.
                switch (position) {

                    case 0: {
                        if (isList) {
                            DialogElement.Button button = new DialogElement.Button();
                            button.text = "确定";
                            List<DialogElement.Button> mButtons = new ArrayList<DialogElement.Button>();
                            final DialogElement element = new DialogElement();
                            element.title = diyring.name;
                            element.message = null;
                            element.displayPlayer = 1;
                            element.miniPlayer = new DialogElement.MiniPlayer();
                            element.miniPlayer.singer="未知";
                            element.miniPlayer.song=diyring.name;
                            element.miniPlayer.url=diyring.resurl;
                            final AtomicReference<View> contentView = new AtomicReference<View>();

                        }else{
                            // ringStyle 0 sends the plain opening request; other styles send the
                            // upload variant with MD5, the name without .mp3, size, upload file
                            // and wavLoc, so a ring named song.mp3 is sent as song.
                            mProgressDialog.show();
                            if(diyring.ringStyle==0){
                                DIYSetManager.CrDIYIsOpen(context, cmdCrDiyConfig, true, handler);
                            }else{
                                DIYSetManager.CrDIYIsOpenforUpload(context, diyring.MD5, diyring.name.replace(".mp3", ""), 0 , diyring.fileSize,diyring.uploadFile,diyring.wavLoc, handler);
                            }
                        }
                    }
                        break;
                    case 1:{
                        if (isList) {
                            // Same request as position 0 in detail mode.
                            mProgressDialog.show();
                            if(diyring.ringStyle==0){
                                DIYSetManager.CrDIYIsOpen(context, cmdCrDiyConfig, true, handler);
                            }else{
                                DIYSetManager.CrDIYIsOpenforUpload(context, diyring.MD5, diyring.name.replace(".mp3", ""), 0 , diyring.fileSize,diyring.uploadFile,diyring.wavLoc, handler);
                            }

                        } else{
                        	System.out.println("diy-path:" + diyring.resurl);
                        	Ringertone.setLocalMusicRing(context, diyring.resurl);
                        }

                    }
                        break;
                    case 2:{
                        if (isList) {
                        	System.out.println("diy-path:" + diyring.resurl);
                        	Ringertone.setLocalMusicRing(context, diyring.resurl);
                        }else{
                            // Sets the local ringtone first, then sends the plain opening request
                            // even for upload-style rings.
                            Ringertone.setLocalMusicRing(context, diyring.resurl);
                            mProgressDialog.show();
                            DIYSetManager.CrDIYIsOpen(context, cmdCrDiyConfig, true, handler);
                        }
                    }
                        break;
                    case 3: {
                        if (isList) {
                            Ringertone.setLocalMusicRing(context, diyring.resurl);
                            mProgressDialog.show();
                            DIYSetManager.CrDIYIsOpen(context, cmdCrDiyConfig, true, handler);
                            break;
                        }else{
                            // Deletes every row with this ring's name, then the file of that name
                            // in the history directory, skipping a file that does not exist; c is
                            // called without a check, so it must be non-null.
                            IMusicDataBase database = new IMusicDataBase(context);
                            SQLiteDatabase db = database.getWritableDatabase();
                            DIYCoRingTable.delete(db, "name=?", new String[] { diyring.name });
                            File file = new File(getDIYRingtoneDir()+"/"+diyring.name);
                            if (file.exists()) {
                                file.delete();
                            }
                            c.exec();
                        }
                    }
                    break;
                    case 4:{
                        // Same deletion as position 3 in detail mode.
                        IMusicDataBase database = new IMusicDataBase(context);
                        SQLiteDatabase db = database.getWritableDatabase();
                        DIYCoRingTable.delete(db, "name=?", new String[] { diyring.name });
                        File file = new File(getDIYRingtoneDir()+"/"+diyring.name);
                        if (file.exists()) {
                            file.delete();
                        }
                        c.exec();
                    }
                    break;


                    default:
                        break;
                }
            }
        }

        /**
         * Returns the history directory under external storage; when the package name matches the
         * one tested, the path ends in /iting/crdiy/history, otherwise in
         * /iMusicBox/crdiy/history.
         */
        private String getDIYRingtoneDir() {
            String sdCardroot = Environment.getExternalStorageDirectory().getAbsolutePath();
            String parentdir = "";
            if("com.fenberen.iting".equals(context.getPackageName())){
                parentdir = sdCardroot + "/iting/crdiy/history";
            }else{
                parentdir = sdCardroot + "/iMusicBox/crdiy/history";
            }
            File parentDirFile = new File(parentdir);
            // The result of mkdirs is not used; the isDirectory check below decides whether the
            // path can be used, and falls back to the storage root if it cannot.
            parentDirFile.mkdirs();
            if (!parentDirFile.isDirectory())
                parentdir = sdCardroot;
            return parentdir;
        }
    }

    /**
     * 对话框选项列表adapter
     */
    class AdListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AdListAdapter(Context context) {
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            this.inflater = ((Activity) context).getLayoutInflater();
        }

        public int getCount() {
            // Count and labels come from the static adItems when asked, not from a copy taken at
            // construction.
            return adItems.length;
        }

        public Object getItem(int position) {
            return adItems[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String name = adItems[position];
            Holder holder;
            // Rows are recycled: a row is inflated and its views cached in a Holder tag only when
            // convertView is null.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.ashowdialog, null);
                holder.line = convertView.findViewById(R.id.line);
                holder.name = (TextView) convertView.findViewById(R.id.col_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.name.setText(name);
            // Reset to visible first because a recycled row may have been the last row before;
            // only the last row hides its divider, so with three items, position 2 gets INVISIBLE.
            holder.line.setVisibility(View.VISIBLE);
            if (position == adItems.length - 1) {
                holder.line.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Caches one row's label and divider views so getView skips findViewById on recycled rows.
     */
    private class Holder {
        public TextView name;
        public View line;
    }

}
