/*
 * Lists audio from external and then internal media storage for one tone category, which the
 * subclass chooses through type(). It marks the row that matches the system's current default tone
 * and sets a tapped row as that tone. initialize registers with RingToneSetManager and builds the
 * list. getData first resolves actualDef, and getRings compares each row's content Uri with it.
 * The manager's callbacks go through uiHandler, which is bound to the main looper, so list updates
 * and toasts run on the UI thread. The listener is removed in onDestroy.
 */
package com.fenberen.ishang.mine;

import android.content.ContentUris;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.mine.friend.RingChooseItemData;
import com.fenberen.ishang.util.RingToneSetManager;
import com.fenberen.ishang.util.RingToneSetManager.OnRingToneSettedListener;
import com.fenberen.ishang.util.RingToneSetManager.RingToneType;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地来电铃声、短信铃声
 */
public abstract class MineRingLocalBaseFragment extends BaseFragment implements
		View.OnClickListener, OnRingToneSettedListener {

	/**
	 * Message codes for uiHandler: notifyAdapter carries the Ring now in use, and toast carries a
	 * String.
	 */
	private ListAdapter listAdapter;
	private List<ListData> datas = new ArrayList<ListData>();
	private static final int notifyAdapter = 1;
	private static final int toast = 2;
	private Handler uiHandler;

	@Override
	protected void initialize() {
		setContentView(R.layout.discovery_listview);
		// Registered before the data loads and removed in onDestroy, so the manager stops calling
		// a destroyed fragment.
		RingToneSetManager.addOnRingToneSettedListener(this);

		ListView listView = (ListView) findViewById(R.id.dis_listview);

		listAdapter = new ListAdapter(getActivity(), datas, listView);

		listView.setAdapter(listAdapter);
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case notifyAdapter:
					notifyData((Ring) msg.obj);
					break;
				case toast:
					ToastUtil.showToast((String) msg.obj);
					break;
				}
			}
		};
		getData();
	}

	/**
	 * Rebuilds datas from scratch. The default Uri comes from RingtoneManager for the mapped type;
	 * if no Ringtone can be opened for it, RingToneSetManager's system Uri for type() is used
	 * instead.
	 */
	private void getData() {
		datas.clear();
		actualDef = RingtoneManager.getActualDefaultRingtoneUri(getActivity(),
				getRingtonType());
		Ringtone rt = RingtoneManager.getRingtone(getActivity(), actualDef);
		if (rt == null) {
			actualDef = RingToneSetManager.instance(getActivity())
					.getSysRingtoneUri(type());
		}
		int i = 0;
		// External rows come before internal ones, and each source is in ascending _ID order.
		i = getRings(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, i);
		getRings(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, i);
		listAdapter.setData(datas);
	}

	/**
	 * One pass sets isUse by comparing ids, so the previous selection is cleared in the same loop.
	 */
	private void notifyData(Ring ring) {
		long currentId = ring.resId;
		for (ListData data : datas) {
			if (data instanceof RingChooseItemData) {
				RingChooseItemData itemData = (RingChooseItemData) data;
				if (itemData.ring.resId == currentId)
					itemData.isUse = true;
				else
					itemData.isUse = false;
			}
		}
		listAdapter.setData(datas);
	}

	@Override
	public void onRingToneSetted(Ring ring, String path, RingToneType type) {
		// Only changes to this fragment's own category update the list; failures below are shown
		// for any category.
		if (type == type() && uiHandler != null) {
			uiHandler.obtainMessage(notifyAdapter, ring).sendToTarget();
		}
	}

	@Override
	public void onRingToneSetFail(String msg, Ring ring, String path,
			RingToneType type) {
		if (uiHandler != null) {
			uiHandler.obtainMessage(toast, msg).sendToTarget();
		}
	}

	/**
	 * Maps type() to a RingtoneManager constant; ringTone, and any value without its own case such
	 * as all, stay TYPE_RINGTONE.
	 */
	private int getRingtonType() {
		int type = RingtoneManager.TYPE_RINGTONE;
		switch (type()) {

		case alarm:
			type = RingtoneManager.TYPE_ALARM;
			break;
		case notification:
			type = RingtoneManager.TYPE_NOTIFICATION;
			break;
		}
		return type;
	}

	/**
	 * Builds one row; zlurl holds the file path from the DATA column, and each row uses this
	 * fragment as its click handler.
	 */
	private LocalRingChooseItemData getRingFromCursor(String name,
			String singer, long id, String path, boolean isUse) {
		LocalRingChooseItemData data = new LocalRingChooseItemData();
		Ring r = new Ring();
		r.resName = name;
		r.singer = singer;
		r.resId = id;
		r.zlurl = path;
		data.isUse = isUse;
		data.ring = r;
		data.onClick = this;
		return data;
	}

	private int getRings(Uri uri, int i) {
		Cursor c = getRingToneCursor(uri);
		if (c != null) {
			while (c.moveToNext()) {
				String name = c.getString(c
						.getColumnIndex(MediaStore.MediaColumns.TITLE));
				String singer = c.getString(c
						.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
				long id = c.getLong(c
						.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
				String url = c.getString(c
						.getColumnIndex(MediaStore.Audio.Media.DATA));

				// Rebuilds the row's content Uri (volume Uri plus _ID) so it can be compared with
				// actualDef, which is a content Uri, not a file path.
				Uri path = MediaStore.Audio.Media.getContentUriForPath(url);
				path = ContentUris.withAppendedId(path, id);
				boolean isUse = path.equals(actualDef);
				datas.add(getRingFromCursor(name, singer, id, url, isUse));
				i++;
			}
			c.close();
		}
		return i;
	}

	/**
	 * Keeps rows whose flag for the category is not 0; for all, each of the three flags must be
	 * non-zero.
	 */
	private String selection() {
		String selection = null;
		switch (type()) {
		case alarm:
			selection = MediaStore.Audio.Media.IS_ALARM + " !=? ";
			break;
		case notification:
			selection = MediaStore.Audio.Media.IS_NOTIFICATION + "!=?";
			break;
		case ringTone:
			selection = MediaStore.Audio.Media.IS_RINGTONE + " !=? ";
			break;
		case all:
			selection = MediaStore.Audio.Media.IS_NOTIFICATION + " !=? AND "
					+ MediaStore.Audio.Media.IS_RINGTONE + " !=? AND "
					+ MediaStore.Audio.Media.IS_ALARM + " !=? ";
			break;
		}
		return selection;
	}

	/**
	 * Arguments for selection(): one "0" per placeholder, so three for all.
	 */
	private String[] selectionArg() {
		String[] ss = new String[] { "0" };
		switch (type()) {
		case all:
			ss = new String[] { "0", "0", "0" };
			break;
		default:
			break;
		}
		return ss;
	}

	private Cursor getRingToneCursor(Uri uri) {
		Cursor c = getActivity().getContentResolver().query(
				uri,
				new String[] { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST }, selection(),
				selectionArg(), MediaStore.Audio.Media._ID + " asc");
		return c;
	}

	@Override
	public String title() {
		return "本地";
	}

	/**
	 * Content Uri of this category's current default; getData sets it before any row is compared
	 * with it.
	 */
	private Uri actualDef;

	/**
	 * Set by each subclass; it decides the RingtoneManager type, the query filter, the callback
	 * filter and the toast text.
	 */
	public abstract RingToneType type();

	/**
	 * Confirmation text per category; all has no case of its own.
	 */
	private String toastTxt() {
		String s = "";
		switch (type()) {

		case alarm:
			s = "闹钟铃声设置成功";
			break;
		case notification:
			s = "短信铃声设置成功";
			break;
		case ringTone:
			s = "来电铃声设置成功";
			break;
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		// Only a click on the listen area sets a tone, and its tag must hold the row's
		// LocalRingChooseItemData. The success toast shows right after the call, without waiting
		// for onRingToneSetted or onRingToneSetFail.
		if (v.getId() == R.id.r_item3_listen_lay) {
			LocalRingChooseItemData item = (LocalRingChooseItemData) v.getTag();
			RingToneSetManager.instance(getActivity()).setLocalRingTone(
					item.ring, type());
			ToastUtil.showToast(toastTxt());
		}
	}

	@Override
	public void onDestroy() {
		RingToneSetManager.removeOnRingToneSettedListener(this);
		super.onDestroy();
	}
}
