package com.valdemex.android.ui.widget;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * Moves the pager to the selected tab's page at once, without the slide animation.
 */
public class CustomTabSelectedListener implements TabLayout.OnTabSelectedListener {

    private final ViewPager mViewPager;

    public CustomTabSelectedListener(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mViewPager.setCurrentItem(tab.getPosition(), false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
