/*
 * Same shape as SearchResult, but the list holds Singer entries.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

/**
 * 综合搜索中歌手的匹配结果
 */
public class SearchSinger {
	public int totalRows;
	public List<Singer> resList;
}
