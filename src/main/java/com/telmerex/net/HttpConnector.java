/*
 * Sends an ICommand to its server over HTTP with Apache HttpClient and writes the outcome back
 * into the same command object, which is also returned. connector picks get or post from the
 * command's connector type. Each of those builds a fresh client with timeouts from NetConfig,
 * executes the request, passes the response to parseResponse, and shuts the client down.
 * parseResponse reads a 200 body as JSON, saves sid, sessionId and businessId from it into
 * NetConfig through parserResHeader, and stores the raw text as the result. Most failures set a
 * network state code instead.
 */
package com.telmerex.net;

import com.telmerex.net.util.DataConvertUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * 底层数据传送协议处理接口,此处使用HTTP
 * 
 */
public class HttpConnector implements IConnector {

    @Override
    public ICommand connector(ICommand icommand) {
        // Only "POST" and "GET" are handled, compared case-sensitively; with any other type the
        // command comes back unchanged and no request is sent.
        if (icommand.getConnectorType().equals("POST")) {
            icommand = post(icommand);
        } else if (icommand.getConnectorType().equals("GET")) {
            icommand = get(icommand);
        }
        return icommand;
    }

    public ICommand get(ICommand icommand) {
        HttpClient httpClient = null;
        try {

            // The query string is appended as it is after "?", so a URL U with params x=1&y=2
            // becomes U?x=1&y=2; an empty params string still leaves a trailing "?".
            String uri = icommand.getHttpUrl() + "?" + icommand.getGETReqParams();

            Log.info(">>>>>>>>>> request--" + icommand.getConnectorType()
                    + "--" + icommand.getCmdId() + " >>>>>>>>>>\n" + uri);

            HttpGet httpRequest = new HttpGet(uri);

            HttpParams httpParameters = new BasicHttpParams();
            // Connect and read timeouts fall back to 5000 ms and 10000 ms when NetConfig holds no
            // value; post uses the same keys and defaults.
            HttpConnectionParams.setConnectionTimeout(httpParameters, NetConfig.getIntConfig("connectionTimeout",5000));
            HttpConnectionParams.setSoTimeout(httpParameters, NetConfig.getIntConfig("socketTimeout",10000));
            httpClient = new DefaultHttpClient(httpParameters);

            // Network errors thrown here are IOExceptions and land in the first catch below, which
            // sets state "-1".
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            // 解析服务器返回的结果
            parseResponse(icommand, httpResponse);

        } catch (IOException e) {
            // Network failures (ClientProtocolException among them) set the network state to
            // "-1"; other failures are only printed.
            icommand.setNetworkState("-1", "联网失败，请稍候重试");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // httpClient is still null only if the failure came before it was built; a new client
            // is made per call, so its connections are shut down here every time.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return icommand;
    }
    /**
     * 解析服务器返回的head，在acc协议规定的header中有很多重要数据需要保存下来
     * 
     * @param json
     */
    private void parserResHeader(JSONObject json) {
        if (json == null) {
            Log.error("can't parse result data,the data is null");
            return;
        }

        try {
            // 解析 sid
            if (json.has("sid")) {
                // A sid of 0 is never stored, and an unchanged sid is not written again; setConfig
                // gets true for sid and businessId but false for sessionId.
                int sid = json.getInt("sid");
                if (sid != 0 && sid != NetConfig.getIntConfig("sid", 0)) {
                    NetConfig.setConfig("sid", sid, true);
                }
            }
            // 解析sessionId
            if (json.has("sessionId")) {
                String strSessionId = json.getString("sessionId");
                // The stored sessionId defaults to "0" for the comparison, so a received "0" is
                // not written when none is stored yet.
                if (strSessionId != null && !strSessionId.equals(NetConfig.getStringConfig("sessionId", "0"))) {
                    NetConfig.setConfig("sessionId", strSessionId, false);
                }
            }
            // 解析businessId
            if (json.has("businessId")) {
                int businessId = json.getInt("businessId");
                // Unlike sid, a businessId of 0 is stored whenever it differs from the saved
                // value.
                if (NetConfig.getIntConfig("businessId", 0) != businessId) {
                    NetConfig.setConfig("businessId", businessId,
                            true);
                }
            }
        } catch (Exception e) {
            // One exception skips the remaining fields: if reading sid throws, sessionId and
            // businessId are not saved either.
            e.printStackTrace();
        }
    }

    /**
     * Only status 200 yields a result. Any other status sets the network state to the code as
     * text. The header fields are saved before the result is set, so a body that is not JSON
     * throws at parsing, leaves the result unset and sets the network state to "-1".
     */
    private void parseResponse(ICommand icommand, HttpResponse httpResponse) {
        try {

            // 解析服务器返回的结果
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                InputStream inp = httpResponse.getEntity().getContent();
                StringBuilder sb = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inp));
                    // readLine drops line breaks, so a multi-line body is joined into one string;
                    // JSON still parses because newlines are only whitespace between tokens.
                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = reader.readLine();
                    }
                } catch (IOException e) {
                    // After a read error the partial text is kept; it then usually fails to parse
                    // below and sets state "-1".
                    e.printStackTrace();
                } finally {
                    if (inp != null) {
                        try {
                            inp.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                String strJson = sb.toString();
                // A body that is not a JSON object makes this constructor throw, which reaches the
                // outer catch before setResResult runs.
                JSONObject jsonRes = new JSONObject(strJson);
                parserResHeader(jsonRes);

                icommand.setResResult(strJson);
            } else {
                // The status code itself becomes the state, e.g. a 404 reply sets state "404".
                icommand.setNetworkState(
                        String.valueOf(httpResponse.getStatusLine()
                                .getStatusCode()), "联网失败，请稍候重试");
            }
        } catch (Exception e) {
            icommand.setNetworkState("-1", "联网失败，请稍候重试");
            e.printStackTrace();
        }
    }


    /**
     * UrlEncodedFormEntity and execute both throw IOException, which the inner catch prints and
     * reports as state "-1". Other exceptions reach the outer catch and set state "-1".
     */
    public ICommand post(ICommand icommand) {
        HttpClient httpClient = null;
        try {
            String path = icommand.getHttpUrl();

            Log.info(">>>>>>>>>> request--" + icommand.getConnectorType()
                    + "--" + icommand.getCmdId() + " >>>>>>>>>>\n" + path);
            // 步骤1：创建一个默认的httpclient对象
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, NetConfig.getIntConfig("connectionTimeout",5000));
            HttpConnectionParams.setSoTimeout(httpParameters, NetConfig.getIntConfig("socketTimeout",10000));
            httpClient = new DefaultHttpClient(httpParameters);
            // 步骤2：创建post提交 httpMethod对象,指定要提交的URL
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(path);
            // 步骤3:在post消息体中装参数
            try {
                Map<String, Object> mapReqData = icommand.getReqData();
                // The 2 is only the starting capacity; the list grows with the number of keys.
                List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
                // With a null or empty map the loop is skipped and an empty form body is still
                // posted.
                if (mapReqData != null && mapReqData.keySet().size() > 0) {
                    for (String key : mapReqData.keySet()) {
                    	// Each value is turned into text by DataConvertUtil.getStringValue before
                    	// being form-encoded as UTF-8.
                    	String data = DataConvertUtil.getStringValue(mapReqData.get(key));
                    	Log.debug(">>>>>> post key:"+key+" data:"+data);
                        nvps.add(new BasicNameValuePair(key,data));
                    }
                }
                // 步骤4:把内容封装为表单实体
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                // 步骤5:执行该网络请求
                HttpResponse httpResponse = httpClient.execute(httpPost,
                        localContext);
                // 步骤6:解析返回结果
                parseResponse(icommand, httpResponse);
            } catch (IOException e) {
                icommand.setNetworkState("-1", "联网失败，请稍候重试");
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Errors outside the inner IOException catch, such as a URL that HttpPost rejects, get
            // the message "网络参数错误" instead of the network failure text.
            icommand.setNetworkState("-1", "网络参数错误");
            e.printStackTrace();
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return icommand;
    }

}
