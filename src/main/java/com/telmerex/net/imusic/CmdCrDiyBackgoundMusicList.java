/*
 * Command "cr_diy_backgound_music_list", whose request adds nothing to RequestHeader; the response
 * carries a list of BackgroundMusicAndType entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.BackgroundMusicAndType;

import java.util.List;

/**
 * 获取在线背景音乐列表
 */
public class CmdCrDiyBackgoundMusicList {
	public static final String cmdId = "cr_diy_backgound_music_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
		public List<BackgroundMusicAndType> backgroundMusicAndTypes;
	}
}
