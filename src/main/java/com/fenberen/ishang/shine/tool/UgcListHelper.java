/*
 * Loads a user's UGC page by page. The AutoLoadListHelper base asks getCommand for a CmdGetUserUgc
 * of 6 rows, filtered by resType and the UserInfo's id, and parseData turns the reply into list
 * rows. getData does nothing until setUserInfo has been called. An ItemEmptyTip header is added on
 * demand and removed before each request.
 */
package com.fenberen.ishang.shine.tool;

import android.support.v4.app.FragmentActivity;

import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetUserUgc;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.DataUtil;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.ugc.view.ItemEmptyTip;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用:正常的UgcCell主页面信息列表
 */
public class UgcListHelper extends AutoLoadListHelper {
	private UserInfo userInfo;
	private int resType = 0;

	public UgcListHelper(FragmentActivity activity, int resType) {
		super(activity);
		setResType(resType);
	}

	public void setResType(int resType_) {
		this.resType = resType_;
	}

	public void setUserInfo(UserInfo userInfo_) {
		userInfo = userInfo_;
	}

	@Override
	public PageData parseData(Object cmdObj) {
		PageData pageData = new PageData();
		List<ListData> datas = new ArrayList<ListData>();
		CmdGetUserUgc cmd = (CmdGetUserUgc) cmdObj;
		pageData.totalPage = cmd.response.totalPage;
		pageData.currPage = cmd.response.pageNum;
		if (cmd.response.resList != null && cmd.response.resList.size() > 0) {
			I.log("MyTab getUgcData 1");
			DataUtil.addDatatoList(datas, cmd.response.resList, "我的");
			pageData.dataList = datas;
		}
		return pageData;
	}

	@Override
	public Object getCommand(int pageNum) {
		// Clears a stale empty tip before every page request.
		hiddenEmptyTip();

		CmdGetUserUgc getUserUgc = new CmdGetUserUgc();
		getUserUgc.request.resType = this.resType;
		getUserUgc.request.maxRows = 6;
		getUserUgc.request.pageNum = pageNum;
		// userInfo is non-null here because getData skips loading without it.
		getUserUgc.request.userNewMemberId = userInfo.newMemeberId;
		return getUserUgc;
	}

	@Override
	public void getData(int pageNum, boolean showProgress) {
		if (userInfo != null) {
			super.getData(pageNum, showProgress);
		}
	}

	private ItemEmptyTip itemEmptyTip;

	@Override
	public void showEmptyTip() {
		// Adds at most one tip; a second call while it is shown does nothing.
		if (itemEmptyTip == null) {
			itemEmptyTip = new ItemEmptyTip(getContext());
			this.addHeaderView(itemEmptyTip);
		}
	}

	@Override
	public void hiddenEmptyTip() {
		if (itemEmptyTip != null) {
			// Clears every header view, not only the tip, and drops the reference so the next
			// showEmptyTip adds a fresh one.
			this.clearHeaderView();
			itemEmptyTip = null;
		}
	}
}
