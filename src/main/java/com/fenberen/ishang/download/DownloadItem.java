/*
 * Describes one file to download and works out where it is saved locally. Each constructor stores
 * the id and URL and builds downloadFilePath under a cache directory, made of the external storage
 * root plus a string resource, naming the file after the id and an extension. Two constructors add
 * a .tmp suffix. getPtah returns that path, and the setters change fields without rebuilding it.
 */
package com.fenberen.ishang.download;

import android.os.Environment;

import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.R;

import java.io.File;

public class DownloadItem {

	private long fileId;// id
	private String url;//路径
	private long fileLength; //长度
	private String name;//名字
	private String downloadFilePath;//下载地址
	public String type;//后缀
	public String msg;//提示信息
	public String className;
	public String jsonStr;
	public boolean hiddenTip;//是否显示下载提示信息
	public boolean isDownLoading = false;
	private File sdFile = Environment.getExternalStorageDirectory();
	/**
	 * Resolved per instance while the fields initialize, before any constructor body runs, so
	 * every constructor can already use it.
	 */
	private String path = sdFile + IShangApplication.getInstance().getResources().getString(R.string.path_cache_rings);
	public DownloadItem(){
		
	}

	public DownloadItem(long fileid,String url,String name){
		this.fileId = fileid;
		this.url = url;
		this.name = name;
		this.downloadFilePath = getFilePath(fileid, url);
		hiddenTip = false;
	}
	
	public DownloadItem(int fileid,String url){
		this.fileId = fileid;
		this.url = url;
		if(url!= null && url.contains(".")){
			// type keeps the leading dot here, so an extension of mp3 is stored as ".mp3".
			this.type = url.substring(url.lastIndexOf("."));
		}
		this.downloadFilePath = path+fileid+type+".tmp";
		hiddenTip = true;
	}
	
	public DownloadItem(int fileid,String url,long filelength,String name,
			String filetype,String tipMsg,boolean hiddenTip ,String className,String jsonStr){
		this.fileId = fileid;
		this.url = url;
		this.fileLength = filelength;
		this.name = name;
		// filetype is expected without a dot, and no .tmp suffix is added here.
		this.downloadFilePath = path+fileid+"."+filetype;
		this.type = filetype;
		this.msg = tipMsg;
		this.hiddenTip = hiddenTip;
		this.className = className;
		this.jsonStr = jsonStr;
	}
	
	public String getPtah(){
		return downloadFilePath;
	}
	
	public long getFileId() {
		return fileId;
	}

	public String getUrl() {
		return url;
	}

	public long getFileLength() {
		return fileLength;
	}
	
	public String getName() {
		return name;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 构建文件路径
	 * @return
	 */
	private String getFilePath(long fileid,String path){
		// Example: fileid 7 with a URL ending in a.mp3?v=1 gives path + "7.mp3.tmp". The parameter
		// path shadows the directory field, hence this.path below. A URL with no dot makes
		// substring(-1) throw; the exception is caught and the method returns null.
		String pathLast = null;
		if(path!= null){
			try {
				//去掉"?"后面的
				if(path.contains("?")){
					path = path.substring(0,path.indexOf("?"));
				}
				String type = path.substring(path.lastIndexOf("."));
				pathLast = this.path+fileid+type;
				pathLast = pathLast+".tmp";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pathLast;
	}
}
