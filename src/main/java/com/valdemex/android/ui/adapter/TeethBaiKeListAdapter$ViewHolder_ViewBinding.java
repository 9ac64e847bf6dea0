/*
 * Connects a TeethBaiKeListAdapter row holder to its three views and disconnects it again. The
 * constructor looks up each layout id in source and stores that view in the matching target field.
 * unbind nulls those fields and then the target, so a second call to unbind throws
 * IllegalStateException.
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

public class TeethBaiKeListAdapter$ViewHolder_ViewBinding<T extends TeethBaiKeListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TeethBaiKeListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id, or a view of another class, throws, and the quoted field name appears in that
    // error.
    target.mIvUrl = Utils.findRequiredViewAsType(source, R.id.item_teeth_baike_list_iv_img, "field 'mIvUrl'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.item_teeth_baike_list_tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.item_teeth_baike_list_tv_content, "field 'mTvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvUrl = null;
    target.mTvTitle = null;
    target.mTvContent = null;

    this.target = null;
  }
}
