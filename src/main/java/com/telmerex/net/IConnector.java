/*
 * Contract for a transport that sends a command and returns a command carrying the result.
 */
package com.telmerex.net;

/**
 * 底层数据传送接口
 */
public interface IConnector {
	ICommand connector(ICommand cmd);
}
