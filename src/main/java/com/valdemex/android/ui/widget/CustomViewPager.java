/*
 * One flag, true by default, gates both touch paths. When it is false the pager neither intercepts
 * its children's touches nor handles its own, so drags reach the page content and swiping stops.
 */
package com.valdemex.android.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages can still be changed with setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean mScanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否可以滑动切换页面
     */
    public void setScanScroll(boolean scanScroll) {
        mScanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The check short-circuits: with scrolling off, the superclass never sees the event, so it
        // builds no drag state from this gesture.
        return mScanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScanScroll && super.onTouchEvent(ev);
    }
}
