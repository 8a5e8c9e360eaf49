package com.telmerex.net;

import android.content.Context;

import com.telmerex.net.imusic.CmdUserAuthorize;

/**
 * 用户授权服务，NetworkManager按配置项user_authorize_service的类名创建
 */
public abstract class IUserAuthorizeService {
	/**
	 * 保存授权返回的数据
	 */
	public abstract void parserCmdUserAuthorize(Context context, CmdUserAuthorize cmd);

	/**
	 * 生成授权命令
	 */
	public abstract CmdUserAuthorize getCmdUserAuthorise(Context context);
}
