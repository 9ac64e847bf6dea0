/*
 * Lists the user's ProductInfoBean devices with a name, an owned or bound status label and a
 * product image. Images are cached as files whose paths SPUtils stores under type+colorType. On a
 * cache miss with network, getProductTypeIcon asks the server for a file path, downTypeIcon
 * fetches the bytes, bytesToImageFile writes them and records the path, and the row then loads
 * from that path. Offline or on any failure, showImgDefault shows a bundled picture picked by
 * type. setIsShowCheck toggles the selection marker for later getView calls.
 */
package com.valdemex.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.kit.Kits;

import com.bumptech.glide.Glide;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UploadAvatarBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.net.response.IResponseHandler;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * 我的设备分组列表适配器
 *
 */
public class GroupListAdapter extends BaseAdapter {

    /**
     * The HTTP client is taken from the application singleton when the adapter is created and
     * shared by both requests below.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    private List<ProductInfoBean> mDataList;
    private Activity mActivity;
    //是否显示选择框
    private boolean mIsShowCheck = false;
    //用户信息
    private UserBean mUserBean;

    /**
     * userBean supplies the token for the image request, so it is only used when an uncached row
     * is drawn while online.
     */
    public GroupListAdapter(Activity activity, List<ProductInfoBean> dataList, UserBean userBean) {
        mDataList = dataList;
        mActivity = activity;
        mUserBean = userBean;
    }

    @Override
    public int getCount() {
        // The list has no null guard, unlike DevicePlanAdapter. A null list fails on the first
        // count.
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and convertView is ignored. Each row therefore
        // starts from the layout's defaults and needs no reset, and an uncached row that is drawn
        // again starts another image request.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_list, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        // When shown, the marker keeps the layout's icon. When hidden, it is also set back to the
        // unchecked icon.
        if (mIsShowCheck) {
            holder.mCbCheck.setVisibility(View.VISIBLE);
        } else {
            holder.mCbCheck.setVisibility(View.GONE);
            holder.mCbCheck.setImageResource(R.drawable.ic_move_copy_uncheck_icon);
        }

        ProductInfoBean dataBean = mDataList.get(i);
        holder.mTvName.setText(dataBean.getName());
        // Only isBelong == 1 gets the added label and add icon. Any other value is shown as bound.
        if (dataBean.getIsBelong() == 1) {
            //拥有设备，显示加号
            holder.mTvStatus.setText("已添加");
            holder.mTvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_add_icon_blue, 0, 0, 0);
        } else {
            //未拥有已绑定设备
            holder.mTvStatus.setText("已绑定");
            holder.mTvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bind_icon_blue, 0, 0, 0);
        }

        //获取存储的图片文件
        String type = dataBean.getType() + dataBean.getColorType();
        // The cache key is the two values joined with no separator. For example, type "RMST201908"
        // and colorType "2" give "RMST2019082". bytesToImageFile writes under this same key.
        String filePath = SPUtils.getInstance().getString(type);
        // An empty stored path counts as not cached, which triggers a server lookup or the
        // default.
        if (Kits.Empty.check(filePath)) {
            //判断当前是否有网
            boolean isHaveNet = NetworkUtils.isNetworkAvailable(viewGroup.getContext());
            //获取图片
            if (isHaveNet) {
                getProductTypeIcon(viewGroup.getContext(), dataBean.getType(), dataBean.getColorType(), holder.mIvIcon);
            } else {
                //无网的时候显示默认
                showImgDefault(dataBean.getType(), holder.mIvIcon);
            }
        } else {
            // A cached path is loaded straight from the stored file path without checking that the
            // file still exists.
            Glide.with(mActivity).load(filePath).into(holder.mIvIcon);
        }

        return view;
    }

    /**
     * 显示默认的图
     *
     * @param type
     * @param iv
     */
    private void showImgDefault(String type, ImageView iv) {
        int resImg;
        // Four known type codes each get their own default drawable, and any other type gets the
        // generic one. A null type throws NullPointerException from the String switch.
        switch (type) {
            case "RMST201911":
                resImg = R.drawable.ic_device_t16gs_default;
                break;
            case "RMST201908":
                resImg = R.drawable.ic_device_t20gs_default;
                break;
            case "RMST201909":
                resImg = R.drawable.ic_device_t20g_default;
                break;
            case "RMST201906":
                resImg = R.drawable.ic_device_k6g_default;
                break;
            default:
                resImg = R.drawable.ic_device_t16_default;
                break;
        }
        // This also runs from network callbacks that may return after the activity is gone. Glide
        // will not start a load for a destroyed activity, so the image is skipped then.
        if (!mActivity.isDestroyed()) {
            Glide.with(mActivity).load(resImg).into(iv);
        }
    }

    /**
     * 请求获取产品图片
     *
     * @param context 上下文
     * @param type
     * @param iv
     */
    private void getProductTypeIcon(Context context, String type, String colorType, ImageView iv) {
        // The query string is built by plain concatenation, so type and colorType are sent as
        // given. The token header comes from the UserBean passed to the constructor.
        mOkHttp.get()
                .addHeader("X-user-token", mUserBean.getToken())
                .url(ApiConstant.GET_PRODUCT_TYPE_IMG + "?productType=" + type + "&colorType=" + colorType)
                .enqueue(new GsonResponseHandler<UploadAvatarBean>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Any transport failure shows a toast and then the default image, so the
                        // row is never left blank.
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        showImgDefault(type, iv);
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadAvatarBean response) {
                        // A body status other than 200 is passed to NetErrorConstant for app-wide
                        // handling and still falls back to the default image.
                        if (response.getStatus() == 200) {
                            String data = response.getData();
                            //为空说明不需要下载文件图片，直接显示默认
                            if (TextUtils.isEmpty(data)) {
                                // An empty data path returned with status 200 means there is
                                // nothing to download.
                                showImgDefault(type, iv);
                            } else {
                                //下载文件并显示
                                downTypeIcon(data, iv, type, colorType);
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(mActivity, response.getStatus());
                            showImgDefault(type, iv);
                        }
                    }
                });
    }

    /***
     * 下载产品图片类型
     *
     * @param data
     */
    private void downTypeIcon(String data, ImageView imageView, final String type, final String colorType) {
        // The download is keyed only by the filePath returned earlier and carries no user token
        // header.
        mOkHttp.get()
                .url(ApiConstant.DOWNLOAD_FILE)
                .addParam("filePath", data)
                .enqueue(new IResponseHandler() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            // The whole body is read into memory at once. A failure while reading
                            // lands in the IOException branch below.
                            byte[] bytes = response.body().bytes();
                            // An empty body falls back to the default. The file is written and its
                            // path stored before the UI-thread load reads that path back from SP;
                            // with no path stored (the write failed) the default is shown.
                            if (bytes != null && bytes.length > 0) {
                                //转为文件存储
                                bytesToImageFile(bytes, type, colorType);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //获取存储的图片并显示
                                        String filePath = SPUtils.getInstance().getString(type + colorType);
                                        if (TextUtils.isEmpty(filePath)) {
                                            showImgDefault(type, imageView);
                                        } else if (!mActivity.isDestroyed()) {
                                            Glide.with(mActivity).load(filePath).into(imageView);
                                        }
                                    }
                                });
                            } else {
                                showImgDefault(type, imageView);
                            }
                        } catch (IOException e) {
                            // A read error shows the default rather than leaving the row empty.
                            e.printStackTrace();
                            showImgDefault(type, imageView);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        showImgDefault(type, imageView);
                    }

                    // Progress is not reported because the image is only shown once it is
                    // complete.
                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }
                });
    }

    /**
     * Writes the bytes to <external storage>/<type><colorType>.png and, once written, records that path
     * under the key type+colorType. Exceptions are only printed.
     */
    private void bytesToImageFile(byte[] bytes, String fileName, String colorType) {
        try {
            // The same type+colorType always maps to the same file name, so a later download
            // overwrites the earlier file.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + colorType + ".png");
            // try-with-resources closes the stream even when the write fails. The exception then
            // skips the SP put below, leaving no path stored.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            }
            //存进SP
            SPUtils.getInstance().put(fileName + colorType, file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row views are found once per inflate. Because getView always inflates anew, the holder
     * set as the tag is never read back in this class.
     */
    class ViewHolder {
        private ImageView mIvIcon;
        private TextView mTvName;
        private TextView mTvStatus;
        private ImageView mCbCheck;

        ViewHolder(View view) {
            mIvIcon = view.findViewById(R.id.item_group_iv_icon);
            mTvName = view.findViewById(R.id.item_group_tv_name);
            mTvStatus = view.findViewById(R.id.item_group_tv_status);
            mCbCheck = view.findViewById(R.id.item_group_iv_check);
        }
    }

    /**
     * 是否显示选择框
     *
     * @param isShowCheck
     */
    public void setIsShowCheck(boolean isShowCheck) {
        // No refresh is triggered here. The caller must notify the adapter for visible rows to
        // change.
        mIsShowCheck = isShowCheck;
    }
}
