/*
 * Caches the current user as a lazily created single instance. The user is loaded on first use,
 * either by reflection from a UserInfoUtil class when running in the com.fenberen.ishang package,
 * or by parsing a JSON string stored under "userinfo" through NetInfoSharePrefer. Nothing in the
 * class clears the cached user once it is set. The identity, login, VIP and member queries return
 * defaults while the cache is null, and otherwise read NetConfig keys such as "sid" and
 * "memberFlag", so getUserInfo must run first. Change listeners live in a static list of weak
 * references, and register, notify and remove all lock on that list.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;

import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.Badge;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetInfoSharePrefer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户信息管理类
 * 单例模式
 * 
 */
public class UserInfoManager {
	private UserInfo userInfo;
	public static boolean userChanged = false;
	private static UserInfoManager instance;
	public static final int MEMBER_GENERAL = 0;//普通会员
	public static final int MEMBER_SENIOR = 1;//高级会员
	public static final int MEMBER_DIAMOND = 2;//钻石会员
	public static final int VIP_LIGHT = 1;//浅色vip
	public static final int VIP_DARK = 2;//深色vip
	public static final int VIP_NOT = -1;//不享受vip
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UserInfoManager getInstance(){
		if(instance == null){
			instance=new UserInfoManager();
		}
		return instance;
	}
	
	/**
	 * Builds a new list of new Badge objects, copying the five fields one by one. A null input
	 * gives an empty list, not null.
	 */
	private List<Badge> copyBadges(List<Badge> badges){
		List<Badge> badList = new ArrayList<Badge>();
		if(badges != null){
			for(Badge badge: badges){
				Badge copy = new Badge();
				copy.id = badge.id;
				copy.name = badge.name;
				copy.pic = badge.pic;
				copy.isLight = badge.isLight;
				copy.desc = badge.desc;
				badList.add(copy);
			}
		}
		return badList;
	}
	
	// 通过反射从 ishang 应用中获取用户信息
	private UserInfo getIshangUserInfo() throws Exception{
		Class<?> util;
		Object userInfoUtil;
		// Loads UserInfoUtil by name, builds it with its no-argument constructor and calls its
		// public no-argument getUserInfo. Any failure along the way, such as a missing class, a
		// missing method or a wrong return type, is thrown to the caller.
		util = Class.forName("com.fenberen.ishang.util.UserInfoUtil");
		userInfoUtil = util.newInstance();
		Method method = util.getMethod("getUserInfo");
		return (UserInfo) method.invoke(userInfoUtil);
	}
	
	/**
	 * 获取当前用户
	 * @return
	 */
	public UserInfo getUserInfo(Context c){
		// A null result is not cached, so every later call tries the load again until it succeeds.
		// In the ishang branch, a reflection failure is printed and null is returned.
		if("com.fenberen.ishang".equals(c.getPackageName())){
			if(userInfo == null){
				try {
					userInfo = getIshangUserInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return userInfo;
		}else{
			if(userInfo == null){
				userInfo = getOldUserInfo(c);
			}
			return userInfo;
		}
	}
	
	/**
	 * 从本地sharepreference中获取用户
	 * @param c
	 * @return
	 */
	public UserInfo getOldUserInfo(Context c){
		// Reads through the application context. If the key is absent, "sid" is reset to 0 and
		// null is returned. If the JSON is malformed, the exception is printed and a UserInfo
		// object is still returned, not null.
		String usJson = NetInfoSharePrefer.getString(c.getApplicationContext(),"userinfo",null);
		UserInfo usInfo = null;
		if(usJson != null){
        	usInfo = new UserInfo();
			try {
				usInfo.fromJSON(new JSONObject(usJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			NetConfig.setConfig("sid", 0,true);
		}
		return usInfo;
	}
	
	/**
	 * 判断传入id 是否为当前用户
	 * @param loginAccountId
	 * @param userId
	 * @return
	 */
	public boolean isEqualToCurrentUser(long loginAccountId,long userId){
		// Matches on the first non-zero identifier of the cached user: loginAccountId, then
		// userId, then the stored "sid" compared with userId. For example, with a cached
		// loginAccountId of 0 and userId of 42, the call (7, 42) returns true. If all three are
		// zero, the result is false.
		if(userInfo == null){
			return false;
		}
		if(userInfo.loginAccountId != 0){
			return userInfo.loginAccountId == loginAccountId;
		}else if(userInfo.userId != 0){
			return userInfo.userId == userId;
		}else{
			int sid = NetConfig.getIntConfig("sid",0);
			if(sid != 0){
				return sid == userId;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * getVipType:获取有效期vip类型
	 */
	public int getVipType(){
		if(userInfo != null){
			// Returns VIP_LIGHT when "subscribeInSideSwitch" is 1 and "itingVip" or "iting4G" is
			// 1. Returns VIP_DARK when the switch is 1 and neither of the others is. Any other
			// switch value gives VIP_NOT.
			int hasVip = NetConfig.getIntConfig("itingVip",0);
			int has4G = NetConfig.getIntConfig("iting4G",0);
			int showHq = NetConfig.getIntConfig("subscribeInSideSwitch",0);
			if(showHq == 1){
				if(hasVip == 1 || has4G == 1){
					return VIP_LIGHT;
				}else{
					return VIP_DARK;
				}
			}else{
				return VIP_NOT;
			}
			
		}
		return VIP_NOT;
	}
	
	public int getMemberType(){
		if(userInfo != null){
			// Returns the raw "memberFlag" value without checking it against the MEMBER_
			// constants. An unset flag reads as 0, which is MEMBER_GENERAL.
			int userType = NetConfig.getIntConfig("memberFlag",0);
			return userType;
		}
		return MEMBER_GENERAL;
	}
	
	/**
	 * 判断当前是否为登录状态
	 * @return
	 */
	public boolean isLogin(){
		boolean flg;
		if(userInfo != null){
			int sid = NetConfig.getIntConfig("sid",0);
			// True only when both ids are non-zero and each differs from "sid". For example, sid
			// 0, loginAccountId 5 and userId 8 give true, while userId 0 gives false.
			if((userInfo.loginAccountId != 0 && userInfo.loginAccountId != sid)&&(userInfo.userId != 0 && userInfo.userId != sid)){
				flg = true;
			}else{
				flg = false;
			}
		}else{
			flg = false;
		}
		return flg;
	}
	
	/**
	 * Static, so it is shared by every instance. Weak references mean registering a listener does
	 * not keep it alive. Cleared references stay in the list and are skipped.
	 */
	private static List<WeakReference<OnUserInfoChangeListener>> userInfoChangeListener = new ArrayList<WeakReference<OnUserInfoChangeListener>>();
	public interface OnUserInfoChangeListener{
		/**
		 * 用户信息变化时回调
		 * 
		 * @param userInfo
		 */
		public void change(UserInfo userInfo);
	}
	
	/**
	 * 当前对象是被弱引用
	 * @param listener
	 */
	public void setOnUserInfoChangeListener(OnUserInfoChangeListener listener){
		synchronized (userInfoChangeListener) {
			boolean isExist = false;
			// Compares by identity, so the same listener object is added only once, while a
			// distinct but equal listener is added again.
			for(WeakReference<OnUserInfoChangeListener> refListener:userInfoChangeListener){
				if(refListener.get()!=null){
					if(refListener.get()==listener){
						isExist = true;
						break;
					}
				}
			}
			if(!isExist){
				userInfoChangeListener.add(new WeakReference<UserInfoManager.OnUserInfoChangeListener>(listener));
			}
		}
	}
	
	public void notifyUserInfoChangeListener(UserInfo userInfo){
		synchronized (userInfoChangeListener) {
			// Calls each live listener in registration order while holding the lock. It passes the
			// given userInfo, not the cached one.
			for(WeakReference<OnUserInfoChangeListener> refListener:userInfoChangeListener){
				OnUserInfoChangeListener listener = refListener.get();
				if(listener!=null){
					listener.change(userInfo);
				}
			}
		}
	}
	
	public void removeUserInfoChangeListener(OnUserInfoChangeListener listener){
		synchronized (userInfoChangeListener) {
			for(WeakReference<OnUserInfoChangeListener> refListener:userInfoChangeListener){
				if(refListener.get()!=null){
					if(refListener.get() == listener){
						// Leaving the loop right after the removal stops the for-each from
						// stepping on over the changed list, which would throw
						// ConcurrentModificationException.
						userInfoChangeListener.remove(refListener);
						break;
					}
				}
			}
		}
	}
}
