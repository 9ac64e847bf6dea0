/*
 * Connects the fragment's annotated fields to views in the inflated layout and routes the confirm
 * button's clicks to confirm(). The constructor requires each view id to be present; unbind then
 * clears the same fields and removes the click listener, and calling it a second time throws.
 */
package com.valdemex.android.ui.fragment.mode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdemex.android.R;

/**
 * Holds the target only between construction and unbind, so a null target marks a cleared binding.
 */
public class RecommendModeFragment_ViewBinding<T extends RecommendModeFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listener installed on this button.
   */
  private View mRecommendModeBtn;

  @UiThread
  public RecommendModeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted string names the field in that error.
    target.mCbSmoking = Utils.findRequiredViewAsType(source, R.id.recommend_mode_cb_smoking, "field 'mCbSmoking'", CheckBox.class);
    target.mCbCoffee = Utils.findRequiredViewAsType(source, R.id.recommend_mode_cb_coffee, "field 'mCbCoffee'", CheckBox.class);
    target.mCbSweet = Utils.findRequiredViewAsType(source, R.id.recommend_mode_cb_sweet, "field 'mCbSweet'", CheckBox.class);
    target.mCbDrank = Utils.findRequiredViewAsType(source, R.id.recommend_mode_cb_drank, "field 'mCbDrank'", CheckBox.class);
    target.mCbFacing = Utils.findRequiredViewAsType(source, R.id.recommend_mode_cb_facing, "field 'mCbFacing'", CheckBox.class);
    target.mCbImplantTeeth = Utils.findRequiredViewAsType(source, R.id.recommend_mode_cb_implant_teeth, "field 'mCbImplantTeeth'", CheckBox.class);
    target.mCbSoakedTeeth = Utils.findRequiredViewAsType(source, R.id.recommend_mode_cb_Soaked_teeth, "field 'mCbSoakedTeeth'", CheckBox.class);
    target.mCbDentalCalculus = Utils.findRequiredViewAsType(source, R.id.recommend_mode_cb_dental_calculus, "field 'mCbDentalCalculus'", CheckBox.class);
    target.mRbWhite01 = Utils.findRequiredViewAsType(source, R.id.recommend_mode_rb_white_01, "field 'mRbWhite01'", RadioButton.class);
    target.mRbWhite02 = Utils.findRequiredViewAsType(source, R.id.recommend_mode_rb_white_02, "field 'mRbWhite02'", RadioButton.class);
    target.mRbWhite03 = Utils.findRequiredViewAsType(source, R.id.recommend_mode_rb_white_03, "field 'mRbWhite03'", RadioButton.class);
    target.mRbWhite04 = Utils.findRequiredViewAsType(source, R.id.recommend_mode_rb_white_04, "field 'mRbWhite04'", RadioButton.class);
    target.mRbWhite05 = Utils.findRequiredViewAsType(source, R.id.recommend_mode_rb_white_05, "field 'mRbWhite05'", RadioButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.recommend_mode_btn, "method 'confirm'");
    mRecommendModeBtn = view;
    // DebouncingOnClickListener ignores a click that follows too closely on another, so a quick
    // double tap calls confirm once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCbSmoking = null;
    target.mCbCoffee = null;
    target.mCbSweet = null;
    target.mCbDrank = null;
    target.mCbFacing = null;
    target.mCbImplantTeeth = null;
    target.mCbSoakedTeeth = null;
    target.mCbDentalCalculus = null;
    target.mRbWhite01 = null;
    target.mRbWhite02 = null;
    target.mRbWhite03 = null;
    target.mRbWhite04 = null;
    target.mRbWhite05 = null;

    // Removing the listener drops the button's reference to this binding and, through it, to the
    // fragment.
    mRecommendModeBtn.setOnClickListener(null);
    mRecommendModeBtn = null;

    this.target = null;
  }
}
