/*
 * Supplies list rows for a list of groups, each row showing a gray tab icon chosen by the group's
 * icon number, plus the group's name. getView inflates a row only when the widget offers no
 * recycled one. It sets both the icon and the name on every call, so a reused row never shows the
 * previous group.
 */
package com.valdemex.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdemex.android.R;
import com.valdemex.android.bean.GroupBean;

import java.util.List;

/**
 * Groups a device can be moved to: group icon and name per row.
 */
public class MoveCopyListAdapter extends BaseAdapter {

    /**
     * Indexed by GroupBean.getIcon(), as in ProductListAdapter.
     */
    private static final int[] ICONS = {
            R.drawable.ic_home_tab_01_gray,
            R.drawable.ic_home_tab_02_gray,
            R.drawable.ic_home_tab_03_gray,
            R.drawable.ic_home_tab_04_gray,
            R.drawable.ic_home_tab_05_gray,
            R.drawable.ic_home_tab_06_gray,
            R.drawable.ic_home_tab_07_gray,
            R.drawable.ic_home_tab_08_gray};

    /**
     * Stored as passed in, so after the caller changes this list, notifyDataSetChanged is needed
     * before getCount and getView reflect it.
     */
    private final List<GroupBean> mGroups;

    public MoveCopyListAdapter(List<GroupBean> groups) {
        mGroups = groups;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public GroupBean getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_move_copy_list, parent, false);
        }
        // The icon string must parse to 0 through 7; "2" selects ic_home_tab_03_gray, a
        // non-numeric string throws NumberFormatException and 8 or more throws
        // ArrayIndexOutOfBoundsException.
        GroupBean group = mGroups.get(position);
        ((ImageView) convertView.findViewById(R.id.item_move_copy_list_iv_icon))
                .setImageResource(ICONS[Integer.parseInt(group.getIcon())]);
        ((TextView) convertView.findViewById(R.id.item_move_copy_list_tv_name)).setText(group.getName());
        return convertView;
    }
}
