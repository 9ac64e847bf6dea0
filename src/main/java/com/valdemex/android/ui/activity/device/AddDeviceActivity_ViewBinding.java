/*
 * Binds AddDeviceActivity's title, device icon, loading and MAC text, add and bind background
 * images, and add and bind device text views from the source view. Clicks on the add text, the
 * bind text and the top bar return view go to target.click(View) through debouncing listeners.
 * Because the clicked view is passed on, click() must tell the three apart by id. unbind() nulls
 * all eight fields, detaches the three listeners and clears the target; calling it again throws
 * IllegalStateException.
 */
package com.valdemex.android.ui.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class AddDeviceActivity_ViewBinding<T extends AddDeviceActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these three holds a click source so unbind() can remove its listener.
   */
  private View viewAddDeviceTvAddDevice;
  private View viewAddDeviceTvBindDevice;
  private View viewTopBarIvReturn;

  @UiThread
  public AddDeviceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvDeviceIcon = Utils.findRequiredViewAsType(source, R.id.add_device_iv_device_icon, "field 'mIvDeviceIcon'", ImageView.class);
    target.mTvLoading = Utils.findRequiredViewAsType(source, R.id.add_device_tv_loading, "field 'mTvLoading'", TextView.class);
    target.mTvMac = Utils.findRequiredViewAsType(source, R.id.add_device_tv_mac, "field 'mTvMac'", TextView.class);
    target.mIvAddDevice = Utils.findRequiredViewAsType(source, R.id.add_device_iv_add_bg, "field 'mIvAddDevice'", ImageView.class);
    target.mIvBindDevice = Utils.findRequiredViewAsType(source, R.id.add_device_iv_bind_bg, "field 'mIvBindDevice'", ImageView.class);
    View view;
    // For a view that is both a field and a click source, one lookup serves both. findRequiredView
    // fails with the given description if the id is missing, and castView stores the same view in
    // the typed field.
    view = Utils.findRequiredView(source, R.id.add_device_tv_add_device, "field 'mTvAddDevice' and method 'click'");
    target.mTvAddDevice = Utils.castView(view, R.id.add_device_tv_add_device, "field 'mTvAddDevice'", TextView.class);
    viewAddDeviceTvAddDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_device_tv_bind_device, "field 'mTvBindDevice' and method 'click'");
    target.mTvBindDevice = Utils.castView(view, R.id.add_device_tv_bind_device, "field 'mTvBindDevice'", TextView.class);
    viewAddDeviceTvBindDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The return view has no field on the target; only viewTopBarIvReturn refers to it.
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'click'");
    viewTopBarIvReturn = view;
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
    // Guards against a second unbind(), because this.target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mTvTitle = null;
    target.mIvDeviceIcon = null;
    target.mTvLoading = null;
    target.mTvMac = null;
    target.mIvAddDevice = null;
    target.mIvBindDevice = null;
    target.mTvAddDevice = null;
    target.mTvBindDevice = null;

    viewAddDeviceTvAddDevice.setOnClickListener(null);
    viewAddDeviceTvAddDevice = null;
    viewAddDeviceTvBindDevice.setOnClickListener(null);
    viewAddDeviceTvBindDevice = null;
    viewTopBarIvReturn.setOnClickListener(null);
    viewTopBarIvReturn = null;

    this.target = null;
  }
}
