/*
 * Holds the total row count and the list of matching Ring entries for one search section.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

/**
 * 综合搜索中歌曲（或歌词）的匹配结果
 */
public class SearchResult {
	public int totalRows;
	public List<Ring> resList;
}
