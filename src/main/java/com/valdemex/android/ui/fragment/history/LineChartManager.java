/*
 * Static helpers that turn seven labels and counts into a single styled line data set and
 * configure the chart around it. The chart takes no touch input, its left axis is fixed at 0..9,
 * its right axis is hidden and it animates when redrawn. initLineChartData runs first, and its
 * result goes to initLinerChartStyle along with the week's highest count, which picks the
 * left-axis label formatter. lineName is shared static state used as the data set's label.
 */
package com.valdemex.android.ui.fragment.history;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.valdemex.android.R;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;

import java.util.ArrayList;
import java.util.List;

class LineChartManager {


    /**
     * Stays null until setLineName is called; the legend form is sized to zero in
     * initLinerChartStyle either way.
     */
    private static String lineName = null;

    /**
     * 初始化LineChart
     *
     * @param xStrList x轴显示的数据
     * @param dataList Y轴的数据
     */
    static LineData initLineChartData(Context context, List<String> xStrList, List<Integer> dataList) {

        ArrayList<String> xValues = new ArrayList<>();
        for (int i = 0; i < xStrList.size(); i++) {
            xValues.add(xStrList.get(i));
        }

        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < xStrList.size(); i++) {
            // dataList is read by the indices of xStrList, so it must hold at least as many items,
            // or get throws IndexOutOfBoundsException; the index i becomes the entry's x position.
            yValues.add(new Entry(dataList.get(i), i));
        }

        LineDataSet lineDataSet = new LineDataSet(yValues, lineName);
        // 用y轴的集合来设置参数
        lineDataSet.setDrawFilled(true);//设置一条ShartDataSet的数据是否填充颜色
        lineDataSet.setFillAlpha(30);//填充颜色的透明度
        lineDataSet.setDrawCircles(true);//设置是否显示圆点值和是否显示圆点，不现实圆形之间将会为线条颜色
        lineDataSet.setLineWidth(1f);//改变折线的宽度
        lineDataSet.setCircleSize(2.5f);//圆的大小
        // The static theme flag selects the accent colour used for the line, the circles, the fill
        // and the value text.
        if (DeviceHomeActivity.isGuGong) {
            //设置颜色
            lineDataSet.setColor(context.getResources().getColor(R.color.colorGuGongAccent));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.colorGuGongAccent));//设置 数据点circleColorHole圆点的颜色
            lineDataSet.setCircleColorHole(context.getResources().getColor(R.color.colorGuGongAccent));//设置 数据点circleColorHole中心圆点的颜色
            lineDataSet.setFillColor(context.getResources().getColor(R.color.colorGuGongAccent));//这只扣区域图形的填充颜色
            lineDataSet.setValueTextColor(context.getResources().getColor(R.color.colorGuGongAccent));
        } else {
            //设置颜色
            lineDataSet.setColor(context.getResources().getColor(R.color.colorAccent));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.colorAccent));//设置 数据点circleColorHole圆点的颜色
            lineDataSet.setCircleColorHole(context.getResources().getColor(R.color.colorAccent));//设置 数据点circleColorHole中心圆点的颜色
            lineDataSet.setFillColor(context.getResources().getColor(R.color.colorAccent));//这只扣区域图形的填充颜色
            lineDataSet.setValueTextColor(context.getResources().getColor(R.color.colorAccent));
        }

        lineDataSet.setValueTextSize(9f);//数值显示的大小
        // 格式化显示数据
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Days with a count of 0 get no label, and other values are shown as whole
                // numbers, so 3.0 becomes "3".
                return value == 0 ? "" : "" + (int) value;
            }
        });
        ArrayList<LineDataSet> arrayList = new ArrayList<>();
        arrayList.add(lineDataSet);
        return new LineData(xValues, arrayList);
    }


    /**
     * 展示线形
     */
    static void initLinerChartStyle(LineChart mLineChart, LineData lineData, int maxData) {

        //设置描述
        mLineChart.setDescription("");
        mLineChart.setDrawGridBackground(false);

        // 如果设置了false，图表中的所有触摸交互将被禁用。
        mLineChart.setTouchEnabled(false);
        // 如果设置了false，图表上的拖动将不可用
        mLineChart.setDragEnabled(false);
        mLineChart.setScaleEnabled(false);
        // 两手指的事情
        mLineChart.setPinchZoom(false);

        // 添加数据
        mLineChart.setData(lineData);
        Legend mLegend = mLineChart.getLegend(); // 设置比例图标示，就是那个一组y的value的
        // A form size of 0 draws no legend symbol for the set.
        mLegend.setFormSize(0f); // 样式
        //X轴设定
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setTextSize(10);
        xAxis.setGridColor(Color.GRAY);
        xAxis.setDrawGridLines(false);

        YAxis leftaxis = mLineChart.getAxisLeft();
        leftaxis.setTextColor(Color.GRAY);
        leftaxis.setTextSize(10);
        // The axis is fixed at 0..9 whatever the data, which is why counts are capped at 8. With
        // force true, 10 labels over 9 units are spaced 9 / 9 = 1 apart, one per whole number.
        leftaxis.setAxisMaxValue(9f);
        leftaxis.setAxisMinValue(0f);
        leftaxis.setStartAtZero(true);
        leftaxis.setLabelCount(10, true);

        // When the week has a count above 0, labels are the whole numbers 0 to 9; an empty week
        // labels only the bottom line.
        if (maxData > 0) {
            leftaxis.setValueFormatter(new MyValueFormatter());
            leftaxis.setGridColor(Color.parseColor("#DADADA"));
        } else {
            leftaxis.setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, YAxis yAxis) {
                    // Every label above 0 is blank, so an empty week shows a single "0" on the
                    // axis.
                    if (value > 0) {
                        return "";
                    }
                    return "0";
                }
            });
        }
        YAxis rightAxis = mLineChart.getAxisRight();
        //隐藏右边 的坐标轴
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        //刷新
        mLineChart.animateX(1500, Easing.EasingOption.EaseInSine);
        mLineChart.invalidate();
    }


    /**
     * Only data sets built after this call use the new name.
     */
    public static void setLineName(String lineName) {
        LineChartManager.lineName = lineName;
    }


    /**
     * Left-axis formatter for weeks that have data.
     */
    static class MyValueFormatter implements YAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            Log.d("vivi", "getFormattedValue: " + value);
            // A remainder of 0 means a whole value. For example, 9 gives "9" while 1.5 gives an
            // empty label.
            float temp = value % 1.0f;
            if (temp == 0) {
                return String.valueOf((int) value);
            } else {
                return "";
            }

        }
    }

}
