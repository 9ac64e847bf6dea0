/*
 * Connects HistoryMonthFragment's chart, month label and arrows to its fields through ButterKnife.
 * The constructor stores three views in the fragment's fields and sends taps on both arrows to
 * target.click. unbind nulls those fields, removes both listeners and then its reference to the
 * fragment, and throws if called twice.
 */
package com.valdemex.android.ui.fragment.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.valdemex.android.R;

/**
 * Binds the month chart and header; the left and right arrows go to click(View).
 */
public class HistoryMonthFragment_ViewBinding<T extends HistoryMonthFragment> implements Unbinder {
  protected T target;

  private View viewHistoryMonthIvRight;
  private View viewHistoryMonthIvLeft;

  @UiThread
  public HistoryMonthFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mLineChartView = Utils.findRequiredViewAsType(source, R.id.history_month_line_chart, "field 'mLineChartView'", LineChart.class);
    // The right arrow is both a field and a click source, so the one found instance is cast for
    // mIvRight and also given the listener; the left arrow has only a click and is kept solely in
    // viewHistoryMonthIvLeft.
    view = Utils.findRequiredView(source, R.id.history_month_iv_right, "field 'mIvRight' and method 'click'");
    target.mIvRight = Utils.castView(view, R.id.history_month_iv_right, "field 'mIvRight'", ImageView.class);
    viewHistoryMonthIvRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mTvMonth = Utils.findRequiredViewAsType(source, R.id.history_month_tv_month, "field 'mTvMonth'", TextView.class);
    view = Utils.findRequiredView(source, R.id.history_month_iv_left, "method 'click'");
    viewHistoryMonthIvLeft = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLineChartView = null;
    target.mIvRight = null;
    target.mTvMonth = null;

    // Listeners are removed because they capture the constructor's target, which nulling
    // this.target would not release.
    viewHistoryMonthIvRight.setOnClickListener(null);
    viewHistoryMonthIvRight = null;
    viewHistoryMonthIvLeft.setOnClickListener(null);
    viewHistoryMonthIvLeft = null;

    this.target = null;
  }
}
