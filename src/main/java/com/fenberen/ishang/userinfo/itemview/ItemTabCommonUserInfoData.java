/*
 * Row data for ItemTabCommonUserInfo with type 54. The constructor stores only the member id the
 * view uses to request the user page, and setData later attaches a loaded user and tags.
 */
package com.fenberen.ishang.userinfo.itemview;

import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;
import com.fenberen.ishang.adapter.ListData;

import java.util.List;

public class ItemTabCommonUserInfoData extends ListData {

    public String newMemeberId;
    public UserInfo user;
    public List<UserTag> tags;

    public ItemTabCommonUserInfoData(String newMemberId) {
        this.newMemeberId = newMemberId;
    }

    public void setData(UserInfo user, List<UserTag> tags) {
        this.user = user;
        this.tags = tags;
    }

    @Override
    public byte getType() {
        return 54;
    }
}
