/*
 * ButterKnife view binder for SearchTopicActivity. bind() looks up every required view by id in
 * source, casts and stores it into the target's fields, and gives the back button, the
 * create-topic tip and the clear button one DebouncingOnClickListener each, all calling
 * target.onViewClick. unbind() nulls the same six fields.
 */
package com.fenberen.ishang.ugc;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenberen.ishang.R;

public class SearchTopicActivity$$ViewBinder<T extends com.fenberen.ishang.ugc.SearchTopicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the layout; the quoted string names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.topic_list, "field 'topicListView'");
    target.topicListView = finder.castView(view, R.id.topic_list, "field 'topicListView'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClick'");
    target.btnBack = view;
    // The debouncing listener drops a click that comes right after another, so a double tap
    // reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.topic_search_et, "field 'searchBox'");
    target.searchBox = finder.castView(view, R.id.topic_search_et, "field 'searchBox'");
    view = finder.findRequiredView(source, R.id.search_tip_tv, "field 'searchTip'");
    target.searchTip = finder.castView(view, R.id.search_tip_tv, "field 'searchTip'");
    view = finder.findRequiredView(source, R.id.create_topic_tip_tv, "field 'createTopicTip' and method 'onViewClick'");
    target.createTopicTip = finder.castView(view, R.id.create_topic_tip_tv, "field 'createTopicTip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_clear, "field 'btnClearSearch' and method 'onViewClick'");
    target.btnClearSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.topicListView = null;
    target.btnBack = null;
    target.searchBox = null;
    target.searchTip = null;
    target.createTopicTip = null;
    target.btnClearSearch = null;
  }
}
