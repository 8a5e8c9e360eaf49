/*
 * Binds the views of the video-editing activity's layout into the target activity's fields and
 * wires up its click handlers. bind looks up each view by resource id under source and stores it
 * on the target. Where a field needs a narrower type than View, it casts the view through the
 * finder. For the clickable views it attaches a debouncing listener that forwards every click to
 * the single onViewClick method. unbind clears every field that bind sets, so the two methods must
 * be edited together whenever a bound field is added or removed.
 */
package com.fenberen.ishang.ugc;

import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenberen.ishang.R;
import com.fenberen.ishang.ugc.audioseek.AudioSeekLayout;

/**
 * The type parameter T lets one binder serve EditVideoActivity and any subclass. Fields are
 * written directly on the target from this separate class, so none of them can be private.
 */
public class EditVideoActivity$$ViewBinder<T extends EditVideoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder abstracts where views are looked up, and source is the root it searches.
   * findRequiredView fails with an exception, quoting the field or method text in its message,
   * when an id is missing. So every id listed here must exist in the inflated layout, since none
   * is optional. The local view is reused for each lookup, so each setOnClickListener call applies
   * to the view found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks the found view against the field's declared type and reuses the description
    // text in its error if the types do not match.
    view = finder.findRequiredView(source, R.id.edit_close_btn, "field 'closeBtn' and method 'onViewClick'");
    target.closeBtn = finder.castView(view, R.id.edit_close_btn, "field 'closeBtn'");
    // DebouncingOnClickListener drops repeat clicks that arrive before the next main-loop pass, so
    // a quick double tap reaches onViewClick once. Every click binding in this method forwards the
    // clicked view to the same onViewClick, and that view is the only thing that method has to
    // tell the sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_finish_btn, "field 'finishBtn' and method 'onViewClick'");
    // This is assigned without castView, so finishBtn's declared type accepts a plain View. The
    // same holds for every other direct assignment below.
    target.finishBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.progressing_txt, "field 'progressing_txt'");
    target.progressing_txt = finder.castView(view, R.id.progressing_txt, "field 'progressing_txt'");
    view = finder.findRequiredView(source, R.id.item_tab_cover, "field 'coverTab' and method 'onViewClick'");
    target.coverTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_tab_lvjin, "field 'lvjinTab' and method 'onViewClick'");
    target.lvjinTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_tab_music, "field 'musicTab' and method 'onViewClick'");
    target.musicTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_tab_expression, "field 'expressionTab' and method 'onViewClick'");
    target.expressionTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_tab_text_sticker, "field 'textStickerTab' and method 'onViewClick'");
    target.textStickerTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_tab_sticker, "field 'stickerTab' and method 'onViewClick'");
    target.stickerTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_tab_tiaozheng, "field 'tiaozhengTab' and method 'onViewClick'");
    target.tiaozhengTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    // The GL surface is only stored as a field here; this binder sets no renderer or listener on
    // it.
    view = finder.findRequiredView(source, R.id.edit_surface_view, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.edit_surface_view, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.edit_main_frame_layout, "field 'mainFrameLayout'");
    target.mainFrameLayout = view;
    view = finder.findRequiredView(source, R.id.cover_seekbar, "field 'coverSeekBar'");
    target.coverSeekBar = finder.castView(view, R.id.cover_seekbar, "field 'coverSeekBar'");
    view = finder.findRequiredView(source, R.id.cover_img, "field 'coverImg'");
    target.coverImg = finder.castView(view, R.id.cover_img, "field 'coverImg'");
    view = finder.findRequiredView(source, R.id.cover_layout, "field 'coverLayout'");
    target.coverLayout = view;
    view = finder.findRequiredView(source, R.id.edit_top_layout, "field 'topTitleLayout'");
    target.topTitleLayout = view;
    view = finder.findRequiredView(source, R.id.edit_title, "field 'title'");
    target.title = view;
    view = finder.findRequiredView(source, R.id.filter_recycle_view, "field 'videoFilterRecyclerView'");
    target.videoFilterRecyclerView = finder.castView(view, R.id.filter_recycle_view, "field 'videoFilterRecyclerView'");
    view = finder.findRequiredView(source, R.id.audio_seek_layout, "field 'mAudioSeekLayout'");
    target.mAudioSeekLayout = finder.castView(view, R.id.audio_seek_layout, "field 'mAudioSeekLayout'");
    view = finder.findRequiredView(source, R.id.filter_layout, "field 'filterLayout'");
    target.filterLayout = view;
    view = finder.findRequiredView(source, R.id.adjust_layout, "field 'tiaoZhengLayout'");
    target.tiaoZhengLayout = view;
    view = finder.findRequiredView(source, R.id.music_layout, "field 'musicLayout'");
    target.musicLayout = view;
    // The two audio seek bars are bound as fields only; this binder attaches no change listeners
    // to them or to any other seek bar.
    view = finder.findRequiredView(source, R.id.audio_origin_seekbar, "field 'originSeekBar'");
    target.originSeekBar = finder.castView(view, R.id.audio_origin_seekbar, "field 'originSeekBar'");
    view = finder.findRequiredView(source, R.id.audio_bgm_seekbar, "field 'bgmSeekBar'");
    target.bgmSeekBar = finder.castView(view, R.id.audio_bgm_seekbar, "field 'bgmSeekBar'");
    view = finder.findRequiredView(source, R.id.music_recycler_view, "field 'mMusicRecyclerView'");
    target.mMusicRecyclerView = finder.castView(view, R.id.music_recycler_view, "field 'mMusicRecyclerView'");
    view = finder.findRequiredView(source, R.id.filter_beauty_seek_bar_layout, "field 'filterBeautyLayout'");
    target.filterBeautyLayout = view;
    // The three beauty seek bars are located separately, even though they sit under
    // filterBeautyLayout, so each id must still be unique within the searched layout.
    view = finder.findRequiredView(source, R.id.filter_beauty_whiten_seek_bar, "field 'beautyWhitenSeekBar'");
    target.beautyWhitenSeekBar = finder.castView(view, R.id.filter_beauty_whiten_seek_bar, "field 'beautyWhitenSeekBar'");
    view = finder.findRequiredView(source, R.id.filter_beauty_skin_grind_seek_bar, "field 'beautyGrindSeekBar'");
    target.beautyGrindSeekBar = finder.castView(view, R.id.filter_beauty_skin_grind_seek_bar, "field 'beautyGrindSeekBar'");
    view = finder.findRequiredView(source, R.id.filter_beauty_ruddy_seek_bar, "field 'beautyRuddySeekBar'");
    target.beautyRuddySeekBar = finder.castView(view, R.id.filter_beauty_ruddy_seek_bar, "field 'beautyRuddySeekBar'");
    view = finder.findRequiredView(source, R.id.publish_layout, "field 'publishLayout'");
    target.publishLayout = view;
    view = finder.findRequiredView(source, R.id.publish_content_input_et, "field 'publishEditText'");
    target.publishEditText = finder.castView(view, R.id.publish_content_input_et, "field 'publishEditText'");
    view = finder.findRequiredView(source, R.id.publish_text_count_hint, "field 'textCountHint'");
    target.textCountHint = finder.castView(view, R.id.publish_text_count_hint, "field 'textCountHint'");
    view = finder.findRequiredView(source, R.id.progress_layout, "field 'progressLayout'");
    target.progressLayout = view;
    view = finder.findRequiredView(source, R.id.progressing_anim, "field 'progressAnim'");
    target.progressAnim = finder.castView(view, R.id.progressing_anim, "field 'progressAnim'");
    // addMusicBtn gets both a field and a click listener, like the tab views above, so both the
    // field name and onViewClick appear in its error text.
    view = finder.findRequiredView(source, R.id.btn_add_music, "field 'addMusicBtn' and method 'onViewClick'");
    target.addMusicBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sticker_choose, "field 'mStickerLayout'");
    target.mStickerLayout = view;
    view = finder.findRequiredView(source, R.id.text_sticker_choose, "field 'textStickerChooseLayout'");
    target.textStickerChooseLayout = view;
    // colorFilter is both cast to its field type and made clickable; the cast happens before the
    // listener is attached, so a type mismatch fails before any listener is set.
    view = finder.findRequiredView(source, R.id.color_filter, "field 'colorFilter' and method 'onViewClick'");
    target.colorFilter = finder.castView(view, R.id.color_filter, "field 'colorFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.colors_recycler_view, "field 'colorRecyclerView'");
    target.colorRecyclerView = finder.castView(view, R.id.colors_recycler_view, "field 'colorRecyclerView'");
    view = finder.findRequiredView(source, R.id.text_sticker_input_layout, "field 'textStickerInputLayout'");
    target.textStickerInputLayout = view;
    view = finder.findRequiredView(source, R.id.btn_add_topic, "field 'addTopic' and method 'onViewClick'");
    target.addTopic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
    // This view is bound only for its click and no field holds it. unbind therefore has nothing to
    // clear for it, and its listener stays attached.
    view = finder.findRequiredView(source, R.id.btn_add_music_local, "method 'onViewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Nulls each field that bind set, so the activity stops referencing the views through them.
   * Listeners set in bind are not removed and still capture the target. After this call every
   * field listed here reads null, so any code that runs afterwards must not dereference them.
   */
  @Override public void unbind(T target) {
    target.closeBtn = null;
    target.finishBtn = null;
    target.progressing_txt = null;
    target.coverTab = null;
    target.lvjinTab = null;
    target.musicTab = null;
    target.expressionTab = null;
    target.textStickerTab = null;
    target.stickerTab = null;
    target.tiaozhengTab = null;
    target.surfaceView = null;
    target.mainFrameLayout = null;
    target.coverSeekBar = null;
    target.coverImg = null;
    target.coverLayout = null;
    target.topTitleLayout = null;
    target.title = null;
    target.videoFilterRecyclerView = null;
    target.mAudioSeekLayout = null;
    target.filterLayout = null;
    target.tiaoZhengLayout = null;
    target.musicLayout = null;
    target.originSeekBar = null;
    target.bgmSeekBar = null;
    target.mMusicRecyclerView = null;
    target.filterBeautyLayout = null;
    target.beautyWhitenSeekBar = null;
    target.beautyGrindSeekBar = null;
    target.beautyRuddySeekBar = null;
    target.publishLayout = null;
    target.publishEditText = null;
    target.textCountHint = null;
    target.progressLayout = null;
    target.progressAnim = null;
    target.addMusicBtn = null;
    target.mStickerLayout = null;
    target.textStickerChooseLayout = null;
    target.colorFilter = null;
    target.colorRecyclerView = null;
    target.textStickerInputLayout = null;
    target.addTopic = null;
  }
}
