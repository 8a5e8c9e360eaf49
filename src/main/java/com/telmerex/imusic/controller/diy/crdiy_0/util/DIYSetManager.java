/*
 * Runs DIY service commands on new background threads and reports each outcome to the caller's
 * Handler as a message whose what is a status code and whose obj is a String, a HashMap or null.
 * CrDIYIsOpenforUpload and CrDIYIsOpen first send CmdCrDiyIsOpen. They go on only when resCode is
 * "0" and both crOpen and crDiyOpen are 1, chaining into CrDIYIsOpenforSet or, for CrDIYIsOpen
 * with openNow true, into CrDiyConfig. Each of those starts its own thread. Both steps post to the
 * same Handler, so one receiver sees the codes of both, and every input reaches the callbacks
 * through final parameters.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.content.Context;
import android.os.Handler;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyConfig;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.CmdCrDiyUploadAndConfig;

import java.util.HashMap;

public class DIYSetManager {
	
	private Context context;
	
	/**
	 * Copies the arguments into a CmdCrDiyUploadAndConfig request and sends it from a new thread.
	 * On success the Handler gets what 1 with a map of four response fields. If the result is not
	 * that command type it gets what 0 with a null obj, and on a network error it gets what 2 with
	 * resInfo.
	 */
	public static void CrDIYIsOpenforSet(final Context context,final String md5,final String ringName,
			final int startPos,final int fileSize,final String uploadFile,final String uploadFilePath,final Handler handler){
		new Thread(){

			@Override
			public void run() {
				CmdCrDiyUploadAndConfig cmd = new CmdCrDiyUploadAndConfig();
				cmd.request.md5 = md5;
				cmd.request.ringName = ringName;
				cmd.request.startPos = startPos;
				cmd.request.fileSize = fileSize;
				cmd.request.uploadFile = uploadFile;
				cmd.request.uploadFilePath = uploadFilePath;
				NetworkManager.getInstance().connector(context, cmd, 
						new QuietHandler(context){
					@Override
					protected void networkEnd(Object result) {
						if(result!=null && result instanceof CmdCrDiyUploadAndConfig){
							CmdCrDiyUploadAndConfig cmd = (CmdCrDiyUploadAndConfig)result;
							System.out.println("---------------uploadStatus=="+cmd.response.uploadStatus);
							System.out.println("---------------configStatus=="+cmd.response.configStatus);
							System.out.println("---------------uploadFilePath=="+cmd.response.uploadFilePath);
							
							HashMap<String,Object> data = new HashMap<String,Object>();
							// Each value goes through String.valueOf, so the receiver can cast
							// every map entry to String whatever the response field's type.
							data.put("uploadStatus", String.valueOf(cmd.response.uploadStatus));
							data.put("configStatus", String.valueOf(cmd.response.configStatus));
							data.put("uploadFilePath", String.valueOf(cmd.response.uploadFilePath));
							data.put("resInfo", String.valueOf(cmd.response.resInfo));
							handler.obtainMessage(1, data).sendToTarget();
							
						}else{
							handler.obtainMessage(0,null).sendToTarget();
						}
					}
					@Override
					public void networkError(Object cmd, String resCode, String resInfo) {
						// A message is posted only when cmd is a CmdCrDiyUploadAndConfig; for any
						// other cmd the Handler receives nothing for this request.
						if(cmd!=null && cmd instanceof CmdCrDiyUploadAndConfig){
							CmdCrDiyUploadAndConfig config = (CmdCrDiyUploadAndConfig)cmd;
							System.out.println("--------------resInfo----"+resInfo);
							handler.obtainMessage(2,resInfo).sendToTarget();
						}
					}
				});
			}
			
		}.start();
		
		
	}
	
	/**
	 * Checks the service state and, if both services are open, calls CrDIYIsOpenforSet with the
	 * same arguments. A non-zero resCode or a network error gives what 2, and either service being
	 * off gives what 3 with resInfo. For example, resCode "0", crOpen 1 and crDiyOpen 0 lead to
	 * what 3. The upload step also posts 2, so what alone does not tell which step failed.
	 */
	public static void CrDIYIsOpenforUpload(final Context context,final String md5,final String ringName,
			final int startPos,final int fileSize,final String uploadFile,final String uploadFilePath,final Handler handler){
		new Thread(){

			@Override
			public void run() {
				/**判断撞铃服务是否开通**/
					final CmdCrDiyIsOpen cmdCrDiyIsOpen = new CmdCrDiyIsOpen();
					NetworkManager.getInstance().connector(context, cmdCrDiyIsOpen,
							new QuietHandler(context){
						protected void networkEnd(Object result) {
							// A result of any other type posts no message, so the caller gets no
							// reply at all.
							if (result instanceof CmdCrDiyIsOpen) {
								CmdCrDiyIsOpen cmdCrDiyIsOpen = (CmdCrDiyIsOpen)result;
								// Comparing with "0".equals keeps a null resCode from throwing; a
								// null value falls through to what 2.
								String resCode = cmdCrDiyIsOpen.response.resCode;
								//判断是否取得了DIY设置状态
								if("0".equals(resCode)){
									int crOpen = cmdCrDiyIsOpen.response.crOpen;
									//判断撞铃服务是否开通
									if(crOpen == 1){
										int DiyOpen = cmdCrDiyIsOpen.response.crDiyOpen;
										//判断DIY服务是否开通
										if(DiyOpen == 1){
											//进行DIY设置处理
											DIYSetManager.CrDIYIsOpenforSet(context,md5,ringName,startPos,fileSize,uploadFile,uploadFilePath,handler);
										}else{
											handler.obtainMessage(3, cmdCrDiyIsOpen.response.resInfo).sendToTarget();
										}
									}else{
										handler.obtainMessage(3, cmdCrDiyIsOpen.response.resInfo).sendToTarget();
									}
								}else{
									handler.obtainMessage(2, cmdCrDiyIsOpen.response.resInfo).sendToTarget();
								}
							}
						}
						protected void networkError(Object cmd, String resCode,
								String resInfo) {
							handler.obtainMessage(2, resInfo).sendToTarget();
						}
					});
			}
			
		}.start();
	}
	
	/**
	 * With openNow set to true and everything open, this goes on to CrDiyConfig, whose codes 0, 1
	 * and 2 reach the same Handler; if either service is off the code is 3. With openNow set to
	 * false the codes are 4 for all open, 5 when crOpen is not 1, and 3 when only DIY is off.
	 */
	public static void CrDIYIsOpen(final Context context,final CmdCrDiyConfig cmdCrDiyConfig,
			final boolean openNow,final Handler handler){
		new Thread(){

			@Override
			public void run() {
				/**判断撞铃服务是否开通**/
					final CmdCrDiyIsOpen cmdCrDiyIsOpen = new CmdCrDiyIsOpen();
					NetworkManager.getInstance().connector(context, cmdCrDiyIsOpen,
							new QuietHandler(context){
						protected void networkEnd(Object result) {
							if (result instanceof CmdCrDiyIsOpen) {
								CmdCrDiyIsOpen cmdCrDiyIsOpen = (CmdCrDiyIsOpen)result;
								String resCode = cmdCrDiyIsOpen.response.resCode;
								//判断是否取得了DIY设置状态
								if("0".equals(resCode)){
									int crOpen = cmdCrDiyIsOpen.response.crOpen;
									//判断撞铃服务是否开通
									if(crOpen == 1){
										int DiyOpen = cmdCrDiyIsOpen.response.crDiyOpen;
										//判断DIY服务是否开通
										if(DiyOpen == 1){
											//进行DIY设置处理
											if(openNow){
												// The config step runs on yet another thread and
												// posts its codes to this same Handler, so a 2 may
												// come from either the open check or the config
												// request.
												DIYSetManager.CrDiyConfig(context,cmdCrDiyConfig,handler);
											}else{
												handler.obtainMessage(4, cmdCrDiyIsOpen.response.resInfo).sendToTarget();
											}
										}else{
											handler.obtainMessage(3, cmdCrDiyIsOpen.response.resInfo).sendToTarget();
										}
									}else{
										if(openNow){
											handler.obtainMessage(3, cmdCrDiyIsOpen.response.resInfo).sendToTarget();
										}else{
											handler.obtainMessage(5, cmdCrDiyIsOpen.response.resInfo).sendToTarget();
										}
									}
								}else{
									handler.obtainMessage(2, cmdCrDiyIsOpen.response.resInfo).sendToTarget();
								}
							}
						}
						protected void networkError(Object cmd, String resCode,
								String resInfo) {
							handler.obtainMessage(2, resInfo).sendToTarget();
						}
					});
			}
			
		}.start();
		
	}
	
	/**
	 * Sends the caller's command object as given, so its request must be filled in beforehand. A
	 * resCode of "0" posts what 0, any other value, null included, posts what 1, and a network
	 * error posts what 2, each with resInfo as obj.
	 */
	public static void CrDiyConfig(final Context context,final CmdCrDiyConfig cmdCrDiyConfig,final Handler handler){
		new Thread(){

			@Override
			public void run() {
				NetworkManager.getInstance().connector(context, cmdCrDiyConfig, 
						new QuietHandler(context){
					protected void networkEnd(Object cmd) {
						// Any other result type posts nothing.
						if(cmd instanceof CmdCrDiyConfig){
							CmdCrDiyConfig cmdCrDiyConfig = (CmdCrDiyConfig)cmd;
							String resCode =cmdCrDiyConfig.response.resCode;
							if("0".equals(resCode)){
								handler.obtainMessage(0, cmdCrDiyConfig.response.resInfo).sendToTarget();
							}else{
								handler.obtainMessage(1, cmdCrDiyConfig.response.resInfo).sendToTarget();
							}
						}
					}
					protected void networkError(Object cmd, String resCode, String resInfo) {
						handler.obtainMessage(2, resInfo).sendToTarget();
					}
				});
			}
			
		}.start();
	}

}
