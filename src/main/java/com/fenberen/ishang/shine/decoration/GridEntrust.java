/*
 * Draws grid dividers and reserves their space for a RecyclerView laid out by a GridLayoutManager,
 * in either orientation, using the spacing sizes and drawable inherited from
 * SpacesItemDecorationEntrust. getItemOffsets gives each item a gap on one side per column and one
 * per row. onDraw then paints the divider into those gaps, reading back the decoration sizes the
 * layout manager recorded. Span index and span size, not raw position, decide whether an item is
 * first or last in its row or column, so wide items are handled.
 */
package com.fenberen.ishang.shine.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenberen.ishang.log.I;

public class GridEntrust extends SpacesItemDecorationEntrust {

    public GridEntrust(int leftRight, int topBottom, int mColor) {
        super(leftRight, topBottom,mColor);
    }


    /**
     * Paints nothing unless a divider drawable is set and the layout manager has children; each
     * visible child may draw one line before its row or column and one along its trailing side.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both methods cast the layout manager, so any other layout manager makes them throw
        // ClassCastException.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup mSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();
        if(null!=mDivider&&gridLayoutManager.getChildCount()!=0){
            int itemCount = gridLayoutManager.getSpanCount();
            int childCount = parent.getChildCount();
            if (gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
                for (int index = 0; index < childCount; index++) {
                    View view = parent.getChildAt(index);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int pos = parent.getChildAdapterPosition(view);
                    // Children being removed or not yet bound report RecyclerView.NO_POSITION (-1)
                    // and are skipped.
                    if(pos<0)  continue;
                    int spanSize  = mSpanSizeLookup.getSpanSize(pos);
                    int spanIndex = mSpanSizeLookup.getSpanIndex(pos, gridLayoutManager.getSpanCount());
                    //根据当前view的布局信息，确定分割线的尺寸
                    float widthLeft=spanIndex==0?0:((gridLayoutManager.getLeftDecorationWidth(view)+1)-this.leftRight)/2;
                    // widthLeft (zero in the first column) and widthBottom are half of how far the
                    // recorded decoration exceeds the configured spacing; line ends are pushed out
                    // by them so crossing lines meet.
                    float widthBottom=((gridLayoutManager.getBottomDecorationHeight(view)+1)-this.topBottom)/2;
                    // 第一行不需要在上方绘制横线
                    boolean flag = pos+spanSize<=gridLayoutManager.getSpanCount();
                    // An item is in the first row when pos + spanSize <= spanCount: with 3 spans,
                    // pos 2 gives 3 <= 3 and draws no top line, while pos 3 at spanIndex 0 draws
                    // one topBottom-high line across its row, ending widthBottom above the view.
                    if (flag) {
                    }else if(spanIndex==0){//每行中的第一个，在该行上方画一条横线
                        int left = gridLayoutManager.getLeftDecorationWidth(view);
                        int right = parent.getWidth() - gridLayoutManager.getLeftDecorationWidth(view);
                        int top = (int) (view.getTop()-widthBottom)-topBottom;
                        int bottom = top + topBottom;
                        mDivider.setBounds(left,top,right,bottom);
                        mDivider.draw(c);
                    }

                    // 如果Item是行末，则不需要绘制右侧
                    boolean flag2 =  (spanIndex + spanSize) == itemCount;
                    // A last-column item (spanIndex + spanSize == spanCount) gets no right line;
                    // others get one leftRight wide just past their right edge, stretched by
                    // widthBottom below and, outside the first row, above.
                    if ( flag2) {
                    }else{
                        //画上右边的竖线
                        int left=(int)(view.getRight()+widthLeft);
                        int right=left+leftRight;
                        int top=view.getTop();
                        if(pos+spanSize-1>=itemCount){
                            top=(int)(top-widthBottom);
                        }
                        int bottom=(int)(view.getBottom()+widthBottom);
                        mDivider.setBounds(left,top,right,bottom);
                        mDivider.draw(c);
                    }
                }
            } else {//横向排布
                for (int index = 0; index < childCount; index++) {
                    View view = parent.getChildAt(index);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int pos = parent.getChildAdapterPosition(view);
                    if(pos<0)  continue;
                    int spanSize  = mSpanSizeLookup.getSpanSize(pos);
                    int spanIndex = mSpanSizeLookup.getSpanIndex(pos, gridLayoutManager.getSpanCount());
                    //根据当前view的布局信息，确定分割线的尺寸
                    float widthLeft=((gridLayoutManager.getRightDecorationWidth(view)+1)-this.leftRight)/2;
                    float widthBottom=((gridLayoutManager.getTopDecorationHeight(view)+1)-this.topBottom)/2;
                    // 第一列不需要绘制左边的竖线
                    boolean flag = pos+spanSize<= gridLayoutManager.getSpanCount();
                    // Horizontal grids mirror this: the first column draws no left line, and each
                    // later column's spanIndex 0 item draws one full-height line ending widthLeft
                    // before its left edge.
                    if (flag) {
                    }else if(spanIndex==0){//每列中的第一个，加左边的竖线
                        int left=(int)(view.getLeft()-widthLeft)-leftRight;
                        int right=left+leftRight;
                        int top = gridLayoutManager.getRightDecorationWidth(view);
                        int bottom = parent.getHeight()-gridLayoutManager.getTopDecorationHeight(view);
                        mDivider.setBounds(left,top,right,bottom);
                        mDivider.draw(c);
                    }

                    // 如果Item是列末，则不需要绘制下方的横线
                    boolean flag2 =  (spanIndex + spanSize) == itemCount;
                    // The item ending its column gets no line below; others get one topBottom high
                    // at widthBottom under them, stretched by widthLeft rightward and, outside the
                    // first column, leftward.
                    if ( flag2) {
                    }else{
                        //画下方的横线
                        int left=view.getLeft();
                        if(pos+spanSize-1>=gridLayoutManager.getSpanCount()){
                            left=(int)(left-widthLeft);
                        }
                        int right=(int)(view.getRight()+widthLeft);
                        int top=(int)(view.getBottom()+widthBottom);
                        int bottom=top+topBottom;
                        mDivider.setBounds(left,top,right,bottom);
                        mDivider.draw(c);
                    }
                }

            }
        }
    }


    /**
     * Vertical: every item reserves topBottom below, and every item with spanIndex != 0 reserves
     * leftRight on its left, so with 3 spans gaps fall between columns 0-1 and 1-2 only.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int pos = parent.getChildAdapterPosition(view);
        int itemCount = gridLayoutManager.getSpanCount();
        if(gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            int spanIndex = layoutParams.getSpanIndex();
            int spanSize  = layoutParams.getSpanSize();
            I.log("spanIndex , spanSize, spanCount:"+spanIndex+","+spanSize+","+itemCount);
            boolean flag = (layoutParams.getSpanIndex() + layoutParams.getSpanSize()) == itemCount;
            if (flag) {
                //最后一列
            }
            if(spanIndex!=0){//不是最左列
                if(spanIndex+spanSize == itemCount){//最右列
                    outRect.left=this.leftRight;
                }else{//不是最右,都需要设置左尺寸
                    outRect.left=this.leftRight;
                }
            }
            outRect.bottom=this.topBottom;
        } else {
            // Horizontal: every item reserves leftRight right and topBottom above; first-column
            // items (pos + spanSize - 1 < spanCount) add leftRight left, and an item ending its
            // column adds topBottom below.
            boolean flag = (pos+ layoutParams.getSpanSize() - 1) <  itemCount;
            if (flag) {
                outRect.left=this.leftRight;
            }
            boolean flag2 = (layoutParams.getSpanIndex() + layoutParams.getSpanSize()) == itemCount;
            if (flag2) {//最后一行
                outRect.bottom=this.topBottom;
            }
            outRect.right=this.leftRight;
            outRect.top=this.topBottom;
        }

    }



}
