/*
 * Sets an audio file as the phone's default incoming-call ringtone once the user confirms in a
 * dialog. It first rejects a path that does not exist, or one that matches the first MediaStore
 * row already flagged IS_RINGTONE, which it gets from ReadMediaStore. It then shows the dialog and
 * returns at once. The MediaStore flag update and the RingtoneManager call run later, inside the
 * confirm callback.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.utils.DialogManager;

import java.util.List;

public class Ringertone
{
	/**
	 * Returns true as soon as the dialog is shown, not when the ringtone is actually set. Returns
	 * false for a missing file, for a path that is already the ringtone, or when an exception is
	 * thrown before the dialog appears.
	 */
	public static boolean setLocalMusicRing(final Context context,final String path)
	{
		try
		{
			if (!FileManager.isExists(path))
			{
				Toast.makeText(context,"文件不存在，不能设置铃声!", Toast.LENGTH_SHORT).show();
				return false;
			}
			ReadMediaStore readMediaStore =new ReadMediaStore();
			List<Song> ring =readMediaStore.readDataFromSystem(context,Media.IS_RINGTONE+"=?",new String[]{"1"});
			// Only the first ringtone-flagged row is compared, with its path trimmed, so a match
			// on any later row is not detected.
			if(ring!=null&&ring.size()>0&&ring.get(0).getFileUrl().trim().equals(path)){
				Toast.makeText(context,"已设为默认手机铃声,无需重复设置!", Toast.LENGTH_SHORT).show();
				return false;
			}
			DialogManager.showAlertDialog(context,"提示","确定设置为您的默认来电铃声？","确定",new DialogManager.IClickListener(){

				@Override
				public boolean click(Dialog alertDialog, View view)
				{
					ContentValues cv =new ContentValues();
					Uri newUri =MediaStore.Audio.Media.getContentUriForPath(path);
					// With a null projection every column is returned, and the code below takes
					// column 0 as the row id.
					Cursor cursor =context.getContentResolver().query(newUri, null,MediaStore.MediaColumns.DATA+"=?",new String[]{path},null);
					try
					{
					if(!cursor.moveToFirst()||cursor.getCount()<=0)
					{
						
						Log.e("aa", "多媒体数据中无数据");
						Toast.makeText(context,"文件不存在，不能设置手机铃声!", Toast.LENGTH_SHORT).show();
					}
					else
					{
						String  _id =cursor.getString(0);
						cv.put(Media.IS_RINGTONE,true);
						cv.put(Media.IS_NOTIFICATION,false);
						cv.put(Media.IS_ALARM,false);
						cv.put(Media.IS_MUSIC,false);
						// The flags are written to every row whose DATA equals the path. The
						// content Uri passed to RingtoneManager is built from the id of the first
						// matching row.
						context.getContentResolver().update(newUri, cv, MediaStore.MediaColumns.DATA+"=?",new String[]{path});
						Uri uri = ContentUris.withAppendedId(newUri, Long.valueOf(_id));
						RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE,uri);
						Toast.makeText(context,"设置手机铃声成功!", Toast.LENGTH_SHORT).show();
					}
					}
					finally
					{
						cursor.close();
					}
					return true;

				}
			}	,"取消",new DialogManager.IClickListener(){

				@Override
				public boolean click(Dialog alertDialog, View view)
				{
					return true;
				}
			});
			// This is reached before the user chooses, so the return value does not reflect the
			// user's choice.
			return true; 
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	

}
