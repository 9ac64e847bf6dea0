/*
 * Looks up MainActivity's tab bar, custom pager and bottom mask by id under the given root and
 * stores them in the activity's fields; unbind sets them back to null. Each lookup fails at once,
 * with the quoted field name, if the id is missing or of another type. unbind works once: a second
 * call finds target null and throws.
 */
package com.valdemex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.CustomViewPager;

/**
 * Binds MainActivity's tab bar, pager and bottom mask.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.main_tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.main_viewPager, "field 'mViewPager'", CustomViewPager.class);
    target.mBottomMask = Utils.findRequiredView(source, R.id.main_bottom_mask, "field 'mBottomMask'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mBottomMask = null;

    this.target = null;
  }
}
