/*
 * Binds the five views of a device row to DeviceBindListAdapter.ViewHolder fields by id and clears
 * them on unbind.
 */
package com.valdemex.android.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class DeviceBindListAdapter$ViewHolder_ViewBinding<T extends DeviceBindListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceBindListAdapter$ViewHolder_ViewBinding(T target, View source) {
    // The target is kept so that unbind can reach the same holder later.
    this.target = target;

    // Every lookup is required: a missing id or a view of another class throws, with the quoted
    // field name in the message. mRoot must be a LinearLayout.
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.item_search_device_list_iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.item_search_device_list_tv_name, "field 'mTvName'", TextView.class);
    target.mTvMac = Utils.findRequiredViewAsType(source, R.id.item_search_device_list_tv_mac, "field 'mTvMac'", TextView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.item_search_device_ll_root, "field 'mRoot'", LinearLayout.class);
    target.mPromote = Utils.findRequiredViewAsType(source, R.id.item_search_device_list_tv_promote, "field 'mPromote'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvIcon = null;
    target.mTvName = null;
    target.mTvMac = null;
    target.mRoot = null;
    target.mPromote = null;

    this.target = null;
  }
}
