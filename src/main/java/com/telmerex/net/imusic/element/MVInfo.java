/*
 * Adds MV data to ResBase: a picture, a singer, a title and a list of video URLs, each tagged with
 * an int type.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

/**
 *
 * 美妙声音MV
 */
public class MVInfo extends ResBase{
	public  String pic_url;
	public  String singer_name;
	public String title;
	public  List<MvUrlList> mv_url_list;

    /**
     * This is a non-static inner class, so each MvUrlList instance belongs to an enclosing MVInfo.
     */
    public class MvUrlList{
        public String mv_url;
        public int type;
    }


}
