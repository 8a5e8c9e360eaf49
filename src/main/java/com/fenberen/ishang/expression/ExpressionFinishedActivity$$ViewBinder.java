/*
 * Connects the activity's layout views to its fields and routes their clicks. bind finds each
 * required view by id in source, casts it where the field is narrower than View, and stores it on
 * the target. For clickable views it also installs a DebouncingOnClickListener that forwards to
 * the one target.onClick. unbind nulls the same twenty fields again.
 */
package com.fenberen.ishang.expression;

import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;

public class ExpressionFinishedActivity$$ViewBinder<T extends ExpressionFinishedActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The activity calls this through ButterKnife.bind right after setContentView. findRequiredView
   * throws when an id is missing from the layout, so every id listed here must exist in that
   * layout. The quoted string only names the field, and method where there is one, for that error
   * message.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_surface_view, "field 'surfaceView'");
    // castView checks the found view against the field's declared type, here GLSurfaceView. Fields
    // declared as plain View, such as progressLayout below, take the found view directly with no
    // cast.
    target.surfaceView = finder.castView(view, R.id.edit_surface_view, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'progressLayout'");
    target.progressLayout = view;
    view = finder.findRequiredView(source, R.id.progressing_anim, "field 'progressAnim'");
    target.progressAnim = finder.castView(view, R.id.progressing_anim, "field 'progressAnim'");
    view = finder.findRequiredView(source, R.id.progressing_txt, "field 'progressing_txt'");
    target.progressing_txt = finder.castView(view, R.id.progressing_txt, "field 'progressing_txt'");
    view = finder.findRequiredView(source, R.id.bg_img, "field 'bg_img'");
    target.bg_img = finder.castView(view, R.id.bg_img, "field 'bg_img'");
    // The description names both the field and 'onClick' because this view gets a field assignment
    // and a click listener.
    view = finder.findRequiredView(source, R.id.edit_finish_btn, "field 'edit_finish_btn' and method 'onClick'");
    target.edit_finish_btn = finder.castView(view, R.id.edit_finish_btn, "field 'edit_finish_btn'");
    // A debouncing listener ignores further clicks until it re-enables itself after the current
    // dispatch. A fast double tap therefore reaches onClick only once, which keeps publish from
    // starting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        // Every bound click goes to the same target.onClick, which tells the views apart by getId.
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onClick'");
    target.btn_back = finder.castView(view, R.id.btn_back, "field 'btn_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_qq, "field 'layout_qq' and method 'onClick'");
    target.layout_qq = finder.castView(view, R.id.layout_qq, "field 'layout_qq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_wechat, "field 'layout_wechat' and method 'onClick'");
    target.layout_wechat = finder.castView(view, R.id.layout_wechat, "field 'layout_wechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_tools, "field 'layout_tools'");
    target.layout_tools = view;
    // The tab views stay typed as View and still get a click listener. onClick opens or closes the
    // matching tool panel.
    view = finder.findRequiredView(source, R.id.item_tab_lvjin, "field 'lvjinTab' and method 'onClick'");
    target.lvjinTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.item_tab_text_sticker, "field 'textStickerTab' and method 'onClick'");
    target.textStickerTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.item_tab_sticker, "field 'stickerTab' and method 'onClick'");
    target.stickerTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.filter_layout, "field 'filterLayout'");
    target.filterLayout = view;
    view = finder.findRequiredView(source, R.id.sticker_choose, "field 'mStickerLayout'");
    target.mStickerLayout = view;
    view = finder.findRequiredView(source, R.id.text_sticker_choose, "field 'textStickerChooseLayout'");
    target.textStickerChooseLayout = view;
    view = finder.findRequiredView(source, R.id.color_filter, "field 'colorFilter' and method 'onClick'");
    target.colorFilter = finder.castView(view, R.id.color_filter, "field 'colorFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.colors_recycler_view, "field 'colorRecyclerView'");
    target.colorRecyclerView = finder.castView(view, R.id.colors_recycler_view, "field 'colorRecyclerView'");
    view = finder.findRequiredView(source, R.id.text_sticker_input_layout, "field 'textStickerInputLayout'");
    target.textStickerInputLayout = view;
    view = finder.findRequiredView(source, R.id.filter_recycle_view, "field 'videoFilterRecyclerView'");
    target.videoFilterRecyclerView = finder.castView(view, R.id.filter_recycle_view, "field 'videoFilterRecyclerView'");
  }

  /**
   * Runs from the activity's onDestroy. Clearing the fields drops the activity's references to its
   * views. The listeners set in bind stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.surfaceView = null;
    target.progressLayout = null;
    target.progressAnim = null;
    target.progressing_txt = null;
    target.bg_img = null;
    target.edit_finish_btn = null;
    target.btn_back = null;
    target.layout_qq = null;
    target.layout_wechat = null;
    target.layout_tools = null;
    target.lvjinTab = null;
    target.textStickerTab = null;
    target.stickerTab = null;
    target.filterLayout = null;
    target.mStickerLayout = null;
    target.textStickerChooseLayout = null;
    target.colorFilter = null;
    target.colorRecyclerView = null;
    target.textStickerInputLayout = null;
    target.videoFilterRecyclerView = null;
  }
}
