/*
 * Shows a ringtone bundle row whose four children are previewed through the shared PlayerManager,
 * each as its own sub-row with a play button, a spinner and a circular progress view. setData
 * fills names, type icons and the listen count from the catalog. Each play button toggles pause
 * and resume when the player already holds this row's data at that index, and starts a new preview
 * otherwise. The player side then drives openPlayer, updateAuto, updateProgress and closePlayer,
 * which share the position field to know which sub-row to draw. A "set all" button applies the
 * whole bundle through RingToneSetManager.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemWildData;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.RingToneSetManager;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscoverItemWild extends ItemBase {

	/**
	 * View handles for one sub-row, grouped so every sub-row can be updated by index.
	 */
	class ChildItem {
		TextView name;
		TextView desc;
		ImageView playBtn;
		ImageView icon;
		ProgressBar progress;
		CircleProgress cprogress;
	}

	/**
	 * Filled by initView in a fixed order (color ring, call, SMS, alarm), and the index is matched
	 * to the catalog child of the same index, not to its usetype.
	 */
	public List<ChildItem> items = new ArrayList<ChildItem>();
	public TextView listenTimes;
	public Button setAll;
	public TextView mainName;
	private ItemWildData data;
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public byte getType() {
		return 10;
	}

	public DiscoverItemWild(Context context) {
		super(context);
		this.context = (FragmentActivity) context;
		inflate(context, R.layout.discovery_wild_item, this);
		initView();
	}

	/**
	 * Counts above 99999 are shown in units of ten thousand using integer division, so 123456
	 * becomes "12万试听" while 99999 stays "99999试听".
	 */
	public void setListenTimes(long times) {
		String ss = "";
		if (times > 99999) {
			ss = (times / 10000) + "万试听";
		} else {
			ss += times + "试听";
		}
		listenTimes.setText(ss);
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			this.data = (ItemWildData) obj;
			if (this.data.catalog != null) {
				mainName.setText(data.catalog.resName);
				setListenTimes(data.catalog.listenCount);
				// Only the first four children are shown; missing children leave their sub-rows as
				// they were, and each child is cast to Ring, so any other type throws.
				for (int i = 0; i < 4; i++) {
					if (data.catalog.childrens != null && i < data.catalog.childrens.size()) {
						Ring r = (Ring) data.catalog.childrens.get(i);
						ChildItem ci = items.get(i);
						ci.name.setText(r.resName);
						// usetype picks the icon and label: 1 color ring, 2 call, 3 alarm, 4 SMS;
						// any other value keeps the previous icon and label.
						switch (r.usetype) {
							case 2:
								ci.icon.setImageResource(R.drawable.mine_call);
								ci.desc.setText("来电铃声");
								break;
							case 4:
								ci.icon.setImageResource(R.drawable.mine_sms);
								ci.desc.setText("短信铃声");
								break;
							case 3:
								ci.icon.setImageResource(R.drawable.mine_clock);
								ci.desc.setText("闹钟铃声");
								break;
							case 1:
								ci.icon.setImageResource(R.drawable.mine_cring);
								ci.desc.setText("彩铃");
								break;
						}
						// Resets the play state only when the data says it is not playing, so a
						// recycled row that is mid-preview keeps its progress views.
						if (!data.isPlaying) {
							ci.playBtn.setImageResource(R.drawable.item_play_on);
							ci.cprogress.setVisibility(View.GONE);
							ci.progress.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	@Override
	public void updateProgress(int time) {
		for (int i = 0; i < items.size(); i++) {
			ChildItem ci = items.get(i);
			if (i != position) {
				items.get(i).playBtn.setImageResource(R.drawable.item_play_on);
				ci.cprogress.setVisibility(View.GONE);
				ci.progress.setVisibility(View.GONE);
			}
		}
		PlayerManager pm = PlayerManager.getInstance();
		if (pm.isPlaying()) {
			items.get(this.position).playBtn.setImageResource(R.drawable.item_play_pause);
		} else {
			items.get(this.position).playBtn.setImageResource(R.drawable.item_play_on);
		}
		// The spinner hides once some progress exists, leaving only the circular progress visible.
		if (time > 0) {
			items.get(this.position).progress.setVisibility(View.GONE);
		}
		items.get(this.position).cprogress.setVisibility(View.VISIBLE);
		items.get(this.position).cprogress.setMainProgress(time);

	}


	@Override
	public void openPlayer(int position) {
		// Records the sub-row now being played and shows its spinner and an empty circle, hiding
		// both on the other sub-rows.
		this.position = position;
		for (int i = 0; i < items.size(); i++) {
			ChildItem ci = items.get(i);
			if (i == position) {
				ci.progress.setVisibility(View.VISIBLE);
				ci.cprogress.setVisibility(View.VISIBLE);
				ci.cprogress.setMainProgress(0);
			} else {
				ci.cprogress.setVisibility(View.GONE);
				ci.progress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void closePlayer() {
		// Returns every sub-row to the idle play icon with no progress shown.
		for (ChildItem ci : items) {
			ci.progress.setVisibility(View.GONE);
			ci.cprogress.setVisibility(View.GONE);
			ci.playBtn.setImageResource(R.drawable.item_play_on);
		}
	}

	@Override
	public void openPlayer(int position, boolean isStopOthers) {
		// The isStopOthers flag is ignored; both overloads behave like the one-argument versions.
		openPlayer(position);
	}

	@Override
	public void closePlayer( boolean isStopOthers) {
		closePlayer();
	}

	private void initView() {
		mainName = (TextView) findViewById(R.id.wild_item_mainname);
		listenTimes = (TextView) findViewById(R.id.wild_item_listentimes);
		ChildItem Cring = new ChildItem();
		ChildItem Call = new ChildItem();
		ChildItem Csms = new ChildItem();
		ChildItem Cclock = new ChildItem();
		Cring.name = (TextView) findViewById(R.id.wild_cring);
		Cring.desc = (TextView) findViewById(R.id.wild_cring_desc);
		Cring.icon = (ImageView) findViewById(R.id.wild_cring_icon);
		Cring.playBtn = (ImageView) findViewById(R.id.wild_item_crplayer);
		Cring.progress = (ProgressBar) findViewById(R.id.wild_item_cr_progressbar);
		Cring.cprogress = (CircleProgress) findViewById(R.id.wild_item_cr_cprogress);
		Call.name = (TextView) findViewById(R.id.wild_call);
		Call.desc = (TextView) findViewById(R.id.wild_call_desc);
		Call.icon = (ImageView) findViewById(R.id.wild_call_icon);
		Call.playBtn = (ImageView) findViewById(R.id.wild_item_ringplayer);
		Call.progress = (ProgressBar) findViewById(R.id.wild_item_ring_progressbar);
		Call.cprogress = (CircleProgress) findViewById(R.id.wild_item_ring_cprogress);
		Csms.name = (TextView) findViewById(R.id.wild_sms);
		Csms.desc = (TextView) findViewById(R.id.wild_sms_desc);
		Csms.icon = (ImageView) findViewById(R.id.wild_sms_icon);
		Csms.playBtn = (ImageView) findViewById(R.id.wild_item_msgplayer);
		Csms.progress = (ProgressBar) findViewById(R.id.wild_item_msg_progressbar);
		Csms.cprogress = (CircleProgress) findViewById(R.id.wild_item_msg_cprogress);
		Cclock.name = (TextView) findViewById(R.id.wild_clock);
		Cclock.desc = (TextView) findViewById(R.id.wild_clock_desc);
		Cclock.icon = (ImageView) findViewById(R.id.wild_clock_icon);
		Cclock.playBtn = (ImageView) findViewById(R.id.wild_item_alarmplayer);
		Cclock.progress = (ProgressBar) findViewById(R.id.wild_item_alarm_progressbar);
		Cclock.cprogress = (CircleProgress) findViewById(R.id.wild_item_alarm_cprogress);
		items.add(Cring);
		items.add(Call);
		items.add(Csms);
		items.add(Cclock);
		setAll = (Button) findViewById(R.id.wild_item_setall);
		setAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads data.catalog without a null check, so this button relies on setData having
				// stored a catalog first.
				String cateName = data.catalog.resName;
				RingToneSetManager.instance(getContext()).setWildRingtones(data.catalog.resId, context,data.catalog.resName);
				CountlyHelper.recordEvent(context, "activity_suit_onekey"
						, "Tab套装_"+cateName);
				if (data.flag_um != null){
					AppUtils.onUMengEvent(getContext(), "activity_hotkey_set", data.flag_um);
				}
			}
		});
		// Each button captures its own index, which is the catalog child index it previews.
		for (int i = 0; i < 4; i++) {
			final ChildItem ci = items.get(i);
			final int position = i;
			ci.playBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.catalog != null && data.catalog.childrens != null
							&& position < data.catalog.childrens.size() && data.catalog.childrens.get(position) != null) {
						PlayerManager pm = PlayerManager.getInstance();
						long resId = data.catalog.childrens.get(position).resId;
						String catlogName = data.catalog.resName;
						String flag = position+"_"+resId + "_Tab套装_"+catlogName;
						// The same index and the same data object (reference equality) means this
						// sub-row is already loaded, so the player status decides between pause,
						// resume or a restart.
						if (pm.getCurrPlayPosition() == position && pm.getLastData() == data) {
							Status status = MusicPlayerServiceManager.getPlayerStatus();
							if (status == Status.started) {
								items.get(position).playBtn.setImageResource(R.drawable.item_play_on);
								pm.pause();
								CountlyHelper.recordEvent(context, "activity_source_stop"
										, flag);
							} else if (status == Status.paused) {
								items.get(position).playBtn.setImageResource(R.drawable.item_play_pause);
								pm.start();
								CountlyHelper
										.recordEvent(context, "activity_source_play"
												, flag);
							} else if (status == Status.preparing) {
							} else {
								if (data != null) {
									pm.playRing(data, position);
									CountlyHelper
											.recordEvent(context, "activity_source_play"
													, flag);
								}
							}
						} else {
							// Any other sub-row, or another item's data, starts a fresh preview of
							// this child.
							pm.playRing(data, position);
							Log.e("", "-=-=-=-=-=position=" + position);
							CountlyHelper.recordEvent(context, "activity_source_play"
									, flag);
						}
					} else {
						ToastUtil.showToast("此资源不支持试听");
					}
				}
			});
		}
	}

	@Override
	public void updateAuto() {
		// Turns player time into a percentage plus one, for example 30000 of 120000 gives 26; a
		// time past the duration or a duration of 0 gives 0.
		PlayerManager pm = PlayerManager.getInstance();
		int time = pm.getCurrentPosition();
		int du = pm.getDuration();
		int precent = 0;
		if (du > 0) {
			if (time > du) {
				precent = 0;
			} else {
				precent = (time * 100) / du + 1;
			}
		}
		if (du > 0) {
			if (time > du) {
				precent = 0;
			} else {
				precent = (time * 100) / du + 1;
			}
		}
		// Updates only when the player's last data is this row's data, then takes the playing
		// index from the player.
		if (PlayerManager.getInstance().getLastData() == data) {
			this.position = PlayerManager.getInstance().getCurrPlayPosition();
			// Shows the spinner while the player is stopped at time 0, which covers loading before
			// playback starts.
			if (!pm.isPlaying() && time == 0) {
				items.get(this.position).progress.setVisibility(View.VISIBLE);
			}
			updateProgress(precent);
		}
	}
	/**
	 * Index of the sub-row tied to the player, set by openPlayer and updateAuto and read by
	 * updateProgress.
	 */
	private int position;
	/**
	 * Set in the constructor by casting the passed Context, so a context that is not a
	 * FragmentActivity throws there.
	 */
	private FragmentActivity context;
}
