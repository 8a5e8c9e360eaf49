/*
 * List row data for the top of a user page, holding a UserInfo with concernCount and fansCount and
 * identifying itself as row type 46.
 */
package com.fenberen.ishang.userinfo.itemdata;

import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.adapter.ListData;

public class ItemUserPageTopInfoData extends ListData {

    public UserInfo userInfo;
    public int concernCount;
    public int fansCount;

    public ItemUserPageTopInfoData(UserInfo userInfo, int concernCount, int fansCount) {
        this.userInfo = userInfo;
        this.concernCount = concernCount;
        this.fansCount = fansCount;
    }

    @Override
    public byte getType() {
        return 46;
    }
}
