/*
 * Connects HomeSettingActivity to its layout: the constructor looks up each view by id, assigns it
 * to the activity's fields, and routes clicks on the return, save and address views to the
 * activity's click method. The constructor must run before those fields are used, and unbind may
 * run only once, after which the fields and listeners are cleared.
 */
package com.valdemex.android.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class HomeSettingActivity_ViewBinding<T extends HomeSettingActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  private View view2131755479;

  private View view2131755286;

  private View view2131755477;

  @UiThread
  public HomeSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // findRequiredView throws if the id is missing from the layout, and the message names the
    // field and method bound to it.
    view = Utils.findRequiredView(source, R.id.top_bar_tv_right, "field 'mTvSave' and method 'click'");
    target.mTvSave = Utils.castView(view, R.id.top_bar_tv_right, "field 'mTvSave'", TextView.class);
    view2131755479 = view;
    // The debouncing listener ignores clicks that arrive right after one it has already handled,
    // so a double tap on Save sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mEtNick = Utils.findRequiredViewAsType(source, R.id.home_setting_et_nick, "field 'mEtNick'", EditText.class);
    view = Utils.findRequiredView(source, R.id.home_setting_tv_address, "field 'mTvAddress' and method 'click'");
    target.mTvAddress = Utils.castView(view, R.id.home_setting_tv_address, "field 'mTvAddress'", TextView.class);
    view2131755286 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.rv_back_bg = Utils.findRequiredViewAsType(source, R.id.rv_back_bg, "field 'rv_back_bg'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'click'");
    view2131755477 = view;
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
    // A second unbind call throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mTvSave = null;
    target.mEtNick = null;
    target.mTvAddress = null;
    target.rv_back_bg = null;

    view2131755479.setOnClickListener(null);
    view2131755479 = null;
    view2131755286.setOnClickListener(null);
    view2131755286 = null;
    view2131755477.setOnClickListener(null);
    view2131755477 = null;

    // Clearing target is what marks these bindings as released.
    this.target = null;
  }
}
