/*
 * ResBase subtype with no fields of its own, so only its class sets it apart.
 */
package com.telmerex.net.imusic.element;

/**
 * 分类（resType 70），只有ResBase的字段
 */
public class Category extends ResBase {
	private static final long serialVersionUID = 1L;
}
