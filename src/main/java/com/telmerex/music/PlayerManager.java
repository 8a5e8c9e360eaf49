/*
 * Builds players behind a dynamic proxy that checks every interface call against the player's
 * current status before forwarding it. getPlayer picks the implementation from a type string and
 * records that type in the shared playType field. Allowed calls run on the real player, and the
 * status is then updated if PlayerStatusChange maps the method name. Blocked or failing calls send
 * a message to the player and return a zero-like default.
 */
package com.telmerex.music;

import android.content.Context;

import com.telmerex.music.imp.FFmpegPlayer;
import com.telmerex.music.imp.MusicPlayer;
import com.telmerex.music.imp.PlayerBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * 播放器管理类<br>
 */
public class PlayerManager {

	/**
	 * Holds the type chosen by the last successful getPlayer call. An unknown type returns null
	 * and leaves this value unchanged.
	 */
	public static String playType = "MEDIA_PLAYER";
	public final static String MEDIA_PLAYER = "MEDIA_PLAYER";
	public final static String FFMPEG_PLAYER = "FFMPEG_PLAYER";
	public static IPlayer getPlayer(Context context, String type) {
		IPlayer proxyPlayer = null;
		if (MEDIA_PLAYER.equals(type)) {
			proxyPlayer = createProxy(new MusicPlayer(context));
			playType = MEDIA_PLAYER;
		} else if(FFMPEG_PLAYER.equals(type)) {
			proxyPlayer = createProxy(new FFmpegPlayer(context));
			playType = FFMPEG_PLAYER;
		}
		return proxyPlayer;
	}

	public static String getPlayerType() {
        return playType;
	}
    public static IPlayer createProxy(IPlayer player) {
        return (IPlayer) Proxy.newProxyInstance(player.getClass()
                .getClassLoader(), new Class[] { IPlayer.class },
                new PlayerInvocation(player));
    }
    /**
     * A null player counts as not allowed; otherwise the current status decides by method name.
     */
    public static boolean allowable(IPlayer player, String mothedName) {
        return player != null
                && player.getPlayerStatus().allowable(mothedName);
    }

    private static class PlayerInvocation implements InvocationHandler {

        private final IPlayer iPlayer;

        public PlayerInvocation(IPlayer iPlayer) {
            this.iPlayer = iPlayer;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            Object result = null;
            try {
                // The default is set first, so a blocked or failing call still returns something
                // that unboxes to the primitive return type: 0, 0.0f or false. Other return types
                // get null.
                Class returnClass = method.getReturnType();
                if (returnClass == Integer.class || returnClass == int.class) {
                    result = 0;
                } else if (returnClass == Float.class || returnClass == float.class) {
                    result = 0.0f;
                } else if (returnClass == Boolean.class || returnClass == boolean.class) {
                    result = Boolean.FALSE;
                }
                if (PlayerManager.allowable(iPlayer, method.getName())) {
                    // The status moves only after the call returns normally. An exception from the
                    // target comes back wrapped by Method.invoke, is caught below, sends ERROR and
                    // leaves the status as it was.
                    result = method.invoke(iPlayer, args);
                    Status status = PlayerStatusChange.getPlayerStatus(method
                            .getName());
                    if (status != null) {
                        iPlayer.setPlayerStatus(status);
                    }
                } else {
                	iPlayer.sendPlayerMsg(PlayerBase.HandlerMsgCode.STATUS_ERROR, method.getName());
                }
            } catch (Exception e) {
            	iPlayer.sendPlayerMsg(PlayerBase.HandlerMsgCode.ERROR, method.getName());
            	e.printStackTrace();
            }
            return result;
        }

    }



    private static class PlayerStatusChange {

        /**
         * Maps a method name to the status a successful call leaves behind; names not listed keep
         * the current status.
         */
        private static final HashMap<String, Status> statusMap = new HashMap<String, Status>();
        static {
            statusMap.put("pause", Status.paused);
            statusMap.put("prepare", Status.prepared);
            statusMap.put("prepareAsync", Status.preparing);
            statusMap.put("release", Status.end);
            statusMap.put("reset", Status.idle);
            statusMap.put("setDataSource", Status.initialized);
            statusMap.put("start", Status.started);
            statusMap.put("stop", Status.stopped);
        }

        public static Status getPlayerStatus(String methodName) {
            Status status = null;
            if (statusMap.containsKey(methodName)) {
                status = statusMap.get(methodName);
            }
            return status;
        }

    }

    private PlayerManager() {
    }


}
