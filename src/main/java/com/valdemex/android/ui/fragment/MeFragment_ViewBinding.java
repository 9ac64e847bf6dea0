/*
 * Connects MeFragment's layout to its fields and its click method through ButterKnife. The
 * constructor looks up every view in source and stores five of them in the fragment's fields. It
 * gives eleven views a debouncing listener that passes the tapped view to target.click, and keeps
 * each of those views in a private field so unbind can detach its listener. unbind must follow the
 * constructor and run only once: it nulls the fragment's fields, removes the listeners, then drops
 * its own reference to the fragment.
 */
package com.valdemex.android.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds MeFragment's header views; the avatar and every menu row go to click(View).
 */
public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind; that null is how unbind detects a
   * second call.
   */
  protected T target;

  private View viewMeCivAvatar;
  private View viewMeTvPersonalInfo;
  private View viewMeTvMyPoints;
  private View viewMeTvPointsMall;
  private View viewMeRlProductManager;
  private View viewMeRlDeviceManager;
  private View viewMeRlUseHelp;
  private View viewMeRlAboutUs;
  private View viewMeRlAppUpdate;
  private View viewMeRlQuestionFeedback;
  private View viewMeBtnExitLogin;

  @UiThread
  public MeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each lookup that needs a listener; each result is copied to its own field before
    // the next lookup overwrites it.
    View view;
    // Required lookups throw IllegalStateException when the id is missing from source; the quoted
    // text names the field or method in that message.
    target.mIvReturn = Utils.findRequiredViewAsType(source, R.id.top_bar_iv_return, "field 'mIvReturn'", ImageView.class);
    // The avatar is both a field and a click source, so it is found as a plain View, cast for the
    // field, and that same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.me_civ_avatar, "field 'mIvAvatar' and method 'click'");
    target.mIvAvatar = Utils.castView(view, R.id.me_civ_avatar, "field 'mIvAvatar'", CircleImageView.class);
    viewMeCivAvatar = view;
    // The listener captures the constructor's target parameter, not this.target, so nulling
    // this.target alone would not release the fragment; unbind removes the listeners for that
    // reason. The debouncing base class suppresses rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.me_tv_name, "field 'mTvName'", TextView.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.me_tv_app_version, "field 'mTvAppVersion'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // Views bound only to click are not stored on the fragment; this private field is the only
    // reference unbind has for detaching the listener.
    view = Utils.findRequiredView(source, R.id.me_tv_personal_info, "method 'click'");
    viewMeTvPersonalInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_tv_my_points, "method 'click'");
    viewMeTvMyPoints = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_tv_points_mall, "method 'click'");
    viewMeTvPointsMall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_rl_product_manager, "method 'click'");
    viewMeRlProductManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_rl_device_manager, "method 'click'");
    viewMeRlDeviceManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_rl_use_help, "method 'click'");
    viewMeRlUseHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_rl_about_us, "method 'click'");
    viewMeRlAboutUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_rl_app_update, "method 'click'");
    viewMeRlAppUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_rl_question_feedback, "method 'click'");
    viewMeRlQuestionFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.me_btn_exit_login, "method 'click'");
    viewMeBtnExitLogin = view;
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
    // A second call throws, because the first one sets this.target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvReturn = null;
    target.mIvAvatar = null;
    target.mTvName = null;
    target.mTvAppVersion = null;
    target.mTvTitle = null;

    // Detaching each listener drops the view's hold on the fragment captured in the constructor;
    // each click field is then nulled so this binding keeps no views.
    viewMeCivAvatar.setOnClickListener(null);
    viewMeCivAvatar = null;
    viewMeTvPersonalInfo.setOnClickListener(null);
    viewMeTvPersonalInfo = null;
    viewMeTvMyPoints.setOnClickListener(null);
    viewMeTvMyPoints = null;
    viewMeTvPointsMall.setOnClickListener(null);
    viewMeTvPointsMall = null;
    viewMeRlProductManager.setOnClickListener(null);
    viewMeRlProductManager = null;
    viewMeRlDeviceManager.setOnClickListener(null);
    viewMeRlDeviceManager = null;
    viewMeRlUseHelp.setOnClickListener(null);
    viewMeRlUseHelp = null;
    viewMeRlAboutUs.setOnClickListener(null);
    viewMeRlAboutUs = null;
    viewMeRlAppUpdate.setOnClickListener(null);
    viewMeRlAppUpdate = null;
    viewMeRlQuestionFeedback.setOnClickListener(null);
    viewMeRlQuestionFeedback = null;
    viewMeBtnExitLogin.setOnClickListener(null);
    viewMeBtnExitLogin = null;

    // Done last, so the guard above trips only after a complete unbind.
    this.target = null;
  }
}
