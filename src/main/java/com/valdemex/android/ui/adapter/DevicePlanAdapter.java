/*
 * Feeds an AdapterView with one row per BrushModeAdapterBean, showing its image resource and the
 * description of its BrushModeBean. Rows are inflated once and reused. The ViewHolder is kept in
 * the view's tag, and its views are filled by KnifeKit from the @BindView ids. The text colour is
 * chosen on every bind from the static DeviceHomeActivity.isGuGong flag, so a flag change shows up
 * on the next redraw.
 */
package com.valdemex.android.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.kit.KnifeKit;

import com.valdemex.android.R;
import com.valdemex.android.bean.BrushModeAdapterBean;
import com.valdemex.android.bean.BrushModeBean;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;

import java.util.List;

public class DevicePlanAdapter extends BaseAdapter {

    private List<BrushModeAdapterBean> mBrushModeBeanList;

    public DevicePlanAdapter(List<BrushModeAdapterBean> brushModeBeen) {
        mBrushModeBeanList = brushModeBeen;
        // The list is dereferenced here, so a null list throws at construction even though
        // getCount and getItem guard against null.
        Log.d("ContentValues", "DevicePlanAdapter: " + brushModeBeen.size());
    }

    @Override
    public int getCount() {
        return mBrushModeBeanList != null ? mBrushModeBeanList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mBrushModeBeanList != null ? mBrushModeBeanList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // With no recycled view, a row is inflated and its holder stored in the tag. Otherwise the
        // holder saved with that view is reused, so lookups happen once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_plan_type, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // There is no null check here. The list is only reached once getCount has reported rows.
        BrushModeBean brushModeBean = mBrushModeBeanList.get(i).getBrushModeBean();
        holder.mIvIcon.setImageResource(mBrushModeBeanList.get(i).getImgResource());
        if (DeviceHomeActivity.isGuGong) {
            holder.mTvText.setTextColor(holder.mTvText.getContext().getResources().getColor(R.color.colorGuGongAccent));
        } else {
            holder.mTvText.setTextColor(holder.mTvText.getContext().getResources().getColor(R.color.colorAccent));
        }
        holder.mTvText.setText(brushModeBean.getDesc());

        return convertView;
    }

    class ViewHolder {
        /**
         * The two annotated ids must match the ones DevicePlanAdapter$ViewHolder_ViewBinding looks
         * up. A missing view there throws rather than leaving the field null.
         */
        @BindView(R.id.item_device_plan_iv_icon)
        ImageView mIvIcon;
        @BindView(R.id.item_device_plan_tv_text)
        TextView mTvText;

        ViewHolder(View view) {
            KnifeKit.bind(this, view);
        }
    }
}
