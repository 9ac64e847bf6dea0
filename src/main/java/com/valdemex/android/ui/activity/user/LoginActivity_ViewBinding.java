/*
 * Binds LoginActivity's phone and password inputs, eye icon and agreement text by id. It then
 * wires seven click sources to three methods: eye(), login() and the shared click(View). Every
 * clicked view is kept in a private field so unbind can remove its listener before the activity's
 * fields and target are cleared; a second unbind throws.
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

/**
 * Binds LoginActivity's inputs. The eye container calls eye(), the login text calls login(),
 * and the register, forgot-password and third-party views all go to click(View).
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View viewLoginLlEye;
  private View viewLoginTvLogin;
  private View viewLoginTvNewAccount;
  private View viewLoginTvForgetPw;
  private View viewLoginIvWeixin;
  private View viewLoginIvPhone;
  private View viewLoginIvQq;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.login_et_phone, "field 'mEtPhone'", EditText.class);
    target.mEtPw = Utils.findRequiredViewAsType(source, R.id.login_et_pw, "field 'mEtPw'", EditText.class);
    target.mIvEye = Utils.findRequiredViewAsType(source, R.id.login_iv_eye, "field 'mIvEye'", ImageView.class);
    // The agreement text is only bound as a field; no listener is attached to it here.
    target.tv_user_agreement = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement, "field 'tv_user_agreement'", TextView.class);
    // The click is taken on the eye container, not on mIvEye, so a tap anywhere in the container
    // calls eye(). The icon itself is held separately in mIvEye.
    view = Utils.findRequiredView(source, R.id.login_ll_eye, "method 'eye'");
    viewLoginLlEye = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eye();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_tv_login, "method 'login'");
    viewLoginTvLogin = view;
    // Debouncing drops a tap that comes while the previous click is still being handled on the
    // main thread, so a quick double tap on login calls login() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    // New account, forgot password and the three third-party icons all call click(View) with the
    // tapped view, so click must tell them apart by that view.
    view = Utils.findRequiredView(source, R.id.login_tv_new_account, "method 'click'");
    viewLoginTvNewAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_tv_forget_pw, "method 'click'");
    viewLoginTvForgetPw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_iv_weixin, "method 'click'");
    viewLoginIvWeixin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_iv_phone, "method 'click'");
    viewLoginIvPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_iv_qq, "method 'click'");
    viewLoginIvQq = view;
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
    // target is null after the first unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtPhone = null;
    target.mEtPw = null;
    target.mIvEye = null;
    target.tv_user_agreement = null;

    // Listeners are removed before the references are dropped, so no tap can reach the activity
    // once its fields are null.
    viewLoginLlEye.setOnClickListener(null);
    viewLoginLlEye = null;
    viewLoginTvLogin.setOnClickListener(null);
    viewLoginTvLogin = null;
    viewLoginTvNewAccount.setOnClickListener(null);
    viewLoginTvNewAccount = null;
    viewLoginTvForgetPw.setOnClickListener(null);
    viewLoginTvForgetPw = null;
    viewLoginIvWeixin.setOnClickListener(null);
    viewLoginIvWeixin = null;
    viewLoginIvPhone.setOnClickListener(null);
    viewLoginIvPhone = null;
    viewLoginIvQq.setOnClickListener(null);
    viewLoginIvQq = null;

    this.target = null;
  }
}
