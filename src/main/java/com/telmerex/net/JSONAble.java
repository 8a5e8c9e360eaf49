/*
 * Contract for objects that write themselves into a JSONObject and read themselves back from one.
 */
package com.telmerex.net;

import org.json.JSONObject;

/**
 * 可与JSON互相转换的对象
 */
public interface JSONAble {
	/**
	 * 写入给定的JSONObject（为null时新建）并返回
	 */
	JSONObject toJSON(JSONObject json);

	void fromJSON(JSONObject json);
}
