/*
 * Binds the cut-video screen's views from the given source into the target activity's
 * package-visible fields by resource id, and wires both header buttons to the activity's click
 * handler. ButterKnife.bind(activity) finds this binder by its class name and calls bind;
 * ButterKnife.unbind calls unbind, which clears every field bind assigned.
 */
package com.fenberen.ishang.ugc;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenberen.ishang.R;
import com.fenberen.ishang.ugc.videorange.HorizontalListView;
import com.fenberen.ishang.ugc.videorange.VideoRangeSeekBar;

public class CutVideoActivity$$ViewBinder<T extends CutVideoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required id must exist in the source, or ButterKnife throws; the quoted description is
   * what its error message names.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_close_btn, "field 'btnClose' and method 'onViewClick'");
    target.btnClose = view;
    // DebouncingOnClickListener drops a second click that lands before the first has been
    // dispatched, so one tap on close or finish reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_finish_btn, "field 'btnFinish' and method 'onViewClick'");
    target.btnFinish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_surface_view, "field 'surfaceView'");
    // castView checks the view against the field's type, so a layout element of another class
    // fails here with a message naming the id, not later in the activity.
    target.surfaceView = (GLSurfaceView) finder.castView(view, R.id.edit_surface_view, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'progressLay'");
    target.progressLay = view;
    view = finder.findRequiredView(source, R.id.progressing_anim, "field 'progressAnim'");
    target.progressAnim = (ImageView) finder.castView(view, R.id.progressing_anim, "field 'progressAnim'");
    view = finder.findRequiredView(source, R.id.range_start, "field 'mVideoRangeStart'");
    target.mVideoRangeStart = (TextView) finder.castView(view, R.id.range_start, "field 'mVideoRangeStart'");
    view = finder.findRequiredView(source, R.id.range_end, "field 'mVideoRangeEnd'");
    target.mVideoRangeEnd = (TextView) finder.castView(view, R.id.range_end, "field 'mVideoRangeEnd'");
    view = finder.findRequiredView(source, R.id.range, "field 'mVideoRange'");
    target.mVideoRange = (TextView) finder.castView(view, R.id.range, "field 'mVideoRange'");
    view = finder.findRequiredView(source, R.id.hlistview, "field 'mVideoThumbnailList'");
    target.mVideoThumbnailList = (HorizontalListView) finder.castView(view, R.id.hlistview, "field 'mVideoThumbnailList'");
    view = finder.findRequiredView(source, R.id.seekbar, "field 'mVideoRangeSeekBar'");
    target.mVideoRangeSeekBar = (VideoRangeSeekBar) finder.castView(view, R.id.seekbar, "field 'mVideoRangeSeekBar'");
  }

  /**
   * Must run after bind; afterwards the activity must not touch these fields, which is why
   * onDestroy calls unbind just before super.onDestroy().
   */
  @Override public void unbind(T target) {
    target.btnClose = null;
    target.btnFinish = null;
    target.surfaceView = null;
    target.progressLay = null;
    target.progressAnim = null;
    target.mVideoRangeStart = null;
    target.mVideoRangeEnd = null;
    target.mVideoRange = null;
    target.mVideoThumbnailList = null;
    target.mVideoRangeSeekBar = null;
  }
}
