/*
 * Shows the phone's contacts in an alphabet-indexed list for either friends' incoming-call
 * ringtones or telecom friends' color ring tones, chosen by the subclass's type(). initialize
 * builds the views and calls getDatas, which reads the contacts, shows them at once and then
 * starts lookups (local ringtone queries or one network query per number). Each lookup writes into
 * the shared contactors list and rebuilds the adapter through setListData. Change callbacks are
 * routed through a main-looper Handler so those rebuilds run on the UI thread, and setListData
 * also refills pos, which navigate uses when the side letter bar is touched.
 */
package com.fenberen.ishang.mine.friend;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMobileDefaultCr;
import com.telmerex.net.imusic.element.Pengyou;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.ContactUtil;
import com.fenberen.ishang.util.ContactUtil.Contactor;
import com.fenberen.ishang.util.ContactUtil.OnRingToneQueryCompleteListener;
import com.fenberen.ishang.util.RingToneSetManager;
import com.fenberen.ishang.util.RingToneSetManager.OnContactorRingToneChangedListener;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.SidePinYinBar;
import com.fenberen.ishang.widget.SidePinYinBar.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 个人中心的好友彩铃,好友来电
 */
public abstract class MineFriendRingBaseFragment extends BaseFragment
		implements OnTouchingLetterChangedListener, OnClickListener,OnContactorRingToneChangedListener {
	/**
	 * Values a subclass returns from type(); only TYPE_CALL is compared, so any other value takes
	 * the color-ring path.
	 */
	protected static final int TYPE_CRING = 1;
	protected static final int TYPE_CALL = 2;
	//设置或删除彩铃来电反馈
	private static final int ON_RINGTONE_CHANGED = 1;
	private LayoutInflater inflater;
	private SidePinYinBar pinyinBar;
	private View empty;
	private ListView listView;
	private ListViewAdapter adapter;
	/**
	 * Section letter to its contacts, rebuilt on every setListData; as a TreeMap its keys come out
	 * sorted, so "#" precedes the letters.
	 */
	private TreeMap<String, List<Contactor>> map;
	/**
	 * Section key to the adapter position of its header row; "★" always maps to the starred
	 * header.
	 */
	private Map<String, Integer> pos;
	private List<Contactor> contactors;
	private Handler uiHandler;
	private boolean isCall;
	@Override
	protected void initialize() {
		// Bound to the main looper so contactors posted from query or change callbacks are merged
		// and the list rebuilt on the UI thread.
		uiHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == ON_RINGTONE_CHANGED){
					Contactor c = (Contactor) msg.obj;
					if(contactors!=null){
						for(Contactor co:contactors){
							// Matches by contactId and copies only ring and ringName onto the list
							// entry, then rebuilds the whole list.
							if(co.contactId == c.contactId){
								co.ring = c.ring;
								co.ringName = c.ringName;
								break;
							}
						}
						setListData(contactors);
					}
				}
			};
		};
		// Must be set before getDatas, since it decides between showing every contact and
		// filtering by prefix.
		isCall = type() == MineFriendRingBaseFragment.TYPE_CALL;
		// Paired with removeOnContactorRingToneChanged in onDestroy.
		RingToneSetManager.addOnContactorRingToneChanged(this);//监听彩铃设置来电的回调
		setContentView(R.layout.mine_friend_ring);
		TextView tv = (TextView) findViewById(R.id.pinyin);
		listView = (ListView) findViewById(R.id.list_view);
		pinyinBar = (SidePinYinBar) findViewById(R.id.pinyin_bar);
		pinyinBar.setTextView(tv);
		pinyinBar.setOnTouchingLetterChangedListener(this);
		adapter = new ListViewAdapter(getActivity());
		empty = findViewById(R.id.empty_tip);
		inflater = LayoutInflater.from(getActivity());
		listView.setAdapter(adapter);
		getDatas();
		hiddenProgress();
	}

	
	private void getDatas() {//获得手机联系人
		// Does nothing until initialize has created the adapter and list view.
		if(adapter!=null&&listView!=null){
			contactors = ContactUtil.getPhoneContacts(getActivity(),false);
			
			if (contactors != null && contactors.size() > 0) {
				if(empty!=null)
					empty.setVisibility(View.GONE);
				if(pinyinBar!=null)
					pinyinBar.setVisibility(View.VISIBLE);
				if (isCall) {
					this.setListData(contactors);//先把联系人列表展现出来，再异步获取好友彩铃的信息
					getFriendRingTone();
				}else{//只保留电信号码的联系人
					List<Contactor> tel = new ArrayList<Contactor>();
					// A number such as "13312345678" has pref "133" and is kept only if the
					// configured string contains "133"; numbers of three characters or fewer are
					// dropped. If the config value is missing, tel stays empty while contactors
					// keeps every contact.
					String prefix = (String) NetConfig.getConfig("pyTelMobilePrefix");
					if(prefix!=null){
						for(Contactor c:contactors){
							String p = c.phoneNumber;
							if(p!=null&&p.length()>3){
								String pref = c.phoneNumber.substring(0,3);
								if(prefix.contains(pref)){
									c.isTelecom = true;
									tel.add(c);
								}
							}
						}
						this.contactors = tel;
					}
					this.setListData(tel);
					getMobilePrefix();
				}
			}else{
				if(pinyinBar!=null)
					pinyinBar.setVisibility(View.GONE);
				if(empty!=null)
					empty.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onContactorRingToneChanged(Contactor c) {
		// Only call mode reacts to ringtone changes made elsewhere.
		if(isCall && uiHandler != null){
			uiHandler.obtainMessage(ON_RINGTONE_CHANGED, c).sendToTarget();
		}
	}
	private void getFriendRingTone() {
		// 异步获取好友来电铃声
		
		ToastUtil.showToast("正在获取朋友的来电铃声");
		// Each completed query posts its contactor to uiHandler, which merges it into the list.
		final OnRingToneQueryCompleteListener qc = new OnRingToneQueryCompleteListener() {//增加一个手机通讯录好友铃声的更新监听器
			@Override
			public void onQueryComplete(Contactor c) {
				if(uiHandler!=null)
					uiHandler.obtainMessage(ON_RINGTONE_CHANGED, c).sendToTarget();
			}
		};
		// The queries start 200 ms after the first list has been set, and the list is rebuilt once
		// they are issued.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				for (Contactor c : contactors) {
					ContactUtil.aysncQueryRingTone(getActivity(), c,qc );
				}
				setListData(contactors);//联系人列表重新刷新一次
			}
		}, 200);
	}
	private void getMobilePrefix() {
		// 逐个查询电信朋友的彩铃
		ToastUtil.showToast("正在获取电信朋友的彩铃");
		// One network request per contactor, each rebuilding the list when it returns.
		for (Contactor c : contactors) {
			getFriendCr(c.phoneNumber);
		}
	}

	private void getFriendCr(String phones) {
		final CmdGetMobileDefaultCr cmd = new CmdGetMobileDefaultCr();
		cmd.request.phones = phones;
		NetworkManager.getInstance().connector(getActivity(), cmd,
				new QuietHandler(getActivity()) {
					@Override
					protected void networkEnd(Object cmdObj) {
						CmdGetMobileDefaultCr dc = (CmdGetMobileDefaultCr) cmdObj;
						List<Pengyou> res = dc.response.result;
						for (Pengyou py : res) {
							for (Contactor c : contactors) {
								// Exact string match on the phone number; a result with no ring
								// leaves the contact unchanged.
								if (c.phoneNumber.equals(py.phone)) {
									if (py.ring != null) {
										c.ring = py.ring;
										c.ringName = py.ring.resName;
									} 
								}
							}
						}
						setListData(contactors);
					}
					@Override
					protected void networkError(Object cmdObj, String resCode,
							String resInfo) {
					}
				});
	}
	@Override
	public void onResume() {
		// Reloads only when the fragment is visible and the previous load found no contacts.
		if(getUserVisibleHint()&&(contactors == null ||contactors.size() == 0))//联系人为空时重新加载
			getDatas();
		super.onResume();
	}
	private void setListData(List<Contactor> contactors) {
		// Fresh maps on each call, so positions from an earlier list never survive.
		pos = new TreeMap<String, Integer>();
		map = new TreeMap<String, List<Contactor>>();
		List<Contactor> starItems = new ArrayList<Contactor>();
		if (contactors != null)
			for (Contactor c : contactors) {
				String py = c.firstPy;
				// Assumes firstPy is non-empty; anything not starting with a letter is grouped
				// under "#".
				if(!Character.isLetter(py.charAt(0))){//如果不是字母
					py = "#";
				}
				List<Contactor> con = map.get(py);
				if (con == null) {
					con = new ArrayList<Contactor>();
					map.put(py, con);
				}
				con.add(c);
				// Starred rows are clones because the originals get type 4 below; sharing one
				// object would overwrite the type 2 set on the starred copy.
				if(isCall){
					if(c.ringName!=null){
						starItems.add(c.clone());
					}
				}else{
					if(c.ring!=null){
						starItems.add(c.clone());
					}
				}
					
			}
		adapter.clear();
		Set<String> keys = map.keySet();
		// Trace: Ann (has ring) and Bob gives rows 0 starred header, 1 Ann copy, 2 "A" header, 3
		// Ann, 4 "B" header, 5 Bob, and pos {★=0, A=2, B=4}.
		Contactor contactor = new Contactor();
		contactor.type = 1;
		adapter.add(contactor);
		int posi = adapter.getPosition(contactor);
		pos.put("★", posi);
		for(Contactor c:starItems){
			c.type = 2;
			adapter.add(c);
		}
		for (String key : keys) {
			List<Contactor> con = map.get(key);
			Contactor letterHeader = new Contactor();
			letterHeader.type = 3;
			letterHeader.firstPy=key;
			adapter.add(letterHeader);
			posi = adapter.getPosition(letterHeader);
			pos.put(key, posi);
			for (Contactor c : con) {
				c.type = 4;
				adapter.add(c);
			}
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (listView != null)
			navigate(s);
	}

	/**
	 * Letters absent from pos do nothing; a match scrolls its header row to the top with a -2
	 * pixel offset.
	 */
	private void navigate(String selectChar) {
		if (pos != null && pos.size() > 0) {
			Set<String> keys = pos.keySet();
			for (String key : keys) {
				if (key.equals(selectChar)) {
					listView.setSelectionFromTop(pos.get(key), -2);
				}
			}
		}
	}
	/**
	 * Rows come in four kinds by Contactor.type: 1 starred header, 2 starred contact, 3 letter
	 * header, 4 plain contact. convertView is not reused; every call inflates a new layout.
	 */
	private class ListViewAdapter extends ArrayAdapter<Contactor> {
		
		public ListViewAdapter(Context context) {
			super(context, 0);
		}
		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			Contactor con = getItem(position);
			if(con.type == 1){//已设置彩铃title
				cv = inflater.inflate(R.layout.mine_friend_star_items,
						parent, false);
				TextView tv = (TextView) cv
						.findViewById(R.id.mine_friend_star_items_title);
				if(isCall){
					tv.setText("已设置的联系人");
				}else{
					tv.setText("已设置彩铃的电信号码联系人");
				}
			}else if(con.type == 2){
				cv = inflater.inflate(R.layout.mine_friend_star_item,
						parent, false);
				TextView name = (TextView) cv
						.findViewById(R.id.star_item_friend_name);
				name.setText(con.contactorName);
				TextView num = (TextView) cv
						.findViewById(R.id.star_item_num);
				num.setText(con.phoneNumber);
				TextView songname = (TextView) cv
						.findViewById(R.id.star_item_song_name);
				songname.setText(con.ringName);
				TextView btn = (TextView) cv
						.findViewById(R.id.mine_friend_star_item_right_btn);
				// The click listener is this fragment; the tag carries the row's contactor to it.
				btn.setTag(con);
				// In call mode the starred row's button reads "取消" and the song name loses its
				// drawables.
				if(isCall){//好友来电
					songname.setCompoundDrawables(null, null, null, null);
					btn.setText("取消");
					btn.setTextColor(Color.parseColor("#555555"));
					btn.setBackgroundResource(R.drawable.btn_default);
				}
				btn.setEnabled(true);
				btn.setOnClickListener(MineFriendRingBaseFragment.this);
			} else if (con.type == 3) {// 所有标题
				cv = inflater.inflate(R.layout.mine_friend_ring_all_title,
						parent, false);
				TextView tv = (TextView) cv.findViewById(R.id.mine_friend_all_item_title);
				tv.setText(con.firstPy);
			} else if (con.type == 4) {// 普通item
				cv = inflater.inflate(R.layout.mine_friend_ring_all_item,
						parent, false);
				TextView tv = (TextView) cv.findViewById(R.id.cring_setted_name);
				tv.setText(con.contactorName);
				TextView num = (TextView) cv
						.findViewById(R.id.cring_setted_num);
				num.setText(con.phoneNumber);
				TextView btn = (TextView) cv
						.findViewById(R.id.mine_friend_ring_all_item_right_btn);
				btn.setTag(con);
				// Call mode disables the button once the contact has a ring name; color-ring mode
				// always leaves it clickable.
				if(isCall){
					if(con.ringName!=null){
						btn.setText("已设置");
						btn.setTextColor(Color.parseColor("#555555"));
						btn.setBackgroundResource(R.drawable.btn_default_pressed);
						btn.setEnabled(false);
					}else{
						btn.setText("设置");
						btn.setEnabled(true);
						btn.setOnClickListener(MineFriendRingBaseFragment.this);
					}
				}else{
					btn.setEnabled(true);
					btn.setOnClickListener(MineFriendRingBaseFragment.this);
				}
			}
			return cv;
		}
	}
	/**
	 * Supplied by each subclass to pick TYPE_CRING or TYPE_CALL behaviour; it is read once in
	 * initialize.
	 */
	abstract int type();
	@Override
	public void onDestroy() {
		RingToneSetManager.removeOnContactorRingToneChanged(this);
		super.onDestroy();
	}
}
