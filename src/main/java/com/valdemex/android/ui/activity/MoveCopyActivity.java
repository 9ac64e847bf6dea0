/*
 * Lets a logged-in user move a set of products into one of their groups. onCreate reads the login
 * flag from SPUtils, takes the token and user id from the first stored UserBean, loads that user's
 * GroupBean rows from LitePal into the list, and reads the products to move from the "bind"
 * parcelable extra. Tapping a group while the network is up sends one PATCH with a JSON array that
 * pairs each product with the group and the user. When the response data is 1, the new group id is
 * written into each local product row. The screen closes after any status-200 response, and resume
 * and pause are reported to analytics.
 */
package com.valdemex.android.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;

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
import com.valdemex.android.ui.adapter.MoveCopyListAdapter;
import com.valdemex.android.ui.widget.CustomListView;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class MoveCopyActivity extends XActivity implements AdapterView.OnItemClickListener, CancelAdapt {

    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.move_copy_listView)
    CustomListView mListView;
    @BindView(R.id.move_copy_list_empty)
    View mEmpty;

    private static final String TAG = "MoveCopyActivity";
    /**
     * Products to move, read from the "bind" extra in onCreate; it stays null when the intent
     * carries no extras.
     */
    private ArrayList<ProductInfoBean> mBindDataBeans;
    /**
     * The same list instance goes to the adapter, so the position in onItemClick indexes this list
     * directly.
     */
    private List<GroupBean> mDataBeanList;
    private boolean mIsLogin;
    private String mToken;
    private String mUserId;//用户id

    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When user_status is false, mToken and mUserId stay null, the list is empty and item taps
        // do nothing.
        mIsLogin = SPUtils.getInstance().getBoolean("user_status");
        if (mIsLogin) {
            // When user_status is true, a UserBean row is expected to exist, because findFirst's
            // result is dereferenced at once.
            UserBean dataBean = LitePal.findFirst(UserBean.class);
            mToken = dataBean.getToken();
            mUserId = dataBean.getUid();
        }

        // Filters groups by the logged-in user's id; when not logged in, an empty list is used, so
        // the empty view shows.
        mDataBeanList = mIsLogin ? LitePal.where("userId = ?", mUserId).find(GroupBean.class) : new ArrayList<GroupBean>();
        initListView(mDataBeanList);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBindDataBeans = bundle.getParcelableArrayList("bind");
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        mTvTitle.setText("移动");

    }

    /**
     * 初始化分组列表
     *
     * @param dataBeanList
     */
    private void initListView(List<GroupBean> dataBeanList) {
        // The empty view is attached only when the list starts empty.
        if (dataBeanList.size() == 0) {
            mListView.setEmptyView(mEmpty);
        }

        MoveCopyListAdapter adapter = new MoveCopyListAdapter(dataBeanList);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_move_copy;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * 关闭
     */
    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        finish();
    }

    /**
     * 列表点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The network is checked before the login flag; with no network the user sees a toast,
        // while a tap with network but no login does nothing.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (mIsLogin) {
                GroupBean groupBean = mDataBeanList.get(position);
                bindProductsToGroup(groupBean);
            }
        } else {
            ToastUtils.getInstance(context).showToast(getString(R.string.not_net));
        }
    }

    /**
     * 绑定产品到用户分组
     *
     * @param dataBean
     */
    private void bindProductsToGroup(GroupBean dataBean) {
        showLoading();

        // Example: moving products P1 and P2 into group G for user U builds
        // [{"groupId":G,"userId":U,"productId":P1},{"groupId":G,"userId":U,"productId":P2}].
        JSONArray array = new JSONArray();
        // 遍历绑定数据, 并设置绑定产品的信息
        for (int i = 0; i < mBindDataBeans.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("groupId", dataBean.getUid());
                object.put("userId", mUserId);
                object.put("productId", mBindDataBeans.get(i).getId());
            } catch (JSONException e) {
                // A JSONException is only logged, and the object is still appended with whatever
                // keys were set before the failure.
                e.printStackTrace();
            }
            array.put(object);
        }

        // mToken is set at this point because onItemClick calls this method only when mIsLogin is
        // true, and onCreate fills the token in that case.
        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.BIND_GROUP)
                .jsonParams(array.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        hideLoading();
                        // Checks the status field in the response body, not the HTTP code; any
                        // other status goes to NetErrorConstant, and the screen stays open.
                        if (response.getStatus() == 200) {
                            int data = response.getData();
                            // Any data value other than 1 shows the failure toast, and the screen
                            // still closes below.
                            if (data == 1) {
                                ToastUtils.getInstance(context).showToast("绑定成功");

                                // 更新产品数据
                                for (int i = 0; i < mBindDataBeans.size(); i++) {
                                    ProductInfoBean infoBean = mBindDataBeans.get(i);
                                    infoBean.setGroupId(dataBean.getUid());
                                    // The local groupId changes only after the server confirms;
                                    // updateAll writes this bean's values into the stored rows
                                    // whose uid equals the product id.
                                    infoBean.updateAll("uid = ?", infoBean.getId());
                                }
                            } else {
                                ToastUtils.getInstance(context).showToast("绑定失败");
                            }
                            // Closes the screen for both data outcomes, once the status was 200.
                            context.finish();
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // On a transport failure the loading state is cleared and the screen stays
                        // open, so the user can tap a group again.
                        hideLoading();
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
