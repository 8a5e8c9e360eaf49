/*
 * Builds the user-authorize and get-mobile request commands from stored config and device data,
 * and applies an authorize response back into NetConfig and UserInfoManager.
 * parserCmdUserAuthorize copies server config, serializes the catalog lists to JSON strings,
 * records the newer-app entry and hands any returned member info to UserInfoManager.setUserInfo.
 * requestGetMobile sends the get-mobile command and, when it completes, writes a non-empty
 * returned number into the cached user info.
 */
package com.fenberen.ishang.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.net.IUserAuthorizeService;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMobile;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.UserInfo;
import com.igexin.sdk.PushManager;
import com.fenberen.ishang.util.DeviceUtil;
import com.fenberen.ishang.util.MD5Util;
import com.fenberen.ishang.util.NetworkUtil;
import com.fenberen.ishang.util.PhoneUtil;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class UserAuthorizeService extends IUserAuthorizeService {

    @Override
    public void parserCmdUserAuthorize(Context context, CmdUserAuthorize cmdUserAuthorize) {
        // A missing command or response leaves all stored config unchanged.
        if (cmdUserAuthorize == null || cmdUserAuthorize.response == null) {
            return;
        }
        if (cmdUserAuthorize.response.config != null && cmdUserAuthorize.response.config.size() > 0) {
            Map<String, String> config = cmdUserAuthorize.response.config;
            // Each server key is written as received; keys set later in this method, such as
            // topCatalogs or newerApp, override a server key with the same name.
            for (Iterator<String> it = config.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                NetConfig.setConfig(key, config.get(key), true);
                // 用于检测
                System.out.println("------------------------" + key + " = " + config.get(key));
            }
        }

        // 一级菜单
        JSONArray jsonTopCatalog = new JSONArray();
        if (cmdUserAuthorize.response.topCatalogs != null) {
            for (Catalog menuCatalog : cmdUserAuthorize.response.topCatalogs) {
                jsonTopCatalog.put(menuCatalog.toJSON(null));
            }
        }
        JSONArray jsonHomeTopCatalog = new JSONArray();
        if (cmdUserAuthorize.response.homeTopCatalogs != null) {
            for (Catalog menuCatalog : cmdUserAuthorize.response.homeTopCatalogs) {
                jsonHomeTopCatalog.put(menuCatalog.toJSON(null));
            }
        }
        // Both lists are written every time, so a list absent from the response replaces the
        // stored one with "[]".
        NetConfig.setConfig("topCatalogs", jsonTopCatalog.toString(), true);
        NetConfig.setConfig("homeTopCatalogs", jsonHomeTopCatalog.toString(), true);

        NetConfig.setConfig("classifyCatalog", cmdUserAuthorize.response.classifyCatalog, true);

        // An empty string is written when the response has no newerApp, so an earlier value does
        // not survive; unlike the other keys, this one is written with false as the last argument.
        if(cmdUserAuthorize.response.newerApp != null) {
            NetConfig.setConfig("newerApp", cmdUserAuthorize.response.newerApp.toJson(), false);
        } else {
            NetConfig.setConfig("newerApp", "", false);
        }
        
        // Member info is applied only when present; when it is absent, the current user stays as
        // it is.
        UserInfo userInfo = cmdUserAuthorize.response.newMemberInfo;
        if(userInfo != null){
            Log.i("", "-=-=-=-=-=-UserAuthorizeService setUserInfo...");
            UserInfoManager.getInstance().setUserInfo(userInfo);
        }
    }

    @Override
    public CmdUserAuthorize getCmdUserAuthorise(Context context) {
        // The method returns null when context is null, so callers must check the result.
        CmdUserAuthorize cmd = null;
        if (context == null) {
            Log.e("UserAuthorizeService", "Can not get the user authorize " + "command,the context is null");
        } else {
            cmd = new CmdUserAuthorize();

            // Most request fields come from NetConfig, with null, 0 or "" as the default when a
            // key is unset.
            cmd.request.ua = NetConfig.getStringConfig("ua", null);
            cmd.request.screenWidth = NetConfig.getIntConfig("screenWidth", 0);
            cmd.request.screenHeight = NetConfig.getIntConfig("screenHeight", 0);
            cmd.request.serviceCode = NetConfig.getStringConfig("serviceCode", "");
            cmd.request.clientVer = NetConfig.getStringConfig("clientVer", null);
            // Both request builders in this class send platformId 3.
            cmd.request.platformId = 3;

            cmd.request.imei = NetConfig.getIMEI(context);
            cmd.request.imsi = PhoneUtil.getInstance(context).getIMSI();
            cmd.request.channelId = NetConfig.getStringConfig("channelId", "");
            cmd.request.subChannelId = NetConfig.getStringConfig("subChannelId", "");
            // A non-empty channel read from the installed package overrides the stored
            // subChannelId and is saved back for later requests.
            ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context);
            if (channelInfo != null) {
                String subChannelId = channelInfo.getChannel();
                if (!TextUtils.isEmpty(subChannelId)) {
                    cmd.request.subChannelId = subChannelId;
                    NetConfig.setConfig("subChannelId", subChannelId, true);
                }
            }
            cmd.request.channelPassword = NetConfig.getStringConfig("channelPassword", "");
            cmd.request.networkType = NetworkUtil.getNetworkType(context);
            cmd.request.msid = "";

            cmd.request.softVersion = Build.VERSION.RELEASE;
            // The result has the form "http.agent=<agent> model=<model> manufacturer=<maker>",
            // built from the system property and Build fields.
            cmd.request.appdata = "http.agent=" + System.getProperty("http.agent") + " model=" + Build.MODEL
                    + " manufacturer=" + Build.MANUFACTURER;
            // This is null when the package lookup fails.
            cmd.request.clientMD5 = getInstalledPackage(context);
            cmd.request.cpu = Build.CPU_ABI;

            cmd.request.cid = PushManager.getInstance().getClientid(context);
        }
        return cmd;
    }

    public CmdGetMobile getCmdGetMobile(Context context) {
        CmdGetMobile cmd = new CmdGetMobile();
        cmd.request.ua = NetConfig.getStringConfig("ua", null);
        PackageManager manager;
        PackageInfo info = null;
        try {
            manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            // clientVer is the installed version name; if the lookup throws, it stays at its
            // default and the command is still returned.
            cmd.request.clientVer = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The IMEI here comes from DeviceUtil, while the authorize request uses NetConfig.getIMEI.
        cmd.request.imei = DeviceUtil.getIMEI(context);
        cmd.request.imsi = PhoneUtil.getInstance(context).getIMSI();
        cmd.request.platformId = 3;
        return cmd;
    }

    public void requestGetMobile(Context context) {
        final CmdGetMobile cmdGetMobile = getCmdGetMobile(context);
        // The command object is captured so the callback can read its response after the request
        // completes.
        NetworkManager.getInstance().connector(context, cmdGetMobile, new QuietHandler(context) {

            @Override
            protected void networkEnd(Object transObj) {
                // An empty or missing number leaves the cached mobile unchanged.
                if (!TextUtils.isEmpty(cmdGetMobile.response.mobile)) {
                    UserInfoManager.getInstance().getUserInfo().mobile = cmdGetMobile.response.mobile;
                }
            }

        });
    }

    /**
     * 获取应用签名文件的信息
     */
    private String getInstalledPackage(Context context) {
        PackageManager manager;
        PackageInfo info = null;
        String text = null;
        try {
            manager = context.getPackageManager();
            // The package is looked up by its fixed name with signature data, not by
            // context.getPackageName().
            info = manager.getPackageInfo("com.fenberen.ishang", PackageManager.GET_SIGNATURES);
            // 取第一个签名
            text = MD5Util.getMD5String(info.signatures[0].toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return text;
    }

}
