/*
 * Shows a list of speed values. Only the item at choosePosition is drawn enabled in the accent
 * colour, and the rest are disabled and grey. Both the background selector and the accent colour
 * follow the static DeviceHomeActivity.isGuGong flag at bind time.
 */
package com.valdemex.android.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valdemex.android.R;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;

import java.util.List;

public class ModeSpeedChooseAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * -1 matches no adapter position, since positions start at 0, so nothing is highlighted until
     * a position is set.
     */
    private int choosePosition = -1;

    public ModeSpeedChooseAdapter(int layoutResId, @Nullable List<Integer> data) {
        super(layoutResId, data);
    }

    /**
     * The adapter is not refreshed here. The caller must notify it so rows are rebound with the
     * new choice.
     */
    public void setChoosePosition(int choosePosition) {
        this.choosePosition = choosePosition;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Integer speed) {
        TextView tv_speed = baseViewHolder.getView(R.id.tv_speed);
        if (DeviceHomeActivity.isGuGong) {
            baseViewHolder.setBackgroundRes(R.id.tv_speed, R.drawable.mode_speed_selector_gugong);
        } else {
            baseViewHolder.setBackgroundRes(R.id.tv_speed, R.drawable.mode_speed_selector);
        }
        // For example, with choosePosition 2 only the third bound row is enabled and
        // accent-coloured. Every other row is disabled and uses tab_unchecked.
        if (baseViewHolder.getAdapterPosition() == choosePosition) {
            tv_speed.setEnabled(true);
            if (DeviceHomeActivity.isGuGong) {
                tv_speed.setTextColor(mContext.getResources().getColor(R.color.colorGuGongAccent));
            } else {
                tv_speed.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }
        } else {
            tv_speed.setEnabled(false);
            tv_speed.setTextColor(mContext.getResources().getColor(R.color.tab_unchecked));
        }
        // The Integer is shown as its decimal text, so a null entry would display "null".
        tv_speed.setText(String.valueOf(speed));
    }
}
