/*
 * Binds VersionAndSaleActivity's title and version text by id and sends both listed clicks to the
 * activity's click(View), which receives the tapped view. The two clicked views are kept in
 * private fields only so unbind can remove their listeners. unbind then nulls the activity's
 * fields and its own, and a second call throws.
 */
package com.valdemex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

/**
 * Binds the title and version text; the return icon and the version text go to click(View).
 */
public class VersionAndSaleActivity_ViewBinding<T extends VersionAndSaleActivity> implements Unbinder {
  protected T target;

  private View viewVersionSaleTvVersion;
  private View viewTopBarIvReturn;

  @UiThread
  public VersionAndSaleActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // The version text is both a field and a click source. It is found once as a plain View, with
    // an error message naming both uses, then cast to TextView.
    view = Utils.findRequiredView(source, R.id.version_sale_tv_version, "field 'mTvVersion' and method 'click'");
    target.mTvVersion = Utils.castView(view, R.id.version_sale_tv_version, "field 'mTvVersion'", TextView.class);
    viewVersionSaleTvVersion = view;
    // The debouncing listener drops a click that arrives while the previous one is still being
    // handled on the main thread, so a quick double tap calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The return icon has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'click'");
    viewTopBarIvReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mTvVersion = null;

    // Removing the listeners keeps a late tap from calling click on an activity whose views are
    // already null.
    viewVersionSaleTvVersion.setOnClickListener(null);
    viewVersionSaleTvVersion = null;
    viewTopBarIvReturn.setOnClickListener(null);
    viewTopBarIvReturn = null;

    this.target = null;
  }
}
