/*
 * Adapts a list of ProductInfoBean to rows that show each product's name and an icon. getView
 * reuses recycled rows through a ViewHolder kept in the view tag, then picks the icon source. It
 * uses a locally saved image path looked up in SPUtils under the product type plus colour type.
 * When none is stored, it uses a bundled drawable chosen by product type.
 */
package com.valdemex.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.kit.KnifeKit;

import com.bumptech.glide.Glide;
import com.valdemex.android.R;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.utils.SPUtils;

import java.util.List;

public class AddProductListAdapter extends BaseAdapter {
    private List<ProductInfoBean> mDataBeanList;

    public AddProductListAdapter(List<ProductInfoBean> dataBeanList) {
        // The caller's list is kept by reference, so later changes to it show once the adapter is
        // refreshed.
        this.mDataBeanList = dataBeanList;
    }

    @Override
    public int getCount() {
        return mDataBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered. The holder stored in its tag
        // lets later calls skip the id lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_product_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProductInfoBean dataBean = mDataBeanList.get(position);
        viewHolder.mTvName.setText(dataBean.getName());
        // DeviceBindListAdapter stores a downloaded icon's path under this same type-plus-colour
        // key, so an icon fetched there is shown here too.
        String type = dataBean.getType()+dataBean.getColorType();
        String filePath = SPUtils.getInstance().getString(type);
        if (!TextUtils.isEmpty(filePath)) {
            Glide.with(parent.getContext()).load(filePath).into(viewHolder.mIvIcon);
        } else {
            showImgDefault(viewHolder.mIvIcon.getContext(), dataBean.getType(), viewHolder.mIvIcon);
        }
        return convertView;
    }

    /**
     * Four type codes each select their own drawable, and any other code keeps the t16 default.
     * The drawable is loaded through Glide with the image view's context.
     */
    private void showImgDefault(Context context, String productType, ImageView imageView) {
        int resImg = R.drawable.ic_device_t16_default;
        switch (productType) {
            case "RMST201908":
                resImg = R.drawable.ic_device_t20gs_default;
                break;
            case "RMST201909":
                resImg = R.drawable.ic_device_t20g_default;
                break;
            case "RMST201906":
                resImg = R.drawable.ic_device_k6g_default;
                break;
            case "RMST201911":
                resImg = R.drawable.ic_device_t16gs_default;
                break;
        }
        Glide.with(context).load(resImg).into(imageView);
    }

    public class ViewHolder {
        @BindView(R.id.item_add_product_iv_icon)
        ImageView mIvIcon;
        @BindView(R.id.item_add_product_tv_name)
        TextView mTvName;
        @BindView(R.id.item_add_product_iv_check)
        ImageView mIvCheck;

        /**
         * KnifeKit.bind fills the three annotated fields from the row view.
         */
        public ViewHolder(View view) {
            KnifeKit.bind(this, view);
        }
    }
}
