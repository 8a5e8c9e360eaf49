/*
 * Loads a paged list from the network and shows it through three nested adapters: the base
 * RecyclerViewAdapter, a HeaderAndFooterWrapper around it, and the outer LoadMoreWrapper that is
 * set on the view and notified. The constructor builds the adapters, and bundling must then attach
 * a RecyclerView before any request, since initRecycleView and the error path use it. getListData
 * starts at page 1, and reaching the load-more item asks for the next page. Each response passes
 * through getCommand, parseData and setPage, is appended to the shared datas list, and then
 * afterParsingData refreshes the view. isLoadingData allows one request at a time.
 */
package com.fenberen.ishang.shine.tool;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.shine.adapter.recyclerview.MultiItemTypeAdapter;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;
import com.fenberen.ishang.shine.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.fenberen.ishang.shine.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动加载分页列表的帮助类
 */
public abstract class AutoLoadListHelper {
    protected RecyclerViewAdapter baseAdapter;//RecyclerView所使用的基础Adapter
    private LoadMoreWrapper recyclerAdapter;//设置给RecyclerView的加载更多Adapter
    private HeaderAndFooterWrapper headerAndFooterWrapper;
    private RecyclerView recyclerView;//RecyclerView
    /**
     * The same list object is handed to the base adapter in initAdapter and is only cleared or
     * appended to, never replaced, so adapters see each change after a notify.
     */
    private List<ListData> datas = new ArrayList<ListData>();//列表中的数据
    private   FragmentActivity activity;

    private int spanCount = 1;//列数，默认只有一列
    public boolean isLoadingData = false; //是否正在加载数据的标识
    /**
     * currPage and totalPage come from the last response via setPage; load more continues only
     * while totalPage > currPage.
     */
    private int currPage = 1;//当前加载了几页数据
    private int totalPage = 0;//总共有多少页数据

    private MultiItemTypeAdapter.OnItemClickListener onItemClickListener; //item Click 事件

    /**
     * initAdapter runs inside the constructor, so a subclass's getRecyclerViewAdapter and
     * getOnItemClickListener overrides run before the subclass's own field initializers and
     * constructor body.
     */
    public  AutoLoadListHelper(FragmentActivity activity) {
        this.activity = activity;
        initAdapter();//初始化Adapter
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Can be called again with a new RecyclerView, as each recreated UgcFragment view does; it
     * installs a fresh layout manager and the same outer adapter.
     */
    public void bundling(RecyclerView recyclerView, int spanCount) {
        setRecyclerView(recyclerView);
        setSpanCount(spanCount);
        initRecycleView();//初始化RecyclerView
    }

    /**
     * Reuses the RecyclerView and span count already set, so setRecyclerView must have been called
     * first.
     */
    public void bundling() {
        initRecycleView();//初始化RecyclerView
    }

    /**
     * 加载数据时是否显示提示
     *
     * @return 需要匹配LoadMoreWrapper.showProgress与hiddenProgress
     */
    public boolean showProgress() {
        // Both hooks default to false, so beforePostRequest and afterPostRequest change no
        // progress state unless a subclass overrides them.
        return false;
    }

    public boolean hiddenProgress() {
        return false;
    }

    public void showEmptyTip() {
    }

    public void hiddenEmptyTip() {
    }

    /**
     * 请求数据完成后执行
     */
    public void loadingDataFinish() {
    }

    /**
     * 子类可以替换掉 item click事件
     * @return OnItemClickListener 或 null
     */
    public MultiItemTypeAdapter.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    public RecyclerViewAdapter getRecyclerViewAdapter(Context context, List<ListData> datas) {
        return null;
    }


    /**
     * Notifies the outer LoadMoreWrapper, which sits on the view, not the base adapter.
     */
    public void notifyDataSetChanged() {
        recyclerAdapter.notifyDataSetChanged();
    }


    public Context getContext() {
        return activity;
    }

    /**
     * 获取展示的数据集
     * @return
     */
    public List<ListData> getDatas() {
        return datas;
    }

    /**
     * 刷新数据集
     *
     * @param datas
     */
    public void setDatas(List<ListData> datas) {
        // Works in place without notifying; null or an empty list just clears it, and passing
        // getDatas() itself also leaves it empty because it is cleared before the copy.
        if (this.datas != null) {
            this.datas.clear();
        }
        if (datas != null && datas.size() > 0) {
            this.datas.addAll(datas);//赋值之前需要把datas先clear
        }
    }

    /**
     * 获取RecyclerView
     *
     * @return
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 获取设置给RecyclerView的Adapter
     *
     * @return
     */
    public RecyclerView.Adapter getRecyclerAdapter() {
        return recyclerAdapter;
    }

    /**
     * 初始化 HeaderAndFooterWrapper 的 Adapter
     * @param rAdapter
     */
    private void initHeaderAndFooter(RecyclerViewAdapter rAdapter){
        headerAndFooterWrapper = new HeaderAndFooterWrapper<ListData>(rAdapter);
    }
    /**
     * 增加HeaderView
     * @param view
     */
    public void addHeaderView(View view) {
        // Header and footer calls rely on headerAndFooterWrapper, which initAdapter always builds.
        headerAndFooterWrapper.addHeaderView(view);
    }

    public void clearHeaderView() {
        headerAndFooterWrapper.clearHeaderView();
    }

    /**
     * 增加FootView，不能移除，慎用
     * @param view
     */
    public void addFootView(View view) {
        headerAndFooterWrapper.addFootView(view);
    }

    /**
     * 初始化 Adapter
     *
     */
    public void initAdapter() {
        // A null from the hook means the default RecyclerViewAdapter over the same datas list.
        RecyclerViewAdapter rva = this.getRecyclerViewAdapter(getContext(), datas);
        if(rva==null){
            baseAdapter = new RecyclerViewAdapter(getContext(), datas);
        }else{
            baseAdapter = rva;
        }
        if(getOnItemClickListener()!=null){
            baseAdapter.setOnItemClickListener(getOnItemClickListener());
        }

        // Fixed to true, so the header/footer layer is always built and wrapped by
        // LoadMoreWrapper.
        boolean testHeaderAndFooter = true;//测试增加前后 加载更多 效果
        if(testHeaderAndFooter){
            initHeaderAndFooter(baseAdapter);
            recyclerAdapter = new LoadMoreWrapper<ListData>(headerAndFooterWrapper);
        }else {
            recyclerAdapter = new LoadMoreWrapper<ListData>(baseAdapter);
        }
        recyclerAdapter.setLoadMoreView(R.layout.item_progress_lay);
        recyclerAdapter.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                I.log("AutoLoadListHelper onLoadMoreRequested");
                //触底，开始加载数据
                if (!isLoadingData) {
                    if (totalPage > currPage) {
                        getData(currPage+1, false);
                    } else {
                        if(datas.size()>0){
                            // The Handler binds to the looper of the calling thread. 200ms later
                            // the last item is dropped if its type is 0, no more data is flagged
                            // and the outer adapter refreshed; an empty list skips all this.
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    //没有更多数据了
                                    ListData lData = datas.get(datas.size() - 1);
                                    if (lData.getType() == 0) {
                                        datas.remove(datas.get(datas.size() - 1));
                                    }
                                    recyclerAdapter.setNoMoreDate(true);
                                    recyclerAdapter.notifyDataSetChanged();
                                }
                            }, 200);
                        }
                    }
                }
            }
        });
    }
    /**
     * 初始化 RecyclerView
     *
     */
    private void initRecycleView() {
        // A span count of 1 or less gives a vertical LinearLayoutManager; 2 or more gives a
        // GridLayoutManager with that many columns.
        if (spanCount > 1) {//大于一列，设置为网格
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        recyclerView.setAdapter(recyclerAdapter);

    }

    /**
     * 获取数据
     */
    public void getListData() {
        getListData(false);
    }
    /**
     * 获取数据
     * @param forcedUpdating 是否强制更新
     */
    public void getListData(boolean forcedUpdating) {
        // Without forcing, fetches only when the list is empty. getData only appends, so a forced
        // reload adds page 1 to existing rows unless the caller clears them first, e.g. with
        // setDatas(null).
        if (forcedUpdating || getDatas().size() == 0) {
            getData(1, true);
        }
    }

    /**
     * 初始化请求数据相关
     * @param pageNum
     * @param showProgress 是否显示"正在加载数据"条目
     */
    public void getData(int pageNum, boolean showProgress) {
        // Returns false while another request is running, and the call is then dropped silently.
        boolean flagGoOn = beforePostRequest( showProgress);
        if(flagGoOn){
            NetworkManager.getInstance().connector(getContext(), getCommand(pageNum), new QuietHandler(getContext()) {
                @Override
                protected void networkEnd(Object cmdObj) {
                    // parseData must return a PageData with a non-null dataList; its page numbers
                    // replace the current ones before the rows are appended.
                    afterPostRequest( showProgress);
                    PageData pageData = parseData(cmdObj);

                    setPage(pageData.currPage,pageData.totalPage);
                    if (pageData.dataList.size() > 0) {
                        datas.addAll(pageData.dataList);
                    }
                    afterParsingData();
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {

                    // On failure the page numbers and data stay as they were, so the next
                    // load-more asks for the same page again.
                    netError( cmdObj, resCode, resInfo, showProgress);
                }
            });
        }
    }

    /**
     * 根据页码生成请求命令
     */
    public abstract Object getCommand(int pageNum);

    /**
     *
     * pData.currPage = userFeedsResponse.pageData.currPage;
     * pData.totalPage = userFeedsResponse.pageData.totalPage;
     * pData.dataList = userFeedsResponse.dataList;
     * return pData;
     */
    public abstract PageData parseData(Object responseData);

    public void setPage(int currPage,int totalPage){
        this.currPage = currPage;
        this.totalPage = totalPage;
    }

    public boolean beforePostRequest(boolean showProgress){
        // Sets the flag that only afterParsingData and netError clear.
        if (isLoadingData) {//正在加载数据
            return false;
        }
        isLoadingData = true;
        if (showProgress && showProgress()) {
            recyclerAdapter.hiddenProgress();
            recyclerAdapter.notifyDataSetChanged();
        }
        return true;
    }

    public void afterPostRequest(boolean showProgress){
        if (showProgress && hiddenProgress()) {
            recyclerAdapter.showProgress();
        }
    }

    public void afterParsingData(){
        // Flags no more data once the last page is reached (e.g. currPage 3 of totalPage 3) or
        // when the list is still empty; the loading flag is cleared only after the refresh.
        if (totalPage <= currPage) {
            recyclerAdapter.setNoMoreDate(true);
        }
        if (datas.size() == 0) {
            showEmptyTip();
            recyclerAdapter.setNoMoreDate(true);
        } else {
            hiddenEmptyTip();
        }
        recyclerAdapter.notifyDataSetChanged();
        isLoadingData = false;
        loadingDataFinish();
    }

    public void netError(Object cmdObj, String resCode, String resInfo, boolean showProgress){
        if (showProgress && hiddenProgress()) {
            recyclerAdapter.showProgress();
        }
        scrollToBottomPlace();
        // Shows the empty tip only when nothing has loaded yet; a null resInfo falls back to a
        // fixed message.
        if (datas.size() == 0) {
            showEmptyTip();
            recyclerAdapter.setNoMoreDate(true);
        }
        ToastUtil.showToast(resInfo == null ? "请求错误！" : resInfo);
        isLoadingData = false;
        loadingDataFinish();
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * A negative dy scrolls the content back toward its start by 30dp.
     */
    private void scrollToBottomPlace() {
        recyclerView.scrollBy(0, AppUtils.dip2px(-30.0F));
    }


    /**
     * A non-static inner class, so it is created from a helper instance; left at its defaults it
     * reads as page 1 of 0, which afterParsingData treats as no more data.
     */
    public class PageData {
        public int currPage = 1;//当前加载了几页数据
        public int totalPage = 0;//总共有多少页数据
        public List<ListData> dataList = new ArrayList<ListData>();
    }

}
