/*
 * ResBase subtype with only a serialVersionUID, kept as its own class.
 */
package com.telmerex.net.imusic.element;

/**
 * 文本资源（resType 3），只有ResBase的字段
 */
public class Text extends ResBase {
	private static final long serialVersionUID = 1L;
}
