package com.telmerex.imusic.controller.diy.utils;

/**
 * 过滤过快的重复事件，沿用应用的 EventHelper（isRubbish）
 */
public class EventHelper extends com.fenberen.ishang.util.EventHelper {
}
