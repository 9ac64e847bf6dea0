/*
 * Binds TeethBaiKeActivity's title TextView and ListView from the source view, and wires the top
 * bar return view to target.close() through a debouncing click listener. The constructor must run
 * before those fields are used. unbind() reverses the binding: it nulls the target's fields,
 * removes the click listener and drops the target, so a second unbind() throws
 * IllegalStateException.
 */
package com.valdemex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class TeethBaiKeActivity_ViewBinding<T extends TeethBaiKeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind() can take the listener off the return view.
   */
  private View viewTopBarIvReturn;

  @UiThread
  public TeethBaiKeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.teeth_baike_listView, "field 'mListView'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'close'");
    viewTopBarIvReturn = view;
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
    target.mListView = null;

    viewTopBarIvReturn.setOnClickListener(null);
    viewTopBarIvReturn = null;

    this.target = null;
  }
}
