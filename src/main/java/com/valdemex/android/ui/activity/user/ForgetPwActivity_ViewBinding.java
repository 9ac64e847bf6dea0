/*
 * Connects ForgetPwActivity to its layout: six views are stored in the activity's fields, and four
 * clicks are routed, the eye icon to eye(), the send-code text to sendCode(), the reset button to
 * forgetPw() and the return icon to close(). unbind clears every field and listener it set, and
 * can run only once per binding.
 */
package com.valdemex.android.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class ForgetPwActivity_ViewBinding<T extends ForgetPwActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these four fields keeps a clicked view so unbind can remove its listener:
   * view2131755477 is the return icon, view2131755278 the eye, view2131755276 the send-code text,
   * and view2131755279 the reset button.
   */
  private View view2131755477;

  private View view2131755278;

  private View view2131755276;

  private View view2131755279;

  @UiThread
  public ForgetPwActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // The eye view is both a field and a click target, so it is found once and then castView
    // checks its type before it is assigned.
    view = Utils.findRequiredView(source, R.id.forget_pw_iv_eye, "field 'mIvEye' and method 'eye'");
    target.mIvEye = Utils.castView(view, R.id.forget_pw_iv_eye, "field 'mIvEye'", ImageView.class);
    view2131755278 = view;
    // The debouncing listener drops repeat clicks in quick succession, so one quick double tap
    // toggles visibility only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eye();
      }
    });
    // Same pattern as the eye: the send-code text is found once, type-checked, then given its
    // click listener.
    view = Utils.findRequiredView(source, R.id.forget_pw_tv_send_code, "field 'mTvSendCode' and method 'sendCode'");
    target.mTvSendCode = Utils.castView(view, R.id.forget_pw_tv_send_code, "field 'mTvSendCode'", TextView.class);
    view2131755276 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode();
      }
    });
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.forget_pw_et_phone, "field 'mEtPhone'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.forget_pw_et_code, "field 'mEtCode'", EditText.class);
    target.mEtPw = Utils.findRequiredViewAsType(source, R.id.forget_pw_et_password, "field 'mEtPw'", EditText.class);
    // The reset button gets only a click listener; the activity holds no field for it.
    view = Utils.findRequiredView(source, R.id.forget_pw_btn, "method 'forgetPw'");
    view2131755279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPw();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'close'");
    view2131755477 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mIvEye = null;
    target.mTvSendCode = null;
    target.mEtPhone = null;
    target.mEtCode = null;
    target.mEtPw = null;

    // Each listener captures target, so removing them stops these views from holding the activity
    // or calling into it after unbinding.
    view2131755278.setOnClickListener(null);
    view2131755278 = null;
    view2131755276.setOnClickListener(null);
    view2131755276 = null;
    view2131755279.setOnClickListener(null);
    view2131755279 = null;
    view2131755477.setOnClickListener(null);
    view2131755477 = null;

    this.target = null;
  }
}
