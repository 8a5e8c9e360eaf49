/*
 * Plain data holder for one user tag with display colours and an id; isSelected starts false and
 * no parsing lives here.
 */
package com.telmerex.net.imusic.element;

public class UserTag {
	public String img;
	public String tagName;
	public String bgColor;
	public String fontColor;
	public String clickColor;
	public long tagId;
	public int type;
    public boolean isSelected = false;
}
