/*
 * Adapter that turns a list of ListData into row views. Each item's type code selects both the
 * Android view type and the ItemBase subclass built for it, and a recycled view is reused only
 * when its stored type tag matches. On every bind the row receives the adapter's whole list and
 * the data object receives its row, which lets ItemBase rows start playback of the list and find
 * their own index. Two comment row types hide their bottom divider at the end of a run, and a
 * ListView can be hooked to record scroll state and the visible range.
 */
package com.fenberen.ishang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenberen.ishang.danmu.DanmuCommentItem;
import com.fenberen.ishang.discovery.CommentItem;
import com.fenberen.ishang.discovery.HotDetailHeadItem;
import com.fenberen.ishang.discovery.HotDetailTitleItem;
import com.fenberen.ishang.discovery.ReplyDetailHeadItem;
import com.fenberen.ishang.discovery.itemview.DiscoverItemBandler;
import com.fenberen.ishang.discovery.itemview.DiscoverItemContent;
import com.fenberen.ishang.discovery.itemview.DiscoverItemHot;
import com.fenberen.ishang.discovery.itemview.DiscoverItemNewSong;
import com.fenberen.ishang.discovery.itemview.DiscoverItemRank;
import com.fenberen.ishang.discovery.itemview.DiscoverItemRecommend;
import com.fenberen.ishang.discovery.itemview.DiscoverItemSpecialTitle;
import com.fenberen.ishang.discovery.itemview.DiscoverItemTitle;
import com.fenberen.ishang.discovery.itemview.DiscoverItemWild;
import com.fenberen.ishang.discovery.itemview.ItemBlank;
import com.fenberen.ishang.discovery.itemview.ItemCommentForyou;
import com.fenberen.ishang.discovery.itemview.ItemCommentForyouChild;
import com.fenberen.ishang.discovery.itemview.ItemDivider;
import com.fenberen.ishang.discovery.itemview.ItemFindUser;
import com.fenberen.ishang.discovery.itemview.ItemLandscapeTopic;
import com.fenberen.ishang.discovery.itemview.ItemProgress;
import com.fenberen.ishang.discovery.itemview.ItemReplyAd;
import com.fenberen.ishang.discovery.itemview.ItemReplyContent;
import com.fenberen.ishang.discovery.itemview.ItemReplyTitle;
import com.fenberen.ishang.discovery.itemview.ItemReplyUser;
import com.fenberen.ishang.discovery.itemview.ItemRingEntry;
import com.fenberen.ishang.discovery.itemview.ItemSearchHistory;
import com.fenberen.ishang.discovery.itemview.ItemSearchHot;
import com.fenberen.ishang.discovery.itemview.ItemSort;
import com.fenberen.ishang.discovery.itemview.ItemSortThree;
import com.fenberen.ishang.discovery.itemview.ItemTodayUpate;
import com.fenberen.ishang.expression.ItemExpression;
import com.fenberen.ishang.home.itemview.ItemFocusConcern;
import com.fenberen.ishang.home.itemview.ItemHomeBanner;
import com.fenberen.ishang.home.itemview.ItemNewTitle;
import com.fenberen.ishang.home.itemview.ItemUgcContent;
import com.fenberen.ishang.home.itemview.ItemUgcMulti;
import com.fenberen.ishang.home.itemview.ItemUgcSmall;
import com.fenberen.ishang.mine.ItemCreateUgcTip;
import com.fenberen.ishang.mine.ItemTabInfoContent;
import com.fenberen.ishang.mine.ItemTabMineContent;
import com.fenberen.ishang.mine.LocalRingChooseItem;
import com.fenberen.ishang.mine.cring.ColorRingItem;
import com.fenberen.ishang.mine.diy.DiyProductItem;
import com.fenberen.ishang.mine.friend.RingChooseItem;
import com.fenberen.ishang.mine.relation.itemview.FocusItemView;
import com.fenberen.ishang.quan.MymadeItemDIY;
import com.fenberen.ishang.quan.MymadeItemPicture;
import com.fenberen.ishang.quan.QuanItemDIY;
import com.fenberen.ishang.quan.QuanItemPicture;
import com.fenberen.ishang.quan.QuanItemUserDIY;
import com.fenberen.ishang.quan.QuanItemUserHead;
import com.fenberen.ishang.quan.QuanItemUserPicture;
import com.fenberen.ishang.sort.SortItem;
import com.fenberen.ishang.ugc.topic.ItemSimpleSearchTopic;
import com.fenberen.ishang.ugc.view.ItemEmptyTip;
import com.fenberen.ishang.ugc.view.ItemMusicLibSortView;
import com.fenberen.ishang.ugc.view.ItemVideoShowComment;
import com.fenberen.ishang.ugc.view.MusicChooseItem;
import com.fenberen.ishang.ugc.view.UgcCommentTitleItem;
import com.fenberen.ishang.ugc.view.UgcShowView;
import com.fenberen.ishang.ugc.view.UgcSummaryItem;
import com.fenberen.ishang.userinfo.itemview.ItemTabCommonUserExpression;
import com.fenberen.ishang.userinfo.itemview.ItemTabCommonUserInfo;
import com.fenberen.ishang.userinfo.itemview.ItemUserPageTopInfo;

import java.util.List;

public class ListAdapter extends BaseAdapter {

    /**
     * Passed to every row constructor; rows use it through getContext, including to start
     * activities.
     */
    private Context context;
    /**
     * May be null until setData; getCount and getItem then act as if the list were empty. The same
     * instance is handed to each row through ItemBase.listDatas, not copied.
     */
    private List<ListData> listDatas;

    /**
     * Last value reported to onScrollStateChanged; -1 until the first report.
     */
    private int listScrollState = -1;
    /**
     * Written by onScroll; lastVisible is one past the last visible position.
     */
    private int firstVisible, lastVisible;

    /**
     * Leaves the list null, so the adapter shows no rows until setData is called.
     */
    public ListAdapter(Context context) {
        this.context = context;

    }

    /**
     * Keeps the given list by reference, so later edits to it appear after notifyDataSetChanged.
     */
    public ListAdapter(Context context, List<ListData> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
    }

    /**
     * The ListView argument is not kept; setListViewScrollListener is what hooks scroll tracking.
     */
    public ListAdapter(Context context, List<ListData> listDatas, ListView listView) {
        this.context = context;
        this.listDatas = listDatas;

    }

    /**
     * Replaces the list and asks attached views to rebind; rows already on screen keep the old
     * list in their listDatas until getView runs for them again.
     */
    public void setData(List<ListData> listDatas) {
        this.listDatas = listDatas;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so callers that edit it must call
     * notifyDataSetChanged.
     */
    public List<ListData> getData() {
        return listDatas;
    }

    @Override
    public int getCount() {
        return listDatas == null ? 0 : listDatas.size();
    }

    /**
     * Returns null at or past the end, or when no list is set, which getView treats as nothing to
     * bind.
     */
    @Override
    public ListData getItem(int position) {
        return listDatas != null && position < listDatas.size() ? listDatas.get(position) : null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart; hasStableIds keeps BaseAdapter's
     * default of false.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Uses the item's type code directly as the view type, so ListView keeps a separate recycle
     * pool per code. Negative positions return -1000 without an item lookup.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0) {
            return -1000;
        } else {
            return (int) getItem(position).getType();
        }
    }

    /**
     * Type codes run from 0 to 66, which is 67 values; ListView needs each view type below this
     * count, so a code above 66 requires raising it.
     */
    @Override
    public int getViewTypeCount() {
        return 67;
    }

    /**
     * Reuses convertView only when its tag holds the same type code, otherwise builds a new row
     * through getItemView and tags it. The row then gets the full list, and the data gets the row.
     * A type 28 reply row in the last position has its divider hidden. A null item returns
     * convertView unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListData listData = getItem(position);
        if (listData != null) {
            if (convertView == null) {
                // New rows subscribe to EventBus in their ItemBase constructor.
                convertView = getItemView(listData);
                convertView.setTag(listData.getType());
            } else if ((Byte) convertView.getTag() != listData.getType()) {
                convertView = getItemView(listData);
                convertView.setTag(listData.getType());
            }
            // Each case in getItemView builds an ItemBase subclass, which is what this cast
            // depends on.
            ItemBase itemview = (ItemBase) convertView;
            // Set on every bind, reused views included, so playOrPause works on the list as of the
            // row's last bind.
            itemview.listDatas = listDatas;
            // Passes the row to its data on every bind, so data shown in a recycled view is given
            // that new view.
            listData.setItemView((ItemBase) convertView);

            // 隐藏评论列表最后的divider
            if (position == listDatas.size() - 1 && listData.getType() == 28) {
                ((ItemReplyContent) convertView).hiddennDivider();
            }
            // Type 25 rows form runs, and only the last in a run hides its divider. With types 23,
            // 25, 25, 24 the row at position 2 hides it and position 1 keeps it. A type 25 row at
            // the very end fails the size check and keeps its divider.
            if (listData.getType() == 25) {
                int nextposition = position + 1;
                if (listDatas.size() > nextposition && listDatas.get(nextposition) != null) {
                    if (listDatas.get(nextposition).getType() != 25) {
                        ((ItemCommentForyouChild) convertView).hiddennDivider();
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Builds a fresh row for the item's type code, with no caching, so each call allocates a view.
     * Codes with no case, such as 64 and 65, leave the result null.
     */
    private View getItemView(ListData listData) {
        ItemBase itemView = null;
        switch (listData.getType()) {
            // Codes here must stay in step with ItemBase.getRingUrl, which reads a playable URL
            // for codes 3, 4, 6, 10, 13, 15, 16, 17, 19, 30, 36, 43, 46 and 51.
            case 0:
                itemView = new ItemProgress(context);
                break;

            case 1:
                itemView = new DiscoverItemBandler(context);
                break;
            case 2:
                itemView = new DiscoverItemTitle(context);
                break;
            case 3:
                itemView = new DiscoverItemContent(context);
                break;

            case 4:
                itemView = new DiscoverItemNewSong(context);
                break;
            case 5:
                itemView = new DiscoverItemRecommend(context);
                break;
            case 6:
                itemView = new DiscoverItemHot(context);
                break;

            case 7:
                itemView = new DiscoverItemSpecialTitle(context);
                break;
            case 8:
                itemView = new SortItem(context);
                break;
            case 9:
                itemView = new ItemBlank(context);
                break;
            case 10:
                itemView = new DiscoverItemWild(context);
                break;

            case 11:
                itemView = new ItemSearchHot(context);
                break;
            case 12:
                itemView = new ItemSearchHistory(context);
                break;
            case 13:
                // Codes 13 and 15 share one URL lookup in ItemBase.getRingUrl but get different
                // row classes.
                itemView = new RingChooseItem(context);
                break;
            case 14:
                itemView = new DiscoverItemRank(context);
                break;
            case 15:
                itemView = new LocalRingChooseItem(context);
                break;
            case 16:
                itemView = new ColorRingItem(context);
                break;

            case 17:
                itemView = new HotDetailHeadItem(context);
                break;
            case 18:
                itemView = new HotDetailTitleItem(context);
                break;

            case 19:
                itemView = new DiyProductItem(context);
                break;

            case 20:
                itemView = new CommentItem(context);
                break;
            case 21:
                itemView = new ItemSortThree(context);
                break;
            case 22:
                itemView = new ItemTodayUpate(context);
                break;
            case 23:
                itemView = new ItemCommentForyou(context);
                break;
            case 24:
                itemView = new ItemReplyUser(context);
                break;
            case 25:
                itemView = new ItemCommentForyouChild(context);
                break;
            case 26:
                itemView = new ItemReplyAd(context);
                break;
            case 27:
                itemView = new ItemReplyTitle(context);
                break;
            case 28:
                itemView = new ItemReplyContent(context);
                break;
            case 29:
                itemView = new ReplyDetailHeadItem(context);
                break;
            case 30:
                itemView = new QuanItemDIY(context);
                break;
            case 31:
                itemView = new QuanItemPicture(context);
                break;
            case 32:
                itemView = new MymadeItemDIY(context);
                break;
            case 33:
                itemView = new MymadeItemPicture(context);
                break;
            case 34:
                itemView = new DanmuCommentItem(context);
                break;
            case 35:
                itemView = new QuanItemUserHead(context);
                break;
            case 36:
                itemView = new QuanItemUserDIY(context);
                break;
            case 37:
                itemView = new QuanItemUserPicture(context);
                break;
            case 38:
                itemView = new UgcShowView(context);
                break;
            case 39:
                itemView = new UgcSummaryItem(context);
                break;
            case 40:
                itemView = new UgcCommentTitleItem(context);
                break;
            case 41:
                itemView = new ItemUgcContent(context);
                break;

            case 42:
                itemView = new ItemHomeBanner(context);
                break;

            case 43:
                itemView = new MusicChooseItem(context);
                break;
            case 44:
                itemView = new ItemNewTitle(context);
                break;
            case 45:
                itemView = new ItemEmptyTip(context);
                break;
            case 46:
                itemView = new ItemUserPageTopInfo(context);
                break;
            case 47:
                itemView = new FocusItemView(context);
                break;
            case 48:
                itemView = new ItemRingEntry(context);
                break;
            case 49:
                itemView = new ItemTabMineContent(context);
                break;
            case 50:
                itemView = new ItemCreateUgcTip(context);
                break;
            case 51:
                itemView = new ItemFindUser(context);
                break;
            case 52:
                itemView = new ItemSort(context);
                break;
            case 53:
                itemView = new ItemMusicLibSortView(context);
                break;
            case 54:
                // Codes 54 and 58 are the only ones whose row constructor also receives the data
                // item.
                itemView = new ItemTabCommonUserInfo(context, listData);
                break;
            case 55:
                itemView = new ItemTabInfoContent(context);
                break;
            case 56:
                itemView = new ItemUgcMulti(context);
                break;
            case 57:
                itemView = new ItemDivider(context);
                break;
            case 58:
                itemView = new ItemTabCommonUserExpression(context, listData);
                break;
            case 59:
                itemView = new ItemExpression(context);
                break;
            case 60:
                itemView = new ItemFocusConcern(context);
                break;
            case 61:
                itemView = new ItemVideoShowComment(context);
                break;
            case 62:
                itemView = new ItemUgcSmall(context);
                break;
            case 63:
                itemView = new ItemSimpleSearchTopic(context);
                break;
            // Code 66 is the highest case, which sets the 67 returned by getViewTypeCount.
            case 66:
                itemView = new ItemLandscapeTopic(context);
                break;
        }
        return itemView;
    }

    /**
     * AbsListView holds a single scroll listener, so this replaces any listener already set; a
     * null ListView is ignored.
     */
    public void setListViewScrollListener(ListView listView) {
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Receives AbsListView's idle, touch-scroll or fling state constants.
                    listScrollState = scrollState;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    firstVisible = firstVisibleItem;
                    // Exclusive end: first position 3 with 5 visible rows gives 8, while the last
                    // visible index is 7.
                    lastVisible = firstVisible + visibleItemCount;
                }
            });
        }
    }
}
