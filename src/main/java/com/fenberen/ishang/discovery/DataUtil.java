/*
 * Turns a flat list of ResBase resources into the ListData rows a list adapter shows, choosing the
 * row class by each resource's resType. addDatatoList walks the input in order and hands each
 * element, with its zero-based index, to addData or to a caller's OnDataListener. For several
 * catalog types addData appends one header row and then the catalog's children through
 * addChildren, so a single resource can expand into several consecutive rows. Many rows get a
 * flag_um tag string built from the position, ids, names and the channel passed in. Rows are only
 * appended; datas is never cleared or reordered here.
 */
package com.fenberen.ishang.discovery;

import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Topic;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserRelation;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemBandlerData;
import com.fenberen.ishang.discovery.itemdata.ItemBlankData;
import com.fenberen.ishang.discovery.itemdata.ItemCommentForYouChildData;
import com.fenberen.ishang.discovery.itemdata.ItemCommentForYouData;
import com.fenberen.ishang.discovery.itemdata.ItemContentData;
import com.fenberen.ishang.discovery.itemdata.ItemDividerData;
import com.fenberen.ishang.discovery.itemdata.ItemHotData;
import com.fenberen.ishang.discovery.itemdata.ItemLandscapeTopicData;
import com.fenberen.ishang.discovery.itemdata.ItemNewSongData;
import com.fenberen.ishang.discovery.itemdata.ItemRecommendData;
import com.fenberen.ishang.discovery.itemdata.ItemReplyAdData;
import com.fenberen.ishang.discovery.itemdata.ItemReplyContentData;
import com.fenberen.ishang.discovery.itemdata.ItemReplyTitleData;
import com.fenberen.ishang.discovery.itemdata.ItemReplyUserData;
import com.fenberen.ishang.discovery.itemdata.ItemRingEntryData;
import com.fenberen.ishang.discovery.itemdata.ItemSortData;
import com.fenberen.ishang.discovery.itemdata.ItemSortThreeData;
import com.fenberen.ishang.discovery.itemdata.ItemSpecialTitle;
import com.fenberen.ishang.discovery.itemdata.ItemTitleData;
import com.fenberen.ishang.discovery.itemdata.ItemTodayUpdateData;
import com.fenberen.ishang.discovery.itemdata.ItemWildData;
import com.fenberen.ishang.expression.ItemExpressionData;
import com.fenberen.ishang.home.itemdata.ItemHomeBannerData;
import com.fenberen.ishang.home.itemdata.ItemNewTitleData;
import com.fenberen.ishang.home.itemdata.ItemUgcContentData;
import com.fenberen.ishang.home.itemdata.ItemUgcSmallData;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.mine.relation.itemview.FocusItemData;
import com.fenberen.ishang.sort.SortItemData;
import com.fenberen.ishang.topic.ItemTopicAsUgcData;
import com.fenberen.ishang.topic.ItemTopicSearchedData;

import java.util.List;

/**
 * 数据提供初始化接口
 */
public class DataUtil {

    /**
     * Appends rows for every element of list without any locking; a null or empty list adds
     * nothing. The index passed on is the element's zero-based position in list, not its position
     * in datas. The two differ once earlier elements have expanded into several rows or into none.
     */
    public static void addDatatoList(List<ListData> datas, List<ResBase> list, String channel) {
        if (list != null && list.size() > 0) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ResBase rb = list.get(i);
                addData(datas, rb, channel, i);
            }
        }
    }

    /**
     * Callback that replaces the default per-element mapping; it receives the same arguments
     * addData would, including the target list, and must append any rows itself.
     */
    public interface OnDataListener {
        void addData(List<ListData> datas, ResBase rb, String channel, int index);
    }

    /**
     * Same walk as the overload above, but each element goes to onDataListener when one is given
     * and to addData otherwise. The whole batch is appended while holding the monitor of datas, so
     * code that synchronizes on the same list never sees a half-added batch.
     */
    public static void addDatatoList(List<ListData> datas, List<ResBase> list, String channel,
                                     OnDataListener onDataListener) {
        if (list != null && list.size() > 0) {
            int count = list.size();
            synchronized (datas) {
                for (int i = 0; i < count; i++) {
                    ResBase rb = list.get(i);
                    if (onDataListener != null) {
                        onDataListener.addData(datas, rb, channel, i);
                    } else {
                        addData(datas, rb, channel, i);
                    }
                }
            }
        }
    }

    /**
     * Maps one resource to its rows and appends them to datas. Each case casts rb to the subclass
     * its resType implies (Ugc, Catalog, Ring, Topic or UserRelation); a resource whose type
     * constant and class disagree throws ClassCastException. Unknown types fall to default and add
     * nothing. Tags use i as 1-based for some types and leave it 0-based for others, so the format
     * differs per case.
     */
    public static void addData(List<ListData> datas, ResBase rb, String channel, int i) {
        I.log("addData resType=" + rb.resType);
        switch (rb.resType) {

            case ResBase.RES_TYPE_UGC: {// 用户上传的UGC
                Ugc ugc = (Ugc) rb;
                ItemUgcSmallData ugcContentData = new ItemUgcSmallData(ugc);
                // When fileType is 1 the tag uses resDesc instead of resName; e.g. with i=2 the
                // tag starts "3_", followed by resId, the chosen text and channel.
                if (ugc.fileType == 1) {
                    ugcContentData.flag_um = (i + 1) + "_" + rb.resId + "_" + rb.resDesc
                            + "_" + channel;
                } else {
                    ugcContentData.flag_um = (i + 1) + "_" + rb.resId + "_" + rb.resName
                            + "_" + channel;
                }
                datas.add(ugcContentData);
                break;
            }
            case ResBase.RES_TYPE_CATALOG_RANK: {// 主题标题
                Catalog catalog = (Catalog) rb;
                // A rank catalog with no children produces no rows at all; otherwise its title
                // row, each child row and a trailing ItemBlankData spacer are added in that order.
                if (catalog.childrens != null && catalog.childrens.size() > 0) {
                    ListData ldata = new ItemNewTitleData((Catalog) rb);
                    ldata.flag_um = (i + 1) + "_" + catalog.resName + "_" + channel;
                    datas.add(ldata);
                    addChildren(datas, catalog, channel);
                    datas.add(new ItemBlankData(10));
                }
                break;
            }
            case ResBase.RES_TYPE_CATALOG_COMMENTFORYOU:
                datas.add(new ItemCommentForYouData((Catalog) rb));
                addChildren(datas, (Catalog) rb, channel);
                break;
            case ResBase.RES_TYPE_CATALOG_HOME_JING_XUAN:
                datas.add(new ItemNewTitleData((Catalog) rb, true));
                Catalog homeJingXuanCatalog = (Catalog) rb;
                // Unlike the rank case, the title row is added even when there are no children;
                // children are expanded only when childrenCount is positive and childrens is
                // non-null.
                if (homeJingXuanCatalog.childrenCount > 0 && homeJingXuanCatalog.childrens != null) {
                    addChildren(datas, homeJingXuanCatalog, channel);
                }
                break;
            case ResBase.RES_TYPE_CATALOG_REPALY_USERQUAN:
                datas.add(new ItemReplyUserData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_COLUMN:
                datas.add(new ItemCommentForYouChildData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_REPLYTITLE:
                Catalog catalog = (Catalog) rb;
                datas.add(new ItemReplyTitleData(catalog));
                // Only Catalog children become reply content rows; children of any other class are
                // skipped.
                for (ResBase clg : catalog.childrens) {
                    if (clg instanceof Catalog) {
                        clg = (Catalog) clg;
                        datas.add(new ItemReplyContentData((Catalog) clg));
                    }
                }
                break;
            case ResBase.RES_TYPE_CATALOG_REPLYTOP:
                datas.add(new ItemReplyAdData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_TODAYUPDATE:
                ItemTodayUpdateData todayUpdateData = new ItemTodayUpdateData((Catalog) rb);
                // The today-update tag carries no index, only resName and channel.
                todayUpdateData.flag_um = rb.resName + "_" + channel;
                datas.add(todayUpdateData);
                addChildren(datas, (Catalog) rb, channel);
                break;
            case ResBase.RES_TYPE_RING_VOICE:// 通用内容
                ItemContentData data = new ItemContentData((Ring) rb);
                data.flag_um = (i + 1) + "_" + rb.resId
                        + "_" + rb.resName + "_" + channel;
                datas.add(data);
                break;
            case ResBase.RES_TYPE_CATALOG_TOP_MSG:// 广告条
                datas.add(new ItemBandlerData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_CONTENT_RING:// 图集列表
                Catalog album = (Catalog) rb;
                if (album.childrens != null && album.childrens.size() > 0) {
                    ListData albumdata = new ItemTitleData(album);
                    // This tag uses the raw zero-based index and no channel, e.g. i=0 with resName
                    // "A" gives "0_A".
                    albumdata.flag_um = i + "_" + album.resName;
                    datas.add(albumdata);
                    addChildren(datas, album, channel);
                }
                break;
            case ResBase.RES_TYPE_CATALOG_HOT_RING:// 最热歌曲
                ListData hotdata = new ItemHotData((Catalog) rb);
                // Hot, wild and sort-ring tags put channel first and the zero-based index last,
                // e.g. channel "c", resName "A" and i=1 give "c_A_1".
                hotdata.flag_um = channel + "_" + rb.resName + "_" + i;
                datas.add(hotdata);
                break;
            case ResBase.RES_TYPE_CATALOG_NEWSONG_LISTEN:// 最新歌曲
                ListData newData = new ItemNewSongData((Catalog) rb);
                newData.flag_um = i + "_" + rb.resName;
                datas.add(newData);
                break;
            case ResBase.RES_TYPE_CATALOG_RECOMMEND:// 音乐推荐
                ListData recommendData = new ItemRecommendData((Catalog) rb);
                recommendData.flag_um = i + "_" + rb.resName;
                datas.add(recommendData);
                break;
            case ResBase.RES_TYPE_CATALOG_WILD_RING:// 音乐天地
                ListData wildData = new ItemWildData((Catalog) rb);
                wildData.flag_um = channel + "_" + rb.resName + "_" + i;
                datas.add(wildData);
                break;
            case ResBase.RES_TYPE_CATALOG_SPECIAL:// 百宝箱标题
                datas.add(new ItemSpecialTitle((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_RHMSWK:// 专题条目
                datas.add(new ItemSortThreeData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_SORT_RING:// 专题分类
                ListData sortData = new SortItemData((Catalog) rb);
                sortData.flag_um = channel + "_" + rb.resName + "_" + i;
                datas.add(sortData);
                break;
            case ResBase.RES_TYPE_CATALOG_HOME_BANNER:// 横向广告条
                datas.add(new ItemHomeBannerData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_USERRELATION:// UserRelation
                datas.add(new FocusItemData((UserRelation) rb, 1));
                break;
            case ResBase.RES_TYPE_EXPRESSION:
                ItemExpressionData itemExpressionData = new ItemExpressionData
                        ((Ugc) rb);
                itemExpressionData.flag_um = i + "_" + rb.resName;
                datas.add(itemExpressionData);
                break;
            case ResBase.RES_TYPE_TOPIC:// 话题
                ItemTopicAsUgcData itemTopicAsUgcData = new ItemTopicAsUgcData((Topic) rb);
                // Topic rows carry a 1-based position in index rather than a flag_um tag.
                itemTopicAsUgcData.index = i+1;
                datas.add(itemTopicAsUgcData);
                break;
            case ResBase.RES_TYPE_TOPIC_SEARCHED:
                ItemTopicSearchedData itemTopicSearchedData = new ItemTopicSearchedData((Topic) rb);
                itemTopicSearchedData.index = i+1;
                datas.add(itemTopicSearchedData);
                break;
            case ResBase.RES_TYPE_CATALOG_RING_ENTRY:
                datas.add(new ItemRingEntryData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_SORT:// 分类列表
                datas.add(new ItemSortData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_DIVIDER:
                datas.add(new ItemDividerData((Catalog) rb));
                break;
            case ResBase.RES_TYPE_CATALOG_TOPIC:
                datas.add(new ItemLandscapeTopicData((Catalog) rb));
                break;
            default:
                break;
        }
    }

    /**
     * Appends one row per child directly after the parent's rows, choosing the row class by the
     * child's runtime class: Ring, Catalog and Ugc are handled, and anything else is skipped. The
     * counter j restarts at 0 for each catalog, so tags number children 1-based within their
     * parent, independent of the parent's own index.
     */
    private static void addChildren(List<ListData> datas, Catalog catalog, String channel) {
        if (catalog.childrens != null) {
            for (int j = 0; j < catalog.childrens.size(); j++) {
                ResBase res = catalog.childrens.get(j);
                if (res instanceof Ring) {
                    ItemContentData data = new ItemContentData((Ring)res);
                    // E.g. the second Ring (j=1) under a catalog with resId 9 named "Top" in
                    // channel "c" gets "2_<ring resId>_9_Top_c".
                    data.flag_um = (j + 1) + "_" + res.resId + "_" + catalog.resId + "_" + catalog.resName+"_"+channel;
                    datas.add(data);
                } else if (res instanceof Catalog) {
                    ItemCommentForYouChildData data = new ItemCommentForYouChildData
                            ((Catalog)res);
                    data.flag_um = (j + 1) + "_" + catalog.resName;
                    datas.add(data);
                } else if (res instanceof Ugc) {
                    ItemUgcContentData data = new ItemUgcContentData
                            ((Ugc)res);
                    data.flag_um = (j + 1) + "_" + res.resName + "_" + channel;
                    datas.add(data);
                }
            }
        }
    }
}
