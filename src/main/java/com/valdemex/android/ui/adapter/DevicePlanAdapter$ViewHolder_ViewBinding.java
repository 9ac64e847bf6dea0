/*
 * Binds the two child views of a DevicePlanAdapter row holder and releases them again. The
 * constructor looks up each view by id in the row and stores it in the holder's fields. unbind
 * clears those fields and then the target.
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

public class DevicePlanAdapter$ViewHolder_ViewBinding<T extends DevicePlanAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public DevicePlanAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the row layout lacks this id or the view is of another type.
    // The quoted field name only appears in that failure's message.
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.item_device_plan_iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvText = Utils.findRequiredViewAsType(source, R.id.item_device_plan_tv_text, "field 'mTvText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled at the end, a second unbind call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvIcon = null;
    target.mTvText = null;

    this.target = null;
  }
}
