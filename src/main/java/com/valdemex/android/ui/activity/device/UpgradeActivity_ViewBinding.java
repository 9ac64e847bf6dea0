/*
 * Binds UpgradeActivity's annotated views and click handler. The constructor looks up each
 * required view in the source view, casts it and stores it in the activity. It also routes both
 * the upgrade button and the return icon to click() through debouncing listeners. unbind reverses
 * this by clearing the fields and the listeners, and calling it a second time throws.
 */
package com.valdemex.android.ui.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class UpgradeActivity_ViewBinding<T extends UpgradeActivity> implements Unbinder {
  protected T target;

  /**
   * The bound views are kept so that unbind can detach their click listeners.
   */
  private View firmwareBtnUpgradeView;

  private View topBarIvReturnView;

  @UiThread
  public UpgradeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.firmware_tv_current_version, "field 'mTvCurrentVersion'", TextView.class);
    target.mTvNewVersion = Utils.findRequiredViewAsType(source, R.id.firmware_tv_new_version, "field 'mTvNewVersion'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.firmware_btn_upgrade, "field 'mBtnUpgrade' and method 'click'");
    target.mBtnUpgrade = Utils.castView(view, R.id.firmware_btn_upgrade, "field 'mBtnUpgrade'", Button.class);
    firmwareBtnUpgradeView = view;
    // Debouncing listeners drop extra clicks that arrive in quick succession, so a rapid double
    // tap does not start two upgrades.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'click'");
    topBarIvReturnView = view;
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
    // target is cleared at the end of unbind, so a second call fails here instead of touching null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCurrentVersion = null;
    target.mTvNewVersion = null;
    target.mTvTitle = null;
    target.mBtnUpgrade = null;

    firmwareBtnUpgradeView.setOnClickListener(null);
    firmwareBtnUpgradeView = null;
    topBarIvReturnView.setOnClickListener(null);
    topBarIvReturnView = null;

    this.target = null;
  }
}
