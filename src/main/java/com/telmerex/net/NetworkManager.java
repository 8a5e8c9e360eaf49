/*
 * Sends command objects to a server as JSON POST requests through a Volley request queue and
 * reports each outcome to an Android Handler as MSG_BEGIN, MSG_END, MSG_ERROR or MSG_CACHE
 * messages. connector is the entry point. It wraps plain objects in AutoParserCommand and checks
 * connectivity. When offline it replays an unexpired Volley cache entry, and when the device has
 * no session yet it first runs a user-authorize command through UserAuthorHandler, which re-enters
 * connector with the original command once authorization succeeds. Responses update the shared
 * NetConfig values sid, sessionId and businessId, and later requests append them and sign with
 * them. The cmdXxx methods each fill one command's request fields and hand it to connector.
 */
package com.telmerex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.CmdGetFavoriteList;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.CmdGetRoot;
import com.telmerex.net.imusic.CmdGetText;
import com.telmerex.net.imusic.CmdGetUpdate;
import com.telmerex.net.imusic.CmdSearch;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.crbt.CmdCrLogff;
import com.telmerex.net.imusic.crbt.CmdCrModifyPassword;
import com.telmerex.net.imusic.crbt.CmdCrOpen;
import com.telmerex.net.imusic.crbt.CmdCrOpenOk;
import com.telmerex.net.imusic.crbt.CmdCrPresent;
import com.telmerex.net.imusic.crbt.CmdCrPresentOk;
import com.telmerex.net.imusic.crbt.CmdCrPurchase;
import com.telmerex.net.imusic.crbt.CmdCrPurchaseOk;
import com.telmerex.net.imusic.crbt.CmdCrSetDefault;
import com.telmerex.net.util.BASE64Encoder;
import com.telmerex.net.util.FileUtils;
import com.telmerex.net.util.NetInfoSharePrefer;
import com.telmerex.net.util.NetworkUtil;
import com.telmerex.net.util.SecurityUtil;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    /**
     * Created lazily by getInstance; the nested UserAuthorHandler also reaches the manager through
     * getInstance.
     */
    private static NetworkManager networkManager;
    /**
     * Static and shared by all callers; set by init or by the first connector call, and used for
     * every system-service and config lookup.
     */
    public static  Context appContext = null;
    /**
     * Resolved reflectively by getUserAuthorizeService; when null, connector cannot authorize and
     * reports error -1 instead.
     */
    private IUserAuthorizeService userAuthorizeService;
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String LOADING_CACHE = "loading_cache";
    public IUserAuthorizeService getUserAuthorizeService() {
        if (userAuthorizeService == null) {
            // The class name comes from NetConfig and has a default. The instance is built through
            // its public no-argument constructor and cast to IUserAuthorizeService.
            String cfgClass = NetConfig.getStringConfig("user_authorize_service","com.fenberen.ishang.service.UserAuthorizeService");
            // An empty name logs and returns null without caching anything, so a later call tries
            // again.
            if(TextUtils.isEmpty(cfgClass)) {
                android.util.Log.e("NetworkManager","The CONFIG_USER_AUTHORIZE_SERVICE_CLASS item is null, have you initialized it before use any net commnd");
                return null ;
            }
            try {
                userAuthorizeService = (IUserAuthorizeService)Class.forName(cfgClass).newInstance();
            } catch (Exception e) {
                // A failed load leaves the field null, so the next call retries instead of keeping
                // the failure.
                e.printStackTrace(); 

            }
        }
        return userAuthorizeService;
    }

    /**
     * Synchronized so concurrent first callers share one instance; the constructor resolves the
     * authorize service right away.
     */
    public static synchronized NetworkManager getInstance() {
        if (networkManager == null) {
            networkManager = new NetworkManager();
        }
        return networkManager;

    }

    private NetworkManager() {

        userAuthorizeService = getUserAuthorizeService();
    }

    public static void init(Context context) {
        // Only the application context is kept, so the static field does not hold on to the
        // caller's Activity.
        appContext = context.getApplicationContext();
        // NetConfig is initialized here only when a network is available; otherwise connector
        // initializes it lazily before the first online request.
        if ( NetConfig.isNetworkConnectivity(appContext) && !NetConfig.isInit())
            NetConfig.init(appContext);

        RequestManager.init(appContext);
    }

    private void setResInfoToCommand(ICommand command,String resCode,String resInfo){
        if(command != null){
            // Stores the same code/info pair that goes into the error Bundle on the command as a
            // {resCode, resInfo} JSON object, so code that reads the command sees the same values.
            // A null command is ignored.
            JSONObject jsonRes = new JSONObject();
            try {
                jsonRes.put("resCode",resCode);
                jsonRes.put("resInfo",resInfo);
                command.setResResult(jsonRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one request end to end. Unparseable commands fail with -4. A NetworkHandler gets
     * setNetCommand and networkBegin before any network check, but plain Handlers get no begin
     * message. Offline requests use the cache or fail with -2. Mobile data may be refused with -3.
     * Requests without a valid session go through authorization first, and everything else is
     * signed and queued.
     */
    public void connector(final Context context,Object command,final Handler handler){
        if (appContext == null) {
            appContext =  context.getApplicationContext();
        }

        if(appContext == null ||  command == null){
            android.util.Log.e("NetworkManager","the network manager can't execute the connect process,");
            return ;
        }
        //命令解析
        final ICommand cmdObject ;
        // ICommand instances are used as they are. Any other object is wrapped, and if prepare
        // returns false the caller gets only the -4 error, with no begin message.
        if(command instanceof ICommand){
            cmdObject = (ICommand) command;
        }else{
            cmdObject = new AutoParserCommand(command);
            if(((AutoParserCommand)cmdObject).prepare()){

            }else{
                Log.error("connector canceled, can't parser the command object.");

                handleNetworkError(cmdObject, "-4", "无效请求", handler);
                return ;
            }
        }
        String key = null;
        try {
            // The key is taken before the per-request values below are appended, so the timestamp
            // and signature never change it; if hashing throws, the key stays null.
            key = getKey(cmdObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //网络处理开始
        if (handler instanceof NetworkHandler) {
            ((NetworkHandler) handler).setNetCommand(cmdObject);
            ((NetworkHandler) handler).networkBegin();
        }

        ConnectivityManager cnm = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cnm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so the request is queued rather
        // than served from cache.
        boolean isConnect = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        //无网络连接
        if (!isConnect) {
            // When offline, an unexpired cached response for the same key is delivered as if
            // fresh. Error -2 is sent only when there is no such entry.
            boolean hasCacheData =  getDatafromVolleyCache(appContext, cmdObject, handler, command, key);

            //没有网络缓存则提示错误
            if (!hasCacheData) {
                handleNetworkError(cmdObject, "-2", "无可用网络连接", handler);
            }
        } else if (!NetConfig.getBooleanConfig("mobileNetworkEnable", true)
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // With mobileNetworkEnable set to false (the default is true), a mobile connection is
            // refused with -3 and nothing is sent or read from cache.
            handleNetworkError(cmdObject, "-3", "仅限Wi-Fi联网", handler);
        } else {
            // Covers the case where init ran while offline and skipped NetConfig.init.
            if ( !NetConfig.isInit()) {
                NetConfig.init(appContext);
            }
            int sid = NetConfig.getIntConfig("sid", 0);
            Log.debug("-=-=-=-=-=-sid::::"+sid);
            String imsi = NetConfig.getIMSI(appContext);
            // A request goes straight out only if a nonzero sid is stored and the IMSI saved after
            // the last successful authorize matches the current one. The user_authorize command
            // itself always passes, otherwise authorizing would recurse. On a fresh install sid is
            // 0, so the first request triggers authorization.
            if ( (sid != 0 && NetInfoSharePrefer.getString(appContext, "imsi", "").equals(imsi))
                    || cmdObject.getCmdId().equalsIgnoreCase("user_authorize")) {
                //执行业务处理
                String networkType = NetworkUtil.getNetworkType(appContext);
                NetConfig.setConfig("networkType", networkType,false);
                cmdObject.appendReqParams("networkType", networkType);
                cmdObject.appendReqParams("sid", sid);
                cmdObject.appendReqParams("sessionId", NetConfig.getStringConfig("sessionId","0"));
                Log.debug(">>>>>>>> NetworkManager. append request params, command="+cmdObject.getMarkID()+" sessionId="+NetConfig.getStringConfig("sessionId","0"));
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
                Timestamp timestampe = new Timestamp(System.currentTimeMillis());
                String timestamp = df.format(timestampe);
                // The same timestamp string feeds the signature and is sent as the timestamp
                // parameter, so the two always match.
                String sign = getSign(appContext, timestamp);
                cmdObject.appendReqParams("sign", sign);
                cmdObject.appendReqParams("imsi", imsi);
                cmdObject.appendReqParams("timestamp", timestamp);
                cmdObject.appendReqParams("appChannelCode", NetConfig.getStringConfig("subChannelId", ""));
                cmdObject.appendReqParams("appVerCode", NetConfig.getStringConfig("clientVer", null));
                cmdObject.appendReqParams("newMemeberId", NetConfig.getStringConfig("newMemeberId", null));
                // getRequestParams is called again inside doVollery, so the body includes
                // everything appended above, while the cache key does not.
                doVollery(appContext,cmdObject, handler, command, key);
            } else if (getUserAuthorizeService() != null) {
                // The wrapper handler keeps the original command and handler so that, after the
                // authorize command succeeds, the original request is sent again through
                // connector.
                UserAuthorHandler uaHandler = getInstance()
                        .new UserAuthorHandler(appContext, cmdObject, handler);
                // The authorize command goes through this same connector; its cmdId is expected to
                // be user_authorize so it passes the session check above.
                getInstance().connector(appContext, getUserAuthorizeService().getCmdUserAuthorise(appContext), uaHandler);
            } else {
                // Reached only when there is no valid session and no authorize service could be
                // loaded.
                handleNetworkError(cmdObject, "-1", "网络请求出错", handler);
            }
        }
    }

    private String getKey(ICommand cmdObject) throws JSONException, Exception{
        // networkType and sessionId are removed before hashing, so switching between Wi-Fi and
        // mobile or receiving a new session does not change the key. The key is the MD5 of the
        // remaining JSON text.
        JSONObject json = new JSONObject(getRequestParams(cmdObject));
        json.remove("networkType");
        json.remove("sessionId");
        return SecurityUtil.getMD5String(json.toString());
    }


    /**
     * Builds a fresh command of the same class through its no-argument constructor and fills it
     * from CacheManager. Hits are sent as MSG_CACHE; misses and any failure send nothing.
     */
    private void getCacheData(final Context context,String key,final Handler handler,Object obj){
        if(key != null) {
            try {
                String name = obj.getClass().getName();
                // The target class needs a public no-argument constructor; the caller's object is
                // not reused.
                Object command = Class.forName(name).newInstance() ;
                final ICommand cmd ;
                if(command instanceof ICommand){
                    cmd = (ICommand) command;
                }else{
                    cmd = new AutoParserCommand(command);
                    if(( (AutoParserCommand)cmd).prepare()){

                    }else{

                        return ;
                    }
                }

                // The cache manager is loaded by name on every call. If the class is absent, the
                // exception is caught below and no message is sent.
                ICacheManager cacheMgr = (ICacheManager) Class.forName(
                        "com.telmerex.imusic.cache.CacheManager").newInstance();
                String  value =  cacheMgr.getStringCache(context, key);
                if (value != null) {
                    cmd.setResResult(value);
                    sendMsgToHandler(handler, NetworkHandler.MSG_CACHE, command);
                }
            } catch (Exception e) {
                e.printStackTrace() ;
            }
        }
    }

    /**
     * 保存数据缓存到缓存管理器
     */
    private boolean setCacheData(final Context context,String key,String value){
        // Only the three reflective exceptions are caught, and each one yields false. A
        // ClassCastException or an exception thrown by setStringCache reaches the caller.
        try {
            ICacheManager cacheMgr = (ICacheManager) Class.forName(
                    "com.telmerex.imusic.cache.CacheManager").newInstance();
            return cacheMgr.setStringCache(context, key, value);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Delivers a cached, unexpired response as if it had just arrived: MSG_END on success, or
     * MSG_ERROR with a resCode/resInfo Bundle. Any exception is swallowed and counts as no cache.
     */
    private boolean getDatafromVolleyCache(final Context context,final ICommand cmd,final Handler handler,Object command,final  String key) {
        //从网络缓存尝试获取数据
        boolean hasCache = false;
        try {
            // Reads Volley's own disk cache directly, keyed by the MD5 key from getKey.
            Cache.Entry entry = RequestManager.getRequestQueue(context).getCache().get(key);
            // An entry past its expiry is ignored even when present, so once it expires an offline
            // request falls through to the caller's error path.
            if (entry != null && !entry.isExpired()) {
                String Content_Encoding = entry.responseHeaders.get("Content-Encoding");
                Log.info("<<<<<< cache headers:"+Content_Encoding);
                String jsonString = null;
                // Gzip and deflate entries keep the compressed body, so they go through
                // getRealString. Other entries are decoded with the charset from the cached headers.
                if(Content_Encoding != null && (Content_Encoding.toLowerCase().equals("gzip") || Content_Encoding.toLowerCase().equals("deflate"))){
                    jsonString = JsonObjectRequest.getRealString(entry.data);
                    Log.info("<<<<<< cache jsonString（gzip）:"+jsonString);
                }else{
                    byte[] clonedata = entry.data.clone();
                    // HttpHeaderParser.parseCharset falls back to ISO-8859-1 when the cached
                    // Content-Type names no charset.
                    jsonString = new String(clonedata,HttpHeaderParser.parseCharset(entry.responseHeaders));
                    Log.info("<<<<<< cache jsonString:"+jsonString);
                }
                Log.info("<<<<<< cache cmd:"+cmd.getCmdId());
                // The cached body goes through the same isError check as a live response, so a
                // cached error payload is reported as MSG_ERROR.
                cmd.setResResult(jsonString);
                if (cmd.isError()) {
                    Log.info("<<<<<< cache  Error!!");
                    Bundle mData = new Bundle();
                    mData.putString("resCode", cmd.getResCode());
                    mData.putString("resInfo", cmd.getResInfo());
                    sendMsgToHandler(handler, NetworkHandler.MSG_ERROR, command,mData);
                } else {
                    sendMsgToHandler(handler, NetworkHandler.MSG_END, command);
                }
                // True even when MSG_ERROR was sent, so callers do not add a second, connectivity
                // error on top.
                hasCache = true;
            }
        } catch (Exception e) {
        }
        return hasCache;
    }

    private void doVollery(final Context context,final ICommand cmd,final Handler handler,final Object command,final String key) {
        try {
            String url = cmd.getHttpUrl() ;
            // Computed after connector appended sid, sign, timestamp and the other request values,
            // so these are part of the POST body.
            final String reqData = getRequestParams(cmd) ;
            Log.debug(">>>>>> Request--"+url+"--POST--"+cmd.getCmdId());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,url,key,reqData ,new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.debug("<<<<<< response "+cmd.getCmdId()+":"+response.toString());
                        // Session headers are stored before the result is checked, so sid and
                        // sessionId from an error response are still saved.
                        parserResHeader(response);

                        cmd.setResResult(response);
                        if (cmd.isError()) {
                            Log.debug("<<<<<< response  Error!!");
                            Bundle mData = new Bundle();
                            mData.putString("resCode", cmd.getResCode());
                            mData.putString("resInfo", cmd.getResInfo());
                            sendMsgToHandler(handler, NetworkHandler.MSG_ERROR, command,mData);
                        } else {

                            // Saving the IMSI after a successful authorize, together with the sid
                            // stored by parserResHeader, lets later requests skip authorization
                            // until the IMSI changes.
                            if (cmd.getCmdId().equalsIgnoreCase("user_authorize")) {
                                NetInfoSharePrefer.put(context, "imsi",
                                        NetConfig.getIMSI(context));
                            }

                            sendMsgToHandler(handler, NetworkHandler.MSG_END, command);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while applying the response turns into error -1 for the
                        // caller.
                        handleNetworkError(cmd, "-1", "网络请求出错", handler);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure, such as a timeout, no connection or an HTTP error
                    // status, lands here.
                    Log.debug("<<<<<< Response.ErrorListener "+cmd.getCmdId()+":"+error.getMessage());
                    android.util.Log.e("LOGIN-ERROR",error.getMessage(), error);
                    //连接服务器失败
                    boolean hasCache =  getDatafromVolleyCache(context, cmd, handler, command, key);

                    // A failed live request falls back to an unexpired cached response; error -1
                    // is sent only when none exists.
                    if (!hasCache)
                        handleNetworkError(cmd, "-1", "网络请求出错", handler);
                }
            });
            // Responses are cached so the offline and error fallbacks have something to replay.
            jsonRequest.setShouldCache(true);
            /**
             * 设置请求超时时间，重试次数maxNumRetries=1,退火乘数=1f
             */

            //如果cmd为特殊的可以根据cmd.getCmdId()单独设置超时时间
            int timOut = NetConfig.getIntConfig("socketTimeout", 10000);
            // This command id gets 60000 ms instead of the configured timeout.
            if(cmd.getCmdId() != null && cmd.getCmdId().equals("cr_diy_edit_save")){//CR DIY编辑保存
                timOut = 60000;
                Log.debug(">>>>>> Reques "+cmd.getCmdId()+", timOut="+5000);
            }
            // One retry with a backoff multiplier of 1: with the default 10000 ms, the first
            // attempt waits 10000 ms and the retry waits 10000 + 10000 × 1 = 20000 ms.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timOut, 1, 1f));
            RequestManager.getRequestQueue(context).add(jsonRequest);
        } catch (Exception e1) {
            e1.printStackTrace();
            // Errors while building or queuing the request, including reading a File parameter,
            // become error -1, and nothing is queued.
            handleNetworkError(cmd, "-1", "网络请求出错", handler);
        }
    }


    private String getRequestParams(ICommand cmd) throws Exception{
        // Values are replaced in this map in place, so File and byte-array parameters are already
        // Base64 strings the next time it is read.
        Map<String, Object> requestParams = cmd.getReqData();

        for (String key : requestParams.keySet()) {
            Object value = requestParams.get(key);
            // Null values are skipped here and are dropped later by putOpt, so they never appear
            // in the JSON.
            if (value == null) {

                continue;
            }
            // A File parameter is sent as the Base64 text of its whole contents.
            if (value instanceof File) {
                BASE64Encoder base64 = new BASE64Encoder();
                String b64 = base64
                        .encode(FileUtils.readFileToBytes((File) value));
                // Putting on a key that already exists only replaces the value, so the keySet
                // iteration is not disturbed.
                requestParams.put(key, b64);

                continue;
            }
            if (value.getClass().isArray()) {
                if (value.getClass().getComponentType() == byte.class
                        || value.getClass().getComponentType() == Byte.class) {
                    BASE64Encoder base64 = new BASE64Encoder();
                    // Boxed Byte[] arrays are converted to primitive bytes first; arrays of any
                    // other component type pass through unchanged.
                    String b64 = base64.encode(value instanceof byte[] ? (byte[]) value : GwHttpConnector.toPrimitiveBytes((Byte[]) value));
                    requestParams.put(key, b64);

                }
            }

        }
        // Dropping these two entries keeps them out of the request body and out of the cache key
        // hash.
        requestParams.remove("shadow$_klass_");
        requestParams.remove("shadow$_monitor_");
        return toJson(requestParams);
    }

    private  String toJson(Map<String,?> params) {
        // A null map gives a null body.
        if (params == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        Set<String> set = params.keySet();
        for (String string : set) {
            Object value = params.get(string);

            try {
                // putOpt ignores null keys and values. A value JSONObject rejects, such as a NaN
                // double, is printed and skipped while the other keys are still written.
                json.putOpt(string, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * 解析数据中的资源协议头
     *
     * @param jsonResponse
     */
    private void parserResHeader(final JSONObject jsonResponse) {

        // Keeps the sid, sessionId and businessId that connector and getSign read on later
        // requests.
        if (jsonResponse == null) {

            Log.error("can't parse result data,the data is null");
            return;
        }
        try {

            // All three fields share one try block, so a sid that cannot be read as an int also
            // skips the sessionId and businessId updates.
            if (jsonResponse.has("sid")) {
                int sid = jsonResponse.getInt("sid");

                // A sid of 0 is never stored, so it cannot clear an existing session.
                if (sid != 0) {
                    if (sid != NetConfig.getIntConfig("sid", 0)) {//sid不相同
                        NetConfig.setConfig("sid", sid, true);
                    }

                }
            }
            if (jsonResponse.has("sessionId")) {
                String strSessionId = jsonResponse.getString("sessionId");
                // The stored default is "0", so any real sessionId differs from it the first time
                // and is saved.
                if (strSessionId != null && !strSessionId.equals(NetConfig.getStringConfig("sessionId", "0")))
                    NetConfig.setConfig("sessionId", strSessionId,false);
            }
            if (jsonResponse.has("businessId")) {
                // businessId 0 is stored whenever the saved value differs, unlike sid.
                int businessId = jsonResponse.getInt("businessId");
                if (NetConfig.getIntConfig("businessId", 0) != businessId)
                    NetConfig.setConfig("businessId", businessId,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 获取服务器交互数据的签名
     */
    public  String  getSign(Context context, String timestamp) {
        // Uses the sid stored at call time, so a sid just received in a response changes the next
        // signature.
        int sid = NetConfig.getIntConfig("sid", 0);

        // With sid 0 the signed string has the form APP_KEY_0_timestamp_IMSI.
        String str = APP_KEY + "_" + sid + "_" + timestamp + "_" + NetConfig.getIMSI(context);
        // HMAC-SHA1 over the joined string, then MD5 of that result, gives the value sent as the
        // sign parameter.
        String mac = SecurityUtil.hash_hmac ("HmacSHA1", str, "YOUR_HMAC_SECRET");
        return SecurityUtil.getMD5String(mac);
    }

    /**
     * Receives the results of the authorize command in place of the caller's handler and passes
     * them on to the original handler. As an inner class it uses the manager's
     * userAuthorizeService.
     */
    public class UserAuthorHandler extends NetworkHandler {

        /**
         * The caller's handler, which gets the begin, the error, or the final results of the
         * re-sent request.
         */
        private Handler originalHandler;
        /**
         * The command that was waiting for authorization; an AutoParserCommand is unwrapped before
         * it is re-sent.
         */
        private ICommand originalCmd;

        public UserAuthorHandler(Context context, ICommand cmd,
                                 Handler handler) {
            super(context);
            originalHandler = handler;
            originalCmd = cmd;
        }

        @Override
        protected void networkBegin() {
            // Forwards "begin" (MSG_BEGIN) to the caller's handler, so the caller sees one begin even
            // though the authorize call runs first.
            sendMsgToHandler(originalHandler, NetworkHandler.MSG_BEGIN, null);
        }

        @Override
        protected void networkError(Object cmdObj,String resCode, String resInfo) {
            // Marks the session unauthenticated. Unlike handleNetworkError, the caller gets
            // MSG_ERROR with the resInfo string as obj and no Bundle.
            NetConfig.setConfig("isAuthenticated", false,false);
            sendMsgToHandler(originalHandler, NetworkHandler.MSG_ERROR, resInfo);
        }

        @Override
        protected void networkEnd(Object cmdObj) {
            // By the time MSG_END arrives for the authorize command, doVollery has already stored
            // the response's sid and the IMSI. The re-sent request therefore passes the session
            // check, provided the server returned a nonzero sid.
            NetConfig.setConfig("isAuthenticated", true,false);
            if(cmdObj instanceof CmdUserAuthorize){
                try {
                    // Failures while parsing the authorize result are printed, and the original
                    // request is still re-sent.
                    userAuthorizeService.parserCmdUserAuthorize(context,
                            (CmdUserAuthorize) cmdObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The raw object is passed back so connector wraps and prepares it again.
            if(originalCmd instanceof AutoParserCommand){
                NetworkManager.getInstance().connector(
                        context, ((AutoParserCommand)originalCmd).getCmdObject(), originalHandler);
            }else{
                NetworkManager.getInstance().connector(
                        context, originalCmd, originalHandler);
            }


        }

    }

    /**
     * A null handler means results are dropped silently.
     */
    private void sendMsgToHandler(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * The handler gets MSG_ERROR with the code and message in a Bundle and also stored on the
     * command. A parsed command is unwrapped, so msg.obj is always the object the caller passed
     * in.
     */
    private void handleNetworkError(ICommand cmd,String errorCode,String errorMsg,final Handler handler) {
        Bundle mData = new Bundle();
        mData.putString("resCode", errorCode);
        mData.putString("resInfo", errorMsg);
        // Stores the same code and message on the command so they can be read from it later.
        setResInfoToCommand(cmd, errorCode, errorMsg);
        Object rlt = cmd;
        if(cmd instanceof AutoParserCommand){
            rlt = ((AutoParserCommand)cmd).getCmdObject();
        }

        sendMsgToHandler(handler, NetworkHandler.MSG_ERROR,rlt,mData);
    }


    /**
     * Variant that also attaches a Bundle, used for errors that carry resCode and resInfo.
     */
    private void sendMsgToHandler(Handler handler, int what, Object obj,
                                  Bundle bundle) {

        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.obj = obj;
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
    public void cmdGetRoot(Context context,long onlineTime,long playCrTime,long playVidioTime,long playRingTime,long playAudiotime, Handler handler) {
        // Sent with no request fields set; the handler receives the result.
        CmdGetRoot cmd = new CmdGetRoot();
        connector(context,cmd,handler);
    }

    public void cmdGetRing(Context context,long resId,int resType,Handler handler) {
        // Each of the following methods fills the fields of one command's request object and hands
        // it to connector; results arrive on the handler.
        CmdGetRing cmd = new CmdGetRing();

        cmd.request.resId = resId;
        cmd.request.resType = resType;
        connector(context,cmd,handler);
    }

    public void cmdGetText(Context context,long resId,int resType,Handler handler) {
        CmdGetText cmd = new CmdGetText();
        cmd.request.resId = resId;
        cmd.request.resType = resType;
        connector(context,cmd,handler);
    }

    /**
     * type and maxRows are boxed, so callers can pass null.
     */
    public void cmdSearch(Context context,Integer type,String  key ,int pageNum,Integer maxRows,Handler handler) {
        CmdSearch cmd = new CmdSearch();
        cmd.request.type = type;
        cmd.request.key = key;

        cmd.request.pageNum = pageNum;
        cmd.request.maxRows = maxRows;

        connector(context,cmd,handler);
    }

    public void cmdFavorite(Context context,long resId,long panrentId,int resType,Handler handler) {
        CmdFavorite cmd = new CmdFavorite();

        cmd.request.resId = resId;
        cmd.request.parentId = panrentId;
        cmd.request.resType = resType ;
        connector(context,cmd,handler);
    }

    public void cmdDelFavorite(Context context,long resId,long parentId,byte resType,Handler handler) {
        CmdDelFavorite cmd = new CmdDelFavorite();
        cmd.request.resId = resId;
        cmd.request.parentId = parentId;
        cmd.request.resType = resType;
        connector(context,cmd,handler);
    }
    /**
     * pageNum and maxRows set the paging for the favorite list.
     */
    public void cmdGetFavorite(Context context,int resType,int pageNum,Integer maxRows,Handler handler) {
        CmdGetFavoriteList cmd = new CmdGetFavoriteList();

        cmd.request.resType = resType;
        cmd.request.pageNum = pageNum;
        cmd.request.maxRows = maxRows;
        connector(context,cmd,handler);
    }

    public void cmdCheckUpgrade(Context context,Handler handler){
        CmdGetUpdate cmd = new CmdGetUpdate();
        connector(context,cmd,handler);
    }


    public void cmdCrOpen(Context context,Handler handler){
        // Opening and purchasing are each split into two commands, one sent before the step and an
        // Ok variant sent after it.
        CmdCrOpen cmd = new CmdCrOpen();
        connector(context,cmd,handler);
    }

    public void cmdCrOpenOk(Context context,Handler handler){
        CmdCrOpenOk cmd = new CmdCrOpenOk();
        connector(context,cmd,handler);
    }

    public void cmdCrPurchase(Context context,long ringId,Handler handler){
        CmdCrPurchase cmd = new CmdCrPurchase();
        cmd.request.resId = ringId;
        connector(context,cmd,handler);
    }

    public void cmdCrPurchaseOk(Context context,long ringId,Handler handler){
        CmdCrPurchaseOk cmd = new CmdCrPurchaseOk();
        cmd.request.resId = ringId;
        connector(context,cmd,handler);
    }

    public void cmdCrPresent(Context context,long ringId,Handler handler){
        CmdCrPresent cmd = new CmdCrPresent();
        cmd.request.resId = ringId;
        connector(context,cmd,handler);
    }

    /**
     * Sends the ring as a present to the given phone number with a message and a nickname.
     */
    public void cmdCrPresentOk(Context context,long ringId,String phone,String message,String nickname,Handler handler){
        CmdCrPresentOk cmd = new CmdCrPresentOk();
        cmd.request.resId = ringId;
        cmd.request.phone = phone;
        cmd.request.message = message;
        cmd.request.nickName = nickname;
        connector(context,cmd,handler);
    }

    public void cmdCrMyPurchase(Context context,Handler handler){
        CmdCrList cmd = new CmdCrList();
        connector(context,cmd,handler);
    }

    //修改密码
    public void cmdCrModifyPassword(Context context,String oldPassword,String newPassword,Handler handler){
        // Both passwords are placed on the request as given.
        CmdCrModifyPassword cmd = new CmdCrModifyPassword();
        cmd.request.oldPassword = oldPassword;
        cmd.request.newPassword = newPassword;
        connector(context,cmd,handler);
    }

    //关闭彩铃
    public void cmdCrClose(Context context,String password, Handler handler){
        // The password is placed on the request as given.
        CmdCrLogff cmd = new CmdCrLogff();
        cmd.request.password = password;
        connector(context,cmd,handler);
    }

    //设置默认彩铃
    public void cmdCrSetDefault(Context context,long resId,int playmode, Handler handler){
        // Only resId is placed on the request.
        CmdCrSetDefault cmd = new CmdCrSetDefault();
        cmd.request.resId = resId;
        connector(context,cmd,handler);
    }

}
