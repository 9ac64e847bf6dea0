/*
 * Binds DeviceSettingActivity's title, name, info, MAC, firmware version and type texts, the voice
 * row and the spatter switch by id. It then wires five clicks: the close icon to close() and four
 * rows to click(View), which gets the tapped row. Each clicked view is also kept in a private
 * field so unbind can clear its listener. unbind nulls the activity's fields, detaches every
 * listener and clears target, so it can run only once.
 */
package com.valdemex.android.ui.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

/**
 * Binds the device setting rows. The close icon calls close(); the name, voice, tooth and
 * firmware rows go to click(View).
 */
public class DeviceSettingActivity_ViewBinding<T extends DeviceSettingActivity> implements Unbinder {
  protected T target;

  private View viewDeviceSettingRlVoice;
  private View viewTopBarIvClose;
  private View viewDeviceSettingRlName;
  private View viewDeviceSettingRlTooth;
  private View viewDeviceSettingRlFirmwareVersion;

  @UiThread
  public DeviceSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDeviceName = Utils.findRequiredViewAsType(source, R.id.device_setting_tv_device_name, "field 'mTvDeviceName'", TextView.class);
    target.mTvDeviceInfo = Utils.findRequiredViewAsType(source, R.id.device_setting_tv_device_info, "field 'mTvDeviceInfo'", TextView.class);
    target.mTvMac = Utils.findRequiredViewAsType(source, R.id.device_setting_tv_mac, "field 'mTvMac'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.device_setting_tv_firmware_version, "field 'mTvVersion'", TextView.class);
    target.mTvDeviceType = Utils.findRequiredViewAsType(source, R.id.device_setting_tv_device_type, "field 'mTvDeviceType'", TextView.class);
    // The voice row is both a field and a click source. It is found once as a View, then cast to
    // RelativeLayout, with an error message naming both uses.
    view = Utils.findRequiredView(source, R.id.device_setting_rl_voice, "field 'mRlVoice' and method 'click'");
    target.mRlVoice = Utils.castView(view, R.id.device_setting_rl_voice, "field 'mRlVoice'", RelativeLayout.class);
    viewDeviceSettingRlVoice = view;
    // Each listener is debouncing, so a click arriving while the previous one is still being
    // handled on the main thread is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The spatter switch gets no listener here; its changes are not routed through this binding.
    target.mSwitchSpatter = Utils.findRequiredViewAsType(source, R.id.device_setting_switch_spatter, "field 'mSwitchSpatter'", Switch.class);
    // The close icon calls close() with no view argument, unlike the rows.
    view = Utils.findRequiredView(source, R.id.top_bar_iv_close, "method 'close'");
    viewTopBarIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // The name, tooth and firmware rows are not kept as activity fields. They exist here only as
    // click sources that share click(View), which must tell them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.device_setting_rl_name, "method 'click'");
    viewDeviceSettingRlName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_setting_rl_tooth, "method 'click'");
    viewDeviceSettingRlTooth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_setting_rl_firmware_version, "method 'click'");
    viewDeviceSettingRlFirmwareVersion = view;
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
    // Throws on a second unbind, since the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mTvDeviceName = null;
    target.mTvDeviceInfo = null;
    target.mTvMac = null;
    target.mTvVersion = null;
    target.mTvDeviceType = null;
    target.mRlVoice = null;
    target.mSwitchSpatter = null;

    // Each stored view loses its listener, so a queued tap cannot reach the activity after its
    // fields are nulled.
    viewDeviceSettingRlVoice.setOnClickListener(null);
    viewDeviceSettingRlVoice = null;
    viewTopBarIvClose.setOnClickListener(null);
    viewTopBarIvClose = null;
    viewDeviceSettingRlName.setOnClickListener(null);
    viewDeviceSettingRlName = null;
    viewDeviceSettingRlTooth.setOnClickListener(null);
    viewDeviceSettingRlTooth = null;
    viewDeviceSettingRlFirmwareVersion.setOnClickListener(null);
    viewDeviceSettingRlFirmwareVersion = null;

    this.target = null;
  }
}
