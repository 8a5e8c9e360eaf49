/*
 * Keeps one in-memory UserInfo for the signed-in member, persists it as JSON in SPUtil under
 * "userinfo" and restores it from there on first access. setUserInfo merges incoming fields into
 * the cached object, saves them, stores the member id in NetConfig, sends the UPDATE_USERINFO
 * broadcast, notifies weakly held listeners and, when the member id changes, logs in to the chat
 * SDK. logout and pullBlackUser send network commands, and logout feeds its response back through
 * setUserInfo. toJSONObject is a reflective serializer that produces the persisted form.
 */
package com.fenberen.ishang.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Badge;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdNewMemberLogout;
import com.telmerex.net.imusic.newcmd.CmdUserPullBlack;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.chat.utils.YWLoginHelper;
import com.fenberen.ishang.chat.utils.YWUserProfileHelper;
import com.fenberen.ishang.event.ChatSDKLoginSucceedEvent;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInfo 单例一直保存在内存中
 */
public class UserInfoManager {

    /**
     * getInstance creates this lazily without locking; all callers share the one instance.
     */
    private static UserInfoManager instance;
    /**
     * This is null until setUserInfo runs or getUserInfo loads a saved copy; isLogin, isBlack and
     * isCurrentUser read it directly without loading.
     */
    private UserInfo userInfo;
    
    public static boolean userChanged = false;

    /**
     * Listeners are held weakly, so registering does not keep one alive; entries whose listener
     * was collected stay in the list but are skipped.
     */
    private static List<WeakReference<OnUserInfoChangeListener>> userInfoChangeListener = new ArrayList<WeakReference<OnUserInfoChangeListener>>();
    
    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void setUserInfo(UserInfo usInfo) {
        // A null argument is logged and ignored, so cached, saved and broadcast state stay
        // unchanged.
        if (usInfo == null) {
            Log.e("UserInfoManager", ">>>>setUserInfo usInfo is NULL");
            return;
        }

        if (userInfo == null) {
            // The object is created once; later calls overwrite its fields, so references already
            // returned by getUserInfo see the new values.
            userInfo = new UserInfo();
        }

        // Only the fields listed here are copied; any other field of the cached object keeps its
        // old value.
        userInfo.age = usInfo.age;
        userInfo.mobileSource = usInfo.mobileSource;
        userInfo.userimg = usInfo.userimg;
        userInfo.newMemeberId = usInfo.newMemeberId;
        userInfo.mobile = usInfo.mobile;
        userInfo.nickName = usInfo.nickName;
        userInfo.birthday = usInfo.birthday;
        userInfo.headImage = usInfo.headImage;
        userInfo.signature = usInfo.signature;
        userInfo.memberType = usInfo.memberType;
        userInfo.email = usInfo.email;
        userInfo.province = usInfo.province;
        userInfo.city = usInfo.city;
        userInfo.address = usInfo.address;
        userInfo.sex = usInfo.sex;
        userInfo.constellation = usInfo.constellation;
        userInfo.type = usInfo.type;
        userInfo.userId = usInfo.userId;
        userInfo.userAccount = usInfo.userAccount;
        userInfo.gender = usInfo.gender;
        userInfo.member = usInfo.member;
        userInfo.loginAccountId = usInfo.loginAccountId;
        userInfo.bigHeadImage = usInfo.bigHeadImage;
        userInfo.thirdAccountType = usInfo.thirdAccountType;
        userInfo.thirdAccountId = usInfo.thirdAccountId;
        userInfo.playTimes = usInfo.playTimes;
        userInfo.voiceSignature = usInfo.voiceSignature;
        userInfo.userLevel = usInfo.userLevel;
        userInfo.isblack = usInfo.isblack;

        // This saves the incoming object rather than the merged cache; String.format("%s", ...)
        // yields the key "userinfo", the same key getOldUserInfo reads.
        SPUtil.setConfig(String.format("%s", "userinfo"), toJsonStr(usInfo));

        NetConfig.setConfig(IShangApplication.getInstance(), "newMemeberId", usInfo.newMemeberId, true);
        IShangApplication.getInstance().getApplicationContext().sendBroadcast(new Intent("UPDATE_USERINFO"));
        // Listeners get the merged cached object after the save and the broadcast.
        notifyUserInfoChangeListener(userInfo);

        System.out.println("===>>> usInfo.newMemeberId:"+usInfo.newMemeberId);
        // The chat login runs only for a real id that differs from the last id that logged in
        // successfully; a repeat call with the same id skips it, and a failed login leaves
        // lastUserId unchanged so the next call tries again.
        if(!TextUtils.isEmpty(usInfo.newMemeberId) && !"null".equals(usInfo.newMemeberId) && 
                !usInfo.newMemeberId.equals(YWLoginHelper.lastUserId)){
            YWLoginHelper.getInstance().initIMKit(usInfo.newMemeberId, YWLoginHelper.APP_KEY);
            final YWIMKit mIMKit = YWLoginHelper.getInstance().getIMKit();
            YWUserProfileHelper.initProfileCallback();
            IYWLoginService loginService = mIMKit.getLoginService();
            // The member id is passed as both login arguments.
            YWLoginParam loginParam = YWLoginParam.createLoginParam(usInfo.newMemeberId, usInfo.newMemeberId);
            loginService.login(loginParam, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    System.out.println("===>>>YW 登录成功...."+result);
                    YWLoginHelper.lastUserId = usInfo.newMemeberId;
                    EventBus.getDefault().post(new ChatSDKLoginSucceedEvent());
                }
                
                @Override
                public void onProgress(int progress) {}
                
                @Override
                public void onError(int errCode, String description) {
                    System.out.println("===>>>YW 登录失败....errCode:"+errCode+" description:"+description);
                }
            });
        }
    }

    /**
     * 注销
     */
    public void logout() {
        CmdNewMemberLogout cmd = new CmdNewMemberLogout();
        // The logout response carries user info that goes through setUserInfo, so storage, the
        // broadcast, listeners and the chat check update just as they do on login.
        NetworkManager.getInstance().connector(IShangApplication.getInstance(), cmd, new QuietHandler(IShangApplication.getInstance()) {
            @Override
            protected void networkEnd(Object transObj) {
                ToastUtil.showToast("已注销登录");
                CmdNewMemberLogout cmd = (CmdNewMemberLogout)transObj;
                // If the response has no result, setUserInfo ignores the null and the previous
                // user stays cached.
                setUserInfo(cmd.response.result);
            }
            @Override
            protected void networkError(Object transObj, String resCode, String resInfo) {
                // This shows the server message or a fixed text; the cached user is not changed on
                // error.
                ToastUtil.showToast(resInfo != null ? resInfo : "注销登录异常");
            }
        });
    }
    
	private List<Badge> copyBadges(List<Badge> badges) {
		List<Badge> badList = new ArrayList<Badge>();
		if (badges != null) {
			for (Badge badge : badges) {
				Badge temp = new Badge();
				temp.id = badge.id;
				temp.name = badge.name;
				temp.pic = badge.pic;
				temp.isLight = badge.isLight;
				temp.desc = badge.desc;
				badList.add(temp);
			}
		}
		return badList;
	}

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            // This loads the saved copy; if nothing was saved, the field stays null and the next
            // call tries again.
            userInfo = getOldUserInfo();
        }
        return userInfo;
    }
    
    /**
     * userInfo.newMemberId是否为NULL
     */
    public boolean isLogin(){
    	// This is false until the user info has been set or loaded through getUserInfo; a member
    	// id equal to "null" in any letter case also counts as logged out.
    	boolean isLogin = false;
    	if(userInfo != null
    			&& userInfo.newMemeberId != null 
    			&& !userInfo.newMemeberId.toLowerCase().equals("null")){
    		isLogin = true;
    		System.out.println("userInfo.newMemeberId-=-=-=-:"+userInfo.newMemeberId);
    	}
    	return isLogin;
    }

    /**
     * userInfo.isblack == 1 是否为黑名单
     */
    public boolean isBlack(){
        // Only the value 1 counts as blacklisted.
        return userInfo != null && userInfo.isblack == 1;
    }
    
    /**
     * 是否为当前登录用户
     * @param newMemberId
     */
    public boolean isCurrentUser(String newMemberId){
    	boolean isCurrent = false;
    	try {
			// Unlike isLogin, "null" is matched case-sensitively here; any exception, including
			// one from a missing cached user, is printed and gives false.
			if(newMemberId != null && !newMemberId.equals("null") && newMemberId.equals(userInfo.newMemeberId)){
				isCurrent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return isCurrent;
    }

    private UserInfo getOldUserInfo() {
        UserInfo usInfo = null;
        String usJson = SPUtil.getStringConfig(String.format("%s", "userinfo"), null);
        if (usJson != null) {
            usInfo = new UserInfo();
            try {
                // If parsing throws, the partly filled UserInfo is still returned rather than
                // null.
                usInfo.fromJSON(new JSONObject(usJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no saved user, the sid config is reset to 0 and null is returned.
            NetConfig.setConfig("sid", 0, true);
        }

        return usInfo;
    }

    /**
     * 手动拉黑
     * 
     * @param memberId 用户id
     */
    public void pullBlackUser(Context context, String memberId) {
        CmdUserPullBlack cmdUserPullBlack = new CmdUserPullBlack();
        // The request carries only the target member id; the result is reported by toast and no
        // local state changes.
        cmdUserPullBlack.request.userMid = memberId;
        NetworkManager.getInstance().connector(context, cmdUserPullBlack, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object transObj) {
                CmdUserPullBlack cmd = (CmdUserPullBlack) transObj;
                if (!TextUtils.isEmpty(cmd.response.resInfo)) {
                    ToastUtil.showLongToast(cmd.response.resInfo);
                } else {
                    ToastUtil.showToast("拉黑完成");
                }
            }

            @Override
            protected void networkError(Object transObj, String resCode, String resInfo) {
                // The base handling runs first, then a long toast shows the server message when
                // one is given.
                super.networkError(transObj, resCode, resInfo);
                if (!TextUtils.isEmpty(resInfo)) {
                    ToastUtil.showLongToast(resInfo);
                }
            }
        });
    }

    public void setOnUserInfoChangeListener(OnUserInfoChangeListener listener) {
        // The list itself is the lock for register, notify and remove, so concurrent calls run one
        // at a time.
        synchronized (userInfoChangeListener) {
            boolean isExist = false;
            for (WeakReference<OnUserInfoChangeListener> refListener : userInfoChangeListener) {
                // Listeners are compared by identity, so registering the same listener twice keeps
                // one entry.
                if (refListener.get() != null && refListener.get() == listener) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                userInfoChangeListener.add(new WeakReference<OnUserInfoChangeListener>(listener));
            }
        }
    }

    public void notifyUserInfoChangeListener() {
        notifyUserInfoChangeListener(getUserInfo());
    }

    public void notifyUserInfoChangeListener(UserInfo userInfo) {
        // Listeners run synchronously on the caller's thread while the lock is held, so change()
        // must not register or remove listeners, because the list is being iterated.
        synchronized (userInfoChangeListener) {
            for (WeakReference<OnUserInfoChangeListener> refListener : userInfoChangeListener) {
                OnUserInfoChangeListener listener = refListener.get();
                if (listener != null) {
                    listener.change(userInfo);
                }
            }
        }
    }

    public void removeUserInfoChangeListener(OnUserInfoChangeListener listener) {
        synchronized (userInfoChangeListener) {
            for (WeakReference<OnUserInfoChangeListener> refListener : userInfoChangeListener) {
                if (refListener.get() != null && refListener.get() == listener) {
                    // Breaking right after the removal ends the for-each before it advances over
                    // the changed list; only the first matching entry is removed.
                    userInfoChangeListener.remove(refListener);
                    break;
                }
            }
        }
    }

    public interface OnUserInfoChangeListener {
        void change(UserInfo userInfo);
    }

    public String toJsonStr(Object obj) {
        JSONObject json = toJSONObject(obj);
        return json == null ? null : json.toString();
    }
    

    public JSONObject toJSONObject(Object obj) {
        JSONObject json = new JSONObject();

        try {
            // getFields returns public fields only, including inherited ones, so non-public fields
            // are never written.
            Field[] fields = obj.getClass().getFields();

            for (Field f : fields) {
                boolean isStatic = Modifier.isStatic(f.getModifiers());
                boolean isFinal = Modifier.isFinal(f.getModifiers());

                // Only fields that are both static and final are skipped; a public static
                // non-final field is written like an instance field.
                if (isStatic && isFinal) {
                    continue;
                }

                Object fObj = f.get(obj);
                // Null fields are left out instead of being written as JSON null.
                if (fObj == null) {
                    continue;
                }

                // Strings and these boxed types are stored unchanged; for example, an Integer
                // field holding 25 is written as 25 under the field's name.
                if (fObj instanceof String || fObj instanceof Long || fObj instanceof Integer
                        || fObj instanceof Double || fObj instanceof Float || fObj instanceof Boolean) {
                    json.put(f.getName(), fObj);
                } else if (fObj instanceof List) {
                    List<?> list = (List<?>) fObj;
                    JSONArray array = new JSONArray();
                    // Each element is converted by recursion and added as a JSON object.
                    for (Object o : list) {
                        JSONObject oobj = toJSONObject(o);
                        if (oobj != null) {
                            array.put(oobj);
                        }
                    }
                    json.put(f.getName(), array);
                } else {
                    // Any other value becomes a nested JSON object built the same way.
                    json.put(f.getName(), toJSONObject(fObj));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return json;
    }
}
