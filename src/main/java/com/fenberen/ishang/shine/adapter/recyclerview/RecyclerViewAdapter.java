/*
 * Backs a RecyclerView with a list of ListData whose getType() value picks both the view type and
 * the concrete ItemBase subclass built for it. getItemViewType reads the type from the item,
 * onCreateViewHolder turns that type into a fresh view through the getItemView switch and wraps it
 * in a ViewHolder, and onBindViewHolder then links that view to its data item. mDatas is shared
 * state: the same list drives counting, typing and binding, and every bound view gets a reference
 * to it. A few types get position-dependent tweaks at bind time.
 */
package com.fenberen.ishang.shine.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.adapter.ListData;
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
import com.fenberen.ishang.log.I;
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
import com.fenberen.ishang.shine.adapter.recyclerview.base.ViewHolder;
import com.fenberen.ishang.sort.SortItem;
import com.fenberen.ishang.topic.ItemTopicAsUgc;
import com.fenberen.ishang.topic.ItemTopicSearched;
import com.fenberen.ishang.ugc.topic.ItemSimpleSearchTopic;
import com.fenberen.ishang.ugc.view.ItemEmptyTip;
import com.fenberen.ishang.ugc.view.ItemMusicLibSortView;
import com.fenberen.ishang.ugc.view.ItemVideoShowComment;
import com.fenberen.ishang.ugc.view.MusicChooseItem;
import com.fenberen.ishang.ugc.view.UgcCommentTitleItem;
import com.fenberen.ishang.ugc.view.UgcShowView;
import com.fenberen.ishang.ugc.view.UgcSummaryItem;
import com.fenberen.ishang.userinfo.itemview.ItemTabCommonUserInfo;
import com.fenberen.ishang.userinfo.itemview.ItemUserPageTopInfo;

import java.util.List;

public class RecyclerViewAdapter extends MultiItemTypeAdapter<ListData>
{
    public RecyclerViewAdapter(Context context, List<ListData> datas)
    {
        super(context, datas);
               
    }

    @Override
    public int getItemViewType(int position)
    {
        // -1000 when there is no data for the position
        int type = -1000;
        // A negative position skips the lookup and keeps -1000; a position at or past
        // mDatas.size() is not guarded here, and List.get throws IndexOutOfBoundsException for it.
        if(position >= 0)
        {
        	ListData data = mDatas.get(position);
        	
        	// A null entry in mDatas also yields -1000, and getItemView has no case for -1000.
        	if(null != data){
        		type = data.getType(); 
        	}
        }

        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {          	   
        // The view is chosen from viewType alone, not from any delegate's layout id, so each new
        // ListData type needs its own case in getItemView.
        View itemView = getItemView(viewType);        
        ViewHolder holder = ViewHolder.createViewHolder(mContext, itemView);    
        
        // The creation hook runs before setListener, so an override of onViewHolderCreated sees
        // the holder before any click handlers are attached.
        onViewHolderCreated(holder, holder.getConvertView());
        setListener(parent, holder, viewType);  
        return holder;
    }
 
    /**
     * Empty here; a subclass can override it to adjust each holder and its view once, right after
     * creation and before any binding.
     */
    @Override
	public void onViewHolderCreated(ViewHolder holder, View convertView) {
		
	}

    @Override
	public void convert(ViewHolder holder, ListData t)
    {      
    	// Logs the item through its toString on every call, then dispatches to the registered
    	// delegates with the holder's current adapter position instead of a position passed in.
    	I.log("RecyclerViewAdapter convert listData:" + t.toString());
        mItemViewDelegateManager.convert(holder, t, holder.getAdapterPosition());
    }

    @Override
    protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType)
    {
        // View types that isEnabled reports as disabled get neither a click nor a long-click
        // handler.
        if (!isEnabled(viewType)) return;
        // With no listener registered when the holder is created this method attaches nothing; the
        // inner null check covers a listener cleared after the handler was attached.
        if (mOnItemClickListener != null)
        {
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mOnItemClickListener != null)
                    {
                        // The position is read when the click happens, not captured at creation,
                        // so it follows the item after inserts or removals; RecyclerView gives
                        // NO_POSITION (-1) when the holder's item is no longer in the adapter.
                        int position = viewHolder.getAdapterPosition();
                        mOnItemClickListener.onItemClick(v, viewHolder, position);
                    }

                }
            });

        }

        // Long clicks use the same listener, so they are wired under exactly the same condition as
        // plain clicks.
        if (mOnItemClickListener != null)
        {
            viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (mOnItemClickListener != null)
                    {
                        int position = viewHolder.getAdapterPosition();
                        // The listener's result decides whether the long click is consumed;
                        // returning false lets the view fall back to its default handling.
                        return mOnItemClickListener.onItemLongClick(v, viewHolder, position);
                    }
                    return false;
                }
            });
        }
    }
    
	/**
	 * This override calls neither super nor convert, so binding does not go through the delegate
	 * manager; it consists of linking data and view plus the per-type tweaks below.
	 */
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position)
	{   
		// The item is read without a null check, unlike getItemViewType.
		ListData useData = mDatas.get(position);
		
		// The cast holds because getItemView only ever creates ItemBase subclasses; each bound
		// view also receives the whole shared list, not just its own item.
		ItemBase itemView = (ItemBase) viewHolder.getConvertView();
		itemView.listDatas = mDatas;
		// Hands the data item the view that is showing it at this position.
		useData.setItemView(itemView);
		
		// The last row hides its divider when it is type 28; with 5 items, a type-28 row at
		// position 4 hides it while one at position 3 keeps it.
		if(position == (mDatas.size() - 1) 
				&& useData.getType() == 28){
			// The cast relies on getItemView building type 28 as ItemReplyContent; changing that
			// case would make this throw ClassCastException.
			ItemReplyContent itemReplyContent = (ItemReplyContent)itemView;
			itemReplyContent.hiddennDivider();
		}
		
		// A type-25 row hides its divider only when a next item exists and has another type, which
		// closes a run of 25s; for types [25, 25, 20] at positions 0 to 2, position 0 keeps its
		// divider and position 1 hides it.
		if(useData.getType() == 25){
			int nextIndex = position + 1;
			
			// A type-25 row that is last in the list, or followed by a null entry, keeps its
			// divider because this branch does nothing for it.
			if(mDatas.size() > nextIndex){
				ListData nextData = mDatas.get(nextIndex);
				if(nextData != null
						&&nextData.getType() != 25){
					// Safe only while getItemView maps type 25 to ItemCommentForyouChild.
					ItemCommentForyouChild itemForyouChild = (ItemCommentForyouChild)itemView;
					itemForyouChild.hiddennDivider();
				}
			}
		}
		
		// Type 41 rows get a 1-based index: position 0 stores 1, position 4 stores 5; the cast
		// relies on type 41 being built as ItemUgcContent.
		if(useData.getType() == 41){
			ItemUgcContent contentItemView = (ItemUgcContent)itemView;
			contentItemView.listIndex = position + 1;				
		}
	}
	
    @Override
    public int getItemCount()
    {
        // Counts every entry, null ones included, which getItemViewType reports as -1000.
        return mDatas.size();
    }
        
    // viewType is the value returned by ListData.getType()
    private View getItemView(int viewType){
    	
    	ItemBase itemBase = null;
    	
    	// Each call builds a new view with mContext; every listed viewType maps to exactly one
    	// ItemBase subclass, and this mapping is what the casts in onBindViewHolder depend on.
    	switch(viewType){
    	    	
    	case 0:
    		itemBase = new ItemProgress(mContext);
    		break;
    		
    	case 1:
    		itemBase = new DiscoverItemBandler(mContext);
    		break;
    		
    	case 2:
    		itemBase = new DiscoverItemTitle(mContext);
    		break; 

    	case 3:  
    		itemBase = new DiscoverItemContent(mContext);
    		break;
    		
    	case 4:
    		itemBase = new DiscoverItemNewSong(mContext);
    		break;
    		
    	case 5:
    		itemBase = new DiscoverItemRecommend(mContext);
    		break;
    		
    	case 6:
    		itemBase = new DiscoverItemHot(mContext);
    		break;
    		
    	case 7:
    		itemBase = new DiscoverItemSpecialTitle(mContext);
    		break;
    		
    	case 8:
    		itemBase = new SortItem(mContext);
    		break;
    		
    	case 9:
    		itemBase = new ItemBlank(mContext);
    		break;    		

    	case 10:
    		itemBase = new DiscoverItemWild(mContext);
    		break;        		

    	case 11:
    		itemBase = new ItemSearchHot(mContext);
    		break;    		

    	case 12:
    		itemBase = new ItemSearchHistory(mContext);
    		break;
    		
    	case 13:
    		itemBase = new RingChooseItem(mContext);
    		break;
    		
    	case 14:
    		itemBase = new DiscoverItemRank(mContext);
    		break;
    		
    		
    	case 15:
    		itemBase = new LocalRingChooseItem(mContext);
    		break;
    		
    	case 16:
    		itemBase = new ColorRingItem(mContext);
    		break;
    		
    	case 17:
    		itemBase = new HotDetailHeadItem(mContext);
    		break;
    		
    	case 18:
    		itemBase = new HotDetailTitleItem(mContext);
    		break;

    	case 19:
    		itemBase = new DiyProductItem(mContext);
    		break;
    		
    	case 20:
    		itemBase = new CommentItem(mContext);
    		break;
    		
    	case 21:
    		itemBase = new ItemSortThree(mContext);
    		break;
    		
    	case 22: 
    		itemBase = new ItemTodayUpate(mContext);
    		break;
    		
    	case 23:
    		itemBase = new ItemCommentForyou(mContext);
    		break;

    	case 24:
    		itemBase = new ItemReplyUser(mContext);
    		break;
    		
    	case 25:
    		itemBase = new ItemCommentForyouChild(mContext);
    		break;
    		
    	case 26:
    		itemBase = new ItemReplyAd(mContext);
    		break;

    	case 27:
    		itemBase = new ItemReplyTitle(mContext);
    		break;
    		
    	case 28:
    		itemBase = new ItemReplyContent(mContext);
    		break;

    	case 29:
    		itemBase = new ReplyDetailHeadItem(mContext);
    		break;
    		
    	case 30:
    		itemBase = new QuanItemDIY(mContext);
    		break;
    		
    	case 31:
    		itemBase = new QuanItemPicture(mContext);
    		break;
    		
    	case 32:
    		itemBase = new MymadeItemDIY(mContext);
    		break;
    		
    	case 33:
    		itemBase = new MymadeItemPicture(mContext);
    		break;
    		
    	case 34:
    		itemBase = new DanmuCommentItem(mContext);
    		break;
    		
    	case 35:
    		itemBase = new QuanItemUserHead(mContext);
    		break;
    		
    	case 36:
    		itemBase = new QuanItemUserDIY(mContext);
    		break;
    		
    	case 37:
    		itemBase = new QuanItemUserPicture(mContext);
    		break;  
    		
    	case 38:
    		itemBase = new UgcShowView(mContext);
    		break;
    		
    	case 39:
    		itemBase = new UgcSummaryItem(mContext);
    		break; 
    		
    	case 40:
    		itemBase = new UgcCommentTitleItem(mContext);
    		break; 
    		
    	case 41:
    		itemBase = new ItemUgcContent(mContext);
    		break;  
    		
    	case 42:
    		itemBase = new ItemHomeBanner(mContext);
    		break; 
    	
    	case 43:
    		itemBase = new MusicChooseItem(mContext);
    		break; 
    		
    	case 44:
    		itemBase = new ItemNewTitle(mContext);
    		break;
    		
    	case 45:
    		itemBase = new ItemEmptyTip(mContext);   		
    		break;
    		
    	case 46:	
    		itemBase = new ItemUserPageTopInfo(mContext);   		
    		break;
    		
    	case 47:	
    		itemBase = new FocusItemView(mContext);   		
    		break;
    		
    	case 48:	
    		itemBase = new ItemRingEntry(mContext);   		
    		break;
    		
    	case 49:	
    		itemBase = new ItemTabMineContent(mContext);   		
    		break;
    		
    	case 50:	
    		itemBase = new ItemCreateUgcTip(mContext);   		
    		break;
    		
    	case 51:	
    		itemBase = new ItemFindUser(mContext);   		
    		break;
    		
    	case 52:	
    		itemBase = new ItemSort(mContext);   		
    		break;	
    		
    	case 53:	
    		itemBase = new ItemMusicLibSortView(mContext);   		
    		break;	
    		
    	case 54:	
    		itemBase = new ItemTabCommonUserInfo(mContext);   		
    		break;
    		
    	case 55:	
    		itemBase = new ItemTabInfoContent(mContext);   		
    		break;
    		
    	case 56:	
    		itemBase = new ItemUgcMulti(mContext);   		
    		break;	
    		
    	case 57:	
    		itemBase = new ItemDivider(mContext);   		
    		break;	
    		
    	// Types 58 and 59 share one view class, so both get an ItemExpression.
    	case 58:
    	case 59:
    		itemBase = new ItemExpression(mContext);   		
    		break;	
    		
    	case 60:
    		itemBase = new ItemFocusConcern(mContext); 
    		break;
    		
    	case 61:
    		itemBase = new ItemVideoShowComment(mContext);
    		break; 
    		
    	case 62:
    		itemBase = new ItemUgcSmall(mContext);
    		break;
    		
    	case 63:
    		itemBase = new ItemSimpleSearchTopic(mContext);
    		break;
    		
    	case 64:
    		itemBase = new ItemTopicSearched(mContext);
    		break;
    		
    	case 65:
    		itemBase = new ItemTopicAsUgc(mContext);
    		break;
    		
       case 66:
    		itemBase = new ItemLandscapeTopic(mContext);
            break;
    	}
    	
    	// Stays null when viewType matches no case, for example -1000.
    	return itemBase;
    }
}
