/*
 * ButterKnife binding that finds the chart, the week label and the right arrow in the inflated
 * view and stores them in the fragment's fields. It also routes taps on the two arrows to nextWeek
 * and preWeek. unbind reverses all of this, and it may be called only once.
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

public class HistoryWeekFragment_ViewBinding<T extends HistoryWeekFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the right arrow's click listener.
   */
  private View view2131755427;

  /**
   * The left arrow has no field on the fragment; it is held only so that unbind can remove its
   * listener.
   */
  private View view2131755425;

  @UiThread
  public HistoryWeekFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.history_week_line_chart, "field 'lineChart'", LineChart.class);
    target.mTvWeek = Utils.findRequiredViewAsType(source, R.id.history_week_tv_week, "field 'mTvWeek'", TextView.class);
    view = Utils.findRequiredView(source, R.id.history_week_iv_right, "field 'mIvRight' and method 'nextWeek'");
    target.mIvRight = Utils.castView(view, R.id.history_week_iv_right, "field 'mIvRight'", ImageView.class);
    view2131755427 = view;
    // The debouncing listener collapses taps that arrive together, so a burst of taps does not
    // shift mCount several weeks at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextWeek();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_week_iv_left, "method 'preWeek'");
    view2131755425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.preWeek();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lineChart = null;
    target.mTvWeek = null;
    target.mIvRight = null;

    view2131755427.setOnClickListener(null);
    view2131755427 = null;
    view2131755425.setOnClickListener(null);
    view2131755425 = null;

    this.target = null;
  }
}
