/*
 * Shows a list dialog of ringtone options for a finished audio file and applies the chosen one
 * through the MediaStore and RingtoneManager. setDiyTipDialog loads the option labels into the
 * static adItems and shows them in a ListView inside a DialogManager dialog, which it stores in
 * the static OpenDialog. It hands the file to an item listener. A tap dismisses that dialog and
 * calls setRingtone with the RingtoneManager type that matches the row position. setRingtone
 * inserts or updates the file's media row with the chosen flag and makes it the system default.
 * Because these fields are static, the adapter and listener read whichever dialog was built last.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v13.compat.permissons.PermissionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.fenberen.imusicdiy.R;

import java.io.File;

public class DiyCompletedDialogHelper {

    /**
     * Shared with AdListAdapter, which reads its length and entries, so it must be filled before
     * the list is laid out.
     */
    static String[] adItems = null;

    /**
     * These number the list positions 0 to 3 in the same order as onItemClick's switch; they are
     * not the RingtoneManager type values.
     */
    public static final int RING_RINGTONE = 0;
    public static final int RING_NOTIFICATION = 1;
    public static final int RING_ALARM = 2;
    public static final int RING_MUSIC = 3;

    static AdListAdapter adAdapter;

    ListView adList;
    //DiyDialog对话框
    private static DialogManager.MyDialog OpenDialog = null;

    /**
     * Does nothing when the file or context is null. Without permission to write settings, it only
     * shows the permission dialog and changes nothing.
     */
    public static void setRingtone(Context context,int ringType,File file) {
        if (file != null && context != null) {
            boolean hasPermission = PermissionUtil.canWriteSettings(context);
            if (!hasPermission) {
                //首先判断是不是有权限
                DialogManager.showSetPhoneRingPermissionAlterDialog(context);
            } else {
                boolean isRingtone = false;
                boolean isNotification = false;
                boolean isAlarm = false;
                boolean isMusic = false;
                String msg = "";
                String ringTypeName = "";
                // Each handled type sets one flag, the success message and the column to force to
                // true. A type outside these four leaves every flag false and the message empty.
                switch (ringType){
                    case RingtoneManager.TYPE_RINGTONE:
                        isRingtone = true;
                        msg = "设置来电铃声成功！";
                        ringTypeName = MediaStore.Audio.AudioColumns.IS_RINGTONE;
                        break;
                    case RingtoneManager.TYPE_NOTIFICATION:
                        isNotification = true;
                        msg = "设置通知铃声成功！";
                        ringTypeName = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
                        break;
                    case RingtoneManager.TYPE_ALARM:
                        isAlarm = true;
                        msg = "设置闹钟铃声成功！";
                        ringTypeName = MediaStore.Audio.AudioColumns.IS_ALARM;
                        break;
                    case RingtoneManager.TYPE_ALL:
                        // TYPE_ALL marks the file as music and names no single ringtone column.
                        isMusic = true;
                        msg = "设置全部铃声成功！";
                        break;
                }
                String path = file.getAbsolutePath();
                ContentValues values = new ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DATA, path);
                values.put(android.provider.MediaStore.MediaColumns.TITLE, file.getName());
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, isRingtone);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, isNotification);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, isAlarm);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, isMusic);

                // The MediaStore content URI is chosen from the file path.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);

                System.out.println("====>name:" + path);
                // Looks up the existing media row whose DATA equals the absolute path, selecting
                // _ID plus the four flag columns.
                Cursor cur = context.getContentResolver().query(uri,
                        new String[]{android.provider.MediaStore.Audio.Media._ID,
                                MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                                MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_MUSIC}, MediaStore.MediaColumns.DATA + "=?",
                        new String[]{path}, null);
                Uri newUri;
                if (cur.moveToFirst()) {
                    do {
                        // With several matching rows, newUri ends up holding the id of the last
                        // row.
                        newUri = ContentUris.withAppendedId(uri, Long.valueOf(cur.getString(0)));
                        // Starts at column 1 to skip _ID. Existing flags are copied back so
                        // earlier settings survive, and the chosen column is forced to true. For
                        // example, a row with IS_ALARM set that is chosen as a ringtone keeps
                        // IS_ALARM and gains IS_RINGTONE.
                        for (int j = 1; j < cur.getColumnCount(); j++) {
                            System.out.println("====>name:" + cur.getColumnName(j) + "" + "=" + cur.getString(j));
                            if (cur.getColumnName(j).equals(ringTypeName)) {
                                values.put(ringTypeName, true);
                            } else {
                                values.put(cur.getColumnName(j), cur.getString(j));
                            }
                        }

                    } while (cur.moveToNext());
                    // Updates every row with this path using the merged values.
                    context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                } else {
                    // With no existing row, the file is inserted and the returned URI becomes the
                    // new default.
                    newUri = context.getContentResolver().insert(uri, values);
                }
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Makes the media row the system default for ringType, or for all three types
                // with TYPE_ALL.
                if (ringType == RingtoneManager.TYPE_ALL) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(context,ringType,newUri );
                }

                // Shown on the application context so the toast does not depend on the calling
                // screen.
                Toast.makeText(context.getApplicationContext(), msg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each call replaces the static adItems and OpenDialog, so only the newest dialog can be
     * dismissed by the item listener.
     */
    public void setDiyTipDialog(Context context,File file,String title){
        adItems = context.getResources().getStringArray(
                R.array.dir_completed_optr);
        ListView ll = new ListView(context);
        ll.setDividerHeight(0);
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The adapter reads adItems, which were assigned just above; the context must be an
        // Activity because the adapter casts it.
        ll.setAdapter(new AdListAdapter(context));
        ll.setOnItemClickListener(new OnAdItemClicklster(context,file));
        OpenDialog = DialogManager.createDialog(context);
        OpenDialog.setTitle(title);
        OpenDialog.setContentView(ll);
        // The cancel button has no listener, so tapping it always closes the dialog.
        OpenDialog.setCancelButton("取消", null);
        OpenDialog.show();
    }

    static class OnAdItemClicklster implements AdapterView.OnItemClickListener{
        private FullScreenTransProgressDlg mProgressDialog;
        Context context;
        File file;
        public OnAdItemClicklster(Context context,final File file){

            this.context = context;
            this.file = file;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The option dialog is closed before the ringtone is applied.
            OpenDialog.dismiss();
            System.out.println("~~~~~~~~~~~~~position~~~~~~~~~" + position);
            System.out.println("~~~~~~~~~~~~~id~~~~~~~~~" + id);
            // The progress dialog is built only on the first tap handled by this listener and
            // reused afterwards.
            if (mProgressDialog == null) {
                mProgressDialog = new FullScreenTransProgressDlg(
                        context);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setTitle(R.string.cr_open_loading);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
            }
            // Positions 0 to 3 map to ringtone, notification, alarm and all three; any other
            // position does nothing.
            switch (position) {
                case 0:
                    setRingtone(context, RingtoneManager.TYPE_RINGTONE,file);
                    System.out.println("~~~~~~~~~~~~~振铃~~~~~~~~~" + 0);
                    break;
                case 1:
                    setRingtone(context,RingtoneManager.TYPE_NOTIFICATION,file);
                    System.out.println("~~~~~~~~~~~~~~短信~~~~~~~~" + 1);
                    break;
                case 2:
                    setRingtone(context,RingtoneManager.TYPE_ALARM,file);
                    System.out.println("~~~~~~~~~~~~~闹铃~~~~~~~~~" + 2);
                    break;
                case 3:
                    setRingtone(context,RingtoneManager.TYPE_ALL,file);
                    System.out.println("~~~~~~~~~~~~~~全部~~~~~~~~" + 3);
                    break;
            }
        }
    }
    class AdListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AdListAdapter(Context context) {
            // The context must be an Activity; any other context fails this cast.
            inflater = ((Activity) context).getLayoutInflater();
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
            Holder holder;
            // A new row inflates the layout and caches its views in a Holder; a recycled row
            // reuses the cached views from its tag.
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
            // Resets the divider first because a recycled row may come from the last position,
            // where it was hidden.
            holder.line.setVisibility(View.VISIBLE);
            // The divider is hidden only under the final item; with four options, only position 3
            // hides it.
            if(position == adItems.length-1){
                holder.line.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private class Holder {
        public View line;
        public TextView name;
    }
}
