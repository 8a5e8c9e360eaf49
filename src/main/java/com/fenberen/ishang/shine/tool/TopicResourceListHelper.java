/*
 * Supplies AutoLoadListHelper with page requests and parsed pages for the resources of one topic.
 * getCommand clears any empty-tip header, then builds a CmdGetTopic from the stored id and orderBy
 * and the requested page number. parseData turns the reply into a PageData with page counts and
 * list items. showEmptyTip and hiddenEmptyTip add or clear an ItemEmptyTip header, keeping at most
 * one.
 */
package com.fenberen.ishang.shine.tool;

import android.support.v4.app.FragmentActivity;

import com.telmerex.net.imusic.newcmd.CmdGetTopic;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.DataUtil;
import com.fenberen.ishang.home.itemdata.ItemUgcSmallData;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.ugc.view.ItemEmptyTip;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题作品处理类
 */

public class TopicResourceListHelper extends AutoLoadListHelper {

    private long id;
    private int orderBy;
    private ItemEmptyTip itemEmptyTip;

    /**
     * setID and setOrderBy can also be called later to change the topic or sort order used by the
     * next command.
     */
    public TopicResourceListHelper(FragmentActivity mContext, long id, int orderBy) {
        super(mContext);
        setID(id);
        setOrderBy(orderBy);
    }

    public void setID(long id) {
        this.id = id;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public PageData parseData(Object data) {
        PageData pageData = new PageData();
        List<ListData> dataList = new ArrayList<ListData>();
        CmdGetTopic cmd = (CmdGetTopic) data;

        pageData.totalPage = cmd.response.totalPage;
        pageData.currPage = cmd.response.pageNum;

        // A null or empty resList still passes totalPage and currPage, but leaves
        // pageData.dataList unset.
        if (cmd.response.resList != null && cmd.response.resList.size() > 0) {
            I.log("TopicResourceListHelper parseData");
            DataUtil.addDatatoList(dataList, cmd.response.resList, "话题资源");

            int length = dataList.size();
            // Treats the last resList.size() entries as the new ones; for example, 3 resources
            // added to the empty list give indices 0 to 2 and orderNum values 1, 2 and 3.
            int positionStart = length - cmd.response.resList.size();
            for (int i = positionStart; i < length; i++) {
                ListData itemData = dataList.get(i);
                // Only entries of type 62 are cast to ItemUgcSmallData and numbered.
                if (itemData.getType() == 62) {
                    ItemUgcSmallData mItemBase = (ItemUgcSmallData) itemData;
                    mItemBase.orderNum = (i + 1);
                }
            }

            pageData.dataList = dataList;
        }
        return pageData;
    }

    @Override
    public Object getCommand(int pageNum) {
        // Clearing the tip before each request removes an old empty message when another page is
        // loaded.
        hiddenEmptyTip();
        CmdGetTopic cmd = new CmdGetTopic();
        cmd.request.id = id;
        cmd.request.orderBy = orderBy;
        cmd.request.pageNum = pageNum;
        return cmd;
    }

    @Override
    public void getData(int page, boolean showLoading) {
        super.getData(page, showLoading);
    }

    @Override
    public void showEmptyTip() {
        // The null check keeps a second tip header from being added.
        if (itemEmptyTip == null) {
            itemEmptyTip = new ItemEmptyTip(getContext());
            addHeaderView(itemEmptyTip);
        }
    }

    @Override
    public void hiddenEmptyTip() {
        if (itemEmptyTip != null) {
            clearHeaderView();
            // Setting the field to null lets showEmptyTip create and add a fresh tip later.
            itemEmptyTip = null;
        }
    }
}
