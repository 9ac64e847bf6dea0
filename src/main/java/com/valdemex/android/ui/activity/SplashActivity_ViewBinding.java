/*
 * Fills SplashActivity's image, skip text, custom video view and root layout fields from the given
 * root by id, and unbind nulls them again. A missing id or a wrong view type stops the binding
 * with the quoted field name in the error. Only fields are set here; this binding attaches no
 * listener to any of the four views.
 */
package com.valdemex.android.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;
import com.valdemex.android.ui.widget.CustomVideoView;

/**
 * Binds SplashActivity's image, skip text, video view and root; the skip click is set in code.
 */
public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SplashActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.iv_splash = Utils.findRequiredViewAsType(source, R.id.iv_splash, "field 'iv_splash'", ImageView.class);
    target.mTvSkip = Utils.findRequiredViewAsType(source, R.id.splash_tv_click_skip, "field 'mTvSkip'", TextView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.splash_videoView, "field 'mVideoView'", CustomVideoView.class);
    target.splash_rl_root = Utils.findRequiredViewAsType(source, R.id.splash_rl_root, "field 'splash_rl_root'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind; by then target is null and the activity's fields have
    // already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_splash = null;
    target.mTvSkip = null;
    target.mVideoView = null;
    target.splash_rl_root = null;

    this.target = null;
  }
}
