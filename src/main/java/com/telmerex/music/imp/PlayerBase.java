/*
 * Base for players: it sends playback events to one Handler and status changes to a static list of
 * handlers shared by every instance. setPlayerStatus notifies the listeners only when the status
 * actually changes, passing the Status ordinal as the message code. sendPlayerMsg posts the code
 * and object to the single playerHandler, and messages are dropped while none is set.
 */
package com.telmerex.music.imp;

import android.os.Handler;

import com.telmerex.music.IPlayer;
import com.telmerex.music.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放接口实现基类
 */
public abstract class PlayerBase implements IPlayer{

	/**音频播放事件Handler*/
	private Handler playerHandler;
	
	private Status playerStatus = Status.idle;
	
	/**
	 * Static, so a handler registered through any player receives status changes from every
	 * player.
	 */
	private static final List<Handler> playerStatusChangeHandlerList = 
			new ArrayList<Handler>();
	
	@Override
	public Status getPlayerStatus() {
		return playerStatus;
	}
	
	/**发送音频播放事件**/
	public final class HandlerMsgCode {
		
		/*播放异常*/
		public static final int ERROR = 0;
		/*播放结束*/
		public static final int PLAY_END = 1;
		/*播放拖动结束*/
		public static final int SEEK_COMPLETE = 2;
		/*设置音频状态异常*/
		public static final int STATUS_ERROR = 3;
		/*设置音频资源结束*/
		public static final int SET_DATASOURCE_END = 4;
		/*预加载准备结束*/
		public static final int PREPARED_END = 5;
		
		private HandlerMsgCode() {}
	}
	
	@Override
	public void registerPlayerStatusChangeHandler(Handler handler) {
		// Null and duplicate handlers are ignored.
		if(handler != null && !playerStatusChangeHandlerList.contains(handler)) {
			playerStatusChangeHandlerList.add(handler);
		}
	}
	
	@Override
	public void sendPlayerMsg(int what, Object obj) {
		if (playerHandler != null) {
			playerHandler.obtainMessage(what, obj).sendToTarget();
		}
	}
	
	@Override
	public void setPlayerHandler(Handler playerHandler) {
		// Null is ignored, so once set the handler cannot be cleared.
		if(playerHandler != null) {
			this.playerHandler = playerHandler;
		}
	}
	
	@Override
	public void setPlayerStatus(Status status) {
		if(playerStatus != status) {
			playerStatus = status;
			for(Handler handler : playerStatusChangeHandlerList) {
				// Receivers decode the message code as a Status ordinal, so reordering the enum
				// changes what each message means.
				handler.obtainMessage(status.ordinal()).sendToTarget();
			}
		}
	}
	
	@Override
	public void unregisterPlayerStatusChangeHandler(Handler handler) {
		if(playerStatusChangeHandlerList.contains(handler)) {
			playerStatusChangeHandlerList.remove(handler);
		}
	}
}
