/*
 * A plain data holder with five string fields and an isplaying flag.
 */
package com.telmerex.net.imusic.element;

public class TagClassily {
	public String tag_id;
	public String tag_name;
	public String pic_url;
	public String resid;
	public String quantity;
    public boolean isplaying = false;
}
