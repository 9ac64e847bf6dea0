/*
 * Fills a device list in which each ProductInfoBean row shows its name, a background chosen by
 * type, an added or bound label and a product icon. The icon comes from a file path cached in
 * SPUtils under the key type + colorType. When no path is cached and the network is up,
 * getProductTypeIcon asks the server for the icon's path, downTypeIcon downloads the bytes, and
 * bytesToImageFile saves them and caches the path before the icon is shown. Each failure along
 * that chain falls back to showImgDefault.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.kit.KnifeKit;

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
import com.valdemex.android.utils.TypeJudgeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class ValdemexListAdapter extends BaseAdapter {

    /**
     * Serves as the Glide context, runs the post-download UI work, and is used for the isDestroyed
     * checks and for status handling.
     */
    private Activity mActivity;
    private static final String TAG = "ValdemexListAdapter";
    private List<ProductInfoBean> mData;

    /**
     * Taken from the application singleton when the adapter is constructed, so the app instance
     * must already exist by then.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Supplies the X-user-token header for the icon path request; the download in downTypeIcon
     * sends no token.
     */
    private UserBean mUserBean;

    public ValdemexListAdapter(Activity activity, List<ProductInfoBean> dataList, UserBean userBean) {
        mData = dataList;
        mActivity = activity;
        mUserBean = userBean;
    }

    public void setmData(List<ProductInfoBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates and binds a new row, so the holder
        // stored with setTag is not read back here.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_valdemex_list, parent, false);
        ViewHolder holder = new ViewHolder(inflate);
        inflate.setTag(holder);

        ProductInfoBean dataBean = mData.get(position);
        holder.mName.setText(dataBean.getName());

        if (TypeJudgeUtils.isGuGongDevice(dataBean.getType())) {
            holder.rl_bg_gugong.setBackgroundResource(R.drawable.ic_device_list_bg_gugong);
        } else {
            holder.rl_bg_gugong.setBackgroundResource(R.color.transparent);
        }

        // Only an isBelong of 1 gets the first label with the add icon; any other value gets the
        // second label with the bind icon, drawn at the start side of the text.
        if (dataBean.getIsBelong() == 1) {
            holder.mStatus.setText("已添加");
            holder.mStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_add_icon_blue, 0, 0, 0);
        } else {
            holder.mStatus.setText("已绑定");
            holder.mStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bind_icon_blue, 0, 0, 0);
        }
        //如果已经下载过直接用Glide加载图片
        String type = dataBean.getType() + dataBean.getColorType();
        // The key is plain concatenation, so type "RMST201906" with colorType "A" gives
        // "RMST201906A", which is the same name bytesToImageFile writes under.
        String filePath = SPUtils.getInstance().getString(type);
        // The download path runs only when Kits.Empty.check reports the stored path as empty, and
        // nothing is stored until bytesToImageFile succeeds.
        if (Kits.Empty.check(filePath)) {
            // Offline rows skip the request and cache nothing, so a later getView for the row asks
            // the server again.
            if (NetworkUtils.isNetworkAvailable(parent.getContext())) {
                //去下载图片
                getProductTypeIcon(parent.getContext(), dataBean.getType(), dataBean.getColorType(), holder.mIcon);
            } else {
                showImgDefault(dataBean.getType(), holder.mIcon);
            }
        } else {
            //加载图片
            Glide.with(mActivity).load(filePath).into(holder.mIcon);
        }
        return inflate;
    }

    /**
     * Known type strings map to their own bundled drawable, and any other type falls to
     * ic_device_t16_default.
     */
    private void showImgDefault(String type, ImageView imageView) {
        int resImg = 0;
        switch (type) {
            case "RMST201906":
                resImg = R.drawable.ic_device_k6g_default;
                break;
            case "RMST201908":
                resImg = R.drawable.ic_device_t20gs_default;
                break;
            case "RMST201909":
                resImg = R.drawable.ic_device_t20g_default;
                break;
            case "RMST201911":
                resImg = R.drawable.ic_device_t16gs_default;
                break;
            default:
                resImg = R.drawable.ic_device_t16_default;
        }
        // Glide.with rejects a destroyed activity, so a callback that arrives after the screen
        // closes leaves the image untouched.
        if (!mActivity.isDestroyed())
            Glide.with(mActivity).load(resImg).into(imageView);
    }

    /**
     * This is the first of two requests: it sends the token with productType and colorType in the
     * query and expects an UploadAvatarBean whose data holds the server path of the icon file.
     */
    private void getProductTypeIcon(Context context, String type, String colorType, ImageView imageView) {
        mOkHttp.get()
                .addHeader("X-user-token", mUserBean.getToken())
                .url(ApiConstant.GET_PRODUCT_TYPE_IMG
                        + "?productType=" + type
                        + "&colorType=" + colorType
                )
                .enqueue(new GsonResponseHandler<UploadAvatarBean>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        showImgDefault(type, imageView);
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadAvatarBean response) {
                        // getStatus is the status inside the parsed body, separate from the
                        // statusCode argument, and only 200 counts as success.
                        if (response.getStatus() == 200) {
                            String data = response.getData();
                            // A null or empty data value means the server gave no icon path, so
                            // nothing is downloaded.
                            if (TextUtils.isEmpty(data)) {
                                showImgDefault(type, imageView);
                            } else {
                                //去下载文件
                                downTypeIcon(data, imageView, type, colorType);
                            }
                        } else {
                            // Other body statuses are passed to NetErrorConstant.netStatusHandle
                            // with the activity before the default icon is shown.
                            NetErrorConstant.netStatusHandle(mActivity, response.getStatus());
                            showImgDefault(type, imageView);
                        }
                    }
                });
    }

    /**
     * Downloads the file at the server path data, sent as the filePath parameter; type and
     * colorType are used only to name the saved file and its cache key.
     */
    private void downTypeIcon(String data, ImageView imageView, String type, String colorType) {
        mOkHttp.get()
                .url(ApiConstant.DOWNLOAD_FILE)
                .addParam("filePath", data)
                .enqueue(new IResponseHandler() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            byte[] bytes = response.body().bytes();
                            // An empty body leaves nothing cached, so the row shows the default
                            // and a later getView requests the icon again.
                            if (bytes != null && bytes.length > 0) {
                                bytesToImageFile(bytes, type, colorType);
                                //把文件转换成bitmap显示出来
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the path back from SPUtils under the same key
                                        // bytesToImageFile used; none there means the write failed.
                                        String filePath = SPUtils.getInstance().getString(type + colorType);
                                        if (TextUtils.isEmpty(filePath))
                                            showImgDefault(type, imageView);
                                        else if (!mActivity.isDestroyed())
                                            Glide.with(mActivity).load(filePath).into(imageView);
                                    }
                                });
                            } else {
                                showImgDefault(type, imageView);
                            }
                        } catch (IOException e) {
                            // A failed body read is logged, and the row shows the default icon.
                            e.printStackTrace();
                            showImgDefault(type, imageView);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        showImgDefault(type, imageView);
                    }
                });
    }

    /**
     * 根据byte数组，生成文件
     */
    private void bytesToImageFile(byte[] bytes, String fileName, String colorType) {
        // Writes the file to the external storage root as fileName + colorType + ".png", so
        // "RMST201908" with "B" gives RMST201908B.png, cached under "RMST201908B".
        try {
            //存到外部存储
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    fileName + colorType + ".png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            }
            // The path is kept only once the file is written whole.
            SPUtils.getInstance().put(fileName + colorType, file.getPath());
        } catch (Exception e) {
            // Any exception from opening, writing or caching is printed and dropped, and callers
            // notice it only because no path is stored.
            e.printStackTrace();
        }
    }

    /**
     * Holds one row's four views, filled through KnifeKit.bind.
     */
    class ViewHolder {
        @BindView(R.id.item_valdemex_list_tv_name)
        TextView mName;
        @BindView(R.id.item_valdemex_list_iv_icon)
        ImageView mIcon;
        @BindView(R.id.item_valdemex_list_tv_status)
        TextView mStatus;
        @BindView(R.id.rl_bg_gugong)
        RelativeLayout rl_bg_gugong;

        ViewHolder(View view) {
            KnifeKit.bind(this, view);

        }
    }
}
