// Stand-in for MPAndroidChart 2.x Easing: the easing names the app passes; the stand-in chart draws without animation.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInSine
    }
}
