/*
 * Lets list entries report a byte type code, with a shared type count of 67.
 */
package com.fenberen.ishang.adapter;

public interface ListType {

	byte getType();

	public static final int typeCount = 67;

}
