// Stand-in for Banner's ScaleTransformer: side pages of a ViewPager are shown smaller than the centred page.
package com.ms.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - distance);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
