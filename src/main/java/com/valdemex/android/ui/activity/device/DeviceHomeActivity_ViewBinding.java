/*
 * Binds DeviceHomeActivity's title, Bluetooth icon, battery, remaining-time, clean-time and mode
 * text and icons, the CustomWaveView and the SmartRefreshLayout from the source view. Six views
 * send clicks to target.click(View) through debouncing listeners: the Bluetooth icon, the history
 * text, the change-remain layout, the close icon, and the setting and plan buttons. click()
 * therefore tells them apart by the passed view's id. The constructor sets every field before
 * returning. unbind() nulls the eleven fields, removes the six listeners and clears the target,
 * and a second unbind() throws IllegalStateException.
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
import com.valdemex.android.ui.widget.CustomWaveView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DeviceHomeActivity_ViewBinding<T extends DeviceHomeActivity> implements Unbinder {
  protected T target;

  /**
   * One reference per click source, held only so unbind() can take its listener off. The Bluetooth
   * icon is also stored in the target's mIvBluetooth.
   */
  private View viewDeviceHomeIvBluetooth;
  private View viewDeviceHomeTvHistory;
  private View viewDeviceHomeLlChangeRemain;
  private View viewDeviceHomeIvClose;
  private View viewDeviceHomeRbSetting;
  private View viewDeviceHomeRbPlan;

  @UiThread
  public DeviceHomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.device_home_tv_title, "field 'mTvTitle'", TextView.class);
    View view;
    // The Bluetooth icon is both a field and a click source. The required lookup runs once,
    // castView checks that the view is an ImageView and stores it, and the listener goes on that
    // same view.
    view = Utils.findRequiredView(source, R.id.device_home_iv_bluetooth, "field 'mIvBluetooth' and method 'click'");
    target.mIvBluetooth = Utils.castView(view, R.id.device_home_iv_bluetooth, "field 'mIvBluetooth'", ImageView.class);
    viewDeviceHomeIvBluetooth = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a rapid double tap
    // reaches click() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Display-only lookups; each throws if its id is missing from the layout or the view is not of
    // the given type.
    target.mTvBattery = Utils.findRequiredViewAsType(source, R.id.device_home_tv_battery_percent, "field 'mTvBattery'", TextView.class);
    target.mIvBatteryIcon = Utils.findRequiredViewAsType(source, R.id.device_home_iv_battery_icon, "field 'mIvBatteryIcon'", ImageView.class);
    target.mTvRemainTime = Utils.findRequiredViewAsType(source, R.id.device_home_tv_change_time, "field 'mTvRemainTime'", TextView.class);
    target.mIvRemainIcon = Utils.findRequiredViewAsType(source, R.id.device_home_iv_head_icon, "field 'mIvRemainIcon'", ImageView.class);
    target.mTvCleanTime = Utils.findRequiredViewAsType(source, R.id.device_home_tv_clean_time, "field 'mTvCleanTime'", TextView.class);
    target.mTvMode = Utils.findRequiredViewAsType(source, R.id.device_home_tv_mode, "field 'mTvMode'", TextView.class);
    target.mIvModeIcon = Utils.findRequiredViewAsType(source, R.id.device_home_iv_mode_icon, "field 'mIvModeIcon'", ImageView.class);
    target.mCustomWaveView = Utils.findRequiredViewAsType(source, R.id.device_home_custom_wave_view, "field 'mCustomWaveView'", CustomWaveView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.device_home_smart_refresh, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    // The remaining five click sources have no fields; only the listener and the kept reference
    // tie them to the target.
    view = Utils.findRequiredView(source, R.id.device_home_tv_history, "method 'click'");
    viewDeviceHomeTvHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_home_ll_change_remain, "method 'click'");
    viewDeviceHomeLlChangeRemain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_home_iv_close, "method 'click'");
    viewDeviceHomeIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_home_rb_setting, "method 'click'");
    viewDeviceHomeRbSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_home_rb_plan, "method 'click'");
    viewDeviceHomeRbPlan = view;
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
    // Throws if unbind() already ran, since this.target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mTvTitle = null;
    target.mIvBluetooth = null;
    target.mTvBattery = null;
    target.mIvBatteryIcon = null;
    target.mTvRemainTime = null;
    target.mIvRemainIcon = null;
    target.mTvCleanTime = null;
    target.mTvMode = null;
    target.mIvModeIcon = null;
    target.mCustomWaveView = null;
    target.mRefreshLayout = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // anonymous listeners that capture target.
    viewDeviceHomeIvBluetooth.setOnClickListener(null);
    viewDeviceHomeIvBluetooth = null;
    viewDeviceHomeTvHistory.setOnClickListener(null);
    viewDeviceHomeTvHistory = null;
    viewDeviceHomeLlChangeRemain.setOnClickListener(null);
    viewDeviceHomeLlChangeRemain = null;
    viewDeviceHomeIvClose.setOnClickListener(null);
    viewDeviceHomeIvClose = null;
    viewDeviceHomeRbSetting.setOnClickListener(null);
    viewDeviceHomeRbSetting = null;
    viewDeviceHomeRbPlan.setOnClickListener(null);
    viewDeviceHomeRbPlan = null;

    this.target = null;
  }
}
