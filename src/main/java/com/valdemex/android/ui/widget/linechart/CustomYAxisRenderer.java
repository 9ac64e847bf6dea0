/*
 * Adds nothing to the library's YAxisRenderer: the constructor only passes the view port, axis and
 * transformer up, so all drawing is the superclass's.
 */
package com.valdemex.android.ui.widget.linechart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Left Y axis renderer of the history charts.
 */
public class CustomYAxisRenderer extends YAxisRenderer {

    public CustomYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }
}
