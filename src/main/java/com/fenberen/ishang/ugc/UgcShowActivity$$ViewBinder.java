/*
 * Binds the views that UgcShowActivity declares with @Bind, and routes clicks on four of them to
 * its onViewClick. bind() looks up each view by id from the given source through the ButterKnife
 * Finder, casts it to the field's type and stores it on the target. unbind() clears the same
 * thirteen fields so the activity stops holding its views. bind must run before any code that
 * reads these fields; UgcShowActivity.onCreate calls it through ButterKnife.bind(this).
 */
package com.fenberen.ishang.ugc;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenberen.ishang.R;
import com.fenberen.ishang.view.DrawHookView;
import com.fenberen.ishang.view.FlowLikeView;
import com.fenberen.ishang.view.LevelHeadView;

public class UgcShowActivity$$ViewBinder<T extends com.fenberen.ishang.ugc.UgcShowActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, which fails with the quoted field description if the
   * layout lacks that id, so a renamed layout id shows up as an error at bind time.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ugc_song_name, "field 'ugcSongName'");
    target.ugcSongName = (TextView) finder.castView(view, R.id.ugc_song_name, "field 'ugcSongName'");
    view = finder.findRequiredView(source, R.id.ugc_show_describe, "field 'ugcDescribe'");
    target.ugcDescribe = (TextView) finder.castView(view, R.id.ugc_show_describe, "field 'ugcDescribe'");
    view = finder.findRequiredView(source, R.id.flow_like_view, "field 'flowLikeView'");
    target.flowLikeView = (FlowLikeView) finder.castView(view, R.id.flow_like_view, "field 'flowLikeView'");
    // rootView and danmuCommentEtView are declared as plain View, so the found view is stored
    // without a cast.
    view = finder.findRequiredView(source, R.id.ugc_root_lay, "field 'rootView'");
    target.rootView = view;
    view = finder.findRequiredView(source, R.id.danmu_comment_et_lay, "field 'danmuCommentEtView'");
    target.danmuCommentEtView = view;
    view = finder.findRequiredView(source, R.id.danmu_comment_et, "field 'danmuEt'");
    target.danmuEt = (EditText) finder.castView(view, R.id.danmu_comment_et, "field 'danmuEt'");
    view = finder.findRequiredView(source, R.id.danmu_comment_refer_btn, "field 'danmuSendBtn' and method 'onViewClick'");
    target.danmuSendBtn = view;
    // The listener forwards to target.onViewClick, which switches on the clicked view's id.
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ugc_black_cover_view, "field 'coverView' and method 'onViewClick'");
    target.coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_focus, "field 'btnAddFocus' and method 'onViewClick'");
    target.btnAddFocus = (ImageView) finder.castView(view, R.id.btn_add_focus, "field 'btnAddFocus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.draw_hook_view, "field 'hookView'");
    target.hookView = (DrawHookView) finder.castView(view, R.id.draw_hook_view, "field 'hookView'");
    view = finder.findRequiredView(source, R.id.topic_tv, "field 'topicTv'");
    target.topicTv = (TextView) finder.castView(view, R.id.topic_tv, "field 'topicTv'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_head_img, "field 'userHeadImg' and method 'onViewClick'");
    target.userHeadImg = (LevelHeadView) finder.castView(view, R.id.user_head_img, "field 'userHeadImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Mirrors bind: the same thirteen fields, set to null. Click listeners stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.ugcSongName = null;
    target.ugcDescribe = null;
    target.flowLikeView = null;
    target.rootView = null;
    target.danmuCommentEtView = null;
    target.danmuEt = null;
    target.danmuSendBtn = null;
    target.coverView = null;
    target.btnAddFocus = null;
    target.hookView = null;
    target.topicTv = null;
    target.userName = null;
    target.userHeadImg = null;
  }
}
