/*
 * Shows one row per drawable resource id in the list, with a fixed title and subtitle for the
 * first three positions. getView either reads a recycled row's ViewHolder back from the view tag,
 * or inflates item_teeth_baike_list and binds a new holder through KnifeKit. It then sets the row
 * image from the list entry at that position.
 */
package com.valdemex.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.kit.KnifeKit;

import com.valdemex.android.R;

import java.util.List;

public class TeethBaiKeListAdapter extends BaseAdapter {

    /**
     * Each entry is a drawable resource id, and the list size is the row count.
     */
    private List<Integer> mImgList;

    public TeethBaiKeListAdapter(List<Integer> imgList) {
        mImgList = imgList;
    }


    @Override
    public int getCount() {
        return mImgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // attachToRoot is false so that the list view adds the row itself, and the holder is
            // stored in the tag so recycled rows skip the view lookups.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teeth_baike_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int imgUrlId = mImgList.get(position);
        holder.mIvUrl.setImageResource(imgUrlId);

        // Only positions 0, 1 and 2 set text; any later position leaves the text views as they
        // already were.
        if (position == 0) {
            holder.mTvTitle.setText("儿童口腔保健");
            holder.mTvContent.setText("对孩子健康的重要投资");
        } else if (position == 1) {
            holder.mTvTitle.setText("老年人口腔保健");
            holder.mTvContent.setText("提高老年人健康水平");
        } else if (position == 2) {
            holder.mTvTitle.setText("孕妇口腔保健");
            holder.mTvContent.setText("保持孕期口腔卫生");
        }
        return convertView;
    }

    /**
     * The three fields are filled by KnifeKit.bind, using the layout ids given in the BindView
     * annotations.
     */
    class ViewHolder {
        @BindView(R.id.item_teeth_baike_list_iv_img)
        ImageView mIvUrl;
        @BindView(R.id.item_teeth_baike_list_tv_title)
        TextView mTvTitle;
        @BindView(R.id.item_teeth_baike_list_tv_content)
        TextView mTvContent;

        ViewHolder(View view) {
            KnifeKit.bind(this, view);
        }
    }
}
