/*
 * Carries one CmdFilterMember.SearchUser record as a list row of type 51; the constructor stores
 * the given reference as is.
 */
package com.fenberen.ishang.discovery.itemdata;

import com.telmerex.net.imusic.newcmd.CmdFilterMember;
import com.fenberen.ishang.adapter.ListData;

public class ItemFindUserData extends ListData {

	public CmdFilterMember.SearchUser userInfo;

	public ItemFindUserData(CmdFilterMember.SearchUser userInfo) {
		this.userInfo = userInfo;
	}


	@Override
	public byte getType() {
		return 51;
	}

}
