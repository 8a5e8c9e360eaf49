package com.welnodor.listener;

import com.welnodor.data.MusicInfo;

/**
 * 歌曲列表行内的点击（MackAddMusicAdapterView 的标记图标）
 */
public interface FmDetailsOnItemClickListener {

	/** 点了某首歌的收藏/选择标记 */
	void onItemCollectClick(MusicInfo info);
}
