/*
 * Shows a list dialog of operations for a recorded ringtone and carries out the chosen one.
 * setDiyTipDialog loads the row labels into the static adItems, attaches an adapter that reads
 * them, and attaches a click listener that captures the ring's parameters. A click dismisses the
 * dialog held in the static OpenDialog; row 0 starts a set-up call whose result comes back through
 * the listener's Handler, and row 1 sets the local file as ringtone. Both statics are overwritten
 * by each call, so they always refer to the dialog opened last.
 */
package com.telmerex.imusic.controller.diy.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.crdiy_0.util.DIYSetManager;
import com.telmerex.imusic.controller.diy.crdiy_0.util.Ringertone;
import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.fenberen.imusicdiy.R;

import java.io.File;
import java.util.HashMap;

public class RecordDialogHelper {
    
    ListView adList;
    static AdListAdapter adAdapter;
    /**
     * Shared with the adapter, which takes its row count and labels from here, so it must be
     * filled before the adapter is attached.
     */
    static String[] adItems=null ;
    /**
     * Static so the static listener class can dismiss it; it holds only the most recently opened
     * dialog.
     */
    private static DialogManager.MyDialog OpenDialog = null;
    private class Holder {
        public TextView name;
        public View line;
    }

    public void setDiyTipDialog(Context ctx,String zrPath,String md5,String ringName,int startPos,int fileSize,String uploadFile,String uploadFilePath,boolean isList ,String title){
        adItems = ctx.getResources().getStringArray(R.array.dir_record_optr);
        ListView ll = new ListView(ctx);
        ll.setDividerHeight(0);
        ll.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setAdapter(new AdListAdapter(ctx));
        // The listener keeps copies of all ring parameters, so a click needs no state from this
        // helper besides OpenDialog.
        ll.setOnItemClickListener(new OnAdItemClicklster(ctx,zrPath, md5,  ringName,  startPos,  fileSize,  uploadFile, uploadFilePath));
        OpenDialog = DialogManager.createDialog(ctx);
        OpenDialog.setTitle(title);
        OpenDialog.setContentView(ll);
        OpenDialog.setCancelButton("取消", null);
        OpenDialog.show();
    }
    
    
    class AdListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AdListAdapter(Context ctx) {
            // The context must be an Activity; any other Context throws ClassCastException here.
            inflater = ((Activity) ctx).getLayoutInflater();
        }

        @Override
        public int getCount() {

            return adItems.length;
        }

        @Override
        public Object getItem(int position) {
            return adItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = adItems[position];
            Holder holder = null;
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
            // A recycled row may come from the last position, where the line was hidden, so it is
            // reset first; with three items only position 2 hides its divider.
            holder.line.setVisibility(View.VISIBLE);
            if (position == adItems.length-1) {
                holder.line.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    } 
    
    static class OnAdItemClicklster implements AdapterView.OnItemClickListener {
        Context context;
        String md5;
        String ringName;
        String uploadFilePath;
        int startPos;
        int fileSize;
        String zrPath;
        String uploadFile;
    
        public OnAdItemClicklster(Context context, String zrPath,String md5, String ringName,int startPos,int fileSize,String uploadFile,String uploadFilePath) {
            this.context = context;
            this.md5 = md5;
            this.ringName = ringName;
            this.uploadFilePath = uploadFilePath;
            this.startPos = startPos;
            this.fileSize = fileSize;
            this.zrPath =zrPath ;
            this.uploadFile = uploadFile;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OpenDialog.dismiss();
            // Built once per listener on the first click and reused afterwards; it is also built
            // when row 1 is clicked, though only row 0 shows it.
            if (mProgressDialog == null ) {
                mProgressDialog = new FullScreenTransProgressDlg(context);            
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setTitle(R.string.cr_open_loading);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
            }
            // Position 0 starts the set-up request and reports through handler; position 1 sets
            // the file at zrPath as ringtone; any other position only closes the dialog.
            switch (position) {
            case 0:
                mProgressDialog.show();
                // Returns before the result is known; the spinner stays up until handler receives
                // a message.
                DIYSetManager.CrDIYIsOpenforSet(context, md5,ringName ,startPos,fileSize,uploadFile,uploadFilePath ,handler);                
                break;
            case 1:
                System.out.println("------------------zrPath----"+zrPath);
                Ringertone.setLocalMusicRing(context, zrPath);
                break;
            }
        }
        private FullScreenTransProgressDlg mProgressDialog;
        /**
         * new Handler() binds to the Looper of the thread that constructs the listener, so
         * messages are handled on that thread.
         */
        private Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                // Dismissed for every message, including what codes that the switch ignores.
                mProgressDialog.dismiss();
                switch (msg.what) {
                case 1:
                    // Expects keys uploadFilePath, uploadStatus and configStatus; a missing key
                    // makes toString throw NullPointerException.
                    HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                    ContentValues cv = new ContentValues();
                    cv.put("wavLoc", data.get("uploadFilePath").toString());
                    IMusicDataBase dataBase = new IMusicDataBase(context);
                    // Matches the row by file name, so ringName "a" updates the row named "a.mp3".
                    DIYCoRingTable.update(dataBase.getReadableDatabase(), cv, "name=?", new String[] { ringName+ ".mp3" });
                    final String uploadStatus = data.get("uploadStatus").toString();
                    String configStatus = data.get("configStatus").toString();
                    // Success needs both statuses to equal the string "1"; any other combination
                    // shows the same failure alert.
                    if ("1".equals(uploadStatus)) {
                        if ("1".equals(configStatus)) {
                            DialogManager.showAlertDialog(context, "提示", "设置彩铃成功", "确定", null, null, null);
                        } else {
                            DialogManager.showAlertDialog(context, "提示", "设置彩铃失败", "确定", null, null, null);
                        }
                    } else {
                        DialogManager.showAlertDialog(context, "提示", "设置彩铃失败", "确定", null, null, null);
                    }
                    break;
                case 2:
                    // For what 2, obj carries the text shown to the user.
                    DialogManager.showAlertDialog(context, "提示", msg.obj.toString(), "确定", null, null, null);
                    break;
                }
            };
        };
        /**
         * Picks a history folder under external storage according to the package name; mkdirs
         * creates missing parents, and if the path is still not a directory afterwards the storage
         * root is returned instead.
         */
        private String getDIYRingtoneDir() {
            String sdCardroot = Environment.getExternalStorageDirectory().getAbsolutePath();
            String parentdir ;
            if("com.fenberen.iting".equals(context.getPackageName())){
                parentdir = sdCardroot + "/iting/crdiy/history";
            } else {
                parentdir = sdCardroot + "/iMusicBox/crdiy/history";
            }
            File parentDirFile = new File(parentdir);
            parentDirFile.mkdirs();
            if (!parentDirFile.isDirectory()) {
                parentdir = sdCardroot;
            }
            return parentdir;
        }
    };
}
