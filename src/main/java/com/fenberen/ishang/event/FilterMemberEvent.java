package com.fenberen.ishang.event;

/**
 * Defaults are all users, within a week, city and voice sign not required.
 */
public class FilterMemberEvent {
    public int userType = 0;//用户类型：0：全部，1：pk会中的人
    public int loginTime = 3;
    ///最近登录时间 1：一天内，2：三天内，3：一周内
    public int startAge = 0;//起始年龄
    public int endAge = -1;//结束年龄
    public int inSameCity = 0;//是否是同城，0：不是，1：是
    public int hasVoiceSign = 0;//是否有语音签名，0：无要求，1：必须
}
