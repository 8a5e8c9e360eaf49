/*
 * Implements IConnector with a connector method that returns the command unchanged. Private
 * helpers turn a command's request map into JSON, with File contents and byte arrays
 * base64-encoded, and copy sid, sessionId and businessId from a reply into NetConfig when they
 * differ from the stored values.
 */
package com.telmerex.net;

import com.android.volley.RequestQueue;
import com.telmerex.net.util.BASE64Encoder;
import com.telmerex.net.util.FileUtils;
import com.telmerex.net.util.GSONUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class GwHttpConnector implements IConnector
{
	private RequestQueue mQueue ;

	@Override
	public ICommand connector(ICommand cmd)
	{
		return cmd ;
	}

	/**
	 * 获取请求的json string
	 * @param cmd
	 * @return json string
	 * @throws Exception
	 */
	private String getRequestParams(ICommand cmd) throws Exception
	{
		// The map from getReqData is changed in place; only values of existing keys are replaced,
		// so the key iteration stays valid for a HashMap.
		Map<String, Object> reqData = cmd.getReqData();
		for(String key: reqData.keySet()){
			Object data = reqData.get(key);
			if(data == null)continue;
			if(data instanceof File){
				String base64File = new BASE64Encoder().encode(FileUtils.readFileToBytes((File) data));
				reqData.put(key, base64File);
			}else if(data.getClass().isArray() && (data.getClass().getComponentType() == byte.class || data.getClass().getComponentType() == Byte.class)){
				String base64Bytes = new BASE64Encoder().encode(data instanceof byte[] ? (byte[]) data : toPrimitiveBytes((Byte[]) data));
				reqData.put(key, base64Bytes);
			}
		}
		return GSONUtil.getGsonInstence().toJson(reqData);
	}

	static byte[] toPrimitiveBytes(Byte[] boxed)
	{
		byte[] bytes = new byte[boxed.length];
		for(int i = 0; i < boxed.length; i++){
			bytes[i] = boxed[i];
		}
		return bytes;
	}
	
	/**
	 * 解析返回值的公共部分内容
	 * @param jsonResponse
	 */
	private void parserResHeader(JSONObject jsonResponse) {
		if(jsonResponse == null){
			Log.error("can't parse result data,the data is null");
		}else {
			try {
				//更新服务端ID
				if(jsonResponse.has("sid")){
					int sid = jsonResponse.getInt("sid");
					// A sid of 0 is ignored, and a sid is stored only when it differs from the
					// current one.
					if(sid != 0 && sid != NetConfig.getIntConfig("sid", 0))
						NetConfig.setConfig("sid", sid, true);
				}
				//更新sessionId
				if(jsonResponse.has("sessionId")){
					String strSessionId = jsonResponse.getString("sessionId");
					// Compared against a default of "0", and stored with false as the last
					// argument, unlike sid and businessId.
					if(strSessionId != null && !strSessionId.equals(NetConfig.getStringConfig("sessionId", "0")))
						NetConfig.setConfig("sessionId", strSessionId , false);
				}
				//更新供应商ID
				if(jsonResponse.has("businessId")){
					int businessId = jsonResponse.getInt("businessId");
					if(NetConfig.getIntConfig("businessId", 0) != businessId)
						NetConfig.setConfig("businessId", businessId, true);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
