// Stand-in for MPAndroidChart 2.x Legend: the stand-in chart draws no legend (the app hides it with form size 0 and no label).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public void setFormSize(float size) {
    }
}
