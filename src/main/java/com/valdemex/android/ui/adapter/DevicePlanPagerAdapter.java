/*
 * Shows the brush modes as pager pages. For each page it asks a DevicePlanAdapter over the same
 * list for a row, passing no view to reuse, and adds that row to the container. The page itself is
 * the key returned by instantiateItem, so isViewFromObject compares by identity and destroyItem
 * removes that view.
 */
package com.valdemex.android.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valdemex.android.bean.BrushModeAdapterBean;

import java.util.ArrayList;

/**
 * Brush-mode cards for the plan carousel. Each page is the row of DevicePlanAdapter (mode image
 * and description) for the same list.
 */
public class DevicePlanPagerAdapter extends PagerAdapter {

    private final DevicePlanAdapter mCards;

    public DevicePlanPagerAdapter(ArrayList<BrushModeAdapterBean> modeList) {
        mCards = new DevicePlanAdapter(modeList);
    }

    @Override
    public int getCount() {
        return mCards.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mCards.getView(position, null, container);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
