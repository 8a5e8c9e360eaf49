/*
 * Connects a VideoShowActivity to its inflated layout. bind looks up each view by resource id,
 * stores it in the matching activity field and routes taps on the clickable views to the
 * activity's onViewClick; unbind clears those fields again. The activity calls bind from onCreate
 * after setContentView, so every id used here must exist in that layout, and calls unbind from
 * onDestroy. Any code that runs after onDestroy and reads these fields sees null. Each description
 * string names the field or method a lookup serves and only shows up in the error raised when a
 * view is missing or has the wrong type.
 */
package com.fenberen.ishang.ugc;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenberen.ishang.R;

/**
 * Generic over T so any VideoShowActivity subclass binds through the same code. The fields and
 * onViewClick it touches are package-private in the activity, so this class has to live in the
 * same package.
 */
public class VideoShowActivity$$ViewBinder<T extends VideoShowActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs top to bottom with one shared local view, and each step finishes using view before the
   * next lookup reassigns it. The first missing id throws, so every field after that point stays
   * unset. source is the object searched for views, here the activity itself.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null, naming the field from the third argument.
    // A layout edit that drops surface_view therefore fails here at startup rather than later as a
    // NullPointerException.
    view = finder.findRequiredView(source, R.id.surface_view, "field 'mVideoSurfaceView'");
    // castView converts the view to the field's declared type, here SurfaceView, and reports a
    // mismatch with the same description. Fields declared as plain View skip this step and take
    // view directly, as btnClose does below.
    target.mVideoSurfaceView = finder.castView(view, R.id.surface_view, "field 'mVideoSurfaceView'");
    view = finder.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onViewClick'");
    target.btnClose = view;
    // Every clickable view shares onViewClick, which switches on the view id. The debouncing
    // listener drops a click that arrives before the previous debounced click has finished being
    // handled, so a fast double tap on a button reaches onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onViewClick'");
    // btnShare needs both the cast, because it is an ImageView whose icon updateShareBtn swaps,
    // and a click listener, so the same view serves both steps.
    target.btnShare = finder.castView(view, R.id.btn_share, "field 'btnShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_fav, "field 'btnFav' and method 'onViewClick'");
    target.btnFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_comment, "field 'btnComment' and method 'onViewClick'");
    target.btnComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onViewClick'");
    target.btnMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_danmu_input, "field 'danmuEt'");
    target.danmuEt = finder.castView(view, R.id.et_danmu_input, "field 'danmuEt'");
    view = finder.findRequiredView(source, R.id.video_show_describe, "field 'videoDescribe'");
    target.videoDescribe = finder.castView(view, R.id.video_show_describe, "field 'videoDescribe'");
    view = finder.findRequiredView(source, R.id.btn_focus, "field 'btnFocus' and method 'onViewClick'");
    target.btnFocus = finder.castView(view, R.id.btn_focus, "field 'btnFocus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_age, "field 'userAge'");
    target.userAge = finder.castView(view, R.id.user_age, "field 'userAge'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_city, "field 'userCity'");
    target.userCity = finder.castView(view, R.id.user_city, "field 'userCity'");
    view = finder.findRequiredView(source, R.id.user_head_img, "field 'userHeadImg'");
    target.userHeadImg = finder.castView(view, R.id.user_head_img, "field 'userHeadImg'");
    view = finder.findRequiredView(source, R.id.user_info_lay, "field 'userInfoLay' and method 'onViewClick'");
    target.userInfoLay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // progressBar is typed as plain View, so the buffering spinner is only ever shown and hidden
    // through its visibility and is never cast.
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.danmu_view, "field 'danmuView'");
    target.danmuView = finder.castView(view, R.id.danmu_view, "field 'danmuView'");
    view = finder.findRequiredView(source, R.id.seek_bar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seek_bar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.comment_lay, "field 'commentLay'");
    target.commentLay = view;
    view = finder.findRequiredView(source, R.id.comment_list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.comment_list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
    target.commentCount = finder.castView(view, R.id.comment_count, "field 'commentCount'");
    view = finder.findRequiredView(source, R.id.btn_danmu, "field 'btnDanmu' and method 'onViewClick'");
    target.btnDanmu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.video_show_root_lay, "field 'rootLay'");
    target.rootLay = finder.castView(view, R.id.video_show_root_lay, "field 'rootLay'");
    view = finder.findRequiredView(source, R.id.bottom_lay, "field 'bottomLay'");
    target.bottomLay = view;
    view = finder.findRequiredView(source, R.id.flow_like_view, "field 'flowLikeView'");
    target.flowLikeView = finder.castView(view, R.id.flow_like_view, "field 'flowLikeView'");
    view = finder.findRequiredView(source, R.id.dian_zan_view, "field 'dianZanView'");
    target.dianZanView = finder.castView(view, R.id.dian_zan_view, "field 'dianZanView'");
    view = finder.findRequiredView(source, R.id.ugc_user_guide, "field 'guideView'");
    target.guideView = view;
    view = finder.findRequiredView(source, R.id.danmu_comment_et_lay, "field 'danmuCommentEtLay'");
    target.danmuCommentEtLay = view;
    view = finder.findRequiredView(source, R.id.danmu_comment_et, "field 'danmuCommentEt'");
    target.danmuCommentEt = finder.castView(view, R.id.danmu_comment_et, "field 'danmuCommentEt'");
    view = finder.findRequiredView(source, R.id.danmu_comment_refer_btn, "field 'btnSendRefer' and method 'onViewClick'");
    target.btnSendRefer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bg_cover_view, "field 'bgCoverView' and method 'onViewClick'");
    target.bgCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_focus, "field 'btnAddFocus' and method 'onViewClick'");
    target.btnAddFocus = finder.castView(view, R.id.btn_add_focus, "field 'btnAddFocus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.draw_hook_view, "field 'hookView'");
    target.hookView = finder.castView(view, R.id.draw_hook_view, "field 'hookView'");
    view = finder.findRequiredView(source, R.id.topic_tv, "field 'topicTv'");
    target.topicTv = finder.castView(view, R.id.topic_tv, "field 'topicTv'");
    view = finder.findRequiredView(source, R.id.song_name_tv, "field 'songInfoTv'");
    target.songInfoTv = finder.castView(view, R.id.song_name_tv, "field 'songInfoTv'");
    // btn_close_comment gets a click listener but no field. The activity reaches it only through
    // its id in onViewClick.
    view = finder.findRequiredView(source, R.id.btn_close_comment, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Clears each field that bind assigned, so the activity keeps no view references after
   * onDestroy. The click listeners set in bind stay on the views. Activity callbacks that can run
   * after this, such as the favourite and follow replies, check fields like btnFav and btnAddFocus
   * for null for this reason.
   */
  @Override public void unbind(T target) {
    target.mVideoSurfaceView = null;
    target.btnClose = null;
    target.btnShare = null;
    target.btnFav = null;
    target.btnComment = null;
    target.btnMore = null;
    target.danmuEt = null;
    target.videoDescribe = null;
    target.btnFocus = null;
    target.userAge = null;
    target.userName = null;
    target.userCity = null;
    target.userHeadImg = null;
    target.userInfoLay = null;
    target.progressBar = null;
    target.danmuView = null;
    target.seekBar = null;
    target.commentLay = null;
    target.listView = null;
    target.commentCount = null;
    target.btnDanmu = null;
    target.rootLay = null;
    target.bottomLay = null;
    target.flowLikeView = null;
    target.dianZanView = null;
    target.guideView = null;
    target.danmuCommentEtLay = null;
    target.danmuCommentEt = null;
    target.btnSendRefer = null;
    target.bgCoverView = null;
    target.btnAddFocus = null;
    target.hookView = null;
    target.topicTv = null;
    target.songInfoTv = null;
  }
}
