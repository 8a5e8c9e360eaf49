/*
 * Lists the current user's DIY works for batch deletion and renaming. getData fetches the works,
 * and InitData builds one Ctrl_BatchDiyList row per work in lincontainer and then clears
 * checkedList. From then on checkedList holds only the checked works. Row check changes update
 * checkedList and keep the select-all box in step, while the select-all box pushes its own state
 * onto every row. Delete sends the checked ids in one request and closes the screen on reply, and
 * rename changes the file on disk, its database row and the server name.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyDelNew;
import com.telmerex.net.imusic.CmdCrDiyGetMydiys;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagerPersonDiyActivity extends ProgressActivity {
	/**
	 * Intent extra key for the user id; when the extra is absent the request sends "0".
	 */
	public final static String EXTRA_USERID = "USERID";
	private CallBack mCallBack;
	private CheckBox rbcheck;
	private LinearLayout lincontainer;
	String userId;
	/** 是否可加载全选 */
	boolean isCanDoall = true;
	/**
	 * Holds the downloaded works until InitData has built the rows, and after that only the works
	 * whose row is checked.
	 */
	private List<DiyProduct> checkedList = new ArrayList<DiyProduct>();
	private Button btn_delete;
	private ImageView back_icon;
	private RelativeLayout titleRl;
	
	/**
	 * Passed to DIYManager.updateDiyName after a rename; any message it receives closes the
	 * progress opened by the rename dialog.
	 */
	Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closePregress();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_persion_diy_act);
		userId = getIntent().getStringExtra(EXTRA_USERID);
		lincontainer =  (LinearLayout) findViewById(R.id.lincontainer);
		back_icon = (ImageView) findViewById(R.id.imageview_diy_titlebar_back);
		titleRl = (RelativeLayout) findViewById(R.id.title_ll);
		rbcheck = (CheckBox) findViewById(R.id.rbcheck);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		rbcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// isCanDoall is cleared while a row changes the select-all box, so that change is
				// not pushed back onto every row; for example, with three rows checked, unchecking
				// one clears the box without unchecking the other two.
				if (isCanDoall) {
					int count = lincontainer.getChildCount();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							Ctrl_BatchDiyList ctr = (Ctrl_BatchDiyList) lincontainer
									.getChildAt(i);
							if (isChecked) {
								// Each row changed here fires its own listener from InitData,
								// which adds that work to checkedList or removes it; rows already
								// in the target state are left alone.
								if (!ctr.rbtncheck.isChecked()) {
									ctr.rbtncheck.setChecked(true);
								}
							} else {
								if (ctr.rbtncheck.isChecked()) {
									ctr.rbtncheck.setChecked(false);
								}
							}
						}

					}

				}
			}
		});
		mCallBack = new CallBack() {
			@Override
			public void updateName(DiyProduct diyProduct,
					TextView tv) {
				updatDiyProductName(diyProduct, tv);
			}
		};
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkedList == null || checkedList.size() == 0){
					AppUtils.showToast(ManagerPersonDiyActivity.this, "请先选择删除的歌曲");
					return;
				}
				// Joins the checked ids with "|", so ids 11, 12 and 13 become "11|12|13".
				String ids = new String();
				if (checkedList != null && checkedList.size() > 0) {
					for (DiyProduct p : checkedList) {
						if (!ids.equals("")) {
							ids = ids + "|" + p.diyId;
						} else {
							ids = "" + p.diyId;
						}
					}
				}
				deleteDIY(ids);
			}
		});
		findViewById(R.id.imageview_diy_titlebar_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		((TextView)findViewById(R.id.textview_diy_titlebar_title)).setText("管理作品");
		initTheme();
		getData();
	}
	
	private void initTheme() {
		// Theme 0 gives the red title bar and checkbox drawables; any other value gives the green
		// ones.
		if (DIYMainActivity.mTheme == 0) {
			titleRl.setBackgroundResource(R.color.iting_v2_red_bg);
			back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
			btn_delete.setTextColor(getResources().getColor(R.color.diy_main_color));
			rbcheck.setButtonDrawable(R.drawable.checkbox_diybatch_red);
		} else {
			titleRl.setBackgroundResource(R.color.diy_title_green_color);
			back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
			btn_delete.setTextColor(getResources().getColor(R.color.diy_title_green_color));
			rbcheck.setButtonDrawable(R.drawable.checkbox_diybatch_green);
		}
	}


	private void getData() {
		
		CmdCrDiyGetMydiys myDiy = new CmdCrDiyGetMydiys();
		// A missing user id is sent as "0", and the page number and row limit are both sent as 0.
		if(userId != null){
			myDiy.request.userId = userId;
		}else{
			myDiy.request.userId = "0";
		}
		myDiy.request.pageNum = 0;
		myDiy.request.maxRows = 0;
		NetworkManager.getInstance().connector(
				ManagerPersonDiyActivity.this, myDiy,
				new QuietHandler(ManagerPersonDiyActivity.this) {
					@Override
					protected void networkEnd(Object cmdObj) {
						if (cmdObj instanceof CmdCrDiyGetMydiys) {
							CmdCrDiyGetMydiys cmd = (CmdCrDiyGetMydiys) cmdObj;
							// The response list goes into checkedList, which is still empty from
							// construction, and InitData turns it into rows.
							checkedList.addAll(cmd.response.list);
							InitData();
						}
					}
					@Override
					protected void networkError(Object cmdObj, String resCode,
							String resInfo) {
						AppUtils.showToast(ManagerPersonDiyActivity.this, "数据加载失败！");
					}
				});
	}
	
	private void InitData() {
		if(checkedList == null || checkedList.size() == 0) return;

		for (final DiyProduct item : checkedList) {
			Ctrl_BatchDiyList newMusicCtrl = new Ctrl_BatchDiyList(this);
			newMusicCtrl.setData(item);
			newMusicCtrl.setCallBack(mCallBack);
			newMusicCtrl
					.SetCheckCliker(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								checkedList.add(item);
							} else {
								checkedList.remove(item);
							}
							// An unchecked row clears the select-all box; a checked row sets it
							// only when the row count equals checkedList's size. isCanDoall is
							// cleared around each change so that the box's own listener leaves the
							// rows alone.
							if (!isChecked) {
								isCanDoall = false;
								rbcheck.setChecked(false);
								isCanDoall = true;
							} else {
								if (lincontainer.getChildCount() == checkedList
										.size()) {
									isCanDoall = false;
									rbcheck.setChecked(true);
									isCanDoall = true;
								}
							}
						}
					});
			lincontainer.addView(newMusicCtrl);
		}
		// 列表加载完毕后清空，之后仅用于记录选中的作品
		checkedList.clear();
	}
	/**
	 * 删除作品
	 */

	private void deleteDIY(String diyId) {
		System.out.println("删除:" + diyId);
		showPregress("删除中....", true);
		CmdCrDiyDelNew del = new CmdCrDiyDelNew();
		del.request.diyId = diyId;
		NetworkManager.getInstance().connector(ManagerPersonDiyActivity.this,
				del, new QuietHandler(ManagerPersonDiyActivity.this) {
					@Override
					protected void networkEnd(Object cmdObj) {
						closePregress();
						if (cmdObj instanceof CmdCrDiyDelNew) {
							CmdCrDiyDelNew cmd = (CmdCrDiyDelNew) cmdObj;
							// A resInfo of "0" shows a success toast, any other non-empty text is
							// shown as it is, and an empty one shows nothing; the screen closes in
							// all three cases.
							if (cmd.response.resInfo.equals("0")) {
								AppUtils.showToast(ManagerPersonDiyActivity.this, "删除成功");
							} else if (!cmd.response.resInfo.equals("")) {
								AppUtils.showToast(ManagerPersonDiyActivity.this, cmd.response.resInfo);
							}
							finish();
						}
					}
					@Override
					protected void networkError(Object cmdObj, String resCode,
							String resInfo) {
						// On failure the screen stays open and the selection is kept.
						closePregress();
						AppUtils.showToast(ManagerPersonDiyActivity.this, "删除失败");
					}
				});
	}
	/**
	 * 重命名作品名称
	 */
	private void updatDiyProductName(final DiyProduct mDiyProduct,final TextView tv) {
		// The text field starts with the label's current text, with the cursor placed at its end.
		final View view = LayoutInflater.from(this).inflate(R.layout.cut_save_as, null);
		final EditText et = (EditText) view.findViewById(R.id.txtFileName);
		et.setText(tv.getText());
		et.setSelection(et.getText().length());
		DialogManager.showDialog(this, "重命名", "", view, "确定",
				new DialogManager.IClickListener() {
					
					@Override
					public boolean click(Dialog dlg, View view) {
						showPregress("改名中...", true);
						String newName = et.getText().toString().trim();
						// A name that is blank after trimming closes the progress, shows a toast
						// and returns false without dismissing the dialog.
						if (newName.equals(null) || newName.equals("")) {
							closePregress();
							AppUtils.showToast(ManagerPersonDiyActivity.this, "名称不能为空，请重新输入");
							return false;
						} else {
							newName = et.getText().toString().trim();
							String exName;
							File newFile ;
							// Type 3 gets a .wav name under the TTS path; every other type gets a
							// .mp3 name under the recording path.
							if(mDiyProduct.diyType==3){
							    exName = DIYManager.getInstance().makeRingtoneFilename(ManagerPersonDiyActivity.this, newName,".wav");
								newFile = new File(
										Settings.getTTSPath(ManagerPersonDiyActivity.this) + exName);
							}else{
								exName = DIYManager.getInstance().makeRingtoneFilename(ManagerPersonDiyActivity.this, newName,".mp3");
								
								newFile = new File(
										Settings.getRecordingPath(ManagerPersonDiyActivity.this) + exName);
							}
							// The old file name is read before the rename so the database row can
							// still be found by it.
							File oleFile = new File(mDiyProduct.diyUrl);
							String oldName = oleFile.getName();
							// Only diyUrl depends on the rename succeeding; the label, the
							// database row and the server name are updated either way.
							if (oleFile.renameTo(newFile)) {
								mDiyProduct.diyUrl = newFile.getPath();
							}
							tv.setText(newName);
							
							ContentValues cv = new ContentValues();
							cv.put("name", exName);
							// The row is keyed by the old file name, extension included, whatever the type.
							DIYCoRingTable.update(new IMusicDataBase(ManagerPersonDiyActivity.this).getReadableDatabase(), cv,
									"name=?", new String[] { oldName });
							// The server gets the trimmed newName, while the database row above
							// gets exName from makeRingtoneFilename.
							DIYManager.getInstance().updateDiyName(ManagerPersonDiyActivity.this, mDiyProduct.diyId, newName, updateHandler);
							
							dlg.dismiss();
							return true;
						}
					}
				}, "取消", new DialogManager.IClickListener() {

					@Override
					public boolean click(Dialog dlg, View view) {
						return true;
					}
				}, null);
	}
	
	/**
	 * Handed to each row through setCallBack; the implementation in onCreate opens the rename
	 * dialog for the given work and its label.
	 */
	public interface CallBack {
		void updateName(DiyProduct diyProduct,TextView tv);
	}
}
