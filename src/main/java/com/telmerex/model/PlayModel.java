package com.telmerex.model;

/**
 * 播放的音乐（设为铃声时用其musicName作标题）
 */
public class PlayModel extends MusicInfo {
}
