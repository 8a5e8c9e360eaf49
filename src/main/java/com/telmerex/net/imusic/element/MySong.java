/*
 * Song entry built on ResBase with play URLs, quality tags and list-row state. getUrl chooses one
 * entry of m_qqlist based on the current connection type, using NetworkUtil to detect it.
 */
package com.telmerex.net.imusic.element;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.imusic.controller.diy.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MySong extends ResBase implements Parcelable {

    public String url;
    public int song_id;
    /********************************* 付费歌曲相关 ***********************************/
    public int size = 0;//单位为字节；
    public int hq_tag;
    public int sq_tag;
    public int mv_tag;
    /****************************************************************************/

    public boolean isLoading;//是否正在加载
    public boolean isPlaying;//是否是正在播放的歌曲
    public long content_id;//内容ID
    public String song_name;//歌曲名称
    public int singer_id;//歌手ID
    public String singer_name;//歌手 姓名
    public String singer_pic_url;//歌手图片
    public String play_time;//播放时长
    public int listen_count; //收听总次数
    public int favorite_count; //收藏总次数
    public int surpass_tag;//是否飙升歌曲。0:否，1:是
    //MV地址
    public String mv_url;
    public boolean isFavOnline = false;
    public String isRadioSong;
    public List<QQ_url_list> m_qqlist = new ArrayList<QQ_url_list>();
    
    // 按网络类型选择音质，返回对应音质的播放地址
    public String getUrl(Context m_context){
    	String m_url = "";

		if(m_qqlist != null && m_qqlist.size() > 0){
    		
    		String pref_netqualit_key = "\u6807\u51c6";
       		if("wifi".equals(NetworkUtil.getNetworkType(m_context)) || NetworkUtil.is4GConnectivity(m_context)){
    			pref_netqualit_key = "\u9ad8\u54c1\u8d28";
    		}
    		int netqualit = 1;
    		if("\u6d41\u7545".equals(pref_netqualit_key))
    			netqualit = 1;
    		else if ("\u6807\u51c6".equals(pref_netqualit_key))
    			netqualit = 2;
    		else if ("\u9ad8\u54c1\u8d28".equals(pref_netqualit_key))
    			netqualit = 3;
    		else if ("\u8d85\u9ad8\u54c1\u8d28".equals(pref_netqualit_key))
    			netqualit = 4;
    		
    		// The first entry with the wanted type wins; later entries of the same type are
    		// ignored.
    		for (QQ_url_list m : m_qqlist) {
    			if(m.type == netqualit){
    				m_url = m.url;
    				break;
    			}
    		}
    	}
    	return m_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
