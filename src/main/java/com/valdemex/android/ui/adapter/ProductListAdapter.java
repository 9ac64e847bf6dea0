/*
 * Lists GroupBean groups in a SlideDeleteListView, each with an icon picked from eight grey tab
 * icons by the group's icon index, plus a delete button. A tap on delete removes the group from
 * the list at once. Only when online and logged in does deleteGroup ask the server to delete it.
 * On server success, the group's devices lose their groupId in LitePal and the group row is
 * deleted locally. Login state and token are read once, in the constructor.
 */
package com.valdemex.android.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.widget.SlideDeleteListView;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;

import java.util.List;

import org.litepal.LitePal;

/**
 * 我的设备分组列表适配器
 *
 */
public class ProductListAdapter extends BaseAdapter {
    private static final String TAG = "产品列表适配器";
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    private List<GroupBean> mDataBeanList;
    private Activity mActivity;
    /**
     * This is a snapshot taken at construction. A later login or logout is not seen by this
     * adapter.
     */
    private boolean mIsLogin;
    private String mToken;
    private SlideDeleteListView mListView;

    /**
     * The order matters, because GroupBean's icon string is parsed to an index into this array.
     * Only values 0 to 7 have an entry.
     */
    private int[] mIconArray = new int[]{
            R.drawable.ic_home_tab_01_gray,
            R.drawable.ic_home_tab_02_gray,
            R.drawable.ic_home_tab_03_gray,
            R.drawable.ic_home_tab_04_gray,
            R.drawable.ic_home_tab_05_gray,
            R.drawable.ic_home_tab_06_gray,
            R.drawable.ic_home_tab_07_gray,
            R.drawable.ic_home_tab_08_gray};

    public ProductListAdapter(Activity activity, List<GroupBean> dataBeanList, SlideDeleteListView listView) {
        mDataBeanList = dataBeanList;
        mActivity = activity;
        mListView = listView;
        //读取用户登录状态
        mIsLogin = SPUtils.getInstance().getBoolean("user_status");
        if (mIsLogin) {
            // If no UserBean row exists while the flag is true, findFirst returns nothing and
            // getToken throws.
            UserBean userBean = LitePal.findFirst(UserBean.class);
            mToken = userBean.getToken();
        }
    }

    @Override
    public int getCount() {
        return mDataBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are reused through the tag holder, so setView must set every view, including the
        // delete listener, each time.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_list, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setView(i, holder);

        return convertView;
    }

    private void setView(int i, ViewHolder holder) {
        final GroupBean dataBean = mDataBeanList.get(i);
        // For example, icon "3" picks ic_home_tab_04_gray. A non-numeric string throws
        // NumberFormatException, and any value outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        int iconIndex = Integer.parseInt(dataBean.getIcon());
        holder.mIcon.setImageResource(mIconArray[iconIndex]);
        holder.mName.setText(dataBean.getName());
        // A new listener is set on each bind and captures this row's GroupBean, so a recycled row
        // deletes the group it now shows. The item is removed by object, the open slide state is
        // reset, and then the list is refreshed.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除列表数据
                mDataBeanList.remove(dataBean);
                //重置之前打开的item状态
                mListView.resetItemView();
                //刷新列表
                notifyDataSetChanged();
                //有网且在登陆状态下，删除服务器和数据库的数据
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    // Logged out and online, the removal stays local only and nothing else
                    // happens.
                    if (mIsLogin) {
                        deleteGroup(dataBean.getUid());
                    }
                } else {
                    // Offline, only a toast is shown. The row is already gone from the list and
                    // the server and database are not touched.
                    ToastUtils.getInstance(mActivity).showToast(mActivity.getString(R.string.not_net));
                }
            }
        });
    }

    private class ViewHolder {
        private ImageView mIcon;
        private TextView mName;
        private TextView mDelete;

        ViewHolder(View view) {
            mIcon = view.findViewById(R.id.item_product_list_iv_icon);
            mName = view.findViewById(R.id.item_product_list_tv_name);
            mDelete = view.findViewById(R.id.item_product_list_tv_delete);
        }
    }

    /**
     * 删除分组
     */
    private void deleteGroup(final String groupId) {
        // The group id is appended directly to the delete URL. The request carries the token read
        // in the constructor.
        mOkHttp.delete()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.GROUP_DELETE + groupId)
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        // Success needs both a body status of 200 and data equal to 1.
                        if (response.getStatus() == 200) {
                            //删除成功，数值为1
                            if (response.getData() == 1) {
                                //删除分组成功，分组下的设备，更新设备
                                List<ProductInfoBean> productInfoBeanList = LitePal.where("groupId = ?", groupId).find(ProductInfoBean.class);
                                // The group's devices are detached by clearing their groupId and
                                // saving them, not deleted. The group row itself is then removed
                                // by uid.
                                if (productInfoBeanList.size() != 0) {
                                    for (int j = 0; j < productInfoBeanList.size(); j++) {
                                        ProductInfoBean productInfoBean = productInfoBeanList.get(j);
                                        Log.d(TAG, "onSuccess: " + productInfoBean.getGroupId() + ">>>>>" + groupId);
                                        productInfoBean.setGroupId("");
                                        productInfoBean.save();
                                    }
                                }
                                //删除组
                                LitePal.deleteAll(GroupBean.class, "uid = ?", groupId);
                                ToastUtils.getInstance(mActivity).showToast("删除成功");
                            } else {
                                // The server reported no deletion. The row removed earlier from
                                // the list is not put back.
                                ToastUtils.getInstance(mActivity).showToast("删除失败");
                            }
                        } else {
                            // A body status other than 200 goes to the shared status handler, and
                            // the local data is left as it was.
                            NetErrorConstant.netStatusHandle(mActivity, response.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // A transport failure only shows a toast, and the local group row and its
                        // devices are left unchanged.
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
