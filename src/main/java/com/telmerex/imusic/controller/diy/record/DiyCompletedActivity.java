/*
 * Shows a finished DIY ringtone work and lets the user preview it, rename or share it, set it as
 * the phone ringtone, or set it as a colour ring. onCreate reads the work's details from the
 * launching Intent, builds the views and Handlers, then asks DIYManager whether the colour ring
 * and DIY services are open. Network and download results come back through the Handler fields,
 * each of which closes the progress dialog and then updates views or the isOpenCr/isOpenDiy flags
 * that later clicks read. Preview uses one lazily created MediaPlayer that stops when audio focus
 * is lost. A phone state listener keeps the last call state in SqliteUtil, and onDestroy stops
 * playback, unregisters the listener and releases the player.
 */
package com.telmerex.imusic.controller.diy.record;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.tools.DiyCompletedDialogHelper;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

/**
 * 设置铃声
 */
public class DiyCompletedActivity extends ProgressActivity implements View.OnClickListener {

    private TextView textview_title, textview_completed, textview_diyname,
            textview_diyuser;
    private LinearLayout layout_cr_completed, layout_month_completed,
            layout_set_ring_completed, layout_edit,layout_play,layout_set_color_ring_completed;
    private ImageView imageview_diy_back;
    /**
     * fileType is later parsed as an integer: 1 lets the edit button open the rename/share popup,
     * and 3 makes a rename use ".wav" and the TTS path (other values use ".mp3" and the recording
     * path).
     */
    private String fileType, resId, diyId, filePath,diyName,diyFrom,reName;
    private String userId, userName, diyUrl,SDPATH;
    /**
     * Set only when the Intent carried a filePath.
     */
    private File localFile;
    
    private MyPhoneListener phoneListener;
    private AudioManager mAm;
    private int startTime,endTime;
    /**
     * Own copies of the call states. The last one is stored through SqliteUtil, so the previous
     * state is still there on the next listener callback.
     */
    public static final int CALL_TYPE_IDEL = 0;
    public static final int CALL_TYPE_CALLING = 1;
    public static final int CALL_TYPE_RING = 2;
    private int currentState = 0;
    private int oldState = 0;
    private SqliteUtil sqlUtil = null;
    //==============dialog===========
    SelectPicPopupWindow menuWindow;
    private Context mContext;
    private FullScreenTransProgressDlg mProgressDialog;
    private Toast toast;
    /**
     * isOpenCr and isOpenDiy stay false until checkHandler gets a successful answer, so
     * setColorRing shows the "not opened" dialog before then. isPlaying turns true in onPrepared
     * and false in stopMusic.
     */
    private boolean isWorks,isPlaying,isOpenCr,isOpenDiy;
    private String alert,dlgFlag;

    //===============下载=======
    PTTJDownLoadUtil downloadUtil;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_completed);
        
        mContext = this;
        // Used as a plain string prefix: download targets are SDPATH + display name + extension.
        SDPATH = Settings.getRingtonePath(mContext);
        downloadUtil = new PTTJDownLoadUtil(mContext);
        Intent intent = getIntent();
        fileType = intent.getStringExtra("fileType");
		resId = intent.getStringExtra("resId");
		// Defaults to true when the extra is absent, which picks the "save work" title and keeps
		// the edit button visible.
		isWorks = intent.getBooleanExtra("isWorks", true);
		diyId = intent.getStringExtra("diyId");
		filePath = intent.getStringExtra("filePath");
		diyName = intent.getStringExtra("diyName");
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		diyUrl = intent.getStringExtra("diyUrl");
		diyFrom = intent.getStringExtra("diyFrom");
		// Only the ".mp3" and ".wav" suffixes are removed, e.g. "bell.mp3" becomes "bell". A name
		// such as "mywavtune" passes the test but keeps its full text.
		if(diyName!=null && (diyName.contains(".mp3") || diyName.contains("wav"))){
			reName = diyName.replace(".mp3", "").replace(".wav","");
		}else{
			reName = diyName;
		}
		
		if(filePath!=null){
			localFile = new File(filePath);
		}
		
        // initHandler must run before initData, because initData passes checkHandler to the open
        // check and that field is null until initHandler assigns it.
        initView();
        initHandler();
        initData();
        
        // mAm has to be assigned before requestAudioFocus, which calls it.
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.requestAudioFocus();
        
        TelephonyManager tpManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new MyPhoneListener();
        // Registered for call state changes only. onDestroy unregisters it with LISTEN_NONE.
        tpManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        // The phone listener reads and writes call state through this object.
        sqlUtil = new SqliteUtil(mContext);
        
        // Sends an action-only broadcast with no extras each time the screen is created.
        Intent i = new Intent("COM.TELMEREX.IMUSIC.CONTROLLER.DIY");
		sendBroadcast(i);
    }
    
    private void initData(){
    	// The answer arrives later in checkHandler, which decides which colour ring buttons are
    	// visible.
    	DIYManager.getInstance().DiyOpenCheck(mContext, checkHandler);
    }
    
    void initView() {
        textview_title = (TextView) findViewById(R.id.textview_title);
        textview_completed = (TextView) findViewById(R.id.textview_completed);
        textview_diyname = (TextView) findViewById(R.id.textview_diyname);
        textview_diyuser = (TextView) findViewById(R.id.textview_diyuser);
        // The display name has its extension stripped. This text is also used as the base name for
        // downloads and rename lookups.
        textview_diyname.setText(diyName.replace(".mp3", "").replace(".wav", ""));
        textview_diyuser.setText(userName);
        imageview_diy_back = (ImageView)findViewById(R.id.imageview_diy_back);
        layout_play = (LinearLayout)findViewById(R.id.layout_play);
        layout_edit = (LinearLayout)findViewById(R.id.layout_edit);
        layout_cr_completed = (LinearLayout) findViewById(R.id.layout_cr_completed);
        layout_month_completed = (LinearLayout) findViewById(R.id.layout_month_completed);
        layout_set_ring_completed = (LinearLayout) findViewById(R.id.layout_set_ring_completed);
        layout_set_color_ring_completed = (LinearLayout) findViewById(R.id.layout_set_color_ring_completed);
        
        textview_completed.setOnClickListener(this);
        imageview_diy_back.setOnClickListener(this);
        layout_play.setOnClickListener(this);
        layout_edit.setOnClickListener(this);
        layout_cr_completed.setOnClickListener(this);
        layout_month_completed.setOnClickListener(this);
        layout_set_ring_completed.setOnClickListener(this);
        layout_set_color_ring_completed.setOnClickListener(this);
        // True shows the save-work title. False shows the set-ringtone title and hides the edit
        // button.
        if (isWorks) {
        	textview_title.setText("保存作品");
        } else {
        	textview_title.setText("设置铃声");
        	layout_edit.setVisibility(View.GONE);
        }
    }
    
    private Handler dialogHandler,playHandler,updateHandler,setDiyHandler,checkHandler,downloadHandler;
    
    @SuppressLint("HandlerLeak")
	void initHandler(){
    	dialogHandler = new Handler(){
    		public void handleMessage(android.os.Message msg) {
    			// what 0 carries the DialogElement requested by getDIYWidows and opens the
    			// subscription dialog. Any other what shows msg.obj as text in a dialog with only
    			// a back button.
    			if(msg.what == 0){
    				MobclickAgent.onEvent(DiyCompletedActivity.this, "activity_diy_months_rbt_ok");
    				System.out.println("~~~~~~~~~~~"+msg.obj);
    				DialogManager.showDIYDialog(mContext, (DialogElement)msg.obj, false, true, 
    						new DialogManager.LocalCallInterface() {
							@Override
							public void onFinished(String json) {
								// After a successful subscription, the subscribe button is swapped
								// for the direct set-colour-ring button, and the returned text is
								// shown.
								layout_month_completed.setVisibility(View.GONE);
								layout_set_color_ring_completed.setVisibility(View.VISIBLE);
								try {
									DialogManager.showAlertDialog(mContext, "DIY提示", json.toString(), 
									"确定",new DialogManager.IClickListener() {
										@Override
										public boolean click(Dialog dlg, View view) {
											dlg.dismiss();
											return true;
										}
									},"取消",new DialogManager.IClickListener() {
										@Override
										public boolean click(Dialog dlg, View view) {
											dlg.dismiss();
											return true;
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFailed() {
								AppUtils.showToast(mContext,
										"开通失败");
							}
						});
    			}else{
    				System.out.println("~~~~~~~~~"+msg.obj.toString());
    				DialogManager.MyDialog dialog = DialogManager.createDialog(mContext);
					dialog.setTitle("DIY提示");
					dialog.setMessage(msg.obj.toString());
					dialog.setCancelButton("返回", null);
					dialog.show();
    			}
    		};
    	};
    	playHandler = new Handler(){
    		// Posted both when playback is prepared and when it fails. Its only job is to close
    		// the loading dialog.
    		public void handleMessage(android.os.Message msg) {
    			closePregress();
    			super.handleMessage(msg);
    		};
    	};
    	updateHandler = new Handler(){
    		public void handleMessage(android.os.Message msg) {
    			closePregress();
    		};
    	};
    	setDiyHandler = new Handler(){
    		public void handleMessage(android.os.Message msg) {
    			closePregress();
    			// msg.obj must be non-null because its text becomes the centered toast. what 0
    			// then closes the activity.
    			toast = Toast.makeText(mContext,
						msg.obj.toString(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
    			closePregress();
    			if(msg.what == 0){
    				finish();
    			}
    		};
    	};
    	checkHandler = new Handler(){
    		public void handleMessage(android.os.Message msg) {
    			closePregress();
    			if(msg.what == 0){
    				CmdCrDiyIsOpen cmd = (CmdCrDiyIsOpen)msg.obj;
    				// Both flags at 1 hide the subscribe buttons and show the direct button.
    				// Otherwise each flag is 0 → false and any other value → true, and the month
    				// button is shown. For example, crOpen=1 and crDiyOpen=0 give isOpenCr true,
    				// isOpenDiy false and the month button visible. A non-zero what only closes
    				// progress and leaves both flags as they were.
    				if(cmd.response.crDiyOpen==1 && cmd.response.crOpen==1){
    					layout_cr_completed.setVisibility(View.GONE);
    					layout_month_completed.setVisibility(View.GONE);
    					layout_set_color_ring_completed.setVisibility(View.VISIBLE);
    					isOpenCr = true;
    					isOpenDiy = true;
    				}else{
    					if(cmd.response.crOpen==0){
    						isOpenCr = false;
    					}else{
    						isOpenCr = true;
    					}
    					
    					if(cmd.response.crDiyOpen==0){
    						isOpenDiy = false;
    					}else{
    						isOpenDiy = true;
    					}
    					layout_month_completed.setVisibility(View.VISIBLE);
    					layout_set_color_ring_completed.setVisibility(View.GONE);
    				}
    			};
    		}
    	};
    	downloadHandler = new Handler(){
    		public void handleMessage(android.os.Message msg) {
    			closePregress();
    			if(msg.what==0){
    				System.out.println("~~~~~~msg.obj:"+msg.obj);
    				// The downloaded path replaces filePath, so the next set-ringtone click finds
    				// the local file and skips the download.
    				filePath = msg.obj.toString();
    				File file = new File(msg.obj.toString());
					new DiyCompletedDialogHelper().setDiyTipDialog(mContext, file, "设置为");
    			}else{
    				AppUtils.showToast(mContext, "抱歉，铃音下载失败");
    			}
    		};
    	};
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textview_completed) {
            this.finish();
        }else if(v.getId() == R.id.layout_cr_completed){//彩铃
        	// A null UserInfo goes to login. Otherwise the user proceeds if the mobile has at
        	// least 11 characters or UserInfoManager reports a login, and is sent to login only
        	// when neither holds.
        	UserInfo info = UserInfoManager.getInstance().getUserInfo(this);
			if (info != null) {
				long loginAccountId = info.loginAccountId;
				String nickName = info.nickName;
				String mobile = info.mobile;
				int source = info.mobileSource;
				if (loginAccountId > 0 && source == 0 && mobile != null
						&& mobile.length() >= 11) {// 正常用户
					setColorRing();
				} else if (mobile != null && mobile.length() >= 11) {// 无帐号mobile不为null
					setColorRing();
				}else if(UserInfoManager.getInstance().isLogin()){//已经登录
					setColorRing();
				} else {
					Settings.jumpLogin(this);
				}
			} else {
				Settings.jumpLogin(this);
			}
        }else if(v.getId() == R.id.layout_set_ring_completed){//设置为铃声
			try {
				File file = new File(filePath);
				// When the local file exists, the set-as dialog opens right away. Otherwise the
				// work is downloaded from diyUrl first, and downloadHandler opens the same dialog.
				if(file.exists()){
					System.out.println("~~~~~file.path:"+file.getPath());
					new DiyCompletedDialogHelper().setDiyTipDialog(mContext, file, "设置为");
				}else{
					// The extension comes from the URL: ".../a.mp3" gives ".mp3", and any URL
					// without ".mp3" gives ".wav".
					String fix = diyUrl.contains(".mp3")?".mp3":".wav";
					File ringtoneFile = new File(SDPATH+textview_diyname.getText()+fix);
					// Any older file at the download target is deleted first. Both branches then
					// show progress and start the same download.
					if(ringtoneFile.isFile()){
						ringtoneFile.delete();
						this.showPregress("下载中，请稍等...", true);
						downloadFile(diyUrl,fix,downloadHandler);
					}else{
						this.showPregress("下载中，请稍等...", true);
						downloadFile(diyUrl,fix,downloadHandler);
					}
				}
			} catch (Exception ex) {
				AppUtils.showToastWarn(mContext, ex.getMessage());
			}
        }else if(v.getId() == R.id.layout_month_completed){//包月
        	// The subscription window is requested only when EventHelper.isRubbish returns false
        	// for this key and 1000. Its data arrives in dialogHandler.
        	if(!EventHelper.isRubbish(this, "layout_month_completed", 1000)){
        		DIYManager.getInstance().getDIYWidows(mContext, dialogHandler);
        	}
        }else if(v.getId() == R.id.imageview_diy_back){
        	finish();
        }else if(v.getId() == R.id.layout_set_color_ring_completed){
        	try {
				// Confirming parses diyId as a long and fileType as an int and sends the request.
				// setDiyHandler shows the reply and closes the activity on what 0.
				DialogManager.showAlertDialog(mContext, "DIY提示",
						"是否把 \"" + textview_diyname.getText()+ "\" 设置为彩铃？","确定", 
						new DialogManager.IClickListener() {
							@Override
							public boolean click(Dialog dlg, View view) {
								// DIY 开通
								MobclickAgent.onEvent(DiyCompletedActivity.this, "activity_diy_times_rbt_ok");
								showPregress("请稍等......", true);
								DIYManager.getInstance().setDiyCustomConfig(
										mContext, Long.parseLong(diyId),
										Integer.parseInt(fileType),
										setDiyHandler);
								return true;
							}
						},"取消", new DialogManager.IClickListener() {
							@Override
							public boolean click(Dialog dlg, View view) {
								dlg.dismiss();
								return true;
							}
						});
			} catch (Exception ex) {
				AppUtils.showToastWarn(mContext, ex.getMessage());
			}
        }else if(v.getId() == R.id.layout_edit){
        	// Type 1 opens the bottom popup with rename and share. Every other type goes straight
        	// to the rename dialog.
        	if(Integer.parseInt(fileType) == 1){
	        	menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) ((DiyCompletedActivity)mContext).findViewById(R.id.main), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
        	}else{
        		updateName();
        	}
        }else if(v.getId() == R.id.layout_play){
        	// Toggles playback. If playing, it stops. Otherwise it streams diyUrl rather than the
        	// local file, and playHandler closes the loading dialog.
        	requestAudioFocus();
        	if(isPlaying){
        		stopMusic();
        	}else{
        		showPregress("加载中...",true);
        		System.out.println("~~~~~~~~filePath"+filePath);
        		playMusic(diyUrl, false,playHandler);
        	}
        }
    }
    
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

    	// The popup is dismissed before either action runs.
    	public void onClick(View v) {
    		// 隐藏弹出窗口
    		menuWindow.dismiss();
    		int id = v.getId();
    		if (id == R.id.btn_edit) {
    			// 重命名
    			CountlyAgent.onEvent(DiyCompletedActivity.this, "activity_diy_more_edit");
    			MobclickAgent.onEvent(DiyCompletedActivity.this, "activity_diy_more_edit");
    			updateName();
    		} else if (id == R.id.btn_share) {
    			// 分享
    			CountlyAgent.onEvent(DiyCompletedActivity.this, "activity_diy_more_share");
    			MobclickAgent.onEvent(DiyCompletedActivity.this, "activity_diy_more_share");
    			// The share screen is started by class name and given the work's name, user name
    			// and URL as extras.
    			Intent intent = new Intent();
				intent.setClassName(DiyCompletedActivity.this, "com.telmerex.imusic.share.EmptyActivity");
				intent.putExtra("musicName",diyName);
				intent.putExtra("singerName",userName);
				intent.putExtra("musicUrl", diyUrl);
				DiyCompletedActivity.this.startActivity(intent);
    		}

    	}

    };
    void setColorRing(){
		// When the colour ring is open, the user confirms a priced setting that goes through
		// setDiyCustomConfig to setDiyHandler. Otherwise an informational dialog is shown, and
		// both of its buttons only dismiss it.
		if(isOpenCr){//已经开通
			DialogManager.showAlertDialog(mContext,"DIY提示",
				"是否把\"" + textview_diyname.getText()+ "\"设置为彩铃？               2元/首", "确定",
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						// DIY 开通
						MobclickAgent.onEvent(DiyCompletedActivity.this, "activity_diy_times_rbt_ok");
						showPregress("请稍等......", true);
						DIYManager.getInstance().setDiyCustomConfig(
								mContext, Long.parseLong(diyId),
								Integer.parseInt(fileType),
								setDiyHandler);
						return true;
					}
				}, "取消", new DialogManager.IClickListener() {

					@Override
					public boolean click(Dialog dlg, View view) {
						dlg.dismiss();
						return true;
					}
				});
		}else{
			DialogManager.showAlertDialog(mContext,"DIY提示",
				"您还没开通彩铃，请前往个人中心开通彩铃吧。",
				"确定",new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						dlg.dismiss();
						return true;
					}
				},"取消",new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						dlg.dismiss();
						return true;
					}
				});
		}
    }

    
    @Override protected void onDestroy()
    {
    	// Playback stops before the player is released and nulled. The phone listener and audio
    	// focus are given up as well, so they do not outlive the activity.
    	stopMusic();
    	((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    	mAm.abandonAudioFocus(afChangeListener);
    	if (mMediaPlayer != null) {
    		mMediaPlayer.release();
    		mMediaPlayer = null;
    	}
    	super.onDestroy();
    }
    
    private void updateName(){
		LayoutInflater factory = LayoutInflater.from(this);
		// The rename dialog is prefilled with the current display name, with the cursor at its
		// end.
		final View view1 = factory.inflate(R.layout.cut_save_as, null);
		final EditText et = (EditText) view1.findViewById(R.id.txtFileName);
		et.setText(textview_diyname.getText());
		et.setSelection(et.getText().length());
		DialogManager.showDialog(mContext, "重命名", "", view1, "确定", new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				MobclickAgent.onEvent(DiyCompletedActivity.this, "activity_diy_more_edit_ok");
				showPregress("改名中...", true);
				
				// A blank name closes the progress dialog, shows a toast and returns false instead
				// of true.
				if (et.getText().toString().trim().equals("")) {
					closePregress();
					AppUtils.showToast(mContext, "名称不能为空，请重新输入");
					return false;
				}
				
				String newName = et.getText().toString().trim(); 
				
				String exName;
				File newFile;
				// The new file name is built by makeRingtoneFilename with the extension for the
				// type, and placed in the TTS folder for type 3 or the recording folder otherwise.
				if(Integer.parseInt(fileType)==3){
					exName = DIYManager.getInstance().makeRingtoneFilename(mContext, newName, ".wav");
					newFile = new File(Settings.getTTSPath(mContext)+exName);
				}else{
					exName = DIYManager.getInstance().makeRingtoneFilename(mContext, newName, ".mp3");
					newFile = new File(Settings.getRecordingPath(mContext)+exName);
				}
				
				// The row is keyed by the work's file name, extension included.
				String oldName = textview_diyname.getText().toString()
						+ (Integer.parseInt(fileType)==3 ? ".wav" : ".mp3");
				// With a local file, its real name replaces the guessed oldName. For example,
				// display name "song" with fileType 2 and no filePath gives oldName "song.mp3".
				// filePath changes only if renameTo succeeds, but the display name, diyName,
				// database row and server name are updated either way.
				if(filePath!=null){
					File oleFile = new File(filePath);
					oldName = oleFile.getName();
				    if(oleFile.renameTo(newFile)){
				    	filePath = newFile.getPath();
				    }
				}
			    
				textview_diyname.setText(newName);
				diyName = newName;
				
				// 修改数据库的名字
				ContentValues cv = new ContentValues();
				// The database row whose name equals oldName is given the new file name, and the
				// database is closed right after.
				cv.put("name", exName);
				IMusicDataBase dataBase = new IMusicDataBase(mContext);
				DIYCoRingTable.update(
						dataBase.getReadableDatabase(), cv,
						"name=?",
						new String[] { oldName });
				dataBase.close();
				// The server-side name is updated with the bare new name, without an extension.
				// updateHandler only closes the progress dialog.
				DIYManager.getInstance().updateDiyName(mContext, Integer.parseInt(diyId),
						newName,updateHandler);
				dlg.dismiss();
				return true;
			}
		}, "取消", new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				return true;
			}
		}, null);

    }
    
    /**
     * When isCurrentPlay is true, the already loaded source restarts from zero. Otherwise the
     * player is reset and url is prepared asynchronously. onPrepared starts playback, sets
     * isPlaying and signals handler.
     */
    public void playMusic(final String url, boolean isCurrentPlay,final Handler handler) {

        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        if (isCurrentPlay) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        } else {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mContext, Uri.parse(url));
                // The stream type has to be set before prepareAsync() to take effect.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        isPlaying = true;
                        handler.obtainMessage().sendToTarget();
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener.
                        handler.obtainMessage().sendToTarget();
                        AppUtils.showToast(mContext, "抱歉，播放失败");
                        return true;
                    }
                });
                mMediaPlayer.setLooping(false);
            } catch (IOException e) {
                e.printStackTrace();
                closePregress();
                AppUtils.showToast(mContext, "抱歉，播放失败");
            }
        }
    }

    /**
     * The player is stopped but not reset. The next non-current playMusic call resets it before
     * loading again.
     */
    protected void stopMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			isPlaying = false;
		}
	}
    
	private MediaPlayer mMediaPlayer = null;
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // Both transient and permanent loss of focus stop playback. Regaining focus is only
            // logged, so playback does not resume on its own.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            	//暂时失去音频焦点。
            	System.out.println(">>>>>focusChange=====1");
                stopMusic();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            	//获得 audio focus.
            	System.out.println(">>>>>focusChange=====2");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            	//永久失去音频焦点。
            	System.out.println(">>>>>focusChange=====3");
            	stopMusic();
            }
        }
    };
    
    
	/**
	 * Asks for lasting focus on the music stream and reports whether it was granted.
	 */
	private boolean requestAudioFocus() {
	    // Request audio focus for play back
		int result = mAm.requestAudioFocus(afChangeListener,
	                                     // Use the music stream.
	                                     AudioManager.STREAM_MUSIC,
	                                     // Request permanent focus.
	                                     AudioManager.AUDIOFOCUS_GAIN);
	    return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;//可以播放 
	}
	
	
	/**
	 * Each callback reads the previous state from sqlUtil, maps the platform state to the
	 * constants above, logs known transitions and stores the new state. For example, RINGING
	 * followed by OFFHOOK gives old 2 and current 1, which is logged as answered.
	 */
	public class MyPhoneListener extends PhoneStateListener{
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			oldState = sqlUtil.getOldState();
			requestAudioFocus();
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: //空闲
				currentState = CALL_TYPE_IDEL;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: //摘机（拨电侧与被叫侧已连通）
				currentState = CALL_TYPE_CALLING;
				break;
			case TelephonyManager.CALL_STATE_RINGING: //响铃
				currentState = CALL_TYPE_RING;
				break;
			// An unknown state leaves currentState at its last value, and that value is stored
			// again.
			default:
				break;
			}
			if(oldState == CALL_TYPE_RING&&currentState == CALL_TYPE_CALLING){
				System.out.println("----接听");
			}else if(oldState == CALL_TYPE_CALLING&&currentState == CALL_TYPE_IDEL){
				System.out.println("----挂断");
			}
			
			if (oldState == CALL_TYPE_IDEL&&currentState == CALL_TYPE_CALLING) { // 拨号 主叫方
				System.out.println("----拨号");
			}
			if(oldState == CALL_TYPE_RING&&currentState == CALL_TYPE_IDEL){//来电中 自动挂断
				System.out.println("----自动挂断");
			}
			// Saving here gives the next callback the state just seen.
			sqlUtil.updateState(currentState);
		}
		
	}
	
	/**
	 * Runs the download on a new thread. Looper.prepare gives that thread a message queue, and
	 * Looper.loop then keeps it processing messages. Results reach the caller through handler,
	 * which belongs to the main thread. The saved file is named after the current display name
	 * plus fix.
	 */
	private void downloadFile(final String path, final String fix,final Handler handler){
		showPregress("请稍等...",true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				downloadUtil
						.downFiletoSDCard(path,
								SDPATH, textview_diyname.getText()+fix,handler);
				Looper.loop();
			}
		}).start();
	
	}

}
