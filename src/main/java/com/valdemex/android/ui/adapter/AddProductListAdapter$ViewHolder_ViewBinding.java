/*
 * Looks up the three views of an add-product row by id and assigns them to the holder's fields,
 * then nulls them again on unbind.
 */
package com.valdemex.android.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class AddProductListAdapter$ViewHolder_ViewBinding<T extends AddProductListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AddProductListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view is not of the given class,
    // and names the field in the message.
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.item_add_product_iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.item_add_product_tv_name, "field 'mTvName'", TextView.class);
    target.mIvCheck = Utils.findRequiredViewAsType(source, R.id.item_add_product_iv_check, "field 'mIvCheck'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvIcon = null;
    target.mTvName = null;
    target.mIvCheck = null;

    this.target = null;
  }
}
