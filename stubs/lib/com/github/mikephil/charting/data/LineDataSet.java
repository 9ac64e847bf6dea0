// Stand-in for MPAndroidChart 2.x LineDataSet: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> yVals;
    private boolean drawFilled;
    private int fillAlpha = 85;
    private boolean drawCircles = true;
    private float lineWidth = Utils.convertDpToPixel(1f);
    private float circleSize = Utils.convertDpToPixel(4f);
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleColorHole = Color.WHITE;
    private int fillColor = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = Utils.convertDpToPixel(17f);
    private ValueFormatter valueFormatter;

    /**
     * The label names the line in a legend, which the stand-in chart does not draw.
     */
    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public Entry getEntryForIndex(int index) {
        return yVals.get(index);
    }

    /**
     * With no entries this returns Float.MAX_VALUE and getYMax -Float.MAX_VALUE, while the library
     * keeps 0 for both.
     */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : yVals) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : yVals) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    /**
     * 0 (transparent) to 255 (opaque).
     */
    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    /**
     * Width in dp, kept between 0.2 and 10.
     */
    public void setLineWidth(float width) {
        lineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Circle radius in dp.
     */
    public void setCircleSize(float size) {
        circleSize = Utils.convertDpToPixel(size);
    }

    public float getCircleRadius() {
        return circleSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColorHole(int color) {
        circleColorHole = color;
    }

    public int getCircleHoleColor() {
        return circleColorHole;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /**
     * Size in dp.
     */
    public void setValueTextSize(float size) {
        valueTextSize = Utils.convertDpToPixel(size);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * This is null when no formatter was set, while the library then supplies a default formatter;
     * LineChart falls back to String.valueOf.
     */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
