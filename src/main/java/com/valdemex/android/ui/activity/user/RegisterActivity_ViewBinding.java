/*
 * Connects RegisterActivity to its layout. The constructor looks up each required view in source,
 * assigns it to the activity's field and attaches debouncing click listeners that call the
 * activity's click handlers. Each clicked view is kept in a field so unbind can detach its
 * listener. unbind clears the view fields, the listeners and finally the target, so a second call
 * throws.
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

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Clicked views are kept so unbind can remove their listeners.
   */
  private View view2131755319;

  private View view2131755321;

  private View view2131755317;

  private View view2131755322;

  private View view2131755477;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is absent or of another type, so a layout missing
    // any of these IDs fails when binding.
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.register_et_phone, "field 'mEtPhone'", EditText.class);
    target.mEtPw = Utils.findRequiredViewAsType(source, R.id.register_et_password, "field 'mEtPw'", EditText.class);
    target.mEtConfirmPw = Utils.findRequiredViewAsType(source, R.id.register_et_confirm_password, "field 'mEtConfirmPw'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.register_et_code, "field 'mEtCode'", EditText.class);
    // A view that has both a field and a handler is looked up once as a View, then cast for the
    // field, and that same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.register_iv_eye, "field 'mIvEye' and method 'eye'");
    target.mIvEye = Utils.castView(view, R.id.register_iv_eye, "field 'mIvEye'", ImageView.class);
    view2131755319 = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap runs
    // eye() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eye();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_iv_confirm_eye, "field 'mIvConfirmEye' and method 'confirmEye'");
    target.mIvConfirmEye = Utils.castView(view, R.id.register_iv_confirm_eye, "field 'mIvConfirmEye'", ImageView.class);
    view2131755321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmEye();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_tv_send_code, "field 'mTvSendCode' and method 'sendCode'");
    target.mTvSendCode = Utils.castView(view, R.id.register_tv_send_code, "field 'mTvSendCode'", TextView.class);
    view2131755317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCode();
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // The register button and the return icon have only handlers and no fields.
    view = Utils.findRequiredView(source, R.id.register_btn, "method 'register'");
    view2131755322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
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
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtPhone = null;
    target.mEtPw = null;
    target.mEtConfirmPw = null;
    target.mEtCode = null;
    target.mIvEye = null;
    target.mIvConfirmEye = null;
    target.mTvSendCode = null;
    target.mTvTitle = null;

    // Listeners are removed so the views no longer reach the activity through the handler
    // callbacks.
    view2131755319.setOnClickListener(null);
    view2131755319 = null;
    view2131755321.setOnClickListener(null);
    view2131755321 = null;
    view2131755317.setOnClickListener(null);
    view2131755317 = null;
    view2131755322.setOnClickListener(null);
    view2131755322 = null;
    view2131755477.setOnClickListener(null);
    view2131755477 = null;

    // Clearing target last marks the binding as used.
    this.target = null;
  }
}
