/*
 * Shows a list of background image resources through BaseQuickAdapter and marks the item at
 * choosePosition by making its label view visible.
 */
package com.valdemex.android.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valdemex.android.R;

import java.util.List;

public class BackGroundChooseAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Starts at 0, so the first item is marked until setChoosePosition is called.
     */
    private int choosePosition = 0;


    public BackGroundChooseAdapter(int layoutResId, @Nullable List<Integer> data) {
        super(layoutResId, data);
    }

    /**
     * Only stores the index. Rows already bound keep their mark until the caller refreshes the
     * adapter and convert runs again.
     */
    public void setChoosePosition(int position) {
        this.choosePosition = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        Glide.with(mContext).load(item).into((ImageView) helper.getView(R.id.iv_bg));
        if (helper.getAdapterPosition() == choosePosition) {
            helper.setVisible(R.id.home_setting_tv_01, true);
        } else {
            helper.setVisible(R.id.home_setting_tv_01, false);
        }
    }
}
