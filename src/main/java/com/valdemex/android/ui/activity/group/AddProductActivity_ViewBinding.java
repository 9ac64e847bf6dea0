/*
 * Connects AddProductActivity's annotated fields and click methods to the views in its layout, and
 * undoes this on unbind. The constructor looks up each view by id in source and casts it into the
 * matching target field. It also installs debouncing click listeners that call save, click or
 * close. The views that carry listeners are kept here so that unbind can detach them. unbind then
 * clears every bound field and the target, and a second call throws IllegalStateException.
 */
package com.valdemex.android.ui.activity.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.CustomListView;

public class AddProductActivity_ViewBinding<T extends AddProductActivity> implements Unbinder {
  /**
   * Stays set until unbind; its null check is what rejects a second unbind.
   */
  protected T target;

  /**
   * These four views are kept only so that unbind can remove their listeners.
   */
  private View saveView;

  private View nameView;

  private View closeView;

  private View iconView;

  @UiThread
  public AddProductActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // The save button is both a field and a click target, so it is looked up once and then cast.
    View view = Utils.findRequiredView(source, R.id.top_bar_tv_right, "field 'mTvSave' and method 'save'");
    target.mTvSave = Utils.castView(view, R.id.top_bar_tv_right, "field 'mTvSave'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.add_product_iv_icon, "field 'mIvIcon'", ImageView.class);
    // The name label and the icon row both route to click, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.add_product_tv_name, "field 'mTvName' and method 'click'");
    target.mTvName = Utils.castView(view, R.id.add_product_tv_name, "field 'mTvName'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.add_product_listView, "field 'mListView'", CustomListView.class);
    target.mTvAddNumber = Utils.findRequiredViewAsType(source, R.id.add_product_tv_add, "field 'mTvAddNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_product_rl_icon, "method 'click'");
    iconView = view;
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
    target.mTvSave = null;
    target.mIvIcon = null;
    target.mTvName = null;
    target.mListView = null;
    target.mTvAddNumber = null;

    // Listeners are removed before the views are dropped, so the views no longer call into the
    // activity.
    saveView.setOnClickListener(null);
    saveView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    iconView.setOnClickListener(null);
    iconView = null;

    this.target = null;
  }
}
