// Stand-in for MPAndroidChart 2.x LineChart: holds the data, axes and renderers it is given and draws them plainly (no touch, no animation).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    private final YAxisRenderer mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private String mDescription = "Description";
    private boolean mDrawGridBackground = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * The stand-in chart takes no touch gestures, so this and the drag, scale and pinch switches
     * change nothing.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setRendererLeftYAxis(YAxisRenderer renderer) {
        mAxisRendererLeft = renderer;
    }

    /**
     * Draws the final chart at once.
     */
    public void animateX(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(Utils.convertDpToPixel(12f));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        boolean empty = mData.getYMin() > mData.getYMax();
        float yMin = empty ? 0 : mData.getYMin();
        float yMax = empty ? 0 : mData.getYMax();
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);

        float minOffset = Utils.convertDpToPixel(10f);
        mPaint.setTextSize(mXAxis.getTextSize());
        float xLabelHeight = mXAxis.isDrawLabelsEnabled()
                ? Utils.calcTextHeight(mPaint, "Q") + Utils.convertDpToPixel(4f) : 0;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.restrainViewPort(
                minOffset + mAxisLeft.getRequiredWidthSpace(mPaint),
                minOffset + (xBottom ? 0 : xLabelHeight),
                minOffset + mAxisRight.getRequiredWidthSpace(mPaint),
                minOffset + (xBottom ? xLabelHeight : 0));
        float deltaX = Math.max(1, mData.getXValCount() - 1);
        mLeftAxisTransformer.prepareMatrixValuePx(0, deltaX, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(0, deltaX, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }
        drawXAxis(canvas, xBottom);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(canvas, mData.getDataSetByIndex(i), i);
        }
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        if (mDescription != null && !mDescription.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(Utils.convertDpToPixel(9f));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - mViewPortHandler.offsetRight() - minOffset,
                    getHeight() - mViewPortHandler.offsetBottom() - minOffset, mPaint);
        }
    }

    /**
     * X labels are the LineData x values; a label that would overlap the previous one is skipped.
     */
    private void drawXAxis(Canvas canvas, boolean bottom) {
        float edge = bottom ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
        mPaint.setStrokeWidth(1f);
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mViewPortHandler.contentLeft(), edge, mViewPortHandler.contentRight(), edge, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mXAxis.getTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        float gap = Utils.convertDpToPixel(4f);
        float textY = bottom ? edge + gap + Utils.calcTextHeight(mPaint, "Q") : edge - gap;
        float lastRight = -Float.MAX_VALUE;
        float[] point = new float[2];
        for (int i = 0; i < mData.getXValCount(); i++) {
            point[0] = i;
            point[1] = 0;
            mLeftAxisTransformer.pointValuesToPixel(point);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(point[0], mViewPortHandler.contentTop(), point[0], mViewPortHandler.contentBottom(), mPaint);
            }
            String label = mData.getXVals().get(i);
            float half = Utils.calcTextWidth(mPaint, label) / 2f;
            if (mXAxis.isDrawLabelsEnabled() && point[0] - half > lastRight + gap) {
                mPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(label, point[0], textY, mPaint);
                lastRight = point[0] + half;
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            points[i * 2] = e.getXIndex();
            points[i * 2 + 1] = e.getVal();
        }
        // Every line is placed with the left-axis transformer, while the library picks the
        // transformer by each data set's axis dependency.
        mLeftAxisTransformer.pointValuesToPixel(points);
        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 1; i < count; i++) {
            line.lineTo(points[i * 2], points[i * 2 + 1]);
        }
        if (set.isDrawFilledEnabled()) {
            float[] base = {0, mAxisLeft.mAxisMinimum};
            mLeftAxisTransformer.pointValuesToPixel(base);
            Path fill = new Path(line);
            fill.lineTo(points[count * 2 - 2], base[1]);
            fill.lineTo(points[0], base[1]);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth());
        mPaint.setColor(set.getColor());
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleRadius();
        if (set.isDrawCirclesEnabled()) {
            for (int i = 0; i < count; i++) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(points[i * 2], points[i * 2 + 1], radius, mPaint);
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(points[i * 2], points[i * 2 + 1], radius / 2f, mPaint);
            }
        }
        ValueFormatter formatter = set.getValueFormatter();
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(set.getValueTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Every entry's value is labelled however many entries there are, while the library leaves
        // value labels out once the entry count reaches the chart's maximum visible count.
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getVal(), e, index, mViewPortHandler) : String.valueOf(e.getVal());
            canvas.drawText(text, points[i * 2], points[i * 2 + 1] - radius * 1.75f, mPaint);
        }
    }
}
