package com.valdemex.android.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Pages over a fixed list of fragments. Pages that leave the pager are removed from the
 * FragmentManager, so an adapter built again with new fragment instances shows the new ones.
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragments;

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragmentManager = fm;
        mFragments = fragments;
    }

    /**
     * Pages restored with a saved pager state belong to an earlier fragment list: they are removed,
     * and every page comes from the list given to this adapter.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
