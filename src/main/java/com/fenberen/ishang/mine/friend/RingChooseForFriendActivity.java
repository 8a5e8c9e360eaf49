/*
 * Shows a list of recommended rings to give to one contact, or to set as that contact's ringtone.
 * getData reads a catalog id from NetConfig, choosing the key by the isCring flag, fetches the
 * catalog and adds each Ring entry to datas as a row that uses this activity as its click
 * listener. onClick picks a path from the same flag. In ringtone mode, setCall hands the download
 * to RingToneSetManager, and its callbacks post codes to uiHandler on the main looper. In
 * color-ring mode, presentCr asks for a gift dialog, presentDialog shows it, and confirming calls
 * sendCmd, which runs the follow-up request under a 15-second timeout.
 */
package com.fenberen.ishang.mine.friend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrPresentLocal;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.CmdGetDialog;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListAdapter;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.BaseDialogFragment;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.discovery.itemdata.ItemBlankData;
import com.fenberen.ishang.util.ContactUtil;
import com.fenberen.ishang.util.RingToneSetManager;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Launched through start(), which supplies the mode flag and the contact; onCreate reads both
 * extras once.
 */
public class RingChooseForFriendActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_IS_CR_KEY="isCringKey";
	public static final String EXTRA_CONTACT_KEY="contactKey";
	private boolean isCring;//是否彩铃，否则为铃声
	private ContactUtil.Contactor contactor;

	/**
	 * Shared with listAdapter; getData appends rows here and passes the same list back through
	 * setData.
	 */
	private List<ListData> datas=new ArrayList<>();
	private ListAdapter listAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_listview);
		
		// Created before getData runs, so it exists before any row click can start a download; it
		// is bound to the main looper so toasts and dialog changes run there.
		uiHandler=new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case onDownloadFinish:
					dismissProgress();
					ToastUtil.showToast("铃声设置成功！");
					finish();
					break;
				case onDownloadError:
					ToastUtil.showToast("铃声下载失败!");
					dismissProgress();
					break;
				}
			}
		};
		Intent it=getIntent();
		// Defaults to false, so a launch without the extra lists ringtones for download.
		isCring=it.getBooleanExtra(EXTRA_IS_CR_KEY, false);
		// Both click paths need this contact: setCall passes it to RingToneSetManager, and the
		// gift path reads its phoneNumber and contactorName.
		contactor=(ContactUtil.Contactor)it.getSerializableExtra(EXTRA_CONTACT_KEY);
		setTitle(isCring?"选择彩铃":"选择铃声");
		ListView listView=(ListView)findViewById(R.id.dis_listview);
		listAdapter=new ListAdapter(this, datas, listView);
		listView.setAdapter(listAdapter);
		getData();
		getBtnRight().setVisibility(View.INVISIBLE);
	}
	/**
	 * Packs the mode flag and the Serializable contact under the two EXTRA keys that onCreate
	 * reads back.
	 */
	public static void start(Context ctx,boolean isCring,ContactUtil.Contactor c){
		Intent i=new Intent(ctx, RingChooseForFriendActivity.class);
		i.putExtra(EXTRA_IS_CR_KEY, isCring);
		i.putExtra(EXTRA_CONTACT_KEY, c);
		ctx.startActivity(i);
	}
	private void getData(){
		// This spinner is closed by hiddenProgress, either in networkEnd or just below when no
		// catalog id is configured.
		showProgress(getString(R.string.loading_tips));
		long resId;
		if(isCring){
			// 0 is the fallback passed to getLongConfig; a result of 0 means no request is sent
			// and the list stays empty.
			resId=NetConfig.getLongConfig("wodeRecommendCr", 0);
		}else{
			resId=NetConfig.getLongConfig("wodeRecommendLd", 0);
		}
		if (resId==0) {
			hiddenProgress();
		}
		if (resId!=0) {
			CmdGetCatalog cmd=new CmdGetCatalog();
			cmd.request.resId=resId;
			cmd.request.resType=32;
			NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
				
				@Override
				protected void networkEnd(Object cmdObj) {
					// Hidden before parsing, so the spinner also goes away when the returned list
					// is null or empty.
					hiddenProgress();
					CmdGetCatalog cmdG=(CmdGetCatalog)cmdObj;
					List<ResBase> list=cmdG.response.resList;
					if (list!=null&&list.size()>0) {
						int count=list.size();
						for (int i = 0; i < count; i++) {
							ResBase rb=list.get(i);
							// Only entries with resType 5 are cast to Ring and shown; all others
							// are skipped. A blank spacer row is added only when the very first
							// entry is type 5, so types [3,5,5] give two ring rows and no spacer.
							switch (rb.resType) {
							case 5:
								if (i == 0) {
									datas.add(new ItemBlankData());
								}
								RingChooseItemData data = new RingChooseItemData();
								data.ring = (Ring) rb;
								// RingChooseItem puts this listener on its row button and tags the
								// button with the data, which onClick reads back through getTag.
								data.onClick=RingChooseForFriendActivity.this;
								datas.add(data);
								break;
							}
						}
						// Called once after the loop rather than once per row.
						listAdapter.setData(datas);
					}
				}
			});
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_item3_listen_lay:
			if (isCring) {
				presentCr((RingChooseItemData)v.getTag());
			} else {
				setCall((RingChooseItemData)v.getTag());
			}
			break;
		}
	
	}
	/**
	 * Key of the progress dialog opened by setCall; it is null until the first download starts,
	 * which is why dismissProgress checks it.
	 */
	private String progressFlag;
	private Handler uiHandler;
	/**
	 * Message codes that the download listener in setCall posts to uiHandler.
	 */
	private static final int updateProgress = 1;
	private static final int onDownloadFinish = 2;
	private static final int onDownloadError = 3;
	private void dismissProgress() {
		if(progressFlag!=null){
			LocalDialogManager.closeDialog(progressFlag);
		}
	}
	private void setCall(RingChooseItemData rc) {
		// Overwritten on each call, so dismissProgress can close only the most recently opened
		// dialog.
		progressFlag=LocalDialogManager.showProgressDialog(this, "铃声获取中，请稍等...");
		RingToneSetManager rts=RingToneSetManager.instance(this);
		// The listener callbacks only post message codes; all toast, dialog and finish work
		// happens in uiHandler.
		rts.setContactorRingTone(contactor,rc.ring, new RingToneSetManager.OnRingToneDownloadingAndSetListener() {
			@Override
			public void onProgress(RingToneSetManager.RingToneType type,long total, long current) {
				if(uiHandler!=null){
					// total and current are cast to int to fit arg1 and arg2, so values above
					// Integer.MAX_VALUE wrap.
					uiHandler.obtainMessage(updateProgress, (int)total, (int)current).sendToTarget();
				}
			}
			@Override
			public void onFinish(RingToneSetManager.RingToneType type,Ring ring, String downUrl, String savePath) {
				if(uiHandler!=null){
					uiHandler.obtainMessage(onDownloadFinish).sendToTarget();
				}
			}
			@Override
			public void onError(RingToneSetManager.RingToneType type,String err, String downUrl, String savePath) {
				if(uiHandler!=null){
					uiHandler.obtainMessage(onDownloadError).sendToTarget();
				}
			}
		});
	}
	private void presentCr(final RingChooseItemData c){
		// A gift is requested only for a ring with a positive resId; any other ring gets an alert
		// and no request is sent.
		if (c.ring!=null&&c.ring.resId>0) {
			final CmdCrPresentLocal cmd=new CmdCrPresentLocal();
			// Message and nickname are sent empty; only the ring id, the contact's number and a
			// fixed source tag carry data.
			cmd.request.message="";
			cmd.request.nickName="";
			cmd.request.resId=c.ring.resId;
			cmd.request.phone=contactor.phoneNumber;
			cmd.request.source="SongList";
			// A plain ProgressDialog, kept apart from progressFlag; both network callbacks dismiss
			// it.
			final ProgressDialog pd=new ProgressDialog(this);
			pd.setTitle("请求彩铃数据");
			pd.setMessage("请稍等...");
			pd.show();
			NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
				@Override
				protected void networkEnd(Object cmdObj) {
					pd.dismiss();
					CmdCrPresentLocal local=(CmdCrPresentLocal)cmdObj;
					DialogElement dialog=local.response.result;
					// The reply only describes a dialog; the gift is sent later, and only if the
					// user confirms in presentDialog.
					presentDialog(dialog,c);
				}
				@Override
				protected void networkError(Object cmdObj, String resCode, String resInfo) {
					pd.dismiss();
					// Falls back to a generic text when the server gives no info.
					final String s = resInfo == null ? "请求错误" : resInfo;
					DialogManager.showAlertDialog(RingChooseForFriendActivity.this,"提示", s);
				}
			});
		}else {
			DialogManager.showAlertDialog(this,"提示", "彩铃数据无效!");
		}
		
	}
	@SuppressLint("InflateParams")
	private void presentDialog(final DialogElement ele,final RingChooseItemData c){
		DialogManager.MyDialog dialog=DialogManager.createDialog(this);
		dialog.setTitle("彩铃赠送");

		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_present_view, null);
		TextView txtMsg = (TextView) contentView.findViewById(R.id.textview_message);
		txtMsg.setText(Html.fromHtml(ele.message));
		
		TextView num = (TextView) contentView.findViewById(R.id.textview_phone_number);
		num.setVisibility(View.VISIBLE);
		num.setText("赠送给:"+contactor.phoneNumber+"("+contactor.contactorName+")");
		View view=contentView.findViewById(R.id.textview_phone);
		view.setVisibility(View.GONE);
		
		dialog.setContentView(contentView);
		
		dialog.setCenterButton("赠送", DialogManager.ButtonStyle.Green, new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dialog, View v) {
				// Only the first button of ele is used, so the reply must carry at least one
				// button or get(0) throws. The phone number is appended with '&', so url 'x?a=1'
				// becomes 'x?a=1&phone=' followed by the number.
				DialogElement.Button b=ele.buttons.get(0);
				sendCmd(b.url+"&phone="+contactor.phoneNumber, null);
				return true;
			}
		});
		BaseDialogFragment baseDialogFragment = new BaseDialogFragment(this, dialog);
		baseDialogFragment.show(getSupportFragmentManager(), "showPresentDialog");
	}
	/**
	 * The dialog key is held in a final AtomicReference so the timeout handler and both network
	 * callbacks, all anonymous classes, can read the same value.
	 */
	private void sendCmd(String url, final LocalDialogManager.LocalCallInterface localCall) {
		final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
		localProgressFlag.set(LocalDialogManager.showProgressDialog(this, "正在请求数据,请您稍等..."));
		// 15秒没响应后,消除对话框
		final Handler timerHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ToastUtil.showToast("网络连接超时,请稍后再试");
					if (LocalDialogManager.isProgressShowing(localProgressFlag.get())) {
						LocalDialogManager.closeDialog(localProgressFlag.get());
					}
					if (localCall != null) {
						localCall.onFailed();
					}
					break;
				}
			}
		};

		// Fires once after 15000 ms and then cancels itself; either network callback cancels it
		// first if a reply arrives earlier, so no timeout toast appears.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's own thread, so the timeout is posted to
				// timerHandler to reach the main looper.
				if (timerHandler != null) timerHandler.sendEmptyMessage(1);
				timer.cancel();
			}
		}, 15000);

		CmdGetDialog cmdGetDialog = new CmdGetDialog();
		cmdGetDialog.httpUrl = url;
		NetworkManager.getInstance().connector(this, cmdGetDialog, new QuietHandler(this){
			@Override
			protected void networkEnd(Object cmdObj) {
				// A reply that arrives after the timeout has already closed the dialog is ignored
				// here.
				if (LocalDialogManager.isProgressShowing(localProgressFlag.get())) {
					CmdGetDialog getdialgo = (CmdGetDialog) cmdObj;
					try {
						if (timer != null) timer.cancel();
						DialogManager.closeDialog(localProgressFlag.get());
						// The returned dialog is shown only when a result exists; localCall is
						// passed on with it.
						if (getdialgo.response.result != null && getdialgo.response.result != null) LocalDialogManager.showLocaleDialog(RingChooseForFriendActivity.this, getdialgo.response.result, localCall, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void networkError(Object cmdObj, String resCode, String resInfo) {
				try {
					// This return leaves the whole method, so when the dialog was already closed
					// none of the cleanup below runs.
					if (!LocalDialogManager.isProgressShowing(localProgressFlag.get())) return;
					CmdGetDialog getdialgo = (CmdGetDialog) cmdObj;
					// Even an error response may carry a dialog to show; if showing it throws, an
					// alert with resInfo, or a default text when resInfo is empty, is shown
					// instead.
					LocalDialogManager.showLocaleDialog(RingChooseForFriendActivity.this, getdialgo.response.result, localCall, null);
				} catch (Exception e) {
					e.printStackTrace();
					DialogManager.showAlertDialog(RingChooseForFriendActivity.this, "提示",TextUtils.isEmpty(resInfo)?"联网失败":resInfo);
				}
				if (timer != null) timer.cancel();
				DialogManager.closeDialog(localProgressFlag.get());
				if (localCall != null) {
					// When a callback is present, an empty resInfo is reported as onFailed;
					// otherwise resInfo is shown in an alert unless resCode is null or "506".
					if (TextUtils.isEmpty(resInfo)) {
						localCall.onFailed();
					} else {
						if (resCode!=null&&!resCode.equals("506")) {
							DialogManager.showAlertDialog(RingChooseForFriendActivity.this, "提示",resInfo);
						}
					}
				}
			}
		});
	}

}
