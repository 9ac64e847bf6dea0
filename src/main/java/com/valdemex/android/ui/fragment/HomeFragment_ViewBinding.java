/*
 * Connects HomeFragment's eight view fields to views found by id. It also attaches click listeners
 * to the account text, the setting icon and the add icon, and each listener forwards to
 * HomeFragment.click. The three clickable views are kept in their own fields so unbind can remove
 * their listeners after clearing the target's fields. unbind works once; a second call throws
 * IllegalStateException.
 */
package com.valdemex.android.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.CustomViewPager;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  protected T target;

  private View tvAccountView;

  private View ivSettingView;

  private View ivAddView;

  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // view is reused for each clickable view: found once, cast into the target field, saved, then
    // given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.home_tv_account, "field 'mTvAccount' and method 'click'");
    target.mTvAccount = Utils.castView(view, R.id.home_tv_account, "field 'mTvAccount'", TextView.class);
    tvAccountView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession after one it has
    // handled, so a fast double tap launches a screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.home_tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.home_viewPager, "field 'mViewPager'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.home_iv_setting, "field 'mIvSetting' and method 'click'");
    target.mIvSetting = Utils.castView(view, R.id.home_iv_setting, "field 'mIvSetting'", ImageView.class);
    ivSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_iv_add, "field 'mIvAdd' and method 'click'");
    target.mIvAdd = Utils.castView(view, R.id.home_iv_add, "field 'mIvAdd'", ImageView.class);
    ivAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mFlTop = Utils.findRequiredViewAsType(source, R.id.home_fl_top, "field 'mFlTop'", FrameLayout.class);
    target.mFlRoot = Utils.findRequiredViewAsType(source, R.id.home_fl_root, "field 'mFlRoot'", FrameLayout.class);
    target.mIvWallpaper = Utils.findRequiredViewAsType(source, R.id.home_iv_wallpaper, "field 'mIvWallpaper'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvAccount = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mIvSetting = null;
    target.mIvAdd = null;
    target.mFlTop = null;
    target.mFlRoot = null;
    target.mIvWallpaper = null;

    // Listeners are detached from the saved views so taps no longer reach the fragment after
    // unbind.
    tvAccountView.setOnClickListener(null);
    tvAccountView = null;
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
    ivAddView.setOnClickListener(null);
    ivAddView = null;

    // Clearing target last is what makes a second unbind call throw.
    this.target = null;
  }
}
