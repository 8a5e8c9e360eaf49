/*
 * Contract for a network command: it holds request parameters, builds its URL and GET parameters,
 * takes the response as a JSONObject or as text, and then exposes the result code, info and error
 * state.
 */
package com.telmerex.net;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络命令接口，AutoParserCommand为其实现
 */
public interface ICommand {
	Map<String, Object> getReqData();

	void appendReqParams(String key, Object value);

	String getHttpUrl();

	String getGETReqParams() throws Exception;

	void setResResult(JSONObject json) throws Exception;

	void setResResult(String json) throws Exception;

	boolean isError();

	String getResCode();

	String getResInfo();

	String getConnectorType();

	String getMarkID();

	void setNetworkState(String code, String message);

	String getCmdId();
}
