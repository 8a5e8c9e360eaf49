/*
 * Holds the user, nickname, head image URL and latest feeling that QuanItemUserHead displays; its
 * type code 35 matches that view.
 */
package com.fenberen.ishang.quan;

import com.telmerex.net.imusic.element.Feeling;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.adapter.ListData;

public class QuanItemUserHeadData extends ListData {

    public UserInfo userInfo;
    public String nikeName ;
    public String headImg ;
    public Feeling feeling;


    /**
     * Leaves nikeName and headImg null, so the header keeps its current name and head image.
     */
    public QuanItemUserHeadData(UserInfo userInfo,
                                Feeling lastFeelings) {
        this.userInfo = userInfo;
        this.feeling = lastFeelings;
    }


    public QuanItemUserHeadData(UserInfo userInfo, String nikeName,String headImg,
                                Feeling lastFeelings) {
        this.userInfo = userInfo;
        this.feeling = lastFeelings;
        this.nikeName = nikeName;
        this.headImg = headImg;
    }

    @Override
    public byte getType() {
        return 35;
    }

}
