/*
 * Serializable holder for one picture link, used in the pics lists of the CmdGetRing and
 * CmdGetRingByIshang responses.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;

public class PicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String picUrl;
}
