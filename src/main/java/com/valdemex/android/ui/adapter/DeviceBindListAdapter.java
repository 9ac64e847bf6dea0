/*
 * Adapts a list of ProductInfoBean to device rows that show a name, a formatted MAC, an icon and
 * an upgrade label. The icon comes from a path cached in SPUtils under type plus colour type. When
 * none is cached and the network is up, getProductTypeIcon asks the server for the icon path,
 * downTypeIcon downloads it, bytesToImageFile saves it and stores the path, and the row then loads
 * the file. Each failure along that chain falls back to showImgDefault. For rows whose product
 * belongs to the user, getIsPromote asks whether the device awaits an upgrade and records the
 * answer per position in isClick, which isEnabled reads.
 */
package com.valdemex.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.kit.KnifeKit;

import com.bumptech.glide.Glide;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.BelongStatusBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UploadAvatarBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.net.response.IResponseHandler;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.litepal.LitePal;

/**
 * 设备列表
 */
public class DeviceBindListAdapter extends BaseAdapter {
    private List<ProductInfoBean> mDataBeanList;
    private Activity mActivity;
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Filled only by getIsPromote callbacks and keyed by row position, not by product.
     */
    private final SparseBooleanArray isClick = new SparseBooleanArray();
    /**
     * Read once at construction from LitePal. Every request calls getToken, and getIsPromote also
     * calls getUid, so a UserBean must already be stored before rows are drawn.
     */
    private final UserBean mUserBean;

    public DeviceBindListAdapter(Activity activity, List<ProductInfoBean> dataBeanList) {
        this.mDataBeanList = dataBeanList;
        this.mActivity = activity;
        mUserBean = LitePal.findFirst(UserBean.class);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. Each call therefore
        // gets its own holder, and the asynchronous callbacks below write only into that row's
        // views.
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_device_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(inflate);
        inflate.setTag(viewHolder);
        ProductInfoBean dataBean = mDataBeanList.get(position);
        // A null entry leaves the freshly inflated row blank.
        if (dataBean != null) {
            viewHolder.mTvName.setText(dataBean.getName());
            String mac = StringUtils.stringToMac(dataBean.getMac());
            viewHolder.mTvMac.setText(mac);
            String type = dataBean.getType() + dataBean.getColorType();
            String filePath = SPUtils.getInstance().getString(type);
            // With no cached path, the server is asked only when the network is available. Offline
            // rows get the bundled drawable at once.
            if (Kits.Empty.check(filePath)) {
                if (NetworkUtils.isNetworkAvailable(parent.getContext())) {
                    getProductTypeIcon(parent.getContext(), dataBean.getType(),dataBean.getColorType(), viewHolder.mIvIcon);
                } else {
                    showImgDefault(dataBean.getType(), viewHolder.mIvIcon);
                }
            } else {
                Glide.with(mActivity).load(filePath).into(viewHolder.mIvIcon);
            }
            // The upgrade check runs only when getIsBelong() is 1. Other rows keep the label's
            // visibility from the layout.
            int isBelong = dataBean.getIsBelong();
            if (isBelong == 1) {
                getIsPromote(dataBean.getMac(), viewHolder.mPromote,position);
            }

        }
        return inflate;
    }

    /**
     * 显示默认的产品类型图片
     */
    private void showImgDefault(String productType, ImageView imageView) {
        // Four type codes each pick their own drawable, and any other code shows the t16 default.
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
        // Also reached from network callbacks that may arrive after the activity is destroyed;
        // Glide is skipped in that case.
        if (!mActivity.isDestroyed()) {
            Glide.with(mActivity).load(resImg).into(imageView);
        }
    }

    private void getIsPromote(String mac, TextView promote, int position) {
        // The URL is PRODUCT_MAC_IS_BELONG, then the raw MAC, "/", and the user id. For example,
        // MAC "m" and uid "u" give PRODUCT_MAC_IS_BELONG + "m/u".
        mOkHttp.get()
                .addHeader("X-user-token", mUserBean.getToken())
                .url(ApiConstant.PRODUCT_MAC_IS_BELONG + mac + "/" + mUserBean.getUid())
                .enqueue(new GsonResponseHandler<BelongStatusBean>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, BelongStatusBean response) {
                        // Only a body status of 200 counts as an answer. Any other status goes to
                        // NetErrorConstant.netStatusHandle and leaves the label and the isClick
                        // entry unchanged.
                        if (response.getStatus() == 200) {
                            int is_exist = response.getData().getIsExist();
                            Log.d("vovo", "onSuccess: " + is_exist);
                            // An isExist of 2 shows the label and marks the row clickable, and any
                            // other value hides it and marks it not clickable. The position
                            // captured when the request was made is the key.
                            if (is_exist == 2) {//待升级设备
                                promote.setVisibility(View.VISIBLE);
                                isClick.put(position, true);
                                isEnabled(position);
                            } else {
                                promote.setVisibility(View.GONE);
                                isClick.put(position, false);
                                isEnabled(position);
                            }

                        } else {
                            NetErrorConstant.netStatusHandle(mActivity, response.getStatus());
                        }
                    }
                });
    }

    /**
     * Each position gets the answer of its own row's upgrade-status response, which is false before
     * it arrives.
     */
    @Override
    public boolean isEnabled(int position) {
        return isClick.get(position);
    }

    private void getProductTypeIcon(Context context, String productType,String colorType, ImageView imageView) {
        // The query is built by hand, with productType and colorType appended unencoded after
        // "?productType=" and "&colorType=".
        mOkHttp.get()
                .addHeader("X-user-token", mUserBean.getToken())
                .url(ApiConstant.GET_PRODUCT_TYPE_IMG + "?productType=" + productType + "&colorType="+colorType)
                .enqueue(new GsonResponseHandler<UploadAvatarBean>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        showImgDefault(productType, imageView);
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadAvatarBean response) {
                        // Only status 200 with a non-empty data path leads to a download. An empty
                        // path, another status or a transport failure all end at the default
                        // drawable.
                        if (response.getStatus() == 200) {
                            String filePath = response.getData();
                            if (TextUtils.isEmpty(filePath)) {
                                showImgDefault(productType, imageView);
                            } else {
                                downTypeIcon(filePath, imageView, productType,colorType);
                            }

                        } else {
                            NetErrorConstant.netStatusHandle(mActivity, response.getStatus());
                            showImgDefault(productType, imageView);
                        }

                    }
                });

    }

    /**
     * 下载图标
     */
    private void downTypeIcon(String filePath, ImageView imageView, String productType,String colorType) {
        mOkHttp.get()
                .tag(mActivity)
                .url(ApiConstant.DOWNLOAD_FILE)
                .addParam("filePath", filePath)
                .enqueue(new IResponseHandler() {
                    @Override
                    public void onSuccess(Response response) {
                        byte[] data = null;
                        try {
                            data = response.body().bytes();
                            // An empty body is treated like a failed download and shows the
                            // default drawable.
                            if (data == null || data.length <= 0) {
                                showImgDefault(productType, imageView);
                            } else {
                                // The file is written before posting, so the runnable finds the
                                // path under type plus colour, or none when the write failed.
                                bytesToImageFile(data, productType,colorType);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The key is rebuilt from type plus colour, matching what
                                        // bytesToImageFile stores.
                                        String filePath = SPUtils.getInstance().getString(productType+colorType);
                                        if (TextUtils.isEmpty(filePath)) {
                                            showImgDefault(productType, imageView);
                                        } else if (!mActivity.isDestroyed()) {
                                            Glide.with(mActivity).load(filePath).into(imageView);
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed body read also falls back to the bundled drawable.
                            showImgDefault(productType, imageView);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        showImgDefault(productType, imageView);
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }
                });
    }

    /**
     * Saves the icon bytes at the external storage root. Exceptions are only printed, and leave the
     * key unset.
     */
    private void bytesToImageFile(byte[] bytes, String fileName,String colorType) {
        try {
            // one file per type and colour, matching the preference key
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + colorType + ".png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            }
            // The path is saved only after a complete write. For example, type "A" with colour "1"
            // gives key "A1" and file A1.png.
            SPUtils.getInstance().put(fileName+colorType, file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the five bound views of one row; the constructor fills them through KnifeKit.bind.
     */
    class ViewHolder {
        @BindView(R.id.item_search_device_list_iv_icon)
        ImageView mIvIcon;
        @BindView(R.id.item_search_device_list_tv_name)
        TextView mTvName;
        @BindView(R.id.item_search_device_list_tv_mac)
        TextView mTvMac;
        @BindView(R.id.item_search_device_ll_root)
        LinearLayout mRoot;

        @BindView(R.id.item_search_device_list_tv_promote)
        TextView mPromote;//待升级


        ViewHolder(View inflate) {
            KnifeKit.bind(this, inflate);
        }
    }
}
