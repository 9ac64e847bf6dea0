/*
 * Connects UserInfoActivity to its layout. The constructor fills eight view fields by id and
 * attaches click listeners to seven views, and every listener calls the same userClick(View) with
 * the clicked view, so that method has to tell the sources apart by view or id. The submit label
 * and the avatar are both fields and click targets; the return icon and the birthday, address,
 * password and sex rows are only click targets. unbind clears the fields, detaches the seven
 * listeners and throws if it is called twice.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  protected T target;

  /**
   * These seven fields keep the clicked views so unbind can remove each listener; their names
   * carry no other meaning.
   */
  private View view2131755479;

  private View view2131755343;

  private View view2131755477;

  private View view2131755348;

  private View view2131755354;

  private View view2131755353;

  private View view2131755346;

  @UiThread
  public UserInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_tv_title, "field 'mTvTitle'", TextView.class);
    // The submit label is looked up once, stored as mTvSubmit after a cast, and also used as a
    // click source.
    view = Utils.findRequiredView(source, R.id.top_bar_tv_right, "field 'mTvSubmit' and method 'userClick'");
    target.mTvSubmit = Utils.castView(view, R.id.top_bar_tv_right, "field 'mTvSubmit'", TextView.class);
    view2131755479 = view;
    // The clicked view p0 is passed on, which is how userClick knows which of the seven views was
    // tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClick(p0);
      }
    });
    target.mTvBirthday = Utils.findRequiredViewAsType(source, R.id.user_info_tv_birthday, "field 'mTvBirthday'", TextView.class);
    target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.user_info_tv_address, "field 'mTvAddress'", TextView.class);
    target.mEtName = Utils.findRequiredViewAsType(source, R.id.user_info_et_name, "field 'mEtName'", EditText.class);
    target.mTvTel = Utils.findRequiredViewAsType(source, R.id.user_info_tv_tel, "field 'mTvTel'", TextView.class);
    target.mTvSex = Utils.findRequiredViewAsType(source, R.id.user_info_tv_sex, "field 'mTvSex'", TextView.class);
    // The avatar must be a CircleImageView; castView fails if the layout holds another view type
    // under this id.
    view = Utils.findRequiredView(source, R.id.user_info_civ_avatar, "field 'mIvAvatar' and method 'userClick'");
    target.mIvAvatar = Utils.castView(view, R.id.user_info_civ_avatar, "field 'mIvAvatar'", CircleImageView.class);
    view2131755343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClick(p0);
      }
    });
    // The next five views are not stored as fields, because the activity only reacts to their
    // clicks.
    view = Utils.findRequiredView(source, R.id.top_bar_iv_return, "method 'userClick'");
    view2131755477 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_ll_birthday, "method 'userClick'");
    view2131755348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_ll_address, "method 'userClick'");
    view2131755354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_ll_edit_user_pw, "method 'userClick'");
    view2131755353 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_ll_sex, "method 'userClick'");
    view2131755346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so unbinding again throws instead of
    // failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields stops the activity from holding views after it is unbound.
    target.mTvTitle = null;
    target.mTvSubmit = null;
    target.mTvBirthday = null;
    target.mTvAddress = null;
    target.mEtName = null;
    target.mTvTel = null;
    target.mTvSex = null;
    target.mIvAvatar = null;

    // Listeners are removed in the same order they were attached, and each reference is then
    // dropped.
    view2131755479.setOnClickListener(null);
    view2131755479 = null;
    view2131755343.setOnClickListener(null);
    view2131755343 = null;
    view2131755477.setOnClickListener(null);
    view2131755477 = null;
    view2131755348.setOnClickListener(null);
    view2131755348 = null;
    view2131755354.setOnClickListener(null);
    view2131755354 = null;
    view2131755353.setOnClickListener(null);
    view2131755353 = null;
    view2131755346.setOnClickListener(null);
    view2131755346 = null;

    // Clearing target marks this binder as used, which is what the check at the top of unbind
    // relies on.
    this.target = null;
  }
}
