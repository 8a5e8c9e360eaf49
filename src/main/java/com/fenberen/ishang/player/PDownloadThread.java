/*
 * Downloads one DownloadItem's URL on its own thread into the item's .tmp path, then renames the
 * file to the matching .done path on a second thread. run compares the server's Content-Length
 * with any existing .done file and skips the transfer when they are equal. Otherwise it recreates
 * the .tmp file, streams into it, and posts progress messages (what 0) to the handler at growing
 * intervals, then a completion message (what 1) after the rename. item.isDownLoading is the shared
 * stop flag: clearing it from elsewhere ends the loop after the current chunk. The final length is
 * stored in SPUtil under the file id.
 */
package com.fenberen.ishang.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.download.DownloadItem;
import com.fenberen.ishang.log.D;
import com.fenberen.ishang.log.E;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.log.W;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PDownloadThread extends Thread {
    private String  url;
    private File    downloadFile;
    /**
     * Bytes received and written so far in this run.
     */
    protected long  finished;
    /**
     * Content-Length from the response; a negative value means the server did not send one.
     */
    protected long  fileLength;
    private DownloadItem item;
    private Handler handler;

    public PDownloadThread(DownloadItem item, Handler handler) {
        this.finished = 0;

        this.url = item.getUrl();
        this.item = item;
        this.handler = handler;
        // Resets the stored length for this file id to 0, so no earlier value remains until
        // doOverDown writes the new one.
        SPUtil.setConfig(String.valueOf(item.getFileId()), 0l);
    }

    /**
     * 创建一个空的文件，与网络文件对应
     */
    public boolean createNewFile() {
        // 如果SD卡存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Uses the item's path, normally the .tmp name that doOverDown later renames.
            downloadFile = new File(item.getPtah());
            I.log("", "~=-=-Path: " + downloadFile.getPath());
            if (downloadFile.mkdirs())
                I.log("", "~=-=-:new file path success！");

            // An existing file is deleted, so each download restarts from an empty file.
            if (downloadFile.exists())
                I.log("", "~=-=-:delete file ok？···" + downloadFile.delete());

            try {
                boolean isNewOK = downloadFile.createNewFile();
                I.log("", "~=-=-:create new file ok？" + isNewOK);
                // Returns true whenever createNewFile does not throw, whatever boolean it returns.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                E.log("", "~=-=-:new blank file error！");
            }
        } else
            W.log("", "~=-=-:No sdcard！");
        // Reached when storage is not mounted or file creation throws; run then shuts the client
        // down and stops.
        return false;
    }

    /**
     * Maps the .tmp path to its .done path, e.g. "song.tmp" becomes "song.done", and returns that
     * file's length. It returns -10 for a null path or a missing .done file, a value a
     * non-negative Content-Length never equals.
     */
    public long getFileLength(String path) {
        long ret = -10l;
        if (null != path) {
            File fileTemp = new File(path.replace(".tmp", ".done"));
            if (fileTemp.exists() && fileTemp.isFile()) {
                ret = fileTemp.length();
            }
        }
        return ret;
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();

            this.fileLength = httpEntity.getContentLength();
            // A matching .done file counts as already downloaded. doOverDown still stores the
            // length and shuts the client down, and its rename reports completion only if a .tmp
            // file exists.
            if (getFileLength(item.getPtah()) == this.fileLength) {
                doOverDown(httpClient, item);
                return;
            }

            if (!createNewFile()) {
                httpClient.getConnectionManager().shutdown();
                return;
            }

            D.log("start download-=-name:" + item.getName() + " ID:" + item.getFileId());
            // Set before the loop so a cancel from elsewhere can clear it mid-transfer.
            item.isDownLoading = true;

            // Opened in append mode, but the file was just recreated empty, so writing starts at
            // byte 0.
            outputStream = new FileOutputStream(downloadFile, true);
            int deltaCount = 0; // 距上次更新进度后下载的大小
            // Fraction of the file that must arrive between progress messages; it is multiplied by
            // 4 after each message.
            float countB = 0.05f; // 显示进度的量

            byte[] tmp = new byte[8192];
            int count;
            inputStream = httpEntity.getContent();
            while ((count = inputStream.read(tmp)) != -1) {

                finished += count;

                deltaCount += count;
                outputStream.write(tmp, 0, count);

                // Checked after the chunk is written; a cancelled download keeps its partial .tmp
                // file and is never renamed.
                if (!item.isDownLoading) {
                    httpClient.getConnectionManager().shutdown();
                    outputStream.close();
                    return;
                }

                // With fileLength 1,000,000, messages follow more than 50,000, then 200,000, then
                // 800,000 new bytes; after that the threshold is 3.2 and no further progress is
                // sent. A negative fileLength gives a negative ratio, so no progress is sent at
                // all.
                if (((float) deltaCount) / this.fileLength > countB) {
                    deltaCount = 0;
                    sendProgressHandle(finished);
                    countB *= 4.0f; // 每次显示进度递增为：0.05-0.2-0.8
                }
            }

            outputStream.close();
            // With no Content-Length, the received byte count becomes the stored length; a short
            // read against a known length goes to the error path instead.
            if (this.fileLength < 0)
                this.fileLength = finished;
            else if (finished < this.fileLength)
                throw new IOException("~=-=-:Incomplete download");

            // 下载完成后将临时文件重命名
            doOverDown(httpClient, item);
            item.isDownLoading = false;
        } catch (Exception e) {
            e.printStackTrace();
            item.isDownLoading = false;
            E.log("", "~=-=-:Download Error!:" + url);
            FileUtils.close(outputStream);
            FileUtils.close(inputStream);
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    // 下载结束
    public void doOverDown(HttpClient httpClient, final DownloadItem item) {
        D.log("", "~=-=-:Download over!!" + item.getName() + "--path:" + item.getPtah());
        // Overwrites the 0 stored by the constructor with the full length.
        SPUtil.setConfig(String.valueOf(item.getFileId()), fileLength);
        httpClient.getConnectionManager().shutdown();

        // The rename runs on a separate thread; the completion message is sent only if it
        // succeeds.
        new Thread() {
            @Override
            public void run() {
                boolean result = new File(item.getPtah()).renameTo(new File(item.getPtah().replace(".tmp", ".done")));
                if (result) {
                    // Cleared just before sending, so sendNotficationDone always passes its
                    // hiddenTip check here.
                    item.hiddenTip = false;
                    // 发送提示
                    sendNotficationDone(fileLength);
                }
            }

        }.start();
    }

    public void sendNotficationDone(long finished) {
        // Posts what 1 with the item name, id and .done path, or nothing if tips are hidden or
        // there is no handler.
        if (!item.hiddenTip && handler != null) {
            Bundle data = new Bundle();
            data.putString("name", item.getName());
            data.putLong("id", item.getFileId());
            data.putString("path", item.getPtah().replace(".tmp", ".done"));
            Message msg = new Message();
            msg.what = 1;
            msg.setData(data);
            handler.sendMessage(msg);
        }

    }

    // 发送界面更新进度
    public void sendProgressHandle(long finished) {
        if (!item.hiddenTip && handler != null) {
            // Integer percent of fileLength, e.g. 250,000 of 1,000,000 gives 25.
            int progress = (int) (((float) finished) / fileLength * 100);
            Bundle data = new Bundle();
            data.putInt("progress", progress);
            data.putString("path", item.getPtah());
            Message msg = new Message();
            msg.what = 0;
            msg.setData(data);
            handler.sendMessage(msg);
            I.log("download progress:" + progress + "---" + finished + "**" + fileLength);
        }
    }

    /**
     * Sends an app-wide "setProgressBar" broadcast carrying the file id and a progress bar state.
     */
    public void sendBroadcast(String fileId, int progressBarState) {
        Intent intent = new Intent("setProgressBar");
        intent.putExtra("fileId", fileId);
        intent.putExtra("progressBarState", progressBarState);
        IShangApplication.getInstance().sendBroadcast(intent);
    }

    // 删除文件夹
    // param folderPath 文件夹完整绝对路径
    public void delFolder(String folderPath) {
        // Empties the folder first, because File.delete fails on a non-empty directory.
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            new File(folderPath).delete(); // 删除空文件夹
        } catch (Exception e) {
            System.out.println("删除文件夹操作出错");
            e.printStackTrace();
        }
    }

    // 删除文件夹里面的所有文件
    // param path 文件夹完整绝对路径
    public void delAllFile(String path) {
        File file = new File(path);
        // A missing path or a plain file leaves everything untouched.
        if (!file.exists())
            return;
        if (!file.isDirectory())
            return;

        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // 如果path不以文件分隔符结尾，自动添加文件分隔符
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // Subfolders are emptied recursively and then removed through delFolder, so the tree
            // is deleted from the deepest level up.
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
            }
        }
    }

}
