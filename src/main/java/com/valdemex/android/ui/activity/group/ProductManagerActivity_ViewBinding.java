/*
 * Binds ProductManagerActivity's title, add button, list and empty view from its layout. It wires
 * debouncing click listeners on the add button and the return arrow to add and close. unbind
 * detaches both listeners, clears every bound field and the target, and throws
 * IllegalStateException if called again.
 */
package com.valdemex.android.ui.activity.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.SlideDeleteListView;

public class ProductManagerActivity_ViewBinding<T extends ProductManagerActivity> implements Unbinder {
  protected T target;

  private View addView;

  private View closeView;

  @UiThread
  public ProductManagerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // The add button is both a field and a click target, so one lookup serves both.
    View view = Utils.findRequiredView(source, R.id.top_bar_tv_right, "field 'mTvAdd' and method 'add'");
    target.mTvAdd = Utils.castView(view, R.id.top_bar_tv_right, "field 'mTvAdd'", TextView.class);
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.product_manager_listView, "field 'mListView'", SlideDeleteListView.class);
    // mEmpty is kept as a plain View, since the activity only passes it to setEmptyView.
    target.mEmpty = Utils.findRequiredView(source, R.id.group_list_empty, "field 'mEmpty'");
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mTvAdd = null;
    target.mListView = null;
    target.mEmpty = null;

    // Listeners are removed before the views are dropped, so the views no longer call into the
    // activity.
    addView.setOnClickListener(null);
    addView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
