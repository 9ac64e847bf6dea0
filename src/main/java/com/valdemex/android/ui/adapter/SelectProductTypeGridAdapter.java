/*
 * Supplies grid cells for a list of TextIcon items, each cell showing the item's icon and text. A
 * cell is inflated only when no recycled view is offered, and both views are set on every getView
 * call.
 */
package com.valdemex.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdemex.android.R;
import com.valdemex.android.bean.TextIcon;

import java.util.List;

/**
 * Product-type cells: icon above its name.
 */
public class SelectProductTypeGridAdapter extends BaseAdapter {

    private final List<TextIcon> mItems;

    public SelectProductTypeGridAdapter(List<TextIcon> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public TextIcon getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_product_type, parent, false);
        }
        // getIcon goes straight to setImageResource, so it must hold a drawable resource id, not
        // an index into a table.
        TextIcon item = mItems.get(position);
        ((ImageView) convertView.findViewById(R.id.item_select_product_type_iv_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.item_select_product_type_tv_text)).setText(item.getText());
        return convertView;
    }
}
