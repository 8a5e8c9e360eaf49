/*
 * Holds the fields of one download entry (ids, song and singer names, URL, format, byte counts,
 * status and flags) behind plain getters and setters that perform no checks. Equality and hashCode
 * rest on resid alone. Two entries with the same resid therefore count as one item in a HashSet,
 * or as one HashMap key, even when every other field differs.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

public class DownloadData {
	//状态的定义
	public static final byte STATE_DOWNLOAD_FAIL = 3;
	/**
	 * STATE_DOWNLOAD_FAIL is a byte but these three are ints, while setStatus takes a byte, so
	 * these need a (byte) cast before being stored.
	 */
	public static final int STATE_COMPLETED = 2;
	public static final int STATE_LOADING = 1;
	public static final int STATE_PAUSE = 0;
	
	public static final String FILE_SEPARATOR = "/";
	public static final String LINK = "-";
	
	//下载资源ID
	private int id;
	//下载资源类型
	private byte restype;
	//下载资源ID
	private int resid;
	//资源名称
	private String songname;
	//歌手名称
	private String singer;
	//下载路径
	private String downloadurl;
	//资源类型
	private String format;
	//起始点
	private int downloadedsize;
	private int totalsize;
	//资源状态
	private byte status;
	//是否可管理的，
	private boolean enable;
	//图标的标记,
	private byte flag;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getResid() {
		return resid;
	}
	public void setResid(int resid) {
		this.resid = resid;
	}
	public byte getRestype() {
		return restype;
	}
	public void setRestype(byte restype) {
		this.restype = restype;
	}
	public String getSongname() {
		return songname;
	}
	public void setSongname(String songname) {
		this.songname = songname;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	
	public int getDownloadedsize() {
		return downloadedsize;
	}
	public void setDownloadedsize(int downloadedsize) {
		this.downloadedsize = downloadedsize;
	}
	public int getTotalsize() {
		return totalsize;
	}
	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}
	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public byte getFlag() {
		return flag;
	}
	public void setFlag(byte flag) {
		this.flag = flag;
	}
	/**
	 * With songname "A", singer "B", 10 bytes downloaded of 100, this gives "downItem: A-B,
	 * Downsize: 10,Totalsize: 100".
	 */
	public String toString(){
		return "downItem: " +this.getSongname()+"-"+this.getSinger()
		+ ", Downsize: "+this.getDownloadedsize()+",Totalsize: " +this.getTotalsize();
	}
	/**
	 * A null or non-DownloadData argument falls back to Object.equals, which compares identity and
	 * so returns false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag=false;
		if(o instanceof  DownloadData){
			DownloadData other =(DownloadData)o;
			flag =(this.getResid()==other.getResid());
		}else{
			flag = super.equals(o);
		}
		return flag;
	}

	/**
	 * Returns resid itself, which matches equals: entries with equal resid get equal hash codes.
	 */
	@Override
	public int hashCode() {
		return this.getResid();
	}
	
}
