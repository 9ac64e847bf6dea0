/*
 * Connects SelectProductTypeActivity to its layout: the constructor finds the title and grid
 * views, stores them in the activity's fields, and routes the return icon's click to close().
 * unbind undoes each of these steps, so it must run only once per binding.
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
import com.valdemex.android.ui.widget.CustomGridView;

public class SelectProductTypeActivity_ViewBinding<T extends SelectProductTypeActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the return icon so unbind can detach the listener that was set on it.
   */
  private View view2131755477;

  @UiThread
  public SelectProductTypeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or has the wrong type, with the quoted text
    // naming the field in the message.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.select_product_type_gridView, "field 'mGridView'", CustomGridView.class);
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'close'");
    view2131755477 = view;
    // The debouncing listener drops repeat clicks in quick succession, so a double tap does not
    // call close() twice.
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
    // target is set to null at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mGridView = null;

    view2131755477.setOnClickListener(null);
    view2131755477 = null;

    this.target = null;
  }
}
