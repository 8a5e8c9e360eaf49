/*
 * ResBase subtype that adds nothing but a serialVersionUID.
 */
package com.telmerex.net.imusic.element;

/**
 * 电台（resType 80），只有ResBase的字段
 */
public class RadioTags extends ResBase {
	private static final long serialVersionUID = 1L;
}
