/*
 * Binds the activity's three annotated view fields from a root view by id, and unbind clears them
 * again. Each lookup fails with the quoted field name when the view is missing or has the wrong
 * type.
 */
package com.valdemex.android.ui.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdemex.android.R;

public class QuestionFeedBackActivity_ViewBinding<T extends QuestionFeedBackActivity> implements Unbinder {
  protected T target;

  @UiThread
  public QuestionFeedBackActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rv_img = Utils.findRequiredViewAsType(source, R.id.rv_img, "field 'rv_img'", RecyclerView.class);
    target.top_bar_tv_title = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'top_bar_tv_title'", TextView.class);
    target.top_bar_iv_return = Utils.findRequiredViewAsType(source, R.id.top_bar_iv_return, "field 'top_bar_iv_return'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target at the end makes a second unbind throw instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rv_img = null;
    target.top_bar_tv_title = null;
    target.top_bar_iv_return = null;

    // Dropping the reference lets the activity be released once its views are cleared.
    this.target = null;
  }
}
