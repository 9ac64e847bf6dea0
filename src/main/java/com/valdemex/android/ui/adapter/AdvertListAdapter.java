/*
 * Adapts a list of AdvertBean to rows that each show one advert image. getView loads the image
 * with Glide from the image base URL plus the bean's picture path. downAdvertPic takes a second
 * route: it downloads the picture bytes through MyOkHttp and writes them to a PNG named after the
 * advert id at the external storage root. It records that path in SPUtils under the id, then loads
 * the saved file on the UI thread. The activity passed in serves as the Glide context and for
 * posting back to the UI thread.
 */
package com.valdemex.android.ui.adapter;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.AdvertBean;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.IResponseHandler;
import com.valdemex.android.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * 广告列表
 */
public class AdvertListAdapter extends BaseAdapter {
    private static final String TAG = "AdvertListAdapter";
    private List<AdvertBean> mAdvertBeanList;
    private Activity mActivity;
    /**
     * Taken from the application instance when the adapter is constructed.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();

    public AdvertListAdapter(Activity context, List<AdvertBean> dataBeanList) {
        if (this.mAdvertBeanList != null) {
            this.mAdvertBeanList.clear();
        }
        // The caller's list is kept by reference, not copied.
        this.mAdvertBeanList = dataBeanList;
        mActivity = context;
    }

    @Override
    public int getCount() {
        return mAdvertBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAdvertBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_advert_list, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AdvertBean dataBean = mAdvertBeanList.get(position);
        // The image is set on every call, so a recycled row never keeps the previous advert. The
        // URL is a plain concatenation: a pic of "a.png" loads BASE_IMG_URL + "a.png".
        Glide.with(mActivity).load(ApiConstant.BASE_IMG_URL+dataBean.getPic()).into(viewHolder.mImageView);
        return view;
    }

    private void downAdvertPic(AdvertBean dataBean, ImageView imageView) {
        // Requests ApiConstant.DOWNLOAD_FILE with the picture path as the filePath parameter. The
        // given image view then gets either the saved file or the advert_bg drawable.
        mOkHttp.get()
                .url(ApiConstant.DOWNLOAD_FILE)
                .addParam("filePath", dataBean.getPic())
                .enqueue(new IResponseHandler() {
                    @Override
                    public void onSuccess(Response response) {
                        byte[] data = null;
                        try {
                            data = response.body().bytes();
                            // bytesToImageFile returns before the runnable is posted, so the
                            // lookup in run() finds the path stored under the advert id.
                            bytesToImageFile(data, dataBean.getId());
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The response can arrive after the activity is gone, so Glide
                                    // is only called while it is still alive.
                                    if (!mActivity.isDestroyed()) {
                                        String filePath = SPUtils.getInstance().getString(dataBean.getId());
                                        Glide.with(mActivity).load(filePath).into(imageView);
                                    }

                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Any request failure shows the bundled advert_bg drawable instead.
                        imageView.setImageResource(R.drawable.advert_bg);
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }
                });
    }

    /**
     * The path is stored under fileName before the bytes are written. Any exception is printed and
     * swallowed, so the caller cannot tell whether the write succeeded.
     */
    private void bytesToImageFile(byte[] bytes, String fileName) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png");
            SPUtils.getInstance().put(fileName, file.getPath());
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes, 0, bytes.length);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the view by hand with findViewById instead of KnifeKit. The cast needs the layout's
     * view to be a RoundedImageView.
     */
    private class ViewHolder {
        private RoundedImageView mImageView;

        ViewHolder(View view) {
            mImageView = (RoundedImageView) view.findViewById(R.id.item_advert_list_iv_ad);
        }
    }
}
