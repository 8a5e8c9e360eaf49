/*
 * Builds xUtils RequestParams aimed at the configured httpUrl and pre-filled with the common body
 * fields that NetConfig and NetworkManager supply, so a caller adds only its method and business
 * fields. NetConfig is initialized on first use, and the current network type is written back into
 * it as a side effect.
 */
package com.fenberen.ishang.ugc.utils;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.ishang.IShangApplication;

import org.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 不经 NetworkManager.connector 的表单请求（ugc 上传、mp42gif）所用的公共参数
 */
public class CommandRequestUtil {

    /**
     * 地址为配置 httpUrl；带上 connector 给每个请求附加的同一组参数（协议头字段、sid、sessionId、
     * imsi、timestamp 及其签名、联网方式、渠道、版本、用户id）。method 及业务字段由调用方再加。
     */
    public static RequestParams getGeneralRequestParams(IShangApplication context) {
        if (!NetConfig.isInit()) {
            NetConfig.init(context);
        }
        // An unset httpUrl gives an empty address.
        RequestParams params = new RequestParams(NetConfig.getStringConfig("httpUrl", ""));
        // 与 NetworkManager 一致：签名用的 timestamp 就是发出去的那个
        String timestamp = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        String networkType = NetworkUtil.getNetworkType(context);
        NetConfig.setConfig("networkType", networkType, false);
        add(params, "protocolCode", NetConfig.getStringConfig("protocolCode", "0"));
        add(params, "format", NetConfig.getStringConfig("format", "json"));
        add(params, "networkType", networkType);
        // sid is stored as an int and sent as its decimal string, "0" when unset.
        add(params, "sid", String.valueOf(NetConfig.getIntConfig("sid", 0)));
        add(params, "sessionId", NetConfig.getStringConfig("sessionId", "0"));
        add(params, "imsi", NetConfig.getIMSI(context));
        add(params, "timestamp", timestamp);
        add(params, "sign", NetworkManager.getInstance().getSign(context, timestamp));
        add(params, "appChannelCode", NetConfig.getStringConfig("subChannelId", ""));
        // The null defaults here omit the field entirely when the config is unset.
        add(params, "appVerCode", NetConfig.getStringConfig("clientVer", null));
        add(params, "newMemeberId", NetConfig.getStringConfig("newMemeberId", null));
        return params;
    }

    /** 空值不发，同 connector 里的 putOpt */
    private static void add(RequestParams params, String key, String value) {
        // Only null is skipped; an empty string is still sent.
        if (value != null) {
            params.addBodyParameter(key, value);
        }
    }
}
