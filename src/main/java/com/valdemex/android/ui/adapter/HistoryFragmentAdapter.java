package com.valdemex.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The history screen's week and month pages; the same fragment pager as TabFragmentAdapter.
 */
public class HistoryFragmentAdapter extends TabFragmentAdapter {

    public HistoryFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
