/*
 * Abstract base whose subclasses supply a command id and their request and response objects as
 * JSONAble.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

/**
 * 命令基类。AutoParserCommand只读取子类自己声明的request、response与cmdId字段，
 * 故此处不声明这些字段。
 */
public abstract class CmdBase {

	public abstract String getCmdId();

	public abstract JSONAble getRequest();

	public abstract JSONAble getResponse();
}
