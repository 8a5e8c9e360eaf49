/*
 * Gives the app static playback controls backed by a bound MusicPlayerService. bindService binds
 * through a ContextWrapper around the application context and records the URL to play. When the
 * shared connection reports the service, it registers every remembered Handler with the service's
 * player and plays the pending URL. Until a player is reachable, play only replaces pendingUrl,
 * pause and stop clear it, and the getters return idle or 0. All state is static, so the fields
 * describe one binding for the whole process.
 */
package com.telmerex.music.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.telmerex.music.IPlayer;
import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放服务的绑定与静态调用入口。
 * 绑定是异步的：连上服务之前的play地址和注册的Handler先记下，连上后再交给服务。
 */
public class MusicPlayerServiceManager {

	/**
	 * Set from the binder on connect and cleared on disconnect or unbind; while it is null,
	 * controls queue or fall back to defaults.
	 */
	private static MusicPlayerService service;
	/**服务连上后要播放的地址*/
	private static String pendingUrl;
	/**
	 * Kept across reconnects so that each newly connected player receives every handler registered
	 * earlier; null and duplicate handlers are not added.
	 */
	private static final List<Handler> statusHandlers = new ArrayList<Handler>();

	private static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A binder of any other type leaves service null, so nothing is registered or played.
			service = binder instanceof MusicPlayerService.LocalBinder
					? ((MusicPlayerService.LocalBinder) binder).getService() : null;
			if (service == null || service.getPlayer() == null) {
				return;
			}
			for (Handler handler : statusHandlers) {
				service.getPlayer().registerPlayerStatusChangeHandler(handler);
			}
			// Cleared only after being handed to the service, so a later reconnect does not start
			// the same URL again.
			if (pendingUrl != null) {
				service.play(pendingUrl);
				pendingUrl = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private MusicPlayerServiceManager() {
	}

	/**
	 * 绑定播放服务
	 * @param url 要播放的地址（服务连上后播放）
	 * @param playerType PlayerManager.MEDIA_PLAYER或FFMPEG_PLAYER
	 * @return 用于unbindService的上下文
	 */
	public static ContextWrapper bindService(Context context, String url, String playerType) {
		ContextWrapper wrapper = new ContextWrapper(context.getApplicationContext());
		// Overwrites any earlier pending URL; a null url means the connect plays nothing.
		pendingUrl = url;
		Intent intent = new Intent(wrapper, MusicPlayerService.class);
		intent.putExtra(MusicPlayerService.EXTRA_PLAYER_TYPE, playerType);
		wrapper.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		return wrapper;
	}

	public static void unbindService(ContextWrapper wrapper) {
		// Clearing both first makes later calls behave as unconnected, even before the system
		// reports the disconnect.
		pendingUrl = null;
		service = null;
		// unbindService throws IllegalArgumentException when this connection is not bound through
		// the wrapper; catching it makes a second unbind harmless.
		try {
			wrapper.unbindService(connection);
		} catch (IllegalArgumentException e) {
			// 未绑定
		}
	}

	private static IPlayer player() {
		return service == null ? null : service.getPlayer();
	}

	public static void play(String url) {
		// Tests player(), not service, so a connected service whose getPlayer returns null also
		// leads to queueing.
		if (player() == null) {
			pendingUrl = url;
		} else {
			service.play(url);
		}
	}

	public static void rePlay() {
		if (player() != null) {
			service.rePlay();
		}
	}

	public static void pause() {
		if (player() != null) {
			service.pause();
		} else {
			// With no player, pausing cancels a queued play so a later connect does not start it.
			pendingUrl = null;
		}
	}

	public static void stop() {
		if (player() != null) {
			service.stop();
		} else {
			// Same as pause: stopping before connect drops the queued URL.
			pendingUrl = null;
		}
	}

	public static void seekTo(int msec) {
		if (player() != null) {
			player().seekTo(msec);
		}
	}

	public static void registerPlayerStatusChangeHandler(Handler handler) {
		if (handler != null && !statusHandlers.contains(handler)) {
			statusHandlers.add(handler);
		}
		// The handler also goes to the live player at once, even when it was already in the list,
		// since the list check guards only the remembered copy.
		if (player() != null) {
			player().registerPlayerStatusChangeHandler(handler);
		}
	}

	public static Status getPlayerStatus() {
		return player() == null ? Status.idle : player().getPlayerStatus();
	}

	public static String getPlayerType() {
		return PlayerManager.getPlayerType();
	}

	public static int getAudioSessionId() {
		return player() == null ? 0 : player().getAudioSessionId();
	}

	public static int getBuffer() {
		return player() == null ? 0 : player().getBuffer();
	}

	public static int getCurrentPostion() {
		return player() == null ? 0 : player().getCurrentPosition();
	}

	public static int getDuration() {
		return player() == null ? 0 : player().getDuration();
	}
}
