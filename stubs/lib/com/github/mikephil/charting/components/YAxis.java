// Stand-in for MPAndroidChart 2.x YAxis: value range, label count, label formatter and the computed label values.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.Locale;

public class YAxis extends AxisBase {

    /**
     * Label values, filled by the axis renderer's computeAxis.
     */
    public float[] mEntries = new float[0];
    public int mEntryCount;
    public int mDecimals;
    public float mAxisMaximum;
    public float mAxisMinimum;
    public float mAxisRange;

    private final AxisDependency mAxisDependency;
    private float mCustomAxisMin = Float.NaN;
    private float mCustomAxisMax = Float.NaN;
    private boolean mStartAtZero = true;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private YAxisValueFormatter mYAxisValueFormatter;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    /**
     * count is kept between 2 and 25; force spaces exactly count labels evenly from minimum to maximum.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mYAxisValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mYAxisValueFormatter;
    }

    /**
     * Text of label index; without a formatter the value with mDecimals decimals.
     */
    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) {
            return "";
        }
        if (mYAxisValueFormatter != null) {
            return mYAxisValueFormatter.getFormattedValue(mEntries[index], this);
        }
        return String.format(Locale.US, "%." + mDecimals + "f", mEntries[index]);
    }

    /**
     * Sets the axis range from the data range: the custom minimum/maximum where set, otherwise
     * 10% space beyond the data, starting at zero when enabled and the data is not negative.
     */
    public void calculate(float dataMin, float dataMax) {
        float space = Math.abs(dataMax - dataMin) == 0 ? 1f : Math.abs(dataMax - dataMin) / 10f;
        if (!Float.isNaN(mCustomAxisMin)) {
            mAxisMinimum = mCustomAxisMin;
        } else if (mStartAtZero && dataMin >= 0) {
            mAxisMinimum = 0;
        } else {
            mAxisMinimum = dataMin - space;
        }
        mAxisMaximum = Float.isNaN(mCustomAxisMax) ? dataMax + space : mCustomAxisMax;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    /**
     * Width the labels need beside the content area, including the gap to it.
     */
    public float getRequiredWidthSpace(Paint paint) {
        if (!isDrawLabelsEnabled()) {
            return 0;
        }
        paint.setTextSize(mTextSize);
        float width = 0;
        for (int i = 0; i < mEntries.length; i++) {
            width = Math.max(width, Utils.calcTextWidth(paint, getFormattedLabel(i)));
        }
        return width + Utils.convertDpToPixel(5f) * 2;
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
