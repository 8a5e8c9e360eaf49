/*
 * Fragment screen that turns typed text into a spoken clip over background music, lets the user
 * preview it and saves it as a ring record. The speaker catalog and a default background track
 * load asynchronously from initData; their Handlers fill the per-type speaker lists and the
 * adapter, and drawing the adapter's rows sets currentSpeakerId. Preview and save both go through
 * getTTS. Its TTSHandler result either plays the mixed URL or, when isCompleted is set, downloads
 * it on a worker thread, inserts a DIYCoRing row and reports the clip to DIYManager.saveTTS. The
 * flags isLocal, isChanged and textChange are shared by the text watcher, clicks, playback and
 * handlers, and decide whether the cached mix may be replayed or must be synthesized again.
 */
package com.telmerex.imusic.controller.diy.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.BackgoundOnlineActivity;
import com.telmerex.imusic.controller.diy.DIYMainActivity;
import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.crdiy_0.util.DIYSetManager;
import com.telmerex.imusic.controller.diy.db.DIYCoRing;
import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.tools.CircleImageView;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.DialogManager.IClickListener;
import com.telmerex.imusic.controller.diy.utils.DialogManager.MyDialog;
import com.telmerex.imusic.controller.diy.utils.HorizontalListView;
import com.telmerex.imusic.controller.diy.utils.ImageLoader;
import com.telmerex.imusic.controller.diy.utils.MD5Util;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.imusic.controller.diy.utils.ViewUtil;
import com.telmerex.net.imusic.CmdCrDiyBackgoundMusicList;
import com.telmerex.net.imusic.CmdCrDiyTTSSave;
import com.telmerex.net.imusic.element.ArrayOfSpeakerAndType;
import com.telmerex.net.imusic.element.BackgroundMusic;
import com.telmerex.net.imusic.element.BackgroundMusicAndType;
import com.telmerex.net.imusic.element.Speaker;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Also serves as the click listener for every button wired in initView; onClick dispatches on the
 * view id.
 */
public class WriteMainActivity extends Fragment implements OnClickListener{
	/**
	 * Call states as stored through sqlUtil; MyPhoneListener maps the TelephonyManager states onto
	 * these three values before comparing them.
	 */
	public static final int CALL_TYPE_IDEL = 0;
	public static final int CALL_TYPE_CALLING = 1;
	public static final int CALL_TYPE_RING = 2;
	
	/**
	 * currentState is the newly mapped call state; oldState is the one read back from sqlUtil at
	 * the start of each callback.
	 */
	private int currentState;
	private int oldState;
	private SqliteUtil sqlUtil = null;
	private MyPhoneListener phoneListener;

	private Context mContext;
	private View mView;
	private SpeakerAdapter adapter;
	
	private ImageLoader mImageLoader;
	private ArrayOfSpeakerAndType arrayOfSpeakerAndType;
	private ArrayOfSpeakerAndType.Speakers speakers;
	private List<ArrayOfSpeakerAndType.SpeakerAndTypes> speakerAndTypes;
	/**
	 * Static, so it outlives this instance until onDestroy sets it to null; any code using it
	 * after that sees null.
	 */
	public static EditText  edittext_saidDesc;
	private TextView loadingText;
	private List<Speaker>mandarinList;
	private List<Speaker>individuationList;
	private List<Speaker>dialectList;
	private List<Speaker>allList;
	/**
	 * Values of SpeakerTypeNo that route each catalog group into mandarinList, individuationList
	 * or dialectList; any other number is skipped.
	 */
	private final int mandarinType=1;
	private final int individuationType=2;
	private final int dialectType=3;
	
	/**
	 * Holds the text present in the box when initView ran, which is before initData writes the
	 * default greeting; getTTS refuses to synthesize text that matches it.
	 */
	private String customerText="";
	/**
	 * SpeakerNo of the selected speaker, sent with the text to getDiyTTS; drawing row 0 while
	 * currItemIndex is 0 also assigns it, so a fresh list selects its first speaker.
	 */
	private String currentSpeakerId="";
	/**
	 * playName and playUrl describe the background track; playUrl must be non-empty before getTTS
	 * sends a request.
	 */
	private String playName="无背景音";
	private String playUrl;
	private String speakerUrl;

	protected static final String MSG_NAME = "MSG_NAME";
	protected static final String MSG_URL = "MSG_URL";
	/**
	 * URL of the last synthesized mix, reused for replays and downloaded on save.
	 */
	private String mixUrl;
	private Handler TTSHandler;
	/**
	 * Together with isLocal and isChanged, decides whether the cached mix is still valid: edits
	 * and a new background clear that validity, while a successful TTS result and stopMusic
	 * restore it.
	 */
	private boolean textChange=false;
	private boolean isPlayMusic = false;
	private boolean isLocal = false;
	private boolean isChanged = false;
	/**
	 * Chooses what TTSHandler does with a fresh mix: false plays it, true downloads and saves it.
	 */
	private boolean isCompleted = false;
	/**
	 * Adapter row drawn as selected; reset to 0 on every tab switch.
	 */
	private int currItemIndex = 0;
	/**
	 * Read in initData: when true the text box takes focus and the soft keyboard opens; starting a
	 * catalog load sets it to false.
	 */
	public static boolean pagerSelected;
	private ImageView iv_scroll_to_left;
	private ImageView iv_scroll_to_right;
	private HorizontalListView speakerList;
	private TextView textview_completed;
	private TextView tvModify, tvPlayContent;
	private Toast toast;
	
	private Button button_save;
	private Button button_listen;
	private Button button_stop;
	private LinearLayout layout_changedMusic;
	private RelativeLayout layout_speak;
	private TextView textview_selected;
	private RadioGroup radioGroup;
	private RadioButton button_mandarin;
	private RadioButton button_individuation;
	private RadioButton button_Dialect;
	private View loadingView;
	private Handler playHandler;
	private Handler diySpeaksHandler;
	private Handler backgoundHandler;
	private MediaPlayer mMediaPlayer=null;
	private ImageView imageview_diy_back;
	private String SDPATH;
	private AudioManager mAm;
	private Handler downloadHandler;
	private String filePath;
	private String fileName;
	
	PTTJDownLoadUtil downloadUtil;
	private Handler completedHandler;
	/**
	 * Set-ring toggle flipped by setring_layout; when on, a clip saved by a DIY user is also
	 * passed to setDiyCustomConfig.
	 */
	private boolean isSetring=true;
	private ImageView setringimagview;
	private View setRingLayout;
	/**
	 * Time of the last accepted save tap, used for the 2000 ms debounce in onClick.
	 */
	private long clickTime = 0;
	
	/**
	 * Cuts back a just-typed tail that is only special characters or contains emoji, and
	 * invalidates the cached mix on any edit.
	 */
	TextWatcher filterTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The check covers the whole text from start to the end, not only the inserted
			// characters. Typing '#' at the end gives the tail '#', which filters to an empty
			// string, so the text is cut back to its first start characters and the cursor is
			// placed at start.
			if(!"".equals(s.toString().substring(start))){
				String test = StringFilter(s.toString().substring(start));
				if("".equals(test)){//若包含特殊字符
					edittext_saidDesc.setText(s.toString().substring(0, start));
					edittext_saidDesc.setSelection(start);
				}
			}
			String sub = s.toString().substring(start);
			// containsEmoji is true when any char falls outside its accepted ranges; the text is
			// then cut back the same way and a toast explains why.
			if(containsEmoji(sub.toString())){
				Toast.makeText(mContext, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
				String test = s.toString().substring(0, start);
				edittext_saidDesc.setText(test);
				edittext_saidDesc.setSelection(start);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit means the cached mix no longer matches the text, so the next listen goes
			// through getTTS.
			isLocal = false;
			textChange = true;
		}
	};
	
	private OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {  
		// Transient loss, duckable loss and permanent loss all pause playback through stopMusic;
		// regaining focus does not resume it.
		public void onAudioFocusChange(int focusChange) {  
			if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT  
					|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){   
				System.out.println(">>>>>focusChange=====1");
				stopMusic();
			}else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				System.out.println(">>>>>focusChange=====2");
				
			}else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				System.out.println(">>>>>focusChange=====3");
				stopMusic();
			}
		}
	}; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard and drops focus when the screen is left; any exception here is
		// only printed.
		try {
			if (edittext_saidDesc != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(edittext_saidDesc.getWindowToken(), 0);            
				edittext_saidDesc.clearFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.diy_write_main, null);
		mContext = getActivity();
		// SDPATH is the directory for saved mixes; downloadTTSandSave appends the file name
		// directly to it.
		SDPATH=Settings.getTTSPath(mContext);
		mImageLoader = new ImageLoader(mContext);
		downloadUtil = new PTTJDownLoadUtil(mContext); 
		// Order matters: initData starts requests whose results arrive on Handlers created in
		// initHandler, and it touches views found in initView.
		initView();
		initHandler();
		initData();
		//audio focus
		mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
		// Focus is requested once here, again before each new data source in playMusic, and on
		// every call-state change.
		requestAudioFocus(); 
		
		// 监听通话状态
		TelephonyManager tpManager = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		// A listener left from an earlier view on this instance is unregistered first, so that two
		// listeners do not both write call states.
		if (phoneListener != null) {
			tpManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		phoneListener = new MyPhoneListener(); 
		tpManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// MyPhoneListener reads and writes call states through sqlUtil in each callback.
		sqlUtil=new SqliteUtil(mContext);
		
		// Each broadcast on this action re-reads CrDIYCutManager.isDiyUser; onDestroy unregisters
		// the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenberen.diy.isCRUser");
		mContext.registerReceiver(receiver, filter);
		
		return mView;
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// INVISIBLE rather than GONE keeps the set-ring toggle's space in the layout for
        	// non-DIY users.
        	if(CrDIYCutManager.isDiyUser){
        		setRingLayout.setVisibility(View.VISIBLE);
        	}else{
        		setRingLayout.setVisibility(View.INVISIBLE);
        	}
        }
    };
	
	void initView(){
		imageview_diy_back=(ImageView)mView.findViewById(R.id.imageview_diy_back);
		layout_speak=(RelativeLayout)mView.findViewById(R.id.layout_speak);
		layout_changedMusic=(LinearLayout)mView.findViewById(R.id.layout_changedMusic);
		speakerList = (HorizontalListView) mView.findViewById(R.id.singerListView);
		textview_completed=(TextView)mView.findViewById(R.id.textview_completed);
		tvModify = (TextView) mView.findViewById(R.id.tv_modify);
		tvPlayContent = (TextView) mView.findViewById(R.id.tv_playContent);
		
		edittext_saidDesc=(EditText)mView.findViewById(R.id.edittext_saidDesc);
		customerText = edittext_saidDesc.getText().toString();
		textview_selected=(TextView)mView.findViewById(R.id.textview_selected);
		button_listen = (Button) mView.findViewById(R.id.button_listen);
		button_stop = (Button) mView.findViewById(R.id.button_stop);
		button_save=(Button)mView.findViewById(R.id.save);
		radioGroup=(RadioGroup)mView.findViewById(R.id.radioGroup);
		button_mandarin=(RadioButton)mView.findViewById(R.id.button_mandarin);
		button_individuation=(RadioButton)mView.findViewById(R.id.button_individuation);
		button_Dialect=(RadioButton)mView.findViewById(R.id.button_Dialect);
		loadingView = mView.findViewById(R.id.loading_layout);
		loadingText=(TextView)mView.findViewById(R.id.loading_progress_txt);
		setringimagview = (ImageView) mView.findViewById(R.id.setring_imageview);
		setRingLayout = mView.findViewById(R.id.setring_layout);
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
			@Override  
			public void onCheckedChanged(RadioGroup group,int arg1) {
				// The tab's list may still be null if the catalog has not arrived; getCount then
				// reports 0 rows. A new adapter is built rather than the data swapped, and
				// currItemIndex is reset so that row 0 becomes the selection when drawn.
				RadioButton currentRadio = (RadioButton) mView.findViewById(group.getCheckedRadioButtonId());
				currItemIndex = 0;
				int checkedId = currentRadio.getId();
				if (checkedId == R.id.button_mandarin) {
					initSpeakerListAdapter(mandarinList,speakerList);
					adapter.notifyDataSetChanged();
				} else if (checkedId == R.id.button_individuation) {
					initSpeakerListAdapter(individuationList,speakerList);
					adapter.notifyDataSetChanged();
				} else if (checkedId == R.id.button_Dialect) {
					initSpeakerListAdapter(dialectList,speakerList);
					adapter.notifyDataSetChanged();
				}
			}
		});
		edittext_saidDesc.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		edittext_saidDesc.addTextChangedListener(filterTextWatcher);
		textview_completed.setOnClickListener(this);
		imageview_diy_back.setOnClickListener(this);
		layout_changedMusic.setOnClickListener(this);
		button_listen.setOnClickListener(this);
		button_stop.setOnClickListener(this);
		button_save.setOnClickListener(this);
        setRingLayout.setOnClickListener(this);
		
		speakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				// The row of the list on screen: the tab's own list once a tab was picked.
				Speaker info = (Speaker) adapter.getItem(position);
				speakerUrl = info.AudioUrl;
				// matches treats SpeakerNo as a regular expression, so for ids without
				// metacharacters it acts as equality. Tapping the current speaker keeps the cached
				// mix valid, so listen replays it.
				if(currentSpeakerId.matches(info.SpeakerNo)){
					isLocal=true;
				}else{
					// A different speaker invalidates the mix. If a preview is playing, it is
					// stopped and a new one is synthesized at once, so currentSpeakerId has to be
					// updated before getTTS reads it.
					isLocal = false;
					isCompleted = false;
					if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
						mMediaPlayer.stop();
						button_listen.setVisibility(View.VISIBLE);
						button_stop.setVisibility(View.GONE);
						currentSpeakerId=info.SpeakerNo;
						getTTS();
					}
				}
				currentSpeakerId=info.SpeakerNo;
				currItemIndex=position;
				adapter.notifyDataSetChanged();
			}
		});
		
		iv_scroll_to_left = (ImageView) mView.findViewById(R.id.iv_scroll_to_left);
		iv_scroll_to_left.setOnClickListener(this);
		iv_scroll_to_right = (ImageView) mView.findViewById(R.id.iv_scroll_to_right);
		iv_scroll_to_right.setOnClickListener(this);
		
		// mTheme 0 selects the red artwork and any other value the green; SpeakerAdapter follows
		// the same rule.
		if (DIYMainActivity.mTheme == 0) {
			//红色
			tvModify.setBackgroundResource(R.drawable.diy_cut_music_red);
		} else {
			// 绿色
			tvModify.setBackgroundResource(R.drawable.diy_cut_music_green);
		}
	}
	
	@SuppressLint({"ResourceAsColor", "HandlerLeak"}) 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the background picker started from layout_changedMusic; the new track
		// forces a fresh synthesis through isChanged.
		if (requestCode == 0&& Activity.RESULT_OK == resultCode) {
			playName = data.getExtras().getString(MSG_NAME);
			playUrl = data.getExtras().getString(MSG_URL);
			isChanged = true;
			isLocal = false;
			textview_selected.setText(playName);
			// Both branches call super before the return, so super.onActivityResult runs once on
			// this path, as on the others.
			if(CrDIYCutManager.isDiyUser){
        		setRingLayout.setVisibility(View.VISIBLE);
        		super.onActivityResult(requestCode, resultCode, data);
        	}else{
        		setRingLayout.setVisibility(View.INVISIBLE);
        		super.onActivityResult(requestCode, resultCode, data);
        	}
			return;
		}else if (requestCode == 1&& Activity.RESULT_OK == resultCode) {
			loadingView.setVisibility(View.VISIBLE);
			DIYSetManager.CrDIYIsOpenforSet(mContext, uploadclass.md5, uploadclass.ringName, uploadclass.startPos, uploadclass.fileSize, uploadclass.uploadFile, uploadclass.uploadFilePath,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loadingView.setVisibility(View.GONE);
				// what 1 carries a HashMap with uploadFilePath, uploadStatus, configStatus and
				// resInfo, and every status combination ends in the same alert showing resInfo;
				// what 2 carries only a message to show.
				switch(msg.what){
				case 1:
					//更新本地数据库的uploadFilePath
					@SuppressWarnings("unchecked")
					HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
					ContentValues cv = new ContentValues();
					cv.put("wavLoc", data.get("uploadFilePath").toString());
					// Stores the returned upload path as wavLoc on the DIYCoRing row named
					// ringName plus ".mp3".
					DIYCoRingTable.update(new IMusicDataBase(mContext).getReadableDatabase(), cv, "name=?", new String[]{uploadclass.ringName+".mp3"});
					
					String uploadStatus = data.get("uploadStatus").toString();
					String configStatus = data.get("configStatus").toString();
					String resInfo = data.get("resInfo").toString();
					if("1".equals(uploadStatus)){
						if("1".equals(configStatus)){
							DialogManager.showAlertDialog(mContext, "提示",resInfo, "确定",null, null, null);
						}else{
							DialogManager.showAlertDialog(mContext, "提示",resInfo, "确定",null, null, null);
						}
					}else{
						DialogManager.showAlertDialog(mContext, "提示",resInfo, "确定",null, null, null);
					}
					break;
				case 2:
					DialogManager.showAlertDialog(mContext, "提示",msg.obj.toString(), "确定",null, null, null);
					break;
				}
			}
			});
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("HandlerLeak")
	void initHandler(){
		// Receives one empty message from onPrepared once playback has started; changing the
		// background stays disabled until completion or stopMusic enables it again.
		playHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				loadingView.setVisibility(View.GONE);
				layout_changedMusic.setEnabled(false);
				super.handleMessage(msg);
			}
		};
		TTSHandler = new Handler(){
			public void handleMessage(Message msg) {
				loadingView.setVisibility(View.GONE);
				// what 0 carries the mixed audio URL; the flags record that this mix matches the
				// current text, speaker and background.
				if(msg.what == 0){
					mixUrl=msg.obj.toString();
					System.out.println("~~~~~~~"+mixUrl);
					isLocal = true;
					isChanged = false;
					textChange = false;
					// isCompleted was set by whoever called getTTS: false for a preview, true for
					// a save.
					if(!isCompleted){
						button_stop.setVisibility(View.VISIBLE);
						button_listen.setVisibility(View.GONE);
						playMusic(mixUrl, isLocal, playHandler);
					}else{
						downloadTTSandSave();
					}
				}else{
					// Any other what carries an error text, shown in a dialog; the window type is
					// switched to system alert only when DialogManager asks for it.
					MyDialog dialog = DialogManager.createDialog(mContext);
					dialog.setTitle("DIY提示");
					dialog.setMessage(""+msg.obj.toString());
					dialog.setOKButton("确定", new IClickListener() {
						@Override
						public boolean click(Dialog dlg, View view) {
							dlg.dismiss();
							return true;
						}
					});
					dialog.setCancelButton("返回", null);
					if(DialogManager.isSetSystemWindowAttribute(mContext)){
						dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}
					dialog.show();
				}
				super.handleMessage(msg);
			}
		};
		diySpeaksHandler = new Handler(){
			public void handleMessage(Message msg) {
				loadingView.setVisibility(View.GONE);
				// The catalog lists speaker groups by SpeakerTypeNo; Integer.parseInt throws
				// NumberFormatException on a non-numeric type.
				if(msg.what == 0 && msg.obj != null){
					arrayOfSpeakerAndType=(ArrayOfSpeakerAndType) msg.obj;
					if(arrayOfSpeakerAndType==null){
						return;
					}
					speakerAndTypes = arrayOfSpeakerAndType.SpeakerAndType;
					for (ArrayOfSpeakerAndType.SpeakerAndTypes item : speakerAndTypes) {
						switch (Integer.parseInt(item.SpeakerTypeNo)) {
						case mandarinType:
							isLocal = false;
							currentSpeakerId = "";
							mandarinList = item.Speakers.Speaker;
							break;
						case individuationType:
							isLocal = false;
							currentSpeakerId = "";
							individuationList = item.Speakers.Speaker;
							break;
						case dialectType:
							isLocal = false;
							currentSpeakerId = "";
							dialectList = item.Speakers.Speaker;
							break;
						}
					}
					
					// allList is the initial, untabbed list: all three groups concatenated in type
					// order. The response has to supply all three types, because addAll on a list
					// that is still null throws NullPointerException.
					allList = new ArrayList<Speaker>();
					allList.addAll(mandarinList);
					allList.addAll(individuationList);
					allList.addAll(dialectList);
					
					// The new adapter draws row 0 as selected, which sets currentSpeakerId to the
					// first mandarin speaker when that group is non-empty.
					initSpeakerListAdapter(allList, speakerList);
				}
				super.handleMessage(msg);
			}
		};
		
		downloadHandler = new Handler() {
			public void handleMessage(Message msg) {
				// what 0 means the download to filePath has finished; any other what only hides
				// the spinner.
				switch (msg.what) {
				case 0:
					// The record describes a whole-file clip: begin and end are 0 and ringStyle is
					// 2, with MD5 and size computed from the saved file; kk prints hours 01 to 24.
					File saveFile = new File(filePath);
					DIYCoRing mDiyCoRing=new DIYCoRing();
					mDiyCoRing.resid=0;
					mDiyCoRing.name=fileName;
					mDiyCoRing.begin=0;
					mDiyCoRing.end=0;
					mDiyCoRing.resurl = filePath;
					mDiyCoRing.time = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date());
					mDiyCoRing.setcoring=0;
					mDiyCoRing.setring=0;
					mDiyCoRing.ringStyle = 2;
					mDiyCoRing.MD5 = MD5Util.getFileMD5String(saveFile);
					mDiyCoRing.fileSize = (int)saveFile.length();
					try {
						// A failed insert is only logged; the save request below is still sent.
						DIYCoRingTable.insert(mContext, mDiyCoRing);
					} catch (Exception e) {
						Log.e("crdiy","database error:insert diy coring");
						e.printStackTrace();
					}
					// The name sent is the file name without its extension, for example DIY-<14
					// timestamp digits>.wav becomes DIY-<14 timestamp digits>; the result arrives
					// on completedHandler.
					DIYManager.getInstance().saveTTS(mContext, fileName.replace(".wav", ""),mixUrl,completedHandler);
					break;
				default:
					break;
				}
				loadingView.setVisibility(View.GONE);
				super.handleMessage(msg);
			};
		};
		
		completedHandler = new Handler() {
			public void handleMessage(Message msg) {
				loadingView.setVisibility(View.GONE);
				// what 0 reports a saved clip; msg.obj is the server reply whose resInfo is
				// toasted, with a default text when it is null.
				if(msg.what == 0){
					CmdCrDiyTTSSave cmd = (CmdCrDiyTTSSave) msg.obj;
					AppUtils.showToast(mContext, msg.obj != null ? ((CmdCrDiyTTSSave)msg.obj).response.resInfo.toString() : "文件保存成功");
					if(CrDIYCutManager.isDiyUser){
						if(isSetring){
							// Only DIY users with the set-ring toggle on get the new clip
							// configured; the reply's diyId is parsed with Long.valueOf, which
							// throws on a non-numeric id.
							DIYManager.getInstance().setDiyCustomConfig(mContext,Long.valueOf(cmd.response.diyId),1,new Handler(){
								public void handleMessage(Message msg) {
									if(msg.obj != null){
										AppUtils.showToast(mContext, msg.obj.toString());
									}
									if(msg.what == 0){
								    }
									super.handleMessage(msg);
								}
							});
						}
					}
					
					// When running under the package name checked here, the screen closes and the
					// works list opens instead.
					if ("com.fenberen.ishang".equals(mContext.getPackageName())) {
						((Activity)mContext).finish();
						Intent intent = new Intent();
						intent.setClassName(mContext, "com.fenberen.ishang.mine.diy.MineDiyActivity");//我的作品
						startActivity(intent);
					}
				}
				super.handleMessage(msg);
			}
		};
		
		backgoundHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					// A CmdCrDiyBackgoundMusicList reply preselects the first track of the first
					// type as the default background; empty lists leave playUrl unchanged.
					if(msg.obj instanceof CmdCrDiyBackgoundMusicList){
						CmdCrDiyBackgoundMusicList cmd = (CmdCrDiyBackgoundMusicList)msg.obj;
						List<BackgroundMusicAndType> list = cmd.response.backgroundMusicAndTypes;
						if(list != null && list.size()>0){
							List<BackgroundMusic> musicList = list.get(0).backgroundMusics;
							if(musicList != null && musicList.size()>0){
								BackgroundMusic music = musicList.get(0);
								playName = music.bgMusicName;
								playUrl = music.bgMusicUrl;
								isChanged = true;
								isLocal = false;
								textview_selected.setText(playName);
							}
						}
					}
					break;
				}
			}
		};
	}
	
	public void initData() {
        if(edittext_saidDesc != null){
            // setText fires filterTextWatcher, so textChange starts true and isLocal false before
            // any preview.
            edittext_saidDesc.setText("您好，感谢您的来电，如果长时间未接听电话，表示机主正在忙。衷心祝愿您和您的家人，一帆风顺，事事顺心");
        }
        if(CrDIYCutManager.isDiyUser){
            setRingLayout.setVisibility(View.VISIBLE);
        }else{
            setRingLayout.setVisibility(View.INVISIBLE);
        }
		// An empty or missing allList means the catalog has not been loaded on this instance: both
		// requests start, and the spinner shows until diySpeaksHandler answers. Otherwise the
		// loaded catalog and background are reused and marked as changed, so the next listen
		// resynthesizes.
		if (allList == null||allList.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			pagerSelected = false;
			DIYManager.getInstance().getDiySpeakers(mContext,diySpeaksHandler);//获取主播
			DIYManager.getInstance().getBackgoundMusicAndType(mContext,backgoundHandler);
		}else{
			initSpeakerListAdapter(allList, speakerList);
			isChanged = true;
			isLocal = false;
			if(!TextUtils.isEmpty(playName)){
				textview_selected.setText(playName);
			}
		}
		if(pagerSelected){
			if(edittext_saidDesc != null){
				// Moves the cursor to the end of the text, or to 0 when the Editable is null.
				edittext_saidDesc.setSelection(edittext_saidDesc.getText() != null ? edittext_saidDesc.getText().toString().length() : 0);
				edittext_saidDesc.requestFocus();
            	try {
            		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            		inputManager.showSoftInput(edittext_saidDesc,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
			}
		}
	}
	
	/**
	 * Each call replaces the adapter field that the item click listener and the tab listener read;
	 * the previous adapter is dropped.
	 */
	private void initSpeakerListAdapter(List<Speaker> speaker,HorizontalListView speakerList){
		System.out.println("-----------adapter-------"+adapter);
			adapter = new SpeakerAdapter(mContext, speaker);
			speakerList.setAdapter(adapter);
	}

	/**
	 * Draws speaker avatars and names. The selected row is the one at the fragment's
	 * currItemIndex, and drawing row 0 can change currentSpeakerId and isLocal.
	 */
	public class SpeakerAdapter extends BaseAdapter {
		private Context context;
		private List<Speaker> data;
		private QLAsyncImage asyncImage;
		private boolean mBusy = false;

		public SpeakerAdapter(Context context, List<Speaker> data) {
			this.context = context;
			this.data = data;
			this.asyncImage = new QLAsyncImage((Activity) context);
		}

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		/**
		 * Swaps the list and redraws; initSpeakerListAdapter builds a new adapter instead of
		 * calling this.
		 */
		public void setData(List<Speaker> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list, such as a tab whose group never arrived, shows no rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Speaker info = data.get(position);
			ViewHolder viewHolder;
			// Rows are recycled: a newly inflated view gets a ViewHolder stored as its tag, and a
			// reused view reads it back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.diy_speaker_item, null);
				viewHolder = new ViewHolder();
				getViewHolder(convertView, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The selected row shows the play icon and the themed name colour; other rows show the
			// unselected overlay and white text.
			if (position == currItemIndex) {
				viewHolder.imageview_play.setVisibility(View.VISIBLE);
				viewHolder.view_unselect_bg.setVisibility(View.INVISIBLE);
				
				int themeType = DIYMainActivity.mTheme;
				if (themeType == 0) {
					//红色
					viewHolder.imageview_play.setBackgroundResource(R.drawable.diy_speaker_play_red);
					viewHolder.textview_speaker_name.setTextColor(getResources().getColor(R.color.iting_v2_red_bg));
				} else {
					// 绿色
					viewHolder.imageview_play.setBackgroundResource(R.drawable.diy_speaker_play_green);
					viewHolder.textview_speaker_name.setTextColor(getResources().getColor(R.color.diy_title_green_color));
				}
			} else {
				viewHolder.imageview_play.setVisibility(View.GONE);
				viewHolder.view_unselect_bg.setVisibility(View.VISIBLE);
				viewHolder.textview_speaker_name.setTextColor(getResources().getColor(R.color.white));
			}
			// Drawing row 0 while currItemIndex is 0 adopts its speaker and invalidates the cached
			// mix. Because getView runs on every redraw, this repeats each time row 0 is drawn in
			// that state.
			if (position == 0 && currItemIndex == 0) {
				viewHolder.imageview_play.setVisibility(View.VISIBLE);
				currentSpeakerId = info.SpeakerNo;
				isLocal = false;
			}
			// 设置图片和名字
			viewHolder.textview_speaker_name.setText("主播:" + info.SpeakerName);
			// HeadPictureUrl must be non-null, since toString is called on it directly.
			mImageLoader.DisplayImage(info.HeadPictureUrl.toString(),viewHolder.circle_imageview_speaker, false);
			viewHolder.circle_imageview_speaker.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
			convertView.setFocusable(false);
			return convertView;
		}

		void getViewHolder(View view, ViewHolder viewHolder) {
			viewHolder.textview_speaker_name = (TextView) view.findViewById(R.id.textview_speaker_name);
			viewHolder.circle_imageview_speaker = (CircleImageView) view.findViewById(R.id.circle_imageview_speaker);
			viewHolder.imageview_play = (ImageView) view.findViewById(R.id.imageview_play);
			viewHolder.view_unselect_bg = view.findViewById(R.id.view_unselect_bg);
		}
		
		/**
		 * Returns true when the wifi-only setting is on and wifi is not connected, posting a toast
		 * to the main looper; the wording depends on the device manufacturer string.
		 */
		private boolean isOnlyWifi(){
			boolean isFlag = false;
			if(SettingManager.getInstance().getNetworkCheck(context)&& !NetworkUtil.isWifiConnectivity(context)){
		        new Handler(context.getMainLooper()){
		            @Override
		            public void handleMessage(Message msg) {
		                if(Build.MANUFACTURER.contains("samsung")){
		                	AppUtils.showToast(context, "仅WLAN可用.");
		                }else{
		                	AppUtils.showToast(context, "仅WIFI可用.");
		                }
		            }
		        }.sendEmptyMessage(0);
		        isFlag=true;
			}
			return isFlag;
		}

		class ViewHolder {
			CircleImageView circle_imageview_speaker;
			TextView textview_speaker_name;
			ImageView imageview_play;
			View view_unselect_bg;
		}
	}

	@SuppressLint("SimpleDateFormat") 
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Listen replays the cached mix only when it is reusable and the text has not been edited.
		// Otherwise it synthesizes with isCompleted false, so TTSHandler plays the result.
		if (viewId == R.id.button_listen) {//写一段：试听
			if(isLocal && !textChange){
				button_stop.setVisibility(View.VISIBLE);
				button_listen.setVisibility(View.GONE);
				playMusic(mixUrl,isLocal,playHandler);
			}else{
				isCompleted=false;
				getTTS();
			}
		} else if (viewId == R.id.button_stop) {//写一段：停止
			stopMusic();
			button_listen.setVisibility(View.VISIBLE);
			button_stop.setVisibility(View.GONE);
		} else if (viewId == R.id.textview_completed || viewId == R.id.save) {//写一段：完成
			// Blank text stops the save before the debounce time is updated.
			if(edittext_saidDesc.getText() == null || edittext_saidDesc.getText().toString().trim().equals("")){
				if (toast == null) {
					toast = Toast.makeText(mContext, "请输入要调戏的文字哦",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.setText("请输入要调戏的文字哦");
				toast.show();
				return;
			}
			// Taps within 2000 ms of the last accepted one are dropped. For example, taps at 0 ms
			// and 1500 ms save once, and a third tap at 2100 ms is accepted; rejected taps do not
			// move clickTime.
			if(System.currentTimeMillis() - clickTime >= 2000){
				clickTime = System.currentTimeMillis();
			}else{
				return;
			}
			if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
        		mMediaPlayer.stop();
        		button_listen.setVisibility(View.VISIBLE);
    			button_stop.setVisibility(View.GONE);
            }
			// Counts the save attempt in analytics before any login check.
			MobclickAgent.onEvent(mContext, "activity_diy_do_save_write");//点击写一段保存总数
			final UserInfo info = UserInfoManager.getInstance().getUserInfo(mContext);
			if(info != null){
            final long loginaccountId = info.loginAccountId;
            final String nickName = info.nickName;
            final String mobile = info.mobile;
            final int mobileSource = info.mobileSource;
            // An account with mobileSource 0 and a mobile of at least 11 characters may save, as
            // does any user in the next branch. Under the checked package name they save here;
            // elsewhere CrDIYCutManager.DIYUserToOpen decides and answers on mSaveHandler.
            if (loginaccountId > 0 && mobileSource == 0 && mobile != null
                    && mobile.length() >= 11) {
            	if("com.fenberen.ishang".equals(mContext.getPackageName())){
            		stopMusic();
            		button_listen.setVisibility(View.VISIBLE);
            		button_stop.setVisibility(View.GONE);
            		// A missing mix or a changed background is synthesized first with isCompleted
            		// true, so TTSHandler saves it. An existing mix is saved directly only for
            		// member 1; other users are sent to the VIP screen.
            		if(mixUrl==null || mixUrl.equals("") || isChanged){
        				isCompleted=true;
        				getTTS();
        			}else{
        				if(info.member ==1){
        					downloadTTSandSave();
        				}else{
        					if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
        	            		mMediaPlayer.stop();
        	            		button_listen.setVisibility(View.VISIBLE);
        	        			button_stop.setVisibility(View.GONE);
        	                }
        					Intent intent = new Intent();
        					intent.setClassName(mContext, "com.fenberen.ishang.more.vip.VipActivity");//VIP开通
        					startActivity(intent);
        				}
        			}
            	}else{
            		CrDIYCutManager.DIYUserToOpen(mContext,"000",true,isSetring,"写一段",mSaveHandler);
            	}
            } else if ((mobile != null && mobile.length() >= 11) || UserInfoManager.getInstance().isLogin()) {
                if("com.fenberen.ishang".equals(mContext.getPackageName())){
                	stopMusic();
            		button_listen.setVisibility(View.VISIBLE);
            		button_stop.setVisibility(View.GONE);
                	if(mixUrl==null || mixUrl.equals("") || isChanged){
        				isCompleted=true;
        				getTTS();
        			}else{
        				if(info.member ==1){
        					downloadTTSandSave();
        				}else{
        					if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
        	            		mMediaPlayer.stop();
        	            		button_listen.setVisibility(View.VISIBLE);
        	        			button_stop.setVisibility(View.GONE);
        	                }
        					Intent intent = new Intent();
        					intent.setClassName(mContext, "com.fenberen.ishang.more.vip.VipActivity");//VIP开通
        					startActivity(intent);
        				}
        			}
                }else{
            		CrDIYCutManager.DIYUserToOpen(mContext,"000",true,isSetring,"写一段",mSaveHandler);
            	}
            } else if (loginaccountId > 0 && mobileSource != 0) {
                // 登录没绑定手机
                if (TextUtils.isEmpty(mobile)) {
                    AppUtils.showToast(mContext, "请先绑定手机号码");
                    Intent intent = new Intent();
                    intent.setClassName(mContext, "com.telmerex.imusic.controller.login.Verification");//手机号码登录
                    mContext.startActivity(intent);
                } else {
                	// With a mobile already bound, the same open-and-save path as the branches
                	// above is used.
                	CrDIYCutManager.DIYUserToOpen(mContext,"000",true,isSetring,"写一段",mSaveHandler);
                }
            } else {
                // 没登录
                if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                	mMediaPlayer.stop();
            		button_listen.setVisibility(View.VISIBLE);
        			button_stop.setVisibility(View.GONE);
                }
                // A user who is not logged in goes to login; the outer else does the same when no
                // UserInfo is stored.
                Settings.jumpLogin(mContext);
            }
        }else{
        	Settings.jumpLogin(mContext);
        }
		} else if (viewId == R.id.layout_changedMusic) {
			// Opens the background picker with request code 0; its result is handled in
			// onActivityResult.
			AppUtils.onUMengEvent(mContext, "activity_diy_add_backgroud", "写一段");
			Intent i = new Intent();
	    	i.setClass(mContext,BackgoundOnlineActivity.class);
			startActivityForResult(i, 0);
		} else if (viewId == R.id.setring_layout) {
        	// Toggles isSetring and its icon; the flag is read only when a save completes.
        	if(isSetring){
        		isSetring = false;
                setringimagview.setBackgroundResource(R.drawable.diy_cut_setring_unselect);
        	}else{
        		isSetring = true;
                setringimagview.setBackgroundResource(R.drawable.diy_cut_setring_select);
        	}
		} else if (viewId == R.id.iv_scroll_to_left) {
			// Each arrow scrolls the speaker strip by 90 dp from its pending scroll target, so
			// three right taps from 0 aim at 270 dp.
			int x = speakerList.getNextX() - ViewUtil.dip2px(mContext, 90);
			speakerList.scrollTo(x);
		} else if (viewId == R.id.iv_scroll_to_right) {
			int x = speakerList.getNextX() + ViewUtil.dip2px(mContext, 90);
			speakerList.scrollTo(x);
		} else if (viewId == R.id.imageview_diy_back) {
			stopMusic();
		}
	}
	@Override
	public void onDestroy() {
		// Releases playback, the player, the call-state listener, audio focus and the broadcast
		// receiver in turn; clearing the static text field drops its reference to this view.
		super.onDestroy();
		stopMusic();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (phoneListener != null) {
			((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		mAm.abandonAudioFocus(afChangeListener);
		mContext.unregisterReceiver(receiver);
		edittext_saidDesc=null;
	}
	private void getTTS(){
		// matches compiles customerText as a regular expression, so this is a full regex match
		// rather than plain string equality; blank text is rejected as well.
		if(edittext_saidDesc.getText().toString().matches(customerText) || 
				edittext_saidDesc.getText().toString().trim().equals("")){
			if (toast == null) {
				toast = Toast.makeText(mContext, "请输入要调戏的文字哦",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.setText("请输入要调戏的文字哦");
			toast.show();
			return;
		}
		// A background track is required. Only after both checks does the spinner show and the
		// request go out, with the result arriving on TTSHandler.
		if(playUrl == null || playUrl.equals("")){
			if (toast == null) {
				toast = Toast.makeText(mContext, "请选择背景音乐",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			toast.setText("请选择背景音乐");
			toast.show();
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		loadingText.setText("合成中...");
		DIYManager.getInstance().getDiyTTS(mContext, edittext_saidDesc.getText().toString(), currentSpeakerId,playUrl, TTSHandler);
	}

	private uploadClass uploadclass;
	private void downloadTTSandSave(){
		// Does nothing without a mix URL. The name uses second-resolution time, so two saves
		// within one second get the same file name; filePath appends it to SDPATH without adding a
		// separator.
		if(mixUrl != null && !mixUrl.equals("")){
			System.out.println("~~~~~~~"+mixUrl);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		    String strDate = sdf.format(curDate);
			fileName = "DIY-"+strDate+".wav";
			filePath = SDPATH+fileName;
			downloadFile(downloadHandler);
		}
	}
	
	public void playMusic(final String url, boolean isLocal, final Handler handler) { 
		isPlayMusic = true;
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer(); 
		}
		// The isLocal parameter, not the field, is tested here. With the source unchanged and no
		// local replay asked for, the loaded source is only rewound to 0.
		if (!isChanged && !isLocal){
			mMediaPlayer.seekTo(0);
		} else {
			// Otherwise the player is reset and loaded asynchronously from url. The listeners set
			// right after prepareAsync still fire, because MediaPlayer delivers its callbacks
			// through the looper of the thread that created it.
			try {
				requestAudioFocus(); 
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mContext, Uri.parse(url));
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {	
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Playback starts as soon as preparation ends, and handler gets an empty
						// message; every caller here passes playHandler.
						mp.start();
						handler.obtainMessage().sendToTarget();
					}		
				});
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mAm.abandonAudioFocus(afChangeListener); 
						button_stop.setVisibility(View.GONE);
						button_listen.setVisibility(View.VISIBLE);
						layout_changedMusic.setEnabled(true);
					}
				});
				mMediaPlayer.setLooping(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * pause rather than stop keeps the loaded source. Setting isLocal true and isChanged false
	 * lets the next listen replay mixUrl without a new synthesis. Does nothing when no player
	 * exists yet.
	 */
	private void stopMusic(){
		if (mMediaPlayer != null) {
			button_stop.setVisibility(View.GONE);
			button_listen.setVisibility(View.VISIBLE);
			layout_changedMusic.setEnabled(true);
			mMediaPlayer.pause();
			isChanged = false;
			isLocal = true;
		}
	}
	private void downloadFile(final Handler handler) {
		loadingView.setVisibility(View.VISIBLE);
		// The download runs off the main thread. Looper.prepare and loop give this thread a
		// message queue for downFiletoSDCard, which reports completion to handler.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				downloadUtil.downFiletoSDCard(mixUrl, SDPATH, fileName,handler);
				Looper.loop();
			}
		}).start();
	}
	
	
	/**
	 * Asks for lasting focus on the music stream; returns true only when it is granted.
	 */
	private boolean requestAudioFocus() {
		int result = mAm.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);  
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}
	
	/**
	 * Removes the listed ASCII and full-width punctuation, then trims. For example, "a#b" gives
	 * "ab", and "#@ " gives an empty string, which the text watcher treats as a rejected entry.
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		String regEx = "[`@#$%^&*()+=|{}':;'\\[\\]<>/@#￥%……&*（）——+|{}【】‘；：”“’]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	/**
	 * Returns true on the first char outside isEmojiCharacter's ranges. A char holds at most
	 * 0xFFFF, so characters above that arrive as surrogate halves in 0xD800 to 0xDFFF, which no
	 * range accepts. Those halves, plus control characters other than NUL, tab, newline and
	 * return, count as emoji.
	 */
	public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }
	private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));          
    } 
	/**
	 * Answers CrDIYCutManager.DIYUserToOpen: what 0 and 1 both continue to saving, and other
	 * values are ignored.
	 */
	private android.os.Handler mSaveHandler = new android.os.Handler() {
		
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				// stop playback, then save the synthesized clip (or synthesize it first)
				stopMusic();
				button_listen.setVisibility(View.VISIBLE);
				button_stop.setVisibility(View.GONE);
				// A cached mix is saved directly only when the background is unchanged; otherwise
				// isCompleted true makes TTSHandler save after synthesis.
				if(mixUrl != null && !mixUrl.equals("") && !isChanged){
					downloadTTSandSave();
					break;
				}
				isCompleted = true;
				getTTS();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Upload parameters read by onActivityResult for request 1; ringName plus ".mp3" locates the
	 * DIYCoRing row to update.
	 */
	class uploadClass{
		public String md5;
		public String ringName;
		public int startPos;
		public int fileSize;
		public String uploadFile;
		public String uploadFilePath;
		public String path;
	}
	
	/**
	 * Tracks call transitions by comparing the state stored in sqlUtil with the new one, then
	 * stores the new one for the next callback.
	 */
	public class MyPhoneListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			//更新数据库中对应的state的数据
			oldState=sqlUtil.getOldState();
			// Audio focus is requested again on each call-state change.
			requestAudioFocus();
			// A state not listed below leaves currentState at its previous value.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				currentState=CALL_TYPE_IDEL;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				currentState=CALL_TYPE_CALLING;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				currentState=CALL_TYPE_RING;
				break;
			}
			// Transitions logged: ring to calling is an answered call, calling to idle a hang-up,
			// idle to calling a dial-out, and ring to idle a call that ended before being
			// answered.
			if(oldState==CALL_TYPE_RING && currentState==CALL_TYPE_CALLING){
				System.out.println("----接听");
			}
			else if(oldState==CALL_TYPE_CALLING && currentState==CALL_TYPE_IDEL){
				System.out.println("----挂断");
			}
			//拨打电话
			if(oldState==CALL_TYPE_IDEL && currentState==CALL_TYPE_CALLING){
				System.out.println("----拨号");
			}
			//自动挂断
			else if(oldState==CALL_TYPE_RING && currentState==CALL_TYPE_IDEL){							
				System.out.println("----自动挂断");
			}
			sqlUtil.updateState(currentState);
		}
		
	}
}
