/*
 * Declares the ugc_upload_and_config command, which creates or updates one user item: the request
 * identifies it by resId and carries either a songId or a songName and singer, plus file fields, a
 * start position, an md5, a fileType and a description. The response returns the resulting Ugc.
 */
package com.telmerex.net.imusic.newcmd;

import com.telmerex.net.imusic.element.Ugc;

public class CmdUgcUploadAndConfig {
    public static final String cmdId = "ugc_upload_and_config";
    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends com.telmerex.net.imusic.RequestHeader {
        public long resId;                // 表示要更新或者新增的ugc

        //0,2 表示原唱，1，3为录制  表示自创
        public long songId;              //resType=0||2时需要

        public String songName;           // resType=1||3时需要
        public String singer;             // resType=1||3时需要
        public String file1;               // 后台生成，仅供前端调试用
        public String file2;               // 后台生成，前端请忽略
        public String file3;               // 后台生成，前端请忽略
        public String file4;               // 后台生成，前端请忽略
        public String file5;               // 后台生成，前端请忽略
        /**
         * As an int of milliseconds this caps at 2147483647 ms, about 24.8 days of offset.
         */
        public int startPos;               // 截取开始毫秒数

        public String md5;                 // UGC的Md5,原唱时客户端禁用信赖值依赖
        public int fileType;                 // 0为原唱，1为录制，前端用此值生成ugcId  原唱文件重复则无新增

        public String resDesc;              //UGC的描述
    }

    public static class Response extends com.telmerex.net.imusic.ResponseHeader {
        public Ugc ugc;
    }
}
