/*
 * Wires CleanModeFragment's four view fields and its confirm button to the inflated layout. unbind
 * undoes all of it.
 */
package com.valdemex.android.ui.fragment.mode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.seekbar.SignSeekBar;

public class CleanModeFragment_ViewBinding<T extends CleanModeFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the button so unbind can detach its click listener.
   */
  private View view2131755401;

  @UiThread
  public CleanModeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type.
    target.mSeekBarStrength = Utils.findRequiredViewAsType(source, R.id.clean_mode_strength_seekBar, "field 'mSeekBarStrength'", SignSeekBar.class);
    target.mSeekBarClean = Utils.findRequiredViewAsType(source, R.id.clean_mode_clean_seekBar, "field 'mSeekBarClean'", SignSeekBar.class);
    target.mTvCleanTime = Utils.findRequiredViewAsType(source, R.id.clean_mode_tv_clean_time, "field 'mTvCleanTime'", TextView.class);
    target.rv_speed = Utils.findRequiredViewAsType(source, R.id.rv_speed, "field 'rv_speed'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.clean_mode_btn, "method 'confirm'");
    view2131755401 = view;
    // The debouncing listener drops rapid repeat taps before confirm is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSeekBarStrength = null;
    target.mSeekBarClean = null;
    target.mTvCleanTime = null;
    target.rv_speed = null;

    view2131755401.setOnClickListener(null);
    view2131755401 = null;

    this.target = null;
  }
}
