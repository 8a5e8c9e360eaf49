/*
 * Keeps one shared, in-memory copy of the user's color-ring state: the color-ring list, the
 * ring-box list, which ring is the current default, the play mode and the open flag.
 * getCRingFromService fetches the list through NetworkManager, copies the response into the fields
 * via setMyCRing, then tells every OnCringGetListener. deleteCRing, setDefaultCring and
 * setCringPlayMode each send one command, patch the cached fields on success, show a toast and
 * tell every OnCringEditListener. The two listener lists are separate, so a caller registers for
 * reads and edits independently.
 */
package com.fenberen.ishang.util;

import android.content.Context;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.crbt.CmdCrDelete;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.crbt.CmdCrSetDefault;
import com.telmerex.net.imusic.crbt.CmdCrSetPlaymode;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;

import java.util.ArrayList;
import java.util.List;

public class CRingManager {
	private static CRingManager instance;
	private List<ColorRing> crList;
	private List<RingBox> rbList;
	private String currName;
	private String currSinger;
	/**
	 * 0 when no cached item is the default, 1 when a color ring is, 2 when a ring box is; written
	 * by setMyCRing, the two list setters, deleteCRing and setDefaultCring.
	 */
	private int currType;
	/**
	 * Raw flag from the server; isCringOpen treats only the value 1 as open.
	 */
	private int isOpen;
	/**
	 * Starts at 1 until a list response or a successful setCringPlayMode replaces it.
	 */
	private int playModel = 1;
	/**
	 * getCRingFromService and setDefaultCring send their request only when the current time is at
	 * least 2000 ms past this value.
	 */
	private long oldTime;
	
	/**
	 * Created on first use; every caller then shares the same cache and listener lists.
	 */
	public static CRingManager getInstance(){
		if (instance == null) {
			instance = new CRingManager();
		}
		return instance;
	}
	
	public interface OnCringGetListener{
		void onGetCrListSuccess(CmdCrList.Response response);
		void onGetCrListError(String tip);
	}
	
	public interface OnCringEditListener{
		void onCringEditSuccess(cringEditType type, ColorRing cring, int playModel);
		void onCringEditError(cringEditType type, ColorRing cring, String resCode, String tip);
	}
	
	public enum cringEditType{
		setDefault,
		setPlayModel,
		delCring,
	}
	
	private CRingManager(){
	}
	
	private final ArrayList<OnCringEditListener> editListeners = new ArrayList<OnCringEditListener>();
	
	/**
	 * The contains check keeps a listener from being registered twice, so it gets one callback per
	 * event.
	 */
	public void addOnCringEditListener(OnCringEditListener edit){
		if (!editListeners.contains(edit)) {
			editListeners.add(edit);
		}
	}
	
	public void removeOnCringEditListener(OnCringEditListener edit){
		if (editListeners.contains(edit)) {
			editListeners.remove(edit);
		}
	}
	
	private final ArrayList<OnCringGetListener> listeners = new ArrayList<OnCringGetListener>();
	
	public void addOnCringGetListener(OnCringGetListener lis){
		if (!listeners.contains(lis)) {
			listeners.add(lis);
		}
	}
	
	public void removeOnCringGetListener(OnCringGetListener lis){
		if (listeners.contains(lis)) {
			listeners.remove(lis);
		}
	}
	
	/**
	 * Callbacks run in registration order; a listener that adds or removes listeners inside its
	 * callback makes this for-each throw ConcurrentModificationException.
	 */
	private void notifyEditError(cringEditType type, ColorRing cring, String code, String msg){
		for (OnCringEditListener ed : editListeners){
			ed.onCringEditError(type, cring, code, msg);
		}
	}
	
	private void notifyEditOk(cringEditType type, ColorRing cring, int playModel){
		for (OnCringEditListener ed : editListeners) {
			ed.onCringEditSuccess(type, cring, playModel);
		}
	}
	
	private void notifyListenersError(String msg){
		for (OnCringGetListener ocg : listeners){
			ocg.onGetCrListError(msg);
		}
	}
	
	private void notifyListenersOk(CmdCrList.Response response){
		for (OnCringGetListener ocg : listeners){
			ocg.onGetCrListSuccess(response);
		}
	}
	
	/**
	 * Order matters: type and name reset first, then a default color ring sets type 1, then a
	 * default ring box sets type 2. A response with default ring "A" and default box "B" ends with
	 * type 2 and name "B", while the singer stays A's.
	 */
	private void setMyCRing(CmdCrList crlist){
		setCurrentCRingType(0);
		setCurrentCRingName("彩铃");
		setMyCRingList(crlist.response.colorRingList);
		setMyRingBoxList(crlist.response.ringBoxList);
		setPlayModel(crlist.response.playmode);
		setCringOpen(crlist.response.isOpen);
		
	}
	
	/**
	 * Null input makes the cache null, not empty, so getMyRingBoxList can return null. Each box is
	 * copied into a new RingBox, but colorRingList is the same list object.
	 */
	private void setMyRingBoxList(List<RingBox> rbList){
		if (rbList == null) {
			this.rbList = null;
			return;
		}
		if (this.rbList == null) {
			this.rbList = new ArrayList<RingBox>();
		}
		this.rbList.clear();
		for (RingBox rbox : rbList){
			RingBox temp = new RingBox();
			temp.canUse = rbox.canUse;
			temp.colorRingId = rbox.colorRingId;
			temp.colorRingList = rbox.colorRingList;
			temp.isDefault = rbox.isDefault;
			temp.resId = rbox.resId;
			temp.resName = rbox.resName;
			temp.resType = rbox.resType;
			temp.resDesc = rbox.resDesc;
			temp.price = rbox.price;
			temp.validity = rbox.validity;
			temp.picture = rbox.picture;
			temp.visitCount = rbox.visitCount;
			
			this.rbList.add(temp);
			// If several boxes are marked default, the last one in the list sets the name.
			if (temp.isDefault) {
				setCurrentCRingType(2);
				setCurrentCRingName(temp.resName);
			}
		}
	}
	
	/**
	 * Same rules as the ring-box setter: null clears to null, items are copied, and the last
	 * default ring sets name, singer and type 1.
	 */
	private void setMyCRingList(List<ColorRing> setList){
		if (setList == null) {
			crList = null;
			return;
		}
		if (crList == null) {
			crList = new ArrayList<ColorRing>();
		}
		crList.clear();
		for (ColorRing cring:setList){
			ColorRing temp = new ColorRing();
			temp.canUse = cring.canUse;
			temp.colorRingId = cring.colorRingId;
			temp.isDefault = cring.isDefault;
			temp.resId = cring.resId;
			temp.resName = cring.resName;
			temp.resType = cring.resType;
			temp.resDesc = cring.resDesc;
			temp.price = cring.price;
			temp.singer = cring.singer;
			temp.validity = cring.validity;
			temp.zlurl = cring.zlurl;
			crList.add(temp);
			if (temp.isDefault) {
				setCurrentCRingType(1);
				setCurrentCRingName(temp.resName);
				setCurrentCRingSinger(temp.singer);
			}
		}
	}
	
	public List<ColorRing> getMyCRingList(){
		return crList;
	}
	
	public List<RingBox> getMyRingBoxList(){
		return rbList;
	}

	public void setCurrentCRingName(String name){
		currName = name;
	}
	
	public String getCurrentCRingName(){
		return currName;
	}
	
	private void setCurrentCRingSinger(String singer){
		currSinger = singer;
	}
	
	public String getCurrentCRingSinger(){
		return currSinger;
	}
	
	private void setCurrentCRingType(int type){
		currType = type;
	}
	
	public int getCurrentCRingType(){
		return currType;
	}
	
	/**
	 * A null flag keeps the previous value, so a response without it does not reset the open
	 * state.
	 */
	private void setCringOpen(Integer isOpen){
		if (isOpen != null) {
			this.isOpen = isOpen;
		}
	}
	
	public boolean isCringOpen(){
		return isOpen == 1;
	}
	
	/**
	 * Local state changes only in the success callback, after the server has confirmed the delete.
	 */
	public void deleteCRing(final Context context, final ColorRing cr){
		CmdCrDelete cmd = new CmdCrDelete();
		cmd.request.resId = cr.resId;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){
			
			@Override
			protected void networkEnd(Object cmdObj) {
				if (cr != null) {
					// Deleting the current default falls back to the generic name, an empty singer
					// and type 0.
					if (cr.isDefault) {
						setCurrentCRingName("彩铃");
						setCurrentCRingSinger("");
						setCurrentCRingType(0);
					}
					// Only the first matching item is removed; the break is required because
					// continuing a for-each after remove would throw
					// ConcurrentModificationException.
					for (ColorRing c : crList){
						if (c.resId == cr.resId) {
							crList.remove(c);
							break;
						}
					}
				}
				ToastUtil.showToast("彩铃删除成功!");
				notifyEditOk(cringEditType.delCring, cr, playModel);
			}
			
			@Override
			protected void networkError(Object cmdObj, String resCode,
					String resInfo) {
				// The ring's name is prefixed, so ring "Song" with error "failed" becomes "Song
				// failed".
				if (resInfo == null) {
					resInfo = "请求错误!";
				}
				if (cr != null) {
					resInfo = cr.resName + " " + resInfo;
				}
				ToastUtil.showToast(resInfo);
				notifyEditError(cringEditType.delCring, cr, resCode, resInfo);
			}
		});
	}
	
	private void setPlayModel(int model){
		playModel = model;
	}
	
	public int getPlayModel(){
		return playModel;
	}
	
	public void getCRingFromService(final Context context){
		long currTime = System.currentTimeMillis();
		if (currTime - oldTime >= 2000) {
			CmdCrList cmd = new CmdCrList();
			NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
				
				@Override
				protected void networkEnd(Object cmdObj) {
					if (cmdObj instanceof CmdCrList) {
						CmdCrList crlist = (CmdCrList)cmdObj;
						// The cache is filled before listeners run, so they can read the getters
						// inside their callback.
						setMyCRing(crlist);
						notifyListenersOk(crlist.response);
					}
				}
				
				@Override
				public void networkError(Object cmdObj, String resCode,
						String resInfo) {
					// Code 513 is passed to listeners as the message itself so they can tell it
					// apart; this method shows no toast for any error.
					if ("513".equals(resCode)) {
						notifyListenersError("513");
					} else {
						String errorText = "彩铃请求错误!";
						// The generic text is kept when the response carries no resInfo.
						if (cmdObj != null && cmdObj instanceof CmdCrList) {
							CmdCrList notifies = (CmdCrList)cmdObj;
							if (notifies.response.resInfo != null) {
								errorText = notifies.response.resInfo;
							}
						}
						notifyListenersError(errorText);
					}
				}
			});
		}
	}
	
	public void setDefaultCring(final Context context, final ColorRing cr){
		long currTime = System.currentTimeMillis();
		if (currTime - oldTime >= 2000) {
			CmdCrSetDefault cmd = new CmdCrSetDefault();
			cmd.request.resId = cr.resId;
			NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
				
				@Override
				protected void networkEnd(Object cmdObj) {
					// Only the current name, singer and type change; the isDefault flags in the
					// cached lists stay as they were.
					ToastUtil.showToast("默认彩铃设置成功");
					setCurrentCRingName(cr.resName);
					setCurrentCRingSinger(cr.singer);
					setCurrentCRingType(1);
					notifyEditOk(cringEditType.setDefault, cr, playModel);
				}
				
				@Override
				public void networkError(Object cmdObj, String resCode,
						String resInfo) {
					String errno;
					if (resInfo == null) {
						errno = "请求错误!";
					}else {
						errno = resInfo;
					}
					ToastUtil.showToast(errno);
					notifyEditError(cringEditType.setDefault, cr, resCode, errno);
				}
			});
		}
	}
	/**
	 * Not time-gated, and takes an optional listener of its own besides the registered ones.
	 */
	public void setCringPlayMode(Context context ,final int playModel, final OnCringEditListener onEdit){
		
		CmdCrSetPlaymode cmd  =new CmdCrSetPlaymode();
		cmd.request.playmode = playModel;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){

			@Override
			protected void networkEnd(Object cmdObj) {
				// The direct listener runs before the field is updated, so getPlayModel() inside
				// it still returns the old mode; if it is also registered, it is called twice.
				if (onEdit != null) {
					onEdit.onCringEditSuccess(cringEditType.setPlayModel, null, playModel);
				}
				CRingManager.this.playModel = playModel;
				ToastUtil.showToast("彩铃播放模式设置成功");
				notifyEditOk(cringEditType.setPlayModel, null, playModel);
			}
			
			@Override
			public void networkError(Object cmdObj, String resCode,
					String resInfo) {
				String errno;
				if (resInfo == null) {
					errno = "请求错误!";
				}else{
					errno = resInfo;
				}
				ToastUtil.showToast(errno);
				if (onEdit != null) {
					onEdit.onCringEditError(cringEditType.setPlayModel, null, resCode, errno);
				}
				notifyEditError(cringEditType.setPlayModel, null, resCode, errno);
			}
		
			
		});
		
		
	}
}
