/*
 * Generated ButterKnife binder for the filter screen. bind looks up five views by ID, casts them
 * and stores them in the activity's package-visible fields. It wires ten buttons to the activity's
 * single onClick method through debouncing listeners. unbind clears only those five fields, so it
 * must come after bind, and no field access is valid once it has run. The activity's own click
 * switch decides which of the forwarded clicks does anything.
 */
package com.fenberen.ishang.home;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenberen.ishang.R;
import com.fenberen.ishang.view.RangeSelectionView;

public class FindUserFilterActivity$$ViewBinder<T extends com.fenberen.ishang.home.FindUserFilterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error that uses the quoted description, such as "field
   * 'rangeSelectionView'", when the ID is absent from the source, so a layout change that drops
   * one of these IDs breaks binding here rather than later. castView converts the view to the
   * field's declared type, such as RadioGroup for sexRadioGroup.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.range_seek_bar, "field 'rangeSelectionView'");
    target.rangeSelectionView = finder.castView(view, R.id.range_seek_bar, "field 'rangeSelectionView'");
    view = finder.findRequiredView(source, R.id.age_range_text, "field 'ageRangeTextView'");
    target.ageRangeTextView = finder.castView(view, R.id.age_range_text, "field 'ageRangeTextView'");
    view = finder.findRequiredView(source, R.id.sex_radio, "field 'sexRadioGroup'");
    target.sexRadioGroup = finder.castView(view, R.id.sex_radio, "field 'sexRadioGroup'");
    view = finder.findRequiredView(source, R.id.last_login_time_radio, "field 'loginTimeRadio'");
    target.loginTimeRadio = finder.castView(view, R.id.last_login_time_radio, "field 'loginTimeRadio'");
    view = finder.findRequiredView(source, R.id.local_and_voice_sign_radio, "field 'localOrVoiceSignRadio'");
    target.localOrVoiceSignRadio = finder.castView(view, R.id.local_and_voice_sign_radio, "field 'localOrVoiceSignRadio'");
    // Each of the ten click bindings repeats this pattern, and all of them forward to the same
    // target.onClick, which tells the buttons apart by the clicked view's ID.
    view = finder.findRequiredView(source, R.id.btn_finish, "method 'onClick'");
    // DebouncingOnClickListener suppresses rapid repeated clicks and calls doClick only for an
    // accepted click, so a double tap on finish posts a single event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wish_user_all, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wish_user_boy, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wish_user_girl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.other_option_local, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.other_option_voice_sign, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_one_day_before, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_three_day_before, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_one_hour_before, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled. The click listeners stay attached to their views, and they hold a
   * reference to target.
   */
  @Override
  public void unbind(T target) {
    target.rangeSelectionView = null;
    target.ageRangeTextView = null;
    target.sexRadioGroup = null;
    target.loginTimeRadio = null;
    target.localOrVoiceSignRadio = null;
  }
}
