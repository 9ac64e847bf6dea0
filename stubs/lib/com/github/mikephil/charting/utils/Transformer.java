// Stand-in for MPAndroidChart 2.x Transformer: maps (x index, value) pairs to pixels in the content area.
package com.github.mikephil.charting.utils;

public class Transformer {

    protected final ViewPortHandler mViewPortHandler;
    private float xChartMin;
    private float scaleX = 1f;
    private float yChartMin;
    private float scaleY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Fits x from xChartMin over deltaX and values from yChartMin over deltaY into the content area.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        this.xChartMin = xChartMin;
        this.yChartMin = yChartMin;
        scaleX = deltaX == 0 ? 1f : mViewPortHandler.contentWidth() / deltaX;
        scaleY = deltaY == 0 ? 1f : mViewPortHandler.contentHeight() / deltaY;
    }

    /**
     * Converts the x/y pairs in pts to pixel positions, in place.
     */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft() + (pts[i] - xChartMin) * scaleX;
            pts[i + 1] = mViewPortHandler.contentBottom() - (pts[i + 1] - yChartMin) * scaleY;
        }
    }
}
