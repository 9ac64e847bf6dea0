/*
 * Connects SmsLoginActivity to its layout. The constructor looks up four views by id into the
 * activity's fields and routes clicks on the send-code label, the login button and the return icon
 * to sendCode, smsLogin and close. unbind undoes this by clearing the fields and detaching the
 * listeners; calling it a second time throws.
 */
package com.valdemex.android.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class SmsLoginActivity_ViewBinding<T extends SmsLoginActivity> implements Unbinder {
  protected T target;

  /**
   * The three clicked views are kept here only so unbind can detach their listeners later.
   */
  private View view2131755331;

  private View view2131755332;

  private View view2131755477;

  @UiThread
  public SmsLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.sms_login_et_phone, "field 'mEtPhone'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.sms_login_et_code, "field 'mEtCode'", EditText.class);
    // The send-code label is both a bound field and a click target, so it is looked up once and
    // then cast to TextView.
    view = Utils.findRequiredView(source, R.id.sms_login_tv_send_code, "field 'mTvSendCode' and method 'sendCode'");
    target.mTvSendCode = Utils.castView(view, R.id.sms_login_tv_send_code, "field 'mTvSendCode'", TextView.class);
    view2131755331 = view;
    // DebouncingOnClickListener from ButterKnife filters out rapid repeat clicks before calling
    // the activity's method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode();
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sms_login_btn, "method 'smsLogin'");
    view2131755332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.smsLogin();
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
    // A null target means unbind has already run, so a second call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtPhone = null;
    target.mEtCode = null;
    target.mTvSendCode = null;
    target.mTvTitle = null;

    // Each listener is removed before its reference is dropped, so the views no longer hold the
    // activity.
    view2131755331.setOnClickListener(null);
    view2131755331 = null;
    view2131755332.setOnClickListener(null);
    view2131755332 = null;
    view2131755477.setOnClickListener(null);
    view2131755477 = null;

    this.target = null;
  }
}
