/*
 * Shows the signed-in user's colour-ring list, lets a row tap make that ring the default, and
 * toggles random play through a switch. getDatas shows progress and asks the shared CRingManager
 * for the list. The answer comes back through onGetCrListSuccess or onGetCrListError, which
 * rebuild the raw `crings` list, the `datas` row list and the adapter. Delete, set-default and
 * play-mode results arrive in onCringEditSuccess and onCringEditError. The constructor registers
 * this fragment with both manager singletons and onDestroy unregisters it; a user-info change
 * re-runs init on the main thread through uiHandler. When the list request fails with "513" for a
 * mobileSource 2 user, an SMS-code dialog requests authorization and then refetches.
 */
package com.fenberen.ishang.mine.cring;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmerex.imusic.controller.diy.utils.ViewUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.crbt.CmdCrGetUnicomAuth;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.crbt.CmdCrPurchaseVerifycode;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.BaseDialogFragment;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.CRingManager;
import com.fenberen.ishang.util.GetNewSms;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.SwitchOnOff;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MineCring extends BaseFragment implements CRingManager.OnCringEditListener, CRingManager.OnCringGetListener, UserInfoManager.OnUserInfoChangeListener {


	private SwitchOnOff randomPlayCring;
	private com.fenberen.ishang.more.settings.SettingsManager sm;

	private CRingManager crm;
	private ListAdapter listAdapter;
	/**
	 * Set when an error turns the switch off in code, so that the next switchChanged call is
	 * skipped instead of sending another play-mode request; that skipped call clears it again.
	 */
	private boolean autoErroDo = false;

	private String progressFlag;

	private UserInfoManager uim;
	private UserInfo info;


	/**
	 * Re-read from UserInfoManager on each init; its mobileSource decides whether the random-play
	 * row is shown. It is kept separately from `info`, which change() updates.
	 */
	UserInfo uInfo;



	private static final int INIT = 1;

	/**
	 * Bound to the main looper, so a change() callback from any thread runs init on the UI thread.
	 */
	private Handler uiHandler;

	private View radomPlayLayout;

	@Override
	protected void initialize() {
		setContentView(R.layout.mine_cring);
		radomPlayLayout=findViewById(R.id.radom_play_layout);
		init();
	}

	@Override
	protected void updateUI() {
		// Fetches only while no rows are loaded, so returning to the page does not refetch a
		// filled list.
		if (datas.size() == 0)
			getDatas();
	}

	@Override
	public String title() {
		return "我的彩铃";
	}

	/**
	 * The listeners registered here stay attached to the singletons until onDestroy removes them.
	 */
	public MineCring() {
		uim = UserInfoManager.getInstance();
		uim.setOnUserInfoChangeListener(this);
		info = uim.getUserInfo();
		crm = CRingManager.getInstance();
		crm.addOnCringGetListener(this);
		crm.addOnCringEditListener(this);
		sm = SettingsManager.instance();


		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case INIT:
						init();
						break;
				}
			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		uInfo=UserInfoManager.getInstance().getUserInfo();
		if (radomPlayLayout!=null){
			// The random-play row is hidden for any mobileSource above 0. It is shown when the
			// user is unknown or mobileSource is 0.
			if (uInfo!=null&&uInfo.mobileSource>0){
				radomPlayLayout.setVisibility(View.GONE);
			}else {
				radomPlayLayout.setVisibility(View.VISIBLE);
			}

		}

		randomPlayCring = (SwitchOnOff) findViewById(R.id.radom_play_cring_switch);
		// Without the switch view, init stops before any listener, adapter or fetch is set up.
		if (randomPlayCring == null) return;
		if (sm!=null){
			randomPlayCring.setIsOn(sm.getBooleanConfig(SettingsManager.Settings.randomPlayCring,false));
		}


		// The switch, the list and the fetch are wired only when the user has a non-blank mobile
		// number; otherwise the login dialog opens.
		if (info!=null&&!StringUtil.isBlank(info.mobile)){
			//是否开启
			randomPlayCring.setOnSwitchChangedListener(new SwitchOnOff.OnSwitchChangedListener() {

				@Override
				public void switchChanged(boolean isOn, SwitchOnOff switchOnOff) {
					if (!autoErroDo) {
						// Switch on maps to play mode 2 (random) and off to 1. The same value 2 is
						// read back in updataPlayMode and onGetCrListSuccess.
						int playMode = isOn ? 2 : 1;
						crm.setCringPlayMode(getActivity(), playMode, MineCring.this);
					}else{
						autoErroDo = false;
					}
				}
			});
			ListView list = (ListView) findViewById(R.id.list_view);
			// The adapter is given the `datas` list itself, so clearing and refilling that list
			// changes what the adapter holds.
			listAdapter = new ListAdapter(getActivity(), datas);
			list.setAdapter(listAdapter);

			getDatas();
		}else {
			DialogManager.showLoginDialog(getActivity());
		}
	}

	/**
	 * 设置播放模式
	 */
	private void updataPlayMode(int playmode) {
		// The mode is stored under "crPlayMode" before the switch, whatever its value.
		SPUtil.setConfig("crPlayMode", Integer.valueOf(playmode));
		System.out.println("===>>>MineCring  updataPlayMode playmode:"+playmode);
		switch (playmode) {
			case 2:
				if (randomPlayCring!=null && sm!=null) {
					randomPlayCring.setIsOn(true);

					// In random mode no ring counts as default, so every row's flag is cleared.
					// The cast holds because this class only adds ColorRingItemData to `datas`.
					for (ListData cr:datas){//把 设置默认的状态 标识改为false
						((ColorRingItemData)cr).colorRing.isDefault = false;
						System.out.println("===>>>MineCring  updataPlayMode ((ColorRingItemData) cr).colorRing :"+((ColorRingItemData)cr).colorRing.isDefault);
					}
					if (listAdapter != null) listAdapter.notifyDataSetChanged();   //开启状态下，刷新数据
					sm.setConfig(SettingsManager.Settings.randomPlayCring,true);
				}
				break;
			// Any mode other than 2, such as 1, turns the switch and the saved setting off.
			default:
				if (randomPlayCring!=null && sm!=null) {
					randomPlayCring.setIsOn(false);
					sm.setConfig(SettingsManager.Settings.randomPlayCring,false);
				}
				break;
		}
	}

	/**
	 * 获取彩铃列表
	 */
	private void getDatas() {
		showProgress();
		crm.getCRingFromService(getActivity());
	}

	/**
	 * 设置默认彩铃
	 */
	private void setDefaultCr(ColorRingItemData data) {
		showProgress();
		crm.setDefaultCring(getActivity(), data.colorRing);
	}

	/**
	 * `crings` holds the raw rings that are handed to the batch screen. `datas` holds the row
	 * wrappers with click handlers. Both are rebuilt together.
	 */
	private ArrayList<ColorRing> crings = new ArrayList<ColorRing>();
	private List<ListData> datas = new ArrayList<ListData>();

	/**
	 * Returns the field itself; a later fetch clears and refills it in place, while a delete
	 * replaces it with the manager's list.
	 */
	public ArrayList<ColorRing> getListDatas(){
		return crings;
	}

	@Override
	public void onCringEditSuccess(CRingManager.cringEditType type,final ColorRing cring, int playModel) {
		switch (type) {
			case delCring:
				// After a delete, the rows are rebuilt from the manager's local list without
				// another server request.
				crings = (ArrayList<ColorRing>) crm.getMyCRingList();
				resetCringList();
				break;
			case setDefault:
				dismissProgress();
				ToastUtil.showToast("设置默认成功！");
				// Refetches so that the new default flags come from the server.
				getDatas();
				break;
			case setPlayModel:
				hiddenProgress();
				ToastUtil.showToast("设置成功！");
				sm.setConfig(SettingsManager.Settings.randomPlayCring,playModel==2?true:false);
				break;
			default:
				break;
		}
	}



	@Override
	public void onCringEditError(CRingManager.cringEditType type, final ColorRing cring, String rescode, String resmsg) {
		switch (type) {
			case delCring:
				crings = (ArrayList<ColorRing>) crm.getMyCRingList();
				resetCringList();
				break;
			case setDefault:
				dismissProgress();
				ToastUtil.showLongToast(resmsg);
				break;
			case setPlayModel:
				hiddenProgress();
				ToastUtil.showLongToast(resmsg);
				// Only result code "10" while the switch is on reverts it. The flag is set first
				// so the listener will not resend the request.
				if (this.randomPlayCring!=null && "10".equals(rescode) &&this. randomPlayCring.isOn()) {
					autoErroDo = true;
					this.randomPlayCring.setIsOn(false);
				}
				break;
			default:
				break;
		}
	}

	private void dismissProgress() {
		hiddenProgress();
	}

	@Override
	public void onGetCrListSuccess(CmdCrList.Response response) {
		dismissProgress();
		updataPlayMode(response.playmode);
		final List<ColorRing> rings = response.colorRingList;
		final boolean on = response.playmode==2?true:false;
		if (randomPlayCring!=null && sm!=null){
			sm.setConfig(SettingsManager.Settings.randomPlayCring,on);
			randomPlayCring.setIsOn(on);
		}

		// Both lists are emptied first. On an empty or null response they stay empty, and the
		// batch button then shows its alert.
		datas.clear();
		crings.clear();
		if (null != rings && rings.size() > 0) {
			// Visibility is changed here only for mobileSource 0 users; for others it was already
			// hidden in init.
			if (uInfo!=null&&uInfo.mobileSource==0&&radomPlayLayout!=null){
				radomPlayLayout.setVisibility(View.VISIBLE);
			}
			for (ColorRing cr : rings) {
				crings.add(cr);
				final ColorRingItemData data = new ColorRingItemData(cr);
				// `data` is final so each row's click sets its own ring as default.
				data.onClick = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setDefaultCr(data);
					}
				};
				datas.add(data);
			}
			if (listAdapter != null) {
				listAdapter.setData(datas);
			}
			this.hiddenEmptyTip();
		}else{
			if (uInfo!=null&&uInfo.mobileSource==0&&radomPlayLayout!=null){
				radomPlayLayout.setVisibility(View.GONE);
			}
			ToastUtil.showToast("未获取到彩铃数据！");

			this.showEmptyTip();
		}
	}

	/**
	 * Rebuilds the rows from `crings` without touching the play mode, the progress state or the
	 * empty tip.
	 */
	private void resetCringList() {
		datas.clear();
		for (ColorRing cr : crings) {
			final ColorRingItemData data = new ColorRingItemData(cr);
			data.onClick = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setDefaultCr(data);
				}
			};

			datas.add(data);

		}
		if (listAdapter != null) listAdapter.setData(datas);
	}



	@Override
	public void onGetCrListError(String msg) {
		dismissProgress();
		// The authorization dialog is opened only for error "513" with mobileSource 2. Any other
		// failure shows the message and the empty tip.
		if ("513".equals(msg)&&uInfo!=null&&uInfo.mobileSource==2){
			getUnicomCrList();
		}else {
			if (uInfo!=null&&uInfo.mobileSource==0&&radomPlayLayout!=null){
				radomPlayLayout.setVisibility(View.GONE);
			}
			ToastUtil.showLongToast(msg);
			this.showEmptyTip();
		}

	}



	/**联通用户获取授权*/
	private void	getUnicomCrList(){

		final DialogManager.MyDialog dialog=DialogManager.createDialog(getContext());
		dialog.setTitle("联通用户需要授权");
		View v = View.inflate(getContext(), R.layout.dialog_unicom_verify_view,null);

		final EditText verify = (EditText) v.findViewById(R.id.textview_verification_code);
		final Button getVerify = (Button) v.findViewById(R.id.btn_get_verify);
		// Counts down on the button. The first message turns 60 into 59 and schedules the next one
		// a second later. When seconds reaches 0, the next message resets it to 60 and re-enables
		// the button, about a minute after the click.
		final Handler timer = new Handler(Looper.getMainLooper()) {
			private int seconds =60;
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						if (seconds==0){
							seconds=60;
							getVerify.setText("获取手机验证码");
							getVerify.setEnabled(true);
							break;
						}
						if (seconds>0&&seconds<=60){
							--seconds;
							getVerify.setText(seconds + "秒后重新获取");
							sendEmptyMessageDelayed(1,1000);
						}
						break;
				}
			}
		};
		getVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the countdown, requests a code, and watches incoming SMS so the code can
				// fill the field.
				timer.sendEmptyMessage(1);
				getVerify.setEnabled(false);
				getUnicomVerifyCode();
				ToastUtil.showToast("验证码已发送，请注意查收.");
				new GetNewSms().doSmsObserver(getContext(), verify);
			}
		});


		DialogManager.IClickListener onClick = new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				// The code is submitted and the dialog closed only when the field holds text;
				// otherwise the user is asked to enter it.
				if (verify!=null&&!TextUtils.isEmpty(verify.getText())){
					sendUnicomVerifyCode(verify.getText().toString());
					dlg.dismiss();
				}else {
					ToastUtil.showToast("请输入验证码");
				}
				return false;
			}
		};

		dialog.setContentView(v);
		// A height of 80 dp is converted to pixels for the dialog content.
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(getContext(), 80)));
		dialog.setCenterButton("授权查看彩铃", DialogManager.ButtonStyle.Default, onClick);
		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(getContext(), dialog);
		baseDialogFragment.show(getFragmentManager(), "showUnicomAuthDialog");
	}

	/**提交联通授权验证码*/
	private void sendUnicomVerifyCode(String vcode) {
		if (!TextUtils.isEmpty(vcode)){
			CmdCrGetUnicomAuth cmdCrGetUnicomAuth = new CmdCrGetUnicomAuth();
			cmdCrGetUnicomAuth.request.vcode=vcode;
			NetworkManager.getInstance().connector(getContext(), cmdCrGetUnicomAuth, new QuietHandler(getContext()){
				@Override
				protected void networkEnd(Object cmdObj) {
					// On success, the list is refetched after a 1000 ms delay.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							getDatas();
						}
					},1000);
				}

				@Override
				protected void networkError(Object cmdObj, String resultCode, String resultMessage) {
					super.networkError(cmdObj, resultCode, resultMessage);
					ToastUtil.showToast(resultMessage);

					showEmptyTip();
				}
			});
		}
	}
	/**获取联通验证码*/
	private void getUnicomVerifyCode() {

		CmdCrPurchaseVerifycode cmdCrPurchaseVerifycode = new CmdCrPurchaseVerifycode();
		// Only the request matters here; the result handlers add nothing beyond the default
		// behaviour.
		NetworkManager.getInstance().connector(getContext(), cmdCrPurchaseVerifycode, new QuietHandler(getContext()){
			@Override
			protected void networkEnd(Object cmdObj) {
			}

			@Override
			protected void networkError(Object cmdObj, String resultCode, String resultMessage) {
				super.networkError(cmdObj, resultCode, resultMessage);
			}
		});
	}


	@Override
	public void onDestroy() {

        // Unregisters from both singletons so they stop calling back into a destroyed fragment.
        if (uim != null)uim.removeUserInfoChangeListener(this);
		if (crm != null){crm.removeOnCringGetListener(this);crm.removeOnCringEditListener(this);}
		super.onDestroy();
	}

	@Override
	public void change(UserInfo userInfo) {
		info = userInfo;
		// Posts INIT so that init re-reads the user and reloads the list on the main thread.
		if (uiHandler != null)uiHandler.obtainMessage(INIT).sendToTarget();
	}

}
