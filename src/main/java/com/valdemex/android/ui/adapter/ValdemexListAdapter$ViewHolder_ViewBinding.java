/*
 * Connects a ValdemexListAdapter row holder to its four views (name, icon, status and background
 * layout) by layout id, and clears them again. unbind nulls each field and then the target, so a
 * second call to unbind throws IllegalStateException.
 */
package com.valdemex.android.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class ValdemexListAdapter$ViewHolder_ViewBinding<T extends ValdemexListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ValdemexListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from source or the view is not of the requested
    // class, and the quoted text names the field in that error.
    target.mName = Utils.findRequiredViewAsType(source, R.id.item_valdemex_list_tv_name, "field 'mName'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.item_valdemex_list_iv_icon, "field 'mIcon'", ImageView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.item_valdemex_list_tv_status, "field 'mStatus'", TextView.class);
    target.rl_bg_gugong = Utils.findRequiredViewAsType(source, R.id.rl_bg_gugong, "field 'rl_bg_gugong'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mName = null;
    target.mIcon = null;
    target.mStatus = null;
    target.rl_bg_gugong = null;

    this.target = null;
  }
}
