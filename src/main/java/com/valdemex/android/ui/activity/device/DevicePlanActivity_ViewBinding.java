/*
 * Connects DevicePlanActivity's bound fields and its return-button handler to views in the given
 * layout, and undoes both in unbind.
 */
package com.valdemex.android.ui.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class DevicePlanActivity_ViewBinding<T extends DevicePlanActivity> implements Unbinder {
  protected T target;

  /**
   * The return button is kept here so unbind can detach its listener.
   */
  private View view2131755477;

  @UiThread
  public DevicePlanActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup fails with a message naming the field if the id is absent or the view
    // has another type.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    target.mFlContent = Utils.findRequiredViewAsType(source, R.id.device_plan_fl_content, "field 'mFlContent'", FrameLayout.class);
    target.vp_plan = Utils.findRequiredViewAsType(source, R.id.vp_plan, "field 'vp_plan'", ViewPager.class);
    target.rl_for_touch = Utils.findRequiredViewAsType(source, R.id.rl_for_touch, "field 'rl_for_touch'", RelativeLayout.class);
    view2131755477 = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'click'");
    // The debouncing listener drops clicks that arrive right after another one, then forwards to
    // the activity's click method.
    view2131755477.setOnClickListener(new DebouncingOnClickListener() {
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
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mFlContent = null;
    target.vp_plan = null;
    target.rl_for_touch = null;

    // Removing the listener drops the button's reference to the activity.
    view2131755477.setOnClickListener(null);
    view2131755477 = null;

    this.target = null;
  }
}
