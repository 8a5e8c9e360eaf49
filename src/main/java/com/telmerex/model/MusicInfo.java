package com.telmerex.model;

import com.telmerex.net.imusic.element.DiyLocalMusic;

/**
 * 本地音乐信息（MusicInfo表的一行），字段与比较规则同DiyLocalMusic
 */
public class MusicInfo extends DiyLocalMusic {
}
