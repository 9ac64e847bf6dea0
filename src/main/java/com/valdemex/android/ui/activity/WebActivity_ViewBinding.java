/*
 * Binds WebActivity's title TextView and the LinearLayout that hosts the web view from the source
 * view, and wires the top bar return view to target.close() through a debouncing click listener.
 * unbind() nulls both fields, removes the listener and clears the target, so calling it a second
 * time throws IllegalStateException.
 */
package com.valdemex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class WebActivity_ViewBinding<T extends WebActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind() can take the listener off the return view.
   */
  private View viewTopBarIvReturn;

  @UiThread
  public WebActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.web_ll_root, "field 'mLinearLayout'", LinearLayout.class);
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
    target.mLinearLayout = null;

    viewTopBarIvReturn.setOnClickListener(null);
    viewTopBarIvReturn = null;

    this.target = null;
  }
}
